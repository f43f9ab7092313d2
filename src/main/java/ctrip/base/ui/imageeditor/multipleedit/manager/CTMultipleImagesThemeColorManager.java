/*
 * Supplies the editor's themed drawables and colors. The theme type is fixed in the constructor:
 * type 1 gives buttons a left-to-right green-to-blue gradient, and any other value gives a solid
 * blue. Both colors are read once, when the class loads, from the global context.
 */
package ctrip.base.ui.imageeditor.multipleedit.manager;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

import ctrip.android.ctimageeditor.R;
import ctrip.foundation.FoundationContextHolder;

public class CTMultipleImagesThemeColorManager {
    /**
     * Only the value 1 changes the output, and only in getButtonBgDrawable.
     */
    private int themeColorType = 0;

    /**
     * If the global context is null at class load, both colors stay 0, which is fully transparent.
     */
    private static final int DEFAULT_THEME_COLOR = FoundationContextHolder.context!=null?FoundationContextHolder.context.getResources().getColor(R.color.ct_imageeditor_color_blue):0;
    private static final int GS_THEME_COLOR = FoundationContextHolder.context!=null?FoundationContextHolder.context.getResources().getColor(R.color.ct_imageeditor_color_green):0;

    public CTMultipleImagesThemeColorManager(int themeColorType) {
        this.themeColorType = themeColorType;
    }

    public Drawable getProgressDrawable(Context context) {
        return context.getResources().getDrawable(R.drawable.common_mul_edit_images_filter_seek_progress);
    }

    public Drawable getApplyAllButtonDrawable(Context context) {
        return context.getResources().getDrawable(R.drawable.common_mul_edit_images_filter_checkbox_style);
    }

    public Drawable getButtonBgDrawable(Context context) {
        // 主题类型 1 使用渐变背景
        if(themeColorType==1){
            return getThemeDrawable(4F,new int[]{GS_THEME_COLOR,DEFAULT_THEME_COLOR});
        }
        return getThemeDrawable(4F,new int[]{DEFAULT_THEME_COLOR});
    }

    /**
     * Two or more colors produce a left-to-right gradient, and one color a solid fill. A null or
     * empty array sets no color. The radius is in dp and is converted with the global context.
     */
    private static Drawable getThemeDrawable(float radius,int[] colors){
        GradientDrawable gradientDrawable = new GradientDrawable();
        if (colors != null && colors.length > 0) {
            if (colors.length >= 2) {
                gradientDrawable.setOrientation(GradientDrawable.Orientation.LEFT_RIGHT);
                gradientDrawable.setColors(colors);
            } else {
                gradientDrawable.setColor(colors[0]);
            }
        }
        if (radius >= 0) {
            gradientDrawable.setCornerRadius(dp2px(FoundationContextHolder.getContext(),radius));
        }
        return gradientDrawable;
    }

    /**
     * Rounds by adding 0.5 and truncating to int. For example, 4 dp at density 2.75 gives 11.5,
     * which becomes 11 px, and at density 3 gives 12.5, which becomes 12 px. A null context or a
     * zero size returns 0.
     */
    private static float dp2px(Context context, float size)
    {
        if (context == null || size == 0)
        {
            return 0;
        }

        return (int) (size * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * Always the blue color, whatever the theme type.
     */
    public int getSelectedColor() {
        return DEFAULT_THEME_COLOR;
    }
}
