package ctrip.android.pay.view.commonview.ordersummary;

import android.content.Context;
import android.text.Layout;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.TextView;

import ctrip.android.pay.R;
import ctrip.foundation.util.DeviceUtil;

/**
 * Hotel check-in, check-out, nights and room row. It widens spacing when the room text is
 * truncated.
 */
public class PayHotelDetailLayout extends LinearLayout {
    /**
     * In dp, converted to pixels in adjustMargin.
     */
    public static final int MARGIN = 10;
    private TextView tvCheckin;
    private TextView tvCheckout;
    private TextView tvNight;
    private TextView tvRoom;

    private ViewTreeObserver.OnGlobalLayoutListener onGlobalLayoutListener;

    public PayHotelDetailLayout(Context context) {
        this(context, null);
    }

    public PayHotelDetailLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PayHotelDetailLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        inflate(getContext(), R.layout.pay_layout_hotel_detail, this);
        tvCheckin = findViewById(R.id.tv_checkin);
        tvCheckout = findViewById(R.id.tv_checkout);
        tvNight = findViewById(R.id.tv_night);
        tvRoom = findViewById(R.id.tv_room);

        onGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Layout layout = tvRoom.getLayout();
                // Not laid out yet. The listener stays registered and retries on the next layout
                // pass.
                if (layout == null) {
                    return;
                }
                int lineCount = layout.getLineCount();
                // Checks only the last line. The room text counts as truncated when that line has
                // ellipsized characters.
                if (lineCount > 0 && layout.getEllipsisCount(lineCount - 1) > 0) {
                    adjustMargin();
                }
                // Runs once per view. A later setRoom does not re-check truncation.
                getViewTreeObserver().removeOnGlobalLayoutListener(onGlobalLayoutListener);
                onGlobalLayoutListener = null;
            }
        };
        getViewTreeObserver().addOnGlobalLayoutListener(onGlobalLayoutListener);
    }

    public void setCheckIn(CharSequence text) {
        tvCheckin.setText(text);
    }

    public void setCheckout(CharSequence text) {
        tvCheckout.setText(text);
    }

    public void setNight(CharSequence text) {
        tvNight.setText(text);
    }

    public void setRoom(CharSequence text) {
        tvRoom.setText(text);
    }

    private void adjustMargin() {
        adjustMargin(tvCheckout);
        adjustMargin(tvNight);
        adjustMargin(tvRoom);
    }

    private void adjustMargin(View view) {
        // Assumes a LinearLayout parent. Params change in place without a layout request, so the
        // margin shows on the next layout pass.
        LayoutParams params = (LayoutParams) view.getLayoutParams();
        if (params != null) {
            params.leftMargin = DeviceUtil.getPixelFromDip(MARGIN);
        }

    }


}
