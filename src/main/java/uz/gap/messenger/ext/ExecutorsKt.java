package uz.gap.messenger.ext;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class ExecutorsKt {
    private static final ExecutorService backgroundExecutor;
    private static final MainThreadExecutor mainExecutor;
    private static final SchedulerExecutor singleScheduler;

    static {
        // One worker thread, so submitted tasks run one at a time in submission order.
        ExecutorService executorService = Executors.newSingleThreadExecutor();
        backgroundExecutor = executorService;
        g.a.p backgroundScheduler = g.a.e0.b.a(executorService);
        h.f0.d.j_2.a(backgroundScheduler, "Schedulers.from(uiOffThreadExecutor)");
        mainExecutor = new MainThreadExecutor();
        g.a.p scheduler = g.a.e0.b.c();
        h.f0.d.j_2.a(scheduler, "Schedulers.single()");
        singleScheduler = new SchedulerExecutor(scheduler);
    }

    public static final MainThreadExecutor getMainExecutor() {
        return mainExecutor;
    }

    public static final void runOnUiThread(h.f0.c.a<h.x> block) {
        // On the main thread the block runs at once, before this returns; elsewhere it is posted
        // and runs later.
        if (MessengerUtils.isMainThread()) {
            block.invoke();
        } else {
            mainExecutor.execute(new Function0Runnable(block));
        }
    }

    public static final void runOnSingleThread(h.f0.c.a<h.x> block) {
        singleScheduler.execute(new Function0Runnable(block));
    }

    public static final void submitTo(ExecutorService executorService, h.f0.c.a<h.x> block) {
        executorService.submit(new Function0Runnable(block));
    }

    /**
     * Blocks until the block finishes; any exception, including interruption, is ignored, so
     * callers cannot tell failure from success.
     */
    public static final void submitAndWait(ExecutorService executorService, h.f0.c.a<h.x> block) {
        try {
            executorService.submit(new Function0Runnable(block)).get();
        } catch (Exception unused) {
        }
    }

    /**
     * Returns null when the block throws or the wait fails, so null also means failure.
     */
    public static final <T> T submitForResult(ExecutorService executorService, h.f0.c.a<? extends T> block) {
        try {
            Object obj = executorService.submit(new Function0Callable(block)).get();
            return (T) obj;
        } catch (Exception unused) {
            return null;
        }
    }
}
