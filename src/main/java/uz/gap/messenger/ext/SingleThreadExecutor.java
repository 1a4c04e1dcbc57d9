package uz.gap.messenger.ext;

import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

@h.m_2(d1 = "\u00000\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\u0002\b\u0002\n\u0002\u0010\u000e\n\u0002\b\u0005\n\u0002\u0010\u0002\n\0\n\u0002\u0018\u0002\n\0\n\u0002\u0018\u0002\n\u0002\b\u0002\n\u0002\u0018\u0002\n\u0002\b\u0002\u0018\0 \u00122\u00020\u0001:\u0001\u0012B\u0005\u00a2\u0006\u0002\u0010\u0002J\u0010\u0010\t\u001a\u00020\n2\u0006\u0010\u000b\u001a\u00020\fH\u0016J\"\u0010\r\u001a\b\u0012\u0004\u0012\u0002H\u000f0\u000e\"\u0004\b\0\u0010\u000f2\f\u0010\u0010\u001a\b\u0012\u0004\u0012\u0002H\u000f0\u0011H\u0016R\u001a\u0010\u0003\u001a\u00020\u0004X\u0086\u000e\u00a2\u0006\u000e\n\0\u001a\u0004\b\u0005\u0010\u0006\"\u0004\b\u0007\u0010\b\u00a8\u0006\u0013", d2 = {"Luz/gap/messenger/ext/SingleThreadExecutor;",
        "Ljava/util/concurrent/ThreadPoolExecutor;", "()V", "name", "", "getName", "()Ljava/lang/String;", "setName",
        "(Ljava/lang/String;)V", "execute", "", "command", "Ljava/lang/Runnable;", "submit",
        "Ljava/util/concurrent/Future;", "T", "task", "Ljava/util/concurrent/Callable;", "Companion", "app_release"}, mv = {1,
        1, 13})
public final class SingleThreadExecutor extends ThreadPoolExecutor {
    private static final ThreadFactory threadFactory;

    /** Name of the single worker thread; tasks coming from it run inline. */
    private String name;

    public static final class Companion {
        private Companion() {
        }

        public Companion(h.f0.d.g_2 marker) {
            this();
        }
    }

    static {
        new SingleThreadExecutor.Companion(null);
        f.a.b.f.a.a builder = new f.a.b.f.a.a();
        builder.a("com.example.chat.SingleThreadExecutor-%d");
        ThreadFactory factory = builder.a();
        h.f0.d.j_2.a(factory, "ThreadFactoryBuilder().s…meFormat + \"-%d\").build()");
        threadFactory = factory;
    }

    public SingleThreadExecutor() {
        super(1, 1, Long.MAX_VALUE, TimeUnit.NANOSECONDS, new LinkedBlockingQueue(), threadFactory);
        this.name = "";
        // Remember the worker thread's name so calls made from it are not queued behind themselves
        super.execute(new Runnable() {
            @Override // java.lang.Runnable
            public final void run() {
                Thread thread = Thread.currentThread();
                h.f0.d.j_2.a(thread, "Thread.currentThread()");
                String name = thread.getName();
                h.f0.d.j_2.a((Object) name, "Thread.currentThread().name");
                SingleThreadExecutor.this.setName(name);
            }
        });
    }

    public final void setName(String name) {
        this.name = name;
    }

    @Override
    public void execute(Runnable command) {
        Thread thread = Thread.currentThread();
        h.f0.d.j_2.a(thread, "Thread.currentThread()");
        if (h.f0.d.j_2.a((Object) thread.getName(), (Object) this.name)) {
            command.run();
        } else {
            super.execute(command);
        }
    }

    @Override
    public <T> Future<T> submit(Callable<T> task) {
        Thread thread = Thread.currentThread();
        h.f0.d.j_2.a(thread, "Thread.currentThread()");
        if (!h.f0.d.j_2.a((Object) thread.getName(), (Object) this.name)) {
            Future<T> future = super.submit(task);
            h.f0.d.j_2.a(future, "super.submit(task)");
            return future;
        }
        T result;
        try {
            result = task.call();
        } catch (Exception e) {
            throw SingleThreadExecutor.<RuntimeException>sneakyThrow(e);
        }
        return new CompletedFuture<>(result);
    }

    /** Rethrows a checked exception without declaring it. */
    @SuppressWarnings("unchecked")
    private static <E extends Throwable> E sneakyThrow(Throwable throwable) throws E {
        throw (E) throwable;
    }
}
