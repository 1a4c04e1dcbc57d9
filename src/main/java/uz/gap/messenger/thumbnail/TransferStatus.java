/*
 * Immutable snapshot of a file transfer holding the file, its total size and the bytes moved so
 * far.
 */
package uz.gap.messenger.thumbnail;

import java.io.File;

public final class TransferStatus {
    private final File file;
    private final long size;
    private final long progress;

    public TransferStatus(File file, long size, long progress) {
        this.file = file;
        this.size = size;
        this.progress = progress;
    }

    public final File getFile() {
        return file;
    }

    public final boolean isComplete() {
        // Complete only on exact equality.
        return progress == getSize();
    }

    public final float getProgress() {
        // Float ratio, e.g. 512 of 2048 gives 0.25; a size of 0 yields NaN or Infinity from float
        // division rather than throwing.
        return progress * 1.0F / getSize();
    }

    public final long getSize() {
        return size;
    }

    @java.lang.Override
    public java.lang.String toString() {
        return "TransferStatus(file=" + file + ", size=" + size + ", progress=" + progress + ")";
    }
}
