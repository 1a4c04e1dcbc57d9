/*
 * Screen for picking contacts to add to a call: it shows the contact list sorted by user id,
 * tracks which rows are selected, and on confirm sends the chosen user ids to the calls view
 * model. Contacts arrive through LiveData observed with the view's lifecycle, are sorted, and are
 * handed to the adapter on the main thread. Row taps toggle selection in the adapter, and the
 * floating button shows only while at least one contact is selected. Views are found through a
 * per-instance id cache that is emptied when the view is destroyed.
 */
package uz.gap.messenger.ui.calls;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KProperty;

import uz.gap.messenger.GapApplication;
import uz.gap.messenger.R;
import uz.gap.messenger.ViewIds;
import uz.gap.messenger.ui.adapters.SelectContactsListAdapter;
import uz.gap.messenger.ui.base.BaseFragment;
import uz.gap.messenger.ui.controllers.ContactsViewModel;
import uz.gap.messenger.dataLayer.User;
import uz.gap.messenger.ext.Reactives;

public final class CallAddMemberFragment extends BaseFragment implements SelectContactsListAdapter.CallBack {
    static final KProperty[] $$delegatedProperties = new KProperty[]{Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(CallAddMemberFragment.class), "controller", "getController()Luz/gap/messenger/ui/calls/CallsViewModel;"))};
    public static final Companion Companion = new Companion(null);
    /**
     * The adapter holds the selection state and reports row taps back to this fragment.
     */
    private final SelectContactsListAdapter adapter = new SelectContactsListAdapter(this);
    /**
     * These hold the counts after and before the latest toggle; toggleSelection compares them to
     * spot the 0-to-1 and 1-to-0 transitions.
     */
    private int selectedItemsCount;
    private int lastSelectedItemsCount;
    /**
     * Filled on the first getController call through ControllerProvider, then reused for the
     * fragment's lifetime.
     */
    private final Lazy controller$delegate;
    /**
     * Maps view ids to views found under getView(); it is built on first lookup and cleared in
     * onDestroyView so views from a destroyed layout are not reused.
     */
    private HashMap _$_findViewCache;

    public CallAddMemberFragment() {
        // Allocated but never stored.
        new ArrayList<User>();
        this.controller$delegate = LazyKt.lazy(ControllerProvider.INSTANCE);
    }

    /**
     * The button changes only on exact transitions: selecting a first contact takes the count from
     * 0 to 1 and shows it, going from 1 to 2 leaves it alone, and deselecting the last one takes
     * it from 1 to 0 and hides it.
     */
    private final void toggleSelection(int position) {
        this.adapter.toggleSelection(position);
        this.lastSelectedItemsCount = this.selectedItemsCount;
        // The count is read back from the adapter rather than incremented here, so it always
        // matches what the adapter's toggle did.
        this.selectedItemsCount = this.adapter.getSelectedItemCount();
        if (this.selectedItemsCount == 1 && this.lastSelectedItemsCount == 0) {
            ((FloatingActionButton)this._$_findCachedViewById(ViewIds.fab)).show();
        } else if (this.selectedItemsCount == 0 && this.lastSelectedItemsCount == 1) {
            ((FloatingActionButton)this._$_findCachedViewById(ViewIds.fab)).hide();
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = LayoutInflater.from(this.getContext()).inflate(R.layout.fragment_creat_group, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((Toolbar)this._$_findCachedViewById(ViewIds.toolbar)).setNavigationIcon(R.drawable.ic_arrow_back);
        Toolbar toolbar = (Toolbar)this._$_findCachedViewById(ViewIds.toolbar);
        Intrinsics.checkExpressionValueIsNotNull(toolbar, "toolbar");
        toolbar.setTitle((CharSequence)"Select Contacts");
        ((Toolbar)this._$_findCachedViewById(ViewIds.toolbar)).setNavigationOnClickListener(new OnClickListener() {
            @Override
            public final void onClick(View it) {
                // getFragmentManager returns null once the fragment is detached, and in that case
                // the back press does nothing.
                androidx.fragment.app.FragmentManager host = CallAddMemberFragment.this.getFragmentManager();
                if(host != null) {
                    host.popBackStack();
                }

            }
        });
        RecyclerView recyclerView = (RecyclerView)this._$_findCachedViewById(ViewIds.recyclerView);
        Intrinsics.checkExpressionValueIsNotNull(recyclerView, "recyclerView");
        recyclerView.setLayoutManager(new LinearLayoutManager(this.getContext()));
        recyclerView = (RecyclerView)this._$_findCachedViewById(ViewIds.recyclerView);
        Intrinsics.checkExpressionValueIsNotNull(recyclerView, "recyclerView");
        recyclerView.setAdapter(this.adapter);
        // Registers this fragment for row clicks, which reach toggleSelection through onItemClick.
        this.adapter.setCallBack(this);
        // This is observed with the view lifecycle owner, so updates stop when the view is
        // destroyed and do not reach its old RecyclerView.
        GapApplication.Companion.getDataCenterConnection().of(ContactsViewModel.class).getUsers().observe(this.getViewLifecycleOwner(), new Observer() {
            @Override
            public void onChanged(Object value) {
                this.onChanged((List)value);
            }

            public final void onChanged(List it) {
                // A null emission is ignored and leaves the current list in place.
                if(it != null) {
                    Intrinsics.checkExpressionValueIsNotNull(it, "it");
                    // sortedWith runs here, before Single.just receives its value, and orders
                    // users by ascending id. The schedulers then deliver the sorted list on the
                    // main thread, where the adapter may be updated.
                    Single single = Single.just(CollectionsKt.sortedWith((Iterable)it, (Comparator)(new UserIdComparator()))).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
                    Intrinsics.checkExpressionValueIsNotNull(single, "Single.just(it.sortedBy …dSchedulers.mainThread())");
                    Reactives.subscribeKt(single, (Consumer)(new Consumer() {
                        @Override
                        public void accept(Object value) {
                            this.accept((List)value);
                        }

                        public final void accept(List sorted) {
                            SelectContactsListAdapter listAdapter = CallAddMemberFragment.access$getAdapter$p(CallAddMemberFragment.this);
                            Intrinsics.checkExpressionValueIsNotNull(sorted, "sorted");
                            listAdapter.setData(sorted);
                        }
                    }));
                }

            }
        });
        ((FloatingActionButton)this._$_findCachedViewById(ViewIds.fab)).setOnClickListener(new OnClickListener() {
            @Override
            public final void onClick(View it) {
                // popBackStack only queues the pop, so the adapter and its selection can still be
                // read in the lines below.
                androidx.fragment.app.FragmentManager host = CallAddMemberFragment.this.getFragmentManager();
                if(host != null) {
                    host.popBackStack();
                }

                CallsViewModel controller = CallAddMemberFragment.getControllerFor(CallAddMemberFragment.this);
                Iterable selected = CallAddMemberFragment.access$getAdapter$p(CallAddMemberFragment.this).getSelectedItems();
                // The capacity is the selection's size when it is a Collection, and 10 otherwise;
                // for example, three selected users give a list sized for 3.
                Collection userIds = new ArrayList(CollectionsKt.collectionSizeOrDefault(selected, 10));
                Iterator iterator = selected.iterator();

                while(iterator.hasNext()) {
                    Object item = iterator.next();
                    User user = (User)item;
                    ((ArrayList)userIds).add(user.getId());
                }

                // The ids are passed in the order the adapter returns the selected items.
                controller.onParticipantsAddRequested((List)((ArrayList)userIds));
            }
        });
    }

    @Override
    public void onItemClick(View view, int position) {
        // Each tap flips that row's selection and may show or hide the button.
        this.toggleSelection(position);
    }

    @Override
    public void onItemLongClick(View view, int position) {
    }

    /**
     * The first call runs ControllerProvider, and later calls return the same CallsViewModel.
     */
    private final CallsViewModel getController() {
        Lazy delegate = this.controller$delegate;
        KProperty property = $$delegatedProperties[0];
        return (CallsViewModel)delegate.getValue();
    }

    @Override
    public void _$_clearFindViewByIdCache() {
        if(this._$_findViewCache != null) {
            this._$_findViewCache.clear();
        }

    }

    /**
     * Returns null when the fragment has no view, such as before onCreateView or after
     * onDestroyView. On a miss it searches the root view and caches the result. A null result is
     * cached too, but since get returns null for it, the next call searches again.
     */
    public View _$_findCachedViewById(int id) {
        if(this._$_findViewCache == null) {
            this._$_findViewCache = new HashMap();
        }

        View view = (View)this._$_findViewCache.get(id);
        if(view == null) {
            View rootView = this.getView();
            if(rootView == null) {
                return null;
            }

            View found = rootView.findViewById(id);
            this._$_findViewCache.put(Integer.valueOf(id), found);
            view = found;
        }

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing the cache drops references to the old layout's views, so a recreated view is
        // searched afresh.
        this._$_clearFindViewByIdCache();
    }

    /**
     * These static accessors let the anonymous listeners reach the private adapter and controller.
     */
    public static final SelectContactsListAdapter access$getAdapter$p(CallAddMemberFragment $this) {
        return $this.adapter;
    }

    public static final CallsViewModel getControllerFor(CallAddMemberFragment $this) {
        return $this.getController();
    }

    public static final class Companion {
        /**
         * Creates the fragment with no arguments bundle, since its state comes from the adapter
         * and the shared view models.
         */
        public final CallAddMemberFragment newInstance() {
            return new CallAddMemberFragment();
        }

        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
