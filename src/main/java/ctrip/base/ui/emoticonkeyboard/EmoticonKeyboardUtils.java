package ctrip.base.ui.emoticonkeyboard;

import android.content.Context;
import android.graphics.Outline;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewOutlineProvider;

import ctrip.foundation.FoundationContextHolder;
import ctrip.foundation.util.DeviceUtil;

/**
 * Size and click helpers of the emoticon keyboard. "Adapter" sizes are given on a 750 px wide
 * design and scale with the screen width.
 */
public class EmoticonKeyboardUtils {

    private static final int DESIGN_WIDTH = 750;
    private static long lastClickTime;

    public static int dp2px(Context context, int dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int getAdapterPx(int designPx) {
        return Math.round(designPx * (float) Math.min(getScreenWidth(), getScreenHeight()) / DESIGN_WIDTH);
    }

    public static int getScreenWidth() {
        return DeviceUtil.getScreenWidth();
    }

    public static int getScreenHeight() {
        return DeviceUtil.getScreenHeight();
    }

    public static Context getApp() {
        return FoundationContextHolder.getContext();
    }

    /**
     * True when the previous click came less than 500 ms ago.
     */
    public static synchronized boolean isFastDoubleClick() {
        long now = SystemClock.elapsedRealtime();
        boolean fast = now - lastClickTime < 500;
        lastClickTime = now;
        return fast;
    }

    /**
     * Clips the view and its children to a rectangle with the given corner radius.
     */
    public static void setViewCorners(View view, final float radius) {
        view.setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View v, Outline outline) {
                outline.setRoundRect(0, 0, v.getWidth(), v.getHeight(), radius);
            }
        });
        view.setClipToOutline(true);
    }
}
