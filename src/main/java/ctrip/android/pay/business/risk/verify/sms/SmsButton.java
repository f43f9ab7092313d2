/*
 * A FrameLayout that centers a text label over a loading image and moves between three states:
 * idle, loading (text hidden, image animating) and a countdown that ticks once a second through
 * the timer Runnable, which posts itself again. Entering loading or countdown disables the view,
 * and leaving it enables the view again; each enable change is reported to the enable listener,
 * and loading and countdown progress go to the SmsSendCallback. startCountdown(boolean) also
 * starts one of two shared countdown clocks, and stopCountdown cancels the matching one.
 */
package ctrip.android.pay.business.risk.verify.sms;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.widget.TextViewCompat;

import ctrip.android.pay.business.common.util.CountdownClocks;
import ctrip.android.pay.business.common.util.RiskCountdownClocks;

public class SmsButton extends FrameLayout {
    /**
     * Default countdown length in seconds. It also gives the 60000 ms passed to CountdownClocks.
     */
    private static final int TIME_COUNT_DOWN = 60;
    protected TextView mText;
    protected ImageView mLoading;
    private AnimationDrawable drawable;
    private CharSequence text = "获取验证码";
    private boolean isLoading;
    private boolean isCountdown;
    private int countdownTime = TIME_COUNT_DOWN;
    /**
     * Seconds left in the running countdown; postCountdown lowers it by one on each tick.
     */
    private int current;
    private SmsSendCallback callback;
    private ISmsSendViewEnableListener enableListener;

    /**
     * A tick that runs after isCountdown was cleared does nothing and posts nothing, so the chain
     * of ticks ends there.
     */
    private Runnable timer = new Runnable() {
        @Override
        public void run() {
            if (isCountdown) {
                postCountdown();
            }
        }
    };

    public SmsButton(Context context) {
        this(context, null);
    }

    public SmsButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SmsButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The children must exist before setText, which writes to mText.
        // generateDefaultLayoutParams gives them WRAP_CONTENT FrameLayout params, so
        // setCenterInParent finds params to set the gravity on.
        addView(mText = new TextView(context));
        addView(mLoading = new ImageView(context));
        setText(text);
        mText.setTextColor(Color.WHITE);
        mText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        mText.setSingleLine();
        setCenterInParent(mText);
        mLoading.setVisibility(GONE);
        setCenterInParent(mLoading);
    }

    public void setLoadingDrawable(AnimationDrawable drawable) {
        this.drawable = drawable;
        mLoading.setImageDrawable(drawable);
    }

    public void setText(CharSequence text) {
        this.text = text;
        mText.setText(text);
    }

    public void setTextAppearance(int styleId) {
        TextViewCompat.setTextAppearance(mText, styleId);
    }

    public void invokeEnableListener(boolean enable) {
        if (enableListener != null) {
            enableListener.enabledChange(enable);
        }
    }

    /**
     * The guard keeps onStartLoading to one call per loading phase. The text is made INVISIBLE
     * rather than GONE, so the layout still measures it and the button keeps its size.
     */
    public void startLoading() {
        if (isLoading) {
            return;
        }
        setEnabled(false);
        invokeEnableListener(false);
        if (drawable != null) {
            drawable.start();
        }
        mLoading.setVisibility(VISIBLE);
        mText.setVisibility(INVISIBLE);
        isLoading = true;
        if (callback != null) callback.onStartLoading(this);
    }

    /**
     * Unlike startLoading, this sends nothing to the callback; only the enable listener hears of
     * it.
     */
    public void stopLoading() {
        if (!isLoading) {
            return;
        }
        setEnabled(true);
        invokeEnableListener(true);
        if (drawable != null) {
            drawable.stop();
        }
        mLoading.setVisibility(GONE);
        mText.setVisibility(VISIBLE);
        isLoading = false;
    }

    /**
     * A seconds value of 0 or less falls back to countdownTime. The first tick runs at once:
     * starting from 60, onCountdown gets 59 immediately and 0 about 59 seconds later. If loading
     * was running, stopLoading reports enabled=true just before this reports false.
     */
    public void startCountdown(int seconds) {
        if (isCountdown) {
            return;
        }
        isCountdown = true;
        if (isLoading) {
            stopLoading();
        }
        setEnabled(false);
        invokeEnableListener(false);
        if (seconds <= 0) {
            this.current = countdownTime;
        } else {
            this.current = seconds;
        }
        timer.run();
    }


    /**
     * Records which clock was started last, so that stopCountdown cancels the matching one.
     */
    private boolean mIsRiskControl = false;

    /**
     * The ordinary clock is given a duration in milliseconds, and the risk clock is given the
     * current time as its start.
     */
    public void startCountdown(boolean riskControl) {
        mIsRiskControl = riskControl;
        startCountdown(-1);
        if (!riskControl) {
            CountdownClocks.INSTANCE.start(TIME_COUNT_DOWN * 1000L);
        } else {
            RiskCountdownClocks.INSTANCE.start(System.currentTimeMillis());
        }
    }

    /**
     * Either call returns early when its state isn't active, except the clock cancel in
     * stopCountdown, which runs every time.
     */
    public void reset() {
        stopLoading();
        stopCountdown();
    }

    private void stopCountdown() {
        if (mIsRiskControl) {
            RiskCountdownClocks.INSTANCE.cancel();
        } else {
            CountdownClocks.INSTANCE.cancel();
        }
        if (!isCountdown) {
            return;
        }
        isCountdown = false;
        setEnabled(true);
        invokeEnableListener(true);
        removeCallbacks(timer);
        // onCancel is sent only here. A countdown that reaches 0 by itself ends without it.
        if (this.callback != null) callback.onCancel(this);
    }

    /**
     * current is clamped at 0, so a start value of 0 still ends after one tick. Reaching 0
     * re-enables the button without calling onCancel. While detached, the next tick waits until the
     * view is attached.
     */
    private void postCountdown() {
        this.current -= 1;
        if (this.current < 0) this.current = 0;
        if (callback != null) {
            callback.onCountdown(this, this.current);
        }
        if (this.current == 0) {
            isCountdown = false;
            setEnabled(true);
            invokeEnableListener(true);
        } else {
            // Queues the next tick on the view's message queue one second later.
            postDelayed(timer, 1000);
        }
    }

    protected void setCenterInParent(View view) {
        LayoutParams params = (LayoutParams) view.getLayoutParams();
        if (params != null) {
            params.gravity = Gravity.CENTER | Gravity.CLIP_HORIZONTAL;
        }
        view.setLayoutParams(params);
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    /**
     * Resumes a countdown that survived detachment. Any pending tick is removed first so that only
     * one is ever queued.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (isCountdown) {
            removeCallbacks(timer);
            postDelayed(timer, 1000);
        }
    }

    /**
     * isCountdown stays set, so reattaching resumes the ticks. The callback is dropped here and
     * must be given again through setCallback.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        removeCallbacks(timer);
        callback = null;
    }

    public CharSequence getText() {
        return text;
    }

    public boolean isCountdown() {
        return isCountdown;
    }

    public void setCallback(SmsSendCallback callback) {
        this.callback = callback;
    }

    /**
     * Negative values are ignored. With 0, startCountdown(0) sets current to 0, the first tick
     * keeps it at 0 and ends the countdown at once.
     */
    public void setCountdownTime(int time) {
        if (time >= 0 && time != countdownTime) {
            this.countdownTime = time;
        }
    }

    public void setEnableListener(ISmsSendViewEnableListener listener) {
        this.enableListener = listener;
    }

    public interface SmsSendCallback {
        void onStartLoading(SmsButton v);

        void onCountdown(SmsButton v, int sec);

        void onCancel(SmsButton v);
    }

    public interface ISmsSendViewEnableListener {
        void enabledChange(boolean enable);
    }
}
