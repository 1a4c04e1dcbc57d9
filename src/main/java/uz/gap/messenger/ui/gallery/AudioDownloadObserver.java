/*
 * Keeps an audio cell's playback button in step with file transfers reported by
 * RemoteFilesManager's live task states. Each state whose id is not this attachment's cache path
 * is ignored. For a matching state, the button shows progress while the transfer runs, play once
 * the file is cached, and download otherwise, and then its progress bar is refreshed.
 */
package uz.gap.messenger.ui.gallery;

import androidx.lifecycle.Observer;

import kotlin.jvm.internal.Intrinsics;

import uz.gap.messenger.ViewIds;
import uz.gap.messenger.dataLayer.MediaMessage;
import uz.gap.messenger.thumbnail.RemoteFilesManager;
import uz.gap.messenger.media.attachment.AudioAttachment;
import uz.gap.messenger.ui.views.PlaybackButton;

public final class AudioDownloadObserver<T> implements Observer<T> {
    final AudioAttachment audio;
    final SharedMediaPagedAdapter.AudioHolder holder;

    public AudioDownloadObserver(AudioAttachment audio, SharedMediaPagedAdapter.AudioHolder holder, MediaMessage message) {
        this.audio = audio;
        this.holder = holder;
    }

    @Override
    public final void onChanged(T t) {
        if (t != null) {
            // The cast assumes the observed LiveData carries TransferTaskState values; any other
            // value type throws ClassCastException here.
            RemoteFilesManager.TransferTaskState state = (RemoteFilesManager.TransferTaskState) t;

            // Events for other files are ignored. getCacheFile() is dereferenced without a check,
            // so it must be non-null here.
            if (Intrinsics.areEqual(state.getId(), audio.getAttachment().getCacheFile().getPath())) {
                // The checks run in this order, so a running transfer shows progress even when a
                // cached copy already exists.
                if (state.getRunning()) {
                    ((PlaybackButton) holder.itemView.findViewById(ViewIds.imageViewPlayBack))
                            .setState(PlaybackButton.State.PROGRESS);
                } else if (RemoteFilesManager.INSTANCE.isAlreadyCached(audio.getAttachment())) {
                    ((PlaybackButton) holder.itemView.findViewById(ViewIds.imageViewPlayBack))
                            .setState(PlaybackButton.State.PLAY);
                } else {
                    ((PlaybackButton) holder.itemView.findViewById(ViewIds.imageViewPlayBack))
                            .setState(PlaybackButton.State.DOWNLOAD);
                }

                // Progress is the running task's fraction scaled to a percentage and truncated, so
                // 0.427 shows 42; when no running task is found, the bar is set to 10.
                PlaybackButton button = (PlaybackButton) holder.itemView.findViewById(ViewIds.imageViewPlayBack);
                RemoteFilesManager.TransferTask task = RemoteFilesManager.INSTANCE.getRunningTask(audio.getAttachment());
                button.setProgress(task != null
                        ? (int) (task.getProgress(0.0F) * 100)
                        : 10);
            }
        }
    }
}
