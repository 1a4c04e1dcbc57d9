/*
 * Base for one outgoing request. It holds the payload to send and two listeners, one for reply
 * data and one for an error.
 */
package app.client;

public abstract class PendingRequest {

    public interface ErrorListener {
        void onError(int code, String description, double tm);
    }

    public interface DataListener {
        void onData(byte[] data, double tm);
    }

    public ErrorListener errorListener;
    public DataListener dataListener;


    public final byte[] payload;

    protected PendingRequest(byte[] payload) {
        this.payload = payload;
    }

}
