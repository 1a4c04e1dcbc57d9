package uz.gap.messenger.ext

import android.os.Handler
import android.os.HandlerThread

/** One app-wide thread with a looper, for callbacks that must not run on the main thread. */
class BackgroundThread private constructor() : HandlerThread("background") {

    private val handler by lazy { Handler(looper) }

    fun handler(): Handler = handler

    companion object {
        private val instance by lazy { BackgroundThread().apply { start() } }

        @JvmStatic
        fun instance(): BackgroundThread = instance
    }
}
