package uz.gap.messenger.connection.updates;

/**
 * Base of the update handlers: each emits events of type Update (UpdateHandler keeps them in its
 * liveUpdates).
 */
public abstract class NotificationsEmitter<Update> {

    protected NotificationsEmitter() {
        super();
    }
}
