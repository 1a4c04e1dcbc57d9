package uz.gap.messenger.dataLayer

/**
 * A change to a stored message. This base form carries new content for [message] (an edit, at
 * edit [version]); [replace] false keeps a stored copy that is already there.
 */
open class PeerMessage(val message: Message2?, val version: Long, val replace: Boolean)

/** The server id [newId] that the pending message [oldId] of [peer] got when it was delivered. */
class MessagePeer(val newId: Int, val peer: TargetPeer, val oldId: Long) : PeerMessage(null, oldId, true)
