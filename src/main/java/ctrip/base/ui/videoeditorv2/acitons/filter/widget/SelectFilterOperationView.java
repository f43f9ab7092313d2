/*
 * Panel that inflates a filter widget together with a blank gesture area and links them.
 * Horizontal swipes on the blank area are forwarded to the widget's preDoClickFilterItem. Taps on
 * the blank area and the widget's render callbacks have empty bodies. For the widget's queries, it
 * answers false for dialog visibility and null for the log map.
 */
package ctrip.base.ui.videoeditorv2.acitons.filter.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import ctrip.android.commoncomponent.R;

import java.util.List;
import java.util.Map;

public class SelectFilterOperationView extends FrameLayout implements SelectFilterGesturesBlankView.TouchScrollChangeListener, SelectFilterWidget.FilterWidgetEventListener {

    private SelectFilterGesturesBlankView mGesturesBlankView;

    private SelectFilterWidget mSelectFilterWidget;

    public SelectFilterOperationView(Context context) {
        super(context);
        init();
    }

    public SelectFilterOperationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SelectFilterOperationView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Called from every constructor; the inflated layout must hold both ids, or the listener calls
     * below throw on null.
     */
    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.common_multiple_media_editor_select_filter_operation_view, this, true);

        mSelectFilterWidget = findViewById(R.id.select_filter_widget);
        mGesturesBlankView = findViewById(R.id.select_filter_widget_gestures_blank_view);

        mGesturesBlankView.setTouchScrollChangeListener(this);

        mSelectFilterWidget.setFilterWidgetEventListener(this);
    }

    /**
     * Passes the data straight to the widget; this view keeps none of it.
     */
    public void setFilterData(List<SelectFilterItemModel> filterDatas, List<String> categorys, Map<String, Integer> categoryIndexMap, SelectFilterItemModel currentFilterModel) {
        mSelectFilterWidget.setFilterData(filterDatas, categorys, categoryIndexMap, currentFilterModel);
    }

    public void onDialogShow() {
        mSelectFilterWidget.onDialogShow();
    }

    /**
     * Returns no log parameters.
     */
    @Override
    public Map getBaseLogMap() {
        return null;
    }

    /**
     * A leftward swipe arrives as true and is forwarded unchanged, even though the interface names
     * the flag isLeft and this method names it isNext.
     */
    @Override
    public void TopBlankTouchScrollChange(boolean isNext) {
        mSelectFilterWidget.preDoClickFilterItem(isNext);
    }

    @Override
    public void onTopBlankViewClick() {

    }

    /**
     * Reports the dialog as not showing.
     */
    @Override
    public boolean isDialogShowing() {
        return false;
    }

    public SelectFilterItemModel getCurrentFilterItemModel() {
        return mSelectFilterWidget.getCurrentFilterItemModel();
    }

    @Override
    public void doRenderFilter(SelectFilterItemModel model, String filePath) {

    }

    @Override
    public void doRenderFilterStrength(float strength) {

    }
}
