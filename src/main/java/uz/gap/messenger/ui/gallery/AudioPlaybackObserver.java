/*
 * Switches an audio cell's playback button as AudioHydraHead reports playback progress. For a
 * report about this cell's message, the button shows pause while playing and play otherwise. When
 * the report names another message and this cell's file is cached, the button is set back to play,
 * so a cell left showing pause is reset. A report with no message id changes nothing.
 */
package uz.gap.messenger.ui.gallery;

import androidx.lifecycle.Observer;

import uz.gap.messenger.ViewIds;
import uz.gap.messenger.dataLayer.MediaMessage;
import uz.gap.messenger.thumbnail.AudioHydraHead;
import uz.gap.messenger.thumbnail.RemoteFilesManager;
import uz.gap.messenger.media.attachment.AudioAttachment;
import uz.gap.messenger.ui.views.PlaybackButton;

public final class AudioPlaybackObserver<T> implements Observer<T> {
    final AudioAttachment audio;
    final SharedMediaPagedAdapter.AudioHolder holder;
    final MediaMessage message;

    public AudioPlaybackObserver(AudioAttachment audio, SharedMediaPagedAdapter.AudioHolder holder, MediaMessage message) {
        this.audio = audio;
        this.holder = holder;
        this.message = message;
    }

    @Override
    public final void onChanged(T t) {
        if (t != null) {
            AudioHydraHead.MediaProgress progressTask = (AudioHydraHead.MediaProgress) t;
            Long progressMessageId = progressTask.getMessageId();
            long messageId = message.getId();
            // The boxed id is unboxed before comparing, which avoids comparing Long references; a
            // null id fails both this test and the one below.
            if (progressMessageId != null && progressMessageId.longValue() == messageId) {
                if (progressTask.isPlaying()) {
                    ((PlaybackButton) holder.itemView.findViewById(ViewIds.imageViewPlayBack))
                            .setState(PlaybackButton.State.PAUSE);
                } else {
                    ((PlaybackButton) holder.itemView.findViewById(ViewIds.imageViewPlayBack))
                            .setState(PlaybackButton.State.PLAY);
                }
            } else if (progressTask.getMessageId() != null && RemoteFilesManager.INSTANCE.isAlreadyCached(audio.getAttachment())) {
                ((PlaybackButton) holder.itemView.findViewById(ViewIds.imageViewPlayBack))
                        .setState(PlaybackButton.State.PLAY);
            }
        }
    }
}
