/*
 * An update event carrying a user, the kind of change and the previous user value. It has value
 * equality over all three fields.
 */
package uz.gap.messenger.ui.conversation;

import kotlin.jvm.internal.Intrinsics;

import uz.gap.messenger.connection.updates.UpdateHandler;
import uz.gap.messenger.dataLayer.User;

/**
 * This event is send when user information receives changes
 */
public final class UserUpdate implements UpdateHandler.UpdateEvent {

    /**
     * For which user this event is happening
     */
    private final User user;

    /**
     * What changed in user's profile/settings/etc
     */
    private final UserUpdateType type;
    /**
     * What is previous user's value
     */
    private final User oldUser;

    /**
     * Any field may be null; equals, hashCode and toString each handle null.
     */
    public UserUpdate(User user, UserUpdateType type, User oldUser) {
        this.user = user;
        this.type = type;
        this.oldUser = oldUser;
    }

    public User getUser() {
        return user;
    }


    /**
     * Two events are equal only when user, type and old user are all equal. Intrinsics.areEqual
     * treats two nulls as equal.
     */
    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof UserUpdate)) {
            return false;
        }
        UserUpdate that = (UserUpdate) other;
        if (!Intrinsics.areEqual(user, that.user)) {
            return false;
        }
        if (!Intrinsics.areEqual(type, that.type)) {
            return false;
        }
        return Intrinsics.areEqual(oldUser, that.oldUser);
    }

    @Override
    public int hashCode() {
        // Fields are combined with the multiplier 31, and a null field counts as 0. For example,
        // all three null gives 0, which keeps the result consistent with equals.
        int result = user != null ? user.hashCode() : 0;
        result = 31 * result + (type != null ? type.hashCode() : 0);
        result = 31 * result + (oldUser != null ? oldUser.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "UserUpdate(user=" + user + ", type=" + type + ", oldUser=" + oldUser + ")";
    }


}
