/*
 * Fakes bold text by switching a paint to FILL_AND_STROKE and setting its stroke width, which
 * thickens the glyph outlines without changing the typeface. The TextView overloads pass through
 * to the TextPaint overloads, and all of them end in setStroke. The default weight is 0.6.
 */
package ctrip.base.ui.ctcalendar.util;

import android.graphics.Paint;
import android.text.TextPaint;
import android.widget.TextView;

public class CalendarTextUtil {

	/**
	 * 显示Bold的字体
	 * 
	 * @param textView
	 */
	public static void setTextBold(TextView textView) {
		if (textView != null && textView.getPaint() != null) {
			setTextPaintBold(textView.getPaint());
		}
	}

	/**
	 * @param textView
	 * @param size
	 *            字体加粗的程度 0为正常，由小到大为加粗的程度越高
	 */
	public static void setTextBold(TextView textView, float size) {
		if (textView != null && textView.getPaint() != null) {
			setTextPaintBold(textView.getPaint(), size);
		}
	}

	/**
	 * 设置字体为粗体
	 * 
	 * @param textPaint
	 */
	public static void setTextPaintBold(TextPaint textPaint) {
		setStroke(textPaint, 0.6f);
	}

	/**
	 * @param textPaint
	 * @param size
	 *            字体加粗的程度 0为正常，由小到大为加粗的程度越高
	 */
	public static void setTextPaintBold(TextPaint textPaint, float size) {
		setStroke(textPaint, size);
	}

	/**
	 * A null paint is ignored. The style is set on every call, even for size 0, so only the stroke
	 * width tells normal and bold apart.
	 */
	private static void setStroke(TextPaint textPaint, float size) {
		if (textPaint != null) {
			textPaint.setStyle(Paint.Style.FILL_AND_STROKE);
			textPaint.setStrokeWidth(size);
		}
	}
	 
}
