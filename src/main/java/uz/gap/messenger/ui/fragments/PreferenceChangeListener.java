/*
 * Adapts a Kotlin Function2 to Android's SharedPreferences listener, passing each changed
 * preferences object and key to the handler.
 */
package uz.gap.messenger.ui.fragments;

import android.content.SharedPreferences;

import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;

final class PreferenceChangeListener implements SharedPreferences.OnSharedPreferenceChangeListener {
    private final Function2 handler;

    PreferenceChangeListener(Function2 handler) {
        this.handler = handler;
    }

    @Override
    public final void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String str) {
        // Throws if the handler returns null. ChangesObserver returns Unit.INSTANCE.
        Intrinsics.checkExpressionValueIsNotNull(handler.invoke(sharedPreferences, str), "invoke(...)");
    }
}
