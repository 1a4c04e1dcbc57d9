package uz.gap.messenger.ext;

/**
 * Adapts a no-argument block to Runnable; the block's result is dropped.
 */
final class Function0Runnable implements Runnable {
    private final h.f0.c.a function;

    Function0Runnable(h.f0.c.a function0) {
        this.function = function0;
    }

    @Override // java.lang.Runnable
    public final void run() {
        h.f0.d.j_2.a(this.function.invoke(), "invoke(...)");
    }
}
