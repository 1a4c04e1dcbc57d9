/*
 * Maps each Lifecycle.State ordinal to a switch case number: CREATED is 1, STARTED is 2, RESUMED
 * is 3, and every other state keeps the array default of 0.
 */
package uz.gap.messenger.ext;

import androidx.lifecycle.Lifecycle;

public final class LifecycleStateMapping {
    public static final int[] $EnumSwitchMapping$0 = new int[Lifecycle.State.values().length];

    static {
        $EnumSwitchMapping$0[Lifecycle.State.CREATED.ordinal()] = 1;
        $EnumSwitchMapping$0[Lifecycle.State.STARTED.ordinal()] = 2;
        $EnumSwitchMapping$0[Lifecycle.State.RESUMED.ordinal()] = 3;
    }
}
