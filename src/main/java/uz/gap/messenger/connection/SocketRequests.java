/*
 * Sends a request over the application's data-center live connection, subscribing on
 * SocketViewModel's shared single-thread scheduler, so each request is sent from that one thread.
 */
package uz.gap.messenger.connection;

import codec.frame.ParsableRecord;

import io.reactivex.Single;

import uz.gap.messenger.GapApplication;

public final class SocketRequests {
    public static final <T, R extends ParsableRecord<T>> Single<T> requestOnScheduler(SocketViewModel viewModel, R request) {
        Single<T> observable = SocketRequestKt.<T, R>doRequest(GapApplication.companion.getDataCenterConnection().getLiveConnection(), request).subscribeOn(SocketViewModel.scheduler);
        return observable;
    }
}
