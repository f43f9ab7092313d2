/*
 * Styles the agreement page's window in three static steps. setupStatusBar must run before
 * setContentView, since requestWindowFeature only works then. The colour set by setStatusBarColor
 * only shows once the system bar background flag is on. applyStatusBarStyle switches to dark
 * status bar icons.
 */
package com.lantalio.atom.meglive.facekit.activity.web;

import android.app.Activity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * Status bar styling of the agreement page: no title, a coloured bar with dark icons.
 */
class WindowStyler {

    static void setupStatusBar(Activity activity) {
        activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = activity.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
    }

    static void setStatusBarColor(Activity activity, int color) {
        activity.getWindow().setStatusBarColor(color);
    }

    static void applyStatusBarStyle(Activity activity) {
        View decor = activity.getWindow().getDecorView();
        // ORing keeps the UI flags that are already set.
        decor.setSystemUiVisibility(decor.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }
}
