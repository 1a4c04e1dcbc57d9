package uz.gap.messenger.ui.base;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

public class BaseFragment extends Fragment {
    public void unbindViews() {
        throw null;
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
        unbindViews();
    }
}
