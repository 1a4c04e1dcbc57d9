/*
 * Read-only call id, access hash, date and version common to the group-call event classes.
 */
package uz.gap.messenger.call;

public interface CallGroupEvent {
    long getAccessHash();

    long getCallId();

    int getDate();

    int getVersion();
}
