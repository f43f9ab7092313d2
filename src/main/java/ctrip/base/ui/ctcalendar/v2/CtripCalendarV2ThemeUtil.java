/*
 * Maps an integer theme type to calendar colours, a selected-day background drawable and icon
 * resource ids. Type 1 is the orange theme, 2 is royal blue and 3 is red; any other value uses the
 * default blue. Not every lookup handles every type: the light background has no royal blue case,
 * and the arrows and tip icons have an orange variant only.
 */
package ctrip.base.ui.ctcalendar.v2;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;

import ctrip.android.calendar.R;
import ctrip.foundation.util.DeviceUtil;

/**
 * 关于日历主题相关颜色Util
 */
public class CtripCalendarV2ThemeUtil {

    /**
     * 黑色主题色
     */
    public static final int BLACK_COLOR = 0xff111111;


    /**
     * 红色
     */
    public static final int RED_COLOR = Color.parseColor("#F5190A");



    /**
     * Default蓝色主题色
     */
    public static final int DEFAULT_THEME_COLOR = Color.parseColor("#006ff6");

    /**
     * Default蓝色选中态的背景色
     */
    private static final int DEFAULT_LIGHT_SELECTEDBG_COLOR = Color.parseColor("#1A006ff6");

    /**
     * Orange主题色
     * ORANGE_THEME_COLOR
     */
    private static final int ORANGE_THEME_COLOR = Color.parseColor("#FF6A50");

    /**
     * 橘色选中态的背景色
     */
    private static final int ORANGE_LIGHT_SELECTEDBG_COLOR = Color.parseColor("#FDEEEB");

    /**
     * 红色主题色
     */
    static int AlizarinRedThemeColor() {
        // The colour is parsed again on each call; it uses the same string as RED_COLOR.
        return Color.parseColor("#F5190A");
    }

    /**
     * 浅背景红
     */
    static int AlizarinRedThemeLightColor() {
        return Color.parseColor("#0fF5190A");
    }

    /**
     * 其他主主题色
     * 蓝色主题色
     */
    public static final int ROYAL_BLUE_THEMECOLOR = Color.parseColor("#448AFF");

    /**
     * Example: type 2 gives ROYAL_BLUE_THEMECOLOR, while 0 or 5 gives DEFAULT_THEME_COLOR.
     */
    public static int getThemeColorByType(int dateEnum) {
        if (dateEnum == 1) {
            return ORANGE_THEME_COLOR;
        } else if (dateEnum == 2) {
            return ROYAL_BLUE_THEMECOLOR;
        } else if (dateEnum == 3) {
            return AlizarinRedThemeColor();
        }
        return DEFAULT_THEME_COLOR;
    }

    public static GradientDrawable getThemeColorSelectedDrawableByType(int dateEnum) {
        // A new drawable is built on each call, so callers can change it without affecting others.
        // It is a solid fill of the theme colour with 2dp rounded corners.
        GradientDrawable drawable = new GradientDrawable();
        drawable.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        drawable.setCornerRadius(DeviceUtil.getPixelFromDip(2.0F));
        drawable.setColor(getThemeColorByType(dateEnum));
        return drawable;
    }

    /**
     * Type 2 has no case of its own, so royal blue falls through to the default blue background.
     */
    public static int getThemeColorLightSelectedBgByType(int dateEnum) {
        if (dateEnum == 1) {
            return ORANGE_LIGHT_SELECTEDBG_COLOR;
        } else if (dateEnum == 3) {
            return AlizarinRedThemeLightColor();
        } else {
            return DEFAULT_LIGHT_SELECTEDBG_COLOR;
        }
    }

    /**
     * 蓝色日历tipsIcon
     */
    private static final int[] TIP_BULUE_SELECTED_ARRAY = new int[]
            {
                    R.drawable.common_calendar_tip_icon_selected,
                    R.drawable.common_calendar_blue_tip_icon_unselected
            };

    /**
     * 橘色日历tipsIcon
     */
    private static final int[] TIP_ORANGE_ICON_ARRAY = new int[]
            {
                    R.drawable.common_calendar_tip_icon_selected,
                    R.drawable.common_calendar_orange_tip_icon_unselected
            };


    /**
     * 日历左箭头
     */
    public static int getIconResLeftArrowByType(int dateEnum) {
        // Every type except 1 gets the default arrow.
        int resID = R.drawable.common_icon_calendar_arrow_left_selected;
        if (dateEnum == 1) {
            resID = R.drawable.common_icon_calendar_arrow_left_orange_selected;
        }
        return resID;
    }

    /**
     * 日历右箭头
     */
    public static int getIconResRightArrowByType(int dateEnum) {
        int resID = R.drawable.common_icon_calendar_arrow_right_selected;
        if (dateEnum == 1) {
            resID = R.drawable.common_icon_calendar_arrow_right_orange_selected;
        }
        return resID;
    }

    /**
     * 日历tipsIcon
     */
    public static int[] getIconResIdArrayByType(int dateEnum) {
        // Index 0 is the selected icon, shared by both themes, and index 1 is the theme's
        // unselected icon. The static array itself is returned, so writing into it would change it
        // for every later caller.
        int[] resIdArray = TIP_BULUE_SELECTED_ARRAY;
        if (dateEnum == 1) {
            resIdArray = TIP_ORANGE_ICON_ARRAY;
        }
        return resIdArray;
    }

}
