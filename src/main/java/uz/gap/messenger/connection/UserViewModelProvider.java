/*
 * Zero-argument function singleton that fetches the UserViewModel from the running GapApplication
 * each time it is invoked; PushNotificationService wraps it in a lazy so the lookup happens once
 * per service.
 */
package uz.gap.messenger.connection;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

import uz.gap.messenger.GapApplication;
import uz.gap.messenger.ui.controllers.UserViewModel;

final class UserViewModelProvider extends Lambda<UserViewModel> implements Function0<UserViewModel> {
    public static final UserViewModelProvider INSTANCE = new UserViewModelProvider();

    UserViewModelProvider() {
        super(0);
    }

    @Override
    public final UserViewModel invoke() {
        return GapApplication.Companion.getInstance().of(UserViewModel.class);
    }
}
