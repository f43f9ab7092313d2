/*
 * Static helpers that read resources through the shared application context in
 * FoundationContextHolder.context. They fetch formatted strings with a fallback, wrap text in
 * whole-length color, size or bold spans, convert dip to pixels and look up the status bar height.
 * Most methods call getResources() on that shared context directly, so it must be set before they
 * are called. Only getPixelFromDip(Context, float) falls back and returns -1 when no context,
 * resources or metrics are available.
 */
package ctrip.android.basebusiness.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;

import ctrip.foundation.FoundationContextHolder;
import ctrip.foundation.util.LogUtil;

public class ResoucesUtils {
    public static String getString(int id, Object... args) {
        return getString(id, "", args);
    }

    /**
     * Falls back to defaultValue when resources are null, the id is negative or the id is not
     * found. Otherwise args are passed to Resources.getString as format arguments. The
     * one-argument-list overload above uses "" as its fallback.
     */
    public static String getString(int id, String defaultValue, Object... args) {

        String result = defaultValue;
        Resources res = FoundationContextHolder.context.getResources();

        if (res == null || id < 0) {
            LogUtil.e("res is null or resId < 0 !");
        } else {
            try {
                result = res.getString(id, args);
            } catch (Resources.NotFoundException ex) {
                LogUtil.e("Resource not found !", ex);
                return defaultValue;
            }
        }
        return result;
    }

    public static CharSequence getColorString(CharSequence cs, int color) {

        SpannableString string = new SpannableString(cs);
        ForegroundColorSpan span = new ForegroundColorSpan(color);
        // The span covers the whole text from 0 to length. SPAN_EXCLUSIVE_EXCLUSIVE means text
        // inserted later at either edge does not take the color.
        string.setSpan(span, 0, string.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        return string;
    }

    public static CharSequence getSizeString(CharSequence cs, int size) {

        SpannableString string = new SpannableString(cs);
        // AbsoluteSizeSpan(int) takes pixels, so size is treated as dip and converted first; for
        // example 14 at density 3.0 becomes 42 px.
        AbsoluteSizeSpan span = new AbsoluteSizeSpan(getPixelFromDip(size));
        string.setSpan(span, 0, string.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        return string;
    }

    public static int getColor(int id) {
        return FoundationContextHolder.context.getResources().getColor(id);
    }

    public static int getPixelFromDip(float dipVal) {
        return getPixelFromDip(FoundationContextHolder.context.getResources().getDisplayMetrics(), dipVal);
    }

    /**
     * "dip" numbers to pixel
     * @return pixel numbers, or -1 if no display metrics are available
     */
    public static int getPixelFromDip(Context context, float dipVal) {

        if (context == null) {
            context = FoundationContextHolder.context;
        }
        if (context == null) {
            return -1;
        }

        Resources res = context.getResources();
        if (res == null) {
            return -1;
        }

        DisplayMetrics dm = res.getDisplayMetrics();
        if (dm == null) {
            return -1;
        }

        // Adding 0.5 before the int cast rounds to nearest: 3 dip at density 1.5 is 4.5, plus 0.5
        // gives 5.0, which casts to 5.
        return (int) (dipVal * dm.density + 0.5f);
    }

    public static int getPixelFromDip(DisplayMetrics dm, float dipVal) {
        // Rounds the same way as the Context overload but takes the metrics directly and does no
        // null checks.
        return (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dipVal, dm) + 0.5f);
    }

    public static float getDesity(Context context) {
        return context.getResources().getDisplayMetrics().density;
    }

    public static void setVisibility(View v, int visibility) {

        if (v != null) {

            v.setVisibility(visibility);
        }
    }

    public static CharSequence getBlodString(CharSequence title) {

        SpannableString string = new SpannableString(title);
        StyleSpan span = new StyleSpan(Typeface.BOLD);
        string.setSpan(span, 0, string.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return string;
    }

    /**
     * get pixels from dip value
     *
     * @param dip
     *            value in dip
     * @return pixels
     */
    public static int dipToPixels(float dip) {

        // No 0.5 is added, so the value is truncated. 3 dip at density 1.5 gives 4 here but 5 from
        // getPixelFromDip.
        int pixel = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, FoundationContextHolder.context.getResources().getDisplayMetrics());

        return pixel;
    }

    public static int getStatusBarHeight() {
        int statusBarHeight = 0;
        //获取状态栏高度的资源id
        try {
            // Reads the status_bar_height field of the platform's internal R$dimen class by
            // reflection to get a resource id, then resolves that id to a pixel size. Any failure
            // along the way is caught and leaves the result at 0.
            Class<?> clazz = Class.forName("com.android.internal.R$dimen");
            Object object = clazz.newInstance();
            int height = Integer.parseInt(clazz.getField("status_bar_height").get(object).toString());
            statusBarHeight = FoundationContextHolder.context.getResources().getDimensionPixelSize(height);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return statusBarHeight;
    }


}
