/*
 * Settings screen for automatic media downloads: a switch turns auto-download on or off, three
 * rows open per-type settings for photos, videos and audio, and a reset row clears the stored
 * settings. updateUi reads AutoDownloadSettings and applies it to the switch and rows, and every
 * path that changes a setting calls it. Between onStart and onStop a preference listener forwards
 * changes to ChangesObserver, which calls updateUi only while a view exists. Views are found
 * through findCachedView, whose cache onDestroyView clears. isUserTriggeredCompoundStateChange
 * stops updateUi's own setChecked call from being stored as a user choice.
 */
package uz.gap.messenger.ui.fragments;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;

import java.util.HashMap;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import uz.gap.messenger.R;
import uz.gap.messenger.ViewIds;
import uz.gap.messenger.ext.AutoDownloadSettings;
import uz.gap.messenger.ext.ViewExtKt;
import uz.gap.messenger.thumbnail.RemoteFilesManager;
import uz.gap.messenger.ui.base.BaseFragment;

public final class AutoDownloadSettingsFragment extends BaseFragment {

    /**
     * Declared before preferenceChangeListener on purpose: Java runs field initializers in textual
     * order, so if the two were swapped the listener would receive null.
     */
    private final Function2<SharedPreferences, String, Unit> changesObserver = new ChangesObserver();

    /**
     * Held in a field so that the same instance is unregistered in onStop that was registered in
     * onStart.
     */
    private final SharedPreferences.OnSharedPreferenceChangeListener preferenceChangeListener = new PreferenceChangeListener(changesObserver);

    // Cleared while updateUi() sets the switch, so that change is not taken as a user action.
    private boolean isUserTriggeredCompoundStateChange = true;

    static {
        new Companion(null);
    }

    /**
     * Maps a view id, boxed as Integer, to its View. It stays null until the first findCachedView
     * call and is emptied by unbindViews.
     */
    private HashMap viewCache;

    @Override
    public void onStart() {
        super.onStart();
        SharedPreferences preferences = AutoDownloadSettings.getPrefs();
        // The listener is active only while the fragment is started, so preference changes made
        // while it is stopped are not shown until the next updateUi.
        preferences.registerOnSharedPreferenceChangeListener(preferenceChangeListener);
    }

    @Override
    public void onStop() {
        SharedPreferences preferences = AutoDownloadSettings.getPrefs();
        // Undoes the registration before the superclass stop runs, which keeps exactly one
        // registration per start.
        preferences.unregisterOnSharedPreferenceChangeListener(preferenceChangeListener);
        super.onStop();
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        return layoutInflater.inflate(R.layout.settings_auto_download, viewGroup, false);
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        Toolbar toolbar = (Toolbar) findCachedView(ViewIds.toolbar);
        if (toolbar != null) {
            toolbar.setNavigationIcon(R.drawable.ic_arrow_back);
        }
        ((Toolbar) findCachedView(ViewIds.toolbar)).setNavigationOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // getFragmentManager can be null when the fragment is detached; in that case the
                // tap does nothing, otherwise this fragment is popped off the back stack.
                FragmentManager fm = getFragmentManager();
                if (fm != null) {
                    fm.popBackStack();
                }
            }
        });
        Toolbar toolbar1 = (Toolbar) findCachedView(ViewIds.toolbar);
        if (toolbar1 != null) {
            toolbar1.setTitle("Data and Storage");
        }
        AppCompatTextView tvPhotos = (AppCompatTextView) findCachedView(ViewIds.tvPhotos);
        Intrinsics.checkExpressionValueIsNotNull(tvPhotos, "tvPhotos");
        // Each media row opens AutoDownloadPeerSettingsFragment with a title and the matching
        // RemoteFilesManager.FileType: PHOTO here, VIDEO and AUDIO below. Nothing opens if there
        // is no fragment manager.
        ViewExtKt.setClickListener(tvPhotos, 40L, new android.view.View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                FragmentManager fm = getFragmentManager();
                if (fm != null) {
                    AutoDownloadPeerSettingsFragment.Companion.show(fm, "Photos", RemoteFilesManager.FileType.PHOTO);
                }
            }
        });
        AppCompatTextView tvVideos = (AppCompatTextView) findCachedView(ViewIds.tvVideos);
        Intrinsics.checkExpressionValueIsNotNull(tvVideos, "tvVideos");
        ViewExtKt.setClickListener(tvVideos, 40L, new android.view.View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                FragmentManager fm = getFragmentManager();
                if (fm != null) {
                    AutoDownloadPeerSettingsFragment.Companion.show(fm, "Videos", RemoteFilesManager.FileType.VIDEO);
                }
            }
        });
        AppCompatTextView tvAudios = (AppCompatTextView) findCachedView(ViewIds.tvAudios);
        Intrinsics.checkExpressionValueIsNotNull(tvAudios, "tvAudios");
        ViewExtKt.setClickListener(tvAudios, 40L, new android.view.View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                FragmentManager fm = getFragmentManager();
                if (fm != null) {
                    AutoDownloadPeerSettingsFragment.Companion.show(fm, "Audio", RemoteFilesManager.FileType.AUDIO);
                }
            }
        });
        ((AppCompatTextView) findCachedView(ViewIds.tvReset)).setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // Clears the stored settings and then redraws directly, so the switch and rows
                // match the cleared values right away.
                AutoDownloadSettings.clearAutoDownload();
                updateUi();
            }
        });
        ((SwitchCompat) findCachedView(ViewIds.autoDownloadEnabled)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // If updateUi caused this change, return here. Otherwise the value just read would
                // be written back and updateUi would run again from inside itself.
                if (!isUserTriggeredCompoundStateChange) {
                    return;
                }
                // Stores the new state first, so updateUi reads it back and enables or dims the
                // rows to match.
                AutoDownloadSettings.setAutoDownloadEnabled(isChecked);
                updateUi();
            }
        });
        // First draw from the stored settings. It runs after the switch listener is attached,
        // which is why the flag guard is needed.
        updateUi();
    }

    /**
     * Forgets all cached views, so the next findCachedView call looks up each id again under the
     * current root view.
     */
    public void unbindViews() {
        HashMap hashMap = viewCache;
        if (hashMap != null) {
            hashMap.clear();
        }
    }

    /**
     * A cache hit returns the stored view. On a miss it searches getView(), stores the result and
     * returns it, or returns null with nothing cached when there is no root view. A null from
     * findViewById is stored, but it reads back as a miss, so that id is searched again on the
     * next call.
     */
    public View findCachedView(int id) {
        if (viewCache == null) {
            viewCache = new HashMap();
        }
        View view = (View) viewCache.get(Integer.valueOf(id));
        if (view == null) {
            View root = getView();
            if (root == null) {
                return null;
            }
            view = root.findViewById(id);
            viewCache.put(Integer.valueOf(id), view);
        }
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Runs after the view hierarchy is destroyed, so views from the old hierarchy are never
        // returned when onCreateView builds a new one.
        unbindViews();
    }

    /**
     * Sets the switch from isAutoDownloadEnabled and gives the three rows the same enabled state.
     * Each lookup passes through checkExpressionValueIsNotNull, which throws if the view is
     * missing.
     */
    public final void updateUi() {
        isUserTriggeredCompoundStateChange = false;
        SwitchCompat autoDownloadEnabled = (SwitchCompat) findCachedView(ViewIds.autoDownloadEnabled);
        Intrinsics.checkExpressionValueIsNotNull(autoDownloadEnabled, "autoDownloadEnabled");
        autoDownloadEnabled.setChecked(AutoDownloadSettings.isAutoDownloadEnabled());
        AppCompatTextView tvPhotos = (AppCompatTextView) findCachedView(ViewIds.tvPhotos);
        Intrinsics.checkExpressionValueIsNotNull(tvPhotos, "tvPhotos");
        tvPhotos.setEnabled(AutoDownloadSettings.isAutoDownloadEnabled());
        AppCompatTextView tvVideos = (AppCompatTextView) findCachedView(ViewIds.tvVideos);
        Intrinsics.checkExpressionValueIsNotNull(tvVideos, "tvVideos");
        tvVideos.setEnabled(AutoDownloadSettings.isAutoDownloadEnabled());
        AppCompatTextView tvAudios = (AppCompatTextView) findCachedView(ViewIds.tvAudios);
        Intrinsics.checkExpressionValueIsNotNull(tvAudios, "tvAudios");
        tvAudios.setEnabled(AutoDownloadSettings.isAutoDownloadEnabled());
        // When auto-download is off, the rows are drawn at 0.5 alpha as well as being disabled, so
        // they look inactive. When it is on, they go back to 1.0.
        if (AutoDownloadSettings.isAutoDownloadEnabled()) {
            AppCompatTextView tvPhotos2 = (AppCompatTextView) findCachedView(ViewIds.tvPhotos);
            Intrinsics.checkExpressionValueIsNotNull(tvPhotos2, "tvPhotos");
            tvPhotos2.setAlpha(1.0f);
            AppCompatTextView tvVideos2 = (AppCompatTextView) findCachedView(ViewIds.tvVideos);
            Intrinsics.checkExpressionValueIsNotNull(tvVideos2, "tvVideos");
            tvVideos2.setAlpha(1.0f);
            AppCompatTextView tvAudios2 = (AppCompatTextView) findCachedView(ViewIds.tvAudios);
            Intrinsics.checkExpressionValueIsNotNull(tvAudios2, "tvAudios");
            tvAudios2.setAlpha(1.0f);
        } else {
            AppCompatTextView tvPhotos3 = (AppCompatTextView) findCachedView(ViewIds.tvPhotos);
            Intrinsics.checkExpressionValueIsNotNull(tvPhotos3, "tvPhotos");
            tvPhotos3.setAlpha(0.5f);
            AppCompatTextView tvVideos3 = (AppCompatTextView) findCachedView(ViewIds.tvVideos);
            Intrinsics.checkExpressionValueIsNotNull(tvVideos3, "tvVideos");
            tvVideos3.setAlpha(0.5f);
            AppCompatTextView tvAudios3 = (AppCompatTextView) findCachedView(ViewIds.tvAudios);
            Intrinsics.checkExpressionValueIsNotNull(tvAudios3, "tvAudios");
            tvAudios3.setAlpha(0.5f);
        }
        // Turns the switch listener back on, so that later taps on the switch are stored again.
        isUserTriggeredCompoundStateChange = true;
    }

    // Refreshes the screen when the auto-download preferences change while the view exists.
    private final class ChangesObserver extends Lambda implements Function2 {
        ChangesObserver() {
            super(2);
        }

        @Override
        public Object invoke(Object sharedPreferences, Object key) {
            invoke((SharedPreferences) sharedPreferences, (String) key);
            return Unit.INSTANCE;
        }

        public final void invoke(SharedPreferences sharedPreferences, String key) {
            // Without a view, findCachedView returns null and updateUi would throw on its not-null
            // checks, so the change is skipped.
            if (getView() != null) {
                updateUi();
            }
        }
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
