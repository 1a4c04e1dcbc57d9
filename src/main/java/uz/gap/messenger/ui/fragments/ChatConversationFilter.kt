/*
 * Keeps only conversations that are ChatConversation instances in an Rx filter, dropping every
 * other Conversation type.
 */
package uz.gap.messenger.ui.fragments

import io.reactivex.functions.Predicate
import uz.gap.messenger.dataLayer.ChatConversation
import uz.gap.messenger.dataLayer.Conversation

object ChatConversationFilter : Predicate<Conversation> {
    override fun test(value: Conversation): Boolean {
        return value is ChatConversation
    }
}
