/*
 * Hosts the main screen and routes every navigation request that reaches it through MainView's
 * callback or the Navigable interface. Most requests stack a fragment over the content area, under
 * a tag that also names its back stack entry. onCreate wires the view, feeds connection and
 * network LiveData into the status bar view, and keeps the drawer's user header current from
 * storage and from user update notifications. It also builds a two-page pager, requests runtime
 * permissions and replays the launch intent, so extras naming a user or chat clear the back stack
 * and open that conversation. A one-time first-launch prompt can open a device auto-start settings
 * screen.
 */
package uz.gap.messenger.ui.main

import android.Manifest
import android.content.ComponentName
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.preference.PreferenceManager
import android.view.Gravity
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.lifecycle.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import timber.log.Timber
import uz.gap.messenger.CallLauncher
import uz.gap.messenger.GapApplication
import uz.gap.messenger.call.CallManager
import uz.gap.messenger.connection.ConnectionService
import uz.gap.messenger.connection.updates.NotificationCenter
import uz.gap.messenger.connection.updates.NotificationCenter.NotificationPath.UsersPath
import uz.gap.messenger.dataLayer.ChatConversation
import uz.gap.messenger.dataLayer.Conversation
import uz.gap.messenger.dataLayer.Dialog2
import uz.gap.messenger.dataLayer.MessagesStorage
import uz.gap.messenger.dataLayer.TargetPeer
import uz.gap.messenger.dataLayer.User
import uz.gap.messenger.dataLayer.UserConversation
import uz.gap.messenger.ext.bindToLifecycle
import uz.gap.messenger.ext.isPermissionGranted
import uz.gap.messenger.ext.subscribeKt
import uz.gap.messenger.ui.base.BackPressHandler
import uz.gap.messenger.ui.base.BaseFragment
import uz.gap.messenger.ui.base.Navigable
import uz.gap.messenger.ui.controllers.ContactsViewModel
import uz.gap.messenger.ui.controllers.UserViewModel
import uz.gap.messenger.ui.fragments.AddGroupMembersFragment
import uz.gap.messenger.ui.fragments.AutoDownloadSettingsFragment
import uz.gap.messenger.ui.fragments.CallLogsFragment
import uz.gap.messenger.ui.fragments.ChatInfoFragment
import uz.gap.messenger.ui.fragments.ContactsFragment
import uz.gap.messenger.ui.fragments.ConversationFragment
import uz.gap.messenger.ui.fragments.EditProfileFragment
import uz.gap.messenger.ui.fragments.InviteFriendsFragment
import uz.gap.messenger.ui.fragments.MediaDownloads
import uz.gap.messenger.ui.fragments.NewCallFragment
import uz.gap.messenger.ui.fragments.NewChatFragment
import uz.gap.messenger.ui.fragments.NewGroupFragment
import uz.gap.messenger.ui.fragments.SearchFragment
import uz.gap.messenger.ui.fragments.SelectContactsForNewGroupFragment
import uz.gap.messenger.ui.fragments.SettingsFragment
import uz.gap.messenger.ui.fragments.ShowLocationFragment
import uz.gap.messenger.ui.fragments.UserProfileFragment
import uz.gap.messenger.ui.gallery.PhotoGalleryFragment
import uz.gap.messenger.ui.gallery.SharedMediaFragment
import uz.gap.messenger.ui.gallery.VideoGalleryFragment
import uz.gap.messenger.ui.share.ShareFragment
import uz.gap.messenger.ui.share.ShareViewModel
import uz.gap.messenger.ui.views.StatusBarView

class MainActivity : AppCompatActivity(), MainView.ViewCallback, Navigable {

    private var compositeDisposable: CompositeDisposable? = null

    /**
     * Built on first access, which is setContentView in onCreate; the activity registers itself as
     * the view's callback before the view is handed out.
     */
    private val mainView by lazy {
        val mainView = MainView(this@MainActivity)
        mainView.setViewCallback(this@MainActivity)

        mainView
    }

    /**
     * Starts in the connecting state with the network assumed available, and shows that until the
     * observers in onCreate deliver values.
     */
    private val statusBarView by lazy {
        val statusBarView = StatusBarView(this@MainActivity)
        statusBarView.setNetworkState(ConnectionService.ConnectionState.CONNECTING, true)

        statusBarView
    }

    override fun navigateToInviteFriends() {
        addFragmentWithAnimation(InviteFriendsFragment.newInstance(), "invite")
    }

    override fun onNewChatClick() {
        addFragmentWithAnimation(NewChatFragment.newInstance(), "newChat")
    }

    override fun onContactsClick() {
        navigateToContacts()
    }

    override fun navigateToContacts() {
        addFragmentWithAnimation(ContactsFragment.newInstance(), "contacts")
    }

    override fun onNewCallClick() {
        addFragmentWithAnimation(NewCallFragment.newInstance(), "newCall")
    }

    override fun onSearchClick() {
        addFragmentWithAnimation(SearchFragment.newInstance(), "search")
    }

    override fun navigateToStorageSettings() {
        addFragmentWithAnimation(AutoDownloadSettingsFragment(), "autoDownload")
    }

    override fun navigateToSettings() {
        addFragmentWithAnimation(SettingsFragment.newInstance(), "settings")
    }

    override fun navigateToSelectUsersForNewGroup() {
        addFragmentWithAnimation(SelectContactsForNewGroupFragment.newInstance(), "selectUserForNewGroup")
    }

    /**
     * Opens the system chooser over a plain-text send intent carrying a fixed invite message;
     * nothing is stacked in this activity.
     */
    override fun onInviteFriendClick() {
        val sharingIntent = Intent(Intent.ACTION_SEND)
        sharingIntent.type = "text/plain"
        sharingIntent.putExtra(Intent.EXTRA_TEXT, "Hey, I'm using Chatter to chat. Join me! Download it here: http://chatter.example/dl")
        startActivity(Intent.createChooser(sharingIntent, "Share using"))
    }

    override fun onBackPressed() {
        // While this returns true, back goes to mainView.closeDrawer and no fragment sees the press.
        if (mainView.isDrawerOpen(Gravity.START))
            mainView.closeDrawer(Gravity.START)
        else {
            val activeFragment = supportFragmentManager.fragments.lastOrNull()

            // Falls back to the default back handling when there is no fragment, the last one does
            // not implement BackPressHandler, or its handler returns false; returning true
            // consumes the press.
            if (activeFragment == null || activeFragment !is BackPressHandler || !activeFragment.onBackPressed())
                super.onBackPressed()
        }
    }

    override fun navigateToEditProfile() {
        addFragmentWithAnimation(EditProfileFragment.newInstance(), "editProfile")
    }

    /**
     * Adds rather than replaces, so the screen below stays attached under the new one in
     * android.R.id.content. The tag is both the lookup key for removeFragmentsByTag and the back
     * stack entry name, so Back pops it. commit() runs later, so the fragment cannot be found by
     * tag right after this call.
     */
    private fun addFragmentWithAnimation(fragment: BaseFragment, tag: String) {

        supportFragmentManager.beginTransaction()
                .apply {
                    add(android.R.id.content, fragment, tag)
                    addToBackStack(tag)
                }
                .commit()
    }

    /**
     * Each tag removes at most one fragment, since findFragmentByTag returns a single match, and
     * each removal is its own transaction with no back stack entry. Tags with no fragment are
     * skipped silently.
     */
    private fun removeFragmentsByTag(tags: ArrayList<String>) {
        tags.forEach {
            val fragment = supportFragmentManager.findFragmentByTag(it)
            if (fragment != null) {
                supportFragmentManager.beginTransaction()
                        .remove(fragment)
                        .commit()
            }
        }
    }

    /**
     * Order matters: the old conversation is removed first so only one fragment holds the
     * conversation tag, then the new one is added, then the screens that lead to a conversation
     * (contacts, new chat, search, profiles, group creation) are removed so they no longer sit
     * under it.
     */
    override fun navigateToConversation(conversation: Conversation) {

        removeFragmentsByTag(arrayListOf("conversation"))

        addFragmentWithAnimation(ConversationFragment.newInstance(conversation), "conversation")

        removeFragmentsByTag(arrayListOf("contacts", "newChat", "search",
                "userProfile", "selectUserForNewGroup", "createGroup", "groupProfile"))
    }

    override fun navigateToUserProfile(target: TargetPeer) {
        // Type 0 is handled as a user and type 1 as a chat, matching the TargetPeer.asChat call
        // below; any other type does nothing.
        when (target.type) {
            0 -> {
                val usersStorage = GapApplication.instance().of(UserViewModel::class.java)
                // The service user gets no profile screen at all, and the current user's own
                // profile goes to settings instead.
                if (target.id == usersStorage.serviceUserId)
                    return
                else if (target.id == usersStorage.currentUserId) {
                    addFragmentWithAnimation(SettingsFragment.newInstance(), "settings")
                } else {
                    // Loads the user asynchronously, then swaps any open profile for the new one
                    // on the main thread.
                    MessagesStorage.instance.getUser(target.id)
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribeKt(Consumer<User> { user ->
                                removeFragmentsByTag(arrayListOf("userProfile"))

                                addFragmentWithAnimation(UserProfileFragment.newInstance(user), "userProfile")
                            })
                }
            }
            1 -> {
                // If the filter drops the conversation, the stream completes empty and no screen
                // opens.
                MessagesStorage.instance
                        .getConversation(TargetPeer.asChat(target.id), true)
                        .observeOn(AndroidSchedulers.mainThread())
                        .filter {
                            // Chat info opens only while the current user is in the chat.
                            !it.dialog.isLeft
                        }
                        .doOnSuccess {
                            removeFragmentsByTag(arrayListOf("groupProfile"))

                            addFragmentWithAnimation(ChatInfoFragment.newInstance(target), "groupProfile")
                        }
                        .subscribeKt()
            }
        }
    }

    /**
     * Phones are joined with semicolons into one smsto URI; for example, two users with phones 111
     * and 222 give smsto:111;222. The text goes in the sms_body extra. Afterward the contacts and
     * invite screens are removed.
     */
    override fun navigateToSmsForInvite(users: ArrayList<User>) {
        val body = "Hey, I'm using Chatter to chat. Join me! Download it here: http://chatter.example/dl"

        val numbers = users.joinToString(separator = ";") { it.phone }
        val smsIntent = Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:$numbers"))
        smsIntent.putExtra("sms_body", body)
        startActivity(smsIntent)

        removeFragmentsByTag(arrayListOf("contacts", "invite"))
    }

    override fun navigateToCall(user: User) {
        // Both the static CallManager check and the application's call manager are consulted; if
        // either reports a call, only a toast is shown.
        if (CallManager.isInCall() || GapApplication.instance().callManager().isInCall())
            Toast.makeText(this, "Call is Active", Toast.LENGTH_SHORT).show()
        else
            CallLauncher.startCall(user.id)
    }

    override fun navigateToCall(conversation: Conversation) {
        if (CallManager.isInCall() || GapApplication.instance().callManager().isInCall())
            Toast.makeText(this, "Call is Active", Toast.LENGTH_SHORT).show()
        else if (conversation.target.type == 0)
            CallLauncher.startCall(conversation.target.id)
    }

    /**
     * Unlike the TargetPeer overload, this takes an already loaded User and opens the profile at
     * once, with no service-user or current-user checks.
     */
    override fun navigateToUserProfile(user: User) {
        removeFragmentsByTag(arrayListOf("userProfile"))

        addFragmentWithAnimation(UserProfileFragment.newInstance(user), "userProfile")
    }

    override fun navigateToCreateNewGroup(users: ArrayList<User>) {
        addFragmentWithAnimation(NewGroupFragment.newInstance(users), "createGroup")
    }

    override fun navigateToLocation(lat: Double, lng: Double) {
        // Keeps at most one location screen: the previous one is removed before the new one is
        // added.
        removeFragmentsByTag(arrayListOf("location"))
        addFragmentWithAnimation(ShowLocationFragment.newInstance(lat, lng), "location")
    }

    override fun navigateToVideoGallery(targetPeer: TargetPeer, mid: Long, reversed: Boolean) {
        addFragmentWithAnimation(VideoGalleryFragment.newInstance(targetPeer, mid, reversed), "videoGallery")
    }

    override fun navigateToGallery(targetPeer: TargetPeer, mid: Long, reversed: Boolean) {
        addFragmentWithAnimation(PhotoGalleryFragment.newInstance(targetPeer, mid, reversed), "gallery")
    }

    override fun navigateToAddGroupMembers(peer: TargetPeer, excludedUsers: HashSet<Long>) {
        // Same add-to-content pattern as addFragmentWithAnimation, written out inline under the
        // addMember tag.
        supportFragmentManager.beginTransaction()
                .apply {
                    add(android.R.id.content, AddGroupMembersFragment.newInstance(peer, excludedUsers), "addMember")
                    addToBackStack("addMember")
                }
                .commit()
    }

    override fun navigateToSharedMedia(target: TargetPeer) {
        addFragmentWithAnimation(SharedMediaFragment.newInstance(target), "sharedMedia")
    }

    override fun navigateToShare(messages: List<Long>) {
        // The selection is reset to an empty list and then set to the given ids before the share
        // screen opens, so the view model holds exactly these ids when ShareFragment starts.
        GapApplication.instance().of(ShareViewModel::class.java)
                .setSelectedUserMessageIds(ArrayList())
        GapApplication.instance().of(ShareViewModel::class.java)
                .setSelectedUserMessageIds(messages)

        supportFragmentManager.beginTransaction()
                .apply {
                    add(android.R.id.content, ShareFragment.newInstance(), "share")
                    addToBackStack("share")
                }
                .commit()
    }

    // Opens the vendor-specific auto-start settings screen when the device has one
    private fun addAutoStartup() {
        try {
            val intent = Intent()
            val manufacturer = Build.MANUFACTURER
            // Manufacturer names are matched case-insensitively; on any other device the intent
            // gets no component.
            if ("xiaomi".equals(manufacturer, ignoreCase = true)) {
                intent.component = ComponentName("com.miui.securitycenter", "com.miui.permcenter.autostart.AutoStartManagementActivity")
            } else if ("oppo".equals(manufacturer, ignoreCase = true)) {
                intent.component = ComponentName("com.coloros.safecenter", "com.coloros.safecenter.permission.startup.StartupAppListActivity")
            } else if ("vivo".equals(manufacturer, ignoreCase = true)) {
                intent.component = ComponentName("com.vivo.permissionmanager", "com.vivo.permissionmanager.activity.BgStartUpManagerActivity")
            } else if ("Letv".equals(manufacturer, ignoreCase = true)) {
                intent.component = ComponentName("com.letv.android.letvsafe", "com.letv.android.letvsafe.AutobootManageActivity")
            } else if ("Honor".equals(manufacturer, ignoreCase = true)) {
                intent.component = ComponentName("com.huawei.systemmanager", "com.huawei.systemmanager.optimize.process.ProtectActivity")
            }

            // Starts the screen only when some activity resolves for the intent, so a device
            // without that component sees nothing. Any exception from the lookup or the start is
            // logged and swallowed.
            val list = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY)
            if (list.size > 0)
                startActivity(intent)
        } catch (ex: Exception) {
            Timber.e(ex.toString())
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        Timber.d("Launcher MainActivity OnCreate Time : " + System.currentTimeMillis())

        // Touching mainView here triggers its lazy construction.
        setContentView(mainView)

        Timber.d("Launcher MainActivity OnCreate Set View Time : " + System.currentTimeMillis())

        // Each observer pairs its new value with the other's latest, using network available =
        // true or OFFLINE when the other has not emitted yet. For example, a CONNECTING state that
        // arrives before any network value is shown with network available.
        ConnectionService.state
                .observe(this, Observer { connectionState ->
                    if (connectionState != null) {
                        val networkAvailable = ConnectionService.networkAvailable.value ?: true
                        statusBarView.setNetworkState(connectionState, networkAvailable)
                    }
                })

        ConnectionService.networkAvailable
                .observe(this, Observer { networkAvailable ->
                    if (networkAvailable != null) {
                        val connectionState = ConnectionService.state.value ?: ConnectionService.ConnectionState.OFFLINE
                        statusBarView.setNetworkState(connectionState, networkAvailable)
                    }
                })

        val usersStorage = MessagesStorage.instance
        // Fills the header once, reading the current user off the main thread; later changes
        // arrive through the notification subscription below.
        usersStorage.getUser(GapApplication.instance().of(UserViewModel::class.java).currentUserId)
                .subscribeOn(Schedulers.single())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeKt(Consumer<User> { user ->
                    mainView.setUser(user)
                })

        // Each users update is filtered on a background thread down to the current user. Batches
        // without that user are ignored; otherwise the header is refreshed.
        NotificationCenter.subscribeTo(UsersPath())
                .bindToLifecycle(this)
                .observeOn(Schedulers.single()).map { users -> users.filter { it.id == GapApplication.instance().of(UserViewModel::class.java).currentUserId } }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeKt(Consumer<List<User>> { users ->
                    users.firstOrNull()?.let {
                        mainView.setUser(users.first())
                    }
                })


        // Two fixed pages: position 0, titled Chats, builds MediaDownloads, and every other
        // position builds CallLogsFragment.
        mainView.setViewPagerAdapter(object : FragmentPagerAdapter(supportFragmentManager) {
            override fun getItem(position: Int): Fragment = if (position == 0) MediaDownloads.newInstance() else CallLogsFragment.newInstance()

            override fun getPageTitle(position: Int): CharSequence = if (position == 0) "Chats" else "Calls"

            override fun getCount(): Int = 2
        })

        // One request is made per launch at most. Without contacts access all four permissions are
        // asked at once; otherwise audio, then camera, is asked alone. All use code 100, which
        // onRequestPermissionsResult checks.
        if (!isPermissionGranted(android.Manifest.permission.READ_CONTACTS)) {
            ActivityCompat.requestPermissions(this, arrayOf(android.Manifest.permission.READ_CONTACTS, android.Manifest.permission.WRITE_CONTACTS,
                    android.Manifest.permission.RECORD_AUDIO, android.Manifest.permission.CAMERA), 100)
        } else if (!isPermissionGranted(Manifest.permission.RECORD_AUDIO))
            ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.RECORD_AUDIO), 100)
        else if (!isPermissionGranted(Manifest.permission.CAMERA))
            ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.CAMERA), 100)

        // Replays the launch intent so extras naming a peer open the conversation on a cold start
        // too, not only on a later delivery.
        onNewIntent(intent)

        var prefs = PreferenceManager.getDefaultSharedPreferences(this)

        // On first launch, vendors that restrict background start get a prompt to enable auto-start
        if (prefs.getBoolean("isFirstLaunch", true)) {
            Timber.d("first launch")
            // The flag is cleared before the dialog shows, so the prompt appears at most once even
            // if it is cancelled or the app is closed.
            prefs.edit().putBoolean("isFirstLaunch", false).apply()

            // The lowercased manufacturer is matched against the same five names that
            // addAutoStartup handles.
            when (Build.MANUFACTURER.lowercase()) {
                "xiaomi", "oppo", "vivo", "letv", "honor" -> {
                    val builder = AlertDialog.Builder(this)
                    builder.setMessage("Check auto start enabled")
                    builder.setPositiveButton("Check") { dialog, which ->
                        addAutoStartup()
                        dialog.dismiss()
                    }
                    builder.setNegativeButton("Cancel") { dialog, which ->
                        dialog.dismiss()
                    }

                    builder.show()
                }
                else -> {
                    Timber.d(Build.MANUFACTURER.lowercase())
                }
            }
        } else
            Timber.d("not first launch")
    }

    override fun onDestroy() {
        // Nulling after dispose turns a second pass into a no-op.
        if (compositeDisposable != null) {
            compositeDisposable!!.dispose()
            compositeDisposable = null
        }

        super.onDestroy()
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)


        // -1 is the default when an id extra is absent.
        val userId = intent.getLongExtra("peer_user_id", -1)
        val chatId = intent.getLongExtra("peer_chat_id", -1)

        Timber.d("OnNew Intent " + userId + ", " + chatId)

        // The sum test rejects the case where neither id is present (-1 + -1 = -2). With
        // peer_user_id 42 and no chat id the sum is 41, so the user branch runs. The user id wins
        // if both are positive, and when neither is positive, such as two zeros, no conversation
        // is built.
        if (userId + chatId > -1) {
            var conversation: Conversation? = null
            if (userId > 0) {
                conversation = UserConversation(Dialog2(TargetPeer.asUser(userId)))
            } else if (chatId > 0) {
                conversation = ChatConversation(Dialog2(TargetPeer.asChat(chatId)))
            }

            if (conversation != null) {
                // Clears every back stack entry so the conversation opens over the bare main
                // screen.
                supportFragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)

                navigateToConversation(conversation)
            }
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        if (requestCode == 100) {
            // indexOf gives -1 when contacts was not part of this request, such as the audio-only
            // one, and getOrElse turns that into -1, which matches no branch. A denial is likewise
            // ignored; only a contacts grant triggers the reload.
            val index = permissions.indexOf(android.Manifest.permission.READ_CONTACTS)
            val result = grantResults.getOrElse(index) { -1 }

            when (result) {
                PackageManager.PERMISSION_GRANTED -> {
                    val contactsViewModel = GapApplication.instance().of(ContactsViewModel::class.java)
                    contactsViewModel.onContactsAccessGranted()
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()

        Timber.d("MainActivity onResume : " + System.currentTimeMillis())
    }

    override fun onStart() {
        super.onStart()

        // Marks the app as in use while the activity is started; onStop clears the flag.
        GapApplication.instance().of(UserViewModel::class.java).usingApplication = true
        Timber.i("On Start")
    }

    override fun onStop() {
        super.onStop()

        GapApplication.instance().of(UserViewModel::class.java).usingApplication = false
        Timber.i("On Stop")
    }
}
