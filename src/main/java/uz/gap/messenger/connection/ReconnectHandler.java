/*
 * Rx consumer that, whatever integer arrives, stops the application's connection unless a call is
 * active or the app is in the foreground.
 */
package uz.gap.messenger.connection;

import io.reactivex.functions.Consumer;

import uz.gap.messenger.GapApplication;

final class ReconnectHandler<T> implements Consumer<Integer> {
    final GapApplication application;

    ReconnectHandler(GapApplication gapApplication) {
        this.application = gapApplication;
    }

    @Override
    public final void accept(Integer num) {
        if (!this.application.getCallManager().isCallActive() && !GapApplication.Companion.getInForeground().get()) {
            this.application.stopConnection();
        }
    }
}
