/*
 * The chrome client calls toggledFullscreen when a video enters or leaves full screen. The window
 * flags are changed on the window's attributes and written back with setAttributes to take effect,
 * and the requested orientation changes with them.
 */
package ctrip.android.view.h5v2.view.impl;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.view.WindowManager;

import ctrip.android.view.h5v2.view.VideoEnabledWebChromeClient;

/**
 * A page's video going full screen hides the status bar and lets the screen turn; leaving it
 * restores the window.
 */
public class ImplToggledFullscreenCallback implements VideoEnabledWebChromeClient.ToggledFullscreenCallback {
    private final Activity activity;

    public ImplToggledFullscreenCallback(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void toggledFullscreen(boolean isFullscreen) {
        if (activity == null) {
            return;
        }
        WindowManager.LayoutParams attrs = activity.getWindow().getAttributes();
        if (isFullscreen) {
            // Full screen also keeps the screen on, and the sensor orientation lets the video turn
            // to landscape.
            attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        } else {
            attrs.flags &= ~(WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            // Leaving full screen clears both flags and locks portrait, whatever orientation the
            // activity requested before.
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        activity.getWindow().setAttributes(attrs);
    }
}
