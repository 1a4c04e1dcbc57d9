package uz.gap.messenger.ui.gallery;

import android.app.Activity;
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
import androidx.core.content.ContextCompat;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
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
import io.reactivex.schedulers.Schedulers;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.io.ConstantsKt;
import kotlin.io.FilesKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function3;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KProperty;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import timber.log.Timber;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import uz.gap.messenger.GapApplication;
import uz.gap.messenger.R;
import uz.gap.messenger.ViewIds;
import uz.gap.messenger.dataLayer.MediaMessage;
import uz.gap.messenger.dataLayer.TargetPeer;
import uz.gap.messenger.media.attachment.AttachmentFile;
import uz.gap.messenger.media.attachment.PhotoAttachment;
import uz.gap.messenger.ui.base.BaseFragment;
import uz.gap.messenger.ui.base.ChatListener;

public final class PhotoGalleryFragment extends BaseFragment {
    static final /* synthetic */ KProperty[] $$delegatedProperties;
    public static final Companion Companion = new Companion(null);
    private HashMap _$_findViewCache;
    private final Lazy targetPeerLazy$delegate = LazyKt.lazy(new Function0<TargetPeer>() {
        @Override
        public TargetPeer invoke() {
            Bundle arguments = getArguments();
            return arguments != null ? (TargetPeer) arguments.getParcelable("targetPeer") : null;
        }
    });
    private final Lazy midLazy$delegate = LazyKt.lazy(new Function0<Long>() {
        @Override
        public Long invoke() {
            Bundle arguments = getArguments();
            long mid = 0L;
            if (arguments != null) {
                mid = arguments.getLong("mid", 0L);
            }
            // the opened message is the current one until the pager reports another page
            currentMessageId = Long.valueOf(mid);
            return mid;
        }
    });

    private final Lazy reversed$delegate = LazyKt.lazy(new Function0<Boolean>() {
        @Override
        public Boolean invoke() {
            Bundle arguments = getArguments();
            return arguments != null ? Boolean.valueOf(arguments.getBoolean("reversed", false)) : null;
        }
    });

    private final Lazy sharedMediaItemViewModel$delegate = LazyKt.lazy(new Function0<SharedMediaItemViewModel>() {
        @Override
        public SharedMediaItemViewModel invoke() {
            return ViewModelProviders.of(PhotoGalleryFragment.this, new ViewModelProvider.Factory() {
                @Override
                public <T extends ViewModel> T create(Class<T> modelClass) {
                    Object companion = SharedMediaItemViewModel.Companion;
                    GapApplication application = GapApplication.Companion.getInstance();
                    TargetPeer peer = getTargetPeer();
                    if (peer == null) {
                        Intrinsics.throwNpe();
                    }
                    MediaMessage.MediaType mediaType = MediaMessage.MediaType.PHOTO;
                    return (T) new SharedMediaItemViewModel(application, peer, mediaType);
                }
            }).get(SharedMediaItemViewModel.class);
        }
    });
    private Long currentMessageId = 0L;

    public PhotoGalleryFragment() {
        super();
    }

    @Override
    public void _$_clearFindViewByIdCache() {
        HashMap hashMap = this._$_findViewCache;
        if (hashMap != null) {
            hashMap.clear();
        }
    }

    public View _$_findCachedViewById(int i) {
        if (this._$_findViewCache == null) {
            this._$_findViewCache = new HashMap();
        }
        View view = (View) this._$_findViewCache.get(Integer.valueOf(i));
        if (view == null) {
            View view2 = getView();
            if (view2 == null) {
                return null;
            }
            view = view2.findViewById(i);
            this._$_findViewCache.put(Integer.valueOf(i), view);
        }
        return view;
    }
    static {
        KProperty[] kPropertyArr = new KProperty[4];
        kPropertyArr[0] = Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(PhotoGalleryFragment.class), "targetPeer", "getTargetPeer()Luz/gap/messenger/dataLayer/TargetPeer;"));
        kPropertyArr[1] = Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(PhotoGalleryFragment.class), "reversed", "getReversed()Ljava/lang/Boolean;"));
        kPropertyArr[2] = Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(PhotoGalleryFragment.class), "mid", "getMid()J"));
        kPropertyArr[3] = Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(PhotoGalleryFragment.class), "sharedMediaItemViewModel", "getSharedMediaItemViewModel()Luz/gap/messenger/ui/shared/SharedMediaItemViewModel;"));
        $$delegatedProperties = kPropertyArr;
    }

    private final TargetPeer getTargetPeer() {
        Lazy lazy = this.targetPeerLazy$delegate;
        KProperty kProperty = $$delegatedProperties[0];
        return (TargetPeer) lazy.getValue();
    }

    @Override
    public void onDestroyView() {
        Window window;
        Activity activity = getActivity();
        if (!(activity == null || (window = activity.getWindow()) == null)) {
            window.clearFlags(512);
        }
        Activity activity2 = getActivity();
        if (activity2 != null) {
            Window window2 = activity2.getWindow();
            if (window2 != null) {
                window2.clearFlags(1024);
            }
        }
        super.onDestroyView();
        _$_clearFindViewByIdCache();
    }

    @Override
    @Nullable
    public View onCreateView(@NotNull LayoutInflater layoutInflater, @Nullable ViewGroup viewGroup, @Nullable Bundle bundle) {
        Window window;
        Window window2;
        // fullscreen while the gallery is shown: FLAG_LAYOUT_NO_LIMITS and FLAG_FULLSCREEN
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

    private final Boolean getReversed() {
        Lazy lazy = this.reversed$delegate;
        KProperty kProperty = $$delegatedProperties[1];
        return (Boolean) lazy.getValue();
    }

    private final long getMid() {
        Lazy lazy = this.midLazy$delegate;
        KProperty kProperty = $$delegatedProperties[2];
        return ((Number) lazy.getValue()).longValue();
    }

    @Override
    public void onViewCreated(@NotNull final View view, @Nullable Bundle bundle) {
        super.onViewCreated(view, bundle);
        getSharedMediaItemViewModel().getData().observe(this, new Observer<PagedList<MediaMessage>>() {
            @Override
            public void onChanged(PagedList<MediaMessage> pagedList) {
                ViewPager viewPager = (ViewPager) _$_findCachedViewById(ViewIds.viewPager);
                Intrinsics.checkExpressionValueIsNotNull(viewPager, "viewPager");
                if (pagedList == null) {
                    Intrinsics.throwNpe();
                }
                // A later list (more pages saved) keeps the page the user is on.
                long shownId = getMid();
                initViewPager(viewPager, pagedList, currentMessageId != null && currentMessageId != 0L ? currentMessageId : Long.valueOf(shownId));
            }
        });
        ((Toolbar) _$_findCachedViewById(ViewIds.toolbar)).setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View clickedView) {
                FragmentManager fragmentManager = getFragmentManager();
                if (fragmentManager != null) {
                    fragmentManager.popBackStack();
                }
            }
        });
        ((Toolbar) _$_findCachedViewById(ViewIds.toolbar)).setNavigationIcon(R.drawable.ic_arrow_back);
        ((Toolbar) _$_findCachedViewById(ViewIds.toolbar)).inflateMenu(R.menu.menu_gallery);
        ((Toolbar) _$_findCachedViewById(ViewIds.toolbar)).setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                Intrinsics.checkExpressionValueIsNotNull(item, "it");
                int itemId = item.getItemId();
                if (itemId != R.id.save) {
                    if (itemId == R.id.share) {
                        Timber.d("Share Message id : " + currentMessageId, new Object[0]);
                        FragmentManager fragmentManager = getFragmentManager();
                        if (fragmentManager != null) {
                            fragmentManager.popBackStack();
                        }
                        Long messageId = currentMessageId;
                        if (messageId != null) {
                            long longValue = messageId.longValue();
                            FragmentActivity activity = requireActivity();
                            ChatListener chatListener = activity instanceof ChatListener ? (ChatListener) activity : null;
                            if (chatListener != null) {
                                chatListener.shareMessages((List) CollectionsKt.arrayListOf(new Long[]{Long.valueOf(longValue)}));
                            }
                        }
                    }
                } else if (ContextCompat.checkSelfPermission(view.getContext(), "android.permission.WRITE_EXTERNAL_STORAGE") == 0) {
                    File downloadsDirectory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
                    PagedList<MediaMessage> messages = getSharedMediaItemViewModel().getData().getValue();
                    if (messages != null) {
                        MediaMessage currentMessage = null;
                        for (MediaMessage message : messages) {
                            long id = message.getId();
                            Long current = currentMessageId;
                            if (current != null && id == current.longValue()) {
                                currentMessage = message;
                                break;
                            }
                        }
                        if (currentMessage != null) {
                            Iterable attachments = currentMessage.getAttachments();
                            if (attachments != null) {
                                PhotoAttachment photoAttachment = null;
                                for (Object attachment : attachments) {
                                    if (attachment instanceof PhotoAttachment) {
                                        photoAttachment = (PhotoAttachment) attachment;
                                        break;
                                    }
                                }
                                if (photoAttachment != null) {
                                    PhotoAttachment.PhotoFile photoFile = photoAttachment.getPhotoFile();
                                    if (photoFile != null) {
                                        AttachmentFile attachmentFile = photoFile.getAttachmentFile();
                                        if (attachmentFile != null) {
                                            File sourceFile = attachmentFile.getFile();
                                            if (sourceFile != null) {
                                                Timber.d("Save Message file : " + sourceFile, new Object[0]);
                                                final File targetFile = new File(downloadsDirectory, "Gap" + sourceFile.getName());
                                                // Copied in the background; a photo not downloaded yet fails here, not the app.
                                                Single<File> single = Single.fromCallable(() -> FilesKt.copyTo(sourceFile, targetFile, true, ConstantsKt.DEFAULT_BUFFER_SIZE))
                                                        .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
                                                single.subscribe(new Consumer<File>() {
                                                    @Override
                                                    public void accept(File file) {
                                                        // let the media scanner pick up the copy so it shows in the gallery
                                                        android.content.Context context = getContext();
                                                        if (context == null) {
                                                            return;
                                                        }
                                                        context.sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", Uri.fromFile(file)));
                                                        Toast.makeText(context, "File saved to Gallery", Toast.LENGTH_SHORT).show();
                                                    }
                                                }, Timber::e);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                } else {
                    Toast.makeText(requireContext(), "Please allow file storage access", Toast.LENGTH_SHORT).show();
                }
                return true;
            }
        });
    }

    private final SharedMediaItemViewModel getSharedMediaItemViewModel() {
        Lazy lazy = this.sharedMediaItemViewModel$delegate;
        KProperty kProperty = $$delegatedProperties[3];
        return (SharedMediaItemViewModel) lazy.getValue();
    }

    private final void initViewPager(ViewPager viewPager, final PagedList<MediaMessage> pagedList, Long l) {
        ShareFullPhotoAdapter shareFullPhotoAdapter = new ShareFullPhotoAdapter(null, new Function0<Unit>() {
            @Override
            public Unit invoke() {
                FragmentActivity activity = getActivity();
                if (activity != null) {
                    FragmentManager fragmentManager = activity.getSupportFragmentManager();
                    if (fragmentManager != null) {
                        fragmentManager.popBackStack();
                    }
                }
                return Unit.INSTANCE;
            }
        }, new Function3<Integer, Integer, Float, Unit>() {
            @Override
            public Unit invoke(Integer position, Integer offsetPixels, Float factor) {
                changeContentTransparency(factor.floatValue());
                return Unit.INSTANCE;
            }
        }, Intrinsics.areEqual(getReversed(), true));
        shareFullPhotoAdapter.submitList(pagedList);
        viewPager.setAdapter(shareFullPhotoAdapter);
        Iterator it = pagedList.iterator();
        while (true) {
            if (!it.hasNext()) {
                it = null;
                break;
            }
            Object next = it.next();
            long id = ((MediaMessage) next).getId();
            if (l != null && id == l.longValue()) {
                break;
            }
        }
        int i = 0;
        int position = 0;
        if (it != null) {
            Iterator it2 = pagedList.iterator();
            int i2 = 0;
            while (true) {
                if (!it2.hasNext()) {
                    i2 = -1;
                    break;
                }
                long id2 = ((MediaMessage) it2.next()).getId();
                if (l != null && id2 == l.longValue()) {
                    break;
                }
                i2++;
            }
            position = i2;
        }
        viewPager.setCurrentItem(position);
        viewPager.setCurrentItem(viewPager.getCurrentItem() >= 0 ? viewPager.getCurrentItem() : i);
        MediaMessage mediaMessage = pagedList.isEmpty() ? null : (MediaMessage) pagedList.get(viewPager.getCurrentItem());
        if (mediaMessage != null) {
            this.currentMessageId = Long.valueOf(mediaMessage.getId());
        } else {
            this.currentMessageId = 0L;
        }
        // The listener of an earlier list would read positions beyond its own end.
        viewPager.clearOnPageChangeListeners();
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int selectedPosition) {
                MediaMessage selectedMessage = (MediaMessage) pagedList.get(selectedPosition);
                currentMessageId = Long.valueOf(selectedMessage != null ? selectedMessage.getId() : 0L);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int scrolledPosition, float positionOffset, int positionOffsetPixels) {
            }
        });
        if (Intrinsics.areEqual(getReversed(), true)) {
            viewPager.setRotationY(180.0f);
        }
    }

    private final void changeContentTransparency(float f) {
        ((CoordinatorLayout) _$_findCachedViewById(ViewIds.rootView)).setBackgroundColor(Color.argb(Math.round(255 * (1.0f - f)), 0, 0, 0));
        Toolbar toolbar = (Toolbar) _$_findCachedViewById(ViewIds.toolbar);
        Intrinsics.checkExpressionValueIsNotNull(toolbar, "toolbar");
        toolbar.setAlpha(1.0f - (f * 3));
    }

    /** For Kotlin callers, which cannot reach the Java Companion field. */
    public static PhotoGalleryFragment newInstance(TargetPeer targetPeer, long mid, boolean reversed) {
        return Companion.newInstance(targetPeer, mid, reversed);
    }

    public static final class Companion {
        private Companion() {
        }

        public /* synthetic */ Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }

        @NotNull
        public final PhotoGalleryFragment newInstance(@NotNull TargetPeer targetPeer, long j, boolean z) {
            PhotoGalleryFragment photoGalleryFragment = new PhotoGalleryFragment();
            Bundle bundle = new Bundle();
            bundle.putParcelable("targetPeer", targetPeer);
            bundle.putLong("mid", j);
            bundle.putBoolean("reversed", z);
            photoGalleryFragment.setArguments(bundle);
            return photoGalleryFragment;
        }
    }
}
