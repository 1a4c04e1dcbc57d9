/*
 * Binds a paged list of media messages to grid cells, picking a photo, video or audio holder from
 * each message's media type. Each holder is the lifecycle owner for its LiveData observers. On
 * bind, a holder first removes the observers it registered before, sets its selection checkbox
 * from the view model's current list and observes later changes. It then starts the thumbnail load
 * or, for audio, the sender lookup and the download and playback observers. Clicks and long
 * presses go to the optional OnMediaSelectedListener.
 */
package uz.gap.messenger.ui.gallery;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.paging.PagedListAdapter;
import androidx.recyclerview.widget.DiffUtil;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;

import kotlin.jvm.internal.Intrinsics;

import uz.gap.messenger.R;
import uz.gap.messenger.ViewIds;
import uz.gap.messenger.dataLayer.MediaMessage;
import uz.gap.messenger.dataLayer.MessagesStorage;
import uz.gap.messenger.dataLayer.User;
import uz.gap.messenger.ext.DateFormats;
import uz.gap.messenger.thumbnail.AudioHydraHead;
import uz.gap.messenger.thumbnail.BitmapHunter;
import uz.gap.messenger.thumbnail.PictureLoader;
import uz.gap.messenger.thumbnail.RemoteFilesManager;
import uz.gap.messenger.media.attachment.AttachmentFile;
import uz.gap.messenger.media.attachment.AudioAttachment;
import uz.gap.messenger.media.attachment.MediaAttachment;
import uz.gap.messenger.media.attachment.PhotoAttachment;
import uz.gap.messenger.media.attachment.VideoAttachment;
import uz.gap.messenger.ui.base.BaseRecyclerAdapter;
import uz.gap.messenger.ui.views.PlaybackButton;

/**
 * Адаптер на основе PagedListAdapter для постраничного списка медиа-сообщений.
 **/
public final class SharedMediaPagedAdapter extends PagedListAdapter<MediaMessage, BaseRecyclerAdapter.LifecycleViewHolder> {
    /**
     * Optional receiver of clicks and long presses; it is null until set, and every caller checks
     * it for null before use.
     */
    private OnMediaSelectedListener onMediaSelectedListener;
    /**
     * Supplies the LiveData list of selected messages that each holder reads to show or hide its
     * checkbox.
     */
    private final MediaListViewModel viewModel;

    public SharedMediaPagedAdapter(MediaListViewModel viewModel) {
        // Rows are matched by message id and redrawn when the objects differ by equals, so a
        // changed message with the same id is rebound in place rather than treated as a new row.
        super(new DiffUtil.ItemCallback<MediaMessage>() {
            @Override
            public boolean areContentsTheSame(MediaMessage oldItem, MediaMessage newItem) {
                return Intrinsics.areEqual(oldItem, newItem);
            }

            @Override
            public boolean areItemsTheSame(MediaMessage oldItem, MediaMessage newItem) {
                return oldItem.getId() == newItem.getId();
            }
        });
        this.viewModel = viewModel;
    }

    /**
     * Converts density-independent pixels to pixels, rounded to the nearest; 88 dp at a density of
     * 2.75 gives 242.
     */
    private static int dpToPx(View view, int dp) {
        return Math.round(dp * view.getResources().getDisplayMetrics().density);
    }

    public final OnMediaSelectedListener getOnMediaSelectedListener() {
        return onMediaSelectedListener;
    }

    public final void setOnMediaSelectedListener(OnMediaSelectedListener onMediaSelectedListener) {
        this.onMediaSelectedListener = onMediaSelectedListener;
    }

    @Override
    public void onBindViewHolder(BaseRecyclerAdapter.LifecycleViewHolder p0, int position) {
        // getItem returns null for rows the paged list has not loaded yet; those rows get no media
        // and no long-press listener in this bind.
        MediaMessage message = getItem(position);
        if (message != null) {
            // Routing by view type mirrors onCreateViewHolder, and the instanceof checks only skip
            // the bind when the holder is of another class.
            int viewType = getItemViewType(position);
            if (viewType == MediaMessage.MediaType.PHOTO.getRaw()) {
                if (p0 instanceof ImageHolder) {
                    ((ImageHolder) p0).bindMedia(message);
                }
            } else if (viewType == MediaMessage.MediaType.VIDEO.getRaw()) {
                if (p0 instanceof VideoHolder) {
                    ((VideoHolder) p0).bindMedia(message);
                }
            } else {
                // Every type other than photo and video is bound as audio, matching the default
                // branch in onCreateViewHolder.
                timber.log.Timber.d("audio holder", new Object[0]);

                if (p0 instanceof AudioHolder) {
                    ((AudioHolder) p0).bindMedia(message);
                }
            }
            // A new listener is set on each bind, so a recycled view reports the message it shows
            // now.
            p0.itemView.setOnLongClickListener(new MessageLongClickListener(message, this, position, p0));
        }
    }

    @Override
    public BaseRecyclerAdapter.LifecycleViewHolder onCreateViewHolder(ViewGroup p0, int p1) {
        LayoutInflater inflater = LayoutInflater.from(p0.getContext());
        BaseRecyclerAdapter.LifecycleViewHolder holder;
        // Photo and video cells share the photo layout; every other type gets the audio layout.
        if (p1 == MediaMessage.MediaType.PHOTO.getRaw()) {
            View view = inflater.inflate(R.layout.item_shared_media_photo, p0, false);
            holder = new ImageHolder(view);
        } else if (p1 == MediaMessage.MediaType.VIDEO.getRaw()) {
            View view = inflater.inflate(R.layout.item_shared_media_photo, p0, false);
            holder = new VideoHolder(view);
        } else {
            View view = inflater.inflate(R.layout.item_shared_media_audio, p0, false);
            holder = new AudioHolder(view);
        }
        return holder;
    }

    @Override
    public int getItemViewType(int position) {
        MediaMessage message = getItem(position);
        MediaMessage.MediaType type;
        // Unloaded rows and messages with no type report VIDEO, so placeholders get a VideoHolder
        // and the photo layout.
        if (message == null || (type = message.getType()) == null) {
            type = MediaMessage.MediaType.VIDEO;
        }
        return type.getRaw();
    }

    /**
     * Grid cell for a photo message, acting as the lifecycle owner for its selection observer and
     * bitmap request.
     */
    public final class ImageHolder extends BaseRecyclerAdapter.LifecycleViewHolder {
        /** The observer of the previous bind, detached so its photo cannot land on this cell. */
        private PhotoLoadObserver photoObserver;

        public ImageHolder(View view) {
            super(view);
        }

        /**
         * The image is cleared first, so a recycled cell does not show the previous message's
         * picture while the new one loads.
         */
        public final void bindMedia(final MediaMessage message) {
            timber.log.Timber.d(message.getId() + " binding on Holder", new Object[0]);
            ((AppCompatImageView) itemView.findViewById(ViewIds.imageViewPhoto)).setImageDrawable(null);
            LiveData selectedMessages = viewModel.getMediaList();
            // Observers from this holder's earlier bind would keep updating it for their message.
            selectedMessages.removeObservers(this);
            ImageView checkbox = (AppCompatImageView) itemView.findViewById(ViewIds.checkbox);
            ArrayList selected = (ArrayList) selectedMessages.getValue();
            // The checkbox is set once from the current selection and then kept current by the
            // observer below; the contains test depends on MediaMessage equality.
            checkbox.setVisibility(selected == null || !selected.contains(message) ? View.GONE : View.VISIBLE);
            selectedMessages.observe(this, new Observer() {
                @Override
                public void onChanged(Object value) {
                    if (value != null) {
                        ArrayList messageIds = (ArrayList) value;
                        ImageView checkboxView = (AppCompatImageView) itemView.findViewById(ViewIds.checkbox);
                        if (checkboxView != null) {
                            checkboxView.setVisibility(messageIds.contains(message) ? View.VISIBLE : View.GONE);
                        }
                    }
                }
            });
            PhotoAttachment photoAttachment = null;
            // Only the first photo attachment is used; a message with none keeps a blank image and
            // gets no click listener in this bind.
            for (MediaAttachment item : message.getAttachments()) {
                if (item instanceof PhotoAttachment) {
                    photoAttachment = (PhotoAttachment) item;
                    break;
                }
            }
            if (photoAttachment != null) {
                // Unlike PhotoLoadObserver, this cancel passes no cache path, only the old
                // observer.
                if (photoObserver != null) {
                    PictureLoader.INSTANCE.cancelBitmapTask(null, photoObserver);
                }
                PhotoLoadObserver observer = new PhotoLoadObserver(photoAttachment, this, message);
                photoObserver = observer;
                // Both sides are 88 dp, giving a square request for the cell.
                int imageViewSize = dpToPx(itemView, 88);
                int imageViewHeight = dpToPx(itemView, 88);
                AttachmentFile attachment = photoAttachment.getAttachment();
                PhotoAttachment.PhotoFile photoFile = photoAttachment.getPhotoFile();
                AttachmentFile generatedCacheFile;
                // The photo file's own attachment is preferred as the cached source; if the photo
                // file or its attachment is missing, the main attachment fills both fields of the
                // source.
                if (photoFile == null || (generatedCacheFile = photoFile.getAttachment()) == null) {
                    generatedCacheFile = photoAttachment.getAttachment();
                }
                BitmapHunter.BitmapRequestOptions.Source.Photo source =
                        new BitmapHunter.BitmapRequestOptions.Source.Photo(attachment, generatedCacheFile);
                // Centre-cropped to the cell: width, height, no corners, no circle, centre crop, no blur.
                BitmapHunter.BitmapRequestOptions options = new BitmapHunter.BitmapRequestOptions(imageViewSize,
                        imageViewHeight, null, false, true, false, 0, source);
                // A non-null return is a bitmap that is already available and is drawn at once;
                // otherwise the image arrives later through the observer, which checks the message
                // id first.
                Bitmap cachedBitmap = PictureLoader.INSTANCE.getCachedBitmapOrLoad(message.getId(), photoAttachment,
                        options, null, this, observer);

                if (cachedBitmap != null) {
                    AppCompatImageView imageView = (AppCompatImageView) itemView.findViewById(ViewIds.imageViewPhoto);
                    if (imageView != null) {
                        imageView.setImageDrawable(new BitmapDrawable(itemView.getResources(), cachedBitmap));
                    }
                }

                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        OnMediaSelectedListener listener = getOnMediaSelectedListener();
                        if (listener != null) {
                            listener.onImageClick(message);
                        }
                    }
                });
            }
        }
    }

    public final class VideoHolder extends BaseRecyclerAdapter.LifecycleViewHolder {
        /**
         * Request from the previous bind, handed to the loader as the prior request when the next
         * video is bound; null before the first bind.
         */
        private BitmapHunter.BitmapRequestOptions thumbnailRequest;

        public VideoHolder(View view) {
            super(view);
        }

        /**
         * Follows the same steps as ImageHolder.bindMedia: clear the thumbnail, replace the
         * selection observer, then request an 80 dp thumbnail.
         */
        public final void bindMedia(final MediaMessage mediaMessage) {
            AppCompatImageView imageView = (AppCompatImageView) itemView.findViewById(ViewIds.imageViewPhoto);
            imageView.setImageDrawable(null);
            LiveData selectedMessages = viewModel.getMediaList();
            // Observers from this holder's earlier bind are removed first, so they cannot update
            // the checkbox for their own message.
            selectedMessages.removeObservers(this);
            timber.log.Timber.d("Video onBind selectedMessages : " + selectedMessages.getValue(), new Object[0]);
            ImageView checkbox = (AppCompatImageView) itemView.findViewById(ViewIds.checkbox);
            ArrayList selected = (ArrayList) selectedMessages.getValue();
            checkbox.setVisibility(selected == null || !selected.contains(mediaMessage) ? View.GONE : View.VISIBLE);
            selectedMessages.observe(this, new Observer() {
                @Override
                public void onChanged(Object value) {
                    if (value != null) {
                        ArrayList messages = (ArrayList) value;
                        ImageView checkboxView = (AppCompatImageView) itemView.findViewById(ViewIds.checkbox);
                        if (checkboxView != null) {
                            checkboxView.setVisibility(messages.contains(mediaMessage) ? View.VISIBLE : View.GONE);
                        }
                    }
                }
            });
            VideoAttachment videoAttachment = null;
            // Only the first video attachment is used; without one, no thumbnail is requested and
            // no click listener is set.
            for (MediaAttachment item : mediaMessage.getAttachments()) {
                if (item instanceof VideoAttachment) {
                    videoAttachment = (VideoAttachment) item;
                    break;
                }
            }
            if (videoAttachment != null) {
                // The old request is kept before thumbnailRequest is overwritten, so the loader
                // receives both the previous and the new request.
                BitmapHunter.BitmapRequestOptions prevReq = thumbnailRequest;
                int imageViewSize = dpToPx(itemView, 80);
                int imageViewHeight = dpToPx(itemView, 80);
                AttachmentFile attachment = videoAttachment.getAttachment2();
                AttachmentFile generatedCacheFile = videoAttachment.generatedThumbFile();
                PhotoAttachment.PhotoFile thumbnail = videoAttachment.getThumbnail();
                // The source offers the video file, a generated thumbnail file and the thumbnail
                // sent with the message; the last is null when the message has none.
                AttachmentFile includedCacheFile = thumbnail != null ? thumbnail.getAttachment() : null;
                BitmapHunter.BitmapRequestOptions.Source.Video source =
                        new BitmapHunter.BitmapRequestOptions.Source.Video(attachment, generatedCacheFile, includedCacheFile);
                // Centre-cropped to the cell: width, height, no corners, no circle, centre crop, no blur.
                BitmapHunter.BitmapRequestOptions previewRequets = new BitmapHunter.BitmapRequestOptions(imageViewSize,
                        imageViewHeight, null, false, true, false, 0, source);
                thumbnailRequest = previewRequets;
                // Unlike in ImageHolder, the observer is a new anonymous instance on each bind and
                // is not stored; its id check keeps a late bitmap for an earlier message off this
                // cell.
                Bitmap bitmapHunterPlaceholder = PictureLoader.INSTANCE.getCachedBitmapOrLoad(mediaMessage.getId(),
                        videoAttachment, previewRequets, prevReq, this, new Observer<BitmapHunter.BitmapLoaded>() {
                    @Override
                    public void onChanged(BitmapHunter.BitmapLoaded loaded) {
                        if (loaded != null) {
                            Long loadedId = loaded.getMessageId();
                            long messageId = mediaMessage.getId();
                            if (loadedId != null && loadedId.longValue() == messageId) {
                                AppCompatImageView photoView = (AppCompatImageView) itemView.findViewById(ViewIds.imageViewPhoto);
                                photoView.setImageDrawable(new BitmapDrawable(itemView.getResources(),
                                        loaded.getBitmap()));
                                // After drawing, the observer passes itself with no cache path to
                                // cancelBitmapTask, as ImageHolder does for its old observer.
                                PictureLoader.INSTANCE.cancelBitmapTask((String) null, this);
                            }
                        }
                    }
                });
                // A bitmap returned at once is drawn right away; otherwise the observer above
                // draws it when it loads.
                if (bitmapHunterPlaceholder != null) {
                    AppCompatImageView photoView = (AppCompatImageView) itemView.findViewById(ViewIds.imageViewPhoto);
                    photoView.setImageDrawable(new BitmapDrawable(itemView.getResources(),
                            bitmapHunterPlaceholder));
                }
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        OnMediaSelectedListener listener = getOnMediaSelectedListener();
                        if (listener != null) {
                            listener.onVideoClick(mediaMessage);
                        }
                    }
                });
            }
        }
    }

    /**
     * Row for an audio message, showing the sender name, duration and date, a selection checkbox
     * and a playback button driven by the download and playback observers.
     */
    public final class AudioHolder extends BaseRecyclerAdapter.LifecycleViewHolder {
        /** The sender lookup of the previous bind, disposed so its name cannot land on this cell. */
        private io.reactivex.disposables.Disposable userLookup;

        public AudioHolder(View view) {
            super(view);
        }

        /**
         * The sender is fetched on the io scheduler and applied on the main thread; if the Maybe
         * completes without a user, the consumer is not called and the title keeps its earlier
         * text.
         */
        public final void bindMedia(final MediaMessage message) {
            timber.log.Timber.d("audio : " + message, new Object[0]);

            io.reactivex.Maybe<User> userRequest = MessagesStorage.Companion.getInstance().getUser(message.getSenderId())
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
            // Disposing the earlier lookup before subscribing keeps at most one lookup alive per
            // holder.
            if (userLookup != null) {
                userLookup.dispose();
            }
            userLookup = userRequest.subscribe(new Consumer<User>() {
                @Override
                public void accept(User user) {
                    timber.log.Timber.d("User found " + user, new Object[0]);
                    TextView title = (AppCompatTextView) itemView.findViewById(ViewIds.textViewTitle);
                    title.setText(user.getName());
                }
            }, timber.log.Timber::e);

            LiveData selectedMessages = viewModel.getMediaList();
            // Observers from this holder's earlier bind would keep updating it for their message.
            selectedMessages.removeObservers(this);
            // Download and playback observers from the earlier bind are removed too, because they
            // hold the previous message and attachment.
            RemoteFilesManager.INSTANCE.getLiveTaskStates().removeObservers(this);
            AudioHydraHead.INSTANCE.getLiveProgress().removeObservers(this);
            timber.log.Timber.d("Audio onBind selectedMessages : " + selectedMessages.getValue(), new Object[0]);
            ImageView checkBox = (AppCompatImageView) itemView.findViewById(ViewIds.checkBox);
            ArrayList selected = (ArrayList) selectedMessages.getValue();
            checkBox.setVisibility(selected == null || !selected.contains(message) ? View.GONE : View.VISIBLE);
            selectedMessages.observe(this, new Observer() {
                @Override
                public void onChanged(Object value) {
                    if (value != null) {
                        ArrayList messageIds = (ArrayList) value;
                        ImageView checkBoxView = (AppCompatImageView) itemView.findViewById(ViewIds.checkBox);
                        if (checkBoxView != null) {
                            checkBoxView.setVisibility(messageIds.contains(message) ? View.VISIBLE : View.GONE);
                        }
                    }
                }
            });

            AudioAttachment audioAttachment = null;
            for (MediaAttachment item : message.getAttachments()) {
                if (item instanceof AudioAttachment) {
                    audioAttachment = (AudioAttachment) item;
                    break;
                }
            }
            // Without an audio attachment, only the sender name and checkbox are bound; the
            // subtitle, button and click listener are not touched.
            if (audioAttachment != null) {
                TextView subtitle = (AppCompatTextView) itemView.findViewById(ViewIds.textViewSubtitle);
                // The subtitle joins duration and message date; the button then starts at play if
                // the file is already cached, or download otherwise, until an observer reports a
                // change.
                subtitle.setText(DateFormats.Companion.formatMessageTime(audioAttachment.getDuration(), message.getDate()));
                ((PlaybackButton) itemView.findViewById(ViewIds.imageViewPlayBack)).setState(
                        RemoteFilesManager.INSTANCE.isAlreadyCached(audioAttachment.getAttachment())
                                ? PlaybackButton.State.PLAY
                                : PlaybackButton.State.DOWNLOAD);
                // Task states arrive for every transfer, and AudioDownloadObserver keeps only
                // those whose id is this attachment's cache path.
                RemoteFilesManager.INSTANCE.getLiveTaskStates().observe(this,
                        new AudioDownloadObserver<>(audioAttachment, this, message));
                // Playback reports are filtered by message id in AudioPlaybackObserver; both
                // observers are dropped when this holder's lifecycle is destroyed or at the next
                // bind's removeObservers.
                AudioHydraHead.INSTANCE.getLiveProgress().observe(this,
                        new AudioPlaybackObserver<>(audioAttachment, this, message));
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        OnMediaSelectedListener listener = getOnMediaSelectedListener();
                        if (listener != null) {
                            listener.onAudioClick(message);
                        }
                    }
                });
            }
        }
    }

    /**
     * Callbacks for user actions on cells; each receives the bound message, and the adapter calls
     * them only when a listener is set.
     */
    public interface OnMediaSelectedListener {

        void onImageClick(MediaMessage message);

        void onVideoClick(MediaMessage message);

        void onAudioClick(MediaMessage message);

        /**
         * Sent from MessageLongClickListener for every media type.
         */
        void onMediaLongClick(MediaMessage message);
    }
}
