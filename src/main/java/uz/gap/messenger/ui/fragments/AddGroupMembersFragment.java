/*
 * A group member picker that lists the user's contacts, minus the IDs passed as excluded, and
 * shows each with name, ID, presence status and avatar. In single-choice selection mode a tap
 * sends one add-chat-members request for the group ID from the arguments, shows a progress dialog,
 * and lets AddChatMemberFinishCallback close both the dialog and the screen. Contacts arrive
 * through ContactsViewModel LiveData. User updates from NotificationCenter are written back into
 * that model, which can re-post the list. Message 0 on a main-looper Handler drives a 30 s rebind
 * of visible rows; it starts in onViewCreated and setUserVisibleHint and stops on hide or
 * onDestroyView. Build the fragment through newInstance, since groupId must come from its
 * arguments.
 */
package uz.gap.messenger.ui.fragments;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;

import io.reactivex.Flowable;
import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;
import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KProperty;
import kotlin.sequences.Sequence;
import timber.log.Timber;
import uz.gap.messenger.GapApplication;
import uz.gap.messenger.R;
import uz.gap.messenger.ViewIds;
import uz.gap.messenger.connection.updates.NotificationCenter;
import uz.gap.messenger.dataLayer.Conversation;
import uz.gap.messenger.dataLayer.MessagesStorage;
import uz.gap.messenger.dataLayer.TargetPeer;
import uz.gap.messenger.dataLayer.User;
import uz.gap.messenger.ext.ExtensionsKt;
import uz.gap.messenger.ext.Reactives;
import uz.gap.messenger.ext.ViewExtKt;
import uz.gap.messenger.media.attachment.PhotoAttachment;
import uz.gap.messenger.thumbnail.PictureLoader;
import uz.gap.messenger.thumbnail.ValueHolder;
import uz.gap.messenger.thumbnail.ImageRequest;
import uz.gap.messenger.thumbnail.PictureLoaded;
import uz.gap.messenger.ui.base.BaseFragment;
import uz.gap.messenger.ui.base.BaseRecyclerAdapter;
import uz.gap.messenger.ui.base.ChatListener;
import uz.gap.messenger.ui.components.ProgressLoadingDialog;
import uz.gap.messenger.ui.components.UserProfilePhotoDrawable;
import uz.gap.messenger.ui.controllers.ContactsViewModel;
import uz.gap.messenger.ui.controllers.UserViewModel;
import uz.gap.messenger.ui.conversation.GroupChatViewModel;

public final class AddGroupMembersFragment
        extends BaseFragment {
    /**
     * Reflection metadata for the three delegated properties, indexed 0 controller, 1
     * excludedUsers and 2 groupId by the matching getters.
     */
    static final KProperty[] $$delegatedProperties = {Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(AddGroupMembersFragment.class), "controller", "getController()Luz/gap/messenger/ui/controllers/ContactsViewModel;")), Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(AddGroupMembersFragment.class), "excludedUsers", "getExcludedUsers()Ljava/util/HashSet;")), Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(AddGroupMembersFragment.class), "groupId", "getGroupId()J"))};
    // Interval at which the online status of the visible rows is refreshed
    private static final long LAST_SEEN_REFRESH_DELAY_MS = TimeUnit.SECONDS.toMillis(30L);
    public static final Companion Companion = new Companion(null);
    /**
     * Resolved by ContactsViewModelProvider on the first getController call, which happens in
     * onViewCreated.
     */
    private final Lazy controller$delegate;
    /**
     * Created with the fragment and kept across view recreation, because onCreateView attaches
     * this same adapter to each new RecyclerView, so its users list persists until the LiveData
     * posts again.
     */
    private final ContactsAdapter adapter;
    /**
     * Main-thread handler whose only message is what 0. Each delivered message runs one refresh of
     * the visible rows, and that refresh posts message 0 again.
     */
    private final Handler handler;
    /**
     * IDs hidden from the list. Read once from the excludedUsers argument, with an empty set as
     * the fallback when there are no arguments or the value is not a HashSet.
     */
    private final Lazy excludedUsers$delegate;
    /**
     * Group that members are added to. Read once from the arguments; if a Bundle exists but lacks
     * the key, getLong yields 0.
     */
    private final Lazy groupId$delegate;
    /**
     * Blocks row clicks while true. Only the selection-mode branch of the click handler resets it
     * to false.
     */
    private boolean conversationOpenPending;
    /**
     * View cache for findCachedViewById, keyed by view id. unbindViews clears it when the view is
     * destroyed.
     */
    private HashMap _$_findViewCache;

    public AddGroupMembersFragment() {
        this.controller$delegate = LazyKt.lazy(ContactsViewModelProvider.INSTANCE);
        this.adapter = new ContactsAdapter();
        // Every message runs a refresh whatever its what value, but only what 0 is ever sent.
        Handler.Callback callback = new Handler.Callback() {
            @Override
            public final boolean handleMessage(Message message) {
                AddGroupMembersFragment.access$runPendingLastSeenUpdate(AddGroupMembersFragment.this);
                return true;
            }
        };
        // Bound to the main looper so the delayed refresh runs on the UI thread, where the
        // RecyclerView may be touched.
        this.handler = new Handler(Looper.getMainLooper(), callback);
        this.excludedUsers$delegate = LazyKt.lazy(new Function0<HashSet<Long>>() {
            @Override
            public final HashSet<Long> invoke() {
                Bundle arguments = AddGroupMembersFragment.this.getArguments();
                Serializable serializable;
                if (arguments != null) {
                    serializable = arguments.getSerializable("excludedUsers");
                } else {
                    serializable = null;
                }
                // Only the outer type is checked, not the element types. Any value that is not a
                // HashSet is treated as absent and not cast.
                HashSet<Long> excludedUsers = (HashSet<Long>) (!(serializable instanceof HashSet) ? null : serializable);
                return excludedUsers == null ? new HashSet<Long>() : excludedUsers;
            }
        });
        this.groupId$delegate = LazyKt.lazy(new Function0<Long>() {
            @Override
            public final Long invoke() {
                Bundle arguments = AddGroupMembersFragment.this.getArguments();
                if (arguments == null) {
                    // Thrown lazily at the first getGroupId call, which happens in
                    // addMemberToGroup, not when the fragment is constructed.
                    throw new IllegalArgumentException("forget to pass <groupId>");
                }
                return arguments.getLong("groupId");
            }
        });
    }

    /**
     * Drops any pending refresh and schedules the next one 30 s out, so repeated calls leave
     * exactly one pending message. Because each message calls back into this method, the refresh
     * repeats every 30 s until setUserVisibleHint(false) or onDestroyView removes it. It is re-posted even when the
     * view is gone.
     */
    private final void dispatchUpdateLastSeenOfVisibleRows() {
        this.handler.removeMessages(0);
        this.handler.sendEmptyMessageDelayed(0, LAST_SEEN_REFRESH_DELAY_MS);
        View view = this.getView();
        if (view != null) {
            RecyclerView recyclerView = (RecyclerView) view.findViewById(ViewIds.recyclerView);
            if (recyclerView != null) {
                Sequence children = ViewExtKt.getChildren(recyclerView);
                if (children != null) {
                    // Only attached children are walked. Rows that are offscreen pick up fresh
                    // data on their next onBindViewHolder instead.
                    for (Iterator iterator = children.iterator(); iterator.hasNext();) {
                        ContactViewHolder viewHolder = (ContactViewHolder) recyclerView.getChildViewHolder((View) iterator.next());
                        // A row being removed or not yet bound has no adapter position.
                        if (viewHolder.getAdapterPosition() == RecyclerView.NO_POSITION) continue;
                        // Rebinding reads presence from UserViewModel again, so the status text
                        // and colour catch up with elapsed time. bindAvatar returns early when the
                        // photo is unchanged.
                        viewHolder.bind(this.adapter.getUsers().get(viewHolder.getAdapterPosition()));
                    }
                }
            }
        }
    }

    /**
     * Static bridge that lets the Handler callback reach the private refresh method.
     */
    public static final void access$runPendingLastSeenUpdate(AddGroupMembersFragment fragment) {
        fragment.dispatchUpdateLastSeenOfVisibleRows();
    }

    /**
     * Disables the list, then looks up the stored conversation with this user. On the main thread
     * it hands the result to the hosting activity's onChatRemoved, but only if the activity is a
     * ChatListener and the fragment still has a FragmentManager. Reached only from a row tap
     * outside selection mode.
     */
    private final void openContactConversation(long userId) {
        RecyclerView recyclerView = (RecyclerView) this.findCachedViewById(ViewIds.recyclerView);
        Intrinsics.checkNotNullExpressionValue(recyclerView, "recyclerView");
        recyclerView.setEnabled(false);
        Timber.d("openContactConversation " + userId, new Object[0]);
        RecyclerView recyclerView2 = (RecyclerView) this.findCachedViewById(ViewIds.recyclerView);
        Intrinsics.checkNotNullExpressionValue(recyclerView2, "recyclerView");
        Timber.d("openContactConversation " + recyclerView2.isEnabled(), new Object[0]);
        // The false flag is passed through to MessagesStorage. If the Maybe completes empty, the
        // consumer below never runs.
        io.reactivex.Maybe<Conversation> conversation = MessagesStorage.Companion.getInstance().getConversation(TargetPeer.Companion.ofUser(userId), false).observeOn(AndroidSchedulers.mainThread());
        Intrinsics.checkNotNullExpressionValue(conversation, "MessagesStorage.instance\u2026dSchedulers.mainThread())");
        Reactives.subscribeKt(conversation, new Consumer<Conversation>() {
            @Override
            public final void accept(Conversation conversation) {
                // getFragmentManager returns null once the fragment is detached, so a late result
                // is dropped.
                if (AddGroupMembersFragment.this.getFragmentManager() != null) {
                    FragmentActivity activity = AddGroupMembersFragment.this.getActivity();
                    ChatListener eventListener = (ChatListener) (!(activity instanceof ChatListener) ? null : activity);
                    if (eventListener != null) {
                        Intrinsics.checkNotNullExpressionValue(conversation, "it");
                        eventListener.onChatRemoved(conversation);
                    }
                }
            }
        });
    }

    public final boolean isConversationOpenPending() {
        return this.conversationOpenPending;
    }

    /**
     * Disables the list, shows a progress dialog and sends one add-chat-members request for this
     * group. However the request ends, the dialog is dismissed and the back stack popped. Returns
     * without doing anything when the fragment is detached.
     */
    public final void addMemberToGroup(long userId) {
        FragmentManager fragmentManager = this.getFragmentManager();
        if (fragmentManager != null) {
            Intrinsics.checkNotNullExpressionValue(fragmentManager, "fragmentManager ?: return");
            RecyclerView recyclerView = (RecyclerView) this.findCachedViewById(ViewIds.recyclerView);
            Intrinsics.checkNotNullExpressionValue(recyclerView, "recyclerView");
            recyclerView.setEnabled(false);
            DialogFragment progressDialog = ProgressLoadingDialog.Companion.show(fragmentManager, "Adding new member");
            // The request runs on the io scheduler and delivers on the main thread, where the
            // finish callback touches the dialog and the back stack.
            Single<Boolean> observable = GapApplication.Companion.getDataCenterConnection().of(GroupChatViewModel.class).addChatMembers(this.getGroupId(), userId, 20).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread());
            Intrinsics.checkNotNullExpressionValue(observable, "globalModel<GroupChatVie\u2026dSchedulers.mainThread())");
            LifecycleOwner lifecycleOwner = this.getViewLifecycleOwner();
            Intrinsics.checkNotNullExpressionValue(lifecycleOwner, "viewLifecycleOwner");
            // doFinally runs after success, error or disposal, so in every case the dialog is
            // closed and the picker popped.
            Single<Boolean> finished = Reactives.disposeOnDestroy(observable, lifecycleOwner).doFinally(new AddChatMemberFinishCallback(progressDialog, fragmentManager));
            Intrinsics.checkNotNullExpressionValue(finished, "globalModel<GroupChatVie\u2026Stack()\n                }");
            // Subscribing starts the request. The Boolean result is not inspected here.
            Reactives.subscribeKt(finished);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (!isVisibleToUser) {
            this.handler.removeMessages(0);
        } else if (!this.handler.hasMessages(0)) {
            this.dispatchUpdateLastSeenOfVisibleRows();
        }
    }

    public final void setConversationOpenPending(boolean pending) {
        this.conversationOpenPending = pending;
    }

    public static final void access$dispatchUsersLoaded(AddGroupMembersFragment fragment, List list, boolean update) {
        fragment.dispatchUsersLoaded(list, update);
    }

    public static final void access$onContactSelected(AddGroupMembersFragment fragment, long userId, boolean selected) {
        fragment.onContactSelected(userId, selected);
    }

    public static final void access$openContactConversation(AddGroupMembersFragment fragment, long userId) {
        fragment.openContactConversation(userId);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = LayoutInflater.from(this.getContext()).inflate(R.layout.fragment_contacts_old, container, false);
        Intrinsics.checkNotNullExpressionValue(view, "view");
        ((Toolbar) view.findViewById(ViewIds.toolbar)).setNavigationIcon(R.drawable.ic_arrow_back);
        ((Toolbar) view.findViewById(ViewIds.toolbar)).setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                FragmentManager fragmentManager = AddGroupMembersFragment.this.getFragmentManager();
                if (fragmentManager != null) {
                    fragmentManager.popBackStack();
                }
            }
        });
        RecyclerView recyclerView = (RecyclerView) view.findViewById(ViewIds.recyclerView);
        Intrinsics.checkNotNullExpressionValue(recyclerView, "view.recyclerView");
        recyclerView.setLayoutManager(new LinearLayoutManager(this.getContext()));
        RecyclerView recyclerView2 = (RecyclerView) view.findViewById(ViewIds.recyclerView);
        Intrinsics.checkNotNullExpressionValue(recyclerView2, "view.recyclerView");
        recyclerView2.setAdapter(this.adapter);
        // -1 is opaque white. With the root also focusable and clickable, it absorbs touches so
        // they do not reach views beneath this fragment.
        view.setBackgroundColor(-1);
        view.setFocusable(true);
        view.setClickable(true);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Toolbar toolbar = (Toolbar) this.findCachedViewById(ViewIds.toolbar);
        Intrinsics.checkNotNullExpressionValue(toolbar, "toolbar");
        toolbar.setTitle("Choose New Members");
        // Selection mode plus single choice makes a tap add the member at once. It also keeps row
        // checkboxes hidden, because onBindViewHolder shows them only in multi-choice mode.
        this.adapter.setSelectionMode(true);
        this.adapter.setSingleChoice(true);
        // Each posted list replaces the adapter's users once excluded IDs are removed. A null post
        // is ignored.
        this.getController().getUsers().observe(this.getViewLifecycleOwner(), new Observer<List<User>>() {

            @Override
            public final void onChanged(List<User> users) {
                if (users != null) {
                    Timber.d("Contacts synced, ui update count = " + users.size(), new Object[0]);
                    AddGroupMembersFragment.access$dispatchUsersLoaded(AddGroupMembersFragment.this, users, true);
                }
            }
        });
        Bundle arguments = this.getArguments();
        if (arguments != null && arguments.getBoolean("selectionMode")) {
            this.adapter.setSelectionMode(true);
        }
        // Users pushed by NotificationCenter are written into the contacts model one at a time; if
        // the model re-posts its list, the observer above redraws the rows. Cancellation is tied
        // to the fragment itself, not to its view lifecycle owner.
        Flowable users = Reactives.cancelOnDestroy(NotificationCenter.INSTANCE.subscribeTo(new NotificationCenter.NotificationPath.UsersPath()), this)
                .observeOn(AndroidSchedulers.mainThread());
        Intrinsics.checkNotNullExpressionValue(users, "NotificationCenter.subsc\u2026dSchedulers.mainThread())");
        Reactives.subscribeKt(users, new Consumer<List<User>>() {

            @Override
            public final void accept(List<User> users) {
                Intrinsics.checkNotNullExpressionValue(users, "it");
                for (User user : users) {
                    AddGroupMembersFragment.this.getController().replaceContactUserAndPost(user);
                }
            }
        });
        // Starts the refresh loop: the first rebind happens now and the next one 30 s later.
        this.dispatchUpdateLastSeenOfVisibleRows();
    }

    /**
     * Copies every user whose ID is not excluded into a new list and gives it to the adapter. For
     * example, users 5, 7 and 9 with excludedUsers {7} give 5 and 9. With update false the data is
     * swapped without notifying the adapter.
     */
    private final void dispatchUsersLoaded(List<User> users, boolean update) {
        ContactsAdapter contactsAdapter = this.adapter;
        ArrayList<User> destination = new ArrayList<>();
        for (User user : users) {
            if (this.getExcludedUsers().contains(user.getId())) continue;
            destination.add(user);
        }
        contactsAdapter.setUsers(destination);
        if (update) {
            this.adapter.notifyDataSetChanged();
        }
    }

    /**
     * Kotlin default-argument bridge: bit 2 of mask marks attachToRoot as omitted and puts false
     * in its place. The adapter passes mask 2 together with false, so the result is the same
     * either way.
     */
    public static View inflate$default(AddGroupMembersFragment fragment, ViewGroup viewGroup, int layoutId, boolean attachToRoot, int mask, Object marker) {
        if ((mask & 2) != 0) {
            attachToRoot = false;
        }
        return fragment.inflate(viewGroup, layoutId, attachToRoot);
    }

    /**
     * Uses the parent for its context and layout params. With attachToRoot false, the returned
     * view is the inflated item itself, as RecyclerView needs.
     */
    public final View inflate(ViewGroup viewGroup, int layoutId, boolean attachToRoot) {
        View view = LayoutInflater.from((Context) viewGroup.getContext()).inflate(layoutId, viewGroup, attachToRoot);
        Intrinsics.checkNotNullExpressionValue(view, "LayoutInflater.from(this\u2026utId, this, attachToRoot)");
        return view;
    }

    private final HashSet<Long> getExcludedUsers() {
        Lazy lazy = this.excludedUsers$delegate;
        KProperty kProperty = $$delegatedProperties[1];
        return (HashSet) lazy.getValue();
    }

    private final long getGroupId() {
        Lazy lazy = this.groupId$delegate;
        KProperty kProperty = $$delegatedProperties[2];
        return ((Number) lazy.getValue()).longValue();
    }

    private final void onContactSelected(long userId, boolean selected) {
    }

    /**
     * Drops cached views so findCachedViewById does not hand out views from a destroyed hierarchy
     * after the view is recreated.
     */
    public void unbindViews() {
        HashMap hashMap = this._$_findViewCache;
        if (hashMap != null) {
            hashMap.clear();
        }
    }

    public final ContactsViewModel getController() {
        Lazy lazy = this.controller$delegate;
        KProperty kProperty = $$delegatedProperties[0];
        return (ContactsViewModel) lazy.getValue();
    }

    /**
     * Checks the cache first, then the current root view, and stores what it finds. Returns null
     * without caching while there is no view. A cached null counts as a miss, so a missing id is
     * looked up again on every call.
     */
    public View findCachedViewById(int id) {
        View view;
        if (this._$_findViewCache == null) {
            this._$_findViewCache = new HashMap();
        }
        if ((view = (View) this._$_findViewCache.get(id)) == null) {
            View rootView = this.getView();
            if (rootView == null) {
                return null;
            }
            view = rootView.findViewById(id);
            this._$_findViewCache.put(id, view);
        }
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        this.handler.removeMessages(0);
        this.unbindViews();
    }

    public static final class Companion {
        private Companion() {
        }

        /**
         * Throws for any peer type other than 1 before any arguments are built. Stores the group
         * ID and the excluded set under the keys that the fragment's lazy getters read.
         */
        public final AddGroupMembersFragment newInstance(TargetPeer peer, HashSet<Long> excludedUsers) {
            AddGroupMembersFragment f = new AddGroupMembersFragment();
            if (peer.getType() != 1) {
                throw new RuntimeException("Only groups supported");
            }
            Bundle bundle = new Bundle();
            bundle.putLong("groupId", peer.getId());
            bundle.putSerializable("excludedUsers", excludedUsers);
            f.setArguments(bundle);
            return f;
        }

        public Companion(DefaultConstructorMarker constructorMarker) {
            this();
        }
    }

    /**
     * Static shortcut to Companion.newInstance for Java callers.
     */
    public static AddGroupMembersFragment newInstance(TargetPeer peer, HashSet<Long> excludedUsers) {
        return Companion.newInstance(peer, excludedUsers);
    }

    /**
     * Adapter over the filtered users list. Click listeners are set when a row attaches and
     * removed when it detaches, and each click reads its user through the holder's current adapter
     * position.
     */
    public final class ContactsAdapter
            extends BaseRecyclerAdapter<ContactViewHolder> {
        private boolean selectionMode;
        private boolean singleChoice;
        /**
         * List obtained once from GroupChatViewModel.getSelectedMembers. Multi-choice taps add IDs
         * to it and remove IDs from it.
         */
        private final ArrayList<Long> selectedUserIds = GapApplication.Companion.getDataCenterConnection().of(GroupChatViewModel.class).getSelectedMembers();
        private List<User> users;

        public ContactsAdapter() {
            GapApplication.Companion.getDataCenterConnection().of(UserViewModel.class).getCurrentUserId();
            // Starts empty, so getItemCount is 0 until the first LiveData post.
            this.users = CollectionsKt.emptyList();
        }

        public final void setUsers(List<User> users) {
            this.users = users;
        }

        @Override
        public int getItemCount() {
            return this.users.size();
        }

        public final ArrayList<Long> getSelectedUserIds() {
            return this.selectedUserIds;
        }

        public final List<User> getUsers() {
            return this.users;
        }

        public final boolean isSelectionMode() {
            return this.selectionMode;
        }

        public final boolean isSingleChoice() {
            return this.singleChoice;
        }

        @Override
        public void onBindViewHolder(ContactViewHolder holder, int position) {
            User contact = this.users.get(position);
            CheckBox checkbox = (CheckBox) holder.itemView.findViewById(ViewIds.checkbox);
            Intrinsics.checkNotNullExpressionValue(checkbox, "holder.itemView.checkbox");
            int visibility;
            // The checkbox is visible (0) only in multi-choice selection mode, where it mirrors
            // selectedUserIds; otherwise it is gone (8). For example, selectionMode true with
            // singleChoice true gives gone.
            if (this.selectionMode && !this.singleChoice) {
                CheckBox checkBox = (CheckBox) holder.itemView.findViewById(ViewIds.checkbox);
                Intrinsics.checkNotNullExpressionValue(checkBox, "holder.itemView.checkbox");
                checkBox.setChecked(this.selectedUserIds.contains(contact.getId()));
                visibility = 0;
            } else {
                visibility = 8;
            }
            checkbox.setVisibility(visibility);
            holder.bind(contact);
        }

        public final void setSingleChoice(boolean singleChoice) {
            this.singleChoice = singleChoice;
        }

        public final void setSelectionMode(boolean selectionMode) {
            this.selectionMode = selectionMode;
        }

        @Override
        public ContactViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ContactViewHolder(AddGroupMembersFragment.inflate$default(AddGroupMembersFragment.this, parent, R.layout.list_item_contact, false, 2, null));
        }

        @Override
        public void onViewDetachedFromWindow(ContactViewHolder holder) {
            super.onViewDetachedFromWindow(holder);
            holder.itemView.setOnClickListener(null);
        }

        @Override
        public void onViewAttachedToWindow(final ContactViewHolder holder) {
            super.onViewAttachedToWindow(holder);
            holder.itemView.setOnClickListener(new View.OnClickListener() {

                @Override
                public final void onClick(View v) {
                    // The flag is set before the branch and cleared at once in selection mode, so
                    // only the conversation path leaves later clicks blocked.
                    if (AddGroupMembersFragment.this.isConversationOpenPending()) {
                        return;
                    }
                    AddGroupMembersFragment.this.setConversationOpenPending(true);
                    // Reads the position at click time, so the lookup follows the row after the
                    // list has changed.
                    long userId = ContactsAdapter.this.getUsers().get(holder.getAdapterPosition()).getId();
                    if (ContactsAdapter.this.isSelectionMode()) {
                        AddGroupMembersFragment.this.setConversationOpenPending(false);
                        // Single choice: one tap adds this user to the group straight away.
                        if (ContactsAdapter.this.isSingleChoice()) {
                            AddGroupMembersFragment.this.addMemberToGroup(userId);
                            return;
                        }
                        // Multi-choice: toggles the ID in selectedUserIds, mirrors the state on
                        // the checkbox, then reports the new checked state.
                        if (ContactsAdapter.this.getSelectedUserIds().contains(userId)) {
                            // Boxing selects ArrayList.remove(Object), so the ID is removed by
                            // value, not by index.
                            ContactsAdapter.this.getSelectedUserIds().remove(Long.valueOf(userId));
                            CheckBox checkBox = (CheckBox) holder.itemView.findViewById(ViewIds.checkbox);
                            Intrinsics.checkNotNullExpressionValue(checkBox, "holder.itemView.checkbox");
                            checkBox.setChecked(false);
                        } else {
                            ContactsAdapter.this.getSelectedUserIds().add(userId);
                            CheckBox checkBox = (CheckBox) holder.itemView.findViewById(ViewIds.checkbox);
                            Intrinsics.checkNotNullExpressionValue(checkBox, "holder.itemView.checkbox");
                            checkBox.setChecked(true);
                        }
                        AddGroupMembersFragment addGroupMembersFragment = AddGroupMembersFragment.this;
                        CheckBox checkBox = (CheckBox) holder.itemView.findViewById(ViewIds.checkbox);
                        Intrinsics.checkNotNullExpressionValue(checkBox, "holder.itemView.checkbox");
                        AddGroupMembersFragment.access$onContactSelected(addGroupMembersFragment, userId, checkBox.isChecked());
                        return;
                    }
                    // Outside selection mode the tap starts the conversation lookup, and
                    // conversationOpenPending stays true.
                    AddGroupMembersFragment.access$openContactConversation(AddGroupMembersFragment.this, userId);
                }
            });
        }
    }

    /**
     * Holder for one user row: the title shows name and ID, the status line shows presence text
     * and colour, and a round avatar drawable is reused across binds.
     */
    public static final class ContactViewHolder
            extends BaseRecyclerAdapter.BaseViewHolder {
        /**
         * Obtained per holder from the data-center connection. It supplies the online state and
         * the status text.
         */
        private final UserViewModel presence = GapApplication.Companion.getDataCenterConnection().of(UserViewModel.class);

        public ContactViewHolder(View itemView) {
            super(itemView);
            ((ImageView) itemView.findViewById(ViewIds.avatar)).setLayerType(1, null);
            CheckBox checkBox = (CheckBox) itemView.findViewById(ViewIds.checkbox);
            Intrinsics.checkNotNullExpressionValue(checkBox, "itemView.checkbox");
            // The checkbox takes neither clicks nor focus, so taps fall through to the row
            // listener that owns the toggle.
            checkBox.setClickable(false);
            CheckBox checkBox2 = (CheckBox) itemView.findViewById(ViewIds.checkbox);
            Intrinsics.checkNotNullExpressionValue(checkBox2, "itemView.checkbox");
            checkBox2.setFocusable(false);
        }

        public final void bind(User user) {
            View view = this.itemView;
            Intrinsics.checkNotNullExpressionValue(view, "itemView");
            Context context = view.getContext();
            TextView textView = (TextView) this.itemView.findViewById(ViewIds.title);
            Intrinsics.checkNotNullExpressionValue(textView, "itemView.title");
            // Shows the first name alone when the last name is empty, otherwise both joined by a
            // space, and then appends the ID. For example, first name A, last name B and ID 42
            // give "A B (42)".
            textView.setText(TextUtils.isEmpty(user.getLastName()) ? user.getFirstName() : user.getFirstName() + " " + user.getLastName());
            TextView textView2 = (TextView) this.itemView.findViewById(ViewIds.title);
            textView2.append(" (" + user.getId() + ')');
            // Picks the colour resource from the online state. It is resolved against the row's
            // context below.
            int color = this.presence.isOnline(user) ? R.color.user_is_online : R.color.user_is_offline;
            TextView textView3 = (TextView) this.itemView.findViewById(ViewIds.status);
            Intrinsics.checkNotNullExpressionValue(textView3, "itemView.status");
            textView3.setText(this.presence.getHumanFriendlyUserStatus(user));
            TextView textView4 = (TextView) this.itemView.findViewById(ViewIds.status);
            Intrinsics.checkNotNullExpressionValue(context, "context");
            textView4.setTextColor(ExtensionsKt.getColor(color, context));
            ImageView imageView = (ImageView) this.itemView.findViewById(ViewIds.avatar);
            Intrinsics.checkNotNullExpressionValue(imageView, "itemView.avatar");
            // Creates the avatar drawable on the first bind only. Later binds reuse it, so
            // bindAvatar can compare against the photo it already holds.
            UserProfilePhotoDrawable userProfilePhotoDrawable = (UserProfilePhotoDrawable) imageView.getDrawable();
            if (userProfilePhotoDrawable == null) {
                userProfilePhotoDrawable = new UserProfilePhotoDrawable(context);
                ImageView imageView2 = (ImageView) this.itemView.findViewById(ViewIds.avatar);
                imageView2.setImageDrawable(userProfilePhotoDrawable);
            }
            this.bindAvatar(user, user.getPhoto());
        }

        /**
         * Points the drawable's avatar at the user, then returns early if the drawable already
         * holds this photo. Otherwise it cancels the old picture task, clears the picture and,
         * when the user has a photo, requests a 48 dp image. A result already held is shown at
         * once; if not, the drawable's observer is registered to receive it later.
         */
        private final void bindAvatar(User user, PhotoAttachment.PhotoFile photoFile) {
            ImageView imageView = (ImageView) this.itemView.findViewById(ViewIds.avatar);
            Intrinsics.checkNotNullExpressionValue(imageView, "itemView.avatar");
            UserProfilePhotoDrawable photo = (UserProfilePhotoDrawable) imageView.getDrawable();
            if (photo == null) {
                View view = this.itemView;
                Intrinsics.checkNotNullExpressionValue(view, "itemView");
                Context context = view.getContext();
                Intrinsics.checkNotNullExpressionValue(context, "itemView.context");
                photo = new UserProfilePhotoDrawable(context);
                ImageView imageView2 = (ImageView) this.itemView.findViewById(ViewIds.avatar);
                imageView2.setImageDrawable(photo);
            }
            photo.getAvatar().setUser(user);
            // Two nulls count as equal, so a user without a photo rebinds without touching the
            // loader.
            if (Intrinsics.areEqual(photo.getPhoto(), photoFile)) {
                return;
            }
            // Runs before setPhoto, so the cancel targets the previous photo and its observer.
            PictureLoader.INSTANCE.cancelPictureTask(photo.getPhoto(), photo.getPictureObserver());
            photo.setPhoto(user.getPhoto());
            photo.setPicture(null);
            if (user.getPhoto() != null) {
                View view = this.itemView;
                Intrinsics.checkNotNullExpressionValue(view, "itemView");
                // 48 dp converted to pixels for this view's density, used as both width and height
                // of the request.
                int wh = ViewExtKt.dp(view, 48);
                ImageRequest imageRequest = new ImageRequest(true, wh);
                ValueHolder<File, PictureLoaded> valueHolder = PictureLoader.INSTANCE.getPictureLiveData(user.getPhoto(), imageRequest);
                PictureLoaded pictureLoaded = valueHolder.getValue();
                if (pictureLoaded != null) {
                    photo.setPicture(pictureLoaded.getPicture());
                } else {
                    photo.setPicture(null);
                    // The picture reaches the drawable later through its own observer, registered
                    // here with this holder as owner.
                    valueHolder.observe(this, photo.getPictureObserver());
                }
            }
        }
    }
}
