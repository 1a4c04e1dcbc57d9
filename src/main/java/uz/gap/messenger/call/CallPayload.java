/*
 * Empty base type for handshake payloads. It does not override equals, so plain instances compare
 * by identity.
 */
package uz.gap.messenger.call;

public class CallPayload {
}
