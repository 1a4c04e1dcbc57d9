/*
 * Lookup from a ConnectionService.ConnectionState ordinal to a case number: OFFLINE 1, CONNECTING
 * 2, UPDATING 3, ONLINE 4.
 */
package uz.gap.messenger.connection;

public final class ConnectionStateMapping {
    /**
     * Sized by the enum's value count so any ordinal indexes in range; a state not assigned below
     * keeps 0.
     */
    public static final int[] $EnumSwitchMapping$0 = new int[ConnectionService.ConnectionState.values().length];

    static {
        $EnumSwitchMapping$0[ConnectionService.ConnectionState.OFFLINE.ordinal()] = 1;
        $EnumSwitchMapping$0[ConnectionService.ConnectionState.CONNECTING.ordinal()] = 2;
        $EnumSwitchMapping$0[ConnectionService.ConnectionState.UPDATING.ordinal()] = 3;
        $EnumSwitchMapping$0[ConnectionService.ConnectionState.ONLINE.ordinal()] = 4;
    }
}
