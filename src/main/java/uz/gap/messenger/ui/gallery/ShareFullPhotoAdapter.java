/*
 * Supplies the pages of a full-screen photo pager for a paged list of media messages. Each page is
 * a PhotoView inside a FlingLayout, and the photo is loaded in two stages. The thumbnail appears
 * first, either from cache or later through a ThumbnailObserver bound to this adapter's lifecycle,
 * and is then replaced by a full-width bitmap from an Rx load. Each full load is stored under its
 * page's root view, so removeItem can dispose it when the pager drops that page. The adapter is
 * its own LifecycleOwner and is held in RESUMED from construction.
 */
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

import io.reactivex.disposables.Disposable;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function3;

import uz.gap.messenger.R;
import uz.gap.messenger.ViewIds;
import uz.gap.messenger.dataLayer.MediaMessage;
import uz.gap.messenger.media.attachment.AttachmentFile;
import uz.gap.messenger.media.attachment.MediaAttachment;
import uz.gap.messenger.media.attachment.PhotoAttachment;
import uz.gap.messenger.thumbnail.BitmapHunter;
import uz.gap.messenger.thumbnail.PictureLoader;
import uz.gap.messenger.thumbnail.PicturesHydraHead;
import uz.gap.messenger.ui.components.FlingLayout;

public final class ShareFullPhotoAdapter extends PagedPagerAdapter<MediaMessage> implements LifecycleOwner {
    /**
     * Lifecycle handed out by getLifecycle; the only state change in this class is the move to
     * RESUMED in the constructor, so observers bound to it stay active.
     */
    private final LifecycleRegistry lifecycleEventEmitter;
    private final OnViewTapListener onViewTapListener;
    private final Function0<Unit> dismissListener;
    private final Function3<Integer, Integer, Float, Unit> positionChangeListener;
    private final boolean reversed;
    /**
     * Keyed by the root view that createItem returns, which is the same object the pager later
     * passes to removeItem. A page holds at most one entry, and pages with no photo get none.
     */
    private final Map<Object, Disposable> fullPictureLoads = new HashMap<>();
    
    @Override
    public Object createItem(ViewGroup container, int position) {
        View root = LayoutInflater.from(container.getContext()).inflate(R.layout.fragment_gallery_item, container, false);
        FlingLayout flingLayout = (FlingLayout) root.findViewById(R.id.flingLayout);
        flingLayout.setDismissListener(dismissListener);
        flingLayout.setPositionChangeListener(positionChangeListener);
        PhotoView photoView = (PhotoView) root.findViewById(R.id.photoView);
        // Mirrors the photo around its vertical axis when the adapter is built with reversed set.
        if (reversed) {
            photoView.setRotationY(180.0F);
        }
        photoView.setOnViewTapListener(onViewTapListener);
        photoView.setOnScaleChangeListener(new OnScaleChangedListener() {
            @Override
            public final void onScaleChange(float scaleFactor, float focusX, float focusY) {
                // Fling-to-dismiss is allowed only while zoom is at most 1.5. At scale 2.0, for
                // example, dragging pans the enlarged photo instead of moving the FlingLayout.
                flingLayout.setDragEnabled(scaleFactor <= 1.5F);
            }
        });
        androidx.paging.PagedList<MediaMessage> pagedList = getPagedList();
        // If there is no list yet, or the item is still a null placeholder, the page is added with
        // no image.
        if (pagedList != null) {
            MediaMessage message = pagedList.get(position);
            if (message != null) {
                Iterator<MediaAttachment> iterator = message.getAttachments().iterator();
                // Scans the attachments for the first PhotoAttachment; if the iterator runs out
                // first, found ends as null.
                Object found;
                do {
                    if (!iterator.hasNext()) {
                        found = null;
                        break;
                    }
                    found = iterator.next();
                } while (!(found instanceof PhotoAttachment));
                // Re-checks the type because the loop can also exit with found set to null.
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
                // Both the thumbnail and original entries are needed; if either is missing,
                // nothing is loaded and the page stays blank.
                if (thumbnail != null && original != null) {
                    Context context = photoView.getContext();
                    int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
                    AttachmentFile originalFile = original.getFile();
                    AttachmentFile thumbnailFile = thumbnail.getFile();
                    // The small size shows first (and the original when it is already downloaded).
                    BitmapHunter.BitmapRequestOptions.Source.SharedPhoto source = new BitmapHunter.BitmapRequestOptions.Source.SharedPhoto(originalFile, thumbnailFile);
                    // Width is the screen width in pixels; the source pairs the original file with
                    // the thumbnail file.
                    BitmapHunter.BitmapRequestOptions request = new BitmapHunter.BitmapRequestOptions(screenWidth, 0, null, false, false, false, 0, source);
                    // Show a cached thumbnail right away, later results arrive through the observer
                    Bitmap cached = PictureLoader.INSTANCE.getCachedBitmapOrLoad(message.getId(), attachment, request, null, this,
                            new ThumbnailObserver<>(message, photoView, this, flingLayout, position, container, root));
                    if (cached != null) {
                        timber.log.Timber.d("Gallery Message image thumb", new Object[0]);
                        // The same drawing as the observer and FullBitmapConsumer use, applied
                        // right away when a cached bitmap was returned.
                        PhotoView target = (PhotoView) photoView.findViewById(ViewIds.photoView);
                        Resources resources = photoView.getResources();
                        target.setImageDrawable(new BitmapDrawable(resources, cached));
                    }
                    PicturesHydraHead loader = PicturesHydraHead.INSTANCE;
                    Context fullContext = photoView.getContext();
                    int fullWidth = fullContext.getResources().getDisplayMetrics().widthPixels;
                    // A second, separate load of the original at screen width. Results are moved
                    // to the main thread because the consumer sets them on a view.
                    io.reactivex.Single<Bitmap> fullPicture = loader.load(original,
                            new BitmapHunter.BitmapRequestOptions(fullWidth)).observeOn(AndroidSchedulers.mainThread());
                    // A successful full load overwrites whatever thumbnail is showing; errors are
                    // only logged.
                    Disposable fullLoad = fullPicture.subscribe(new FullBitmapConsumer<>(photoView, this, flingLayout, position, container, root), timber.log.Timber::e);
                    // Stored under root so removeItem can find and dispose this load when the page
                    // goes away.
                    fullPictureLoads.put(root, fullLoad);
                }
            }
        }
        // The page is attached before returning, and the returned root is the key the pager hands
        // back to removeItem.
        container.addView(root);
        return root;
    }
    
    @Override
    public void removeItem(ViewGroup container, int position, Object obj) {
        // Disposing stops a load that has not finished from later drawing on a detached page;
        // pages with no photo have no entry and skip this step.
        Disposable fullLoad = fullPictureLoads.remove(obj);
        if (fullLoad != null) {
            fullLoad.dispose();
        }
        container.removeView((View) obj);
    }
    
    @Override
    public Lifecycle getLifecycle() {
        return lifecycleEventEmitter;
    }
    
    /**
     * Stores the listeners passed to every page's FlingLayout and PhotoView, then starts the
     * lifecycle in RESUMED. The unchecked cast narrows the wildcard listener type to the exact
     * type FlingLayout is given.
     */
    @SuppressWarnings("unchecked")
    public ShareFullPhotoAdapter(OnViewTapListener onViewTapListener, Function0<Unit> dismissListener,
            Function3<? super Integer, ? super Integer, ? super Float, Unit> positionChangeListener, boolean reversed) {
        super();
        this.dismissListener = dismissListener;
        this.positionChangeListener = (Function3<Integer, Integer, Float, Unit>) positionChangeListener;
        this.reversed = reversed;
        this.onViewTapListener = onViewTapListener;
        lifecycleEventEmitter = new LifecycleRegistry(this);
        // Active from the start, so the thumbnail observers bound to this adapter get their results.
        lifecycleEventEmitter.setCurrentState(Lifecycle.State.RESUMED);
    }
}
