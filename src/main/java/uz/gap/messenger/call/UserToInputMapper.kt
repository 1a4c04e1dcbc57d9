/*
 * Converts a stored User into the protocol's input-user form by passing its id and access hash to
 * MessageConverters.buildMessage.
 */
package uz.gap.messenger.call

import codec.frame.Messages

import uz.gap.messenger.dataLayer.User
import uz.gap.messenger.ext.MessageConverters

object UserToInputMapper : io.reactivex.functions.Function<User, Messages.InputUserBase> {
    override fun apply(user: User): Messages.InputUserBase {
        return MessageConverters.buildMessage(user.id, user.accessHash)
    }
}
