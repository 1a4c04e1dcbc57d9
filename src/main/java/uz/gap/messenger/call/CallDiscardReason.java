/*
 * Lists the reasons a call can end, each tied to a fixed integer raw code. Raw codes are decoded
 * back to constants through a map from raw code to constant, built once on first use by
 * CacheValuesInitializer.
 */
package uz.gap.messenger.call;

import java.util.Map;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KProperty;

public enum CallDiscardReason {
    UNKNOWN(-1),
    MISSED(0),
    MISSED_TIMEOUT(1),
    DISCONNECT(2),
    HANGUP(3),
    REMOTE_HANGUP(4),
    BUSY(5);


    public static final Companion Companion = new Companion(null);
    /**
     * Nothing builds the map until the first fromRaw call reads this delegate.
     */
    private static final Lazy cacheValuesDelegate = LazyKt.lazy(CacheValuesInitializer.INSTANCE);
    private final int raw;

    public static final class Companion {
        static final KProperty[] delegatedProperties = {Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(Companion.class), "cacheValues", "getCacheValues()Ljava/util/Map;"))};

        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        /**
         * Codes with no match fall back to UNKNOWN. For example, fromRaw(4) gives REMOTE_HANGUP
         * and fromRaw(9) gives UNKNOWN. fromRaw(-1) also gives UNKNOWN, because -1 is UNKNOWN's
         * own code.
         */
        public final CallDiscardReason fromRaw(int raw) {
            CallDiscardReason callDiscardReason = getCacheValues2().get(Integer.valueOf(raw));
            return callDiscardReason != null ? callDiscardReason : CallDiscardReason.UNKNOWN;
        }

        private final Map<Integer, CallDiscardReason> getCacheValues2() {
            Lazy lazy = CallDiscardReason.cacheValuesDelegate;
            Companion companion = CallDiscardReason.Companion;
            KProperty property = delegatedProperties[0];
            return (Map) lazy.getValue();
        }
    }

    CallDiscardReason(int i) {
        this.raw = i;
    }

    public final int getRaw() {
        return this.raw;
    }
}
