/*
 * Wraps one string as a CallPayload, with equals and hashCode based only on that string. A null
 * value hashes to 0 and equals another null value.
 */
package uz.gap.messenger.call;

import kotlin.jvm.internal.Intrinsics;

public final class CallSessionId extends CallPayload{
    private final String value;

    public CallSessionId(String value) {
        super();
        this.value = value;
    }

    public final String getValue() {
        return value;
    }

    @Override
    public boolean equals(Object other) {
        CallSessionId that;
        if (!(other instanceof CallSessionId)) {
            that = null;
        } else {
            that = (CallSessionId)other;
        }

        return that != null
                ? Intrinsics.areEqual((Object)this.value, (Object)that.value)
                : false;
    }

    @Override
    public int hashCode() {
        return value != null ? value.hashCode() : 0;
    }

}
