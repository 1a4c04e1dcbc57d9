/*
 * Fills in the per-peer hooks of Conversation from a User that is loaded by the dialog's peer id
 * on first access. Titles, photos, description and input access all read that one User. Loading
 * blocks the calling thread, and the cast throws if storage returns something that is not a User.
 * equals and hashCode add the user to the superclass comparison.
 */
package uz.gap.messenger.dataLayer

import uz.gap.messenger.media.attachment.PhotoAttachment

class UserConversation(dialog: Dialog2) : Conversation(dialog) {

    /**
     * Computed once on first access and reused after that.
     */
    val user: User by lazy {
        MessagesStorage.instance.getUserById(dialog.peer.id).blockingGet() as User
    }

    override fun initializeConversationForDialogList() {
        super.initializeConversationForDialogList()
        // loads the lazy user up front
        user
    }

    /**
     * Includes user so that it matches equals; calling it also triggers the user load.
     */
    override fun hashCode(): Int {
        return 31*super.hashCode() + user.hashCode()
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Exact class match, so an instance of another Conversation subclass is never equal.
        if (javaClass != other?.javaClass) return false
        if (!super.equals(other)) return false

        other as UserConversation

        if(user != other.user)
            return false
        return true
    }

    override fun smallPhoto(): PhotoAttachment.PhotoFile? {
        return user.photo
    }

    override fun bigPhoto(): PhotoAttachment.PhotoFile? {
        return user.photoLarge
    }

    override fun getTargetInputAccess(): ChattingPeerInputProvider.TargetPeerInputAccess {
        return ChattingPeerInputProvider.UserAccess(user.id, user.accessHash, user.type)
    }

    override fun targetDescription(): String {
        return user.toString()
    }

    override fun titleFirst(): String? {
        return user.firstName
    }

    override fun titleSecond(): String? {
        return user.lastName
    }

    override fun displayTitle(): String {
        return user.displayName
    }
}
