/*
 * Builds the lookup map from each CallDiscardReason's raw code to its constant, and serves as the
 * one-time initializer for that enum's lazy cache. It walks values() in declaration order, pairs
 * each raw code with its constant and collects the pairs into a map, which gives seven entries for
 * the seven current constants.
 */
package uz.gap.messenger.call;

import java.util.ArrayList;
import java.util.Map;

import kotlin.TuplesKt;
import kotlin.collections.MapsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class CacheValuesInitializer extends Lambda<Map<Integer, ? extends CallDiscardReason>> implements Function0<Map<Integer, ? extends CallDiscardReason>> {
    public static final CacheValuesInitializer INSTANCE = new CacheValuesInitializer();

    CacheValuesInitializer() {
        super(0);
    }

    @Override // kotlin.jvm.functions.Function0
    public final Map<Integer, CallDiscardReason> invoke() {
        CallDiscardReason[] values = CallDiscardReason.values();
        ArrayList arrayList = new ArrayList(values.length);
        for (CallDiscardReason callDiscardReason : values) {
            arrayList.add(TuplesKt.to(Integer.valueOf(callDiscardReason.getRaw()), callDiscardReason));
        }
        return MapsKt.toMap(arrayList);
    }
}
