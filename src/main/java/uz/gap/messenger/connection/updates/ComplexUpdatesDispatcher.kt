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
import uz.javamachine.gap.Api

/**
 * Routes the composite and short update envelopes into one Diffs each and applies them through
 * UpdatesCenter.
 */
class ComplexUpdatesDispatcher : UpdateHandler<ComplexUpdatesDispatcher.Nothing>() {

    companion object

    /**
     * Empty event type, since this dispatcher publishes no typed event of its own.
     */
    class Nothing : UpdateHandler.UpdateEvent

    val handlers = ArrayList<UpdateHandler<*>>()

    override fun handleBigUpdates(update: Api.Objects.UpdatesBase): Api.Objects.Timeline {
        // Each wire variant becomes one Diffs. Only the two short message variants carry a
        // Message2, stored as already DELIVERED. The timeline cast throws ClassCastException if
        // the update's timeline is not an Api.Objects.Timeline.
        val diffs = when (update) {
            is Api.Objects.UpdateShort -> TimelineManager.Diffs(
                    messages = emptyList(),
                    chats = emptyList(),
                    users = emptyList(),
                    updates = listOf(update.update),
                    timeline = update.timeline as Api.Objects.Timeline
            )
            is Api.Objects.UpdateShortCombined -> TimelineManager.Diffs(
                    messages = emptyList(),
                    chats = update.chats,
                    users = update.users,
                    updates = listOf(update.update),
                    timeline = update.timeline as Api.Objects.Timeline
            )
            is Api.Objects.UpdatesCombined -> TimelineManager.Diffs(
                    messages = emptyList(),
                    chats = update.chats,
                    users = update.users,
                    updates = update.updates,
                    timeline = update.timeline as Api.Objects.Timeline
            )
            is Api.Objects.Updates -> TimelineManager.Diffs(
                    messages = emptyList(),
                    chats = update.chats,
                    users = update.users,
                    updates = update.updates,
                    timeline = update.timeline as Api.Objects.Timeline
            )
            // Private message: sent by the peer user to the current user
            is Api.Objects.UpdateShortMessage -> TimelineManager.Diffs(
                    messages = listOf(
                            Message2(update.id, TargetPeer(update.userId, 0), MessagesHelper.setInitialMessageFlags(false, true), update.userId, GapApplication.getDataCenterConnection().of(UserViewModel::class.java).getCurrentUserId(), update.date, update.message, deliveryState = MessageDeliveryState.DELIVERED)
                    ),
                    chats = emptyList(),
                    users = emptyList(),
                    updates = emptyList(),
                    timeline = update.timeline as Api.Objects.Timeline
            )
            // Group message: sent by a user into the chat
            is Api.Objects.UpdateShortChatMessage -> TimelineManager.Diffs(
                    messages = listOf(
                            Message2(update.id, TargetPeer(update.chatId, 1), MessagesHelper.setInitialMessageFlags(false, true), update.fromId, update.chatId, update.date, update.message, deliveryState = MessageDeliveryState.DELIVERED)
                    ),
                    chats = emptyList(),
                    users = emptyList(),
                    updates = emptyList(),
                    timeline = update.timeline as Api.Objects.Timeline
            )
            else -> TimelineManager.Diffs(
                    messages = emptyList(),
                    chats = emptyList(),
                    users = emptyList(),
                    updates = emptyList(),
                    invalidate = true
            )
        }
        // proceedDifferenceUpdate returns true in every case, so the caller gets the timeline
        // carried by the update after its diffs are applied.
        return if (proceedDifferenceUpdate(diffs)) diffs.timeline else UpdatesCenter.emptyTimeline
    }

    /**
     * This list matches the non-else branches of handleBigUpdates. A class added there should be
     * added here too.
     */
    override fun supportedBigUpdates(): Array<KClass<out Api.Objects.UpdatesBase>> = arrayOf(
            Api.Objects.UpdateShort::class,
            Api.Objects.UpdateShortCombined::class,
            Api.Objects.UpdatesCombined::class,
            Api.Objects.Updates::class,
            Api.Objects.UpdateShortMessage::class,
            Api.Objects.UpdateShortChatMessage::class
    )

    @SuppressLint("BinaryOperationInTimber")
    private fun proceedDifferenceUpdate(diff: TimelineManager.Diffs): Boolean {
        // Chats, users, messages, updates and timeline all go to UpdatesCenter in a single call.
        UpdatesCenter.applyUpdates(diff)
        return true
    }


}
