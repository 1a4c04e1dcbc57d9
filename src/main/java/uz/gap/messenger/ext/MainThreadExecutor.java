/*
 * Executor that posts each task to a Handler on the main looper, so tasks run on the main thread
 * in the order they were posted.
 */
package uz.gap.messenger.ext;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

public final class MainThreadExecutor implements Executor {
    private final Handler handler = new Handler(Looper.getMainLooper());

    public final Handler getHandler() {
        return this.handler;
    }

    @Override // java.util.concurrent.Executor
    public void execute(Runnable runnable) {
        // Always queues the task, even when called from the main thread, and returns without
        // waiting.
        this.handler.post(runnable);
    }
}
