/*
 * Runs once playAudio's download succeeds. It ignores the downloaded file and starts playback of
 * the message from the status file, using the attachment's duration.
 */
package uz.gap.messenger.thumbnail;

import java.io.File;

import uz.gap.messenger.media.attachment.AudioAttachment;

final class FileReadyConsumer<T> implements io.reactivex.functions.Consumer<File> {
    final AudioAttachment audio;
    final long messageId;
    final TransferStatus status;

    @Override
    public final void accept(File file) {
        AudioHydraHead.playFile(AudioHydraHead.INSTANCE, Long.valueOf(this.messageId), this.status, this.audio.getDuration());
    }

    FileReadyConsumer(long messageId, TransferStatus transferStatus, AudioAttachment audioAttachment) {
        this.messageId = messageId;
        this.status = transferStatus;
        this.audio = audioAttachment;
    }
}
