/*
 * Holds one process-wide TargetPeer in an AtomicReference, which starts as null, so any thread can
 * read or replace it atomically.
 */
package uz.gap.messenger.ui.notification;

import java.util.concurrent.atomic.AtomicReference;

import uz.gap.messenger.dataLayer.TargetPeer;

public final class TargetPeerHolder {

    private TargetPeerHolder() {
    }

    public static final TargetPeerHolder INSTANCE = new TargetPeerHolder();

    private static final AtomicReference<TargetPeer> targetPeer = new AtomicReference<>();

    /**
     * Returns the shared reference itself; callers use get and set on it directly.
     */
    public final AtomicReference<TargetPeer> getTargetPeer() {
        return targetPeer;
    }
}
