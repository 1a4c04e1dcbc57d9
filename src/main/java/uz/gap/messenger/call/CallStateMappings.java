/*
 * Maps enum ordinals to dense case numbers and fills the tables once, when the class loads. One
 * table covers twelve CallState constants and the other seven CallDiscardReason constants. Each
 * array is as long as its enum's values(), and any constant not assigned below keeps 0.
 */
package uz.gap.messenger.call;

// Ordinal lookup tables for switches over CallState and CallDiscardReason
public final class CallStateMappings {
    /**
     * Values follow the order of the assignments below, from 1 to 12. Example:
     * CallState.CONNECTING.ordinal() indexes the slot holding 5.
     */
    public static final int[] $EnumSwitchMapping$0 = new int[CallState.values().length];
    /**
     * Created in the static block after the first table is filled. It is indexed by
     * CallDiscardReason ordinals and holds values 1 to 7; for example, HANGUP gives 4.
     */
    public static final int[] $EnumSwitchMapping$1;

    static {
        $EnumSwitchMapping$0[CallState.REQUESTING.ordinal()] = 1;
        $EnumSwitchMapping$0[CallState.REQUESTED.ordinal()] = 2;
        $EnumSwitchMapping$0[CallState.RINGING.ordinal()] = 3;
        $EnumSwitchMapping$0[CallState.INCOMING.ordinal()] = 4;
        $EnumSwitchMapping$0[CallState.CONNECTING.ordinal()] = 5;
        $EnumSwitchMapping$0[CallState.ACCEPTING.ordinal()] = 6;
        $EnumSwitchMapping$0[CallState.ENDING.ordinal()] = 7;
        $EnumSwitchMapping$0[CallState.ENDED.ordinal()] = 8;
        $EnumSwitchMapping$0[CallState.BUSY.ordinal()] = 9;
        $EnumSwitchMapping$0[CallState.NO_ANSWER.ordinal()] = 10;
        $EnumSwitchMapping$0[CallState.MISSED.ordinal()] = 11;
        $EnumSwitchMapping$0[CallState.ONGOING.ordinal()] = 12;
        $EnumSwitchMapping$1 = new int[CallDiscardReason.values().length];
        $EnumSwitchMapping$1[CallDiscardReason.MISSED.ordinal()] = 1;
        $EnumSwitchMapping$1[CallDiscardReason.MISSED_TIMEOUT.ordinal()] = 2;
        $EnumSwitchMapping$1[CallDiscardReason.BUSY.ordinal()] = 3;
        $EnumSwitchMapping$1[CallDiscardReason.HANGUP.ordinal()] = 4;
        $EnumSwitchMapping$1[CallDiscardReason.REMOTE_HANGUP.ordinal()] = 5;
        $EnumSwitchMapping$1[CallDiscardReason.DISCONNECT.ordinal()] = 6;
        $EnumSwitchMapping$1[CallDiscardReason.UNKNOWN.ordinal()] = 7;
    }
}
