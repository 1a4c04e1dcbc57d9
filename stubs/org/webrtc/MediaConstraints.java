package org.webrtc;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for libwebrtc's org.webrtc.MediaConstraints: key/value options of an offer, answer or source (none are read here). */
public class MediaConstraints {
    public final List<String> mandatory = new ArrayList<>();
    public final List<String> optional = new ArrayList<>();

    @Override
    public String toString() {
        return "mandatory: " + mandatory + ", optional: " + optional;
    }
}
