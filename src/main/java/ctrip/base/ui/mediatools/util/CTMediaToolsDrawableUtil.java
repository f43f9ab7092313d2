/*
 * Builds GradientDrawable backgrounds in code: rectangles with a solid fill, a left-to-right
 * gradient or a stroked border, and ovals with or without a stroke. Each call returns a new
 * drawable, so changing one caller's background never affects another's.
 */
package ctrip.base.ui.mediatools.util;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

public class CTMediaToolsDrawableUtil {

    public static Drawable createRectangleDrawableWithStroke(float radius, int fillColor,
                                                             int strokeColor, int strokeWidth) {
        GradientDrawable rectangle = new GradientDrawable();
        rectangle.setShape(GradientDrawable.RECTANGLE);
        rectangle.setColor(fillColor);
        // The stroke width is passed to GradientDrawable.setStroke as given, in pixels.
        rectangle.setStroke(strokeWidth, strokeColor);
        rectangle.setCornerRadius(radius);
        return rectangle;
    }

    public static Drawable createRectangleDrawable(float radius, int color) {
        // Wraps the color in a one-element array, which takes the solid-fill branch of the array
        // overload.
        return createRectangleDrawable(radius, new int[]{color});
    }

    // Two or more colors produce a left-to-right gradient
    public static Drawable createRectangleDrawable(float radius, int[] colors) {
        GradientDrawable rectangle = new GradientDrawable();
        rectangle.setShape(GradientDrawable.RECTANGLE);
        // A null or empty array sets no color, and the rectangle is left without a fill.
        if (null != colors && colors.length > 0) {
            if (colors.length >= 2) {
                rectangle.setOrientation(GradientDrawable.Orientation.LEFT_RIGHT);
                rectangle.setColors(colors);
            } else {
                rectangle.setColor(colors[0]);
            }
        }
        // A negative radius skips the call and keeps square corners, while 0 is still applied.
        if (radius >= 0) {
            rectangle.setCornerRadius(radius);
        }
        return rectangle;
    }

    public static Drawable createOvalDrawable(int fillColor) {
        GradientDrawable oval = new GradientDrawable();
        oval.setShape(GradientDrawable.OVAL);
        oval.setColor(fillColor);
        return oval;
    }

    public static Drawable createOvalDrawableWithStroke(int fillColor, int strokeColor,
                                                        int strokeWidth) {
        GradientDrawable oval = new GradientDrawable();
        oval.setShape(GradientDrawable.OVAL);
        oval.setColor(fillColor);
        oval.setStroke(strokeWidth, strokeColor);

        return oval;
    }

}
