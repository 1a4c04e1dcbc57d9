package uz.gap.messenger.util;

import android.os.Looper;

import androidx.lifecycle.MutableLiveData;

/**
 * Sets a LiveData value from any thread: at once on the main thread, otherwise posted to it.
 */
public final class LiveDataValueSetter {
    private LiveDataValueSetter() {
    }

    public static <T> void set(MutableLiveData<T> liveData, T value) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            liveData.setValue(value);
        } else {
            liveData.postValue(value);
        }
    }
}
