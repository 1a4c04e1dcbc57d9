/*
 * Builds each pager page in createItem from the paged list, wiring the fling layout's dismiss and
 * position listeners and finding the message's first VideoAttachment. The thumbnail loads at
 * screen width, and the play button's click downloads the file through RemoteFilesManager and
 * starts it in the page's VideoView on the main thread. The download's Disposable is stored as the
 * play view's tag, so removeItem can dispose it and stop playback when the page is dropped.
 * Touches on the video toggle pause and resume and are then passed to the tap listener.
 */
package uz.gap.messenger.ui.gallery;

import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.VideoView;

import com.github.chrisbanes.photoview.OnViewTapListener;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function3;

import timber.log.Timber;

import uz.gap.messenger.R;
import uz.gap.messenger.dataLayer.MediaMessage;
import uz.gap.messenger.media.attachment.MediaAttachment;
import uz.gap.messenger.media.attachment.VideoAttachment;
import uz.gap.messenger.thumbnail.BitmapHunter;
import uz.gap.messenger.thumbnail.PicturesHydraHead;
import uz.gap.messenger.thumbnail.RemoteFilesManager;
import uz.gap.messenger.ui.components.FlingLayout;

/**
 * One full-screen page per video message: its thumbnail under a play button; the play button
 * downloads the video if needed and plays it in place, a tap on the playing video pauses or resumes
 * it. A fling dismisses the gallery, as for photos.
 */
public final class VideoPagerAdapter extends PagedPagerAdapter<MediaMessage> {
    private final OnViewTapListener onViewTapListener;
    private final Function0<Unit> dismissListener;
    private final Function3<Integer, Integer, Float, Unit> positionChangeListener;
    private final boolean reversed;

    /**
     * The cast stores the wildcard-typed listener in the field's exact type, which
     * setPositionChangeListener receives.
     */
    @SuppressWarnings("unchecked")
    public VideoPagerAdapter(OnViewTapListener onViewTapListener, Function0<Unit> dismissListener,
            Function3<? super Integer, ? super Integer, ? super Float, Unit> positionChangeListener, boolean reversed) {
        this.onViewTapListener = onViewTapListener;
        this.dismissListener = dismissListener;
        this.positionChangeListener = (Function3<Integer, Integer, Float, Unit>) positionChangeListener;
        this.reversed = reversed;
    }

    @Override
    public Object createItem(ViewGroup container, int position) {
        // Inflated without attaching, because createItem adds the root to the container itself
        // before returning it.
        View root = LayoutInflater.from(container.getContext()).inflate(R.layout.item_gallery_video, container, false);
        FlingLayout flingLayout = (FlingLayout) root.findViewById(R.id.flingLayout);
        flingLayout.setDismissListener(dismissListener);
        flingLayout.setPositionChangeListener(positionChangeListener);
        if (reversed) {
            // Only the fling layout's first child is rotated, so the page content is mirrored when
            // reversed is set.
            flingLayout.getChildAt(0).setRotationY(180.0F);
        }
        VideoView videoView = (VideoView) root.findViewById(R.id.videoView);
        ImageView thumbnailView = (ImageView) root.findViewById(R.id.imageViewPhoto);
        ImageView playView = (ImageView) root.findViewById(R.id.imageViewPlay);
        // Null when no paged list is set yet or the position has no loaded item; such a page then
        // has no play button.
        MediaMessage message = getPagedList() != null ? getPagedList().get(position) : null;
        VideoAttachment video = null;
        if (message != null) {
            for (MediaAttachment attachment : message.getAttachments()) {
                if (attachment instanceof VideoAttachment) {
                    video = (VideoAttachment) attachment;
                    break;
                }
            }
        }
        if (video != null) {
            // The thumbnail is requested at the screen's pixel width, for example 1080 on a
            // 1080-pixel-wide display.
            int screenWidth = container.getResources().getDisplayMetrics().widthPixels;
            if (video.getThumbnail() != null) {
                PicturesHydraHead.INSTANCE.load(video.getThumbnail(), new BitmapHunter.BitmapRequestOptions(screenWidth))
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(bitmap -> thumbnailView.setImageDrawable(new BitmapDrawable(root.getResources(), bitmap)), Timber::e);
            }
            // A final copy, since video itself is reassigned and cannot be captured by the lambda.
            final VideoAttachment shown = video;
            playView.setOnClickListener(view -> {
                // Hiding the button at once keeps it from being clicked again while the download
                // runs; the error path shows it again.
                playView.setVisibility(View.GONE);
                Disposable download = RemoteFilesManager.INSTANCE.download(shown.getAttachment(), RemoteFilesManager.FileType.VIDEO)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(file -> {
                            // The thumbnail is hidden only once the file has arrived, and the
                            // touch handler below reads GONE here as meaning the video has been
                            // loaded.
                            thumbnailView.setVisibility(View.GONE);
                            videoView.setVideoPath(file.getPath());
                            videoView.start();
                        }, error -> {
                            Timber.e(error);
                            playView.setVisibility(View.VISIBLE);
                        });
                // Kept as the tag so removeItem can find and dispose this download.
                playView.setTag(download);
            });
            videoView.setOnCompletionListener(player -> playView.setVisibility(View.VISIBLE));
            videoView.setOnTouchListener((view, event) -> {
                // Only the lift of a touch acts, while returning true consumes every event of the
                // gesture.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (videoView.isPlaying()) {
                        videoView.pause();
                    } else if (thumbnailView.getVisibility() == View.GONE) {
                        videoView.start();
                    }
                    if (onViewTapListener != null) {
                        onViewTapListener.onViewTap(view, event.getX(), event.getY());
                    }
                }
                return true;
            });
        } else {
            playView.setVisibility(View.GONE);
        }
        container.addView(root);
        return root;
    }

    /**
     * Disposing keeps a finished download from touching views already removed from the pager, and
     * stopPlayback stops any video still playing.
     */
    @Override
    public void removeItem(ViewGroup container, int position, Object obj) {
        View root = (View) obj;
        Object download = root.findViewById(R.id.imageViewPlay).getTag();
        if (download instanceof Disposable) {
            ((Disposable) download).dispose();
        }
        ((VideoView) root.findViewById(R.id.videoView)).stopPlayback();
        container.removeView(root);
    }
}
