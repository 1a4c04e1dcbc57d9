/*
 * Shows the current user's profile (phone number, name, status and avatar) and lets them view,
 * replace or delete the profile photo from a bottom sheet. onViewCreated builds the sheet, wires
 * the clicks and installs the avatar drawable. It then loads the current user once from storage
 * and follows user update notifications, filtered down to the current user. Every path, including
 * the results of deletePhoto and setSelfPhoto, ends in setUser, which refreshes the texts, the
 * avatar and the sheet rows. Gallery picks (request 1) and camera captures (request 2) come back
 * through onActivityResult, which shows a local preview and uploads the photo.
 */
package uz.gap.messenger.ui.fragments

import android.app.Activity
import android.content.Intent
import android.graphics.Rect
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.Toolbar
import androidx.core.content.FileProvider
import androidx.lifecycle.LiveData
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.floatingactionbutton.FloatingActionButton
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers
import timber.log.Timber
import uz.gap.messenger.GapApplication
import uz.gap.messenger.R
import uz.gap.messenger.ViewIds
import uz.gap.messenger.connection.updates.NotificationCenter
import uz.gap.messenger.dataLayer.MessagesStorage
import uz.gap.messenger.dataLayer.User
import uz.gap.messenger.ext.PhoneUtils
import uz.gap.messenger.ext.bind
import uz.gap.messenger.ext.bindToLifeCycle
import uz.gap.messenger.ext.subscribeKt
import uz.gap.messenger.ext.toPixels
import uz.gap.messenger.thumbnail.PictureLoaded
import uz.gap.messenger.thumbnail.PictureLoader
import uz.gap.messenger.thumbnail.RemoteFilesManager
import uz.gap.messenger.thumbnail.BitmapHunter.BitmapRequestOptions
import uz.gap.messenger.thumbnail.ImageRequest
import uz.gap.messenger.media.attachment.PhotoAttachment
import uz.gap.messenger.ui.base.BaseFragment
import uz.gap.messenger.ui.base.ChatListener
import uz.gap.messenger.ui.components.UserProfilePhotoDrawable
import uz.gap.messenger.ui.controllers.UserViewModel

class SettingsFragment : BaseFragment() {

    /**
     * Content of the bottom sheet, inflated in onViewCreated. Before that it is null, so setUser's
     * safe calls skip the row visibility updates.
     */
    private var bottomSheetView: View? = null

    companion object {
        fun newInstance(): SettingsFragment {
            val fragment = SettingsFragment()
            return fragment
        }
    }

    /**
     * Content URI given to the camera as EXTRA_OUTPUT. Request 2 reads the captured image from
     * here rather than from the result intent, so it is saved in onSaveInstanceState and restored
     * in onCreate.
     */
    private var photoUri: Uri? = null
    /**
     * Large photo of the last user passed to setUser. The open row uses it, and a null value hides
     * both the open and delete rows.
     */
    private var photoFile: PhotoAttachment.PhotoFile? = null
    /**
     * Picture source the avatar drawable currently observes, so the next setUser can detach from it.
     */
    private var pictureLiveData: LiveData<PictureLoaded>? = null

    /**
     * Must run only while the view exists, because requireView throws otherwise. It also relies on
     * onViewCreated having installed a UserProfilePhotoDrawable, since the cast below fails for
     * any other drawable.
     */
    private fun setUser(user: User) {
        photoFile = user.photoLarge
        if (photoFile != null) {
            bottomSheetView?.findViewById<FrameLayout>(ViewIds.layoutOpen)?.visibility = View.VISIBLE
            bottomSheetView?.findViewById<FrameLayout>(ViewIds.layoutDelete)?.visibility = View.VISIBLE
        } else {
            bottomSheetView?.findViewById<FrameLayout>(ViewIds.layoutOpen)?.visibility = View.GONE
            bottomSheetView?.findViewById<FrameLayout>(ViewIds.layoutDelete)?.visibility = View.GONE
        }
        requireView().findViewById<AppCompatTextView>(ViewIds.textViewPhoneNumber)
            .text = PhoneUtils.formatPhoneNumber(user.phoneNumber)
        requireView().findViewById<AppCompatTextView>(ViewIds.textViewTitle).text = user.displayName
        requireView().findViewById<AppCompatTextView>(ViewIds.textViewSubtitle).text = GapApplication.getDataCenterConnection()
            .of(UserViewModel::class.java).getHumanFriendlyUserStatus(user)
        val avatarView = requireView().findViewById<AppCompatImageView>(ViewIds.imageViewAvatar)
        val profilePhotoDrawable = avatarView.drawable as UserProfilePhotoDrawable
        // Drops any local preview set by onActivityResult, so the avatar now follows the stored
        // user's photo or the placeholder from avatarDrawable.
        profilePhotoDrawable.picture = null
        profilePhotoDrawable.avatarDrawable.setUser(user)

        profilePhotoDrawable.photo = user.photo
        // Detaches from the previous picture source first. Otherwise a slower load of an older
        // photo could still overwrite the avatar later. When the user has no photo,
        // pictureLiveData stays null.
        pictureLiveData?.removeObserver(profilePhotoDrawable.pictureObserver)
        pictureLiveData = null
        user.photo?.also {
            // Requests a rounded 64 dp image converted to pixels. It is observed with
            // viewLifecycleOwner, so delivery stops when the view is destroyed.
            pictureLiveData = PictureLoader
                .getPictureLiveData(it, ImageRequest(rounded = true, size = requireContext().toPixels(64)))
                .also { liveData -> liveData.observe(viewLifecycleOwner, profilePhotoDrawable.pictureObserver) }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return LayoutInflater.from(context).inflate(R.layout.fragment_settings, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val toolbar = requireView().findViewById<Toolbar>(ViewIds.toolbar)

        toolbar?.setNavigationIcon(R.drawable.ic_arrow_back)
        toolbar?.setNavigationOnClickListener {
            fragmentManager?.popBackStack()
        }


        // A new dialog and sheet view are made for each view creation, so bottomSheetView always
        // points at the sheet of the current view.
        val bottomSheet = BottomSheetDialog(requireContext())
        bottomSheetView = LayoutInflater.from(requireContext()).inflate(R.layout.dialog_settings, null, false)
        bottomSheetView?.findViewById<FrameLayout>(ViewIds.layoutOpen)?.setOnClickListener {
            bottomSheet.dismiss()
            val rect = Rect()
            // getDrawingRect gives the avatar's bounds in its own coordinates, not its screen
            // position. The rect is handed to showPhoto together with the large photo, which is
            // non-null whenever this row is visible.
            requireView().findViewById<AppCompatImageView>(ViewIds.imageViewAvatar).getDrawingRect(rect)
            photoFile?.also {
                PhotoViewFragment.showPhoto(requireContext(), rect, it)
            }
        }
        bottomSheetView?.findViewById<FrameLayout>(ViewIds.layoutGallery)?.setOnClickListener {
            bottomSheet.dismiss()
            // The picked image's URI comes back as the result intent's data, handled under request
            // code 1.
            val intent = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
            intent.setType("image/*")
            startActivityForResult(Intent.createChooser(intent, "Choose photo"), 1)
        }
        bottomSheetView?.findViewById<FrameLayout>(ViewIds.layoutCamera)?.setOnClickListener {
            bottomSheet.dismiss()
            // Creates an empty temp file in the photo attachments directory and exposes it through
            // the FileProvider authority, so the camera app can write into it.
            photoUri = FileProvider.getUriForFile(
                requireContext(), "uz.gap.messenger.files",
                createTempFile(directory = RemoteFilesManager.getAttachmentsDir(RemoteFilesManager.FileType.PHOTO))
            )
            startActivityForResult(
                Intent.createChooser(
                    Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                        .putExtra(MediaStore.EXTRA_OUTPUT, photoUri), "Capture AttachmentMedia"
                ),
                2
            )
        }
        bottomSheetView?.findViewById<FrameLayout>(ViewIds.layoutDelete)?.setOnClickListener {
            bottomSheet.dismiss()
            val avatarView = requireView().findViewById<AppCompatImageView>(ViewIds.imageViewAvatar)
            val profilePhotoDrawable = avatarView.drawable as UserProfilePhotoDrawable
            // Clears the preview at once. The user emitted by deletePhoto then goes through
            // setUser, which hides the open and delete rows when photoLarge is null.
            profilePhotoDrawable.picture = null
            GapApplication
                .getDataCenterConnection()
                .of(UserViewModel::class.java)
                .deletePhoto()
                .bindToLifeCycle(this)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeKt { user ->
                    setUser(user)
                }
        }
        // The sheet gets its content only after inflation has succeeded.
        bottomSheetView?.let {
            bottomSheet.setContentView(it)
        }

        requireView().findViewById<FloatingActionButton>(ViewIds.fab).setOnClickListener {
            // The host activity must implement ChatListener. The nullable cast only lets a missing
            // activity through; an activity of any other type makes the cast throw.
            val listener = activity as ChatListener?
            listener?.onSettingsFabClicked()
        }

        requireView().findViewById<FrameLayout>(ViewIds.layoutDataAndStorage).setOnClickListener {
            val listener = activity as ChatListener?
            listener?.openDataAndStorage()
        }

        // The drawable must be in place before any setUser or result handler runs, since each one
        // casts to UserProfilePhotoDrawable.
        val avatarView = requireView().findViewById<AppCompatImageView>(ViewIds.imageViewAvatar)
        avatarView.setImageDrawable(
            UserProfilePhotoDrawable(
                requireContext()
            )
        )
        requireView().findViewById<AppCompatImageView>(ViewIds.imageViewAvatar)
            .setOnClickListener(BottomSheetOpener(bottomSheet))

        // Reads the current user once on the io scheduler and applies the result on the main
        // thread.
        MessagesStorage
            .instance
            .getUser(
                GapApplication.getDataCenterConnection().of(UserViewModel::class.java)
                    .currentUserId
            )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeKt {
                Timber.d("User found")
                // Skips the update if the view is already gone when the read finishes, because
                // setUser needs requireView.
                if (view != null) setUser(it)
            }

        // Refreshes the profile when the current user is updated
        NotificationCenter.subscribeTo(NotificationCenter.NotificationPath.UsersPath())
            .bind(this)
            .observeOn(Schedulers.io())
            .map(CurrentUserFilter.instance)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeKt { result ->
                result.firstOrNull()?.also { user ->
                    setUser(user)
                }
            }
    }

    /**
     * Opens the prepared sheet on each avatar tap. Rows are shown or hidden only by setUser.
     */
    private class BottomSheetOpener(private val sheet: BottomSheetDialog) : View.OnClickListener {
        override fun onClick(view: View) {
            sheet.show()
        }
    }

    /**
     * Stateless, so the one shared instance is reused for every notification. It runs on the io
     * scheduler chosen before map in onViewCreated.
     */
    private class CurrentUserFilter : Function<List<User>, List<User>> {
        companion object {
            val instance = CurrentUserFilter()
        }

        /**
         * Keeps only the users whose id equals currentUserId, which is looked up again for each
         * entry. For example, [A, me, B] becomes [me], and an empty batch becomes an empty list,
         * which the subscriber ignores through firstOrNull.
         */
        override fun apply(t: List<User>): List<User> {
            val result = mutableListOf<User>()
            t.forEach { user ->
                if (user.id == GapApplication.getDataCenterConnection()
                        .of(UserViewModel::class.java).currentUserId
                ) {
                    result.add(user)
                }
            }
            return result
        }
    }

    /**
     * Only RESULT_OK is handled, so a cancelled pick or capture changes nothing. Both request
     * codes preview the image locally and upload it through setSelfPhoto.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                // The camera writes into photoUri, so the captured image is read from that URI.
                2 -> {
                    photoUri?.also { uri ->
                        PictureLoader
                            .loadPictureFromUri(
                                uri, ImageRequest(
                                    rounded = true,
                                    size = requireView().findViewById<AppCompatImageView>(ViewIds.imageViewAvatar).width,
                                    options = BitmapRequestOptions(
                                        width = requireView().findViewById<AppCompatImageView>(ViewIds.imageViewAvatar).width,
                                        height = 0
                                    )
                                )
                            )
                            .observeOn(AndroidSchedulers.mainThread())
                            .bindToLifeCycle(this)
                            .subscribeKt { picture ->
                                val avatarView = requireView().findViewById<AppCompatImageView>(ViewIds.imageViewAvatar)
                                val profilePhotoDrawable = avatarView.drawable as UserProfilePhotoDrawable
                                profilePhotoDrawable.picture = picture
                            }


                        // Runs independently of the preview load. When the upload emits the user,
                        // setUser clears the preview and switches the avatar to the stored photo.
                        GapApplication.getDataCenterConnection()
                            .of(UserViewModel::class.java)
                            .setSelfPhoto(uri)
                            .bindToLifeCycle(this)
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribeKt {
                                setUser(it)
                            }

                    }
                }

                // The gallery returns the chosen image as data.data. A null intent or a null URI
                // does nothing.
                1 -> {
                    data?.data?.also { uri ->
                        PictureLoader
                            .loadPictureFromUri(
                                uri, ImageRequest(
                                    rounded = true,
                                    size = requireView().findViewById<AppCompatImageView>(ViewIds.imageViewAvatar).width,
                                    options = BitmapRequestOptions(
                                        width = requireView().findViewById<AppCompatImageView>(ViewIds.imageViewAvatar).width,
                                        height = 0
                                    )
                                )
                            )
                            .observeOn(AndroidSchedulers.mainThread())
                            .bindToLifeCycle(this)
                            .subscribeKt { picture ->
                                val avatarView = requireView().findViewById<AppCompatImageView>(ViewIds.imageViewAvatar)
                                val profilePhotoDrawable = avatarView.drawable as UserProfilePhotoDrawable
                                profilePhotoDrawable.picture = picture
                            }
                        GapApplication.getDataCenterConnection()
                            .of(UserViewModel::class.java)
                            .setSelfPhoto(uri)
                            .bindToLifeCycle(this)
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribeKt {
                                setUser(it)
                            }
                    }
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Restores the camera target when the fragment is recreated while the camera app is open,
        // so request 2 can still find the file.
        photoUri = savedInstanceState?.getParcelable<Uri>("photoUri")
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putParcelable("photoUri", photoUri)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
