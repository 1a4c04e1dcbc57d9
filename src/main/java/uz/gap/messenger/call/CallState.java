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
    ONGOING
}
