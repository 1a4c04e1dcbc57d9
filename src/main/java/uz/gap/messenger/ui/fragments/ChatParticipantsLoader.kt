/*
 * Maps a chat conversation to a Single that loads the users for its participant list and emits
 * that list paired with those users.
 */
package uz.gap.messenger.ui.fragments

import io.reactivex.Single
import uz.gap.messenger.GapApplication
import uz.gap.messenger.dataLayer.ChatConversation
import uz.gap.messenger.dataLayer.ChatMembers
import uz.gap.messenger.dataLayer.User
import uz.gap.messenger.ui.conversation.GroupChatViewModel

object ChatParticipantsLoader : io.reactivex.functions.Function<ChatConversation, Single<Pair<ChatMembers, List<User>>>> {
    override fun apply(conv: ChatConversation): Single<Pair<ChatMembers, List<User>>> {
        // Missing participants fail the returned Single with a NullPointerException instead of
        // throwing here, so the error reaches the subscriber's error path.
        val chatMembers = conv.dialog.participants
            ?: return Single.error(NullPointerException("participants are null"))

        // The original participant list is kept with the loaded users.
        return GapApplication.getDataCenterConnection()
            .of(GroupChatViewModel::class.java)
            .getChatMembers(chatMembers)
            .map { users -> chatMembers to users }
    }
}
