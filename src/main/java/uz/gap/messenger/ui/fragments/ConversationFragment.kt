/*
 * Runs one conversation screen: a ChatRootView wrapped around a MessagesListView, driven by a
 * TargetHelper that onCreate picks from the peer type stored in the fragment arguments. show()
 * loads the conversation on a background scheduler, builds the arguments through newInstance on
 * the main thread and adds the fragment over android.R.id.content. onCreate and onViewCreated then
 * read those arguments, so an instance built any other way fails in onCreate. Taps from the list,
 * the input view and the contact and location pickers come back through the implemented callbacks,
 * and most of them send through chatHelper and then reset the reply state. Gallery, camera and
 * audio picks return through onActivityResult with request codes 1 to 3, and permission requests
 * use codes 101 to 104.
 */
package uz.gap.messenger.ui.fragments

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Rect
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Parcelable
import android.provider.MediaStore
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.fragment.app.FragmentManager
import com.google.android.gms.maps.model.LatLng
import com.google.android.material.snackbar.Snackbar
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import io.reactivex.android.schedulers.AndroidSchedulers
import java.io.File
import uz.gap.messenger.GapApplication
import uz.gap.messenger.R
import uz.gap.messenger.dataLayer.ChatConversation
import uz.gap.messenger.dataLayer.ChattingPeerInputProvider
import uz.gap.messenger.dataLayer.Conversation
import uz.gap.messenger.dataLayer.Dialog2
import uz.gap.messenger.dataLayer.MessagesStorage
import uz.gap.messenger.dataLayer.TargetPeer
import uz.gap.messenger.dataLayer.User
import uz.gap.messenger.dataLayer.UserConversation
import uz.gap.messenger.ext.BackgroundThread
import uz.gap.messenger.ext.Reactives
import uz.gap.messenger.ext.dp
import uz.gap.messenger.ext.isPermissionGranted
import uz.gap.messenger.thumbnail.GalleryManager
import uz.gap.messenger.thumbnail.RemoteFilesManager
import uz.gap.messenger.media.attachment.LocationAttachment
import uz.gap.messenger.media.attachment.PhotoAttachment
import uz.gap.messenger.ui.base.BaseFragment
import uz.gap.messenger.ui.base.CanHandleBackPress
import uz.gap.messenger.ui.base.ChatListener
import uz.gap.messenger.ui.controllers.DialogsViewModel
import uz.gap.messenger.ui.controllers.UserViewModel
import uz.gap.messenger.ui.conversation.ChatTarget
import uz.gap.messenger.ui.conversation.GroupTargetHelper
import uz.gap.messenger.ui.conversation.TargetHelper
import uz.gap.messenger.ui.chat.input.ChatRootView
import uz.gap.messenger.ui.conversation.views.MessagesListView
import uz.gap.messenger.ui.notification.OSNotificationController
import uz.gap.messenger.ui.notification.TargetPeerHolder

class ConversationFragment : BaseFragment(),
        CanHandleBackPress,
        MessagesListView.MessagesListCallBack,
        ChatRootView.ChatRootCallBack,
        ShareContactFragment.CallBack,
        ShareLocationFragment.Callback {

    /**
     * Lazy because requireContext only works once the fragment is attached. The first access is in
     * initChatHelper, called from onCreate, either directly or through chatRootView, which needs
     * this list to be built.
     */
    val messagesListView: MessagesListView by lazy {
        MessagesListView(requireContext()).apply {
            setBackgroundResource(R.drawable.messagesview_background)
            setPadding(dp(8), dp(4), dp(8), 0)
            messagesListCallBack = this@ConversationFragment
        }
    }

    /**
     * Building this view also builds messagesListView, which it wraps. It is the whole fragment
     * view returned by onCreateView.
     */
    val chatRootView: ChatRootView
            by lazy {
                ChatRootView(requireContext(), messagesListView).apply {
                    setBackgroundColor(0xffFFFFFF.toInt())
                    setChatRootCallBack(this@ConversationFragment)
                }
            }

    /**
     * Left unset when onCreate pops itself for an unknown peer type, which is why onDestroy checks
     * isInitialized before using it.
     */
    private lateinit var chatHelper: TargetHelper

    /**
     * The gallery load started by loadGalleryImages. It is disposed in onDestroy so a late result
     * cannot reach a destroyed view.
     */
    private var imagesDisposable: Disposable? = null

    /**
     * Content Uri of the file the camera writes into. It is saved in onSaveInstanceState and
     * restored in onCreate, so a request code 2 result still finds it after the fragment is
     * recreated.
     */
    private var photoUri: Uri? = null

    /**
     * Gallery items picked in the attachment overlay. onImagesSelected replaces them, non-empty
     * typed text clears them, and onSubmitClicked sends them and then empties the list.
     */
    private var photos: ArrayList<GalleryManager.AttachmentMedia> = arrayListOf()

    internal var isRecordingVisible: Boolean = true

    companion object {
        /**
         * Loading and conversation creation run on Schedulers.single(). The fragment transaction
         * runs in the success callback on the main thread, so it happens some time after show
         * returns.
         */
        fun show(fm: FragmentManager, peer: TargetPeer, withAnimation: Boolean = true, singleInstance: Boolean = true) {
            val conversationLoader = MessagesStorage.instance.loadConversation(peer)
                    .map {
                        // createConversation gets a copy of the loaded dialog rather than the
                        // dialog itself.
                        MessagesStorage.instance.createConversation(it.dialog().copy()).apply {
                            initializeConversationForDialogList()
                        }
                    }
                    .subscribeOn(io.reactivex.schedulers.Schedulers.single())
                    .observeOn(AndroidSchedulers.mainThread())
            Reactives.subscribeWithCallbacks(conversationLoader, { chat ->
                        val fragment = newInstance(chat)
                        // Only fragments opened here get this flag, which makes onDestroy hide the
                        // conversation from the dialog list when it has no messages.
                        fragment.arguments?.putBoolean("removeConversationIfEmpty", true)
                        fragment.arguments?.putBoolean("singleInstance", singleInstance)
                        // remove previous
                        if (singleInstance && fm.backStackEntryCount  > 0) {
                          // popBackStack is asynchronous, so the count and the entries stay fixed
                          // while this loop runs. Popping the first entry inclusively already
                          // removes every entry above it.
                          for (i in 0 until fm.backStackEntryCount) {
                              val t = fm.getBackStackEntryAt(i)
                              fm.popBackStack(t.id, FragmentManager.POP_BACK_STACK_INCLUSIVE)
                          }
                        }
                        // The four animations are enter, exit, popEnter and popExit. Without
                        // animation all four are no_anim. The fragment is added over
                        // android.R.id.content with the tag and back stack name "conversation".
                        fm.beginTransaction()
                                .also { trans ->
                                    if(withAnimation) {
                                        trans.setCustomAnimations(
                                                R.anim.slide_in_left,
                                                R.anim.slide_out_right,
                                                R.anim.slide_in_right,
                                                R.anim.slide_out_right)
                                    } else {
                                        trans.setCustomAnimations(
                                            R.anim.no_anim,
                                            R.anim.no_anim,
                                            R.anim.no_anim,
                                            R.anim.no_anim)
                                    }
                                }
                                .add(android.R.id.content, fragment, "conversation")
                                .addToBackStack("conversation")
                                .commit()
                    })
        }

        /**
         * Copies everything the fragment needs into its arguments. For a user, the title is
         * "firstName lastName" and the typing flag comes from UserViewModel. For a chat, the
         * subtitle is the member count. Any other Conversation subclass throws
         * IllegalArgumentException.
         */
        fun newInstance(target: Conversation): ConversationFragment {
            return ConversationFragment().apply {
                arguments = Bundle().apply {
                    // Both lastReadOutboxId and initialMaxOutgoingReadMid hold the same
                    // lastOutboxReadId.
                    putInt("lastReadOutboxId", target.dialog().lastOutboxReadId)
                    putInt("initialMaxIncomingReadMid", target.dialog().lastInboxReadId)
                    putInt("initialMaxOutgoingReadMid", target.dialog().lastOutboxReadId)

                    putParcelable("smallPhoto", target.smallPhoto())
                    putSerializable("peerAccess", target.getTargetInputAccess())
                    putParcelable("target", target.target)

                    putCharSequence("displayFirst", target.titleFirst())
                    putCharSequence("displaySecond", target.titleSecond())

                    // avatarId is the target peer id, for users and chats alike.
                    putLong("avatarId", target.target.id)

                    if (target is UserConversation) {
                        putCharSequence("title", "${target.user.firstName} ${target.user.lastName}")
                        putCharSequence("subtitle", GapApplication.getInstance().of(UserViewModel::class.java).getHumanFriendlyUserStatus(target.user))
                        putLong("targetUser", target.user.id)
                        putBoolean("isTyping", GapApplication.getInstance().of(UserViewModel::class.java).isTypingInteractionActive(target.user.id, target.target))
                        putBoolean("isGroup", false)
                    } else if (target is ChatConversation) {
                        val members = target.dialog().participants
                        putCharSequence("title", target.displayTitle())
                        // Example: participants holding 5 members gives "5 members". Participants
                        // that are still null give "Loading...".
                        putCharSequence("subtitle", if (members != null) "${members.members.size} members" else "Loading...")
                        putLong("targetChat", target.target.id)
                        putBoolean("isGroup", true)
                    } else {
                        throw java.lang.IllegalArgumentException("Either User or Chat is accepted")
                    }
                }
            }
        }
    }

    override fun onImageMessageClicked(mid: Long) {
        // The cast fails if the "target" argument is missing, so this relies on newInstance having
        // set it.
        val targetPeer = arguments?.getParcelable<Parcelable>("target") as TargetPeer
        (activity as? ChatListener)?.onPeerUpdated(targetPeer, mid, true)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Arguments are mandatory: every value below comes from newInstance.
        val arguments = arguments ?: throw NullPointerException("arguments required")

        val target = arguments.getParcelable<Parcelable>("target") as TargetPeer

        val peerAccess: ChattingPeerInputProvider.TargetPeerInputAccess = arguments.getSerializable("peerAccess") as ChattingPeerInputProvider.TargetPeerInputAccess

        // Null on a first start. After recreation it brings back the pending camera file for
        // onActivityResult.
        photoUri = savedInstanceState?.getParcelable("photoUri")
        // These read marks seed the helper. Missing keys read as 0.
        val maxReadIncomingMid: Int = arguments.getInt("initialMaxIncomingReadMid")
        val maxReadOutgoingMid: Int = arguments.getInt("initialMaxOutgoingReadMid")

        val isTyping = arguments.getBoolean("isTyping")


        // Type 0 (a user) gets GroupTargetHelper and type 1 (a chat) gets ChatTarget. Any other
        // type pops this fragment and returns early, so initChatHelper and TargetPeerHolder are
        // skipped.
        this.chatHelper = when (target.type) {
            0 -> GroupTargetHelper(target, peerAccess, this, maxReadIncomingMid, maxReadOutgoingMid)
                    .also {
                        it.setTyping(isTyping)
                    }
            1 -> ChatTarget(target, peerAccess, this, maxReadIncomingMid, maxReadOutgoingMid)
            else -> {
                requireFragmentManager().popBackStack()
                return
            }
        }

        // Also forces creation of both lazy views, because initChatHelper configures them.
        initChatHelper(chatHelper)

        // Records the open peer. onDestroy sets it back to null.
        TargetPeerHolder.INSTANCE.getTargetPeer().set(target)
    }



    override fun onCameraClicked() {
        // Without the camera permission it asks with code 103, and onRequestPermissionsResult
        // opens the camera once that is granted.
        if(activity?.isPermissionGranted(Manifest.permission.CAMERA) == true) {
            openCamera()
        } else
        requestPermissions(arrayOf(Manifest.permission.CAMERA), 103)
    }

    /**
     * The back stack is popped only when handleBackPress consumed nothing. For example, the first
     * tap with selection mode on only leaves selection mode.
     */
    override fun onBackClicked() {
        hideKeyboard()
        if (!handleBackPress()) {
            fragmentManager?.popBackStack()
        }
    }

    override fun onContactClicked() {
        // The contact picker is added on the activity's fragment manager, with this fragment as
        // its callback. The chosen contacts arrive in onContactsSelected.
        requireActivity().supportFragmentManager.beginTransaction()
                .setCustomAnimations(R.anim.slide_in_left,
                        R.anim.slide_out_right,
                        R.anim.slide_in_right,
                        R.anim.slide_out_right)
                .add(android.R.id.content, ShareContactFragment.newInstance(this), "shareContact")
                .addToBackStack("shareContact")
                .commit()
        chatRootView.hideOverlay()
    }

    override fun onDestroy() {
        super.onDestroy()
        // onCreate pops without a helper for an unknown peer type; there is nothing to release then.
        if (!this::chatHelper.isInitialized) return

        // Only fragments opened through show() carry this flag. messagesCount is read here, before
        // messagesListView.destroy() runs below.
        if(arguments?.getBoolean("removeConversationIfEmpty") == true) {
            if(messagesListView.getMessagesCount() == 0) {
                val dialogsViewModel = GapApplication.getInstance().of(DialogsViewModel::class.java)
                dialogsViewModel.hideEmptyConversationFromDialogList(chatHelper.target())
            }
        }

        // The list and the helper are released after the empty check above, and the gallery
        // subscription is disposed last.
        messagesListView.destroy()
        chatHelper.destroy()
        imagesDisposable?.dispose()

        TargetPeerHolder.INSTANCE.getTargetPeer().set(null)
    }

    override fun onMicrophoneNoPermission() {
        // Asks for RECORD_AUDIO with request code 102.
        requestPermissions(arrayOf(Manifest.permission.RECORD_AUDIO), 102)
    }

    /**
     * The reply reset used after every send: cancel the helper's reply, drop the messages held in
     * inputState, and set the input's reply id to -1.
     */
    override fun onActionCancel() {
        chatHelper.cancelReply()
        chatHelper.inputState.messages.clear()
        chatRootView.chatInputView.setReplyId(-1)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Clears the key listener on the root view as it is torn down.
        view?.setOnKeyListener(null)
    }

    override fun onLocationClicked() {
        // Same transaction pattern as onContactClicked. The picked point arrives in
        // onLocationPicked.
        requireActivity().supportFragmentManager.beginTransaction()
                .setCustomAnimations(R.anim.slide_in_left,
                        R.anim.slide_out_right,
                        R.anim.slide_in_right,
                        R.anim.slide_out_right)
                .add(android.R.id.content, ShareLocationFragment.newInstance(this), "shareLocation")
                .addToBackStack("shareLocation")
                .commit()
        chatRootView.hideOverlay()
    }

    override fun onProfileClicked() {
        (activity as? ChatListener)?.onPeerSelected(chatHelper.target())
    }

    /**
     * Request code 1. onActivityResult tells images and videos apart by the MIME type the content
     * resolver reports.
     */
    override fun onGalleryClicked() {
        val openGallery = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
        openGallery.type = "image/* video/*"
        startActivityForResult(Intent.createChooser(openGallery, "Choose photo"), 1)
    }

    /** Picks an audio file to send as an audio message (request code 3). */
    override fun onAudioClicked() {
        val pickAudio = Intent(Intent.ACTION_GET_CONTENT).setType("audio/*")
        startActivityForResult(Intent.createChooser(pickAudio, "Choose audio"), 3)
    }

    override fun onSubmitClicked() {
        val message = chatRootView.chatInputView.message
        // The text was read on the line above before the input is cleared. doOnSubscribe empties
        // the input as soon as subscribeSafely subscribes, without waiting for the send to finish.
        val sending = Reactives.disposeSingleOnDestroy(chatHelper.dispatchSendMessage(message), GapApplication.getInstance()).observeOn(AndroidSchedulers.mainThread()).doOnSubscribe {
            chatRootView.setMessage(null)
        }
        Reactives.subscribeSafely(sending)

        // Each selected item becomes its own message. isPhoto items go to sendPhotoMessage and all
        // others to sendVideoMessage, with getData used as a file path. Clearing the list stops a
        // second tap from sending them again.
        if (photos.isNotEmpty()) {
            for (i in photos) {
                    if (i.isPhoto()) {
                    val uri =  Uri.fromFile(File(i.getData()))
                        chatHelper.sendPhotoMessage(uri)
                    } else  {
                                timber.log.Timber.d("Video data ${Uri.fromFile(File(i.getData()))}")
                                val uri = Uri.fromFile(File(i.getData()))
                                chatHelper.sendVideoMessage(uri)
                    }
            }
            photos.clear()
        }

        chatHelper.cancelReply()
        chatHelper.inputState.messages.clear()
        chatRootView.chatInputView.setReplyId(-1)
        chatRootView.clearInput()
        // Handler() binds to the calling (main) thread's looper. The overlay is hidden 210 ms
        // later, after the input has already been cleared.
        Handler().postDelayed({
            chatRootView.hideOverlay()
        }, 210)
        chatRootView.setSendButtonVisible(false)
    }

    override fun onAttachmentOpened() {
        // The gallery list is loaded each time the attachment overlay opens, and emptied again
        // when it closes.
        loadGalleryImages()
    }

    override fun onAttachmentClosed() {
        chatRootView.setImages(ArrayList())
    }

    override fun onCallClicked() {
        // The call button goes through the same RECORD_AUDIO check as a call message.
        onCallMessageClicked()
    }

    override fun onCallMessageClicked() {
        // Without the permission it asks with code 104, and gotoCall runs once that is granted.
        if(activity?.isPermissionGranted(Manifest.permission.RECORD_AUDIO) == true) {
            gotoCall()
        } else {
        requestPermissions(arrayOf(Manifest.permission.RECORD_AUDIO), 104)
        }
    }

    /**
     * Each press undoes only the first state that matches, in this order: selection mode, then
     * focused input (reply state and text are cleared), then the open overlay. Returning false
     * lets the caller pop the fragment.
     */
    override fun handleBackPress(): Boolean {
        if (messagesListView.isSelectionModeEnabled()) {
            messagesListView.setSelectionModeEnabled(false)
            return true
        }
        if (chatRootView.isInputFocused()) {
            chatHelper.inputState.messages.clear()
            chatHelper.cancelReply()
            chatRootView.chatInputView.setReplyId(-1)
            chatRootView.clearInput()
            return true
        }

        if (chatRootView.isOverlayShown()) {
            chatRootView.hideOverlay()
            return true
        }

        return false
    }

    override fun onRecordSend() {
        chatHelper.cancelReply()
        chatHelper.inputState.messages.clear()
        chatRootView.chatInputView.setReplyId(-1)
        // After a voice message is sent, the send button stays visible only if typed text is still
        // in the input.
        chatRootView.setSendButtonVisible(chatRootView.chatInputView.message.isNotEmpty())
    }

    override fun onKeyboardClose() {
        hideKeyboard()
    }

    private fun gotoCall() {
        // Conversation.create may return null, and then nothing happens. Otherwise the activity
        // receives the conversation through onChatSelected.
        val chat = Conversation.create(Dialog2(chatHelper.target())) ?: return
        (activity as? ChatListener)?.onChatSelected(chat)
    }

    private fun hideKeyboard() {
        // The token comes from the activity's content view. The null check skips the call when
        // that view cannot be found.
        val contentView = requireActivity().findViewById<View>(android.R.id.content)
        contentView?.let { view ->
            (requireContext().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).hideSoftInputFromWindow(view.windowToken, 0)
        }
    }


    private fun openCamera() {
        // Creates an empty temp file in the photo attachments directory and shares it through
        // FileProvider. The authority has to match a provider declared by the app.
        photoUri = FileProvider.getUriForFile(
                requireContext(),
                "uz.gap.messenger.files",
                createTempFile(directory = RemoteFilesManager.getAttachmentsDir(RemoteFilesManager.FileType.PHOTO)))

        // With EXTRA_OUTPUT set, the camera writes into photoUri and the result intent may carry
        // no data. onActivityResult covers this with its imageFromCamera check.
        val openCamera = Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, photoUri)

        startActivityForResult(Intent.createChooser(openCamera, "Capture AttachmentMedia"), 2)
    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // The lazy property builds the view once per fragment, so every onCreateView returns the
        // same object.
        return chatRootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val title = arguments?.getCharSequence("title")
        val subtitle = arguments?.getCharSequence("subtitle")
        val photoItem: PhotoAttachment.PhotoFile? = arguments?.getParcelable("smallPhoto")
        val isGroup = arguments?.getBoolean("isGroup", false) ?: false
        // Falls back to the title when displayFirst is absent.
        val char1: CharSequence? = arguments?.getCharSequence("displayFirst") ?: title
        val char2: CharSequence? = arguments?.getCharSequence("displaySecond")
        val avatarId = arguments?.getLong("avatarId") ?: 0L
        val isTyping = arguments?.getBoolean("isTyping") ?: false
        val accessHash: ChattingPeerInputProvider.TargetPeerInputAccess? = arguments?.getSerializable("peer") as? ChattingPeerInputProvider.TargetPeerInputAccess
        val targetPeer = arguments?.getParcelable<TargetPeer>("target")
        // The typing flag captured at creation replaces the subtitle with "typing ...".
        chatRootView.setHeader(title, if (isTyping) "typing ..." else subtitle, char1?.toString(), char2?.toString(), avatarId, photoItem, isGroup)
        arguments?.getParcelable<TargetPeer>("target")?.let {
            // Cancels any OS notification for this peer once the screen is shown.
            OSNotificationController.INSTANCE.cancel(it)
        }
    }


    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Keeps the pending camera target for onCreate to restore.
        outState.putParcelable("photoUri", photoUri)
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // Only the hidden case acts: the keyboard is closed when the fragment stops being visible
        // to the user.
        if (!isVisibleToUser) {
            hideKeyboard()
        }
    }

    override fun onUserAvatarClicked(userId: Long) {
        (activity as? ChatListener)?.onPeerSelected(TargetPeer.forUser(userId))
    }

    override fun onImageClicked(attachmentMedia: GalleryManager.AttachmentMedia) {
        if (attachmentMedia.isPhoto()) {
            // Photos open in PhotoViewFragment from an empty Rect, and anything else plays in
            // VideoPlayerFragment. getData is passed as is.
            PhotoViewFragment.showGalleryPhoto(requireContext(), Rect(0, 0, 0, 0), attachmentMedia.getData())
        } else {
            VideoPlayerFragment.play(requireContext(), attachmentMedia.getData())
        }
    }

    override fun onImagesSelected(attachmentMedia: List<GalleryManager.AttachmentMedia>) {
        // Replaces the selection rather than adding to it. An empty list hides the send button.
        photos.clear()
        photos.addAll(attachmentMedia)
        chatRootView.setSendButtonVisible(attachmentMedia.isNotEmpty())
    }

    override fun onLocationMessageClicked(locationAttachment: LocationAttachment, mid: Long) {
        (activity as? ChatListener)?.onLocationSelected(locationAttachment.getLatitude(), locationAttachment.getLongitude())
    }

    override fun onInputTextChanged(text: CharSequence) {
        // Any non-empty text drops the gallery selection, so a later submit sends only the text.
        // Every change, including an empty one, goes to sendTyping.
        if (text.isNotEmpty()) {
            photos.clear()
        }
        chatHelper.sendTyping(text)
    }

    override fun onLocationPicked(latLng: LatLng) {
        timber.log.Timber.d("location picked ${latLng.latitude}, ${latLng.longitude}")
        // The overlay closes at once and the input is cleared 210 ms later. The location is sent
        // before the reply reset.
        chatRootView.hideOverlay()
        Handler().postDelayed({
            chatRootView.clearInput()
        }, 210)

        chatHelper.sendLocationMessage(latLng)
        chatHelper.inputState.messages.clear()
        chatHelper.cancelReply()
        chatRootView.chatInputView.setReplyId(-1)
    }

    override fun onContactMessageClicked(userId: Long, mid: Long) {
        (activity as? ChatListener)?.onPeerSelected(TargetPeer.forUser(userId))
    }


    /**
     * Order matters: start runs before target() and access are read. The list gets the helper
     * before sync and load, so loaded messages have a view to fill.
     */
    private fun initChatHelper(helper: TargetHelper) {
        this.chatHelper = helper

        helper.start()

        chatRootView.chatInputView.setTarget(chatHelper.target())
        chatRootView.chatInputView.setAccessHash(chatHelper.access.accessHash)

        messagesListView.setTargetHelper(helper)

        // Tapping a list item forwards that item through sendForward with a first argument of 0.
        messagesListView.adapter.setOnItemClick {
            chatHelper.sendForward(0, it)
        }
        chatHelper.sync()
        chatHelper.load()
    }

    /**
     * Each branch looks up its own permission in the result arrays. If it is missing, as with
     * empty arrays after a cancelled dialog, index is -1, result becomes -1, which is not
     * PERMISSION_GRANTED, and nothing runs. Codes 101, 103 and 104 retry the gallery load, the
     * camera and the call.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        if (requestCode == 101) {
            val index = permissions.indexOf(Manifest.permission.READ_EXTERNAL_STORAGE)
            val result = if (index in 0..(grantResults.size - 1)) grantResults[index] else -1
            if (result == PackageManager.PERMISSION_GRANTED) {
                loadGalleryImages()
            }
        }

        if(requestCode == 103) {
            val index = permissions.indexOf(Manifest.permission.CAMERA)
            val result = if (index in 0..(grantResults.size - 1)) grantResults[index] else -1
            if (result == PackageManager.PERMISSION_GRANTED) {
                openCamera()
            }
        }

        if(requestCode == 104) {
            val index = permissions.indexOf(Manifest.permission.RECORD_AUDIO)
            val result = if (index in 0..(grantResults.size - 1)) grantResults[index] else -1
            if (result == PackageManager.PERMISSION_GRANTED) {
                gotoCall()
            }
        }
    }

    private fun loadGalleryImages() {
        // Runtime checks apply only from API 23 (M). A denied permission sends request code 101,
        // whose grant calls this method again.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE),
                    101)
        } else {
            timber.log.Timber.d("Get Images Started")

            val loadStarted = System.currentTimeMillis()

            // loadAttachments runs on the background looper thread (its CursorLoader makes a
            // Handler), and the finished list is delivered on the main thread. Errors are ignored and the image list stays
            // as it was. The subscription is disposed in onDestroy.
            val context = requireContext()
            imagesDisposable = Observable
                    .fromCallable { GalleryManager.loadAttachments(context) }
                    .subscribeOn(AndroidSchedulers.from(BackgroundThread.instance().looper))
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({
                        timber.log.Timber.d("Get Images Done with ${System.currentTimeMillis() - loadStarted}")

                        chatRootView.setImages(it)
                    }, {})

        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        super.onActivityResult(requestCode, resultCode, intent)

        // Cancelled or failed results change nothing, including the input and the overlay.
        if (resultCode != Activity.RESULT_OK) {
            return
        }

        val uri = intent?.data
        // The camera may return a null intent, so code 2 counts as a result whenever photoUri is
        // set.
        val imageFromCamera = requestCode == 2 && photoUri != null

        chatRootView.clearInput()
        Handler().postDelayed({
            chatRootView.hideOverlay()
        }, 210)
        chatRootView.setSendButtonVisible(false)

        // For code 2 with photoUri lost, or code 1 or 3 without data, only a Snackbar is shown.
        // The input was still cleared above.
        if (uri == null && !imageFromCamera) {
            Snackbar.make(messagesListView, "No picture chosen", Snackbar.LENGTH_SHORT).show()
        } else {
            // A null MIME type sends nothing, and a type that is neither image nor video is
            // ignored.
            if(requestCode == 1 && uri != null) {
                val cr = requireActivity().contentResolver
                cr?.getType(uri)?.let {
                    if (it.startsWith("image")) {
                        chatHelper.sendPhotoMessage(uri)
                    }
                }

                val cr2 = requireActivity().contentResolver
                cr2?.getType(uri)?.let {
                    if (it.startsWith("video")) {
                        chatHelper.sendVideoMessage(uri)
                    }
                }
            }
            else if (requestCode == 2) {
                // Sends the file the camera wrote into, not the intent data.
                photoUri?.let {
                    chatHelper.sendPhotoMessage(it)
                }
            }
            // Request code 3 is the audio pick.
            else if (requestCode == 3 && uri != null) {
                // Audio picks go straight to sendAudioMessage without a MIME check.
                chatHelper.sendAudioMessage(uri)
            }

            // The reply reset runs only when something could be sent, not on the Snackbar path.
            chatHelper.cancelReply()
            chatHelper.inputState.messages.clear()
            chatRootView.chatInputView.setReplyId(-1)
        }
    }

    /**
     * Each contact is sent as its own message, in list order. An empty list sends nothing but
     * still hides the overlay, clears the input and resets the reply.
     */
    override fun onContactsSelected(contacts: ArrayList<User>) {
        timber.log.Timber.d("Selected Contacts count ${contacts.size}")

        chatRootView.hideOverlay()

        Handler().postDelayed({
            chatRootView.clearInput()
        }, 210)

        for (contact in contacts) {
            chatHelper.sendContactMessage(contact)
        }

        chatHelper.inputState.messages.clear()
        chatHelper.cancelReply()
        chatRootView.chatInputView.setReplyId(-1)
    }
}
