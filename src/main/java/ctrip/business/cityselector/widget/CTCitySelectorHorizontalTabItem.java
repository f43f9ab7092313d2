/*
 * Shows one tab of the horizontal tab bar: a title text above an indicator bar that is visible
 * only while the tab is selected. The tab layout sets the title once and switches the selected
 * state on clicks.
 */
package ctrip.business.cityselector.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import ctrip.android.cityselector.R;
import ctrip.base.ui.base.widget.CustomLayoutUtils;
import ctrip.business.cityselector.CTCitySelectorConstants;

/**
 * 横向Tab中的Item
 *
 */
public class CTCitySelectorHorizontalTabItem extends FrameLayout {

    private TextView mTitleTv;
    private View mIndicatorView;

    public CTCitySelectorHorizontalTabItem(Context context) {
        super(context);
        initView(context);
    }

    private void initView(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.
                city_selector_horizontal_tab_item_layout, this, true);
        mTitleTv = view.findViewById(R.id.city_selector_horizontal_tab_item_title_tv);
        mIndicatorView = view.findViewById(R.id.city_selector_horizontal_tab_item_indicator_view);
    }

    public void setTitle(String title) {
        mTitleTv.setText(title);
        // The indicator is sized to the title's measured pixel width under the current text paint;
        // for example, a title measuring 84 px gets an 84 px wide indicator.
        int textWidth = (int) mTitleTv.getPaint().measureText(title);
        LayoutParams lp = (LayoutParams) mIndicatorView.getLayoutParams();
        lp.width = textWidth;
        mIndicatorView.setLayoutParams(lp);
    }

    /**
     * When selected, the tab shows the indicator with black bold text. When unselected, it hides
     * the indicator with GONE and uses COLOR_555555 without bold.
     */
    public void setIndicatorEnable(boolean enable) {
        mIndicatorView.setVisibility(enable ? VISIBLE : GONE);
        mTitleTv.setTextColor(enable ? CTCitySelectorConstants.COLOR_BLACK : CTCitySelectorConstants.COLOR_555555);
        CustomLayoutUtils.setBold(mTitleTv, enable, false);
    }

}
