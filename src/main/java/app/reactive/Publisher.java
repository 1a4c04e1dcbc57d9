/*
 * Source of items that accepts subscribers to deliver them to.
 */
package app.reactive;

public interface Publisher<T> {
    void subscribe(Subscriber<? super T> subscriber);
}
