/*
 * Turns one request/response exchange on a LiveConnection into an RxJava Single. Nothing is sent
 * until subscription; then the request's buffer goes out and the reply is decoded with the
 * request's own parser. Parse failures and connection errors both become ApiException errors
 * tagged with the request class's simple name. Disposing the Single cancels the request through
 * the token that sendRequest returned.
 */
package uz.gap.messenger.connection;

import codec.frame.Converter;
import codec.frame.ParsableRecord;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.disposables.Disposables;

import kotlin.jvm.internal.Reflection;

public final class SocketRequestKt {

    public static final <T, R extends ParsableRecord<T>> Single<T> doRequest(LiveConnection connection, R request) {
        Single<T> observable = Single.create(new SingleOnSubscribe<T>() {
            @Override
            public final void subscribe(SingleEmitter<T> observer) {
                // Each subscription sends its own request and gets its own cancel token, so
                // subscribing twice sends twice.
                int cancelToken = connection.sendRequest(request.toBuffer().array(), new LiveConnection.ReceiveListener() {
                    @Override
                    public final void onReceive(byte[] data, double timestamp) {
                        Converter<byte[], T> parser = request.parser();
                        try {
                            T response = parser.apply(data);
                            observer.onSuccess(response);
                        } catch (Throwable throwable) {
                            // Any parser exception is reported as code 400 with message
                            // SERIALIZATION; the original exception is not attached.
                            SocketViewModel.ApiException apiException = new SocketViewModel.ApiException(new SocketViewModel.ErrorInfo(400, "SERIALIZATION", Reflection.getOrCreateKotlinClass(request.getClass()).getSimpleName()));
                            observer.onError(apiException);
                        }
                    }
                }, new LiveConnection.ProgressListener() {
                    @Override
                    public final void onProgress(int errorCode, String errorText, double timestamp) {
                        // The connection's error code and text are passed through unchanged.
                        SocketViewModel.ApiException apiException = new SocketViewModel.ApiException(new SocketViewModel.ErrorInfo(errorCode, errorText, Reflection.getOrCreateKotlinClass(request.getClass()).getSimpleName()));
                        observer.onError(apiException);
                    }
                });
                // disposing the single cancels the pending request
                observer.setDisposable(Disposables.fromRunnable(new Runnable() {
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
