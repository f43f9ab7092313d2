/*
 * Adds an SMS resend countdown to the phone input, shown in the right-hand text view. A start call
 * sets mIsSending, disables the text view and runs the shared runnable. The runnable lowers
 * mTimeRunned once per call and reposts itself on the main-thread handler every second. At zero,
 * resetVerifyBtnImmediately cancels the repost, clears the flag and restores the enabled
 * obtain-code label. onDestroy drops every pending post on the handler.
 */
package ctrip.android.pay.business.bankcard.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

import ctrip.android.pay.business.R;
import ctrip.android.pay.business.common.util.CountdownClocks;
import ctrip.android.pay.business.component.PayPhoneView;
import ctrip.android.pay.foundation.util.PayResourcesUtil;
import ctrip.android.pay.foundation.util.ViewUtil;

public class SmsCodeView extends PayPhoneView {

    /**
     * Seconds left in the countdown. refreshView lowers it before drawing, so after each tick it
     * holds the value on screen.
     */
    private int mTimeRunned;
    private boolean mIsSending;
    private static final int RETRY_TIME_SPAN = 60;
    private Handler mHandler = new Handler(Looper.getMainLooper());
    private Runnable mRefreshRunnable = new Runnable() {
        @Override
        public void run() {
            // Once resetVerifyBtnImmediately has cleared the flag, a run does nothing and the
            // chain of reposts stops.
            if (mIsSending) {
                refreshView();
            }
        }
    };

    public SmsCodeView(Context context) {
        super(context, (AttributeSet) null);
    }

    public SmsCodeView(Context context, String mEditHint) {
        super(context, mEditHint);
    }

    public SmsCodeView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
    }

    public SmsCodeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Returns false without restarting while a countdown runs. The first tick runs at once, so the
     * 60s label set here is replaced by 59s straight away, then 58s a second later.
     */
    public boolean startVerifyCodeTimer() {
        dissmissProgress();
        if (mIsSending) {
            return false;
        }
        mIsSending = true;
        mRightTv.setVisibility(View.VISIBLE);
        mRightTv.setEnabled(false);
        mTimeRunned = RETRY_TIME_SPAN;
        setRightTv(RETRY_TIME_SPAN);
        mRefreshRunnable.run();
        CountdownClocks.INSTANCE.start(RETRY_TIME_SPAN * 1000L);
        return true;
    }

    /**
     * Resumes from a given count. It does not check mIsSending, dismiss progress or start
     * CountdownClocks. Passing 5 shows 4s at once and resets after four more ticks.
     */
    public void startVerifyCodeTimer(int mTimeRunned) {
        mIsSending = true;
        this.mTimeRunned = mTimeRunned;
        mRightTv.setVisibility(View.VISIBLE);
        mRightTv.setEnabled(false);
        setRightTv(this.mTimeRunned);
        mRefreshRunnable.run();
    }

    private void setRightTv(int time){
        mRightTv.setText(time+"s");
        mRightTv.setTextColor(PayResourcesUtil.INSTANCE.getColor(R.color.pay_color_cccccc));
    }


    public void refreshView() {
        // Clamped so that a start value of 0 or below resets at once instead of counting into
        // negatives.
        if(--mTimeRunned < 0){
            mTimeRunned = 0;
        }
        if(mTimeRunned == 0){
            resetVerifyBtnImmediately();
        }else{
            setRightTv(mTimeRunned);
            mHandler.postDelayed(mRefreshRunnable, 1000);
        }
    }

    public void resetVerifyBtnImmediately() {
        mHandler.removeCallbacks(mRefreshRunnable);
        mIsSending = false;
        mRightTv.setEnabled(true);
        setTextAndAppearance(mRightTv, R.string.pay_sms_obtain, R.style.pay_text_13_0086F6);
    }

    public void onDestroy() {
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void updateLayoutParams() {
        super.updateLayoutParams();
        if(mEditText != null){
            mEditText.setClearIconStyleVersionB(ViewUtil.INSTANCE.dp2px(36), ViewUtil.INSTANCE.dp2px(12),
                    PayResourcesUtil.INSTANCE.getColor(R.color.pay_color_cccccc), true,
                    ViewUtil.INSTANCE.dp2px(100f));
        }
    }
}
