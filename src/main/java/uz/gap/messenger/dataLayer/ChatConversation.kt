package uz.gap.messenger.dataLayer

import uz.gap.messenger.media.attachment.PhotoAttachment

/** The conversation of a chat or channel. Its [chat] is read from storage on first use, and again while none is stored. */
class ChatConversation(dialog: Dialog2) : Conversation(dialog) {

    private var storedChat: Chat? = null

    /** The stored chat, or null while it has not been saved. */
    val chat: Chat? get() = storedChat ?: MessagesStorage.instance.getChat(dialog.peer.id).also { storedChat = it }

    /** Loads the chat and puts its stored members into [Dialog2.participants]. */
    override fun initializeConversationForDialogList() {
        super.initializeConversationForDialogList()
        dialog.participants = MessagesStorage.instance.getChatMembers(dialog.peer.id)
        chat
    }

    override fun smallPhoto(): PhotoAttachment.PhotoFile? = chat?.photo

    override fun bigPhoto(): PhotoAttachment.PhotoFile? = chat?.photoLarge

    override fun getTargetInputAccess(): ChattingPeerInputProvider.TargetPeerInputAccess =
        ChattingPeerInputProvider.ChatAccess(dialog.peer.id, chat?.accessHash ?: 0L,
            chat?.type ?: if (dialog.peer.type == TargetPeer.CHANNEL) 3 else 1)

    override fun targetDescription(): String = chat?.toString() ?: dialog.toString()

    override fun titleFirst(): String? = displayTitle()

    override fun displayTitle(): String = chat?.title ?: dialog.title.orEmpty()
}
