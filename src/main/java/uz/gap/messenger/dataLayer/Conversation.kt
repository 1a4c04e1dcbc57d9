package uz.gap.messenger.dataLayer

import uz.gap.messenger.media.attachment.PhotoAttachment

/**
 * A dialog as the screens show it: its [target], title and photo. Subclasses load what the
 * dialog row lacks (the user, the chat) from storage, so their members may block.
 */
abstract class Conversation(val dialog: Dialog2) : ChattingPeerInputProvider {

    val target: TargetPeer get() = dialog.peer

    fun dialog(): Dialog2 = dialog

    /** Loads what the dialog list shows besides the dialog itself; call it off the main thread. */
    open fun initializeConversationForDialogList() {}

    open fun smallPhoto(): PhotoAttachment.PhotoFile? = null

    open fun bigPhoto(): PhotoAttachment.PhotoFile? = null

    open fun targetDescription(): String = target.toString()

    open fun titleFirst(): String? = dialog.title

    open fun titleSecond(): String? = null

    open fun displayTitle(): String = dialog.title.orEmpty()

    override fun equals(other: Any?): Boolean =
        other is Conversation && javaClass == other.javaClass && dialog == other.dialog

    override fun hashCode(): Int = dialog.hashCode()

    companion object {
        /** The conversation kind for the dialog's peer; null for a peer type it does not know. */
        @JvmStatic
        fun create(dialog: Dialog2): Conversation? = when (dialog.peer.type) {
            TargetPeer.USER -> UserConversation(dialog)
            TargetPeer.CHAT, TargetPeer.CHANNEL -> ChatConversation(dialog)
            else -> null
        }
    }
}
