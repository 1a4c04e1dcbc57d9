/*
 * Lazily computes half the date header radius as a shared Float; HeaderItemDecoration caches it in
 * a static lazy.
 */
package uz.gap.messenger.ui.conversation.cells;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class HeaderHalfRadiusProvider extends Lambda<Float> implements Function0<Float> {
    public static final HeaderHalfRadiusProvider INSTANCE = new HeaderHalfRadiusProvider();

    HeaderHalfRadiusProvider() {
        super(0);
    }

    @Override
    public Float invoke() {
        return computeHalfRadius();
    }

    public final float computeHalfRadius() {
        // With the radius of 20 this gives 10; float division keeps any fraction.
        return HeaderItemDecoration.Companion.getRadius() / 2;
    }
}
