package org.webrtc;

/** Stand-in for libwebrtc's org.webrtc.SessionDescription: an offer or answer and its SDP text. */
public class SessionDescription {
    public enum Type {
        OFFER, PRANSWER, ANSWER, ROLLBACK;

        public String canonicalForm() {
            return name().toLowerCase();
        }
    }

    public final Type type;
    public final String description;

    public SessionDescription(Type type, String description) {
        this.type = type;
        this.description = description;
    }

    @Override
    public String toString() {
        return type.canonicalForm() + ":" + description.length() + " chars";
    }
}
