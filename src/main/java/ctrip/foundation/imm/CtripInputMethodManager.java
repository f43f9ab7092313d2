/*
 * Shows and hides the soft keyboard by giving a view, or its window token, to the system input
 * method service. The activity, dialog and fragment overloads all end in the single-view hide:
 * each picks the focused view, or else the window's decor view. The view-level methods look up the
 * service through that view's own context. A null argument ends the call with no effect.
 */
package ctrip.foundation.imm;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.fragment.app.Fragment;

/** Shows and hides the soft keyboard for a view, an activity, a dialog or a fragment. */
public class CtripInputMethodManager {

    /**
     * A null context gives null, which the callers treat as nothing to do.
     */
    private static InputMethodManager imm(Context context) {
        return context == null ? null : (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    public static void showSoftInput(View view) {
        if (view == null) {
            return;
        }
        // Focus is requested first because the input method is shown for the focused view;
        // SHOW_IMPLICIT marks the request as one the user did not explicitly ask for.
        view.requestFocus();
        InputMethodManager imm = imm(view.getContext());
        if (imm != null) {
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    public static void showSoftInput(Context context, View view) {
        showSoftInput(view);
    }

    public static void hideSoftInput(View view) {
        if (view == null) {
            return;
        }
        InputMethodManager imm = imm(view.getContext());
        if (imm != null) {
            // Hiding works by window token, so any view attached to the window will do; flag 0
            // hides the keyboard however it was shown.
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static void hideSoftInput(Activity activity) {
        if (activity == null) {
            return;
        }
        View focus = activity.getCurrentFocus();
        // When no view has focus, the decor view still supplies the window token needed to hide
        // the keyboard.
        hideSoftInput(focus != null ? focus : activity.getWindow().getDecorView());
    }

    public static void hideSoftInput(Dialog dialog) {
        if (dialog != null && dialog.getWindow() != null) {
            View focus = dialog.getCurrentFocus();
            hideSoftInput(focus != null ? focus : dialog.getWindow().getDecorView());
        }
    }

    public static void hideSoftInput(Fragment fragment) {
        if (fragment != null) {
            hideSoftInput(fragment.getActivity());
        }
    }
}
