/*
 * Starts playback on the shared player once the asynchronous preparation begun in startMediaPlayer
 * completes.
 */
package uz.gap.messenger.thumbnail;

import android.media.MediaPlayer;

final class PreparedListener implements MediaPlayer.OnPreparedListener {
    public static final PreparedListener INSTANCE = new PreparedListener();

    PreparedListener() {
    }

    @Override
    public final void onPrepared(MediaPlayer mediaPlayer) {
        AudioHydraHead.onPrepared(AudioHydraHead.INSTANCE);
    }
}
