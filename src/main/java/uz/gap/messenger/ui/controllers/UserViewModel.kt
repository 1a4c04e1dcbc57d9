/*
 * Keeps the signed-in account and presence state for the messenger UI. The stored user id in
 * private preferences decides whether anyone is authorized, and authorization, name and photo
 * changes go through doRequest and are written to MessagesStorage. Changed users are broadcast
 * through NotificationCenter. A main-looper Handler runs three timed jobs, told apart by message
 * what: a repeating own-status update while usingApplication is true, a refresh when another
 * user's last-seen moment passes, and marking a non-idle interaction idle after its timeout. Each
 * connection-state change restarts the status cycle and calls registerDevice, which skips sending
 * when it already sent today and the token is unchanged, unless forced.
 */
package uz.gap.messenger.ui.controllers

import android.annotation.SuppressLint
import android.app.Application
import android.content.SharedPreferences
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.text.TextUtils
import android.text.format.DateUtils
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.google.firebase.iid.FirebaseInstanceId
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers
import uz.gap.messenger.GapApplication
import uz.gap.messenger.connection.ConnectionService
import uz.gap.messenger.connection.SocketModel
import uz.gap.messenger.connection.doRequest
import uz.gap.messenger.connection.updates.NotificationCenter
import uz.gap.messenger.connection.updates.UpdatesCenter
import uz.gap.messenger.connection.updates.UserEventsHandler
import uz.gap.messenger.dataLayer.MessagesStorage
import uz.gap.messenger.dataLayer.TargetPeer
import uz.gap.messenger.dataLayer.User
import uz.gap.messenger.ext.cancelOnDestroy
import uz.gap.messenger.ext.deferredEmit
import uz.gap.messenger.ext.formatTimestamp
import uz.gap.messenger.ext.isToday
import uz.gap.messenger.ext.isYesterday
import uz.gap.messenger.ext.ExecutorsKt.runOnSingleThread
import uz.gap.messenger.ext.toDatabaseObject
import uz.gap.messenger.ext.getPhotoFile
import uz.gap.messenger.media.attachment.RemoteFile
import uz.gap.messenger.thumbnail.PictureLoader
import uz.gap.messenger.thumbnail.RemoteFilesManager
import codec.frame.Messages
import codec.frame.OnlineStatusRecord
import codec.frame.LabelRecord
import codec.frame.Request
import codec.frame.TextPair
import java.io.Serializable
import java.util.ArrayList
import java.util.Calendar
import java.util.HashMap
import java.util.Locale
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.TimeUnit
import kotlin.random.Random

class UserViewModel(application: Application) : SocketModel(application) {
    /**
     * Backing flag for usingApplication; it starts false, so the first assignment of true counts
     * as a change and starts the status cycle.
     */
    private var usingApplicationState = false
    /**
     * Private preferences whose "activeUserId" entry keeps the signed-in account across restarts.
     */
    private val userState: SharedPreferences = application.getSharedPreferences("userPhoto.data", android.content.Context.MODE_PRIVATE)
    /**
     * -1 means no account; hasAuthorized treats any non-negative id as signed in.
     */
    private var userId: Long = userState.getLong("activeUserId", -1)
    /**
     * Initial capacity 50, load factor 1 and concurrency level 2; nothing in this class writes to
     * it.
     */
    val interactions = ConcurrentHashMap<UserEventsHandler.ChatMember, UserEventsHandler.UserActionEvent>(50, 1f, 2)
    /**
     * Plain non-concurrent map read by isTypingInteractionActive, where an entry for a ChatMember
     * means that member's interaction is active.
     */
    var interactionsForMainThread = HashMap<UserEventsHandler.ChatMember, UserEventsHandler.UserActionEvent>(50, 1f)

    /**
     * Message what 3 is the own-status tick, what 1 is a user's last-seen expiry with the user id
     * as obj, and what 2 is an interaction expiry with an array of user id and peer as obj.
     */
    private val handler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            when (msg.what) {
                ONLINE_SPAM_PLACEHOLDER -> {
                    // usingApplication is read when the tick fires, not when it was queued, so the
                    // delayed tick queued on leaving the app sends the offline status.
                    val newState: Boolean = usingApplication
                    // Fire-and-forget on the io scheduler; the Single's result and errors are not
                    // observed.
                    postUserStatus(newState).subscribeOn(Schedulers.io()).subscribe()
                    // Rescheduling happens only while the app is in use, so after one offline post
                    // the cycle stops until dispatchNewUserState or a connection change restarts
                    // it.
                    if (usingApplication) {
                        sendEmptyMessageDelayed(ONLINE_SPAM_PLACEHOLDER, onlineUpdateInterval)
                    }
                }
                else -> {
                    timber.log.Timber.d("Tracing userPhoto-manager's: $msg")
                    val payload = msg.obj
                    if (payload != null) {
                        when (msg.what) {
                            1 -> {
                                // Comes from scheduleUserLastSeenExpiration, which passes the Long
                                // key object it keeps per user.
                                val userId = payload as Long
                                runOnSingleThread {
                                    // Reloads the stored user and reposts it on UsersPath;
                                    // observers re-evaluate isOnline against the current time, so
                                    // a user whose last-seen moment passed now shows as offline.
                                    val user = MessagesStorage.instance.getUser(userId).blockingGet()
                                    user?.let {
                                        NotificationCenter.post(listOf(it), NotificationCenter.NotificationPath.UsersPath())
                                    }
                                }
                            }
                            2 -> {
                                @Suppress("UNCHECKED_CAST")
                                val argv = payload as Array<Any>
                                // Array built in scheduleUserInteractionExpiration as [userId,
                                // target]; the element order must match.
                                val userId = argv[0] as Long
                                val windowId = argv[1] as TargetPeer
                                val processor = UpdatesCenter.getProcessor(UserEventsHandler::class.java)
                                processor.setUserIdle(userId, windowId)
                            }
                            else -> {
                            }
                        }
                    } else {
                        // Messages with what 1 or 2 and a null obj end here.
                        timber.log.Timber.w("Failed to deliver $msg")
                    }
                }
            }
        }
    }

    /**
     * Written here only; everyone else observes the read-only liveActiveUser.
     */
    private val activeUser = MutableLiveData<ActiveUser>()
    val liveActiveUser: LiveData<ActiveUser> = activeUser
    /**
     * 60 seconds in milliseconds; the companion object also declares an onlineUpdateInterval of 5
     * seconds.
     */
    val onlineUpdateInterval = TimeUnit.SECONDS.toMillis(60)
    /**
     * Grace period before the offline status is sent; re-entering the app within it cancels the
     * queued tick.
     */
    val offlineUpdateTimeOut = TimeUnit.SECONDS.toMillis(3)
    val serviceUserId = 1L
    /**
     * Resolved on first access with a blocking storage read; when id 1 is not stored, a default
     * service record is created and saved.
     */
    val serviceUser: User by lazy {
        MessagesStorage.instance.getUserById(serviceUserId).blockingGet() ?: run {
            val user = User(serviceUserId, null, null, 1, "Gap", 0L, "Service", "", "1", 0)
            MessagesStorage.instance.saveUser(user)
            user
        }
    }

    init {
        // A stored id is restored with existing = true, using setValue.
        if (userId != -1L) {
            timber.log.Timber.d("Posting user")
            activeUser.value = ActiveUser(userId, true)
        }
        // For every non-null state while authorized, the pending status tick is dropped; when
        // online, a tick is sent at once and the push token is re-registered without force.
        ConnectionService.connectionState.observeForever { connectionState ->
            if (connectionState != null && hasAuthorized) {
                timber.log.Timber.d("Changed state to $connectionState")
                handler.removeMessages(ONLINE_SPAM_PLACEHOLDER)
                if (connectionState.isOnline) {
                    handler.sendEmptyMessage(ONLINE_SPAM_PLACEHOLDER)
                    val instanceId = FirebaseInstanceId.getInstance()
                    registerDevice(false, instanceId.token)
                }
            }
        }
    }

    val currentUserId: Long
        get() = userId

    /**
     * Java callers see this getter as isAuthorized().
     */
    @get:JvmName("isAuthorized")
    val hasAuthorized: Boolean
        get() = userId >= 0

    fun deletePhoto(): Single<User> {
        val request = Request().apply {
            add(Messages.BinaryBlob())
            add(Messages.EmptyTrailer())
        }
        return doRequest(request)
                .map { messageNano: Messages.ProfilePhoto ->
                    var user = MessagesStorage.instance.getUser(currentUserId).blockingGet()!!
                    // A Summary response carries the new small and big photos; any other
                    // ProfilePhoto response clears both.
                    user = if (messageNano is Messages.Summary) {
                        user.copy(user.id, messageNano.photoSmall.getPhotoFile(true), messageNano.photoBig.getPhotoFile(false))
                    } else {
                        user.copy(user.id, null, null)
                    }
                    saveUsersFromUpdates(listOf(user))
                    user
                }
    }

    var usingApplication: Boolean
        get() = usingApplicationState
        set(value) {
            // Repeated assignments of the same value do not reschedule the status tick.
            val changed = value != usingApplicationState
            usingApplicationState = value
            if (changed) {
                dispatchNewUserState()
            }
        }

    private fun dispatchNewUserState() {
        // Without an account no status is sent.
        if (!hasAuthorized) {
            return
        }
        timber.log.Timber.d("clearing status updates")
        handler.removeMessages(ONLINE_SPAM_PLACEHOLDER)
        if (!usingApplication) {
            timber.log.Timber.d("User(current) goes offline now")
            // Example: leaving the app queues a tick 3000 ms out; if usingApplication turns true
            // first, removeMessages drops it and no offline status goes out.
            handler.sendEmptyMessageDelayed(ONLINE_SPAM_PLACEHOLDER, offlineUpdateTimeOut)
        } else {
            timber.log.Timber.d("Scheduling User(current) spamming with online status")
            handler.sendEmptyMessage(ONLINE_SPAM_PLACEHOLDER)
        }
    }

    /**
     * existing is true when the id was restored from preferences or when a new authorization
     * matches the stored id.
     */
    data class ActiveUser(val id: Long, val existing: Boolean)

    private fun postUserStatus(online: Boolean): Single<Boolean> {
        /**
         * The flag is the inverse of online: true is sent when going offline.
         */
        val status = OnlineStatusRecord().apply { setFlag(!online) }
        timber.log.Timber.d("Updating user status to $online")
        return doRequest(status)
    }

    // One shared payload object per user id, so pending expirations can be matched and removed.
    private val lastSeenExpirationKeys = ConcurrentHashMap<Long, Any>()

    @SuppressLint("BinaryOperationInTimber")
    fun scheduleUserLastSeenExpiration(user: User): Boolean {
        // Handler.removeMessages matches obj by identity, so the same boxed id object is reused
        // per user to cancel that user's earlier expiry.
        val key = lastSeenExpirationKeys.getOrPut(user.id) { user.id }
        handler.removeMessages(1, key)
        val extra = user.lastSeen
        // lastSeen is in seconds and the remote clock in milliseconds; lastSeen 1000 with remote
        // time 995000 gives a 5000 ms delay.
        val timeout = extra * 1000L - GapApplication.instance.approximateRemoteTimestampInMillis
        if (timeout > 0) {
            val msg = Message.obtain(handler, 1, key)
            return handler.sendMessageDelayed(msg, timeout)
        }
        // A lastSeen not in the future queues nothing and returns false, though any earlier
        // pending expiry was already removed.
        return false
    }

    fun isOnline(user: User): Boolean {
        if (currentUserId == user.id) {
            // The current user counts as online exactly when the connection is online.
            return ConnectionService.connectionState.value?.isOnline == true
        }
        // lastSeen works as an online-until time in seconds: lastSeen 1000 against remote time 999
        // is online, and 1000 against 1000 is not.
        return (user.lastSeen - GapApplication.instance.approximateRemoteTimestamp) > 0
    }

    fun isTypingInteractionActive(userId: Long, peer: TargetPeer): Boolean {
        return interactionsForMainThread[UserEventsHandler.ChatMember(userId, peer)] != null
    }

    fun isActionExpried(wasPerformingAt: Long): Boolean {
        // Both values are milliseconds; performed at 94000 with remote time 100000 gives a
        // difference of 6000, which counts as expired.
        val clocksDiff = GapApplication.instance.approximateRemoteTimestampInMillis - wasPerformingAt
        return clocksDiff >= INTERACTION_TIMEOUT
    }

    @JvmOverloads
    fun scheduleUserInteractionExpiration(interaction: UserEventsHandler.UserActionEvent, timeout: Long = INTERACTION_TIMEOUT): Boolean {
        // IDLE interactions need no expiry; the method then returns false.
        if (interaction.type != UserEventsHandler.UserActionType.IDLE) {
            val extra = arrayOf<Serializable>(interaction.userId, interaction.target)
            // Remaining time is the timeout minus the time already elapsed: timeout 6000, remote
            // time 100 s and wasPerformingAt 98000 give 6000 - 2000 = 4000 ms.
            val extra1 = timeout - (GapApplication.instance.approximateRemoteTimestamp * 1000 - interaction.wasPerformingAt)
            val msg = Message.obtain(handler, 2, extra)
            // Android's Handler treats a negative delay as zero; earlier expiries are not removed,
            // so each call queues its own setUserIdle.
            handler.sendMessageDelayed(msg, extra1.toLong())
            val calendar = Calendar.getInstance()
            val remoteTime = GapApplication.instance.approximateRemoteTimestamp * 1000
            timber.log.Timber.i("LocalTime: ${calendar.timeInMillis / 1000}, remoteTime: ${remoteTime / 1000}, wasPerformingAt: ${interaction.wasPerformingAt / 1000}")
            timber.log.Timber.d("Triggered, ${interaction.target} interaction=${interaction.type}, was at %s, expires at %s",
                    remoteTime - interaction.wasPerformingAt,
                    extra1)
            return true
        }
        return false
    }

    fun setSelfPhoto(file: Uri): Single<User> {
        // deferredEmit puts off building the 600x600 photo under a random id and uploading its
        // cache file until subscription.
        return deferredEmit<RemoteFile> {
            PictureLoader.createPhotoFromUri(file, Random.nextLong(), 600, 600, true)
                    .flatMap { photo -> RemoteFilesManager.startUpload(photo.file.cacheFile, Messages.EmptyBox()) }
        }.flatMap { remoteFile ->
            val request = Request().apply {
                // The photo-update request carries the uploaded file's id and access hash.
                add(Messages.BundleT())
                add(Messages.BundleN().apply {
                    addFirst(remoteFile.id)
                    addSecond(remoteFile.accessHash)
                })
            }
            doRequest(request)
                    .map { messageNano: Messages.ProfilePhoto ->
                        var user = MessagesStorage.instance.getUser(currentUserId).blockingGet()!!
                        user = if (messageNano is Messages.Summary) {
                            user.copy(user.id, messageNano.photoSmall.getPhotoFile(true), messageNano.photoBig.getPhotoFile(false))
                        } else {
                            user.copy(user.id, null, null)
                        }
                        saveUsersFromUpdates(listOf(user))
                        user
                    }
        }.subscribeOn(Schedulers.single())
    }

    fun setSelfName(firstName: String, lastName: String): Single<User> {
        val request = TextPair().apply {
            setFirst(firstName)
            setSecond(lastName)
        }
        // The server's reply is converted to the stored User form.
        return doRequest(request).map { it.toDatabaseObject }
    }

    fun getHumanFriendlyUserStatus(user: User): CharSequence {
        return when {
            user.id == currentUserId -> "online"
            // The service id is read from the application's shared instance of this view model.
            user.id == GapApplication.instance.getViewModel(UserViewModel::class.java).serviceUserId -> "Service notifications"
            else -> {
                // lastSeen in seconds, where -1 and 0 are sentinels for "recently" and "long time
                // ago".
                val timestamp = user.lastSeen.toInt()
                val now = GapApplication.instance.approximateRemoteTimestamp
                // Despite the name, this is the number of seconds since last seen.
                val lastSeenMillis = (now - timestamp).toLong()
                when {
                    isOnline(user) -> "online"
                    timestamp == -1 -> "last seen recently"
                    timestamp == 0 -> "last seen long time ago"
                    else -> {
                        // DateUtils works in milliseconds, so the seconds are scaled by 1000.
                        val unixSeconds = timestamp.toLong() * 1000
                        // Any branch that yields null falls back to "last seen at" with the
                        // formatted timestamp.
                        when {
                            DateUtils.isToday(unixSeconds) -> {
                                when (lastSeenMillis) {
                                    in 0..convertMinutesToSeconds(59) -> when (val minutes = TimeUnit.SECONDS.toMinutes(lastSeenMillis)) {
                                        0L -> "last seen just now"
                                        else -> "last seen $minutes minutes ago"
                                    }
                                    in convertHoursToSeconds(1)..
                                            convertHoursToSeconds(23) +
                                            convertMinutesToSeconds(59) +
                                            convertSecondsToSeconds(59) -> "last seen ${TimeUnit.SECONDS.toHours(lastSeenMillis)} hours ago"
                                    else -> null
                                }
                            }
                            // The second argument to formatTimestamp selects the yesterday format.
                            DateUtils().isYesterday(unixSeconds) -> "last seen yesterday at ${formatTimestamp(timestamp, 1)}"
                            else -> null
                        } ?: "last seen at ${formatTimestamp(timestamp)}"
                    }
                }
            }
        }
    }

    fun dispatchNewAccountAuthorized(authorization: Messages.AuthAuthorization): Single<Unit> {
        return Single.fromCallable {
            // A user that is not a UserProfile leaves the state unchanged, and the Single still
            // emits Unit.
            val authorizedUser = authorization.user as? Messages.UserProfile
            if (authorizedUser != null) {
                // Compared before userId is overwritten, so it tells whether the same account
                // signed in again.
                val existing = userState.contains("activeUserId")
                        && userState.getLong("activeUserId", -1L) == authorizedUser.id
                saveAndSyncUsers(listOf(authorizedUser))
                // userId must be set before registerDevice, which returns early while
                // hasAuthorized is false.
                userId = authorizedUser.id
                val editor = userState.edit()
                editor.putLong("activeUserId", userId)
                editor.apply()
                // postValue is used because the callable may run off the main thread.
                activeUser.postValue(ActiveUser(userId, existing))
                registerDevice(false, FirebaseInstanceId.getInstance().token)
                GapApplication.instance.getViewModel(SyncViewModel::class.java).startSynchronization(true)
            }
        }
    }

    fun registerDevice(force: Boolean = false, token: String?) {
        if (!hasAuthorized) {
            return
        }
        timber.log.Timber.d("trying to register device")
        // Holds the last sync time and the token creation time used to skip repeated
        // registrations.
        val sharedPreferences: SharedPreferences = GapApplication.instance.getSharedPreferences("connection", 0)
        if (TextUtils.isEmpty(token)) {
            return
        }
        val instanceId = FirebaseInstanceId.getInstance()
        val updatedAt = instanceId.creationTime
        val tokenUpdated = updatedAt != sharedPreferences.getLong("tokenCreatedAt", -1L)
        val lastSyncTime = sharedPreferences.getLong("lastTokenSyncTime", 0L)
        if (!force) {
            val state = ConnectionService.connectionState.value
            // && binds tighter than ||, so the request is skipped when offline or when it was
            // already sent today with the same token.
            if (state == null || !state.isOnline || isToday(lastSyncTime) && !tokenUpdated) {
                return
            }
        }
        val deviceRequest = LabelRecord().apply {
            // The two requests are identical except for this count, 2 here and 11 below.
            setCount(2)
            setAlpha(token)
            setFlag(false)
            setEpsilon(Locale.getDefault().language)
            setGamma("Android " + Build.VERSION.CODENAME + " " + Build.VERSION.RELEASE)
            setDelta("0.80.131")
            setBeta(Build.MANUFACTURER + " " + Build.DEVICE)
        }
        cancelOnDestroy(doRequest(deviceRequest))
        val secondDeviceRequest = LabelRecord().apply {
            setCount(11)
            setAlpha(token)
            setFlag(false)
            setEpsilon(Locale.getDefault().language)
            setGamma("Android " + Build.VERSION.CODENAME + " " + Build.VERSION.RELEASE)
            setDelta("0.80.131")
            setBeta(Build.MANUFACTURER + " " + Build.DEVICE)
        }
        cancelOnDestroy(doRequest(secondDeviceRequest))
        timber.log.Timber.d("registering device")
        // The stamps are written as soon as both requests are issued, without waiting for their
        // responses.
        sharedPreferences.edit()
                .putLong("lastTokenSyncTime", System.currentTimeMillis())
                .putLong("tokenCreatedAt", updatedAt)
                .apply()
    }

    /**
     * equals and hashCode compare the same three fields that the data class would.
     */
    data class TypingRecord(val uid: Long, val date: Int, val type: String?) {

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other is TypingRecord) {
                if (uid == other.uid && date == other.date && type == other.type)
                    return true
            }
            return false
        }

        override fun hashCode(): Int {
            var result = uid.hashCode()
            result = 31 * result + date.hashCode()
            result = 31 * result + (type?.hashCode() ?: 0)
            return result
        }
    }

    companion object {
        // Message "what" for the periodic own-status update
        private const val ONLINE_SPAM_PLACEHOLDER = 3
        /**
         * Six seconds in milliseconds, used by isActionExpried and as the default interaction
         * timeout.
         */
        private val INTERACTION_TIMEOUT = TimeUnit.SECONDS.toMillis(6)

        /**
         * These conversions go through milliseconds and divide by 1000, giving whole seconds as
         * Int.
         */
        private fun convertHoursToSeconds(hours: Number): Int {
            return (TimeUnit.HOURS.toMillis(hours.toLong()) / 1000).toInt()
        }

        private fun convertMinutesToSeconds(minutes: Number): Int {
            return (TimeUnit.MINUTES.toMillis(minutes.toLong()) / 1000).toInt()
        }

        private fun convertSecondsToSeconds(seconds: Number): Int {
            return (TimeUnit.SECONDS.toMillis(seconds.toLong()) / 1000).toInt()
        }

        /**
         * Saves only users that are missing or differ by compareTo from the stored copy, then
         * posts just those in one notification; nothing is posted when none changed.
         */
        fun saveUsersFromUpdates(users: List<User>) {
            val usersForUpdate = ArrayList<User>(users.size)
            for (user in users) {
                val dbUser = MessagesStorage.instance.getUserById(user.id).blockingGet()
                if (dbUser == null || dbUser.compareTo(user) != 0) {
                    usersForUpdate += user
                }
            }
            for (user in usersForUpdate) {
                MessagesStorage.instance.saveUser(user, false)
            }
            if (usersForUpdate.isNotEmpty()) {
                NotificationCenter.post(usersForUpdate, NotificationCenter.NotificationPath.UsersPath())
            }
        }

        /**
         * UserData entries whose conversion yields null are dropped before saving.
         */
        fun saveAndSyncUsers(userDatas: List<Messages.UserData>) {
            val users = ArrayList<User>()
            for (userData in userDatas) {
                userData.toDatabaseObject?.let { users += it }
            }
            saveUsersFromUpdates(users)
        }

        /**
         * Recomputed on each read; the instance property of the same name is 60 seconds.
         */
        val onlineUpdateInterval: Long
            get() = TimeUnit.SECONDS.toMillis(5)
    }
}
