@file:JvmName("ContextExtKt")

package uz.gap.messenger.ext

import android.content.Context
import android.content.ContextWrapper
import androidx.fragment.app.FragmentActivity

/** The activity this context belongs to; it throws for a context of no FragmentActivity. */
fun Context.findActivity(): FragmentActivity {
    var context: Context = this
    while (context !is FragmentActivity) {
        context = (context as? ContextWrapper)?.baseContext ?: throw IllegalStateException("$this belongs to no activity")
    }
    return context
}
