/*
 * Member-less marker interface; SocketViewModel's constructor rejects any Application not
 * implementing it.
 */
package uz.gap.messenger.connection;

public interface SocketConnectionProvider {
}
