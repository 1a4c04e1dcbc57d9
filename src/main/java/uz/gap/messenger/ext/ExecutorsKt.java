/*
 * Static helpers that move Kotlin blocks onto threads: the main thread through a Handler-backed
 * executor, a scheduler-backed executor for serial work, or any ExecutorService the caller passes.
 * Blocks are wrapped as Runnable or Callable so that plain Java executors accept them. The
 * wait-for-result helpers block the caller and turn any failure into a plain return.
 */
package uz.gap.messenger.ext;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import io.reactivex.Scheduler;
import io.reactivex.schedulers.Schedulers;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class ExecutorsKt {
    private static final ExecutorService backgroundExecutor;
    private static final MainThreadExecutor mainExecutor;
    private static final ScheduledExecutor singleScheduler;

    static {
        ExecutorService executorService = Executors.newSingleThreadExecutor();
        backgroundExecutor = executorService;
        Scheduler backgroundScheduler = Schedulers.from(executorService);
        mainExecutor = new MainThreadExecutor();
        Scheduler scheduler = Schedulers.single();
        // runOnSingleThread hands its work to this wrapper around RxJava's shared single
        // scheduler.
        singleScheduler = new ScheduledExecutor(scheduler);
    }

    public static final MainThreadExecutor getMainExecutor() {
        return mainExecutor;
    }

    /**
     * Runs the block inline when the check reports the main thread, so it finishes before this
     * call returns; otherwise the block is queued and runs later.
     */
    public static final void runOnUiThread(Function0<Unit> block) {
        if (MessengerUtils.isMainThread()) {
            block.invoke();
        } else {
            mainExecutor.execute(new Function0Runnable(block));
        }
    }

    public static final void runOnSingleThread(Function0<Unit> block) {
        singleScheduler.execute(new Function0Runnable(block));
    }

    public static final void submitTo(ExecutorService executorService, Function0<Unit> block) {
        executorService.submit(new Function0Runnable(block));
    }

    public static final void submitAndWait(ExecutorService executorService, Function0<Unit> block) {
        try {
            executorService.submit(new Function0Runnable(block)).get();
        } catch (Exception unused) {
        }
    }

    /**
     * Blocks until the task ends; a null return can mean the block returned null, the block threw,
     * or the wait was interrupted.
     */
    public static final <T> T submitForResult(ExecutorService executorService, Function0<? extends T> block) {
        try {
            Object obj = executorService.submit(new Function0Callable(block)).get();
            return (T) obj;
        } catch (Exception unused) {
            return null;
        }
    }
}
