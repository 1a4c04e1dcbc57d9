/*
 * Converts incoming update envelopes into TimelineManager.Diffs and applies them through
 * UpdatesCenter. handleBigUpdates builds one Diffs for each envelope class and passes it to
 * proceedDifferenceUpdate, which calls UpdatesCenter.applyUpdates. It then returns either the
 * Diffs timeline or UpdatesCenter.emptyTimeline, depending on the Boolean that
 * proceedDifferenceUpdate returns. supportedBigUpdates lists the same six envelope classes that
 * the when expression matches.
 */
package uz.gap.messenger.connection.updates

import android.annotation.SuppressLint
import kotlin.reflect.KClass
import uz.gap.messenger.GapApplication
import uz.gap.messenger.connection.TimelineManager
import uz.gap.messenger.dataLayer.Message2
import uz.gap.messenger.dataLayer.MessageDeliveryState
import uz.gap.messenger.dataLayer.MessagesHelper
import uz.gap.messenger.dataLayer.TargetPeer
import uz.gap.messenger.ui.controllers.UserViewModel
import codec.frame.Messages

class ComplexUpdatesDispatcher : UpdateHandler<ComplexUpdatesDispatcher.Nothing>() {

    companion object

    /**
     * Inside this class the name Nothing means this nested class, not kotlin.Nothing, so the type
     * argument above is an ordinary event type that can be instantiated.
     */
    class Nothing : UpdateHandler.UpdateEvent

    val handlers = ArrayList<UpdateHandler<*>>()

    /**
     * For example, an UpdateShortMessage with id 5 from userId 42 gives one Message2 with id 5L,
     * peer TargetPeer(42, 0), sender 42 and the current user's id as receiver. An
     * UpdateShortChatMessage from fromId 42 in chatId 7 gives peer TargetPeer(7, 1), sender 42 and
     * receiver 7. Any other envelope falls to the else branch, which marks the Diffs empty and
     * passes no timeline.
     */
    override fun handleBigUpdates(update: Messages.Envelope): Messages.ExtendedEntry {
        // Each wire variant becomes one Diffs. Only the two short message variants carry a
        // Message2, stored as already DELIVERED. The timeline cast throws ClassCastException if
        // the update's timeline is not a Messages.ExtendedEntry.
        val diffs = when (update) {
            is Messages.UpdateShort -> TimelineManager.Diffs(
                    newMessages = emptyList(),
                    chats = emptyList(),
                    users = emptyList(),
                    otherUpdates = listOf(update.update),
                    timeline = update.timeline as Messages.ExtendedEntry
            )
            is Messages.UpdateShortCombined -> TimelineManager.Diffs(
                    newMessages = emptyList(),
                    chats = update.chats,
                    users = update.users,
                    otherUpdates = listOf(update.update),
                    timeline = update.timeline as Messages.ExtendedEntry
            )
            is Messages.UpdatesCombined -> TimelineManager.Diffs(
                    newMessages = emptyList(),
                    chats = update.chats,
                    users = update.users,
                    otherUpdates = update.updates,
                    timeline = update.timeline as Messages.ExtendedEntry
            )
            is Messages.Updates -> TimelineManager.Diffs(
                    newMessages = emptyList(),
                    chats = update.chats,
                    users = update.users,
                    otherUpdates = update.updates,
                    timeline = update.timeline as Messages.ExtendedEntry
            )
            // Private message: sent by the peer user to the current user
            is Messages.UpdateShortMessage -> TimelineManager.Diffs(
                    newMessages = listOf(
                            Message2(update.id.toLong(), TargetPeer(update.userId, 0), MessagesHelper.setInitialMessageFlags(false, true), update.userId, GapApplication.getDataCenterConnection().of(UserViewModel::class.java).currentUserId, update.date, update.message, deliveryState = MessageDeliveryState.DELIVERED)
                    ),
                    chats = emptyList(),
                    users = emptyList(),
                    otherUpdates = emptyList(),
                    timeline = update.timeline as Messages.ExtendedEntry
            )
            // Group message: sent by a user into the chat
            is Messages.UpdateShortChatMessage -> TimelineManager.Diffs(
                    newMessages = listOf(
                            Message2(update.id.toLong(), TargetPeer(update.chatId, 1), MessagesHelper.setInitialMessageFlags(false, true), update.fromId, update.chatId, update.date, update.message, deliveryState = MessageDeliveryState.DELIVERED)
                    ),
                    chats = emptyList(),
                    users = emptyList(),
                    otherUpdates = emptyList(),
                    timeline = update.timeline as Messages.ExtendedEntry
            )
            else -> TimelineManager.Diffs(
                    newMessages = emptyList(),
                    chats = emptyList(),
                    users = emptyList(),
                    otherUpdates = emptyList(),
                    empty = true
            )
        }
        // proceedDifferenceUpdate returns true after applying, so the Diffs timeline comes back.
        // UpdatesCenter.emptyTimeline is returned only if that method reports false.
        return if (proceedDifferenceUpdate(diffs)) diffs.timeline else UpdatesCenter.emptyTimeline
    }

    /**
     * Keep this list in step with the when branches in handleBigUpdates. A class listed here
     * without a matching branch there becomes an empty Diffs through the else case.
     */
    override fun supportedBigUpdates(): Array<KClass<out Messages.Envelope>> = arrayOf(
            Messages.UpdateShort::class,
            Messages.UpdateShortCombined::class,
            Messages.UpdatesCombined::class,
            Messages.Updates::class,
            Messages.UpdateShortMessage::class,
            Messages.UpdateShortChatMessage::class
    )

    /**
     * Hands the Diffs to UpdatesCenter in the same call and then reports success. Its Boolean
     * decides which timeline handleBigUpdates returns.
     */
    @SuppressLint("BinaryOperationInTimber")
    private fun proceedDifferenceUpdate(diff: TimelineManager.Diffs): Boolean {
        // Any exception thrown while applying propagates out of handleBigUpdates, so no timeline
        // is returned for that envelope.
        UpdatesCenter.applyUpdates(diff)
        return true
    }


}
