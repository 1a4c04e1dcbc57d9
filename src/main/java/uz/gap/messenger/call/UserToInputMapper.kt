package uz.gap.messenger.call

import gap.protocol.api.Messages

import uz.gap.messenger.dataLayer.User
import uz.gap.messenger.ext.MessageConverters

object UserToInputMapper : g.a.z.h_2<User, Messages.InputUserBase> {
    override fun apply(user: User): Messages.InputUserBase {
        // This is the same conversion the loaders apply inline to each stored user.
        return MessageConverters.buildMessage(user.id, user.accessHash)
    }
}
