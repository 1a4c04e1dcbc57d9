/*
 * Holds the state of one group call. internalId and uuid are fixed at construction; a callback
 * list and an events processor are created in the constructor; timestamps, Rx subscription, state
 * version and connection can change later. No method here acts on that state: other code reads and
 * replaces it through the getters and setters. Equality, hashing and toString cover only
 * internalId, uuid, room capacity, state version, session and connection.
 */
package uz.gap.messenger.call;

import java.util.ArrayList;
import java.util.UUID;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class CallGroupContext {
    /**
     * Fixed at construction and also passed to the events processor; equals compares it first.
     */
    private final int internalId;
    private final UUID uuid;
    /**
     * Starts empty, and getCallbacks returns this same list, so callers add and remove listeners
     * on it directly. It is not part of equals or hashCode.
     */
    private final ArrayList<Function1<CallGroupState, Unit>> callbacks;
    private final CallGroupEventsProcessor streams;
    /**
     * Both timestamps stay 0 until set, no unit is fixed here, and neither takes part in equality.
     */
    private long startedAt;
    private long endedAt;
    /**
     * The setter only stores the reference, so disposing any previous value is the caller's job.
     */
    private io.reactivex.disposables.Disposable subscription;
    /**
     * Has no setter, so it keeps its constructor value for the life of the context.
     */
    private int currentRoomCapacity;
    /**
     * This and connection are the only equality fields with setters, so setCurrentCallStateVersion
     * changes equals and hashCode. That matters while a context sits in a hash set or serves as a
     * map key.
     */
    private int currentCallStateVersion;
    private CallGroupSession session;
    private CallConnection connection;

    public CallGroupContext(
            int internalId,
            UUID uuid,
            int currentRoomCapacity,
            int currentCallStateVersion,
            CallGroupSession session,
            CallConnection connection) {
        this.internalId = internalId;
        this.uuid = uuid;
        this.currentRoomCapacity = currentRoomCapacity;
        this.currentCallStateVersion = currentCallStateVersion;
        this.session = session;
        this.connection = connection;

        this.callbacks = new ArrayList<>();
        // Created after the field assignments because the processor reads this.internalId; placed
        // above them, it would see the field's default 0.
        this.streams = new CallGroupEventsProcessor(this.internalId);
    }

    public final void setCurrentCallStateVersion(int version) {
        this.currentCallStateVersion = version;
    }

    public final long getStartedAt() {
        return this.startedAt;
    }

    public final io.reactivex.disposables.Disposable getSubscription() {
        return this.subscription;
    }

    public final CallGroupEventsProcessor getStreams() {
        return this.streams;
    }

    public final CallGroupSession getSession() {
        return this.session;
    }

    public final ArrayList<Function1<CallGroupState, Unit>> getCallbacks() {
        return this.callbacks;
    }

    public final int getCurrentCallStateVersion() {
        return this.currentCallStateVersion;
    }

    public final void setConnection(CallConnection connection) {
        this.connection = connection;
    }

    public final void setStartedAt(long startedAt) {
        this.startedAt = startedAt;
    }

    public final void setSubscription(io.reactivex.disposables.Disposable subscription) {
        this.subscription = subscription;
    }

    public final long getEndedAt() {
        return this.endedAt;
    }

    public final void setEndedAt(long endedAt) {
        this.endedAt = endedAt;
    }

    // Kotlin default-arguments constructor: each set bit in the mask selects the default value
    public CallGroupContext(
            int internalId, UUID uuid, int currentRoomCapacity, int currentCallStateVersion, CallGroupSession session,
            CallConnection connection, int mask, DefaultConstructorMarker marker
    ) {
        // Mask values 1 and 2 are never tested, so internalId and uuid always pass through.
        // Example: mask 12 (4 | 8) gives room capacity 0 and version -1, while session and
        // connection come from the arguments; mask 48 sets both of those to null instead.
        this(internalId, uuid,
                (mask & 4) != 0 ? 0 : currentRoomCapacity,
                (mask & 8) != 0 ? -1 : currentCallStateVersion,
                (mask & 16) != 0 ? null : session,
                (mask & 32) != 0 ? null : connection);
    }

    @Override
    public boolean equals(Object other) {
        boolean same;
        if (this != other) {
            if (other instanceof CallGroupContext) {
                CallGroupContext that = (CallGroupContext)other;
                boolean matched;
                compare: {
                    if (this.internalId == that.internalId) {
                        same = true;
                    } else {
                        same = false;
                    }

                    if (same) {
                        if (Intrinsics.areEqual(this.uuid, that.uuid)) {
                            same = true;
                        } else {
                            same = false;
                        }

                        if (same) {
                            if (this.currentRoomCapacity == that.currentRoomCapacity) {
                                same = true;
                            } else {
                                same = false;
                            }

                            if (same) {
                                if (this.currentCallStateVersion == that.currentCallStateVersion) {
                                    same = true;
                                } else {
                                    same = false;
                                }

                                if (same && Intrinsics.areEqual(this.session, that.session)) {
                                    matched = true;
                                    break compare;
                                }
                            }
                        }
                    }

                    matched = false;
                }

                same = matched;
                if (matched) {
                    same = Intrinsics.areEqual(this.connection, that.connection);
                }

                if (same) {
                    return true;
                }
            }

            return false;
        } else {
            return true;
        }
    }

    @Override
    public int hashCode() {
        // A null uuid, session or connection adds 0, matching equals, where two nulls are equal.
        // Example: internalId 1, capacity and version 0 and the rest null gives 31^5 = 28629151.
        int idHash = Integer.valueOf(this.internalId).hashCode();
        UUID uuid = this.uuid;
        int connectionHash = 0;

        int uuidHash;
        if (uuid != null) {
            uuidHash = uuid.hashCode();
        } else {
            uuidHash = 0;
        }

        CallGroupSession session = this.session;
        int sessionHash;
        if (session != null) {
            sessionHash = session.hashCode();
        } else {
            sessionHash = 0;
        }

        CallConnection connection = this.connection;
        if (connection != null) {
            connectionHash = connection.hashCode();
        }

        return ((((idHash * 31 + uuidHash) * 31
                + Integer.valueOf(this.currentRoomCapacity).hashCode()) * 31
                + Integer.valueOf(this.currentCallStateVersion).hashCode()) * 31
                + sessionHash) * 31
                + connectionHash;
    }

    @Override
    public String toString() {
        // Labels the fields roomCapacity and version rather than their full names, and omits the
        // timestamps, subscription, callbacks and streams.
        return "CallGroupContext(internalId="
                + this.internalId
                + ", uuid="
                + this.uuid
                + ", roomCapacity="
                + this.currentRoomCapacity +
                ", version="
                + this.currentCallStateVersion
                + ", session="
                + this.session
                + ", connection="
                + this.connection
                + ")";
    }
}
