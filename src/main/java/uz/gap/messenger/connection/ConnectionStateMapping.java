package uz.gap.messenger.connection;

public final class ConnectionStateMapping {
    /**
     * Indexed by State ordinal and holding case numbers 1 to 4. Any state not set below stays 0.
     */
    public static final int[] $EnumSwitchMapping$0 = new int[ConnectionService.State.values().length];

    static {
        $EnumSwitchMapping$0[ConnectionService.State.OFFLINE.ordinal()] = 1;
        $EnumSwitchMapping$0[ConnectionService.State.CONNECTING.ordinal()] = 2;
        $EnumSwitchMapping$0[ConnectionService.State.UPDATING.ordinal()] = 3;
        $EnumSwitchMapping$0[ConnectionService.State.ONLINE.ordinal()] = 4;
    }
}
