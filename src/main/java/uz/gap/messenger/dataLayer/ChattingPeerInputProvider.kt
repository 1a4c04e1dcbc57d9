package uz.gap.messenger.dataLayer

import java.io.Serializable

/** Gives the access data a request needs to address a peer. */
interface ChattingPeerInputProvider {

    fun getTargetInputAccess(): TargetPeerInputAccess

    /** A peer as requests address it: its id, access hash (0 when none is needed) and kind. */
    interface TargetPeerInputAccess : Serializable {
        val id: Long
        val accessHash: Long
        val type: Int
    }

    /** A user; [type] is the user's [User.type]. */
    data class UserAccess(override val id: Long, override val accessHash: Long, override val type: Int) : TargetPeerInputAccess

    /** A chat or channel; [type] is the chat's [Chat.type]. */
    data class ChatAccess(override val id: Long, override val accessHash: Long, override val type: Int) : TargetPeerInputAccess
}
