/*
 * On click, opens the conversation's large photo in the photo viewer, starting from the photo
 * view's bounds; nothing happens when there is no large photo.
 */
package uz.gap.messenger.ui.fragments

import android.graphics.Rect
import android.view.View
import uz.gap.messenger.dataLayer.Conversation

class PhotoClickListener(
    private val conversation: Conversation,
    private val fragment: ChatInfoFragment,
    pin: Boolean
): View.OnClickListener {

    override fun onClick(v: View?) {
        // The Rect is built from left, top, right and bottom, which Android gives relative to the
        // view's parent, not the screen.
        conversation.bigPhoto()?.let { file ->
            PhotoViewFragment.showPhoto(
                fragment.requireContext(), Rect(
                    fragment.photoImageView()!!.left,
                    fragment.photoImageView()!!.top,
                    fragment.photoImageView()!!.right,
                    fragment.photoImageView()!!.bottom
                ),file)
        }

    }
}
