/*
 * Builds a horizontally scrolling strip of month tabs, one per month counted from the start
 * calendar in the options, and keeps the selected tab centered. updateView either rebinds the
 * existing tabs in place or rebuilds them all. setViewData binds each tab and marks the one at
 * currentPosition. A tap or a position change updates the selection flag on every tab.
 * scrollToCurrent posts a delayed scrollAction, which waits for layout and then scrolls the chosen
 * tab to the middle. currentPosition, totalMonth, options and the subtitle configs are inherited
 * fields shared with the base class.
 */
package ctrip.base.ui.ctcalendar.v2.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import ctrip.android.calendar.R;
import ctrip.base.ui.ctcalendar.v2.CtripCalendarUtil;
import ctrip.base.ui.ctcalendar.v2.CtripCalendarV2ThemeUtil;
import ctrip.base.ui.ctcalendar.v2.model.MonthSelectModel;
import ctrip.base.ui.ctcalendar.v2.model.MonthSubTitleModel;
import ctrip.foundation.util.DeviceUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Description: 月份选择器横向列表
 */
public class MonthSelectHorizontalView extends MonthSelectBaseView implements View.OnClickListener {
    private HorizontalScrollView mScrolView;
    private LinearLayout mMonthTabs;

    private List<MonthSelectHorizontalMonthItemView> tabViews = new ArrayList<>();
    /**
     * Fixed tab width of 80 dp. It is also the fallback width when scrolling happens before a tab
     * has been measured.
     */
    private final int itemTabWidth = DeviceUtil.getPixelFromDip(80f);

    public MonthSelectHorizontalView(Context context) {
        super(context, null);
    }

    @Override
    public void init(View v) {
        mScrolView = (HorizontalScrollView) v.findViewById(R.id.mScrolView);
        mMonthTabs = (LinearLayout) v.findViewById(R.id.mMonthTabs);
    }

    @Override
    public int layoutId() {
        return R.layout.calendar_month_select_horizontal_view;
    }

    @Override
    public void updateView(boolean fromGlobalRefreshWithNoMonthChange) {
        // The in-place path runs only when tabs already exist and the caller reports no month
        // change; any other call rebuilds the whole strip.
        if (mMonthTabs != null && mMonthTabs.getChildCount() > 0 && fromGlobalRefreshWithNoMonthChange) {
            for (int i = 0; i < mMonthTabs.getChildCount(); i++) {
                if (mMonthTabs.getChildAt(i) instanceof MonthSelectHorizontalMonthItemView) {
                    MonthSelectHorizontalMonthItemView view = (MonthSelectHorizontalMonthItemView) mMonthTabs.getChildAt(i);
                    MonthSelectModel monthSelectModel = view.getModel();
                    if (monthSelectModel != null) {
                        if (showSubTitle) {
                            String key = CtripCalendarUtil.calendar2yyyyMM(monthSelectModel.calendar);
                            // Cleared first, so a month whose entry has left the config map loses
                            // its old subtitle instead of keeping it.
                            monthSelectModel.setSubTiTleConfig(null);//每次都置为空
                            if (monthTitleConfigs != null) {
                                monthSelectModel.setSubTiTleConfig(monthTitleConfigs.get(key));
                            }
                        }
                        setViewData(view, i, monthSelectModel);
                    }
                }
            }
        } else {
            mMonthTabs.removeAllViews();
            for (int i = 0; i < totalMonth; i++) {
                // Cloned so that adding months never moves the start calendar held in options. For
                // example, a November start with i = 3 gives February of the next year.
                Calendar c = (Calendar) options.getStartCalendar().clone();
                c.add(Calendar.MONTH, i);
                MonthSelectModel model = new MonthSelectModel(c);
                if (showSubTitle) {
                    String key = CtripCalendarUtil.calendar2yyyyMM(c);
                    MonthSubTitleModel subTitleModel = null;
                    if (monthTitleConfigs != null) {
                        subTitleModel = monthTitleConfigs.get(key);
                    }
                    if (subTitleModel != null) {//有副标题才设置
                        model.setSubTiTleConfig(subTitleModel);
                    }
                }

                MonthSelectHorizontalMonthItemView view = new MonthSelectHorizontalMonthItemView(context);
                setViewData(view, i, model);
                mMonthTabs.addView(view);
            }
        }
    }

    private void setViewData(MonthSelectHorizontalMonthItemView view, int i, MonthSelectModel model) {
        // Layout params are rebuilt on every bind, with a fixed width and the height from
        // getViewHight.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(itemTabWidth, getViewHight());
        lp.gravity = Gravity.CENTER;
        view.setLayoutParams(lp);
        view.setLineColor(CtripCalendarV2ThemeUtil.getThemeColorByType(options.getThemeColorType()));
        view.setPosition(i);
        view.setDate(model, showSubTitle);
        // Selection follows currentPosition, so a rebind also restores the highlight.
        view.setSelect(i == currentPosition);
        view.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Every child is cast to the item type, so the strip must hold only month tabs. All tabs
        // are cleared before the tapped one is selected, which leaves exactly one highlighted.
        int childCount = mMonthTabs.getChildCount();
        for (int i = 0; i < childCount; i++) {
            MonthSelectHorizontalMonthItemView view = (MonthSelectHorizontalMonthItemView) mMonthTabs.getChildAt(i);
            view.setSelect(false);
        }
        MonthSelectHorizontalMonthItemView view = (MonthSelectHorizontalMonthItemView) v;
        view.setSelect(true);
        // The tab's stored position, not its index in the strip, becomes currentPosition before
        // dateChanged is called.
        currentPosition = view.getPosition();
        dateChanged();
    }

    @Override
    public void onCurentPositionChanged(int position) {
        if (mMonthTabs == null) {
            return;
        }
        int childCount = mMonthTabs.getChildCount();
        for (int i = 0; i < childCount; i++) {
            MonthSelectHorizontalMonthItemView view = (MonthSelectHorizontalMonthItemView) mMonthTabs.getChildAt(i);
            // Compares against the currentPosition field, not the position argument.
            if (i == currentPosition) {
                view.setSelect(true);
            } else {
                view.setSelect(false);
            }
        }
        scrollToCurrent(false);
    }

    @Override
    protected void scrollToCurrent(boolean isFirstCalled) {
        if (mMonthTabs == null) {
            return;
        }
        // Scrolling is posted rather than done at once so that layout can catch up. The delay is
        // 500 ms on the first call and 50 ms afterwards.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                scrollAction();
            }
        }, isFirstCalled ? 500 : 50);//首次调用延时更长

    }

    private void scrollAction() {
        View view = mMonthTabs.getChildAt(currentPosition);
        if (view == null) {
            return;
        }
        // Width 0 means this view is not laid out yet. It retries every 200 ms until a width is
        // known; while the view is detached the retry waits until it is attached again.
        if (getWidth() < 1 ) {//尚未完成布局，延时重试
            postDelayed(this::scrollAction, 200);
        } else {
            // Centers the tab by scrolling to its midpoint minus half this view's width. For
            // example, a 240 px tab at left 1200 in a 1080 px view scrolls to 1200 + 120 - 540 =
            // 780.
            int w = view.getWidth();
            if (w == 0) {//如果还没计算出宽度
                w = itemTabWidth;
            }
            int left = view.getLeft();
            // A left of 0 is also correct for the first tab, where the estimate gives 0 as well.
            if (left == 0) {//还没计算出位置时按position估算
                left = currentPosition * w;
            }
            mScrolView.smoothScrollTo(left + w / 2 - getWidth() / 2, 0);
        }
    }

    /**
     * Each message it receives runs scrollAction on the thread whose looper it was created on.
     */
    Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            scrollAction();
        }
    };

}
