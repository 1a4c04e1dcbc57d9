/*
 * Stop condition for the 150 ms progress polling: the repeat ends once AudioHydraHead reports it
 * is not playing.
 */
package uz.gap.messenger.thumbnail;

final class PlayingPredicate implements io.reactivex.functions.BooleanSupplier {
    public static final PlayingPredicate INSTANCE = new PlayingPredicate();

    PlayingPredicate() {
    }

    @Override
    public final boolean getAsBoolean() {
        return !AudioHydraHead.INSTANCE.isPlaying();
    }
}
