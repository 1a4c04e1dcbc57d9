/*
 * Lists contacts sorted by name so one or several can be handed back to a caller through CallBack.
 * A tap sends a single contact and closes the screen, but a long press enters selection mode,
 * where taps toggle items and a bottom bar shows the count with close and send buttons. The bar
 * slides in when the selection grows from zero to one and out when it falls from one to zero,
 * tracked by two counters kept in step with the adapter. Contacts come from ContactsViewModel's
 * observable users list, are filled in once while the adapter is empty, and the observer is
 * removed afterward.
 */
package uz.gap.messenger.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import kotlin.collections.CollectionsKt;

import uz.gap.messenger.GapApplication;
import uz.gap.messenger.R;
import uz.gap.messenger.ViewIds;
import uz.gap.messenger.dataLayer.User;
import uz.gap.messenger.ext.Reactives;
import uz.gap.messenger.ui.adapters.ShareContactListAdapter;
import uz.gap.messenger.ui.base.BaseFragment;
import uz.gap.messenger.ui.controllers.ContactsViewModel;

public final class ShareContactFragment extends BaseFragment {

    public static final Companion Companion = new Companion();
    /**
     * Set only by the factory; when null, picked contacts are not delivered anywhere but the
     * screen still closes.
     */
    private CallBack callBack;
    private HashMap viewCache;
    /**
     * Count before the latest toggle; paired with selectedItemsCount to detect the zero-to-one and
     * one-to-zero transitions.
     */
    private int lastSelectedItemsCount = 0;
    private int selectedItemsCount = 0;
    /**
     * Built with this fragment and shared by the list, the click handlers and the selection bar
     * for the fragment's whole life.
     */
    private final ShareContactListAdapter adapter = new ShareContactListAdapter(this);

    public interface CallBack {
        void onContactsSelected(ArrayList<User> users);
    }

    public static ShareContactFragment newInstance(CallBack callBack) {
        return Companion.newInstance(callBack);
    }

    public static final class Companion {
        private Companion() {
        }

        public final ShareContactFragment newInstance(CallBack callBack) {
            ShareContactFragment shareContactFragment = new ShareContactFragment();
            shareContactFragment.callBack = callBack;
            return shareContactFragment;
        }
    }

    // Slides the selection bar in or out and keeps the list clear of it
    private final void showSelectionView(boolean z) {
        // Showing moves the bar back to translation 0; hiding moves it down by its own measured
        // height, both over 210 ms with the same easing.
        if (z) {
            androidx.core.view.ViewPropertyAnimatorCompat animator = androidx.core.view.ViewCompat.animate((FrameLayout) findCachedViewById(ViewIds.layoutSelected));
            animator.translationY(0.0f);
            animator.setDuration(210L);
            animator.setInterpolator(new androidx.interpolator.view.animation.FastOutSlowInInterpolator());
            animator.withEndAction(new Runnable() {
                @Override
                public final void run() {
                    ViewGroup recyclerView = (RecyclerView) findCachedViewById(ViewIds.recyclerView);
                    FrameLayout layoutSelected = (FrameLayout) findCachedViewById(ViewIds.layoutSelected);
                    // Bottom padding equals the bar's height, so the last rows can scroll above
                    // it; a bar measured at 56 px gives 56 px of padding, and hiding resets it to
                    // 0.
                    recyclerView.setPadding(0, 0, 0, layoutSelected.getMeasuredHeight());
                }
            });
            animator.start();
            return;
        }
        androidx.core.view.ViewPropertyAnimatorCompat animator2 = androidx.core.view.ViewCompat.animate((FrameLayout) findCachedViewById(ViewIds.layoutSelected));
        FrameLayout layoutSelected = (FrameLayout) findCachedViewById(ViewIds.layoutSelected);
        animator2.translationY((float) layoutSelected.getMeasuredHeight());
        animator2.setDuration(210L);
        animator2.setInterpolator(new androidx.interpolator.view.animation.FastOutSlowInInterpolator());
        animator2.withEndAction(new Runnable() {
            @Override
            public final void run() {
                ((RecyclerView) findCachedViewById(ViewIds.recyclerView)).setPadding(0, 0, 0, 0);
            }
        });
        animator2.start();
    }

    /**
     * Example: the first long press gives last 0, current 1, so the bar slides in; a second pick
     * gives 1 then 2, which changes only the label; deselecting back to none gives 1 then 0, which
     * slides it out.
     */
    public final void toggleSelection(int i) {
        this.adapter.toggleSelection(i);
        this.lastSelectedItemsCount = this.selectedItemsCount;
        this.selectedItemsCount = this.adapter.getSelectedItemCount();
        AppCompatTextView appCompatTextView = (AppCompatTextView) findCachedViewById(ViewIds.textViewSelected);
        // The label is rewritten on every toggle, for example "2 selected".
        appCompatTextView.setText(this.adapter.getSelectedItemCount() + " selected");
        int i2 = this.selectedItemsCount;
        int i3 = this.lastSelectedItemsCount;
        if (i2 == 1 && i3 == 0) {
            showSelectionView(true);
        } else if (i2 == 0 && i3 == 1) {
            showSelectionView(false);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_share_contact, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Toolbar toolbar = (Toolbar) findCachedViewById(ViewIds.toolbar);
        // Unlike the edit screen, these toolbar calls assume the view exists and do not check for
        // null.
        toolbar.setTitle("Contacts");
        ((Toolbar) findCachedViewById(ViewIds.toolbar)).setNavigationIcon(R.drawable.ic_arrow_back);
        ((Toolbar) findCachedViewById(ViewIds.toolbar)).setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View clicked) {
                androidx.fragment.app.FragmentManager G = getFragmentManager();
                if (G != null) {
                    G.popBackStack();
                }
            }
        });
        RecyclerView recyclerView = (RecyclerView) findCachedViewById(ViewIds.recyclerView);
        // The shared adapter is attached before contacts arrive, so the list starts empty.
        recyclerView.setAdapter(this.adapter);
        RecyclerView recyclerView2 = (RecyclerView) findCachedViewById(ViewIds.recyclerView);
        recyclerView2.setLayoutManager(new LinearLayoutManager(requireContext()));
        // Observed with this fragment as lifecycle owner, so updates are delivered only while it
        // is active.
        GapApplication.Companion.getDataCenterConnection().of(ContactsViewModel.class).getUsers().observe(this, new androidx.lifecycle.Observer() {
            @Override
            public final void onChanged(Object value) {
                // A null list is ignored and the observer stays attached until a real list comes.
                if (value != null) {
                    List list = (List) value;
                    // Contacts are loaded only once; later updates just detach the observer
                    if (!adapter.getItems().isEmpty()) {
                        // Removes every observer this fragment registered on that users list, so
                        // further changes never reach the screen.
                        GapApplication.Companion.getDataCenterConnection().of(ContactsViewModel.class).getUsers().removeObservers(ShareContactFragment.this);
                    } else {
                        // The list is sorted by name with UserComparator when Single.just is
                        // built, and the result is handed to the main thread before touching the
                        // adapter.
                        io.reactivex.Single sortedUsers = io.reactivex.Single.just(CollectionsKt.sortedWith((Iterable) list, (Comparator) new UserComparator())).subscribeOn(io.reactivex.schedulers.Schedulers.computation())
                                .observeOn(AndroidSchedulers.mainThread());
                        Reactives.subscribeSingle(sortedUsers, new io.reactivex.functions.Consumer<List<User>>() {
                            @Override
                            public final void accept(List<User> sorted) {
                                // Replaces the items and redraws the whole list, since the old
                                // list was empty.
                                adapter.setItems(sorted);
                                adapter.notifyDataSetChanged();
                            }
                        });
                    }
                }
            }
        });
        this.adapter.setOnItemClickListener(new ShareContactListAdapter.ItemClickListener() {

            @Override
            public void onItemClick(View view, int i2) {
                // With any item selected a tap only toggles it; otherwise the tapped contact is
                // sent on its own.
                if (adapter.getSelectedItemCount() > 0) {
                    toggleSelection(i2);
                    return;
                }
                CallBack callBackRef = callBack;
                if (callBackRef != null) {
                    // The single contact is wrapped in a one-element ArrayList to fit the CallBack
                    // signature.
                    callBackRef.onContactsSelected(CollectionsKt.arrayListOf(new User[]{(User) adapter.getItems().get(i2)}));
                }
                // The selection is cleared before leaving so the adapter holds no picks from this
                // visit.
                adapter.clearSelections();
                androidx.fragment.app.FragmentManager G = getFragmentManager();
                if (G != null) {
                    G.popBackStack();
                }
            }

            @Override
            public void onItemLongClick(View view, int i2) {
                // A long press always toggles, which is how selection mode starts from zero.
                toggleSelection(i2);
            }
        });
        ((AppCompatImageView) findCachedViewById(ViewIds.imageViewClose)).setOnClickListener(new View.OnClickListener() {

            @Override
            public final void onClick(View view) {
                adapter.clearSelections();
                // Counters are reset here because toggleSelection is bypassed; left at, say, 2,
                // the next long press would give last 2 and current 1, and the bar would not
                // reappear.
                lastSelectedItemsCount = 0;
                selectedItemsCount = 0;
                showSelectionView(false);
            }
        });
        ((AppCompatImageView) findCachedViewById(ViewIds.imageViewSend)).setOnClickListener(new View.OnClickListener() {

            @Override
            public final void onClick(View view) {
                CallBack callBackRef = callBack;
                if (callBackRef != null) {
                    // All selected contacts are delivered in one call, then the selection is
                    // cleared and the screen closed.
                    callBackRef.onContactsSelected(adapter.getSelectedItems());
                }
                adapter.clearSelections();
                androidx.fragment.app.FragmentManager G = getFragmentManager();
                if (G != null) {
                    G.popBackStack();
                }
            }
        });
    }

    /**
     * Drops views cached from the current hierarchy; called from onDestroyView.
     */
    public void unbindViews() {
        HashMap hashMap = this.viewCache;
        if (hashMap != null) {
            hashMap.clear();
        }
    }

    // Looks views up once and keeps them by id until the view is destroyed
    public View findCachedViewById(int viewId) {
        // Lazily created; the same map serves every lookup until unbindViews clears it.
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        View view = (View) this.viewCache.get(Integer.valueOf(viewId));
        if (view == null) {
            View V = getView();
            // Without a view, null is returned uncached, which every direct cast-and-call in this
            // class would turn into an exception.
            if (V == null) {
                return null;
            }
            view = V.findViewById(viewId);
            // Stores the result even if null; a null entry counts as a miss, so missing ids are
            // searched again each time.
            this.viewCache.put(Integer.valueOf(viewId), view);
        }
        return view;
    }

    @Override
    public void onDestroyView() {
        // Cache clearing follows the superclass teardown so later lookups rebuild from the next
        // view.
        super.onDestroyView();
        unbindViews();
    }
}
