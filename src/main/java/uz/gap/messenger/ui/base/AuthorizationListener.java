/*
 * Callbacks the authorization flow uses to show a phone-number confirmation, with or without a
 * code, and to dismiss it.
 */
package uz.gap.messenger.ui.base;

import uz.gap.messenger.ui.controllers.AuthorizationViewModel;

public interface AuthorizationListener {
    void showCodeConfirmation(String code, String number, AuthorizationViewModel.Confirmation confirmation);

    void showConfirmation(String number, AuthorizationViewModel.Confirmation confirmation);

    void dismissConfirmation();
}
