/*
 * A rounded-rectangle drawable that, before drawing its shape, paints squares of a separate fill
 * color under the top corners, so the area cut away by the rounding shows that color instead of
 * whatever lies behind. The factory rounds only the two top corners. The constructor keeps the raw
 * radii for onDraw and hands the shape a copy expanded to eight values.
 */
package uz.gap.messenger.ui.views;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.graphics.drawable.shapes.Shape;

public class RoundedCornerDrawable extends ShapeDrawable {
   // Expands up to four corner radii into the eight values RoundRectShape expects.
   private static float[] toCornerRadii(float[] radii) {
      if (radii.length > 4) {
         throw new RuntimeException("required at most 4 values, got " + radii.length);
      } else {
         float[] cornerRadii = new float[8];

         // Each radius becomes an x/y pair, and missing corners stay 0: ofRadius(8) passes {8, 8},
         // giving {8,8,8,8,0,0,0,0}, which rounds the top-left and top-right corners and leaves
         // the bottom ones square.
         for(int i = 0; i < radii.length; ++i) {
            cornerRadii[i * 2] = radii[i];
            cornerRadii[i * 2 + 1] = radii[i];
         }

         return cornerRadii;
      }
   }

   public static RoundedCornerDrawable ofRadius(float radius) {
      return new RoundedCornerDrawable(new float[]{radius, radius});
   }

   private RoundedCornerDrawable(float[] radii) {
      super(new RoundRectShape(toCornerRadii(radii), null, null));
      // 0 is fully transparent in ARGB, so the corner squares are invisible until setFillColor is
      // called.
      this.fillColor = 0;
      this.cornerRadii = radii;
   }

   private final float[] cornerRadii;
   private int fillColor;

   public void setFillColor(int fillColor) {
      this.fillColor = fillColor;
   }

   // Fills the areas behind the rounded top corners before drawing the shape itself.
   @Override
   protected void onDraw(Shape shape, Canvas canvas, Paint paint) {
      // The paint's color and style are saved here and restored before super.onDraw, so the shape
      // itself still draws with its own paint.
      int color = paint.getColor();
      Paint.Style style = paint.getStyle();
      paint.setColor(this.fillColor);
      paint.setStyle(Paint.Style.FILL);
      this.getBounds();
      // The top-left square is cornerRadii[0] on each side, and the top-right square, anchored at
      // the bounds' right edge, is cornerRadii[1].
      canvas.drawRect(0.0F, 0.0F, this.cornerRadii[0], this.cornerRadii[0], paint);
      canvas.drawRect(this.getBounds().width() - this.cornerRadii[1], 0.0F, this.getBounds().width(), this.cornerRadii[1], paint);
      paint.setColor(color);
      paint.setStyle(style);
      super.onDraw(shape, canvas, paint);
   }
}
