/*
 * Downloads remote attachments into local cache files and uploads local files in parts, all over
 * one lazily started LiveConnection, with one TransferTask per file path kept in a concurrent map.
 * A transfer registers its task when it is subscribed (startTask) and leaves the map through
 * finishTask on success, error or disposal. Callers that join a running download receive that
 * task's outcome subject. Downloads request parts at growing offsets and write each one at its
 * offset in a RandomAccessFile. Uploads send part 0 to obtain a random file id, then the other
 * parts, then a join request carrying an MD5 checksum, while progress flows through each task's
 * stateEmitter and start/stop events through liveTaskStates.
 */
package uz.gap.messenger.thumbnail

import android.Manifest
import android.content.pm.PackageManager
import android.os.Environment
import androidx.core.content.ContextCompat
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import io.reactivex.Flowable
import io.reactivex.Single
import io.reactivex.SingleEmitter
import io.reactivex.SingleOnSubscribe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.SingleSubject
import timber.log.Timber
import uz.gap.messenger.GapApplication
import uz.gap.messenger.connection.LiveConnection
import uz.gap.messenger.connection.SocketRequestKt
import uz.gap.messenger.ext.AutoDownloadSettings
import uz.gap.messenger.ext.MessengerUtils
import uz.gap.messenger.media.attachment.AttachmentFile
import uz.gap.messenger.media.attachment.RemoteFile
import codec.frame.FilesGetFile
import codec.frame.JoinFileParts
import codec.frame.Messages
import codec.frame.UploadBigFilePart
import codec.frame.UploadFilePart
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.io.RandomAccessFile
import java.math.BigInteger
import java.security.MessageDigest
import java.util.concurrent.CancellationException
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicLong

/**
 * A singleton, so the task map and the connection are shared by every caller in the process.
 */
object RemoteFilesManager {

    /**
     * Every download request asks for this many bytes at its offset, and files below
     * FILE_BIG_THRESHOLD are uploaded in parts of this size.
     */
    const val CHUNK_SIZE = 131072
    /**
     * Used only for upload parts of files of at least FILE_BIG_THRESHOLD bytes, which also
     * switches the request type to UploadBigFilePart.
     */
    const val CHUNK_SIZE_BIG = 524288
    const val FILE_BIG_THRESHOLD = 10485760

    /**
     * Keyed by File.path, and isRunning reports only the presence of a key. finishTask removes an
     * entry only while it still maps to the same task, so a stale end cannot drop a newer task for
     * that path.
     */
    private val runningTransferTasks = ConcurrentHashMap<String, TransferTask>()

    /**
     * Every running/stopped state is set on the main thread in turn (postValue would let a later
     * post replace one not yet delivered), so each path's observers see its transfer start and end.
     */
    private val liveTaskStatesEmitter = MutableLiveData<TransferTaskState>()

    /**
     * id is the transfer's file path; running is true when set from startTask and false when set
     * from finishTask.
     */
    data class TransferTaskState constructor(val id: String, val running: Boolean)

    val liveTaskStates: LiveData<TransferTaskState> get() = liveTaskStatesEmitter

    fun getTask(file: File) = runningTransferTasks[file.path]

    /**
     * Gives 0 when no task is registered or uploadFileParts has not yet stored the id.
     */
    private fun getRemoteFileId(file: File): Long = getTask(file)?.remoteFileId?.get() ?: 0

    /**
     * Does nothing when no task is registered for the path.
     */
    private fun setRemoteFileId(file: File, value: Long) {
        getTask(file)?.remoteFileId?.set(value)
    }

    /**
     * Uses external storage only when write permission is granted and that storage is emulated or
     * removable, falling back to filesDir when externalCacheDir is null. The getter is evaluated
     * on every access, so its result follows later permission changes.
     */
    private val filesDirectory: File
        get() = GapApplication.application.let {
            if (ContextCompat.checkSelfPermission(
                    it,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                ) == PackageManager.PERMISSION_GRANTED &&
                (Environment.isExternalStorageEmulated() || Environment.isExternalStorageRemovable())
            ) {
                it.externalCacheDir ?: it.filesDir
            } else it.filesDir
        }

    /**
     * Builds attachments/<lowercase type name> under filesDirectory, for example attachments/photo
     * for PHOTO, and creates both levels. It throws IOException if either level cannot be created
     * and IllegalArgumentException for NO_FILE.
     */
    fun getAttachmentsDir(type: FileType): File {
        if (type == FileType.NO_FILE)
            throw IllegalArgumentException("No folder for this file types")
        val attachments = File(filesDirectory, "attachments")
        if (!attachments.exists() && !attachments.mkdirs())
            throw IOException("can't create folder $attachments, no enough space or lack of permission")
        val folder = File(attachments, type.name.lowercase())
        if (!folder.exists() && !folder.mkdirs())
            throw IOException("$folder couldn't be created")
        return folder
    }

    /**
     * Subscribes by itself and only logs failures, so callers can follow the result only through
     * the task's LiveData.
     */
    fun startAutomaticDownload(
        attachment: AttachmentProvider,
        fileType: FileType,
        peerType: Int,
        forceDownload: Boolean = false
    ) {
        // Skips the call when a transfer for the same cache path is already registered.
        if (isRunning(attachment.attachment.cacheFile)) return
        // forceDownload bypasses the per-peer auto-download setting.
        if (AutoDownloadSettings.isEnabledForPeer(fileType, peerType) || forceDownload) {
            download(attachment.attachment, fileType)
                .subscribe({}, { Timber.w(it, "Automatic download failed") })
        }
    }

    fun isRunning(file: File) = runningTransferTasks.containsKey(file.path)

    fun getRunningTask(file: File) = getRunningTask(file.path)

    fun getRunningTask(file: AttachmentFile) = getRunningTask(file.cacheFile.path)

    /**
     * A local length equal to the expected size counts as cached; for an unknown size (-1), any
     * non-empty cache file counts. A size of 0 also matches a missing file, because File.length()
     * returns 0 for one.
     */
    fun isAlreadyCached(file: AttachmentFile): Boolean {
        if (file.cacheFile.length() == file.size)
            return true
        return file.size == -1L && file.cacheFile.length() > 0L
    }

    fun getRunningTask(filePath: String): TransferTask? = runningTransferTasks[filePath]

    /**
     * There are three cases: a cached file returns at once, a running download is joined, and
     * otherwise a cold Single is built that registers its task only when subscribed.
     */
    fun download(file: AttachmentFile, type: FileType): Single<File> {
        return if (isAlreadyCached(file)) {
            Single.just(file.cacheFile)
        } else if (isRunning(file.cacheFile)) {
            // Joins the download already in flight: ends as it ends (it may end right now).
            getTask(file.cacheFile)?.outcome ?: download(file, type)
        } else {
            // explicitly create attachments folder
            val attachmentsFolder =
                getAttachmentsDir(type)
            if (!attachmentsFolder.exists()) attachmentsFolder.mkdir()
            Timber.d("Downloading file ${file.cacheFile} ${file.cacheFile.length()} ${file.remotePath}")
            // This path is the task key, and every end handler below uses it.
            val path = file.cacheFile.path
            // Set in doOnSubscribe and read by each end handler, so finishTask acts only on the
            // task this subscription registered.
            var task: TransferTask? = null
            // defer keeps getFileParts, which opens the cache file, from running until
            // subscription on the io scheduler.
            Single.defer { getFileParts(file, type, CHUNK_SIZE) }
                .subscribeOn(Schedulers.io())
                .doOnSubscribe { d -> task = startTask(path, d) }
                .doOnSuccess { finishTask(path, task, it, null) }
                .doOnError { finishTask(path, task, null, it) }
                .doOnDispose { finishTask(path, task, null, CancellationException("$path cancelled")) }
        }
    }

    /**
     * For an unknown size (-1), fetches the part at offset 0 and treats the response stamp as the
     * bytes still to come. For a known size, resumes from the current length of the cache file.
     */
    private fun getFileParts(
        attachment: AttachmentFile,
        type: FileType,
        chunkSize: Int
    ): Single<File> {
        if (attachment.size == -1L) {
            // Mode "rw" creates the cache file if it does not exist.
            val connection = RandomAccessFile(attachment.cacheFile, "rw")
            return download(
                createGetPartRequest(
                    attachment.requireRemotePart(),
                    0L,
                    chunkSize,
                    type
                )
            ).doOnSuccess(writeBytes(attachment, connection, 0L)).flatMap { response ->
                // more data
                if (connection.length() == CHUNK_SIZE.toLong() && response.stamp > 0L) {
                    // A full first part with a positive stamp means more data remains, and the
                    // total becomes written bytes plus stamp. For example, 131072 written with a
                    // stamp of 400000 gives a size of 531072, fetched on from offset 131072.
                    val new = connection.length()
                    val offsetFilled = new + response.stamp
                    // Closed before downloadSequently opens its own handle on the same path.
                    connection.close()
                    downloadSequently(
                        attachment.copy(size = offsetFilled),
                        type,
                        chunkSize,
                        new
                    )
                } else {
                    // A short first part or a stamp of 0 means the whole file arrived in one
                    // request.
                    connection.close()
                    getTask(attachment.cacheFile)?.stateEmitter?.postValue(
                        TransferStatus(
                            attachment.cacheFile,
                            attachment.size,
                            attachment.size
                        )
                    )
                    Single.just(attachment.cacheFile)
                }
            }.doFinally { connection.close() }
        } else {
            // The resume point: bytes already on disk are not requested again and seed the
            // progress counter that writeBytes adds to.
            val written = attachment.cacheFile.length()
            getTask(attachment.cacheFile)?.uploadedBytesCounter?.set(written)
            return downloadSequently(attachment, type, chunkSize, written)
        }

    }

    /**
     * Requests one part per chunk from offset written until attachment.size - written bytes are
     * covered. For example, a size of 300000 with 131072 written leaves 168928 bytes, which is 2
     * parts at offsets 131072 and 262144.
     */
    private fun downloadSequently(
        attachment: AttachmentFile,
        type: FileType,
        chunkSize: Int,
        written: Long
    ): Single<File> {
        // One handle is shared by every writeBytes call of this run and closed on completion,
        // error or disposal.
        val connection = RandomAccessFile(attachment.cacheFile, "rw")
        val offsetIterable = 0 until parts(
            attachment.cacheFile,
            chunkSize,
            (attachment.size - written)
        )
        // Each part index becomes an absolute offset stored in the request id, and writeBytes
        // later writes at f.id.
        return Flowable.fromIterable(offsetIterable)
            .map { part ->
                createGetPartRequest(
                    attachment.requireRemotePart(), written + part * chunkSize, chunkSize, type
                )
            }
            // One part after the other, so the file never has holes: its length is what arrived.
            .concatMapSingle { f ->
                download(f)
                    .retry(2L)
                    .doOnSuccess(writeBytes(attachment, connection, f.id))
            }
            .toList()
            .doOnEvent { _, _ -> connection.close() }
            .doOnDispose { connection.close() }
            .flatMap {
                // Completion is judged only by the final file length, and a mismatch fails with
                // IOException, which download's doOnError passes to finishTask.
                if (attachment.cacheFile.length() != attachment.size)
                    Single.error(IOException("couldn't download full file, ${attachment.cacheFile.length()} != ${attachment.size}"))
                else {
                    // The final status has transferred equal to size.
                    getTask(attachment.cacheFile)?.stateEmitter?.postValue(
                        TransferStatus(
                            attachment.cacheFile,
                            attachment.size,
                            attachment.size
                        )
                    )
                    Single.just(attachment.cacheFile)
                }
            }
    }

    /**
     * Builds the Consumer run for each response: it writes the blob at the offset, adds the blob's
     * size to the task counter and posts progress. With no running task, only the write happens.
     */
    private fun writeBytes(
        attachment: AttachmentFile,
        output: RandomAccessFile,
        offset: Long
    ) = Consumer<Messages.FileDownload> { it ->
        output.seek(offset)
        output.write(it.blob)
        val task = getTask(attachment.cacheFile)
        if (task != null) {
            // Retries until no other thread has changed the counter between get and compareAndSet,
            // so concurrent additions are not lost.
            while (true) {
                val old = task.uploadedBytesCounter.get()
                val desired = old + it.blob.size
                if (task.uploadedBytesCounter.compareAndSet(old, desired)) break
            }
            // postValue is used because this runs off the main thread; values posted in quick
            // succession can be coalesced into the latest one.
            task.stateEmitter.postValue(
                TransferStatus(
                    attachment.cacheFile,
                    attachment.size,
                    task.uploadedBytesCounter.get()
                )
            )
            // the chunk is on disk, drop its buffer
            it.blob = ByteArray(0)
        }
    }

    /**
     * Sends one part request over the shared connection; the request's id is the offset and its
     * count is the number of bytes asked for.
     */
    internal fun download(fileRequest: FilesGetFile): Single<Messages.FileDownload> {
        Timber.d("Requesting(${fileRequest.id}-${fileRequest.count})")
        return SocketRequestKt.doRequest(ioConnection, fileRequest)
            .doOnSuccess {
                Timber.d("Responded(${it.blob.size}, r=${it.stamp})")
            }
    }

    /**
     * Returns false when no task is registered or its disposable is already disposed. Otherwise it
     * disposes the task and ends it with a CancellationException for anyone who joined it.
     */
    fun cancel(file: File): Boolean {
        val task = runningTransferTasks[file.path] ?: return false
        task.disposable.apply {
            if (isDisposed) return false
            dispose()
        }
        // Disposing the upstream does not reach the transfer's own end handlers, so end it here.
        finishTask(file.path, task, null, CancellationException("${file.path} cancelled"))
        return true
    }

    /**
     * For NO_FILE, fileLocation throws while the request is being built.
     */
    private fun createGetPartRequest(
        file: RemoteFile,
        offset: Long,
        chunkSize: Int,
        type: FileType
    ): FilesGetFile {
        val request = FilesGetFile()
        request.id = offset
        request.count = chunkSize
        request.header = type.fileLocation(file)
        return request
    }

    /**
     * Created and started on the first transfer that needs it, then kept for the life of the
     * process.
     */
    private val ioConnection: LiveConnection by lazy {
        LiveConnection(
            GapApplication.application,
            GapApplication.dataCenterId,
            GapApplication.protoPassword
        ).also { it.startClient() }
    }

    /**
     * raw is the integer that fromRaw reads back. Each constant maps a RemoteFile's id and
     * accessHash into its own location message, and PHOTO and LOCATION share ChunkOffsets.
     */
    enum class FileType(val raw: Int) {
        AUDIO(1) {
            override fun fileLocation(remoteFile: RemoteFile) = Messages.SampleSizes().apply {
                this.firstValue = remoteFile.id
                this.secondValue = remoteFile.accessHash
            }
        },
        PHOTO(2) {
            override fun fileLocation(remoteFile: RemoteFile) = Messages.ChunkOffsets().apply {
                this.firstValue = remoteFile.id
                this.secondValue = remoteFile.accessHash
            }
        },
        VIDEO(3) {
            override fun fileLocation(remoteFile: RemoteFile) = Messages.SampleToChunk().apply {
                this.firstValue = remoteFile.id
                this.secondValue = remoteFile.accessHash
            }
        },
        DOCUMENT(4) {
            override fun fileLocation(remoteFile: RemoteFile) = Messages.SampleTable().apply {
                this.firstValue = remoteFile.id
                this.secondValue = remoteFile.accessHash
            }
        },
        LOCATION(5) {
            override fun fileLocation(remoteFile: RemoteFile) = Messages.ChunkOffsets().apply {
                this.firstValue = remoteFile.id
                this.secondValue = remoteFile.accessHash
            }
        },
        /**
         * Has no location, so calling fileLocation on it throws; getAttachmentsDir rejects NO_FILE
         * too.
         */
        NO_FILE(0) {
            override fun fileLocation(remoteFile: RemoteFile): Nothing = throw NullPointerException()
        };

        abstract fun fileLocation(remoteFile: RemoteFile): Messages.InputFileLocationBase

        companion object {

            /**
             * Built once, on the first fromRaw call; an unknown raw value such as 9 falls back to
             * NO_FILE.
             */
            private val cacheValues by lazy { values().associate { it.raw to it } }

            fun fromRaw(i: Int): FileType =
                cacheValues[i] ?: NO_FILE
        }
    }

    /**
     * Runs in order: upload every part while feeding ChecksumBuilder, send JoinFileParts with the
     * id from establishUpload and the checksum, then end the task with the file. It throws
     * synchronously if the path already has a running task.
     */
    fun startUpload(file: File, meta: Messages.InputFileMetadataBase): Single<RemoteFile> {
        if (isRunning(file)) throw NullPointerException("is already running, await it first")
        // For example, a file of 10485760 bytes is big and goes as 20 parts of 524288 bytes, while
        // a file one byte smaller goes as 80 parts of 131072 bytes.
        val isBigFile = file.length() >= FILE_BIG_THRESHOLD
        val chunkSize = if (isBigFile) CHUNK_SIZE_BIG else CHUNK_SIZE
        val partCount = parts(file, chunkSize, file.length())
        val builder = ChecksumBuilder()
        var task: TransferTask? = null
        return uploadFileParts(file, partCount, chunkSize, builder, isBigFile)
            .doOnSuccess { checksum ->
                Timber.d("Checksum generated $checksum, size=${builder.byteCount}, file-size=${file.length()}")
            }.flatMap { checksum ->
                requestJoinParts(file.name, getRemoteFileId(file), partCount, checksum, meta)
            }
            .doOnSuccess {
                Timber.d("File(${getTask(file)?.remoteFileId}) uploaded")
                // The task's outcome receives the local File, while the caller's Single emits the
                // RemoteFile.
                finishTask(file.path, task, file, null)
            }
            .doOnError { finishTask(file.path, task, null, it) }
            .subscribeOn(Schedulers.io())
            .doOnSubscribe {
                Timber.d("Inserting Transfer task ${file.length()} bytes")
                // Registered at subscribe time, before any part is read, so isRunning is true for
                // the whole upload.
                task = startTask(file.path, it)
            }
            .doOnDispose { finishTask(file.path, task, null, CancellationException("${file.path} cancelled")) }
    }

    /**
     * Skips part * chunkSize bytes and caps the buffer at stream.available(), which makes the last
     * part shorter. For example, with a 300000-byte file and 131072-byte chunks, part 2 skips
     * 262144 bytes and returns 37856.
     */
    fun chunk(file: File, part: Int, chunkSize: Int): ByteArray =
        FileInputStream(file).use { stream ->
            stream.skip((part * chunkSize).toLong())
            val bytes = ByteArray(minOf(stream.available(), chunkSize))
            stream.read(bytes)
            return bytes
        }

    /**
     * Part 0 goes alone through establishUpload to obtain the file id. Parts 1 until parts are
     * then read, added to the checksum and uploaded, each retried up to twice. The result is the
     * MD5 hex, built after all parts have finished.
     */
    internal fun uploadFileParts(
        file: File,
        parts: Int,
        chunkSize: Int,
        checksum: ChecksumBuilder,
        isBigFile: Boolean
    ): Single<String> {
        Timber.d("Uploading(in $parts parts, bigFile=$isBigFile), ${file.path}")
        return Single.defer {
            // Part 0 is built with fileId 0, and establishUpload replaces that with a random id.
            val firstChunk = UploadChunk(
                0, 0, parts,
                chunk(file, 0, chunkSize), isBigFile
            )
            checksum.apply { update(firstChunk.data) }
            // Reports 1% before anything is sent; a 1000000-byte file shows 10000.
            getTask(file)?.stateEmitter?.postValue(
                TransferStatus(file, file.length(), (file.length().toDouble() * 0.01F).toLong())
            )
            establishUpload(firstChunk, 0)
        }.doOnSuccess {
            Timber.d("Uploaded 0 part file=$it, task isNull == ${getTask(file) == null}")
            // After part 0, progress is the chunk size capped at the file length.
            getTask(file)?.stateEmitter?.postValue(
                TransferStatus(
                    file,
                    file.length(),
                    minOf(file.length(), chunkSize.toLong())
                )
            )
        }.flatMapPublisher { fileId ->
            setRemoteFileId(file, fileId)
            // The range is empty when parts is 0 or 1. For an empty file, parts is 0, yet part 0
            // is still sent with no bytes.
            Flowable.fromIterable(1 until parts)
                .flatMap { part ->
                    Flowable.just(part)
                        .map {
                            UploadChunk(
                                fileId,
                                part,
                                parts,
                                chunk(file, it, chunkSize),
                                isBigFile
                            )
                        }.doOnNext {
                            Timber.d("Generated part ${it.partId}")
                        }.flatMapSingle {
                            checksum.apply { update(it.data) }
                            // The id is read again from the task, and getRemoteFileId gives 0 if
                            // the task is no longer registered.
                            upload(it.copy(fileId = getRemoteFileId(file)))
                                .retry(2L)
                        }.doOnNext {
                            // Progress is the end offset of this part capped at the file length;
                            // for part 2 of a 300000-byte file in 131072-byte parts, that is
                            // min(300000, 393216) = 300000.
                            val partSize = ((it.partId + 1) * chunkSize).toLong()
                            val written = minOf(file.length(), partSize)
                            Timber.d("Uploaded chunk{${it.partId}, ${it.data.size}, file=${it.fileId}}")
                            getTask(file)?.stateEmitter?.postValue(
                                TransferStatus(
                                    file,
                                    file.length(),
                                    minOf(file.length(), written)
                                )
                            )
                        }
                }
        }.toList().map {
            // Built only after every part has been acknowledged.
            checksum.build()
        }
    }

    data class UploadChunk(val fileId: Long, val partId: Int, val total: Int, val data: ByteArray, val isBigFile: Boolean) {
        /**
         * Big parts also carry the total part count, while small parts send only the id, the index
         * and the bytes.
         */
        fun toRequest() = if (isBigFile) {
            UploadBigFilePart().apply {
                addLong(fileId)
                addInt(partId)
                addCount(total)
                addBytes(data)
            }
        } else {
            UploadFilePart().apply {
                addLong(fileId)
                addInt(partId)
                addBytes(data)
            }
        }
    }

    /**
     * The server's Boolean reply of false becomes a ServerRejectionException, so both retry and
     * establishUpload handle it as an IOException.
     */
    internal fun upload(chunk: UploadChunk): Single<UploadChunk> {
        Timber.d("Uploading ${chunk.fileId}_part_${chunk.partId}_${chunk.data.size}")
        return SocketRequestKt.doRequest(ioConnection, chunk.toRequest())
            .flatMap {
                if (it) Single.just(chunk)
                else Single.error(ServerRejectionException("Couldn't send file(${chunk.fileId}) chunk=${chunk.partId}"))
            }
    }

    /**
     * Picks a fresh random id on each attempt. A rejection or IO failure tries again with a new
     * id, allowing at most six attempts (retry 0 to 5); after that, the IOException thrown inside
     * the resumed chain fails the Single. Other errors pass through unchanged.
     */
    internal fun establishUpload(chunk: UploadChunk, retry: Int): Single<Long> {
        if (chunk.partId != 0) throw IllegalArgumentException("first chunk required, got ${chunk.partId}")
        if (retry > 5) throw IOException("too many attempts")
        val fileId = MessengerUtils.newRandomId()
        return upload(chunk.copy(fileId = fileId))
            .map { fileId }
            .onErrorResumeNext { e: Throwable ->
                if (e is ServerRejectionException || e is IOException) {
                    establishUpload(chunk, retry + 1)
                } else {
                    Single.error<Long>(e)
                }
            }
    }

    /**
     * Extends IOException, so establishUpload's IOException check also covers it.
     */
    class ServerRejectionException(message: String) : IOException(message)

    /**
     * PayloadChunk carries the id in timestamp, along with the part count, the name and the
     * checksum. The reply's stamp becomes the third RemoteFile field, next to the id and the data
     * center.
     */
    internal fun requestJoinParts(
        name: String,
        fileId: Long,
        parts: Int,
        checksum: String,
        meta: Messages.InputFileMetadataBase
    ): Single<RemoteFile> {
        val request = Messages.PayloadChunk().apply {
            this.timestamp = fileId
            this.count = parts
            this.label = name
            this.text = checksum
        }

        val finishRequest = JoinFileParts().apply {
            this.prefixPart = request
            this.suffixPart = meta
        }

        return SocketRequestKt.doRequest(ioConnection, finishRequest)
            .flatMap { rs ->
                if (rs !is Messages.JoinedFile) {
                    // Any reply type other than JoinedFile fails the join.
                    Single.error<Long>(IOException("couldn't send $fileId"))
                } else
                    Single.just(rs.stamp)
            }.map { endHash ->
                RemoteFile(fileId, GapApplication.dataCenterId, endHash)
            }
    }

    /**
     * Rounds up, so a partial last chunk still counts as a part. Example: 300000 / 131072 gives 3.
     * Zero length gives 0. Whole-number arithmetic, exact for any length.
     */
    fun parts(file: File, chunkSize: Int, length: Long = file.length()) =
        ((length + chunkSize - 1) / chunkSize).toInt()

    /**
     * Replaces any earlier map entry for the path. The running state is set with value on the main
     * thread.
     */
    private fun startTask(path: String, disposable: Disposable) = TransferTask(disposable).also {
        runningTransferTasks[path] = it
        AndroidSchedulers.mainThread().scheduleDirect { liveTaskStatesEmitter.value = TransferTaskState(path, true) }
    }

    /**
     * Ends [task] however it ended: it leaves the running tasks (so the path can be transferred
     * again) and whoever joined it gets [result] or [error]. Later calls for the same task do nothing.
     */
    private fun finishTask(path: String, task: TransferTask?, result: File?, error: Throwable?) {
        if (task == null || !runningTransferTasks.remove(path, task)) return
        AndroidSchedulers.mainThread().scheduleDirect { liveTaskStatesEmitter.value = TransferTaskState(path, false) }
        if (result != null) task.outcome.onSuccess(result) else task.outcome.onError(error ?: CancellationException(path))
    }

    /**
     * Holds one transfer's shared state: the disposable for cancel, the byte counter, the upload
     * id, the progress LiveData and the outcome subject.
     */
    class TransferTask(val disposable: Disposable) {
        /**
         * Counts the bytes moved; a resumed download starts it at the length already on disk.
         */
        val uploadedBytesCounter = AtomicLong(0L)
        val remoteFileId = AtomicLong(0L)
        val stateEmitter = MutableLiveData<TransferStatus>()
        /** The end of the transfer, for callers that join it while it runs. */
        val outcome: SingleSubject<File> = SingleSubject.create()

        fun getStateLive(): LiveData<TransferStatus> = stateEmitter

        /**
         * Returns default until a status has been set.
         */
        fun getProgress(default: Float = 0F) = stateEmitter.value?.progress ?: default
    }

    /**
     * Turns a status LiveData into a Single that succeeds with status.file on the first complete
     * status and then removes its observer.
     */
    class AwaitEmit(private val task: LiveData<TransferStatus>) :
        SingleOnSubscribe<File> {

        companion object {
            fun createSingle(live: LiveData<TransferStatus>): Single<File> = Single.create(
                AwaitEmit(live)
            )
        }

        override fun subscribe(emitter: SingleEmitter<File>) {
            val observer = object : Observer<TransferStatus> {
                override fun onChanged(status: TransferStatus?) {
                    if (status != null) {
                        // Incomplete statuses are ignored while the emitter is live. After
                        // disposal, any status, like a null one, skips success and only removes
                        // the observer.
                        if (!status.isComplete() && !emitter.isDisposed) return
                        if (!emitter.isDisposed)
                            emitter.onSuccess(status.file)
                    }
                    // Removal is posted to the main thread rather than done directly inside
                    // onChanged.
                    AndroidSchedulers.mainThread().scheduleDirect {
                        task.removeObserver(this)
                    }
                }

            }
            // observeForever must run on the main thread, so registration is posted there, and
            // cancellation posts removal the same way.
            AndroidSchedulers.mainThread().scheduleDirect { task.observeForever(observer) }
            emitter.setCancellable {
                AndroidSchedulers.mainThread().scheduleDirect { task.removeObserver(observer) }
            }
        }
    }

    /**
     * Accumulates MD5 over every update call and counts the bytes. digest() resets the
     * MessageDigest, so a second build returns the hash of no bytes.
     */
    class ChecksumBuilder {
        private val digest = MessageDigest.getInstance("MD5")
        var byteCount = 0L
            private set

        fun update(bytes: ByteArray) {
            byteCount += bytes.size
            digest.update(bytes)
        }

        fun build(): String {
            // BigInteger drops leading zeros; a digest whose first byte is 0x0a yields 31 hex
            // digits, so zeros are prepended up to 32.
            var md5Hash = BigInteger(1, digest.digest()).toString(16)
            while (md5Hash.length < 32) {
                md5Hash = "0".plus(md5Hash)
            }
            return md5Hash
        }
    }
}
