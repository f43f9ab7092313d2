/*
 * A price-style calendar theme: red serves as both the primary color and the top-tip highlight,
 * orange serves as the tips color, and every other color comes from the base theme.
 */
package ctrip.base.ui.ctcalendar;

public class CtripCalendarPriceTheme extends CtripCalendarTheme {

    private static final int mPrimaryColor = CALENDAR_RED;
    private static final int mTipsPrimaryColor = CALENDAR_HIGHTLIGHT;

    @Override
    protected int getPrimaryColor() {
        return mPrimaryColor;
    }

    @Override
    protected int getTipsPrimaryColor() {
        return mTipsPrimaryColor;
    }

    @Override
    protected int getTopTipHighLightColor() {
        return mPrimaryColor;
    }
}
