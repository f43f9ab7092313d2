/*
 * Base frame for the scrolling calendar views. Each constructor path reads the cell and divider
 * heights from resources, inflates the layout a subclass names through layoutId() and hands the
 * inflated root to initView(). setConfigs() stores the options, using the defaults when null, and
 * the view data, then passes the diff to the updateView() hook that subclasses fill in.
 * showSelectTips() reads the public end-cell field to place a tip popup above that cell, and the
 * popup is closed before each new tip and when the view leaves the window.
 */
package ctrip.base.ui.ctcalendar.v2.view.scrollcalendar;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import ctrip.android.calendar.R;
import ctrip.base.ui.ctcalendar.CalendarToastPopupWindow;
import ctrip.base.ui.ctcalendar.CalendarUtils;
import ctrip.base.ui.ctcalendar.v2.CtripCalendarOptions;
import ctrip.base.ui.ctcalendar.v2.CtripCalendarUtil;
import ctrip.base.ui.ctcalendar.v2.CtripCalendarViewData;
import ctrip.base.ui.ctcalendar.v2.model.DiffConfig;
import ctrip.base.ui.ctcalendar.v2.model.ViewCalendarSelectTipsModel;
import ctrip.base.ui.ctcalendar.v2.view.DatePagerDayView;
import ctrip.foundation.util.UBTLogUtil;

import java.util.Map;

public class CalendarScrollBaseView extends FrameLayout {

    public static final String TAG = "CalendarBaseView";
    /**
     * Cell of the current start selection; DatePagerView unselects it in single-select mode when
     * the options no longer match it.
     */
    public DatePagerDayView selectStartView;
    /**
     * Cell of the current end selection; when it is non-null, showSelectTips() anchors its tip
     * above this cell.
     */
    public DatePagerDayView currentSelectEndView;


    /**
     * Pixel heights read once in init(); getItemHight() picks between the two row heights by the
     * four-line option.
     */
    private int itemHight_four = 0;
    private int itemHight_three = 0;
    private int weekDividerHeight = 0;

    protected Context context;
    public CtripCalendarOptions calendarOptions;
    public CtripCalendarViewData calendarViewData;
    private CalendarToastPopupWindow mToastPopupWindow;

    public CalendarScrollBaseView(@NonNull Context context) {
        this(context, null);
    }

    public CalendarScrollBaseView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CalendarScrollBaseView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // init runs inside this constructor, before a subclass's own field initializers, so a
        // subclass field assigned in initView() must not also have an initializer, or that
        // initializer would overwrite it.
        init(context);
    }

    private void init(Context mContext) {
        itemHight_four = getResources().getDimensionPixelOffset(R.dimen.calendar_cell_four_line_hight);
        itemHight_three = getResources().getDimensionPixelOffset(R.dimen.calendar_cell_three_line_hight);
        weekDividerHeight = getResources().getDimensionPixelOffset(R.dimen.calendar_h_week_divider_height);

        this.context = mContext;
        int layoutId = layoutId();
        // A layout id of 0, the base default, means nothing is inflated and initView() is never
        // called.
        if (layoutId == 0) return;
        View view = LayoutInflater.from(mContext).inflate(layoutId, this);
        if (view == null) return;
        initView(view);
    }

    /**
     * Subclasses return their layout resource, which is inflated with this frame as the parent.
     */
    protected int layoutId() {
        return 0;
    }

    protected void initView(View view) {

    }

    public void setConfigs(CtripCalendarOptions options, DiffConfig diffConfig, CtripCalendarViewData calendarViewData) {
        // A null options argument falls back to the default options, so later code reads
        // calendarOptions without a null check; the view data is stored as given, possibly null.
        calendarOptions = options == null ? CtripCalendarOptions.getDefaultOptions() : options;
        this.calendarViewData = calendarViewData;
        updateView(diffConfig);
    }

    protected void updateView(DiffConfig diffConfig) {

    }

    public void refresh() {

    }

    public void showSelectTips(ViewCalendarSelectTipsModel tipsModel, View target) {
        // Any earlier tip is closed first, so this view shows at most one tip popup, and an empty
        // tip only clears the old one.
        dismissToastPopupWindow();
        if (calendarOptions == null || tipsModel == null || TextUtils.isEmpty(tipsModel.tips)) {
            return;
        }
        // With an end cell present, the tip is shown only when that cell's day equals the selected
        // end day; otherwise nothing is shown.
        if (currentSelectEndView != null) {
            if (CtripCalendarUtil.calendarsIsSameDay(currentSelectEndView.getCalendar(), calendarOptions.getSelectEndCalendar())) {
                LinearLayout tipsView = CalendarUtils.createTriangleToastView(getContext(), tipsModel.tips);

                mToastPopupWindow = new CalendarToastPopupWindow(getContext(), tipsView);
                // Centres the popup over the cell and lifts it above the cell: showAsDropDown
                // places it below the anchor, so y subtracts both the cell height and the popup
                // height. For a 200 px wide popup over a 50 px cell, x = -(200 - 50) / 2 = -75.
                int x = -(mToastPopupWindow.mWindowWidth - currentSelectEndView.getWidth()) / 2;
                int y = -currentSelectEndView.getHeight() - mToastPopupWindow.mWindowHeight;

                // Any exception from showing is printed and the tip is simply not shown.
                try {
                    mToastPopupWindow.showAsDropDown(currentSelectEndView, x, y);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            if (calendarOptions.getSelectCalendarStart() != null) {
                TextView tipsView = CalendarUtils.createToastView(getContext(),tipsModel.tips);

                mToastPopupWindow = new CalendarToastPopupWindow(getContext(), tipsView);
                int[] target_xy = new int[2];
                target.getLocationOnScreen(target_xy);
                // Screen y just above the target's bottom edge: with the target top at 800, height
                // 100 and a 60 px popup, y = 800 + 100 - 120 = 780.
                int y = target_xy[1] + target.getHeight() - (2 * mToastPopupWindow.mWindowHeight);
                try {
                    Activity activity = CtripCalendarUtil.scanForActivity(getContext());
                    // Shown in the hosting activity's decor view, centred horizontally and offset
                    // y from the top of the screen.
                    mToastPopupWindow.showAtLocation(activity.getWindow().getDecorView(),
                            Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, y);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public void dismissToastPopupWindow() {
        if (mToastPopupWindow != null) {
            if (mToastPopupWindow.isShowing()){
                mToastPopupWindow.dismiss();
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Closes an open tip so the popup does not stay on screen after this view is detached.
        dismissToastPopupWindow();
    }



    protected void onSelectedTabLog() {
        UBTLogUtil.logAction("c_platform_calendar_tab", getLogMap());
    }

    protected Map<String, Object> getLogMap() {
        return CtripCalendarUtil.getEmbedLogBase(calendarOptions);
    }

    public int getItemHight(boolean isFourLines) {
        if (isFourLines) {
            return itemHight_four;
        }
        return itemHight_three;
    }

    public int getWeekDividerHeight() {
        return weekDividerHeight;
    }

}
