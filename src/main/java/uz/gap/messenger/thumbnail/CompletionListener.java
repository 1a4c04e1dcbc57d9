/*
 * Passes the shared player's completion to AudioHydraHead as a stop, with progress reset to 0 and
 * playing false.
 */
package uz.gap.messenger.thumbnail;

import android.media.MediaPlayer;

final class CompletionListener implements MediaPlayer.OnCompletionListener {
    public static final CompletionListener INSTANCE = new CompletionListener();

    CompletionListener() {
    }

    @Override
    public final void onCompletion(MediaPlayer mediaPlayer) {
        AudioHydraHead.onPlaybackStopped(AudioHydraHead.INSTANCE, false);
    }
}
