/*
 * Drags the touched view with the finger: a press records the touch point inside the view, and
 * each move shifts the view by how far the finger has strayed from that point.
 */
package uz.gap.messenger.ui.calls;

import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.View;

public final class FloatingTouchListener implements View.OnTouchListener {
   private PointF touchDownPoint = new PointF();
   private PointF viewPosition = new PointF();

   FloatingTouchListener() {}

   @Override
   public boolean onTouch(View view, MotionEvent event) {
      switch(event.getAction()) {
      case 0:
         this.touchDownPoint.set(event.getX(), event.getY());
         this.viewPosition.set(view.getX(), view.getY());
         break;
      case 2:
         // Event coordinates are relative to the moving view, so a press at x=10 and a move at
         // x=15 shift the view right by 5.
         this.viewPosition.set(view.getX() + event.getX() - this.touchDownPoint.x, view.getY() + event.getY() - this.touchDownPoint.y);
         view.setX(this.viewPosition.x);
         view.setY(this.viewPosition.y);
      }

      // Returning true consumes the press, so move events keep arriving.
      return true;
   }
}
