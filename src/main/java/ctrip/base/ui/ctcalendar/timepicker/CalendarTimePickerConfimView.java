/*
 * Shows up to three HTML-formatted time labels and a confirm button, and forwards confirm taps to
 * a listener. Each constructor inflates the same layout through init. refresh fills the labels
 * from a CalendarTimeSelectConfig and hides any label left empty. updateConfimEnable restyles the
 * button and switches it on or off. A click logs a trace event and then calls onConfimClick on the
 * listener set by setTimeSelectListener, if there is one.
 */
package ctrip.base.ui.ctcalendar.timepicker;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import ctrip.android.calendar.R;
import ctrip.base.ui.ctcalendar.CtripCalendarTheme;
import ctrip.base.ui.ctcalendar.timepicker.model.CalendarTimeSelectConfig;
import ctrip.base.ui.ctcalendar.util.CalendarTextUtil;
import ctrip.foundation.util.DeviceUtil;
import ctrip.foundation.util.UBTLogUtil;

/**
 * Time picker confirm view with the selected time keys and the confirm button
 */

public class CalendarTimePickerConfimView extends FrameLayout implements View.OnClickListener {

    /**
     * Bound once in init from the inflated layout; key1Tv, key2Tv and key3Tv receive the start,
     * end and calculated keys in that order.
     */
    private TextView comfimBtnTv,key1Tv,key2Tv,key3Tv;
    /**
     * Optional; while it is null, confirm taps are still logged but no callback runs.
     */
    private CalendarTimeSelectHolderView.TimeSelectListener timeSelectListener;

    private int blackColor;
    private int disableColor;


    public CalendarTimePickerConfimView(Context context) {
        super(context);
        init();
    }

    public CalendarTimePickerConfimView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CalendarTimePickerConfimView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**init view */
    private void init() {
        disableColor = Color.parseColor("#CCCCCC");
        blackColor = Color.parseColor("#333333");

        // Inflating with attachToRoot true adds the layout as a child of this FrameLayout, so the
        // lookups below search that content.
        View contentView = LayoutInflater.from(getContext()).inflate(R.layout.common_calendar_time_pick_confim_view, this, true);
        key1Tv = contentView.findViewById(R.id.calendar_timepicker_comfim_text1);
        key2Tv = contentView.findViewById(R.id.calendar_timepicker_comfim_text2);
        key3Tv = contentView.findViewById(R.id.calendar_timepicker_comfim_text3);
        comfimBtnTv = contentView.findViewById(R.id.calendar_wheel_picker_comfim_btn_tv);
        comfimBtnTv.setOnClickListener(this);

        // set font
        CalendarTextUtil.setTextBold(comfimBtnTv);
        CalendarTextUtil.setTextBold(key1Tv);
        CalendarTextUtil.setTextBold(key2Tv);
        CalendarTextUtil.setTextBold(key3Tv);
    }

    public void setTimeSelectListener(CalendarTimeSelectHolderView.TimeSelectListener listener) {
        this.timeSelectListener = listener;
    }

    /***
     * refresh view with config
     */
    public void refresh(CalendarTimeSelectConfig config) {

        // A null key leaves the label's earlier text in place rather than clearing it, so a label
        // can keep text from a previous config that omits the key.
        if (null != config.startKey) {
            key1Tv.setText(Html.fromHtml(config.startKey));
        }

        if (null != config.endKey) {
            key2Tv.setText(Html.fromHtml(config.endKey));
        }

        if (null != config.calculateKey) {
            key3Tv.setText(Html.fromHtml(config.calculateKey));
        }

        // The confirm title is set as plain text, unlike the keys, which are parsed as HTML.
        if (null != config.confirmTitle) {
            comfimBtnTv.setText(config.confirmTitle);
        }

        // Visibility is decided from the text actually shown after the updates above, so an empty
        // key, or HTML that renders to nothing, hides its label.
        setTextViewShowing(key1Tv);
        setTextViewShowing(key2Tv);
        setTextViewShowing(key3Tv);

    }

    /**
     * set text view showing or gone
     */
    private static void setTextViewShowing(TextView keyTv) {
        if (TextUtils.isEmpty(keyTv.getText().toString())) {
            keyTv.setVisibility(GONE);
        } else {
            keyTv.setVisibility(VISIBLE);
        }
    }

    /**
     * refresh confim button status
     */
    public void updateConfimEnable(boolean enable) {
        // A new rounded drawable is built on each call and replaces the button background; the 6dp
        // radius is converted to pixels for the device density.
        GradientDrawable dr = new GradientDrawable();
        dr.setGradientType(GradientDrawable.RECTANGLE);
        dr.setCornerRadius(DeviceUtil.getPixelFromDip(6.0F));
        int actionNormal = CtripCalendarTheme.CALENDAR_BLUE;
        int actionDisable = Color.parseColor("#EEEEEE");
        dr.setColor(enable ? actionNormal : actionDisable);
        comfimBtnTv.setTextColor(Color.parseColor(enable ? "#FFFFFF" : "#999999"));
        // A disabled button receives no clicks, so onClick runs only while the button is enabled.
        comfimBtnTv.setEnabled(enable);
        comfimBtnTv.setBackground(dr);
    }

    @Override
    public void onClick(View v) {
        if (v == comfimBtnTv) {
            // The trace is logged before the null check, so every confirm tap is recorded, with
            // the listener's base log data when a listener is set and null otherwise.
            UBTLogUtil.logTrace("o_platform_time_confirm_click",timeSelectListener != null ? timeSelectListener.getCalendarBaseLog() : null);
            if (timeSelectListener != null) {
                timeSelectListener.onConfimClick();
            }
        }
    }
}
