/*
 * Calendar header that inflates a layout holding a close button, a title and an optional subtitle.
 * setTitle falls back to a fixed prompt to pick a date when the title is empty, and hides the
 * subtitle when it is empty. Close taps go to a CalendarTitleBarListener set through
 * setCalendarTitleBarListener.
 */
package ctrip.base.ui.ctcalendar.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import ctrip.android.calendar.R;

/**
 * Calendar title bar
 */
public class CalendarTitleBarView extends FrameLayout {

    private View closeBtn;
    private TextView titleTv, subtitleTv;
    private CalendarTitleBarListener listener;

    public CalendarTitleBarView(Context context) {
        super(context);
        init();
    }

    public CalendarTitleBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CalendarTitleBarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        View contentView = LayoutInflater.from(getContext()).inflate(R.layout.common_calendar_titlebar_view, this, true);
        closeBtn = contentView.findViewById(R.id.common_calendar_close_btn);
        titleTv = contentView.findViewById(R.id.common_calendar_title_tv);
        subtitleTv = contentView.findViewById(R.id.common_calendar_subtitle_tv);

        // The listener field is read at click time, so it can be set or replaced after init; taps
        // made while it is null are ignored.
        closeBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onCloseBtnClick();
                }
            }
        });
    }

    public void setTitle(String title, String subtitle) {
        if (TextUtils.isEmpty(title)) {
            // TextUtils.isEmpty treats both null and an empty string as missing, and either one
            // shows the default prompt.
            titleTv.setText("请选择日期");
        } else {
            titleTv.setText(title);
        }
        if (TextUtils.isEmpty(subtitle)) {
            subtitleTv.setVisibility(GONE);
        } else {
            // Visibility is set in both branches, so a subtitle shown by an earlier call is hidden
            // again when a later call passes none.
            subtitleTv.setVisibility(VISIBLE);
            subtitleTv.setText(subtitle);
        }
    }

    public void setCalendarTitleBarListener(CalendarTitleBarListener listener) {
        this.listener = listener;
    }

    public interface CalendarTitleBarListener {
        void onCloseBtnClick();
    }
}
