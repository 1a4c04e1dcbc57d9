/*
 * Serial executor with one worker thread that runs tasks inline when they are handed in from that
 * same worker, so a task that submits work and waits on it is not blocked behind itself. The
 * constructor's first queued task records the worker thread's name. execute and submit compare the
 * caller's thread name against that name to choose between the inline path and the queue.
 */
package uz.gap.messenger.ext;

import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ThreadFactoryBuilder;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class SingleThreadExecutor extends ThreadPoolExecutor {
    /**
     * Shared by every instance; its counter gives each worker a distinct numbered name, which
     * keeps the name check from matching another instance's worker.
     */
    private static final ThreadFactory threadFactory;

    /** Name of the single worker thread; tasks coming from it run inline. */
    private String name;

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }

    static {
        new SingleThreadExecutor.Companion(null);
        ThreadFactoryBuilder builder = new ThreadFactoryBuilder();
        builder.setNameFormat("com.example.chat.SingleThreadExecutor-%d");
        ThreadFactory factory = builder.build();
        threadFactory = factory;
    }

    public SingleThreadExecutor() {
        // One core thread, one maximum thread and an unbounded queue, so tasks run strictly one at
        // a time in arrival order and are never turned away for lack of room.
        super(1, 1, Long.MAX_VALUE, TimeUnit.NANOSECONDS, new LinkedBlockingQueue(), threadFactory);
        this.name = "";
        // Remember the worker thread's name so calls made from it are not queued behind themselves
        super.execute(new Runnable() {
            @Override // java.lang.Runnable
            public final void run() {
                Thread thread = Thread.currentThread();
                Intrinsics.checkNotNullExpressionValue(thread, "Thread.currentThread()");
                String name = thread.getName();
                Intrinsics.checkNotNullExpressionValue(name, "Thread.currentThread().name");
                SingleThreadExecutor.this.setName(name);
            }
        });
    }

    public final void setName(String name) {
        this.name = name;
    }

    /**
     * Inherited submit(Runnable) also reaches this method, because AbstractExecutorService wraps
     * the task and calls execute, so it gets the inline path too.
     */
    @Override
    public void execute(Runnable command) {
        Thread thread = Thread.currentThread();
        Intrinsics.checkNotNullExpressionValue(thread, "Thread.currentThread()");
        if (Intrinsics.areEqual(thread.getName(), this.name)) {
            command.run();
        } else {
            super.execute(command);
        }
    }

    @Override
    public <T> Future<T> submit(Callable<T> task) {
        Thread thread = Thread.currentThread();
        Intrinsics.checkNotNullExpressionValue(thread, "Thread.currentThread()");
        if (!Intrinsics.areEqual(thread.getName(), this.name)) {
            Future<T> future = super.submit(task);
            Intrinsics.checkNotNullExpressionValue(future, "super.submit(task)");
            return future;
        }
        // On the inline path the task runs on the caller and an already completed future is
        // returned. An exception from the task goes straight to the caller instead of being stored
        // in the future, and a checked exception is rethrown unchanged through sneakyThrow.
        T result;
        try {
            result = task.call();
        } catch (Exception e) {
            throw SingleThreadExecutor.<RuntimeException>sneakyThrow(e);
        }
        return Futures.immediateFuture(result);
    }

    /** Rethrows a checked exception without declaring it. */
    @SuppressWarnings("unchecked")
    private static <E extends Throwable> E sneakyThrow(Throwable throwable) throws E {
        throw (E) throwable;
    }
}
