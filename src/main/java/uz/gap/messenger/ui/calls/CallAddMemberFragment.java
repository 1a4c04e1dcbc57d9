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
import kotlin.Metadata;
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

@Metadata(
        mv = {1, 1, 13},
        d1 = {"\0T\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\u0002\b\u0002\n\u0002\u0018\u0002\n\0\n\u0002\u0018\u0002\n\u0002\b\u0005\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\0\n\u0002\u0010\b\n\u0002\b\u0002\n\u0002\u0018\u0002\n\0\n\u0002\u0018\u0002\n\0\n\u0002\u0018\u0002\n\0\n\u0002\u0018\u0002\n\0\n\u0002\u0010\u0002\n\u0002\b\u0007\u0018\0 \"2\u00020\u00012\u00020\u0002:\u0001\"B\u0005\u00a2\u0006\u0002\u0010\u0003J&\u0010\u0013\u001a\u0004\u0018\u00010\u00142\u0006\u0010\u0015\u001a\u00020\u00162\b\u0010\u0017\u001a\u0004\u0018\u00010\u00182\b\u0010\u0019\u001a\u0004\u0018\u00010\u001aH\u0016J\u0018\u0010\u001b\u001a\u00020\u001c2\u0006\u0010\u001d\u001a\u00020\u00142\u0006\u0010\u001e\u001a\u00020\u0011H\u0016J\u0018\u0010\u001f\u001a\u00020\u001c2\u0006\u0010\u001d\u001a\u00020\u00142\u0006\u0010\u001e\u001a\u00020\u0011H\u0016J\u001a\u0010 \u001a\u00020\u001c2\u0006\u0010\u001d\u001a\u00020\u00142\b\u0010\u0019\u001a\u0004\u0018\u00010\u001aH\u0016J\u0010\u0010!\u001a\u00020\u001c2\u0006\u0010\u001e\u001a\u00020\u0011H\u0002R\u000e\u0010\u0004\u001a\u00020\u0005X\u0082\u0004\u00a2\u0006\u0002\n\0R\u001b\u0010\u0006\u001a\u00020\u00078BX\u0082\u0084\u0002\u00a2\u0006\f\n\u0004\b\n\u0010\u000b\u001a\u0004\b\b\u0010\tR\u001e\u0010\f\u001a\u0012\u0012\u0004\u0012\u00020\u000e0\rj\b\u0012\u0004\u0012\u00020\u000e`\u000fX\u0082\u0004\u00a2\u0006\u0002\n\0R\u000e\u0010\u0010\u001a\u00020\u0011X\u0082\u000e\u00a2\u0006\u0002\n\0R\u000e\u0010\u0012\u001a\u00020\u0011X\u0082\u000e\u00a2\u0006\u0002\n\0\u00a8\u0006#"},
        d2 = {"Luz/gap/messenger/ui/calls/CallAddMemberFragment;", "Luz/gap/messenger/ui/base/BaseFragment;", "Luz/gap/messenger/ui/adapters/SelectContactsListAdapter$CallBack;", "()V", "adapter", "Luz/gap/messenger/ui/adapters/SelectContactsListAdapter;", "controller", "Luz/gap/messenger/ui/calls/CallsViewModel;", "getController", "()Luz/gap/messenger/ui/calls/CallsViewModel;", "controller$delegate", "Lkotlin/Lazy;", "data", "Ljava/util/ArrayList;", "Luz/gap/messenger/dataLayer/User;", "Lkotlin/collections/ArrayList;", "lastSelectedItemsCount", "", "selectedItemsCount", "onCreateView", "Landroid/view/View;", "inflater", "Landroid/view/LayoutInflater;", "container", "Landroid/view/ViewGroup;", "savedInstanceState", "Landroid/os/Bundle;", "onItemClick", "", "view", "position", "onItemLongClick", "onViewCreated", "toggleSelection", "Companion", "app_release"}
)
public final class CallAddMemberFragment extends BaseFragment implements SelectContactsListAdapter.CallBack {
    static final KProperty[] $$delegatedProperties = new KProperty[]{Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(CallAddMemberFragment.class), "controller", "getController()Luz/gap/messenger/ui/calls/CallsViewModel;"))};
    public static final Companion Companion = new Companion(null);
    private final SelectContactsListAdapter adapter = new SelectContactsListAdapter(this);
    private int selectedItemsCount;
    private int lastSelectedItemsCount;
    private final Lazy controller$delegate;
    private HashMap _$_findViewCache;

    public CallAddMemberFragment() {
        // Allocated but never stored.
        new ArrayList<User>();
        this.controller$delegate = LazyKt.lazy(ControllerProvider.INSTANCE);
    }

    private final void toggleSelection(int position) {
        this.adapter.toggleSelection(position);
        this.lastSelectedItemsCount = this.selectedItemsCount;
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
        this.adapter.setCallBack(this);
        GapApplication.Companion.getDataCenterConnection().of(ContactsViewModel.class).liveData().observe(this, new Observer() {
            @Override
            public void onChanged(Object value) {
                this.onChanged((List)value);
            }

            public final void onChanged(List it) {
                if(it != null) {
                    Intrinsics.checkExpressionValueIsNotNull(it, "it");
                    Single single = Single.just(CollectionsKt.sortedWith((Iterable)it, (Comparator)(new UserIdComparator()))).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
                    Intrinsics.checkExpressionValueIsNotNull(single, "Single.just(it.sortedBy …dSchedulers.mainThread())");
                    Reactives.subscribeKt$default(single, (Consumer)(new Consumer() {
                        @Override
                        public void accept(Object value) {
                            this.accept((List)value);
                        }

                        public final void accept(List sorted) {
                            SelectContactsListAdapter listAdapter = CallAddMemberFragment.access$getAdapter$p(CallAddMemberFragment.this);
                            Intrinsics.checkExpressionValueIsNotNull(sorted, "sorted");
                            listAdapter.setData(sorted);
                        }
                    }), (Consumer)null, 2, (Object)null);
                }

            }
        });
        ((FloatingActionButton)this._$_findCachedViewById(ViewIds.fab)).setOnClickListener(new OnClickListener() {
            @Override
            public final void onClick(View it) {
                androidx.fragment.app.FragmentManager host = CallAddMemberFragment.this.getFragmentManager();
                if(host != null) {
                    host.popBackStack();
                }

                CallsViewModel controller = CallAddMemberFragment.getControllerFor(CallAddMemberFragment.this);
                Iterable selected = CallAddMemberFragment.access$getAdapter$p(CallAddMemberFragment.this).getSelectedItems();
                Collection userIds = new ArrayList(CollectionsKt.collectionSizeOrDefault(selected, 10));
                Iterator iterator = selected.iterator();

                while(iterator.hasNext()) {
                    Object item = iterator.next();
                    User user = (User)item;
                    ((ArrayList)userIds).add(user.getUserId());
                }

                controller.onParticipantsAddRequested((List)((ArrayList)userIds));
            }
        });
    }

    @Override
    public void onItemClick(View view, int position) {
        this.toggleSelection(position);
    }

    @Override
    public void onItemLongClick(View view, int position) {
    }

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
        this._$_clearFindViewByIdCache();
    }

    public static final SelectContactsListAdapter access$getAdapter$p(CallAddMemberFragment $this) {
        return $this.adapter;
    }

    public static final CallsViewModel getControllerFor(CallAddMemberFragment $this) {
        return $this.getController();
    }

    public static final class Companion {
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
