/*
 * A tab cell that inflates a title text view and an indicator view into itself. It sizes the
 * indicator to the title's drawn text width and switches both views between a selected and an
 * unselected look.
 */
package ctrip.base.ui.sidetoolbox.widget;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import ctrip.base.ui.sidetoolbox.CTSideToolBoxConstants;
import ctrip.common.R;

public class CTSideToolBoxTabItem extends FrameLayout {
    private TextView mTitleTv;
    private View mIndicatorView;

    public CTSideToolBoxTabItem(Context context) {
        super(context);
        initView(context);
    }

    private void initView(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.common_side_tool_box_tab_item_layout, this, true);
        mTitleTv = view.findViewById(R.id.side_tool_box_tab_item_title_tv);
        mIndicatorView = view.findViewById(R.id.side_tool_box_tab_item_indicator_view);
    }

    public void setTitle(String title) {
        mTitleTv.setText(title);
        // Measures with the title view's current paint, so changing the text size later leaves the
        // indicator width stale; a measured width of 48.7 px gives an indicator 48 px wide.
        int textWidth = (int) mTitleTv.getPaint().measureText(title);
        // The cast to FrameLayout.LayoutParams requires the indicator's direct parent in the
        // inflated layout to be a FrameLayout.
        LayoutParams params = (LayoutParams) mIndicatorView.getLayoutParams();
        params.width = textWidth;
        mIndicatorView.setLayoutParams(params);
    }

    public void setIndicatorEnable(boolean enable) {
        // Selected shows the indicator with white text. Unselected takes the indicator out of
        // layout (GONE) and uses the unselected tab color.
        mIndicatorView.setVisibility(enable ? VISIBLE : GONE);
        mTitleTv.setTextColor(enable ? Color.WHITE : CTSideToolBoxConstants.COLOR_TAB_UNSELECTED);
    }
}
