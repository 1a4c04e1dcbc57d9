package uz.gap.messenger.connection;

import codec.frame.ParsableRecord;

import g.a.q;

import uz.gap.messenger.GapApplication;

public final class SocketRequests {
    /**
     * Requests always go over the data-center live connection, with SocketViewModel.scheduler
     * applied.
     */
    public static final <T, R extends ParsableRecord<T>> q<T> requestOnScheduler(SocketViewModel viewModel, R request) {
        q<T> observable = SocketRequestKt.doRequest(GapApplication.companion.getDataCenterConnection().getLiveConnection(), request).b(SocketViewModel.scheduler);
        return observable;
    }
}
