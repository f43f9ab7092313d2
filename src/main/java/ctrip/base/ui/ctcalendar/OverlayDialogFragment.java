/*
 * Shows a page fragment as a full-screen dialog with a transparent window. newInstance stores the
 * page URL in the arguments. onCreateView makes an empty container with a generated id.
 * onViewCreated puts a CRNBaseFragment into that container and hands it the same URL under the
 * same key. onStart then stretches the dialog window and clears its background.
 */
package ctrip.base.ui.ctcalendar;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import ctrip.android.reactnative.CRNBaseFragment;

/**
 * A full-screen, see-through dialog over the calendar that shows a CRN page (the top tab's overlay).
 */
public class OverlayDialogFragment extends DialogFragment {
    /**
     * One key serves both the dialog's arguments and the child fragment's arguments.
     */
    private static final String KEY_CRN_URL = "CRNURLKey";

    public static OverlayDialogFragment newInstance(String crnUrl) {
        OverlayDialogFragment fragment = new OverlayDialogFragment();
        Bundle args = new Bundle();
        args.putString(KEY_CRN_URL, crnUrl);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        FrameLayout root = new FrameLayout(inflater.getContext());
        // A generated id gives the child transaction a container to target.
        root.setId(View.generateViewId());
        return root;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        CRNBaseFragment crnFragment = new CRNBaseFragment();
        Bundle bundle = new Bundle();
        // Without arguments, the child gets a null URL.
        bundle.putString(KEY_CRN_URL, getArguments() != null ? getArguments().getString(KEY_CRN_URL) : null);
        crnFragment.setArguments(bundle);
        // Commits at once, and does not throw if the host state has already been saved.
        getChildFragmentManager().beginTransaction().replace(view.getId(), crnFragment).commitNowAllowingStateLoss();
    }

    @Override
    public void onStart() {
        super.onStart();
        Window window = getDialog() != null ? getDialog().getWindow() : null;
        if (window != null) {
            // The window exists by onStart, so the size and transparent background are applied
            // there.
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }
}
