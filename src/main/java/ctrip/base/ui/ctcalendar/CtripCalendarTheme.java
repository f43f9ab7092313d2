/*
 * Base color palette for calendar themes. Subclasses must supply the primary, tips-primary and
 * top-tip highlight colors, while the disabled, chosen, top-tip and bottom-tip text colors have
 * defaults here that subclasses may override. The class is Serializable, so a theme instance can
 * be written into a Bundle with putSerializable.
 */
package ctrip.base.ui.ctcalendar;

import android.graphics.Color;

import java.io.Serializable;

public abstract class CtripCalendarTheme implements Serializable{

    /**
     * These public colors are parsed once, when the class is initialized, and are shared by every
     * theme instance.
     */
    public static final int CALENDAR_RED = Color.parseColor("#F5190A");
    public static final int CALENDAR_BLUE = Color.parseColor("#006ff6");
    public static final int CALENDAR_GREEN = Color.parseColor("#00B87A");
    public static final int CALENDAR_HIGHTLIGHT = Color.parseColor("#FF7700");
    public static final int CALENDAR_GREY = Color.parseColor("#999999");
    public static final int CALENDAR_BLACK = Color.parseColor("#111111");
    public static final int CALENDAR_ORANGE = Color.parseColor("#FF6600");
    public static final int CALENDAR_NEW_GREY = Color.parseColor("#CCCCCC");

    private static final int mDisableTextColor = Color.parseColor("#CCCCCC");
    private static final int mChooseTextColor = Color.parseColor("#FFFFFF"); //白色
    private static final int mTopTopNormalColor = CALENDAR_BLACK; //黑色
    private static final int mBottomTipNormalColor = CALENDAR_GREY;

    // 主题色
    public static final int mOrangeThemeColor = Color.parseColor("#FF6A50");
    /**
     * Eight-digit strings follow the #AARRGGBB form, so the light and slider-line colors are the
     * theme color at lower alpha; for example, #80F5190A is the red at alpha 0x80.
     */
    public static final int mOrangeThemeLightColor = Color.parseColor("#FDEEEB");
    public static final int mDefalutThemeColor = CALENDAR_BLUE;
    public static final int mDefalutThemeLightColor = Color.parseColor("#1A006ff6");

    /**
     * Unlike the constants, these helpers parse their string again on every call.
     */
    static int AlizarinRedThemeColor() {
        return Color.parseColor("#F5190A");
    }
    static int AlizarinRedThemeLightColor() {
        return Color.parseColor("#0fF5190A");
    }
    static int AlizarinRedThemeSliderLineColor() {
        return Color.parseColor("#80F5190A");
    }
    static int OrangeThemeSliderLineColor() {
        return Color.parseColor("#80FF6A50");
    }
    static int DefaultThemeSliderLineColor() {
        return Color.parseColor("#80006ff6");
    }

    /**
     * These three hooks have no default, so each concrete theme has to choose its own accent
     * colors.
     */
    protected abstract int getTopTipHighLightColor();

    protected abstract int getPrimaryColor();

    protected abstract int getTipsPrimaryColor();

    protected int getDisableTextColor() {
        return mDisableTextColor;
    }

    protected int getChooseTextColor() {
        return mChooseTextColor;
    }

    protected int getTopTipNormalColor() {
        return mTopTopNormalColor;
    }

    protected int getBottomTipNormalColor() {
        return mBottomTipNormalColor;
    }

}
