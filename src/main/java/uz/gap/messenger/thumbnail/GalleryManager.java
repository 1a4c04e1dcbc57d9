/*
 * Builds the list of gallery images and videos by querying MediaStore several times and merging
 * the results by id. One query on the external files table yields the entries, newest first.
 * Separate queries for image thumbnails, video thumbnails and video durations then fill in the
 * fields of matching entries. Each query runs synchronously on the calling thread, and each cursor
 * that comes back is closed before the next query starts.
 */
package uz.gap.messenger.thumbnail;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.util.ArrayList;

public final class GalleryManager {
    public static final Companion Companion = new Companion(null);

    /** For Kotlin callers, which cannot reach the Java Companion field. */
    public static ArrayList<AttachmentMedia> loadAttachments(Context context) {
        return Companion.loadMedia(context);
    }

    /**
     * One gallery item: id is the MediaStore row id and data is the file path. thumb is the
     * thumbnail path, or empty if none was found. duration is the video length from MediaStore,
     * which stays zero for photos and unmatched videos. isChecked is a flag the caller toggles.
     */
    public static final class AttachmentMedia {
        private final String data;
        private final long id;
        private boolean isChecked;
        private final boolean isPhoto;
        private long duration;
        private String thumb;

        public AttachmentMedia(long id, boolean isPhoto, String data, String thumb, long duration, boolean isChecked) {
            this.id = id;
            this.isPhoto = isPhoto;
            this.data = data;
            this.thumb = thumb;
            this.duration = duration;
            this.isChecked = isChecked;
        }

        public final String getData() {
            return this.data;
        }

        public final long getDuration() {
            return this.duration;
        }

        public final long getId() {
            return this.id;
        }

        public final String getThumb() {
            return this.thumb;
        }

        public final boolean isCheckedValue() {
            return this.isChecked;
        }

        public final boolean isPhoto() {
            return this.isPhoto;
        }

        public final void setThumb(String thumb) {
            this.thumb = thumb;
        }

        @Override
        public String toString() {
            return "AttachmentMedia(id=" + this.id + ", isPhoto=" + this.isPhoto + ", data=" + this.data + ", thumb=" + this.thumb + ", duration=" + this.duration + ", isChecked=" + this.isChecked + ")";
        }

        public final void setDuration(long duration) {
            this.duration = duration;
        }

        public final void setChecked(boolean checked) {
            this.isChecked = checked;
        }

        /**
         * Compares every field, including thumb, duration and checked state, so two entries for
         * the same media stop being equal once one is checked or gets its thumbnail.
         */
        @Override
        public boolean equals(Object obj) {
            if (this != obj) {
                if (obj instanceof AttachmentMedia) {
                    AttachmentMedia attachmentMedia = (AttachmentMedia) obj;
                    if (this.id == attachmentMedia.id && this.isPhoto == attachmentMedia.isPhoto && kotlin.jvm.internal.Intrinsics.areEqual(this.data, attachmentMedia.data) && kotlin.jvm.internal.Intrinsics.areEqual(this.thumb, attachmentMedia.thumb) && this.duration == attachmentMedia.duration && this.isChecked == attachmentMedia.isChecked) {
                        return true;
                    }
                }
                return false;
            }
            return true;
        }

        @Override
        public int hashCode() {
            // Uses the same fields as equals, with a multiplier of 31. Because mutable fields take
            // part, an entry kept in a hash-based set or map must be taken out before setThumb,
            // setDuration or setChecked and put back afterwards.
            int idHash = Long.hashCode(this.id) * 31;
            int photoHash = this.isPhoto ? 1 : 0;
            int withPhoto = (idHash + photoHash) * 31;
            String data = this.data;
            int withData = (withPhoto + (data != null ? data.hashCode() : 0)) * 31;
            String thumb = this.thumb;
            int withDuration = (((withData + (thumb != null ? thumb.hashCode() : 0)) * 31) + Long.hashCode(this.duration)) * 31;
            int checkedHash = this.isChecked ? 1 : 0;
            return withDuration + checkedHash;
        }
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(kotlin.jvm.internal.DefaultConstructorMarker marker) {
            this();
        }

        /**
         * Lists external images and videos, newest first, then fills in their thumbnails
         * and, for videos, their durations.
         */
        public final ArrayList<AttachmentMedia> loadMedia(Context context) {
            // Only id, path and type are read below; date_added sets the sort order.
            String[] projection = {"_id", "_data", "date_added", "media_type", "mime_type", "title"};
            Uri filesUri = MediaStore.Files.getContentUri("external");
            // MediaStore uses media_type 1 for images and 3 for videos; the newest additions come
            // first.
            androidx.loader.content.CursorLoader loader = new androidx.loader.content.CursorLoader(context, filesUri, projection, "media_type=1 OR media_type=3", null, "date_added DESC");
            ArrayList<AttachmentMedia> list = new ArrayList<>();
            // loadInBackground runs the query right here on the calling thread, so this method
            // belongs off the main thread.
            Cursor cursor = loader.loadInBackground();
            // A null cursor or an empty result leaves the list empty, and the later passes then
            // have nothing to match.
            if (cursor != null && cursor.moveToFirst()) {
                int idColumn = cursor.getColumnIndex("_id");
                // The path column must exist or this line throws; the id and type columns are
                // looked up without that check.
                int dataColumn = cursor.getColumnIndexOrThrow("_data");
                int typeColumn = cursor.getColumnIndex("media_type");
                do {
                    String data = cursor.getString(dataColumn);
                    long id = cursor.getLong(idColumn);
                    // Only types 1 and 3 reach this line, so false here means video.
                    boolean isPhoto = cursor.getInt(typeColumn) == 1;
                    // A null path throws here and ends the whole load.
                    kotlin.jvm.internal.Intrinsics.checkExpressionValueIsNotNull(data, "data");
                    // Each entry starts with an empty thumbnail, zero duration and unchecked; an
                    // entry with no matching row in the later passes keeps these values.
                    list.add(new AttachmentMedia(id, isPhoto, data, "", 0L, false));
                } while (cursor.moveToNext());
            }
            if (cursor != null) {
                cursor.close();
            }

            String[] imageThumbProjection = {"image_id", "_data"};
            Uri imageThumbsUri = MediaStore.Images.Thumbnails.getContentUri("external");
            // Thumbnail rows are matched to photo entries by image_id; when several rows carry the
            // same id, the last one read wins.
            Cursor imageThumbs = new androidx.loader.content.CursorLoader(context, imageThumbsUri, imageThumbProjection, null, null, null).loadInBackground();
            if (imageThumbs != null && imageThumbs.moveToFirst()) {
                int idColumn = imageThumbs.getColumnIndex("image_id");
                int dataColumn = imageThumbs.getColumnIndexOrThrow("_data");
                do {
                    String data = imageThumbs.getString(dataColumn);
                    long imageId = imageThumbs.getLong(idColumn);
                    AttachmentMedia match = null;
                    // This is a linear search for each thumbnail row, so the pass costs rows times
                    // entries.
                    for (AttachmentMedia media : list) {
                        if (media.isPhoto() && media.getId() == imageId) {
                            match = media;
                            break;
                        }
                    }
                    // Thumbnail rows for images that are not in the list are skipped.
                    if (match != null) {
                        kotlin.jvm.internal.Intrinsics.checkExpressionValueIsNotNull(data, "data");
                        match.setThumb(data);
                    }
                } while (imageThumbs.moveToNext());
            }
            if (imageThumbs != null) {
                imageThumbs.close();
            }

            String[] videoThumbProjection = {"video_id", "_data"};
            Uri videoThumbsUri = MediaStore.Video.Thumbnails.getContentUri("external");
            // Uses the same matching as the image pass, this time against video entries by
            // video_id.
            Cursor videoThumbs = new androidx.loader.content.CursorLoader(context, videoThumbsUri, videoThumbProjection, null, null, null).loadInBackground();
            if (videoThumbs != null && videoThumbs.moveToFirst()) {
                int idColumn = videoThumbs.getColumnIndex("video_id");
                int dataColumn = videoThumbs.getColumnIndexOrThrow("_data");
                do {
                    String data = videoThumbs.getString(dataColumn);
                    long videoId = videoThumbs.getLong(idColumn);
                    AttachmentMedia match = null;
                    for (AttachmentMedia media : list) {
                        if (!media.isPhoto() && media.getId() == videoId) {
                            match = media;
                            break;
                        }
                    }
                    if (match != null) {
                        kotlin.jvm.internal.Intrinsics.checkExpressionValueIsNotNull(data, "data");
                        match.setThumb(data);
                    }
                } while (videoThumbs.moveToNext());
            }
            if (videoThumbs != null) {
                videoThumbs.close();
            }

            String[] durationProjection = {"_id", "duration"};
            Uri videosUri = MediaStore.Video.Media.getContentUri("external");
            // Duration rows from the video table are matched to video entries by _id; MediaStore
            // stores durations in milliseconds.
            Cursor videos = new androidx.loader.content.CursorLoader(context, videosUri, durationProjection, null, null, null).loadInBackground();
            if (videos != null && videos.moveToFirst()) {
                int idColumn = videos.getColumnIndex("_id");
                int durationColumn = videos.getColumnIndexOrThrow("duration");
                do {
                    long duration = videos.getLong(durationColumn);
                    long videoId = videos.getLong(idColumn);
                    AttachmentMedia match = null;
                    for (AttachmentMedia media : list) {
                        if (!media.isPhoto() && media.getId() == videoId) {
                            match = media;
                            break;
                        }
                    }
                    if (match != null) {
                        match.setDuration(duration);
                    }
                } while (videos.moveToNext());
            }
            if (videos != null) {
                videos.close();
            }
            // The list keeps the newest-first order of the first query; the later passes change
            // fields but never add or remove entries.
            return list;
        }
    }
}
