/*
 * A tip panel inflated from a layout. Its background is a rectangle in the color that the theme
 * type selects, with rounded top corners and square bottom corners. setShowText updates its single
 * text view, and createView is a plain factory over the constructor.
 */
package ctrip.base.ui.ctcalendar.floattips;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import ctrip.android.calendar.R;
import ctrip.base.ui.ctcalendar.CalendarUtils;
import ctrip.foundation.util.DeviceUtil;

/**
 * 日期顶部上方小框 显示的内容
 **/
public class CalendarCellTopFloatTipsView extends FrameLayout {

    private View mView;
    private TextView mTextView;
    private int mThemeColorType;

    public CalendarCellTopFloatTipsView(@NonNull Context context, int themeType) {
        super(context);
        // Stored before init, because init reads it to pick the background color.
        mThemeColorType = themeType;
        init();
    }

    private void init() {
        mView = LayoutInflater.from(getContext()).inflate(R.layout.common_calendar_top_float_tips_layout, this, true);
        mTextView = mView.findViewById(R.id.float_tv);

        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setGradientType(GradientDrawable.RECTANGLE);
        float radius = DeviceUtil.getPixelFromDip(4f);
        // Radii are given as x/y pairs for top-left, top-right, bottom-right and bottom-left, so
        // only the two top corners get the 4 dp radius.
        float[] outerR = new float[]{radius, radius, radius, radius, 0, 0, 0, 0};
        gradientDrawable.setColor(CalendarUtils.getThemeColorByType(mThemeColorType));
        gradientDrawable.setCornerRadii(outerR);
        mView.setBackground(gradientDrawable);
    }

    public void setShowText(String text) {
        if (null != mTextView) {
            mTextView.setText(text);
        }
    }

    /**
     * 创建 floatTipsView 实例
     *
     * @param context   context
     * @param themeType 主题色
     * @return floatTipsView
     */
    public static CalendarCellTopFloatTipsView createView(Context context, int themeType) {

        return new CalendarCellTopFloatTipsView(context, themeType);
    }
}
