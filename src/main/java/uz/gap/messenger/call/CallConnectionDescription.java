/*
 * Immutable value describing a call connection: an identifier, a room capacity and the ICE server
 * list. Equality, hashing and the text form are all built from these three fields.
 */
package uz.gap.messenger.call;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;

public final class CallConnectionDescription {
    private final List<CallConnection.IceServer> iceServers;
    private final long identifier;
    private final int roomCapacity;

    /**
     * The list is kept by reference through an unchecked cast, so later changes to the caller's
     * list show through getIceServers, equals and hashCode.
     */
    public CallConnectionDescription(long identifier, int roomCapacity, List<? extends CallConnection.IceServer> iceServers) {
        this.identifier = identifier;
        this.roomCapacity = roomCapacity;
        this.iceServers = (List<CallConnection.IceServer>) iceServers;
    }

    public final List<CallConnection.IceServer> getIceServers() {
        return this.iceServers;
    }

    public final int getRoomCapacity() {
        return this.roomCapacity;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof CallConnectionDescription)) {
            return false;
        }
        CallConnectionDescription callConnectionDescription = (CallConnectionDescription) other;
        // The identifier has no getter but still takes part in equality. Lists compare element by
        // element through their own equals, and two null lists count as equal.
        return this.identifier == callConnectionDescription.identifier && this.roomCapacity == callConnectionDescription.roomCapacity && Intrinsics.areEqual(this.iceServers, callConnectionDescription.iceServers);
    }

    @Override
    public int hashCode() {
        int result = ((Long.hashCode(this.identifier) * 31) + Integer.hashCode(this.roomCapacity)) * 31;
        List<CallConnection.IceServer> list = this.iceServers;
        // A null list adds 0 to the hash, which matches equals treating two null lists as equal.
        return result + (list != null ? list.hashCode() : 0);
    }

    @Override
    public String toString() {
        return "CallConnectionDescription(identifier=" + this.identifier + ", roomCapacity=" + this.roomCapacity + ", iceServers=" + this.iceServers + ")";
    }
}
