/*
 * Each call returns a new image view that fills its parent in both directions.
 */
package uz.gap.messenger.ui.main

import android.content.Context
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.appcompat.widget.AppCompatImageView

internal class ImageViewFactory(private val context : Context) : () -> AppCompatImageView{
    override fun invoke(): AppCompatImageView {
        return AppCompatImageView(context).apply {
            // These are FrameLayout params, so the view expects to sit inside a FrameLayout.
            layoutParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT)
        }
    }

}
