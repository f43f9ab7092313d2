/*
 * Applies a drop shadow to a marker card's title TextView from a CtripMapMarkerModel's titleShadow
 * fields, passing radius and offsets through DeviceUtil.getPixelFromDip and building the color
 * from a string plus an opacity.
 */
package ctrip.android.map;

import android.graphics.Color;
import android.text.TextUtils;
import android.widget.TextView;

import ctrip.foundation.util.DeviceUtil;

class CtripMapCardTextStyleUtil {


    static void setTextViewShadow(TextView textView, CtripMapMarkerModel model) {
        if (model != null) {
            setTextViewShadow(textView, model.titleShadowColor, model.titleShadowOpacity, model.titleShadowRadius, model.titleShadowX, model.titleShadowY);
        }
    }

    private static void setTextViewShadow(TextView textView, String color,
                                          float opacity, float radius, float dx, float dy) {
        if (textView == null) return;
        // Nothing is applied unless the radius is positive and a color is given, so the model's
        // default radius of 0 leaves the view untouched.
        if (radius <= 0 || TextUtils.isEmpty(color)) {
            return;
        } else {
            textView.setShadowLayer(DeviceUtil.getPixelFromDip(radius), DeviceUtil.getPixelFromDip(dx), DeviceUtil.getPixelFromDip(dy), getColorInt(color, opacity));
        }

    }

    private static int getColorInt(String color, float opacity) {
        if (!TextUtils.isEmpty(color)) {
            try {
                // Opacity in [0,1) becomes a hex alpha prefix, e.g. 0.5 gives (int)127.5 = 127,
                // "7F", turning "#FF0000" into "#7FFF0000"; any other opacity, including the model
                // default 1.0, parses the color unchanged.
                if (opacity >= 0 && opacity < 1) {
                    String alpha = Integer.toHexString((int) (255 * opacity)).toUpperCase();
                    return Color.parseColor("#" + alpha + color.replace("#", ""));
                } else {
                    return Color.parseColor(color);
                }
            } catch (Exception e) {
                // An unparseable color yields a transparent shadow instead of an exception.
                return Color.TRANSPARENT;
            }

        }
        return Color.TRANSPARENT;
    }
}
