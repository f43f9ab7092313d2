/*
 * Static helpers for the calendar UI: mapping a theme type to icons and colours, building toast
 * views, comparing and collecting Calendar days, formatting dates for display and as a JSON
 * configuration, and returning cell heights. The theme lookups special-case types 1 and 2 and fall
 * back to defaults for any other value. List searches and removals go through calendarsIsSameDay,
 * which compares year and day-of-year only, so the time of day is ignored. Both cell heights are
 * read from resources through the global foundation context when the class loads, so that context
 * must exist before first use.
 */
package ctrip.base.ui.ctcalendar;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import ctrip.android.calendar.R;
import ctrip.base.ui.ctcalendar.v2.CtripCalendarUtil;
import ctrip.foundation.FoundationContextHolder;
import ctrip.foundation.schema.CtripSchemaUtil;
import ctrip.foundation.util.DeviceUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public final class CalendarUtils {

	/**
	 * Type 1 gives the orange unselected icon; every other value, including 0 and 2, gives the
	 * blue one.
	 */
	public static int getIconResIdByType(int type) {
		return type == 1 ?
				R.drawable.common_calendar_orange_tip_icon_unselected
				: R.drawable.common_calendar_blue_tip_icon_unselected;
	}

	/**
	 * Element 0 is the selected icon and element 1 the unselected one, chosen by the same type-1
	 * rule as getIconResIdByType.
	 */
	public static Integer[] getIconResIdArrayByType(int type) {
		return type == 1 ?
				new Integer[]{
						R.drawable.common_calendar_tip_icon_selected,
						R.drawable.common_calendar_orange_tip_icon_unselected}
				: new Integer[] {
				R.drawable.common_calendar_tip_icon_selected,
				R.drawable.common_calendar_blue_tip_icon_unselected};
	}

	/**
	 * A null on either side returns false instead of throwing; 9:00 and 23:00 on the same date
	 * compare equal.
	 */
	public static boolean calendarsIsSameDay(Calendar c1, Calendar c2) {
		return c1 != null && c2 != null
				&& c1.get(Calendar.YEAR) == c2.get(Calendar.YEAR)
				&& c1.get(Calendar.DAY_OF_YEAR) ==  c2.get(Calendar.DAY_OF_YEAR);
	}

	public static TextView createToastView(Context context, String text) {
		TextView toastView = new TextView(context);
		toastView.setTextColor(Color.WHITE);
		toastView.setGravity(Gravity.CENTER);
		// The background is loaded through the global foundation context; the context argument is
		// used only to construct the TextView.
		Drawable bg = FoundationContextHolder.context.getResources().getDrawable(R.drawable.common_calendar_toast_bg);
		toastView.setBackground(bg);
		toastView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
		toastView.setLineSpacing(DeviceUtil.getPixelFromDip(2), 1.f);
		toastView.setPadding(DeviceUtil.getPixelFromDip(14), DeviceUtil.getPixelFromDip(12), DeviceUtil.getPixelFromDip(14), DeviceUtil.getPixelFromDip(12));
		toastView.setText(text);
		return toastView;
	}

	/**
	 * Type 2 picks the red theme and type 1 the orange one; any other value keeps the default. The
	 * two lookups below use the same mapping.
	 */
	public static int getThemeColorByType(int type) {
		int color = CtripCalendarTheme.mDefalutThemeColor;
		switch (type) {
			case 2:
				color = CtripCalendarTheme.AlizarinRedThemeColor();
				break;
			case 1:
				color = CtripCalendarTheme.mOrangeThemeColor;
				break;
		}
		return color;
	}

	public static int getThemeLightColorByType(int type) {
		int color = CtripCalendarTheme.mDefalutThemeLightColor;
		switch (type) {
			case 2:
				color = CtripCalendarTheme.AlizarinRedThemeLightColor();
				break;
			case 1:
				color = CtripCalendarTheme.mOrangeThemeLightColor;
				break;
		}
		return color;
	}

	public static int getSliderLineThemeColorByType(int type) {
		int color = CtripCalendarTheme.DefaultThemeSliderLineColor();
		switch (type) {
			case 2:
				color = CtripCalendarTheme.AlizarinRedThemeSliderLineColor();
				break;
			case 1:
				color = CtripCalendarTheme.OrangeThemeSliderLineColor();
				break;
		}
		return color;
	}

	/**
	 * Stacks the tip text above an inflated triangle view, with the triangle centred horizontally
	 * under the text.
	 */
	public static LinearLayout createTriangleToastView(Context context, String text) {
		LinearLayout toastView = new LinearLayout(context);
		toastView.setOrientation(LinearLayout.VERTICAL);
		TextView tipView = getTriangleToastTextView(context, text);
		View triangleView = LayoutInflater.from(context).inflate(R.layout.common_calendar_trangle_view, null);
		toastView.addView(tipView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.CENTER_HORIZONTAL;
		toastView.addView(triangleView, params);
		return toastView;
	}

	private static TextView getTriangleToastTextView(Context context, String text) {
		TextView toastView = new TextView(context);
		toastView.setTextColor(Color.WHITE);
		toastView.setGravity(Gravity.CENTER);
		Drawable bg = context.getResources().getDrawable(R.drawable.common_calendar_toast_bg);
		toastView.setBackground(bg);
		toastView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
		toastView.setPadding(DeviceUtil.getPixelFromDip(10), DeviceUtil.getPixelFromDip(10), DeviceUtil.getPixelFromDip(10), DeviceUtil.getPixelFromDip(10));
		toastView.setText(text);
		return toastView;
	}

	/**
	 * Writes startDate, endDate and currentDate as yyyyMMdd strings. When both the selected and
	 * return-selected dates are set, they go into a two-element selectedDates array in that order;
	 * otherwise only the single selectedDate key is written. A null model returns an empty string.
	 */
	public static String getConfigurationString(CtripCalendarModel model) {
		if (model == null) {
			return "";
		}
		JSONObject data = new JSONObject();
		data.put("startDate", CtripCalendarUtil.calendar2yyyyMMdd(model.getmMinDate()));
		data.put("endDate", CtripCalendarUtil.calendar2yyyyMMdd(model.getmMaxDate()));
		data.put("currentDate", CtripCalendarUtil.calendar2yyyyMMdd(model.getCurrentDate()));
		if (model.getmSelectedDate() != null && model.getmReturnSelectedDate() != null) {
			List<String> returnDates = new ArrayList<>();
			returnDates.add(CtripCalendarUtil.calendar2yyyyMMdd(model.getmSelectedDate()));
			returnDates.add(CtripCalendarUtil.calendar2yyyyMMdd(model.getmReturnSelectedDate()));
			data.put("selectedDates", returnDates);
		} else {
			data.put("selectedDate", CtripCalendarUtil.calendar2yyyyMMdd(model.getmSelectedDate()));
		}
		return JSON.toJSONString(data);
	}

	/**
	 * Computes the measured list height minus the sum of each row's measured height plus one
	 * divider. For example, a 1000px list with three 200px rows and a 1px divider gives 1000 - 603
	 * = 397. A zero list height, a zero row sum, or any exception all yield 0.
	 */
	static int getListViewBlankHeight(ListView listView) {
		try {
			int ListViewChildViewHeightSum = 0;
			if (listView.getAdapter() != null) {
				for (int i = 0; i < listView.getCount(); i++) {
					ListViewChildViewHeightSum += (listView.getChildAt(i).getMeasuredHeight() + listView.getDividerHeight());
				}
			}
			int listViewHeight = listView.getMeasuredHeight();
			if (listViewHeight > 0 && ListViewChildViewHeightSum > 0) {
				return listViewHeight - ListViewChildViewHeightSum;
			}
		} catch (Exception ex) {
		}
		return 0;
	}

	/**
	 * 获取前一周第一天的日期
	 */
	static Calendar getPreviousWeekFirstDate(Calendar calendar) {
		// A date in week 1 has no earlier week within its month, so the result is null.
		int weekOfMonth = calendar.get(Calendar.WEEK_OF_MONTH);
		if (weekOfMonth == 1) {
			return null;
		}
		// The previous week is the month's first week, which may begin mid-week, so the 1st of the
		// month is returned rather than a week start.
		if (weekOfMonth == 2) {
			Calendar clone = (Calendar) calendar.clone();
			clone.set(Calendar.DAY_OF_MONTH, 1);
			return clone;
		}
		Calendar clone = (Calendar) calendar.clone();
		// Steps back one week and moves to DAY_OF_WEEK 1, which is Sunday in Calendar's numbering;
		// this works on a clone, so the argument is unchanged.
		clone.add(Calendar.WEEK_OF_MONTH, -1);
		clone.set(Calendar.DAY_OF_WEEK, 1);
		return clone;
	}

	/**
	 * 获得它所属月份的第一天的Calendar
	 */
	static Calendar getFirstDayOfMonth(Calendar calendar) {
		Calendar clone = (Calendar) calendar.clone();
		clone.set(Calendar.DAY_OF_MONTH, 1);
		return clone;
	}

	/**
	 * Counts days inclusively. Both dates are reset to midnight in the default time zone, and the
	 * millisecond gap is divided by one day and rounded. Rounding absorbs 23- or 25-hour days and
	 * the milliseconds that set() leaves uncleared. Then 1 is added: 3 to 5 March gives 2 + 1 = 3,
	 * and the same day gives 1. A null argument, or max before min, gives 0.
	 */
	static long getDiffDayCount(Calendar min, Calendar max) {
		//两个都不为空，且max不早于min时有效
		if (min != null && max != null && !CtripCalendarUtil.dayBeforeOtherByDay(max, min)) {
			Calendar calendarTo = Calendar.getInstance();
			calendarTo.set(min.get(Calendar.YEAR), min.get(Calendar.MONTH), min.get(Calendar.DAY_OF_MONTH),
					0, 0, 0);
			Calendar calendarFrom = Calendar.getInstance();
			calendarFrom.set(max.get(Calendar.YEAR), max.get(Calendar.MONTH), max.get(Calendar.DAY_OF_MONTH),
					0, 0, 0);
			return Math.round((calendarFrom.getTimeInMillis() - calendarTo.getTimeInMillis()) / (24.0 * 3600 * 1000)) + 1;
		} else {
			return 0;
		}
	}

	/**
	 * Matches by calendar day only, so any time on the same date counts as contained; a null list
	 * or date gives false.
	 */
	public static boolean isContainsCalendar(List<Calendar> list, Calendar calendar) {
		if (calendar != null && list != null) {
			for (Calendar ca : list) {
				if (calendarsIsSameDay(ca, calendar)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Removes every element on the same day, not just the first, using iterator.remove so the loop
	 * stays valid while the list shrinks.
	 */
	public static void removeOneDayFromCalendarList(List<Calendar> list, Calendar calendar) {
		if (calendar != null && list != null) {
			Iterator<Calendar> iterator = list.iterator();
			while (iterator.hasNext()) {
				Calendar c = iterator.next();
				if (calendarsIsSameDay(c, calendar)) {
					iterator.remove();
				}
			}
		}
	}

	public static void openUrl(Context context, String url) {
		CtripSchemaUtil.openUrl(context, url, null);
	}

	/**
	 * Adds to a clone, so the argument is untouched; adding to DAY_OF_MONTH rolls over, so 31
	 * December becomes 1 January of the next year.
	 */
	static Calendar getTomorrowDay(Calendar currentCalendar) {
		if (currentCalendar == null) {
			return null;
		}
		Calendar tomorrow = (Calendar) currentCalendar.clone();
		tomorrow.add(Calendar.DAY_OF_MONTH, 1);
		return tomorrow;
	}

	/**
	 * Same as getTomorrowDay, but two days ahead, so 30 December becomes 1 January.
	 */
	static Calendar getAfterTomorrowDay(Calendar currentCalendar) {
		if (currentCalendar == null) {
			return null;
		}
		Calendar tomorrow = (Calendar) currentCalendar.clone();
		tomorrow.add(Calendar.DAY_OF_MONTH, 2);
		return tomorrow;
	}

	/**
	 * Collapses the list to distinct yyyyMMdd strings and skips null entries; a null list returns
	 * null, while an empty list returns an empty set.
	 */
	static Set<String> getDateStrSetFromCalendarList(List<Calendar> list) {
		if (list == null) {
			return null;
		}
		Set<String> set = new HashSet<>();
		for (Calendar c : list) {
			if (c != null) {
				set.add(CtripCalendarUtil.calendar2yyyyMMdd(c));
			}
		}
		return set;
	}

	/**
	 * Compares full timestamps with before(), not just days; with equal values the earliest-listed
	 * element is kept.
	 */
	static Calendar findMinDateFromCalendarList(List<Calendar> list) {
		if (list == null || list.size() == 0) {
			return null;
		}
		Calendar minDate = list.get(0);
		for (Calendar c : list) {
			if (c.before(minDate)) {
				minDate = c;
			}
		}
		return minDate;
	}

	public static String calendarToDisplayMMdd(Calendar calendar) {
		if (calendar == null) {
			return "";
		} else {
			// Calendar months are zero-based, hence the +1; 5 March gives 3月5日.
			return (calendar.get(Calendar.MONTH) + 1) + "月" + calendar.get(Calendar.DAY_OF_MONTH) + "日";
		}
	}

	public static String calendarToWeekName(Calendar calendar) {
		if (calendar == null) {
			return "";
		}

		String[] weeks = {"周日", "周一", "周二", "周三", "周四", "周五", "周六"};
		// DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so subtracting 1 indexes the
		// Sunday-first array; the range check returns an empty string for anything else.
		int index = calendar.get(Calendar.DAY_OF_WEEK) - 1;
		if (0 <= index && index < weeks.length) {
			return weeks[index];
		} else {
			return "";
		}
	}

	private static final int threeLineItemHight = FoundationContextHolder
			.context.getResources()
			.getDimensionPixelOffset(R.dimen.calendar_cell_three_line_hight);

	private static final int fourLineItemHight = FoundationContextHolder
			.context.getResources()
			.getDimensionPixelOffset(R.dimen.calendar_cell_four_line_hight);

	/**
	 * True selects the four-line cell height, false the three-line one; both are pixel offsets
	 * loaded once at class load.
	 */
	public static int getCurrLineHeight(boolean isFourLine) {
		return isFourLine? fourLineItemHight:threeLineItemHight;
	}


	public static int getFourLineHeight(){
		return fourLineItemHight;
	}

	public static int getThreeLineHeight(){
		return threeLineItemHight;
	}
}
