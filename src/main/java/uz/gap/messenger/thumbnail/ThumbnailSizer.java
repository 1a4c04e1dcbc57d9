/*
 * Computes thumbnail dimensions that keep the aspect ratio, fit within a maximum side and are
 * even.
 */
package uz.gap.messenger.thumbnail;

public final class ThumbnailSizer {
    public static final ThumbnailSizer INSTANCE = new ThumbnailSizer();

    private ThumbnailSizer() {
    }

    /** Scales the size down to fit into maxSize on both sides and rounds both sides down to even numbers. */
    public final kotlin.Pair<Integer, Integer> computeSize(int width, int height, int maxSize) {
        float scaledWidth = width;
        if (scaledWidth < 1.0f) {
            scaledWidth = 1.0f;
        }
        float scaledHeight = height;
        if (scaledHeight < 1.0f) {
            scaledHeight = 1.0f;
        }
        float max = maxSize;
        // Width is fitted first and then height, so both sides end within maxSize: 2000x1000 at
        // 500 scales by 0.25 to 500x250.
        if (scaledWidth > max) {
            float scale = (max * 1.0f) / scaledWidth;
            scaledWidth *= scale;
            scaledHeight *= scale;
        }
        if (scaledHeight > max) {
            float scale = (max * 1.0f) / scaledHeight;
            scaledHeight *= scale;
            scaledWidth *= scale;
        }
        // An odd side drops by one before truncation: 1000x350 at 500 gives 500x175, then 500x174.
        // A side that ends at 1 becomes 0.
        if (((int) scaledWidth) % 2 == 1) {
            scaledWidth += -1.0f;
        }
        if (((int) scaledHeight) % 2 == 1) {
            scaledHeight += -1.0f;
        }
        return new kotlin.Pair<>(Integer.valueOf((int) scaledWidth), Integer.valueOf((int) scaledHeight));
    }
}
