/*
 * Shows a screen where the current user edits a first and last name. Once the view exists,
 * onViewCreated sets up the toolbar. It then loads the current user off the main thread to prefill
 * both fields, and shows the save button only while the first name is non-empty. On save it sends
 * both names through UserViewModel.setSelfName and closes the screen once that succeeds. Every
 * view is reached through findCachedViewById, whose id-to-view map is filled on demand and emptied
 * in onDestroyView.
 */
package uz.gap.messenger.ui.fragments;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentActivity;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.textfield.TextInputEditText;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.HashMap;

import uz.gap.messenger.GapApplication;
import uz.gap.messenger.R;
import uz.gap.messenger.ViewIds;
import uz.gap.messenger.dataLayer.MessagesStorage;
import uz.gap.messenger.dataLayer.User;
import uz.gap.messenger.ext.MessengerUtils;
import uz.gap.messenger.ext.Reactives;
import uz.gap.messenger.ui.base.BaseFragment;
import uz.gap.messenger.ui.base.CanHandleBackPress;
import uz.gap.messenger.ui.controllers.UserViewModel;

public final class EditProfileFragment extends BaseFragment implements CanHandleBackPress {

    /**
     * Single shared factory holder; the static newInstance below simply forwards to it, so both
     * routes build a fragment with no arguments.
     */
    public static final Companion Companion = new Companion();
    /**
     * Id-to-view map, created lazily by findCachedViewById and cleared by unbindViews when the
     * view is destroyed; raw HashMap keyed by boxed view ids.
     */
    private HashMap viewCache;

    public static EditProfileFragment newInstance() {
        return Companion.newInstance();
    }

    public static final class Companion {
        private Companion() {
        }

        public final EditProfileFragment newInstance() {
            return new EditProfileFragment();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates through the context's inflater instead of the one passed in; attachToRoot is
        // false because the fragment framework adds the returned view to the container itself.
        return LayoutInflater.from(getContext()).inflate(R.layout.fragment_edit_name, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The same toolbar is looked up three times; after the first call the lookups are served
        // from viewCache, so they cost a map read each.
        Toolbar toolbar = (Toolbar) findCachedViewById(ViewIds.toolbar);
        if (toolbar != null) {
            toolbar.setTitle("Edit name");
        }
        Toolbar toolbar2 = (Toolbar) findCachedViewById(ViewIds.toolbar);
        if (toolbar2 != null) {
            toolbar2.setNavigationIcon(R.drawable.ic_arrow_back);
        }
        Toolbar toolbar3 = (Toolbar) findCachedViewById(ViewIds.toolbar);
        if (toolbar3 != null) {
            toolbar3.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View clicked) {
                    // Both fields are asked to drop the keyboard before leaving, whichever one
                    // currently holds focus.
                    TextInputEditText firstName = (TextInputEditText) findCachedViewById(ViewIds.editTextFirstName);
                    MessengerUtils.hideKeyboard(firstName);
                    TextInputEditText lastName = (TextInputEditText) findCachedViewById(ViewIds.editTextLastName);
                    MessengerUtils.hideKeyboard(lastName);
                    // Back navigation pops the activity's support fragment manager, while a
                    // successful save below pops the manager returned by getFragmentManager.
                    FragmentActivity activity = requireActivity();
                    androidx.fragment.app.FragmentManager fragmentManager = activity.getSupportFragmentManager();
                    if (fragmentManager != null) {
                        fragmentManager.popBackStack();
                    }
                }
            });
        }
        // The user record for the id held by UserViewModel is read on the single-thread scheduler
        // and delivered on the main thread; this subscription is not bound to the fragment's
        // lifecycle.
        io.reactivex.Maybe<User> user = MessagesStorage.Companion.getInstance().getUser(GapApplication.Companion.getDataCenterConnection().of(UserViewModel.class).getCurrentUserId()).subscribeOn(io.reactivex.schedulers.Schedulers.single()).observeOn(AndroidSchedulers.mainThread());
        Reactives.subscribeStream(user, new io.reactivex.functions.Consumer<User>() {
            @Override
            public final void accept(User loaded) {
                // The result can arrive after the view is destroyed; without this guard
                // findCachedViewById would return null and setText would throw.
                if (getView() == null) {
                    return;
                }
                timber.log.Timber.d("User : " + loaded.getName(), new Object[0]);
                ((TextInputEditText) findCachedViewById(ViewIds.editTextFirstName))
                        .setText(loaded.getFirstName().toString(), TextView.BufferType.EDITABLE);
                ((TextInputEditText) findCachedViewById(ViewIds.editTextLastName))
                        .setText(loaded.getLastName(), TextView.BufferType.EDITABLE);
            }
        });
        ((TextInputEditText) findCachedViewById(ViewIds.editTextFirstName)).addTextChangedListener(new TextWatcher() {
            // Because the stored user is delivered later via the main-thread queue, this watcher
            // is already attached when the fields are prefilled, so a loaded non-empty first name
            // makes the save button appear; a null sequence counts as length zero.
            @Override
            public void onTextChanged(CharSequence sequence, int start, int before, int count) {
                // The save button is only offered while a first name is entered
                if ((sequence != null ? sequence.length() : 0) > 0) {
                    ((FloatingActionButton) findCachedViewById(ViewIds.fab)).show();
                } else {
                    ((FloatingActionButton) findCachedViewById(ViewIds.fab)).hide();
                }
            }

            // Not used; only onTextChanged drives the button.
            @Override
            public void afterTextChanged(Editable editable) {
            }

            @Override
            public void beforeTextChanged(CharSequence sequence, int start, int count, int after) {
            }
        });
        ((FloatingActionButton) findCachedViewById(ViewIds.fab)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View clicked) {
                // The current text of both fields is converted to String at click time, so the
                // saved names are exactly what is on screen then.
                UserViewModel userViewModel = GapApplication.Companion.getDataCenterConnection().of(UserViewModel.class);
                AppCompatEditText firstName = (TextInputEditText) findCachedViewById(ViewIds.editTextFirstName);
                String first = String.valueOf(firstName.getText());
                AppCompatEditText lastName = (TextInputEditText) findCachedViewById(ViewIds.editTextLastName);
                // The save request is wrapped with bindToLifecycle against this fragment before
                // subscribing; keyboard hiding and closing happen only inside the success
                // consumer, so the screen stays open until a User comes back.
                Reactives.subscribeSingle(Reactives.bindToLifecycle(userViewModel.setSelfName(first, String.valueOf(lastName.getText())), EditProfileFragment.this), new io.reactivex.functions.Consumer<User>() {
                    @Override
                    public final void accept(User updated) {
                        TextInputEditText firstNameField = (TextInputEditText) findCachedViewById(ViewIds.editTextFirstName);
                        MessengerUtils.hideKeyboard(firstNameField);
                        TextInputEditText lastNameField = (TextInputEditText) findCachedViewById(ViewIds.editTextLastName);
                        MessengerUtils.hideKeyboard(lastNameField);
                        androidx.fragment.app.FragmentManager fragmentManager = getFragmentManager();
                        if (fragmentManager != null) {
                            fragmentManager.popBackStack();
                        }
                    }
                });
            }
        });
    }

    /**
     * Emptying the cache matters because cached views belong to the old hierarchy; after a new
     * view is created, lookups must go to the new one.
     */
    public void unbindViews() {
        HashMap hashMap = this.viewCache;
        if (hashMap != null) {
            hashMap.clear();
        }
    }

    @Override
    public boolean handleBackPress() {
        // Always answers false; no state of this screen is consulted.
        return false;
    }

    // Looks views up once and keeps them by id until the view is destroyed
    public View findCachedViewById(int viewId) {
        // The map is created on first use, so calls before onViewCreated work as long as a view
        // exists.
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        View view = (View) this.viewCache.get(Integer.valueOf(viewId));
        if (view == null) {
            View V = getView();
            // With no view yet, or after it was destroyed, null is returned and nothing is cached.
            if (V == null) {
                return null;
            }
            view = V.findViewById(viewId);
            // An id absent from the layout stores null, which the get above treats as a miss, so
            // it is searched for again on the next call.
            this.viewCache.put(Integer.valueOf(viewId), view);
        }
        return view;
    }

    @Override
    public void onDestroyView() {
        // The cache is cleared after the superclass call, so no later lookup can hand back a view
        // from the destroyed hierarchy.
        super.onDestroyView();
        unbindViews();
    }
}
