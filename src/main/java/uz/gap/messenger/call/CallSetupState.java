/*
 * Names four states of call setup. CONNECTING is declared last, so its ordinal is 3.
 */
package uz.gap.messenger.call;

public enum CallSetupState {
    INITIALIZING,
    ESTABLISHED,
    FAILED,
    CONNECTING;
}
