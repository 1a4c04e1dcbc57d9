package uz.gap.messenger.call;

/**
 * Declaration order fixes ordinal() and values(), so inserting a state shifts every later ordinal.
 */
public enum CallState {
    REQUESTING,
    REQUESTED,
    RINGING,
    INCOMING,
    CONNECTING,
    ACCEPTING,
    ENDING,
    ENDED,
    BUSY,
    NO_ANSWER,
    MISSED,
    ONGOING;

    /** A call member's state as the server sends it (CallEventFactory.toCallState). */
    public static CallState fromApi(int state, long uid, boolean outgoing) {
        return CallSignals.factory.toCallState(state, uid, outgoing);
    }
}
