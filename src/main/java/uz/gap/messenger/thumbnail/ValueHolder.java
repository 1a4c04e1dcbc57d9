/*
 * LiveData holder that can start with a value and optionally have enableAutoDestroy called on it.
 */
package uz.gap.messenger.thumbnail;

import kotlin.jvm.internal.DefaultConstructorMarker;

import uz.gap.messenger.util.DestroyableLiveData;
import uz.gap.messenger.util.LiveDataValueSetter;

public final class ValueHolder<K, T> extends DestroyableLiveData<T> {

    public ValueHolder(K key) {
    }

    public ValueHolder(K key, T value, boolean destroy) {
        this(key);
        // Sets the value through LiveDataValueSetter before auto-destroy is enabled.
        LiveDataValueSetter.set(this, value);
        if (destroy) {
            enableAutoDestroy();
        }
    }

    // Default-argument form: bit 4 of the mask selects true for destroy
    @SuppressWarnings("unchecked")
    public ValueHolder(Object key, Object value, boolean destroy, int mask, DefaultConstructorMarker marker) {
        // Mask 4 forces destroy to true; mask 0 keeps the passed destroy.
        this((K) key, (T) value, (mask & 4) != 0 ? true : destroy);
    }
}
