package app.reactive;

/**
 * Link between one subscriber and its publisher: the subscriber asks for more values or stops.
 */
public interface Subscription {

    void request(long n);

    void cancel();

}
