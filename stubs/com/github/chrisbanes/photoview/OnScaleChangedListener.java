/*
 * Stand-in for com.github.chrisbanes.photoview.OnScaleChangedListener of the PhotoView library
 * (com.github.chrisbanes:PhotoView), which is not served here.
 */
package com.github.chrisbanes.photoview;

/** Told when a pinch changes the zoom of a {@link PhotoView}. */
public interface OnScaleChangedListener {
    /**
     * @param scaleFactor the zoom now applied, 1 being the picture fitted to the view
     * @param focusX      x of the pinch focus, in view pixels
     * @param focusY      y of the pinch focus, in view pixels
     */
    void onScaleChange(float scaleFactor, float focusX, float focusY);
}
