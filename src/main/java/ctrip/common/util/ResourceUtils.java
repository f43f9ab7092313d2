/*
 * Static helpers that read string resources and set view sizes; a lookup with a null context falls
 * back to the global context, and the single-argument form tries the current activity first.
 */
package ctrip.common.util;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import ctrip.foundation.FoundationContextHolder;

//获取string等资源，context为null时使用全局Context
public class ResourceUtils {
    /**
     * Throws so that even reflective construction fails.
     */
    private ResourceUtils() {
        throw new UnsupportedOperationException("u can't instantiate me...");
    }

    public static String getString(Context context, int resId) {
        if (context == null) context = FoundationContextHolder.getContext();
        if (context.getResources() == null) return "";
        return context.getResources().getString(resId);
    }

    public static String getString(int resId) {
        // When no activity is current this is null, and getString(Context, int) then uses the
        // global context.
        Context context = FoundationContextHolder.getCurrentActivity();
        return getString(context, resId);
    }

    // 修改view当前LayoutParams的宽高
    public static void setLayoutParam(View view, int w, int h) {
        // The view must already have layout params; the same object is changed and set back, which
        // makes the view request a new layout.
        ViewGroup.LayoutParams p = view.getLayoutParams();
        p.width = w;
        p.height = h;
        view.setLayoutParams(p);
    }
}
