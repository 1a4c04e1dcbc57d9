package uz.gap.messenger.thumbnail;

final class PlayingPredicate implements g.a.z.e_2 {
    public static final PlayingPredicate INSTANCE = new PlayingPredicate();

    PlayingPredicate() {
    }

    @Override
    public final boolean c() {
        // True when the player is stopped or no message id is set.
        return !AudioHydraHead.INSTANCE.isPlaying();
    }
}
