/*
 * Plays audio attachments of messages through one shared MediaPlayer, and records microphone audio
 * into WAV files that are sent to a chat target. Playback goes playAudio, then a download if the
 * file is not cached, then startMediaPlayer, prepareAsync, PreparedListener and startPlayback.
 * startPlayback polls the player position every 150 ms and posts MediaProgress snapshots to a
 * LiveData until playback stops. Recording goes startRecording, RecordSession, RecordingThread:
 * the thread copies raw microphone PCM into a temp file until finishRecording or cancelRecording
 * interrupts it, then adds a WAV header and hands the file to ChatViewModel.sendAudio. The static
 * currentSession, currentProgress and player are shared by all callers.
 */
package uz.gap.messenger.thumbnail;

import android.media.AudioRecord;
import android.media.MediaPlayer;
import android.os.Process;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import kotlin.Unit;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import codec.frame.Messages;

import uz.gap.messenger.GapApplication;
import uz.gap.messenger.dataLayer.TargetPeer;
import uz.gap.messenger.ext.MessengerUtils;
import uz.gap.messenger.media.attachment.AttachmentFile;
import uz.gap.messenger.media.attachment.AudioAttachment;
import uz.gap.messenger.ui.conversation.ChatViewModel;

public final class AudioHydraHead {
    /**
     * Holds the session from the last successful startRecording. finishRecording clears it;
     * cancelRecording leaves it set but stopped, so the next startRecording replaces it.
     */
    private static RecordSession currentSession;

    public static final AudioHydraHead INSTANCE = new AudioHydraHead();

    /**
     * Observers read MediaProgress here. postValue delivers on the main thread, so getValue can
     * lag behind currentProgress.
     */
    private static final MutableLiveData<MediaProgress> liveProgress = new MutableLiveData<>();
    /**
     * finishRecording appends each session that its own call stopped.
     */
    private static final CopyOnWriteArrayList<RecordSession> pendingSessions = new CopyOnWriteArrayList<>();

    /**
     * Synchronous copy of the last posted snapshot, read by isPlaying and sameDataSource. The null
     * message id means no message is loaded, so isPlaying stays false until startMediaPlayer runs.
     */
    private static MediaProgress currentProgress = new MediaProgress(null, new File("dev/null"), 0f, 0, false, false);

    static final MediaPlayer player;

    private AudioHydraHead() {
    }

    static {
        // One player serves all messages. The prepared listener starts playback, and the
        // completion listener posts a stopped snapshot with progress reset to 0.
        MediaPlayer mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnPreparedListener( PreparedListener.INSTANCE);
        mediaPlayer.setOnCompletionListener( CompletionListener.INSTANCE);
        player = mediaPlayer;
    }

    public static final void onPlaybackStopped(uz.gap.messenger.thumbnail.AudioHydraHead $this, boolean fullPlay) {
        $this.dispatchStopCurrentPlaying(fullPlay);
    }

    private final void startPlayback() {
        player.start();
        dispatchProgress(player.getCurrentPosition());
        // Each cycle posts the current position and waits 150 ms. It then resubscribes unless
        // isPlaying is now false, so updates arrive about every 150 ms while audio plays and end
        // after the first check that finds it stopped.
        io.reactivex.Flowable.just(Unit.INSTANCE)
                .map( DispatchFunction.INSTANCE)
                .delay(150, TimeUnit.MILLISECONDS)
                .repeatUntil( PlayingPredicate.INSTANCE)
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe();
    }

    public final MediaProgress getCurrentProgress() {
        // Returns the LiveData value, which may not yet hold a snapshot posted a moment ago.
        return getLiveProgress().getValue();
    }

    public final boolean isPlaying() {
        // True only when a message is loaded and the player is running. A paused or never-loaded
        // player reports false, which ends the polling loop in startPlayback.
        return currentProgress.getMessageId() != null && player.isPlaying();
    }

    public final LiveData<MediaProgress> getLiveProgress() {
        return liveProgress;
    }

    public final void pausePlayback() {
        // pause is skipped on a player that is not playing. The snapshot keeps its fraction, so
        // observers can show where playback stopped.
        if (player.isPlaying()) player.pause();
        dispatchStopCurrentPlaying(true);
    }

    public final void resumePlayback()  {
        // Starts the player from its current position without checking which message is loaded.
        startPlayback();
    }

    public final boolean finishRecording() {
        RecordSession session = currentSession;
        if(session != null) {
            // Marks the session active, so the recording thread encodes and sends the file instead
            // of deleting it. Returns true whenever a session existed, even one already stopped;
            // it is queued only when this call did the stopping.
            session.setActive( true);
            if(session.stopRecording()) {
                pendingSessions.add(session);
            }
            currentSession = null;
            return true;
        }
        currentSession = null;
        return false;
    }

    public static final void playFile(uz.gap.messenger.thumbnail.AudioHydraHead $this, Long messageId, TransferStatus status, int duration) {
        $this.startMediaPlayer(messageId, status, duration);
    }

    public static final void onPrepared(uz.gap.messenger.thumbnail.AudioHydraHead $this) {
        $this.startPlayback();
    }

    public final io.reactivex.Single<AttachmentFile> prepareAudioToUpload(final File sourceFile) {
        io.reactivex.Single<AttachmentFile> prepared = io.reactivex.Single.fromCallable(new Callable<AttachmentFile>() {
            @Override
            public final AttachmentFile call() {
                // Gives the file a new random id, moves it under the audio attachment storage with
                // a wav extension and describes it as an AttachmentFile. The work runs on the io
                // scheduler when subscribed.
                long fileId = kotlin.random.Random.Default.nextLong();
                File dest = AttachmentFile.CREATOR.createFile(
                        fileId, RemoteFilesManager.FileType.AUDIO, "wav");
                // renameTo reports failure by returning false. That is turned into an IOException
                // so the Single emits an error, and the source file stays where it was.
                if (!sourceFile.renameTo(dest)) {
                    throw sneakyThrow(new IOException("file " + sourceFile + " couldn't be renamed to " + dest));
                }

                // Size is read from the destination after the move.
                long fileSize = dest.length();
                return new AttachmentFile(fileSize, RemoteFilesManager.FileType.AUDIO,null, fileId, "wav");
            }
        }).subscribeOn(io.reactivex.schedulers.Schedulers.io());
        kotlin.jvm.internal.Intrinsics.checkExpressionValueIsNotNull(prepared, "Single.fromCallable {\n  \u2026scribeOn(Schedulers.io())");
        return prepared;
    }
    /**
     *
     * @return false if already recoding another message
     */
    public final boolean startRecording(int replyToId, TargetPeer target, long accessHash) {
        // Only a session that is still recording blocks a new one; a finished or cancelled session
        // is replaced.
        if(currentSession != null && currentSession.isRecording()) {
            return false;
        }
        // replyToId becomes the request id, and startTime is taken now so the thread can measure
        // duration. upload is false, so a finished recording takes the send branch. If the
        // microphone cannot be initialised, the constructor throws and currentSession keeps its
        // old value.
        RecordSession session = new RecordSession(replyToId, target, accessHash, System.currentTimeMillis(), false);
        session.startRecording();
        currentSession = session;
        return true;
    }

    public final boolean cancelRecording() {
        RecordSession session = currentSession;
        if(session != null) {
            // Clearing active makes the recording thread delete the file once its read loop ends.
            // Returns true for any existing session.
            session.setActive( false);
            if( session.stopRecording()) {
                // Logs only when this call was the one that stopped the recording.
                timber.log.Timber.d("Recording cancelled [" + session.getFile().getName() + "]", new Object[0]);
            }
            return true;
        } else {
            return false;
        }
    }

    public final LiveData<AudioHydraHead.MediaProgress> playAudio(final long messageId, final AudioAttachment audio) {
        // The status points at the attachment's cache file. Both paths play from that path, so
        // playback after a download works only if the download wrote to that file.
        final TransferStatus status = new TransferStatus(audio.getFile().getCacheFile(), audio.getFile().getSize(), 0L);
        // A cached file plays at once. Otherwise it downloads on the io scheduler,
        // FileReadyConsumer starts playback on the main thread, and download errors are logged.
        // Both paths return the shared liveProgress, not a per-message stream.
        if (RemoteFilesManager.INSTANCE.isAlreadyCached(audio.getFile())) {
            playFile(this, messageId, status, audio.getDuration());
            return liveProgress;
        }

        io.reactivex.Single<File> download = RemoteFilesManager.INSTANCE.download(audio.getFile(), audio.getFile().getFileType())
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread());
        kotlin.jvm.internal.Intrinsics.checkExpressionValueIsNotNull(download, "RemoteFilesManager.downl\u2026dSchedulers.mainThread())");
        download.subscribe(new FileReadyConsumer(messageId, status, audio), timber.log.Timber::e);
        return liveProgress;
    }

    private final boolean sameDataSource(Long messageId) {
        // Intrinsics.areEqual makes two null ids match and compares boxed Longs by value.
        return kotlin.jvm.internal.Intrinsics.areEqual(currentProgress.getMessageId(), messageId);
    }

    /**
     *
     * @param progress in millis
     */
    final void dispatchProgress(int progress) {
        MediaProgress mediaProgress = liveProgress.getValue();
        // Does nothing until some snapshot has been posted.
        if(mediaProgress != null) {
            timber.log.Timber.d(String.valueOf(liveProgress.getValue()), new Object[0]);
            boolean playing = player.isPlaying();
            // Mask 43 (1+2+8+32) keeps messageId, file, duration and loading from the old snapshot
            // and takes progress and playing from the arguments. Progress is position over the
            // player's duration: 1500 ms of 6000 ms gives 0.25. With float division, a zero
            // duration yields NaN or infinity rather than an exception.
            currentProgress = MediaProgress.copy$default(mediaProgress, null, null, (float) progress*1f / player.getDuration(), 0, playing, false, 43, null);
            liveProgress.postValue(currentProgress);
        }
    }

    private final void dispatchStopCurrentPlaying(boolean saveProgress) {
        MediaProgress mediaProgress = liveProgress.getValue();
        if(mediaProgress != null) {
            timber.log.Timber.d(String.valueOf(liveProgress.getValue()), new Object[0]);
            // Same mask 43: playing becomes false, and progress is kept when saveProgress is true
            // (pause) or reset to 0 (completion).
            currentProgress = MediaProgress.copy$default(mediaProgress, null, null, saveProgress ? mediaProgress.getProgress() : 0f, 0, false, false, 43, null);
            liveProgress.postValue(currentProgress);
        }
    }

    private final void startMediaPlayer(Long messageId, TransferStatus status, int duration) {
        // Resumes if the requested message is already loaded; otherwise loads the new file. Any
        // failure, including the missing-file NullPointerException, is rethrown unchanged to the
        // caller.
        try {
            File localFile = status.getFile();
            if (localFile.exists()) {
                if(sameDataSource(messageId)) {
                    // A player left at its end by completion would stop at once, so it is rewound
                    // first.
                    if(player.getCurrentPosition() == player.getDuration()) {
                        player.seekTo(0);
                    }
                    startPlayback();
                    return;
                }
                // Posted before preparation, so observers see the new message with playing true
                // and progress 0 while prepareAsync runs. startPlayback comes later from
                // PreparedListener.
                currentProgress = new MediaProgress(messageId, status.getFile(), 0f, duration, true, false);
                liveProgress.postValue(currentProgress);

                localFile.setReadable(true);
                // reset returns the player to the idle state that setDataSource needs after it
                // held another source.
                player.reset();
                player.setDataSource(localFile.getPath());
                player.prepareAsync();
            } else {
                throw new NullPointerException("AudioFile=" + status.getFile() + " not found");
            }
        } catch ( Throwable e) {
            throw sneakyThrow(e);
        }
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Erasure turns the cast into a no-op, so thrown leaves unchanged. The RuntimeException
        // return type only lets callers write throw sneakyThrow(e).
        throw (T) thrown;
    }

    /**
     * Turns a session's raw PCM file into a WAV file in place. Header and raw bytes are written to
     * a temp file, then the raw file is deleted and the temp file is renamed to its name.
     */
    public static final class WavEncoder implements AudioRecordEncoder {
        public static final Companion Companion = new Companion(null);

        public WavEncoder() {
        }

        @Override
        public void encode(RecordSession session) throws IOException {
            // The temp file sits in the same directory as the raw file, so the final rename stays
            // within one directory.
            File conv = kotlin.io.FilesKt.createTempFile("tmp", null, session.getFile().getParentFile());
            FileOutputStream convertedFile = new FileOutputStream(conv);
            Throwable throwable = null;
            try {
                // Header for 1 channel, format code 1, the microphone's sample rate and 16 bits
                // per sample. The data size is the raw file length, cast to int.
                this.writeWavHeadeer(convertedFile, (int) session.getFile().length(), 1, 1, session.getMicrophone().getSampleRate(), 16);
                File orinFile =session.getFile();
                FileInputStream inputStream = ((new FileInputStream(orinFile)));
                try {
                    kotlin.io.ByteStreamsKt.copyTo(inputStream, convertedFile, kotlin.io.ConstantsKt.DEFAULT_BUFFER_SIZE);
                } catch (Throwable copyError) {
                    // On a copy failure, the input stream is closed with the error attached and
                    // the error is rethrown.
                    try {
                        throw copyError;
                    } finally {
                        kotlin.io.CloseableKt.closeFinally(inputStream, copyError);
                    }
                }
                kotlin.io.CloseableKt.closeFinally(inputStream, null);
                Unit unit = Unit.INSTANCE;
                convertedFile.flush();
            } catch (Throwable error) {
                throwable = error;
                throw error;
            } finally {
                kotlin.io.CloseableKt.closeFinally(convertedFile, throwable);
            }
            // A failed delete counts as an error only if the file still exists.
            if (!session.getFile().delete()  && session.getFile().exists()) {
                throw new IOException("file " + session.getFile() + " couldn't be deleted");
            }
            // If this rename fails, the raw file is already gone and the WAV data stays under the
            // temp name.
            if (!conv.renameTo(session.getFile())) {
                throw new IOException("file " + conv + " couldn't be renamed to orin");
            }
        }

        /**
         * Writes a 44-byte RIFF/WAVE header in little-endian order and returns its length. At
         * 16000 Hz, 1 channel and 16 bits, the byte rate is 16000*1*16/8 = 32000 and the block
         * align is 2. The RIFF size is numBytes + 36, the bytes that follow that field.
         */
        private final int writeWavHeadeer(OutputStream out, int numBytes, int numChannels, int format, int sampleRate, int bitsPerSample) throws IOException {
            this.writeId(out, "RIFF");
            this.writeInt(out, numBytes + 36);
            this.writeId(out, "WAVE");
            this.writeId(out, "fmt ");
            this.writeInt(out, 16);
            this.writeShort(out, format);
            this.writeShort(out, numChannels);
            this.writeInt(out, sampleRate);
            this.writeInt(out, sampleRate * numChannels * bitsPerSample / 8);
            this.writeShort(out, numChannels * bitsPerSample / 8);
            this.writeShort(out, bitsPerSample);
            this.writeId(out, "data");
            this.writeInt(out, numBytes);
            return 44;
        }

        private final void writeId(OutputStream out, String id) throws IOException {
            int index = 0;

            for(int length = id.length(); index < length; ++index) {
                // Each char goes out as one byte (its low 8 bits), which fits the ASCII chunk ids.
                out.write(id.charAt(index));
            }

        }

        private final void writeInt(OutputStream out, int val) throws IOException {
            // OutputStream.write keeps only the low 8 bits, so four shifted writes give
            // little-endian order: 32000 (0x7D00) becomes 00 7D 00 00.
            out.write(val >> 0);
            out.write(val >> 8);
            out.write(val >> 16);
            out.write(val >> 24);
        }

        private final void writeShort(OutputStream out, int val) throws IOException {
            // Two-byte little-endian form: 2 becomes 02 00.
            out.write(val >> 0);
            out.write(val >> 8);
        }

        @Override
        public String getMimeType() {
            return "audio/wav";
        }

        public static final class Companion {
            private Companion() {
            }

            public Companion(kotlin.jvm.internal.DefaultConstructorMarker marker) {
                this();
            }
        }
    }

    /**
     * Runs one session's capture and post-processing off the calling thread.
     * RecordSession.startRecording starts it, and stopRecording ends capture by interrupting it.
     */
    public static final class RecordingThread extends Thread {
        private Throwable exception;
        private final AtomicBoolean running;
        private final RecordSession session;

        public RecordingThread(RecordSession session) {
            super("gap-recording-audio");
            this.session = session;
            this.running = new AtomicBoolean(false);
            // An exception escaping run, including the IOException rethrown at its end, is stored
            // in exception and logged by this handler.
            this.setUncaughtExceptionHandler((UncaughtExceptionHandler)(new UncaughtExceptionHandler() {
                @Override
                public final void uncaughtException(Thread t, Throwable e) {
                    RecordingThread.this.exception = e;
                    timber.log.Timber.tag(t.getName()).e(e);
                }
            }));
        }

        @Override
        public void run() {
            try {
                // The thread was built without a Runnable, so this call does nothing.
                super.run();
                Process.setThreadPriority(Process.THREAD_PRIORITY_AUDIO);
                File f = session.getFile();
                // The session constructor already created this temp file; it is created again only
                // if it was removed.
                if (!f.exists() && !f.createNewFile()) {
                    throw new IOException("couldn't create new file=" + session.getFile().getPath());
                } else {
                    session.getMicrophone().startRecording();
                    int total;
                    try {
                        FileOutputStream rawOut = (new FileOutputStream(f));
                        Throwable throwable = null;

                        try {
                            byte[] buffer = new byte[1024];

                            // isInterrupted does not clear the flag, and the loop ends after the
                            // read in progress when interrupt arrives. Zero or negative results,
                            // including AudioRecord error codes, are skipped.
                            for(total = 0; !this.isInterrupted(); ) {
                                int read = session.getMicrophone().read(buffer);
                                if (read > 0) {
                                    rawOut.write(buffer, 0, read);
                                    total += read;
                                }
                            }
                            rawOut.flush();
                        } catch (Throwable error) {
                            throwable = error;
                            throw error;
                        } finally {
                            kotlin.io.CloseableKt.closeFinally(rawOut, throwable);
                        }
                    } finally {
                        // The microphone is stopped and released even if writing fails.
                        session.getMicrophone().close();
                    }

                    // Integer division: 2500 bytes log as 2 KB.
                    timber.log.Timber.d("Recorded in total: " + total / 1024 + " KB", new Object[0]);
                    // Duration is wall-clock time since the session was constructed, not derived
                    // from the byte count.
                    session.setDurationMs((int) (System.currentTimeMillis() - session.getStartTime()));
                    // Recordings that were cancelled or lasted under one second are deleted:
                    // finishing after 800 ms takes the else branch.
                    if (session.getActive() && session.getDurationMs() >= 1000) {
                        timber.log.Timber.i("Recoding finished [" + session.getFile().getName() + "]");

                        try {
                            session.encode();
                        } catch (IOException e) {
                            timber.log.Timber.e(e, "Encoding failed, uploading cancelled");
                            // When encoding fails, nothing is sent and the file is left as it is.
                            return;
                        }

                        timber.log.Timber.i("Recording encoded, uploading file ...");
                        // Sessions with upload set are played locally through a one-off player
                        // that is released on completion. Sessions from startRecording have upload
                        // false and take the send branch.
                        if (session.getUpload()) {
                            final MediaPlayer audio = new MediaPlayer();
                            try {
                                audio.setOnCompletionListener( new CompletionReleaser(audio));
                                audio.setDataSource(session.getFile().getPath());
                                audio.prepare();
                                audio.start();
                            } catch (IOException e) {
                                e.printStackTrace();
                                // Released here because a player that failed to prepare never
                                // reaches its completion listener.
                                audio.release();
                            }
                        } else {
                            Messages.NameBox2 attributeAudio = new Messages.NameBox2();
                            // Whole seconds, truncated: 2999 ms gives 2.
                            attributeAudio.setCount(session.getDurationMs() / 1000);
                            attributeAudio.setName(session.getMimeType());
                            // Checked again because cancelRecording can clear active from another
                            // thread while encoding runs.
                            if (session.getActive()) {
                                GapApplication.companion.getDataCenterConnection()
                                        .of( ChatViewModel.class)
                                        .sendAudio(session.getTarget(), session.getAccessHash(), session.getRequestId(), session.getFile(), attributeAudio);
                            }
                        }
                    } else {
                        session.getFile().delete();
                        timber.log.Timber.d("Recording canceled, file [" + session.getFileId() + "] deleted", new Object[0]);
                    }

                }
            } catch (IOException e) {
                // The checked IOException leaves run unchanged and reaches the handler set in the
                // constructor.
                throw sneakyThrow(e);
            }
        }

        @Override
        public void start() {
            super.start();
            this.running.compareAndSet(false, true);
        }
    }

    /**
     * Wraps an AudioRecord as an InputStream of raw PCM bytes at the given sample rate. It
     * supports only array reads, and close releases the recorder.
     */
    public static final class MicrophoneInputStream extends InputStream {
        private final int bufferSize;
        private final AudioRecord recorder;
        private boolean recording;
        private final int sampleRate;

        public MicrophoneInputStream(int sampleRate) {
            this.sampleRate = sampleRate;
            // The same channel and encoding arguments go to getMinBufferSize and to the
            // AudioRecord, so the buffer is sized for the stream that is opened.
            this.bufferSize = AudioRecord.getMinBufferSize(this.sampleRate, 16, 2);
            this.recorder = createAudioRecord();
        }

        private AudioRecord createAudioRecord() {
            AudioRecord record = new AudioRecord(6, this.sampleRate, 16, 2, this.bufferSize);
            // A recorder that fails to initialise is released and reported as an IOException,
            // thrown from the constructor through sneakyThrow.
            if (record.getState() != AudioRecord.STATE_INITIALIZED) {
                record.release();
                throw sneakyThrow(new IOException("Unable to create AudioRecord"));
            } else {
                return record;
            }
        }

        public final int getSampleRate() {
            return this.sampleRate;
        }

        public final void startRecording() throws IOException {
            // recording is never reset, so a second startRecording on the same instance always
            // throws.
            if (this.recording) {
                throw new RuntimeException("already recording");
            } else {
                this.recorder.startRecording();
                int state = this.recorder.getRecordingState();
                // Any recording state other than 3 after startRecording is treated as a failure.
                if (state != 3) {
                    throw new IOException("Unexpected recordingState: " + state);
                } else {
                    this.recording = true;
                }
            }
        }

        @Override
        public void close() {
            this.recorder.stop();
            this.recorder.release();
        }

        @Override
        public int read() {
            // InputStream.read(byte[]) delegates to the three-argument read, which forwards to
            // AudioRecord and can return a negative error code.
            throw new UnsupportedOperationException("Single byte read.");
        }

        @Override
        public int read(byte[] buffer, int byteOffset, int byteCount) {
            return this.recorder.read(buffer, byteOffset, byteCount);
        }
    }

    /**
     * Snapshot of playback for one message, changed by copying with new values. progress is
     * position divided by the player's duration; duration is the attachment duration passed to
     * playFile.
     */
    public static final class MediaProgress {

        private final Long messageId;
        private final File file;
        private final float progress;
        private final int duration;
        private boolean playing;
        private final boolean loading;

        public MediaProgress(Long messageId, File file, float progress, int duration, boolean playing, boolean loading) {
            this.messageId = messageId;
            this.file = file;
            this.progress = progress;
            this.duration = duration;
            this.playing = playing;
            this.loading = loading;
        }

        public final int getDuration() {
            return duration;
        }

        public final Long getMessageId() {
            return this.messageId;
        }

        public final boolean isPlaying() {
            return this.playing;
        }

        public final float getProgress() {
            return progress;
        }

        public MediaProgress(Long messageId, File file, float progress, int duration, boolean playing, boolean loading, int mask, kotlin.jvm.internal.DefaultConstructorMarker marker) {
            // Bit 32 of mask replaces loading with false; other bits have no effect here.
            this(messageId, file, progress, duration, playing, (mask & 32) != 0 ? false : loading);
        }

        /**
         * Each set bit takes that field from source instead of the argument: 1 messageId, 2 file,
         * 4 progress, 8 duration, 16 playing, 32 loading.
         */
        public static MediaProgress copy$default(MediaProgress source, Long messageId, File file, float progress, int duration, boolean playing, boolean loading, int mask, Object marker) {
            if ((mask & 1) != 0) {
                messageId = source.messageId;
            }
            if ((mask & 2) != 0) {
                file = source.file;
            }
            if ((mask & 4) != 0) {
                progress = source.progress;
            }
            if ((mask & 8) != 0) {
                duration = source.duration;
            }
            if ((mask & 16) != 0) {
                playing = source.playing;
            }
            if ((mask & 32) != 0) {
                loading = source.loading;
            }
            return source.copy(messageId, file, progress, duration, playing, loading);
        }

        public final MediaProgress copy(final Long messageId, final File file, final float progress, final int duration, final boolean playing, final boolean loading) {
            return new MediaProgress(messageId, file, progress, duration, playing, loading);
        }

        @Override
        public boolean equals(final Object other) {
            // Float.compare makes a NaN progress equal to itself and tells 0.0 apart from -0.0.
            return this == other || (other instanceof MediaProgress && kotlin.jvm.internal.Intrinsics.areEqual(messageId, ((MediaProgress) other).messageId) && kotlin.jvm.internal.Intrinsics.areEqual(file, ((MediaProgress) other).file) && Float.compare(progress, ((MediaProgress) other).progress) == 0 && duration == (((MediaProgress) other).duration) && playing == (((MediaProgress) other).playing) && loading == (((MediaProgress) other).loading));
        }

        @Override
        public int hashCode() {
            // Combines all six fields with multiplier 31, null-safe for messageId and file, in
            // line with equals.
            int result = (messageId != null ? messageId.hashCode() : 0) * 31;
            result = (((result + (file != null ? file.hashCode() : 0)) * 31 + Float.hashCode(progress)) * 31 + Integer.hashCode(duration)) * 31;
            result = (result + (playing ? 1 : 0)) * 31;
            return result + (loading ? 1 : 0);
        }

        @Override
        public String toString() {
            return "MediaProgress(messageId=" + messageId + ", file=" + file + ", progress=" + progress + ", duration=" + duration + ", playing=" + playing + ", loading=" + loading + ")";
        }
    }

    /**
     * Converts a session's raw file in place and reports the resulting MIME type; RecordSession
     * always uses WavEncoder.
     */
    public interface AudioRecordEncoder {
        String getMimeType();

        void encode(RecordSession session) throws IOException;
    }

    /**
     * State of one recording: the raw file, the microphone and thread that fill it, and the chat
     * target it is sent to. Its microphone is released when capture ends.
     */
    public static final class RecordSession {
        private final long accessHash;
        /**
         * Decides after capture whether the file is encoded and sent (true) or deleted (false).
         * Starts true and is set by finishRecording and cancelRecording.
         */
        private boolean active;
        /**
         * Set by the recording thread once capture stops; 0 until then.
         */
        private int durationMs;
        private final AudioRecordEncoder encoder;
        private final File file;
        private final long fileId;
        private final long startTime;
        private final MicrophoneInputStream microphone;
        private final AtomicBoolean recording;
        private RecordingThread recordingThread;
        private final int requestId;
        private final TargetPeer target;
        private final boolean upload;

        public RecordSession(final int requestId, final TargetPeer target, final long accessHash, final long startTime, final boolean upload) {
            this.requestId = requestId;
            this.target = target;
            this.accessHash = accessHash;
            this.startTime = startTime;
            this.upload = upload;
            this.recordingThread = new RecordingThread(this);
            this.encoder = (AudioRecordEncoder) (new WavEncoder());
            this.active = true;
            this.fileId = MessengerUtils.newRandomId(true);
            // The raw file is created in the audio attachments directory as soon as the session is
            // built, before any recording starts.
            File audioFile = kotlin.io.FilesKt.createTempFile("tmp", null, RemoteFilesManager.INSTANCE.getAttachmentsDir(RemoteFilesManager.FileType.AUDIO));
            this.file = audioFile;
            // Records at 16000 Hz. The constructor throws if the AudioRecord cannot be
            // initialised.
            MicrophoneInputStream mic = new MicrophoneInputStream(16000);
            this.microphone = mic;
            this.recording = new AtomicBoolean(false);
        }


        public final boolean getActive() {
            return this.active;
        }

        public final void setActive(boolean active) {
            this.active = active;
        }

        public final int getDurationMs() {
            return this.durationMs;
        }

        public final void setDurationMs(int durationMs) {
            this.durationMs = durationMs;
        }

        public final long getStartTime() {
            return this.startTime;
        }

        public final boolean getUpload() {
            return this.upload;
        }

        public final MicrophoneInputStream getMicrophone() {
            return this.microphone;
        }

        public final int getRequestId() {
            return this.requestId;
        }

        public final TargetPeer getTarget() {
            return this.target;
        }

        public final long getAccessHash() {
            return this.accessHash;
        }

        public final long getFileId() {
            return this.fileId;
        }

        public final File getFile() {
            return this.file;
        }

        public final boolean isRecording() {
            return this.recording.get();
        }

        public final String getMimeType() {
            return this.encoder.getMimeType();
        }

        public final void startRecording() {
            // compareAndSet lets only one caller start the thread while recording is false.
            if (this.recording.compareAndSet(false, true)) {
                this.recordingThread.start();
                timber.log.Timber.d("Recording is started [" + this.file.getName() + "]", new Object[0]);
            } else {
                timber.log.Timber.w("Recording is already running");
            }

        }

        public final boolean stopRecording() {
            // Only the first stop after a start returns true, so finishRecording and
            // cancelRecording can tell whether they ended it.
            if (this.recording.compareAndSet(true, false)) {
                this.recordingThread.interrupt();
                return true;
            } else {
                return false;
            }
        }

        public final void encode() throws IOException {
            this.encoder.encode(this);
        }
    }

}
