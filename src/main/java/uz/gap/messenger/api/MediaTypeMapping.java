/*
 * Gives each MediaType ordinal a case number for switching. Every constant not set below stays 0.
 */
package uz.gap.messenger.api;

import uz.gap.messenger.dataLayer.MediaMessage;

// Switch table for MediaType: PHOTO -> 1, VIDEO -> 2
public final class MediaTypeMapping {
    public static final int[] $EnumSwitchMapping$0 = new int[MediaMessage.MediaType.values().length];

    static {
        $EnumSwitchMapping$0[MediaMessage.MediaType.PHOTO.ordinal()] = 1;
        $EnumSwitchMapping$0[MediaMessage.MediaType.VIDEO.ordinal()] = 2;
    }
}
