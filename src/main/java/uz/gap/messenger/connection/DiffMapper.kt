/*
 * Converts a decoded server reply into TimelineManager.Diffs for the difference loop. Both archive
 * kinds copy items, metas and datas, keep only messages that toMessage maps to non-null, and cast
 * the descriptor box to a DescriptorBlock. Any other config becomes an empty Diffs flagged empty.
 */
package uz.gap.messenger.connection

import codec.frame.Messages
import io.reactivex.functions.Function
import uz.gap.messenger.ext.toMessage

object DiffMapper : Function<Messages.Config, TimelineManager.Diffs> {
    override fun apply(it: Messages.Config): TimelineManager.Diffs = when (it) {
        is Messages.ExtendedArchive -> {
            // Sets hasNext, so TimelineManager requests another page from this reply's timeline.
            TimelineManager.Diffs(
                    newMessages = it.messages.mapNotNull { it.toMessage() },
                    chats = it.items,
                    users = it.metas,
                    otherUpdates = it.datas,
                    state = it.descriptorBox as Messages.DescriptorBlock,
                    hasNext = true
            )
        }
        is Messages.Archive -> {
            // hasNext keeps its false default here, which ends the paging loop.
            TimelineManager.Diffs(
                    newMessages = it.messages.mapNotNull { it.toMessage() },
                    chats = it.items,
                    users = it.metas,
                    otherUpdates = it.datas,
                    state = it.descriptorBox as Messages.DescriptorBlock
            )
        }
        else -> TimelineManager.Diffs(emptyList(), emptyList(), emptyList(), emptyList(), empty = true)
    }
}
