/*
 * Shows a user's profile screen with phone number, name, status line and avatar, plus actions for
 * chat, call, shared media and viewing the full photo. newInstance writes the user into the
 * arguments, where onViewCreated reads it back. onViewCreated wires the click handlers, installs a
 * UserProfilePhotoDrawable on the avatar view, subscribes to user updates and then binds the
 * argument once. bindUser fills every view from a User and serves both that first bind and each
 * matching update, so it must run only after the drawable has been installed.
 */
package uz.gap.messenger.ui.fragments

import android.graphics.Rect
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.Toolbar
import com.google.android.material.floatingactionbutton.FloatingActionButton
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import uz.gap.messenger.GapApplication
import uz.gap.messenger.R
import uz.gap.messenger.ViewIds
import uz.gap.messenger.connection.updates.NotificationCenter
import uz.gap.messenger.dataLayer.Dialog2
import uz.gap.messenger.dataLayer.TargetPeer
import uz.gap.messenger.dataLayer.User
import uz.gap.messenger.dataLayer.UserConversation
import uz.gap.messenger.ext.PhoneUtils
import uz.gap.messenger.ext.cancelOnDestroy
import uz.gap.messenger.ext.fragmentDpToPx
import uz.gap.messenger.ext.subscribeKt
import uz.gap.messenger.thumbnail.ImageRequest
import uz.gap.messenger.thumbnail.PictureLoader
import uz.gap.messenger.ui.base.BaseFragment
import uz.gap.messenger.ui.base.Navigable
import uz.gap.messenger.ui.components.UserProfilePhotoDrawable
import uz.gap.messenger.ui.controllers.UserViewModel

class UserProfileFragment : BaseFragment() {

    companion object {
        /**
         * The "user" key must match the one onViewCreated reads back.
         */
        fun newInstance(user: User): UserProfileFragment {
            val fragment = UserProfileFragment().apply {
                arguments = Bundle().apply { putParcelable("user", user) }
            }
            return fragment
        }
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        return LayoutInflater.from(context).inflate(R.layout.fragment_user_profile, container, false)
    }

    /**
     * Looks every view up again on each call and overwrites all fields, so repeated updates for
     * the same user replace what is shown.
     */
    private fun bindUser(user: User) {
        val textViewPhoneNumber = requireView().findViewById<AppCompatTextView>(ViewIds.textViewPhoneNumber)
        textViewPhoneNumber.text = PhoneUtils.formatPhoneNumber(user.phone)

        val textViewTitle = requireView().findViewById<AppCompatTextView>(ViewIds.textViewTitle)
        textViewTitle.text = user.displayName

        val textViewSubtitle = requireView().findViewById<AppCompatTextView>(ViewIds.textViewSubtitle)
        textViewSubtitle.text = GapApplication.dataCenterConnection.controller(UserViewModel::class.java).getHumanFriendlyUserStatus(user)

        // The cast relies on onViewCreated having set a UserProfilePhotoDrawable on this view
        // before any bind.
        val profilePhotoDrawable = (requireView().findViewById<AppCompatImageView>(ViewIds.imageViewAvatar).drawable as UserProfilePhotoDrawable)
        // Clears any previously loaded picture before the initials avatar and the photo reference
        // are updated.
        profilePhotoDrawable.setPicture(null)
        profilePhotoDrawable.avatar.setInfo(user)
        profilePhotoDrawable.setPhoto(user.photo)

        user.photo?.let {
            // Requests a round, center-cropped picture 64dp wide.
            val request = ImageRequest(rounded = true, size = fragmentDpToPx(this, 64))
            // Observed with the fragment as lifecycle owner, so picture deliveries stop once the
            // fragment is destroyed.
            PictureLoader.getPictureLiveData(it, request).observe(this, profilePhotoDrawable.pictureObserver)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val toolbar: Toolbar? = requireView().findViewById(ViewIds.toolbar)
        toolbar?.setNavigationIcon(R.drawable.ic_arrow_back)
        toolbar?.setNavigationOnClickListener {
            // Back navigation pops the fragment manager's back stack rather than finishing the
            // activity.
            fragmentManager?.popBackStack()
        }

        // Null when the fragment was created without arguments; every action below then does
        // nothing.
        val user = this@UserProfileFragment.arguments?.getParcelable<User>("user")

        val fab = requireView().findViewById<FloatingActionButton>(ViewIds.fab)
        // The host activity must implement Navigable, otherwise the cast throws when the button is
        // tapped.
        fab.setOnClickListener {
            user?.let {
                (requireActivity() as Navigable).onChatRemoved(UserConversation(Dialog2(TargetPeer.forUser(it.id))))
            }
        }

        requireView().findViewById<FrameLayout>(R.id.layoutCall).setOnClickListener {
            user?.let { (requireActivity() as Navigable).navigateToCall(it) }
        }

        // Installed before the first bindUser below and before the update subscription exists,
        // since bindUser casts the view's drawable to this type.
        val drawable = UserProfilePhotoDrawable(requireContext())
        requireView().findViewById<AppCompatImageView>(ViewIds.imageViewAvatar).setImageDrawable(drawable)
        requireView().findViewById<AppCompatImageView>(ViewIds.imageViewAvatar).setOnClickListener {
            // The viewer opens only when the user has a photo, and the view's drawing rect, in its
            // own coordinates, is handed over with it.
            user?.let { user ->
                user.photo?.also { photo ->
                    val rect = Rect()
                    requireView().findViewById<AppCompatImageView>(ViewIds.imageViewAvatar).getDrawingRect(rect)
                    PhotoViewFragment.showPhoto(requireContext(), rect, photo)
                }

            }
        }

        // Filters each user batch on a single background thread and binds on the main thread;
        // cancelOnDestroy ends the subscription with the fragment. With a null argument no id
        // matches, so nothing is bound.
        NotificationCenter.subscribeTo(NotificationCenter.NotificationPath.UsersPath())
                .cancelOnDestroy(this)
                .observeOn(Schedulers.single())
                .map { users: List<User> -> users.filter { it.id == user?.id } }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeKt(Consumer<List<User>> { users ->
                    users?.firstOrNull()?.also {
                        // Only the first match is bound, and a batch without this user leaves the
                        // screen unchanged.
                        bindUser(it)
                    }
                })

        // Binds from the argument right away so the screen is filled without waiting for an
        // update.
        user?.also { bindUser(it) }

        // Tapping shared media passes this user's peer to the host's onPeerRemoved.
        requireView().findViewById<FrameLayout>(ViewIds.layoutSharedMedia).setOnClickListener {
            user?.let {
                (requireActivity() as Navigable).onPeerRemoved(TargetPeer.forUser(it.id))
            }
        }
    }
}
