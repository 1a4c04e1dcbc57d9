/*
 * Picasso transformation that crops an image to a centred square and paints it as a circle into a
 * new bitmap, recycling each bitmap it no longer needs.
 */
package uz.gap.messenger.thumbnail;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;

import com.squareup.picasso.Transformation;

public final class CircleTransformation implements Transformation {
    @Override
    public String key() {
        // Picasso uses this key to tell cached results of this transformation apart.
        return "circle";
    }

    @Override
    public Bitmap transform(Bitmap bitmap) {
        int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
        // Centre crop: for a 300x200 image the side is 200 and the crop starts at x 50, y 0.
        Bitmap squared = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - size) / 2, (bitmap.getHeight() - size) / 2, size, size);
        // createBitmap may return the source itself when the crop covers all of it, so the source
        // is recycled only when a separate crop exists.
        if (!kotlin.jvm.internal.Intrinsics.areEqual(squared, bitmap)) {
            bitmap.recycle();
        }
        // Read from the crop: the source may be recycled by now.
        Bitmap result = Bitmap.createBitmap(size, size, squared.getConfig());
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint();
        paint.setShader(new BitmapShader(squared, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        paint.setAntiAlias(true);
        float radius = size / 2.0f;
        canvas.drawCircle(radius, radius, radius, paint);
        squared.recycle();
        kotlin.jvm.internal.Intrinsics.checkExpressionValueIsNotNull(result, "bitmap");
        return result;
    }
}
