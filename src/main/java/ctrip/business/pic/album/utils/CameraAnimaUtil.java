/*
 * Gives the shutter view a touch listener that shrinks it to 85% on press and scales it back to
 * full size when the gesture ends; a null view is ignored.
 */
package ctrip.business.pic.album.utils;

import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.View;

/**
 * The shutter button shrinks while pressed and springs back on release.
 */
public class CameraAnimaUtil {

    @SuppressLint("ClickableViewAccessibility")
    public CameraAnimaUtil(View shutter) {
        if (shutter == null) {
            return;
        }
        shutter.setOnTouchListener((v, event) -> {
            int action = event.getActionMasked();
            if (action == MotionEvent.ACTION_DOWN) {
                v.animate().scaleX(0.85f).scaleY(0.85f).setDuration(100).start();
            } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                v.animate().scaleX(1f).scaleY(1f).setDuration(100).start();
            }
            // Returning false leaves the event to the view itself, so its click handling still
            // fires.
            return false;
        });
    }
}
