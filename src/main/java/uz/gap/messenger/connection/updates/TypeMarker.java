/*
 * Empty generic class; it carries nothing but its type parameter T.
 */
package uz.gap.messenger.connection.updates;

public class TypeMarker<T> {
}
