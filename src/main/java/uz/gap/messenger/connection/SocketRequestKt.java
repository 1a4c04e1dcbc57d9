package uz.gap.messenger.connection;

import codec.frame.Converter;
import codec.frame.ParsableRecord;

import g.a.q;
import g.a.r;
import g.a.t;

import h.f0.d.a0;

public final class SocketRequestKt {

    /**
     * Sends the request's buffer over the given connection and parses the reply with the request's
     * own parser.
     */
    public static final <T, R extends ParsableRecord<T>> q<T> doRequest(LiveConnection connection, R request) {
        q<T> observable = q.a(new t() {
            @Override
            public final void a(r observer) {
                // The token returned by sendRequest is kept so that disposal cancels exactly this
                // request and no other.
                int cancelToken = connection.sendRequest(request.toBuffer().array(), new LiveConnection.ReceiveListener() {
                    @Override
                    public final void onReceive(byte[] data, double timestamp) {
                        Converter parser = request.parser();
                        // Any failure while parsing the reply, not only format errors, is reported
                        // as code 400 with text SERIALIZATION.
                        try {
                            Object response = parser.apply(data);
                            observer.b(response);
                        } catch (Throwable throwable) {
                            SocketViewModel.ApiException apiException = new SocketViewModel.ApiException(new SocketViewModel.ErrorInfo(400, "SERIALIZATION", a0.a(request.getClass()).b()));
                            observer.a(apiException);
                        }
                    }
                }, new LiveConnection.ProgressListener() {
                    @Override
                    public final void onProgress(int errorCode, String errorText, double timestamp) {
                        // Connection errors keep the server's own code and text, so callers can
                        // tell them apart from the local SERIALIZATION 400.
                        SocketViewModel.ApiException apiException = new SocketViewModel.ApiException(new SocketViewModel.ErrorInfo(errorCode, errorText, a0.a(request.getClass()).b()));
                        observer.a(apiException);
                    }
                });
                // disposing the single cancels the pending request
                observer.a(g.a.w.c.a(new Runnable() {
                    @Override
                    public final void run() {
                        connection.cancelRequest(cancelToken);
                    }
                }));
            }
        });
        return observable;
    }
}
