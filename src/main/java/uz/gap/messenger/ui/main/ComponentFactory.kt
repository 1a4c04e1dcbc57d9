/*
 * Each call creates a new UserProfilePhotoDrawable for the given context, with nothing cached or
 * reused.
 */
package uz.gap.messenger.ui.main

import android.content.Context
import uz.gap.messenger.ui.components.UserProfilePhotoDrawable

internal class ComponentFactory(private val context : Context) : () -> UserProfilePhotoDrawable {
    override fun invoke(): UserProfilePhotoDrawable {
        return UserProfilePhotoDrawable(context)
    }
}
