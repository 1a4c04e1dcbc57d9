/*
 * Releases the player it was built with once that player finishes, for one-off players that play
 * back a recording.
 */
package uz.gap.messenger.thumbnail;

import android.media.MediaPlayer;

final class CompletionReleaser implements MediaPlayer.OnCompletionListener {
    final MediaPlayer player;

    @Override
    public final void onCompletion(MediaPlayer mediaPlayer) {
        this.player.release();
    }

    CompletionReleaser(MediaPlayer mediaPlayer) {
        this.player = mediaPlayer;
    }
}
