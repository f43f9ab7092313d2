/*
 * Supplies the colors and day text size for calendar cells and tips. Six colors are fixed when an
 * instance is created. Same-package subclasses, such as the price and holiday themes the model
 * builder instantiates, must supply the primary color and the top-tip highlight color.
 */
package ctrip.basebusiness.ui.calendar;

import android.graphics.Color;

import java.io.Serializable;

/**
 * <p>
 * Colors and sizes of the calendar UI
 *
 */
abstract class CtripCalendarTheme implements Serializable {

	private final int mDayNormalColor         = Color.parseColor("#111111");
	private final int mDisableTextColor       = Color.parseColor("#CCCCCC");
	private final int mChooseTextColor        = Color.parseColor("#FFFFFF");
	private final int mTopTopNormalColor      = Color.parseColor("#333333");
	private final int mBottomTipNormalColor   = Color.parseColor("#999999");
	private final int mBottomTipHightLightColor = Color.parseColor("#FF3513");
	/**
	 * Stored as an int and widened to float by getDayTextSize; it defaults to 1 and nothing shown
	 * changes it.
	 */
	private int		  mDayTextSize       	  = 1;

	protected int getBottomTipHightLightColor() {
		return mBottomTipHightLightColor;
	}

	protected int getBottomTipNormalColor() {
		return mBottomTipNormalColor;
	}

	protected int getChooseTextColor() {
		return mChooseTextColor;
	}

	protected int getDayNormalColor() {
		return mDayNormalColor;
	}

	protected float getDayTextSize() {
		return mDayTextSize;
	}

	protected int getDisableTextColor() {
		return mDisableTextColor;
	}

	protected abstract int getPrimaryColor();

	protected abstract int getTopTipHighLightColor();

	protected int getTopTipNormalColor() {
		return mTopTopNormalColor;
	}
}
