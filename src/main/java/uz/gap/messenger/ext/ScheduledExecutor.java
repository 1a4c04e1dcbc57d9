package uz.gap.messenger.ext;

import io.reactivex.Scheduler;
import io.reactivex.disposables.Disposable;

import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

import kotlin.Metadata;

@Metadata(mv = {1, 1, 13}, d1 = "\u00002\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\0\n\u0002\u0018\u0002\n\u0002\b\u0004\n\u0002\u0010\u0002\n\0\n\u0002\u0018\u0002\n\0\n\u0002\u0018\u0002\n\u0002\b\u0002\n\u0002\u0010\t\n\0\n\u0002\u0018\u0002\n\0\u0018\u00002\u00020\u0001B\r\u0012\u0006\u0010\u0002\u001a\u00020\u0003\u00a2\u0006\u0002\u0010\u0004J\u0010\u0010\u0007\u001a\u00020\b2\u0006\u0010\t\u001a\u00020\nH\u0016J\u000e\u0010\u000b\u001a\u00020\f2\u0006\u0010\t\u001a\u00020\nJ\u001e\u0010\r\u001a\u00020\f2\u0006\u0010\t\u001a\u00020\n2\u0006\u0010\u000e\u001a\u00020\u000f2\u0006\u0010\u0010\u001a\u00020\u0011R\u0011\u0010\u0002\u001a\u00020\u0003\u00a2\u0006\b\n\0\u001a\u0004\b\u0005\u0010\u0006\u00a8\u0006\u0012", d2 = {"Luz/gap/messenger/ext/ScheduledExecutor;", "Ljava/util/concurrent/Executor;", "scheduler", "Lio/reactivex/Scheduler;", "(Lio/reactivex/Scheduler;)V", "getScheduler", "()Lio/reactivex/Scheduler;", "execute", "", "command", "Ljava/lang/Runnable;", "schedule", "Lio/reactivex/disposables/Disposable;", "scheduleDelayed", "delay", "", "unit", "Ljava/util/concurrent/TimeUnit;", "app_release"})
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
            l.a.a.a(ex);
        }
    }

    public final Disposable scheduleDelayed(Runnable command, long delay, TimeUnit unit) {
        Disposable disposable = this.scheduler.scheduleDirect(() -> runSafely(command), delay, unit);
        return disposable;
    }

    @Override
    public void execute(Runnable command) {
        schedule(command);
    }

    public final Disposable schedule(Runnable command) {
        return scheduleDelayed(command, 0L, TimeUnit.NANOSECONDS);
    }
}
