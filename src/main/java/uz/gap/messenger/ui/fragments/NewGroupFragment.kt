/*
 * Builds the screen for creating a group chat from a list of contacts passed in the fragment
 * arguments. The contacts are shown in a list and counted. The user types a title and may pick an
 * avatar from the gallery or the camera through a bottom sheet. onActivityResult stores the chosen
 * image in photoUri and previews it on the avatar drawable. The floating button, shown only while
 * the title is non-empty, passes title, photoUri and contacts to GroupChatViewModel.createGroup
 * and hands the new chat's dialog to the hosting activity.
 */
package uz.gap.messenger.ui.fragments

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.FileProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetDialog
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.dialog_settings.view.*
import kotlinx.android.synthetic.main.fragment_new_group.*
import kotlinx.android.synthetic.main.item_contact.view.*
import uz.gap.messenger.GapApplication
import uz.gap.messenger.R
import uz.gap.messenger.dataLayer.Chat
import uz.gap.messenger.dataLayer.Dialog2
import uz.gap.messenger.dataLayer.MessagesStorage
import uz.gap.messenger.dataLayer.TargetPeer
import uz.gap.messenger.dataLayer.User
import uz.gap.messenger.ext.bindResultTo
import uz.gap.messenger.ext.bindTo
import uz.gap.messenger.ext.dpToPx
import uz.gap.messenger.ext.getColor
import uz.gap.messenger.ext.listen
import uz.gap.messenger.ext.listenResult
import uz.gap.messenger.thumbnail.PictureLoader
import uz.gap.messenger.thumbnail.BitmapHunter.BitmapRequestOptions
import uz.gap.messenger.thumbnail.ImageRequest
import uz.gap.messenger.thumbnail.RemoteFilesManager
import uz.gap.messenger.ui.base.BaseFragment
import uz.gap.messenger.ui.base.BaseRecyclerAdapter
import uz.gap.messenger.ui.base.Navigable
import uz.gap.messenger.ui.components.UserProfilePhotoDrawable
import uz.gap.messenger.ui.controllers.UserViewModel
import uz.gap.messenger.ui.conversation.GroupChatViewModel

class NewGroupFragment : BaseFragment() {
    companion object {
        /**
         * Stores the contacts under the "contacts" key, which onViewCreated reads back, so both
         * places must use the same key.
         */
        fun newInstance(contacts: ArrayList<User>): NewGroupFragment {
            val fragment = NewGroupFragment()
            val args = Bundle()
            args.putParcelableArrayList("contacts", contacts)
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * Image chosen from either source; null means createGroup gets no photo. Unlike cameraUri, it
     * is not written to the saved state.
     */
    private var photoUri: Uri? = null
    /**
     * File the camera app writes to. It is set before the camera starts and kept in the saved
     * state, because the camera result is read from this field rather than from the result intent.
     */
    private var cameraUri: Uri? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return LayoutInflater.from(context).inflate(R.layout.fragment_new_group, container, false)
    }

    /**
     * Created once per fragment instance; onViewCreated replaces its data each time the view is
     * built.
     */
    private val adapter = ContactsListAdapter()
    private var bottomSheetView: View? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        toolbar?.apply {
            setNavigationIcon(R.drawable.ic_arrow_back)
            setNavigationOnClickListener {
                this@NewGroupFragment.fragmentManager?.popBackStack()
            }
        }
        recyclerView.adapter = adapter
        recyclerView.layoutManager = LinearLayoutManager(requireContext())
        imageViewAvatar.setImageDrawable(UserProfilePhotoDrawable(requireContext()))
        // Missing arguments give an empty list. The label counts contacts plus one, so 3 contacts
        // show "4 members" and no contacts show "1 members".
        val contacts = arguments?.getParcelableArrayList<User>("contacts") ?: arrayListOf<User>()
        textViewMembers.text = "${contacts.size + 1} members"

        // The bottom sheet reuses the dialog_settings layout with its open and delete rows hidden,
        // which leaves only the gallery and camera rows.
        val dialog = BottomSheetDialog(requireContext())
        bottomSheetView = LayoutInflater.from(requireContext()).inflate(R.layout.dialog_settings, null, false)
        bottomSheetView?.layoutOpen?.visibility = View.GONE
        bottomSheetView?.layoutDelete?.visibility = View.GONE
        bottomSheetView?.layoutGallery?.setOnClickListener {
            dialog.dismiss()
            val pickPhoto = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
            pickPhoto.type = "image/*"
            // Request code 1 is matched by the gallery branch in onActivityResult.
            startActivityForResult(Intent.createChooser(pickPhoto, "Choose photo"), 1)
        }
        bottomSheetView?.layoutCamera?.setOnClickListener {
            dialog.dismiss()
            // Creates an empty temp file in the photo attachments directory and exposes it through
            // the FileProvider authority so the camera app can write to it.
            cameraUri = FileProvider.getUriForFile(requireContext(), "uz.gap.messenger.files", createTempFile(directory = RemoteFilesManager.getAttachmentsDir(RemoteFilesManager.FileType.PHOTO)))
            val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                .putExtra(MediaStore.EXTRA_OUTPUT, cameraUri)
            // Request code 2 is matched by the camera branch in onActivityResult.
            startActivityForResult(Intent.createChooser(intent, "Capture AttachmentMedia"), 2)
        }
        bottomSheetView?.let {
            dialog.setContentView(it)
        }

        editTextName.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(p0: Editable?) {
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            // Shows the button only while the title has text; the click handler checks the title
            // again before creating the group.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if ((s?.length ?: 0) > 0) {
                    fab.show()
                } else {
                    fab.hide()
                }
            }
        })

        val users = contacts
        fab.setOnClickListener {
            val title = editTextName.text.toString()
            if (title.isNotEmpty()) {
                // Group creation runs on the io scheduler and its result is delivered on the main
                // thread. The emitted Chat's id becomes a TargetPeer whose dialog is passed to
                // onChatRemoved. The cast throws if the activity is not Navigable.
                GapApplication.app.of(GroupChatViewModel::class.java)
                    .createGroup(title, photoUri, users)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .bindTo(this)
                    .listen(Consumer<Chat> {
                        (activity as Navigable).onChatRemoved(MessagesStorage.instance.obtainDialog(Dialog2(TargetPeer.fromId(it.id))))
                    })
            }
        }

        // The preview code in onActivityResult casts the avatar's drawable to
        // UserProfilePhotoDrawable, so the avatar must keep a drawable of this type.
        imageViewAvatar.setImageDrawable(UserProfilePhotoDrawable(requireContext()))
        imageViewAvatar.setOnClickListener {
            dialog.show()
        }

        adapter.data = contacts
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled pick leaves photoUri and the preview unchanged.
        if (resultCode != Activity.RESULT_OK) return
        when (requestCode) {
            1 -> {
                // Without a returned Uri, nothing changes.
                val selectedImage = data?.data ?: return
                photoUri = selectedImage
                // Decodes the image at the avatar view's width and sets it on the drawable on the
                // main thread. If the drawable is not a UserProfilePhotoDrawable, the bitmap is
                // dropped.
                PictureLoader.loadPictureFromUri(
                    selectedImage,
                    ImageRequest(
                        true, imageViewAvatar.width, options = BitmapRequestOptions(
                            imageViewAvatar.width, 0
                        )
                    )
                )
                    .observeOn(AndroidSchedulers.mainThread())
                    .bindResultTo(this)
                    .listenResult(Consumer<Bitmap> { picture ->
                        (imageViewAvatar.drawable as? UserProfilePhotoDrawable)?.picture = picture
                    })
            }
            2 -> {
                // If cameraUri was never set or not restored, the result is ignored.
                val uri = cameraUri ?: return
                photoUri = uri
                PictureLoader.loadPictureFromUri(
                    uri,
                    ImageRequest(
                        true, imageViewAvatar.width, options = BitmapRequestOptions(
                            imageViewAvatar.width, 0
                        )
                    )
                )
                    .observeOn(AndroidSchedulers.mainThread())
                    .bindResultTo(this)
                    .listenResult(Consumer<Bitmap> { picture ->
                        (imageViewAvatar.drawable as? UserProfilePhotoDrawable)?.picture = picture
                    })
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Restores the camera target after recreation, so a photo taken while the fragment was
        // destroyed can still be found.
        cameraUri = savedInstanceState?.getParcelable<Uri>("cameraUri")
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putParcelable("cameraUri", cameraUri)
    }

    /**
     * Shows the group's contacts, each with name, status and avatar. Row clicks are forwarded only
     * when a callback is set.
     */
    class ContactsListAdapter : RecyclerView.Adapter<ContactsListAdapter.ContactHolder>() {
        interface Callback {
            fun onContactSelected(user: User)
        }

        var data: List<User> = arrayListOf()
            set(value) {
                field = value
                notifyDataSetChanged()
            }

        public var callback: Callback? = null

        override fun getItemCount(): Int {
            return data.size
        }

        override fun onBindViewHolder(holder: ContactHolder, position: Int) {
            holder.bind(data[position])
            holder.itemView.setOnClickListener {
                // Looks up the user by the position captured at bind time.
                callback?.onContactSelected(data[position])
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ContactHolder {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.item_contact, parent, false)
            return ContactHolder(view)
        }


        inner class ContactHolder(view: View) : BaseRecyclerAdapter.BaseViewHolder(view) {
            /**
             * One drawable per holder is reused across binds, so it remembers which photo it last
             * showed.
             */
            private val avatarDrawable = UserProfilePhotoDrawable(view.context)

            init {
                itemView.imageViewAvatar.setImageDrawable(avatarDrawable)
                itemView.imageViewAvatar.setLayerType(View.LAYER_TYPE_SOFTWARE, null)
            }


            fun bind(user: User) {
                // Picks the online or offline colour for the status line from the user's current
                // online state.
                val statusColor = if (GapApplication.app.of(UserViewModel::class.java).isOnline(user)) R.color.user_is_online else R.color.user_is_offline
                itemView.textViewPhoneNumber.setTextColor(statusColor.getColor(itemView.context))
                itemView.textViewUserName.text = user.name
                itemView.textViewPhoneNumber.text = GapApplication.app.of(UserViewModel::class.java).getHumanFriendlyUserStatus(user)

                avatarDrawable.avatar.setInfo(user.id, user.firstName, user.lastName)
                // Rebinding a user with the same photo keeps the current picture and its pending
                // load.
                if (avatarDrawable.photo == user.photo) return
                // When a row is recycled from user A to user B, A's picture is cleared and A's
                // load is cancelled. This keeps A's image off B's row.
                avatarDrawable.picture = null
                PictureLoader.cancelPictureTask(avatarDrawable.photo, avatarDrawable.pictureObserver)
                avatarDrawable.photo = user.photo
                val file = user.photo
                if (file != null) {
                    // The avatar is requested at 48dp converted to pixels.
                    val size = itemView.dpToPx(48)
                    // The holder itself is passed as the lifecycle owner for the picture observer.
                    PictureLoader.getPictureLiveData(file, ImageRequest(true, size)).observe(this, avatarDrawable.pictureObserver)
                }
            }
        }
    }
}
