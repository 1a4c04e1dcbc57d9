/*
 * Holds seven lookup tables. Each is indexed by an enum constant's ordinal and gives a case number
 * starting at 1, and constants not listed stay 0. Tables 0 to 2 cover CallState, table 3 covers
 * MediaConnectionState, table 4 covers CallSetupState, and tables 5 and 6 cover CallTone. Each
 * table is sized to its enum's values().length, so any ordinal is a valid index.
 */
package uz.gap.messenger.call;

public final class CallStateSwitchMaps {
    /**
     * This table is created in its field initializer, which Java runs before the static block
     * below, so the block can write into it directly. The other tables are created inside the
     * block before their first write.
     */
    public static final int[] $EnumSwitchMapping$0 = new int[CallState.values().length];
    public static final int[] $EnumSwitchMapping$1;
    public static final int[] $EnumSwitchMapping$2;
    public static final int[] $EnumSwitchMapping$3;
    public static final int[] $EnumSwitchMapping$4;
    public static final int[] $EnumSwitchMapping$5;
    public static final int[] $EnumSwitchMapping$6;

    static {
        // Table 0 numbers eight states. REQUESTING, ACCEPTING and ONGOING, which table 2 lists,
        // stay 0 here.
        $EnumSwitchMapping$0[CallState.CONNECTING.ordinal()] = 1;
        $EnumSwitchMapping$0[CallState.RINGING.ordinal()] = 2;
        $EnumSwitchMapping$0[CallState.INCOMING.ordinal()] = 3;
        $EnumSwitchMapping$0[CallState.ENDING.ordinal()] = 4;
        $EnumSwitchMapping$0[CallState.ENDED.ordinal()] = 5;
        $EnumSwitchMapping$0[CallState.MISSED.ordinal()] = 6;
        $EnumSwitchMapping$0[CallState.NO_ANSWER.ordinal()] = 7;
        $EnumSwitchMapping$0[CallState.BUSY.ordinal()] = 8;
        $EnumSwitchMapping$1 = new int[CallState.values().length];
        // Table 1 marks only ONGOING; every other state reads 0.
        $EnumSwitchMapping$1[CallState.ONGOING.ordinal()] = 1;
        $EnumSwitchMapping$2 = new int[CallState.values().length];
        $EnumSwitchMapping$2[CallState.REQUESTING.ordinal()] = 1;
        $EnumSwitchMapping$2[CallState.CONNECTING.ordinal()] = 2;
        $EnumSwitchMapping$2[CallState.INCOMING.ordinal()] = 3;
        $EnumSwitchMapping$2[CallState.RINGING.ordinal()] = 4;
        $EnumSwitchMapping$2[CallState.ACCEPTING.ordinal()] = 5;
        $EnumSwitchMapping$2[CallState.ONGOING.ordinal()] = 6;
        $EnumSwitchMapping$2[CallState.ENDING.ordinal()] = 7;
        $EnumSwitchMapping$2[CallState.ENDED.ordinal()] = 8;
        $EnumSwitchMapping$2[CallState.BUSY.ordinal()] = 9;
        $EnumSwitchMapping$2[CallState.NO_ANSWER.ordinal()] = 10;
        $EnumSwitchMapping$2[CallState.MISSED.ordinal()] = 11;
        $EnumSwitchMapping$3 = new int[MediaConnectionState.values().length];
        $EnumSwitchMapping$3[MediaConnectionState.INITIALIZING.ordinal()] = 1;
        $EnumSwitchMapping$3[MediaConnectionState.CONNECTING.ordinal()] = 2;
        $EnumSwitchMapping$3[MediaConnectionState.ESTABLISHED.ordinal()] = 3;
        $EnumSwitchMapping$3[MediaConnectionState.DISCONNECTED.ordinal()] = 4;
        $EnumSwitchMapping$3[MediaConnectionState.FAILED.ordinal()] = 5;
        $EnumSwitchMapping$4 = new int[CallSetupState.values().length];
        $EnumSwitchMapping$4[CallSetupState.CONNECTING.ordinal()] = 1;
        $EnumSwitchMapping$4[CallSetupState.ESTABLISHED.ordinal()] = 2;
        $EnumSwitchMapping$4[CallSetupState.FAILED.ordinal()] = 3;
        $EnumSwitchMapping$5 = new int[CallTone.values().length];
        $EnumSwitchMapping$5[CallTone.RINGBACK.ordinal()] = 1;
        $EnumSwitchMapping$5[CallTone.CONNECTING.ordinal()] = 2;
        $EnumSwitchMapping$5[CallTone.ENDED.ordinal()] = 3;
        $EnumSwitchMapping$5[CallTone.FAILED.ordinal()] = 4;
        $EnumSwitchMapping$5[CallTone.BUSY.ordinal()] = 5;
        // Table 6 numbers UNDEFINED, which table 5 leaves at 0, and orders the other tones
        // differently. So the same tone gets different numbers in the two tables: BUSY, for
        // example, is 5 in table 5 and 3 in table 6.
        $EnumSwitchMapping$6 = new int[CallTone.values().length];
        $EnumSwitchMapping$6[CallTone.UNDEFINED.ordinal()] = 1;
        $EnumSwitchMapping$6[CallTone.RINGBACK.ordinal()] = 2;
        $EnumSwitchMapping$6[CallTone.BUSY.ordinal()] = 3;
        $EnumSwitchMapping$6[CallTone.CONNECTING.ordinal()] = 4;
        $EnumSwitchMapping$6[CallTone.FAILED.ordinal()] = 5;
        $EnumSwitchMapping$6[CallTone.ENDED.ordinal()] = 6;
    }
}
