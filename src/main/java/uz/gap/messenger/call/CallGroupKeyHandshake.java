/*
 * Single-string key message of the group-call handshake, compared by value: two instances are
 * equal when their keys are equal or both null, and a null key hashes to 0, which keeps hashing
 * consistent with that rule.
 */
package uz.gap.messenger.call;

import kotlin.jvm.internal.Intrinsics;

public final class CallGroupKeyHandshake extends CallGroupHandshake {
    private final String key;

    public final String getKey() {
        return this.key;
    }

    public CallGroupKeyHandshake(String str) {
        this.key = str;
    }

    @Override // java.lang.Object
    public boolean equals(Object obj) {
        CallGroupKeyHandshake callGroupKeyHandshake = (CallGroupKeyHandshake) (!(obj instanceof CallGroupKeyHandshake) ? null : obj);
        if (callGroupKeyHandshake != null) {
            return Intrinsics.areEqual(this.key, callGroupKeyHandshake.key);
        }
        return false;
    }

    @Override // java.lang.Object
    public int hashCode() {
        String str = this.key;
        if (str != null) {
            return str.hashCode();
        }
        return 0;
    }
}
