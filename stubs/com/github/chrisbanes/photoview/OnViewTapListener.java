/*
 * Stand-in for com.github.chrisbanes.photoview.OnViewTapListener of the PhotoView library
 * (com.github.chrisbanes:PhotoView), which is not served here.
 */
package com.github.chrisbanes.photoview;

import android.view.View;

/** Told when a {@link PhotoView} is tapped once. */
public interface OnViewTapListener {
    void onViewTap(View view, float x, float y);
}
