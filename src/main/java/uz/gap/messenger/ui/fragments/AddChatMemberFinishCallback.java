/*
 * Runs once the add-member request ends, whether it succeeded, failed or was disposed, as the
 * doFinally action in AddGroupMembersFragment. It dismisses the progress dialog only while that
 * dialog is still showing, then always pops the fragment back stack so the picker closes.
 */
package uz.gap.messenger.ui.fragments;

import android.app.Dialog;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import io.reactivex.functions.Action;
import timber.log.Timber;

final class AddChatMemberFinishCallback
implements Action {
    final DialogFragment $dialog;
    final FragmentManager $fragmentManager;

    @Override
    public final void run() {
        Timber.d("AddChatMember finished", (Object[])new Object[0]);
        Dialog dialog = this.$dialog.getDialog();
        if (dialog != null && dialog.isShowing()) {
            this.$dialog.dismiss();
        }
        this.$fragmentManager.popBackStack();
    }

    AddChatMemberFinishCallback(DialogFragment dialogFragment, FragmentManager fragmentManager) {
        this.$dialog = dialogFragment;
        this.$fragmentManager = fragmentManager;
    }
}
