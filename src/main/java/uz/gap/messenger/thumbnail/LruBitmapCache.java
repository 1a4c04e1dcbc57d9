/*
 * Keeps decoded bitmaps in a least-recently-used map keyed by string, weighing each entry by its
 * allocated bytes so the limit is a byte budget; put measures a bitmap once and get returns it or
 * null.
 */
package uz.gap.messenger.thumbnail;

import android.graphics.Bitmap;

import androidx.collection.LruCache;
import androidx.core.graphics.BitmapCompat;

public final class LruBitmapCache {
    private final LruCache<String, Entry> cache;

    LruBitmapCache(int maxSize) {
        // A limit of 0 becomes 1 because androidx LruCache rejects a max size of zero or below.
        cache = new LruCache<String, Entry>(maxSize == 0 ? 1 : maxSize) {
            @Override
            protected int sizeOf(String key, Entry entry) {
                return entry.size;
            }
        };
    }

    public Bitmap get(String key) {
        Entry entry = cache.get(key);
        return entry != null ? entry.bitmap : null;
    }

    void put(String key, Bitmap bitmap) {
        int byteCount = BitmapCompat.getAllocationByteCount(bitmap);
        // A bitmap larger than the whole cache is not stored
        if (byteCount > size()) {
            // Dropping the old entry keeps an earlier bitmap from answering for this key after an
            // oversized replacement.
            cache.remove(key);
            return;
        }
        cache.put(key, new Entry(bitmap, byteCount));
    }

    /**
     * Returns the byte limit, not the bytes in use.
     */
    int size() {
        return cache.maxSize();
    }

    static final class Entry {
        final Bitmap bitmap;
        final int size;

        Entry(Bitmap bitmap, int size) {
            this.bitmap = bitmap;
            this.size = size;
        }
    }
}
