package uz.gap.messenger.ui.gallery;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;

import com.github.chrisbanes.photoview.OnScaleChangedListener;
import com.github.chrisbanes.photoview.OnViewTapListener;
import com.github.chrisbanes.photoview.PhotoView;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.Iterator;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function3;

import uz.gap.messenger.R;
import uz.gap.messenger.ViewIds;
import uz.gap.messenger.dataLayer.MediaMessage;
import uz.gap.messenger.ext.Reactives;
import uz.gap.messenger.ext.ViewExtKt;
import uz.gap.messenger.media.attachment.AttachmentFile;
import uz.gap.messenger.media.attachment.MediaAttachment;
import uz.gap.messenger.media.attachment.PhotoAttachment;
import uz.gap.messenger.thumbnail.BitmapHunter;
import uz.gap.messenger.thumbnail.PicturesHydraHead;
import uz.gap.messenger.ui.components.FlingLayout;

@kotlin.Metadata(d1 = {"\u0000h\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\u0000\n\u0002\u0018\u0002\n\u0000\n\u0002\u0018\u0002\n\u0002\u0010\u0002\n\u0002\u0018\u0002\n\u0000\n\u0002\u0018\u0002\n\u0002\u0010\b\n\u0002\u0018\u0002\n\u0002\b\u0003\n\u0002\u0010\u0007\n\u0000\n\u0002\u0018\u0002\n\u0000\n\u0002\u0010\u000b\n\u0002\b\u0004\n\u0002\u0018\u0002\n\u0002\b\u0007\n\u0002\u0010\u0000\n\u0000\n\u0002\u0018\u0002\n\u0002\b\u0002\n\u0002\u0018\u0002\n\u0002\b\u0003\u0018\u00002\b\u0012\u0004\u0012\u00020\u00020\u00012\u00020\u0003B\u0080\u0001\u0012\b\u0010\u0004\u001a\u0004\u0018\u00010\u0005\u0012\u0012\b\u0002\u0010\u0006\u001a\f\u0012\u0004\u0012\u00020\b0\u0007j\u0002`\t\u0012Q\b\u0002\u0010\n\u001aK\u0012\u0013\u0012\u00110\f\u00a2\u0006\f\b\r\u0012\b\b\u000e\u0012\u0004\b\b(\u000f\u0012\u0013\u0012\u00110\f\u00a2\u0006\f\b\r\u0012\b\b\u000e\u0012\u0004\b\b(\u0010\u0012\u0013\u0012\u00110\u0011\u00a2\u0006\f\b\r\u0012\b\b\u000e\u0012\u0004\b\b(\u0012\u0012\u0004\u0012\u00020\b0\u000bj\u0002`\u0013\u0012\b\b\u0002\u0010\u0014\u001a\u00020\u0015\u00a2\u0006\u0002\u0010\u0016J\u0018\u0010!\u001a\u00020\"2\u0006\u0010#\u001a\u00020$2\u0006\u0010%\u001a\u00020\fH\u0016J\b\u0010&\u001a\u00020\'H\u0016J \u0010(\u001a\u00020\b2\u0006\u0010#\u001a\u00020$2\u0006\u0010%\u001a\u00020\f2\u0006\u0010)\u001a\u00020\"H\u0016R\u001b\u0010\u0006\u001a\f\u0012\u0004\u0012\u00020\b0\u0007j\u0002`\t\u00a2\u0006\b\n\u0000\u001a\u0004\b\u0017\u0010\u0018R\u000e\u0010\u0019\u001a\u00020\u001aX\u0082\u0004\u00a2\u0006\u0002\n\u0000R\u0013\u0010\u0004\u001a\u0004\u0018\u00010\u0005\u00a2\u0006\b\n\u0000\u001a\u0004\b\u001b\u0010\u001cRZ\u0010\n\u001aK\u0012\u0013\u0012\u00110\f\u00a2\u0006\f\b\r\u0012\b\b\u000e\u0012\u0004\b\b(\u000f\u0012\u0013\u0012\u00110\f\u00a2\u0006\f\b\r\u0012\b\b\u000e\u0012\u0004\b\b(\u0010\u0012\u0013\u0012\u00110\u0011\u00a2\u0006\f\b\r\u0012\b\b\u000e\u0012\u0004\b\b(\u0012\u0012\u0004\u0012\u00020\b0\u000bj\u0002`\u0013\u00a2\u0006\b\n\u0000\u001a\u0004\b\u001d\u0010\u001eR\u0011\u0010\u0014\u001a\u00020\u0015\u00a2\u0006\b\n\u0000\u001a\u0004\b\u001f\u0010 \u00a8\u0006*"}, d2 = {"Luz/gap/messenger/ui/shared/ShareFullPhotoAdapter;", "Luz/gap/messenger/ui/shared/SharedPagerAdapter;", "Luz/gap/messenger/dataLayer/MediaMessage;", "Landroidx/lifecycle/LifecycleOwner;", "onViewTapListener", "Lcom/github/chrisbanes/photoview/OnViewTapListener;", "dismissListener", "Lkotlin/Function0;", "", "Luz/gap/messenger/ui/components/DismissListener;", "positionChangeListener", "Lkotlin/Function3;", "", "Lkotlin/ParameterName;", "name", "top", "left", "", "factor", "Luz/gap/messenger/ui/components/PositionChangeListener;", "reversed", "", "(Lcom/github/chrisbanes/photoview/OnViewTapListener;Lkotlin/jvm/functions/Function0;Lkotlin/jvm/functions/Function3;Z)V", "getDismissListener", "()Lkotlin/jvm/functions/Function0;", "lifecycleEventEmitter", "Landroidx/lifecycle/LifecycleRegistry;", "getOnViewTapListener", "()Lcom/github/chrisbanes/photoview/OnViewTapListener;", "getPositionChangeListener", "()Lkotlin/jvm/functions/Function3;", "getReversed", "()Z", "createItem", "", "container", "Landroid/view/ViewGroup;", "position", "getLifecycle", "Landroidx/lifecycle/Lifecycle;", "removeItem", "obj", "app_release"}, mv = {1, 1, 13})
public final class ShareFullPhotoAdapter extends SharedPagerAdapter<MediaMessage> implements LifecycleOwner {
    private final LifecycleRegistry lifecycleEventEmitter;
    private final Function0<Unit> dismissListener;
    private final Function3<Integer, Integer, Float, Unit> positionChangeListener;
    private final boolean reversed;
    
    @Override
    public Object createItem(ViewGroup container, int position) {
        View root = LayoutInflater.from(container.getContext()).inflate(R.layout.fragment_gallery_item, container, false);
        FlingLayout flingLayout = (FlingLayout) root.findViewById(R.id.flingLayout);
        flingLayout.setDismissListener(dismissListener);
        flingLayout.setPositionChangeListener(positionChangeListener);
        PhotoView photoView = (PhotoView) root.findViewById(R.id.photoView);
        if (reversed) {
            photoView.setRotationY(180.0F);
        }
        photoView.setOnScaleChangeListener(new OnScaleChangedListener() {
            @Override
            public final void onScaleChange(float scaleFactor, float focusX, float focusY) {
                flingLayout.setDragEnabled(scaleFactor <= 1.5F);
            }
        });
        androidx.paging.PagedList<MediaMessage> pagedList = getPagedList();
        if (pagedList != null) {
            MediaMessage message = pagedList.get(position);
            if (message != null) {
                Iterator<MediaAttachment> iterator = message.getAttachments().iterator();
                Object found;
                do {
                    if (!iterator.hasNext()) {
                        found = null;
                        break;
                    }
                    found = iterator.next();
                } while (!(found instanceof PhotoAttachment));
                PhotoAttachment attachment = (PhotoAttachment) (!(found instanceof PhotoAttachment) ? null : found);
                PhotoAttachment.PhotoFile thumbnail;
                if (attachment != null) {
                    thumbnail = attachment.getThumbnail();
                } else {
                    thumbnail = null;
                }
                PhotoAttachment.PhotoFile original;
                if (attachment != null) {
                    original = attachment.getOriginal();
                } else {
                    original = null;
                }
                if (thumbnail != null && original != null) {
                    Context context = photoView.getContext();
                    int screenWidth = ViewExtKt.getScreenWidth(context);
                    AttachmentFile originalFile = original.getFile();
                    AttachmentFile thumbnailFile = thumbnail.getFile();
                    BitmapHunter.Request.Source.Files source = new BitmapHunter.Request.Source.Files(originalFile, thumbnailFile);
                    BitmapHunter.Request request = new BitmapHunter.Request(screenWidth, 0, null, false, true, 0, false, false,
                            false, 0, source, null, null, 6828, null);
                    // Show a cached thumbnail right away, later results arrive through the observer
                    Bitmap cached = PicturesHydraHead.INSTANCE.loadCached(message.getId(), attachment, request, null, this,
                            new ThumbnailObserver<>(message, photoView, this, flingLayout, position, container, root));
                    if (cached != null) {
                        timber.log.Timber.d("Gallery Message image thumb", new Object[0]);
                        PhotoView target = (PhotoView) photoView.findViewById(ViewIds.photoView);
                        Resources resources = photoView.getResources();
                        target.setImageDrawable(new BitmapDrawable(resources, cached));
                    }
                    PicturesHydraHead loader = PicturesHydraHead.INSTANCE;
                    Context fullContext = photoView.getContext();
                    int fullWidth = ViewExtKt.getScreenWidth(fullContext);
                    io.reactivex.Single<Bitmap> fullPicture = loader.load(original,
                            new BitmapHunter.Request(fullWidth, 0, null, false, false, 0, false, false, false, 0, null, null,
                            null, 8188, null)).observeOn(AndroidSchedulers.mainThread());
                    Reactives.subscribeSafely$default(fullPicture,
                            new FullBitmapConsumer<>(photoView, this, flingLayout, position, container, root), null, 2, null);
                }
            }
        }
        container.addView(root);
        return root;
    }
    
    @Override
    public void removeItem(ViewGroup container, int position, Object obj) {
        container.removeView((View) obj);
    }
    
    @Override
    public Lifecycle getLifecycle() {
        return lifecycleEventEmitter;
    }
    
    @SuppressWarnings("unchecked")
    public ShareFullPhotoAdapter(OnViewTapListener onViewTapListener, Function0<Unit> dismissListener,
            Function3<? super Integer, ? super Integer, ? super Float, Unit> positionChangeListener, boolean reversed) {
        super();
        this.dismissListener = dismissListener;
        this.positionChangeListener = (Function3<Integer, Integer, Float, Unit>) positionChangeListener;
        this.reversed = reversed;
        lifecycleEventEmitter = new LifecycleRegistry(this);
    }
}
