/*
 * Shows a caption above a white list of chat members, ordered with the current user first and then
 * by most recent last-seen time. The view is its own LifecycleOwner. Attaching to a window moves
 * it to ON_START and subscribes to user-change notifications. Detaching moves it to ON_STOP, which
 * cancels that subscription. Changed users replace their entry in the adapter's member list, which
 * is then re-sorted. Row click listeners are set when a row attaches and cleared when it detaches:
 * the remove icon drops the user locally and asks the group-chat view model to remove them, and a
 * row tap reports the user to a ChatListener activity.
 */
package uz.gap.messenger.ui.views

import android.app.Activity
import android.graphics.Color
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.widget.TextViewCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import timber.log.Timber
import uz.gap.messenger.GapApplication
import uz.gap.messenger.R
import uz.gap.messenger.ViewIds
import uz.gap.messenger.connection.updates.NotificationCenter
import uz.gap.messenger.dataLayer.TargetPeer
import uz.gap.messenger.dataLayer.User
import uz.gap.messenger.ext.cancelOnDestroy
import uz.gap.messenger.ext.disposeOnDestroy
import uz.gap.messenger.ext.dpToPx
import uz.gap.messenger.ext.getColor
import uz.gap.messenger.ext.setPaddingDp
import uz.gap.messenger.ext.subscribeKt
import uz.gap.messenger.media.attachment.PhotoAttachment
import uz.gap.messenger.thumbnail.ImageRequest
import uz.gap.messenger.thumbnail.PictureLoader
import uz.gap.messenger.ui.base.BaseRecyclerAdapter
import uz.gap.messenger.ui.base.ChatListener
import uz.gap.messenger.ui.components.UserProfilePhotoDrawable
import uz.gap.messenger.ui.controllers.UserViewModel
import uz.gap.messenger.ui.conversation.GroupChatViewModel

class ParticipantsView(private val activity: Activity, val chatId: Long) : LinearLayout(activity),
    LifecycleOwner {

    /**
     * Follows window attachment: ON_START when attached, ON_STOP when detached. The UsersPath
     * subscription is made on each attach and cancelled on ON_STOP of this registry.
     */
    private val viewLifecycleOwner = LifecycleRegistry(this)
    /**
     * Caption with 8dp padding; callers set its text.
     */
    val title = AppCompatTextView(context).apply {
        setPaddingDp(8)
        TextViewCompat.setTextAppearance(this, R.style.TextAppearance_AppCompat_Caption)
    }

    /**
     * One comparator instance is shared by setChatMembers and the update handler, so the current
     * user id is read once, when this view is built.
     */
    private val lastSeenComparator = LastSeenComparator()

    val participants = ParticipantsAdapter()
    /**
     * With clipToPadding off, rows scroll through the 8dp padding instead of being clipped at its
     * edge.
     */
    val participantsContainer = RecyclerView(context).apply {
        setPaddingDp(8)
        clipToPadding = false
        overScrollMode = View.OVER_SCROLL_ALWAYS
        layoutManager = LinearLayoutManager(context)
        adapter = participants
        setBackgroundColor(Color.WHITE)
    }

    /**
     * Child order matters: the title is index 0 and the list index 1, which addAddMembersButton
     * checks and then inserts before.
     */
    init {
        orientation = VERTICAL
        addView(title)
        addView(participantsContainer)
    }

    private fun subscribeToUserUpdates() {
        // Changed users that are members move to the top and the list is re-sorted
        NotificationCenter.subscribeTo(NotificationCenter.NotificationPath.UsersPath())
            .cancelOnDestroy(this, Lifecycle.Event.ON_STOP)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeKt { changedUsers ->
                if (participants.members.isEmpty()) return@subscribeKt
                // Users are matched by id, and changed users that are not already members are
                // ignored.
                changedUsers.forEach changedUser@{user ->
                    val index = participants.members.indexOfFirst { connUser -> connUser.id == user.id }
                    if (index < 0) return@changedUser
                    // The stale entry is replaced by the new User object at the front, then the
                    // whole list is re-sorted. Example: [me, A(50), B(30)] with B now at 90
                    // becomes [B(90), me, A(50)], which sorts to [me, B(90), A(50)]. The adapter
                    // is notified once per matched user.
                    participants.members.apply {
                        removeAt(index)
                        add(0, user)
                        sortWith(lastSeenComparator)
                        participants.notifyDataSetChanged()
                    }

                }
            }
    }

    /**
     * cancelOnDestroy and disposeOnDestroy in this file are tied to this registry.
     */
    override fun getLifecycle(): Lifecycle {
        return viewLifecycleOwner
    }

    fun addAddMembersButton() {
        // Before the button exists, index 1 is the RecyclerView; afterwards it is the tagged
        // button, so repeated calls add nothing.
        if (getChildAt(1).tag == "add-members") return
        Button(context).apply {
            setBackgroundColor(Color.WHITE)
            tag = "add-members"
            text = "Add Member"
            setOnClickListener {
                (activity as? ChatListener)?.apply {
                    // Passes the chat as a peer together with the ids of the members currently in
                    // the list, as a set.
                    onPeerMembersChanged(TargetPeer.forChat(chatId), participants.members.map { it.id }.toHashSet())
                }
            }
            addView(this, 1)
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        viewLifecycleOwner.handleLifecycleEvent(Lifecycle.Event.ON_START)
        // A fresh subscription is made on every attach, because the previous one was cancelled by
        // ON_STOP on detach.
        subscribeToUserUpdates()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        viewLifecycleOwner.handleLifecycleEvent(Lifecycle.Event.ON_STOP)
    }

    /**
     * Replaces the whole set and rebinds all rows so the remove icons' visibility matches it.
     */
    fun setMembersCanBeRemoved(members: List<Long>) {
        participants.usersCanBeRemoved.clear()
        participants.usersCanBeRemoved.addAll(members)
        participants.notifyDataSetChanged()
        Timber.d("SetMembersCanBeRemoved ${members}")
    }

    /**
     * attachToRoot defaults to false because RecyclerView attaches item views itself.
     */
    fun ViewGroup.inflate(layoutId: Int, attachToRoot: Boolean = false): View {
        return LayoutInflater.from(this.context).inflate(layoutId, this, attachToRoot)
    }

    inner class ParticipantsAdapter : RecyclerView.Adapter<ParticipantViewHolder>() {
        /**
         * Backing list, mutated in place both here and by the outer view's update handler.
         */
        internal val members = ArrayList<User>()
        internal val usersCanBeRemoved = HashSet<Long>()
        override fun getItemCount() = members.size

        /**
         * Sorts a copy, so the caller's list is left unchanged.
         */
        fun setChatMembers(chatMembers: List<User>) {
            val participants = chatMembers.sortedWith(lastSeenComparator)
            this.members.clear()
            this.members.addAll(participants)
            notifyDataSetChanged()
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ParticipantViewHolder {
            return ParticipantViewHolder(parent.inflate(R.layout.list_item_contact, false))
        }

        /**
         * Listeners read adapterPosition at click time rather than capturing the bound position,
         * so they follow moves. The range check skips clicks while the position is unknown (-1) or
         * past the end.
         */
        override fun onViewAttachedToWindow(holder: ParticipantViewHolder) {
            super.onViewAttachedToWindow(holder)
            holder.itemView.findViewById<AppCompatImageView>(ViewIds.remove).setOnClickListener {
                holder.adapterPosition.let { position ->
                    if (position < 0 || position >= itemCount)return@setOnClickListener
                    val user = members[position]
                    // The row is removed and animated out before the server request is made. The
                    // request runs on the io scheduler, and its subscription is tied to this
                    // view's lifecycle.
                    members.removeAt(position)
                    notifyItemRemoved(position)
                    GapApplication.dataCenterConnection
                        .of(GroupChatViewModel::class.java)
                        .removeGroupUser(chatId, user.id)
                        .disposeOnDestroy(this@ParticipantsView)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeKt()
                }
            }
            // Tapping the row itself hands that user to the activity's onUserRemoved when the
            // activity is a ChatListener.
            holder.itemView.setOnClickListener {
                holder.adapterPosition.let { position ->
                    if (position < 0 || position >= itemCount) return@setOnClickListener
                    val user = members[position]
                    (activity as? ChatListener)?.onUserRemoved(user)
                }
            }
        }

        override fun onViewDetachedFromWindow(holder: ParticipantViewHolder) {
            super.onViewDetachedFromWindow(holder)
            // Clearing both listeners on detach keeps recycled holders from holding closures over
            // this adapter.
            holder.itemView.setOnClickListener(null)
            holder.itemView.findViewById<AppCompatImageView>(ViewIds.remove).setOnClickListener(null)
        }

        override fun onBindViewHolder(holder: ParticipantViewHolder, position: Int) {
            holder.bind(members[position])
            // The remove icon shows only for ids present in usersCanBeRemoved.
            holder.itemView.findViewById<AppCompatImageView>(ViewIds.remove).visibility =
                if (usersCanBeRemoved.contains(members[position].id)) View.VISIBLE else View.GONE
        }
    }

    // Current user first, then the most recently seen users
    private class LastSeenComparator : Comparator<User> {
        private val currentUserId = GapApplication.dataCenterConnection
            .of(UserViewModel::class.java)
            .currentUserId

        /**
         * The current user ranks first. Otherwise later lastSeen sorts earlier, with a missing
         * first lastSeen treated as 0. Example: first 100, second 200 gives 200.compareTo(100) =
         * 1, so second comes first. If second or its lastSeen is null, the result is -1.
         */
        override fun compare(first: User?, second: User?): Int {
            if (first != null && first.id == currentUserId) return -1
            if (second != null && second.id == currentUserId) return 1
            val lastSeen1 = first?.lastSeen ?: 0
            return second?.lastSeen?.compareTo(lastSeen1) ?: -1
        }
    }

    class ParticipantViewHolder(view: View) : BaseRecyclerAdapter.BaseViewHolder(view) {
        private val controller = GapApplication.dataCenterConnection
            .of(UserViewModel::class.java)

        init {
            // The avatar ImageView is drawn with a software layer.
            itemView.findViewById<ImageView>(ViewIds.avatar).setLayerType(View.LAYER_TYPE_SOFTWARE, null)
        }

        fun bind(user: User) {
            val context = itemView.context

            // Shows the first name alone when the last name is null or empty, otherwise "first
            // last".
            itemView.findViewById<TextView>(ViewIds.title).text =
                "${when {
                    TextUtils.isEmpty(user.lastName) -> user.firstName
                    else -> "${user.firstName} ${user.lastName}"
                }}"

            // Appends the id, for example "Ann Lee (42)".
            itemView.findViewById<TextView>(ViewIds.title).append(" (${user.id})")

            // Online state picks the status text color.
            val isActive = controller.isOnline(user)
            val color =
                (if (isActive) R.color.user_is_online else R.color.user_is_offline).getColor(context)

            itemView.findViewById<TextView>(ViewIds.status).text = controller.getHumanFriendlyUserStatus(user)
            itemView.findViewById<TextView>(ViewIds.status).setTextColor(color)

            // Makes sure the avatar holds a UserProfilePhotoDrawable before bindAvatar reads it;
            // bindAvatar repeats the same check.
            var drawable = itemView.findViewById<ImageView>(ViewIds.avatar).drawable as UserProfilePhotoDrawable?
            if (drawable == null) {
                drawable = UserProfilePhotoDrawable(context)
                itemView.findViewById<ImageView>(ViewIds.avatar).setImageDrawable(drawable)
            }

            bindAvatar(user, user.photo)
        }

        fun bindAvatar(user: User, photo: PhotoAttachment.PhotoFile?) {
            val view = itemView.findViewById<ImageView>(ViewIds.avatar)
            var drawable = view.drawable as UserProfilePhotoDrawable?
            if (drawable == null) {
                val context = itemView.context
                drawable = UserProfilePhotoDrawable(context)
                itemView.findViewById<ImageView>(ViewIds.avatar).setImageDrawable(drawable)
            }

            // The avatar's user is updated on every bind, even when the photo is unchanged.
            drawable.avatar.setUser(user)
            // If the same photo is already bound, the load below is skipped.
            if (drawable.photo == photo) return

            // Cancels any pending load for the previous photo before switching to the new one.
            PictureLoader.cancelPictureTask(drawable.photo, drawable.pictureObserver)
            drawable.photo = user.photo
            drawable.picture = null

            if (user.photo != null) {
                // Requests a picture sized at 48dp in pixels.
                val px = itemView.dpToPx(48)
                val request = ImageRequest(true, px)
                val liveData = PictureLoader.getPictureLiveData(user.photo, request)
                // A cached value is applied synchronously. Otherwise the drawable's observer waits
                // for the load, with this holder as the LifecycleOwner.
                val resource = liveData.value
                if (resource != null) {
                    drawable.picture = resource.picture
                } else {
                    drawable.picture = null
                    liveData.observe(this, drawable.pictureObserver)
                }
            }
        }
    }
}
