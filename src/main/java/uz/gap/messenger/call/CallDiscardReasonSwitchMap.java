/*
 * Holds a table indexed by CallDiscardReason ordinal that gives each listed constant a case number
 * from 1 to 6. The table is sized to values().length, so every ordinal is in range. UNKNOWN is
 * never assigned and stays 0.
 */
package uz.gap.messenger.call;

public final class CallDiscardReasonSwitchMap {
    public static final int[] $EnumSwitchMapping$0;

    static {
        int[] iArr = new int[CallDiscardReason.values().length];
        $EnumSwitchMapping$0 = iArr;
        iArr[CallDiscardReason.MISSED.ordinal()] = 1;
        $EnumSwitchMapping$0[CallDiscardReason.MISSED_TIMEOUT.ordinal()] = 2;
        $EnumSwitchMapping$0[CallDiscardReason.DISCONNECT.ordinal()] = 3;
        $EnumSwitchMapping$0[CallDiscardReason.HANGUP.ordinal()] = 4;
        $EnumSwitchMapping$0[CallDiscardReason.REMOTE_HANGUP.ordinal()] = 5;
        $EnumSwitchMapping$0[CallDiscardReason.BUSY.ordinal()] = 6;
    }
}
