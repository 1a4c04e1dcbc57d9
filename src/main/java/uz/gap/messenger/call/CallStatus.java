/*
 * Six call statuses; UNDEFINED is declared first, so its ordinal is 0.
 */
package uz.gap.messenger.call;

public enum CallStatus {
    UNDEFINED,
    BUSY,
    FAILED,
    ENDED,
    RINGBACK,
    CONNECTING
}
