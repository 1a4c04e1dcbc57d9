/*
 * Keeps the app's contact users in LiveData and synchronizes them with the server and the device
 * phone book. On creation it watches the device contacts table when READ_CONTACTS is granted,
 * applies pushed user updates, starts a sync and posts the stored contacts sorted by priority. A
 * sync sends an MD5 of the stored contact ids to fetch server contacts, then imports device phones
 * the server has not yet received, in chunks of 300. The set of exported hashes is saved only when
 * no chunk failed. scheduleContactSynchronization disposes the running sync chain before it starts
 * another, and getDeviceContacts separately lists device phones that match no known user.
 */
package uz.gap.messenger.ui.controllers

import android.Manifest
import android.app.Application
import android.content.pm.PackageManager
import android.database.ContentObserver
import android.database.Cursor
import android.provider.ContactsContract
import android.text.TextUtils
import androidx.core.content.ContextCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.MutableLiveData
import io.reactivex.Flowable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import uz.gap.messenger.GapApplication
import uz.gap.messenger.connection.SocketModel
import uz.gap.messenger.connection.updates.NotificationCenter
import uz.gap.messenger.dataLayer.MessagesStorage
import uz.gap.messenger.dataLayer.PersistentProperty
import uz.gap.messenger.dataLayer.User
import uz.gap.messenger.ext.BackgroundThread
import uz.gap.messenger.ext.PhoneUtils
import uz.gap.messenger.ext.computeCrc32
import uz.gap.messenger.ext.isPermissionGranted
import uz.gap.messenger.ext.liveSubscription
import uz.gap.messenger.ext.computeMd5
import uz.gap.messenger.ext.subscribeKt
import uz.gap.messenger.ext.toDatabaseObject
import uz.gap.messenger.requests.doGetContacts
import uz.gap.messenger.requests.doImportContacts
import codec.frame.Messages
import java.nio.ByteBuffer
import java.util.concurrent.atomic.AtomicBoolean

class ContactsViewModel(application: Application) : SocketModel(application) {

    /**
     * One device contact, keyed by its lookup key. id counts contacts in the order they first
     * appear in the phone query, phones holds each contact's numbers after digit filtering, and
     * the names are mutable so the second query in getAllDeviceContacts can fill them.
     */
    data class PhoneBookContact(
        val id: Long = -1,
        private var firstName: String? = "",
        private var lastName: String? = "",
        private val lookUpKey: String,
        private val phones: ArrayList<String> = arrayListOf()
    ) {
        fun getFirstName(): String? {
            return firstName
        }

        fun getLastName(): String? {
            return lastName
        }

        /**
         * Returns the backing list itself; getAllDeviceContacts appends numbers to it through this
         * call.
         */
        fun phones(): ArrayList<String> {
            return phones
        }

        fun setFirstName(firstName: String?) {
            this.firstName = firstName
        }

        fun setLastName(lastName: String?) {
            this.lastName = lastName
        }
    }

    /**
     * Chain of the current sync; each syncContacts replaces it and scheduleContactSynchronization
     * disposes it first, so a new request cancels one still in flight.
     */
    private var contactSynchronizationDisposable: Disposable? = null

    /**
     * Big-endian bytes of every export hash built by the last importInputContactsStream; stays
     * null until such a stream completes and is copied to the "contactsExportState" property only
     * after an import with no failed chunk.
     */
    private var pendingContactsExportState: ByteArray? = null

    private val context = application

    private val unregisteredContacts = MutableLiveData<ArrayList<User>>()

    /**
     * Runs on the BackgroundThread handler; every device contacts change restarts the sync without
     * force, so it does nothing until a lastSynced value of 0 or more exists.
     */
    private val onDeviceContactsChanged = object : ContentObserver(BackgroundThread.instance().handler()) {
        override fun onChange(selfChange: Boolean) {
            scheduleContactSynchronization()
        }
    }

    /**
     * Contact users sorted by descending priority; dispatchSortedContacts sets it on the main
     * thread, while replaceContactUserAndPost posts to it from the single scheduler.
     */
    val users = MutableLiveData<List<User>>()

    /**
     * Filled only by getDeviceContacts with placeholder users for device phones that match no
     * phone in users.
     */
    val notRegisteredContactsData = MutableLiveData<ArrayList<User>>()

    // Sorts by priority, highest first
    val usersComparator = Comparator<User> { o1, o2 ->
        o2.priority.compareTo(o1.priority)
    }

    /**
     * The observer is registered only with permission; otherwise onContactsAccessGranted registers
     * it later. Pushed users are handled on the single scheduler until ON_DESTROY.
     */
    init {
        if (context.isPermissionGranted(Manifest.permission.READ_CONTACTS)) {
            observeContactsChanges()
        }
        NotificationCenter.subscribeTo(NotificationCenter.NotificationPath.UsersPath())
            .liveSubscription(this, Lifecycle.Event.ON_DESTROY)
            .observeOn(Schedulers.single())
            .subscribeKt {
                it.forEach { user ->
                    replaceContactUserAndPost(user)
                }
            }

        scheduleContactSynchronization()
        dispatchSortedContacts()
    }

    /**
     * Read by column index: 0 is the lookup key and 1 the number, so the order here must stay.
     */
    private val phonesProjection = arrayOf(
        ContactsContract.CommonDataKinds.Phone.LOOKUP_KEY,
        ContactsContract.CommonDataKinds.Phone.NUMBER,
        ContactsContract.CommonDataKinds.Phone.TYPE,
        ContactsContract.CommonDataKinds.Phone.LABEL
    )

    /**
     * Read by index as 0 key, 1 given, 2 family, 3 middle, 4 display name; reordering changes
     * which name lands where.
     */
    private val namesProjection = arrayOf(
        ContactsContract.Data.LOOKUP_KEY,
        ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME,
        ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME,
        ContactsContract.CommonDataKinds.StructuredName.MIDDLE_NAME,
        ContactsContract.Contacts.DISPLAY_NAME
    )

    /**
     * Swaps an updated user into the current list, re-sorts it and posts it. An empty result is
     * filtered out, so this never clears users.
     */
    fun replaceContactUserAndPost(user: User) {
        fun doReplace(): List<User> {
            val data = users.value
            var r: List<User> = data ?: listOf()
            val index = r.indexOfFirst { u ->
                u.id == user.id
            }
            // Only an existing entry is replaced, and only when the list is an ArrayList. A copy
            // of it is changed, and an unknown user is never added.
            if (index >= 0) {
                var t = if (r is ArrayList<User>) ArrayList(r) else r
                if (t is ArrayList<User>) {
                    t[index] = user
                }
                r = t
            }
            return r
        }

        // fromCallable delays reading users.value until the work runs on the single scheduler.
        Single.fromCallable {
            doReplace()
        }.subscribeOn(Schedulers.single())
            .flatMap {
                sortUserContacts(it)
            }
            .filter {
                it.isNotEmpty()
            }
            .map { users.postValue(it) }
            .subscribeKt()
    }

    /**
     * Passing false for notifyForDescendants limits the callback to changes reported on this exact
     * URI.
     */
    private fun observeContactsChanges() {
        context.contentResolver.registerContentObserver(
            ContactsContract.Contacts.CONTENT_URI,
            false,
            onDeviceContactsChanged
        )
    }

    override fun onCleared() {
        super.onCleared()
        // Paired with observeContactsChanges so the observer does not outlive the view model.
        context.contentResolver.unregisterContentObserver(onDeviceContactsChanged)
    }

    /**
     * Loads stored contacts, sorts them and sets users on the main thread. The subscription is not
     * stored, so disposing a sync chain does not cancel it.
     */
    fun dispatchSortedContacts() {
        fetchContacts()
            .flatMap {
                sortUserContacts(it)
            }.observeOn(AndroidSchedulers.mainThread())
            .map {
                timber.log.Timber.d("Dispatching sorted data count = ${it.size}, users=$users")
                users.value = it
            }
            .subscribeOn(Schedulers.single())
            .subscribe()
    }

    fun fetchContacts(): Single<List<User>> {
        return MessagesStorage.instance().getContacts()
    }

    fun fetchContactUids(): Single<List<Long>> {
        return MessagesStorage.instance().getContactIds()
    }

    /**
     * Blocking read of the phone book in two queries: phone rows build the contacts, then name
     * rows fill their names. Returns an empty list without READ_CONTACTS.
     */
    fun getAllDeviceContacts(): List<PhoneBookContact> {
        if (ContextCompat.checkSelfPermission(
                context,
                Manifest.permission.READ_CONTACTS
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            return listOf()
        }
        val contacts: MutableSet<String> = HashSet()
        val phones: MutableSet<String> = HashSet()
        val contactsMap: MutableMap<String, PhoneBookContact> = HashMap()
        val cursor: Cursor? = context.contentResolver.query(
            ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
            phonesProjection,
            null, null, null
        )
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                var counterId = 0L
                do {
                    var number = PhoneUtils.filterDigits(cursor.getString(1), true, false)
                    if (number.startsWith("+")) {
                        number = number.substring(1)
                    }

                    if (!TextUtils.isEmpty(number)) {
                        // A number is kept once across all contacts: when two contacts share it,
                        // only the first in cursor order gets it, and a contact whose numbers all
                        // repeat earlier ones is never created.
                        if (!phones.contains(number)) {
                            phones.add(number)
                            val lookUpKey = cursor.getString(0)
                            // Wrapped in single quotes because the keys are joined into the IN
                            // list of the second query's selection text.
                            contacts.add("'$lookUpKey'")
                            var contact = contactsMap[lookUpKey]
                            if (contact == null) {
                                contact = PhoneBookContact(
                                    counterId,
                                    lookUpKey = cursor.getString(0)
                                )
                                contactsMap[lookUpKey] = contact
                                counterId++
                            }
                            contact.phones().add(number)
                        }
                    }
                } while (cursor.moveToNext())
            }
        }
        cursor?.close()
        val profile: Cursor? = context.contentResolver.query(
            ContactsContract.Data.CONTENT_URI,
            namesProjection,
            ContactsContract.Data.LOOKUP_KEY + " IN (" + contacts.joinToString(",") + ") AND " + ContactsContract.Data.MIMETYPE + " = '" + ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE + "'",
            null,
            null
        )

        if (profile != null) {
            if (profile.moveToFirst()) {
                do {
                    val lookUpKey: String? = profile.getString(0)
                    val firstName: String? = profile.getString(1)
                    val lastName: String? = profile.getString(2)
                    val displayName: String? = profile.getString(4)
                    val middleName: String? = profile.getString(3)
                    // Rows for keys outside the map are skipped; a contact with several name rows
                    // ends with the values of the last one read.
                    val contact = contactsMap[lookUpKey]
                    if (contact != null) {
                        contact.setFirstName(firstName)
                        contact.setLastName(lastName)
                        // Example: given null, middle "Vali", family null gives first name "Vali"
                        // and last name "". With given, middle and family all empty, both names
                        // become "" and the display name then becomes the first name.
                        if (TextUtils.isEmpty(contact.getFirstName())) {
                            contact.setFirstName("")
                        }
                        if (!TextUtils.isEmpty(middleName)) {
                            if (TextUtils.isEmpty(contact.getFirstName())) {
                                contact.setFirstName(middleName)
                            } else {
                                // The middle name follows the first name after a space: "Ali" +
                                // "Vali" gives "Ali Vali".
                                val sb: StringBuilder = StringBuilder()
                                val str: String = contact.getFirstName() + " " + middleName
                                sb.append(str)
                                contact.setFirstName(sb.toString())
                            }
                        }
                        if (TextUtils.isEmpty(contact.getLastName())) {
                            contact.setLastName("")
                        }
                        if (TextUtils.isEmpty(contact.getLastName())
                            && TextUtils.isEmpty(contact.getFirstName())
                            && !TextUtils.isEmpty(displayName)
                        ) {
                            contact.setFirstName(displayName)
                        }
                    }
                } while (profile.moveToNext())
            }
        }
        profile?.close()
        timber.log.Timber.d("Pending to sync: ${contactsMap.size}")
        // Contacts with no name row keep the default "" names.
        return ArrayList(contactsMap.values)
    }

    /**
     * getAllDeviceContacts runs when Flowable.just is built, so it reads on the caller's thread,
     * not on io. Each device phone absent from the phones in users becomes one placeholder User
     * whose id is its position in the result; a contact with two unmatched phones gives two
     * entries. Matching is exact string equality, so stored phones must use the same digit-only
     * form.
     */
    fun getDeviceContacts() {
        Flowable.just(getAllDeviceContacts())
            .subscribeOn(Schedulers.io())
            .observeOn(Schedulers.io())
            .subscribeKt {
                timber.log.Timber.d("Registered contacts : $it")
                val notRegistered = arrayListOf<User>()
                it.forEach { u ->
                    u.phones().forEach { p ->
                        if (!(users.value?.map { c ->
                                c.phone
                            } ?: arrayListOf<String>()).contains(p)
                        )
                            notRegistered.add(
                                User(
                                    notRegistered.size.toLong(),
                                    null,
                                    null,
                                    0,
                                    u.getFirstName() ?: "",
                                    0L,
                                    u.getLastName() ?: "",
                                    "",
                                    p,
                                    0,
                                    ByteArray(0)
                                )
                            )
                    }
                }
                notRegistered.forEach { c ->
                    timber.log.Timber.d(" Not registered contact : $c")
                }
                notRegisteredContactsData.postValue(notRegistered)
                timber.log.Timber.d("Unreg contacts size " + notRegisteredContactsData.value?.size)
            }
    }

    /**
     * toSortedList collects every user before sorting with usersComparator; an empty input gives
     * an empty list.
     */
    private fun sortUserContacts(users: List<User>): Single<List<User>> {
        return Flowable.fromIterable(users).toSortedList(usersComparator)
            .subscribeOn(Schedulers.single())
    }

    /**
     * Call after READ_CONTACTS is granted, since init skipped the observer without it.
     */
    fun onContactsAccessGranted() {
        observeContactsChanges()
        scheduleContactSynchronization()
    }

    /**
     * Without a lastSynced value of 0 or more in AccountViewModel's syncState (a missing state
     * counts as -1), this returns unless forced. Stored ids lead to server contacts, then a
     * dispatch, then a device import; filter turns the result into a Maybe, so an empty import
     * ends without the second dispatch.
     */
    private fun syncContacts(force: Boolean = false) {
        val s = GapApplication.viewModelProvider().get(AccountViewModel::class.java).syncState.value
        val lastSynced = s?.lastSynced ?: -1L
        timber.log.Timber.d("SyncContacts $force, $lastSynced")
        if (lastSynced < 0L && !force) {
            return
        }
        val requestStartedAt = System.currentTimeMillis()
        timber.log.Timber.d("Contact synchronization started")
        contactSynchronizationDisposable = fetchContactUids()
            .flatMap {
                getUserContacts(it)
            }
            .doOnSuccess {
                dispatchSortedContacts()
            }
            .flatMap {
                importDeviceContacts()
            }
            .filter {
                it.isNotEmpty()
            }
            .map {
                timber.log.Timber.d("Sync data totally finished in ${System.currentTimeMillis() - requestStartedAt} ms")
                dispatchSortedContacts()
                it
            }
            .subscribeKt()
    }

    /**
     * Synchronized so the observer thread and other callers cannot interleave disposing the old
     * chain and storing the new one.
     */
    @Synchronized
    fun scheduleContactSynchronization(force: Boolean = false) {
        contactSynchronizationDisposable?.dispose()
        syncContacts(force)
    }

    /**
     * Hash example: stored ids [5, 12] send md5("5,12"). A ContactsContacts reply is converted,
     * sorted by id, written through AccountViewModel.putUsers and saved as the contact ids; any
     * other reply gives an empty list.
     */
    private fun getUserContacts(userContacts: List<Long>): Single<List<User>> {
        val hash = computeMd5(userContacts.joinToString(","))
        return doGetContacts(hash, this)
            .subscribeOn(Schedulers.single())
            .observeOn(Schedulers.single())
            .map { response ->
                if (response is Messages.ContactsContacts) {
                    response.users.map { (it as? Messages.UserBase)?.toDatabaseObject }.filterNotNull().toList()
                        .sortedWith(compareBy { it.id })
                        .apply {
                            forEach { user ->
                                timber.log.Timber.d("GetContacts ~> Contact received ${user.id}, ${user.name}")
                                AccountViewModel.putUsers(listOf(user))
                            }
                            MessagesStorage.instance()
                                .saveContactIds(map { c -> c.id })
                        }
                } else {
                    timber.log.Timber.d("GetContacts ~> Already sync")
                    listOf()
                }
            }
    }

    /**
     * Each chunk is imported on its own. A failure, including a reply that is not
     * ContactsImportedContacts and so fails the cast, becomes an empty list and sets importFailed,
     * which keeps the old export state, so the next sync sends those contacts again. All imported
     * users are flattened into one list.
     */
    private fun importDeviceContacts(): Single<List<User>> {
        val importFailed = AtomicBoolean(false)
        return importInputContactsStream()
            .flatMapSingle { inputContacts ->
                doImportContacts(inputContacts, this)
                    .cast(Messages.ContactsImportedContacts::class.java)
                    .map { imported ->
                        imported.users.mapNotNull {
                            (it as? Messages.UserBase)?.toDatabaseObject
                        }.toList().apply {
                            MessagesStorage.instance()
                                .saveContactIds(map { c -> c.id })
                        }
                    }
                    .onErrorReturn {
                        importFailed.set(true)
                        listOf()
                    }
            }
            .observeOn(Schedulers.single())
            .doOnNext {
                timber.log.Timber.d("${currentThreadName()}: ${it.size} contacts synchronized")
                AccountViewModel.putUsers(it)
            }
            .flatMapIterable { it }
            .toList()
            .doOnSuccess {
                val state = pendingContactsExportState
                // pendingContactsExportState is assigned in the input stream's doOnComplete, which
                // runs before toList emits here; with nothing to send, the stream is empty but
                // still completes and the state is still saved.
                if (!importFailed.get() && state != null) {
                    MessagesStorage.instance()
                        .saveProperty(PersistentProperty("contactsExportState", state))
                }
            }
    }

    /**
     * Builds the device contacts not yet exported, reading the phone book and the database with
     * blocking calls when invoked. Client id example: first "Ali", last "", phone "99890" gives
     * computeCrc32("Ali99890"); the user's own phone is skipped, and equal name and phone give one
     * key, with the later entry kept.
     */
    private fun importInputContactsStream(): Flowable<List<Messages.InputPhoneContact>> {
        val contacts = getAllDeviceContacts()
        fun toInputContacts(contact: PhoneBookContact): List<Pair<Int, Messages.InputPhoneContact>> {
            return contact.phones().map { phone ->
                val hash = computeCrc32("${contact.getFirstName() ?: ""}${contact.getLastName() ?: ""}$phone")
                val inputContact = Messages.InputPhoneContact()
                inputContact.setClientId(hash)
                inputContact.setFirstName(contact.getFirstName())
                inputContact.setLastName(contact.getLastName())
                inputContact.setPhone(phone)

                hash to inputContact
            }
        }

        fun phoneHash(phone: String): Int {
            return computeCrc32(phone)
        }

        // Four bytes per hash in ByteBuffer's default big-endian order: a set of two hashes gives
        // 8 bytes.
        fun setToBytes(s: HashSet<Int>): ByteArray {
            val buf = ByteBuffer.allocate(s.size * 4)
            s.forEach {
                buf.putInt(it)
            }
            return buf.array()
        }

        val exportIds = HashSet<Int>()
        val phoneHashes = HashSet<Int>()
        val totalIds = HashSet<Int>()
        val hashIdMap = HashMap<Int, Messages.InputPhoneContact>()
        val me = MessagesStorage.instance()
            .getUser(GapApplication.viewModelProvider().get(AccountViewModel::class.java).userId).blockingGet()
        val ph = me?.phone ?: ""
        contacts.map {
            toInputContacts(it)
        }.forEach {
            it.forEach { pair ->
                if (!phoneHashes.contains(phoneHash(pair.second.phone)) && pair.second.phone != ph) {
                    exportIds.add(pair.first)
                    hashIdMap[pair.first] = pair.second
                }
            }
        }

        timber.log.Timber.v("Import device data exportIds count ${exportIds.size}")

        // Ints are read only while the remaining length divides by 4: 8 bytes give two hashes, 9
        // bytes give none.
        val prOld = MessagesStorage.instance().getProperty("contactsExportState").blockingGet()
        val arr = prOld?.value ?: byteArrayOf()
        val oldExportDataBuffer = ByteBuffer.wrap(arr)
        while (oldExportDataBuffer.hasRemaining() && oldExportDataBuffer.remaining() % 4 == 0) {
            totalIds.add(oldExportDataBuffer.int)
        }

        // Only hashes missing from the saved state are sent, while the state later saved is the
        // full exportIds, so contacts removed from the device drop out of it.
        val addedIds = exportIds.subtract(totalIds)
        timber.log.Timber.v("Import device data old exportIds count ${totalIds.size}")
        var chunkNumber = 0
        // buffer(300) splits, for example, 650 contacts into chunks of 300, 300 and 50.
        return Flowable.fromIterable(addedIds.map {
            hashIdMap[it]!!
        }).buffer(300).doOnNext {
            // chunkNumber is captured and counts emitted chunks for the log only.
            timber.log.Timber.d("${currentThreadName()}: Emitting chunk#${chunkNumber++}(${it.size})")
        }.doOnComplete {
            timber.log.Timber.d("Import data completed: Total: ${addedIds.size}")
            pendingContactsExportState = setToBytes(exportIds)
        }
    }

    companion object {
        /**
         * Used only to tag log lines with the thread doing the work.
         */
        private fun currentThreadName(): String {
            return Thread.currentThread().name
        }
    }
}
