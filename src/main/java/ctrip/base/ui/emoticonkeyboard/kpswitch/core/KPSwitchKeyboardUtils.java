/*
 * Static helpers that show and hide the soft keyboard through InputMethodManager, using the
 * window's decor view when nothing has focus.
 */
package ctrip.base.ui.emoticonkeyboard.kpswitch.core;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;

/**
 * Shows and hides the soft keyboard.
 */
class KPSwitchKeyboardUtils {

    static void showSoftInput(Activity activity) {
        View focus = activity.getCurrentFocus();
        if (focus == null) {
            focus = activity.getWindow().getDecorView();
        }
        showSoftInput(focus);
    }

    static void showSoftInput(View view) {
        // The view is made focusable and given focus first, because the input method only shows
        // for the focused view.
        view.setFocusable(true);
        view.setFocusableInTouchMode(true);
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(view, 0);
        }
    }

    static void hideSoftInput(Window window) {
        View view = window.getCurrentFocus();
        if (view == null) {
            // Every view of the window carries the same window token, so the decor view works when
            // nothing is focused.
            view = window.getDecorView();
        }
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
