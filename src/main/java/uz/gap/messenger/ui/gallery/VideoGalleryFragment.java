package uz.gap.messenger.ui.gallery;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelProviders;
import androidx.paging.PagedList;
import androidx.viewpager.widget.ViewPager;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Unit;
import kotlin.io.ConstantsKt;
import kotlin.io.FilesKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function3;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KProperty;

import uz.gap.messenger.GapApplication;
import uz.gap.messenger.R;
import uz.gap.messenger.ViewIds;
import uz.gap.messenger.dataLayer.MediaMessage;
import uz.gap.messenger.dataLayer.TargetPeer;
import uz.gap.messenger.media.attachment.AttachmentFile;
import uz.gap.messenger.media.attachment.VideoAttachment;
import uz.gap.messenger.ui.base.BaseFragment;
import uz.gap.messenger.ui.base.ChatListener;

public final class VideoGalleryFragment extends BaseFragment {
    static final KProperty[] delegatedProperties = {Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(VideoGalleryFragment.class), "targetPeer", "getTargetPeer()Luz/gap/messenger/dataLayer/TargetPeer;")), Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(VideoGalleryFragment.class), "reversed", "getReversed()Ljava/lang/Boolean;")), Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(VideoGalleryFragment.class), "mid", "getMid()J")), Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(VideoGalleryFragment.class), "sharedMediaItemViewModel", "getSharedMediaItemViewModel()Luz/gap/messenger/ui/shared/SharedMediaItemViewModel;"))};
    public static final Companion Companion;
    private long currentMessageId;
    private final Lazy reversedDelegate = LazyKt.lazy(new ReversedProvider());
    private final Lazy midDelegate;
    private HashMap findViewCache;
    private final Lazy targetPeerDelegate = LazyKt.lazy(new TargetPeerProvider());
    private final Lazy sharedMediaItemViewModelDelegate;

    private final class TargetPeerProvider extends Lambda<TargetPeer> implements Function0<TargetPeer> {
        @Override
        public final TargetPeer invoke() {
            Bundle arguments = VideoGalleryFragment.this.getArguments();
            if (arguments != null) {
                return (TargetPeer) arguments.getParcelable("targetPeer");
            }
            return null;
        }

        TargetPeerProvider() {
            super(0);
        }
    }

    private final class ReversedProvider extends Lambda<Boolean> implements Function0<Boolean> {
        @Override
        public final Boolean invoke() {
            Bundle arguments = VideoGalleryFragment.this.getArguments();
            if (arguments != null) {
                return Boolean.valueOf(arguments.getBoolean("reversed", false));
            }
            return null;
        }

        ReversedProvider() {
            super(0);
        }
    }

    private final class MidProvider extends Lambda implements Function0 {
        MidProvider() {
            super(0);
        }

        @Override
        public Object invoke() {
            return Long.valueOf(readMid());
        }

        // Reading the message id also makes it the current one.
        public final long readMid() {
            long j;
            Bundle arguments = VideoGalleryFragment.this.getArguments();
            if (arguments != null) {
                j = arguments.getLong("mid", 0);
            } else {
                j = 0;
            }
            VideoGalleryFragment.this.currentMessageId = j;
            return j;
        }
    }

    static {
        Companion companion = new Companion(null);
        Companion = companion;
    }

    public VideoGalleryFragment() {
        this.midDelegate = LazyKt.lazy(new MidProvider());
        this.sharedMediaItemViewModelDelegate = LazyKt.lazy(new SharedMediaItemViewModelProvider());
    }

    private final long getMid() {
        return ((Number) this.midDelegate.getValue()).longValue();
    }

    private final Boolean getReversed() {
        return (Boolean) this.reversedDelegate.getValue();
    }

    private final TargetPeer getTargetPeer() {
        return (TargetPeer) this.targetPeerDelegate.getValue();
    }

    private final SharedMediaItemViewModel getSharedMediaItemViewModel() {
        return (SharedMediaItemViewModel) this.sharedMediaItemViewModelDelegate.getValue();
    }

    private final void initViewPager(ViewPager viewPager, PagedList<MediaMessage> pagedList, long mid) {
        Boolean bool;
        int i = 0;
        PopBackStackAction popBackStackAction = new PopBackStackAction(pagedList, mid, viewPager);
        PagedPagerAdapter<MediaMessage> photoPagerAdapter = new VideoPagerAdapter(null, popBackStackAction, new ContentTransparencyListener(pagedList, mid, viewPager), (bool = getReversed()) != null ? bool.booleanValue() : false);
        photoPagerAdapter.submitList(pagedList);
        viewPager.setAdapter(photoPagerAdapter);
        // Position of the requested message, -1 when it is not in the list
        Iterator<MediaMessage> it = pagedList.iterator();
        int i2 = 0;
        while (true) {
            if (!it.hasNext()) {
                i2 = -1;
                break;
            } else if (it.next().getId() == mid) {
                break;
            } else {
                i2++;
            }
        }
        viewPager.setCurrentItem(i2);
        if (viewPager.getCurrentItem() >= 0) {
            i = viewPager.getCurrentItem();
        }
        viewPager.setCurrentItem(i);
        MediaMessage mediaMessage = (MediaMessage) pagedList.get(viewPager.getCurrentItem());
        this.currentMessageId = mediaMessage != null ? mediaMessage.getId() : 0;
        // The listener of an earlier list would read positions beyond its own end.
        viewPager.clearOnPageChangeListeners();
        viewPager.addOnPageChangeListener(new PageChangeListener(this, pagedList));
        // Mirror the pager when the list runs the other way
        if (Intrinsics.areEqual(getReversed(), Boolean.valueOf(true))) {
            viewPager.setRotationY(180.0f);
        }
    }

    private final void changeContentTransparency(float f) {
        int round = Math.round(255 * (1.0f - f));
        ((CoordinatorLayout) _$_findCachedViewById(ViewIds.rootView)).setBackgroundColor(Color.argb(round, 0, 0, 0));
        Toolbar toolbar = (Toolbar) _$_findCachedViewById(ViewIds.toolbar);
        toolbar.setAlpha(1.0f - (f * 3));
    }

    public static final void access$initViewPager(VideoGalleryFragment videoGalleryFragment, ViewPager viewPager, PagedList pagedList, long mid) {
        videoGalleryFragment.initViewPager(viewPager, pagedList, mid);
    }

    final class SharedMediaItemViewModelProvider extends Lambda<SharedMediaItemViewModel> implements Function0<SharedMediaItemViewModel> {
        SharedMediaItemViewModelProvider() {
            super(0);
        }

        @Override
        public final SharedMediaItemViewModel invoke() {
            return ViewModelProviders.of(VideoGalleryFragment.this, new ViewModelProvider.Factory() {
                @Override
                public <T extends ViewModel> T create(Class<T> modelClass) {
                    Object companion = SharedMediaItemViewModel.Companion;
                    GapApplication application = GapApplication.Companion.getInstance();
                    TargetPeer targetPeer = VideoGalleryFragment.this.getTargetPeer();
                    if (targetPeer == null) {
                        Intrinsics.throwNpe();
                        throw null;
                    }
                    MediaMessage.MediaType mediaType = MediaMessage.MediaType.VIDEO;
                    return (T) new SharedMediaItemViewModel(application, targetPeer, mediaType);
                }
            }).get(SharedMediaItemViewModel.class);
        }
    }

    private final class PopBackStackAction extends Lambda implements Function0 {
        PopBackStackAction(PagedList pagedList, long mid, ViewPager viewPager) {
            super(0);
        }

        @Override
        public Object invoke() {
            close();
            return Unit.INSTANCE;
        }

        public final void close() {
            FragmentManager fragmentManager;
            FragmentActivity activity = VideoGalleryFragment.this.getActivity();
            if (activity != null && (fragmentManager = activity.getSupportFragmentManager()) != null) {
                fragmentManager.popBackStack();
            }
        }
    }

    private final class ContentTransparencyListener extends Lambda implements Function3 {
        ContentTransparencyListener(PagedList pagedList, long mid, ViewPager viewPager) {
            super(3);
        }

        @Override
        public Object invoke(Object obj, Object obj2, Object obj3) {
            invoke(((Number) obj).intValue(), ((Number) obj2).intValue(), ((Number) obj3).floatValue());
            return Unit.INSTANCE;
        }

        public final void invoke(int i, int i2, float f) {
            VideoGalleryFragment.this.changeContentTransparency(f);
        }
    }

    public static final class PageChangeListener implements ViewPager.OnPageChangeListener {
        final VideoGalleryFragment fragment;
        final PagedList pagedList;

        PageChangeListener(VideoGalleryFragment videoGalleryFragment, PagedList pagedList) {
            this.fragment = videoGalleryFragment;
            this.pagedList = pagedList;
        }

        @Override
        public void onPageScrolled(int i, float f, int i2) {
        }

        @Override
        public void onPageSelected(int i) {
            VideoGalleryFragment videoGalleryFragment = this.fragment;
            MediaMessage mediaMessage = (MediaMessage) this.pagedList.get(i);
            videoGalleryFragment.currentMessageId = mediaMessage != null ? mediaMessage.getId() : 0;
        }

        @Override
        public void onPageScrollStateChanged(int i) {
        }
    }

    /** For Kotlin callers, which cannot reach the Java Companion field. */
    public static VideoGalleryFragment newInstance(TargetPeer targetPeer, long mid, boolean reversed) {
        return Companion.newInstance(targetPeer, mid, reversed);
    }

    public static final class Companion {
        private Companion() {
        }

        public final VideoGalleryFragment newInstance(TargetPeer targetPeer, long mid, boolean reversed) {
            VideoGalleryFragment videoGalleryFragment = new VideoGalleryFragment();
            Bundle bundle = new Bundle();
            bundle.putParcelable("targetPeer", targetPeer);
            bundle.putLong("mid", mid);
            bundle.putBoolean("reversed", reversed);
            videoGalleryFragment.setArguments(bundle);
            return videoGalleryFragment;
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }

    @Override
    public void _$_clearFindViewByIdCache() {
        HashMap hashMap = this.findViewCache;
        if (hashMap != null) {
            hashMap.clear();
        }
    }

    public View _$_findCachedViewById(int i) {
        if (this.findViewCache == null) {
            this.findViewCache = new HashMap();
        }
        View view = (View) this.findViewCache.get(Integer.valueOf(i));
        if (view == null) {
            View rootView = getView();
            if (rootView == null) {
                return null;
            }
            View findViewById = rootView.findViewById(i);
            this.findViewCache.put(Integer.valueOf(i), findViewById);
            return findViewById;
        }
        return view;
    }

    @Override
    public void onDestroyView() {
        Window window;
        Window window2;
        Activity activity = getActivity();
        if (!(activity == null || (window2 = activity.getWindow()) == null)) {
            window2.clearFlags(512);
        }
        Activity activity2 = getActivity();
        if (!(activity2 == null || (window = activity2.getWindow()) == null)) {
            window.clearFlags(1024);
        }
        super.onDestroyView();
        _$_clearFindViewByIdCache();
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        Window window;
        Window window2;
        // Fullscreen without layout limits while the gallery is shown
        Activity activity = getActivity();
        if (!(activity == null || (window2 = activity.getWindow()) == null)) {
            window2.addFlags(512);
        }
        Activity activity2 = getActivity();
        if (!(activity2 == null || (window = activity2.getWindow()) == null)) {
            window.addFlags(1024);
        }
        return getLayoutInflater().inflate(R.layout.fragment_gallery, viewGroup, false);
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        getSharedMediaItemViewModel().getData().observe(this, new MediaListObserver(this));
        ((Toolbar) _$_findCachedViewById(ViewIds.toolbar)).setNavigationOnClickListener(new NavigationClickListener(this));
        ((Toolbar) _$_findCachedViewById(ViewIds.toolbar)).setNavigationIcon((int) R.drawable.ic_arrow_back);
        ((Toolbar) _$_findCachedViewById(ViewIds.toolbar)).inflateMenu((int) R.menu.menu_gallery);
        ((Toolbar) _$_findCachedViewById(ViewIds.toolbar)).setOnMenuItemClickListener(new MenuItemClickListener(this));
    }

    static final class MediaListObserver implements Observer<PagedList<MediaMessage>> {
        final VideoGalleryFragment fragment;

        MediaListObserver(VideoGalleryFragment videoGalleryFragment) {
            this.fragment = videoGalleryFragment;
        }

        @Override
        public final void onChanged(PagedList<MediaMessage> pagedList) {
            ViewPager viewPager = (ViewPager) this.fragment._$_findCachedViewById(ViewIds.viewPager);
            if (pagedList == null) {
                Intrinsics.throwNpe();
                throw null;
            }
            // A later list (more pages saved) keeps the page the user is on.
            long mid = this.fragment.getMid();
            VideoGalleryFragment.access$initViewPager(this.fragment, viewPager, pagedList, this.fragment.currentMessageId != 0 ? this.fragment.currentMessageId : mid);
        }
    }

    static final class NavigationClickListener implements View.OnClickListener {
        final VideoGalleryFragment fragment;

        NavigationClickListener(VideoGalleryFragment videoGalleryFragment) {
            this.fragment = videoGalleryFragment;
        }

        @Override
        public final void onClick(View view) {
            FragmentManager fragmentManager = this.fragment.getFragmentManager();
            if (fragmentManager != null) {
                fragmentManager.popBackStack();
            }
        }
    }

    static final class MenuItemClickListener implements Toolbar.OnMenuItemClickListener {
        final VideoGalleryFragment fragment;

        MenuItemClickListener(VideoGalleryFragment videoGalleryFragment) {
            this.fragment = videoGalleryFragment;
        }

        @Override
        public final boolean onMenuItemClick(MenuItem menuItem) {
            int itemId = menuItem.getItemId();
            if (itemId != R.id.save) {
                if (itemId == R.id.share) {
                    timber.log.Timber.d("Share Message id : " + this.fragment.currentMessageId, new Object[0]);
                    FragmentManager fragmentManager = this.fragment.getFragmentManager();
                    if (fragmentManager != null) {
                        fragmentManager.popBackStack();
                    }
                    FragmentActivity activity = this.fragment.requireActivity();
                    if (!(activity instanceof ChatListener)) {
                        activity = null;
                    }
                    ChatListener chatListener = (ChatListener) activity;
                    if (chatListener != null) {
                        chatListener.shareMessages((List) kotlin.collections.CollectionsKt.arrayListOf(new Long[]{Long.valueOf(this.fragment.currentMessageId)}));
                    }
                }
            } else if (ContextCompat.checkSelfPermission(this.fragment.requireContext(), "android.permission.WRITE_EXTERNAL_STORAGE") == 0) {
                File externalStoragePublicDirectory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
                Object obj = null;
                PagedList pagedList = (PagedList) this.fragment.getSharedMediaItemViewModel().getData().getValue();
                if (pagedList != null) {
                    Iterator it = pagedList.iterator();
                    while (true) {
                        if (!it.hasNext()) {
                            break;
                        }
                        Object next = it.next();
                        if (((MediaMessage) next).getId() == this.fragment.currentMessageId) {
                            obj = next;
                            break;
                        }
                    }
                    MediaMessage mediaMessage = (MediaMessage) obj;
                    if (mediaMessage != null) {
                        Object found = null;
                        Iterable attachments = mediaMessage.getAttachments();
                        if (attachments != null) {
                            Iterator it2 = attachments.iterator();
                            while (true) {
                                if (!it2.hasNext()) {
                                    break;
                                }
                                Object next2 = it2.next();
                                if (next2 instanceof VideoAttachment) {
                                    found = next2;
                                    break;
                                }
                            }
                            VideoAttachment videoAttachment = (VideoAttachment) found;
                            if (videoAttachment != null) {
                                AttachmentFile attachment = videoAttachment.getAttachment();
                                if (attachment != null) {
                                    File cacheFile = attachment.getCacheFile();
                                    if (cacheFile != null) {
                                        timber.log.Timber.d("Save Message file : " + cacheFile, new Object[0]);
                                        File file = new File(externalStoragePublicDirectory, "Gap" + cacheFile.getName());
                                        // Copied in the background; a video not downloaded yet fails here, not the app.
                                        Single<File> single = Single.fromCallable(() -> FilesKt.copyTo(cacheFile, file, true, ConstantsKt.DEFAULT_BUFFER_SIZE))
                                                .subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
                                        single.subscribe(new SaveCompleteConsumer(this), timber.log.Timber::e);
                                    }
                                }
                            }
                        }
                    }
                }
            } else {
                Toast.makeText(this.fragment.requireContext(), "Please allow file storage access", 0).show();
            }
            return true;
        }
    }

    static final class SaveCompleteConsumer implements Consumer<File> {
        final MenuItemClickListener listener;

        SaveCompleteConsumer(MenuItemClickListener menuItemClickListener) {
            this.listener = menuItemClickListener;
        }

        // Lets the media scanner pick up the saved copy
        @Override
        public final void accept(File file) {
            Context context = this.listener.fragment.getContext();
            if (context == null) {
                return;
            }
            context.sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", Uri.fromFile(file)));
            Toast.makeText(context, "File saved to Gallery", 0).show();
        }
    }
}
