package uz.gap.messenger.ui.base;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import java.util.HashMap;

public class BaseFragment extends Fragment {
    private HashMap<Integer, View> viewCache;

    /**
     * Finds a view of this fragment's layout once and keeps it until the view is destroyed.
     */
    public View _$_findCachedViewById(int id) {
        if (viewCache == null) {
            viewCache = new HashMap<>();
        }
        View view = viewCache.get(id);
        if (view == null && getView() != null) {
            view = getView().findViewById(id);
            viewCache.put(id, view);
        }
        return view;
    }

    /**
     * Drops the views found for the destroyed layout.
     */
    public void _$_clearFindViewByIdCache() {
        if (viewCache != null) {
            viewCache.clear();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A clickable, focusable root keeps touches from falling through to views behind this
        // fragment.
        view.setClickable(true);
        view.setFocusable(true);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        _$_clearFindViewByIdCache();
    }
}
