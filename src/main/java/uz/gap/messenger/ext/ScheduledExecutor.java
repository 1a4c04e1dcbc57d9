/*
 * Adapts an RxJava Scheduler to java.util.concurrent.Executor. Both execute and schedule run the
 * command with zero delay through scheduleDelayed. scheduleDelayed wraps the command in runSafely,
 * so an exception is logged with Timber instead of reaching the scheduler, and it returns a
 * Disposable that can cancel a pending run.
 */
package uz.gap.messenger.ext;

import io.reactivex.Scheduler;
import io.reactivex.disposables.Disposable;

import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

public final class ScheduledExecutor implements Executor {
    private final Scheduler scheduler;

    public ScheduledExecutor(Scheduler scheduler) {
        this.scheduler = scheduler;
    }

    // Runs the command, logging any exception instead of propagating it.
    private static void runSafely(Runnable command) {
        try {
            command.run();
        } catch (Exception ex) {
            timber.log.Timber.e(ex);
        }
    }

    public final Disposable scheduleDelayed(Runnable command, long delay, TimeUnit unit) {
        Disposable disposable = this.scheduler.scheduleDirect(() -> runSafely(command), delay, unit);
        return disposable;
    }

    @Override
    public void execute(Runnable command) {
        // The Disposable is dropped here, so a task submitted through the Executor interface
        // cannot be cancelled.
        schedule(command);
    }

    public final Disposable schedule(Runnable command) {
        return scheduleDelayed(command, 0L, TimeUnit.NANOSECONDS);
    }
}
