/*
 * Builds a phone-number or verification-code row on top of CtripInfoBar. It holds an input field
 * (or the inherited value text), an arrow, a divider and a fixed-width frame in which the "get
 * code" button sits over a progress area. Callers attach the send listener, call
 * showProgressCircle while a request runs, then call startVerifyCodeTimer; that starts a shared
 * countdown clock and drives refreshView once a second through mHandler until the count hits zero
 * and resetVerifyBtnImmediately restores the button for the current viewType and style. mIsSending
 * gates the tick loop. A view built while RiskCountdownClocks is still running resumes that count
 * from its remaining time.
 */
package ctrip.android.pay.business.component;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.TextAppearanceSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.IntDef;
import androidx.core.content.res.ResourcesCompat;

import ctrip.android.basebusiness.ui.CtripInfoBar;
import ctrip.android.basebusiness.ui.svg.SVGImageView;
import ctrip.android.basebusiness.ui.text.CtripTextView;
import ctrip.android.pay.business.R;
import ctrip.android.pay.business.common.util.CountdownClocks;
import ctrip.android.pay.business.common.util.RiskCountdownClocks;
import ctrip.android.pay.foundation.init.CtripPayInit;
import ctrip.android.pay.foundation.util.CodeBasedThemeHelper;
import ctrip.android.pay.foundation.util.ViewUtil;
import ctrip.foundation.util.StringUtil;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class PayPhoneGetVerifyView extends CtripInfoBar {
    /**
     * Number of ticks shown after a fresh start; each tick is posted one second apart in
     * refreshView.
     */
    private static final int RETRY_TIME_SPAN = 60;
    /**
     * Button style that updateViewStyle and resetVerifyBtnImmediately apply once, on the next
     * reset; that reset then sets mVerifyBtnStyle back to VERIFY_BTN_STYLE_NORMAL.
     */
    public static final int VERIFY_BTN_STYLE_HIGH_LIGHT = 0x101;
    public static final int VERIFY_BTN_STYLE_NORMAL = 0x100;
    /**
     * True from startVerifyCodeTimer until resetVerifyBtnImmediately; while true,
     * setVerifyBtnStyle only stores the style.
     */
    private boolean mIsSending;
    /**
     * Remaining countdown ticks; refreshView decrements it before displaying, so a start at 60
     * shows 59 almost at once.
     */
    private int mTimeRunned;

    private PayEditText mEditText;
    private TextView mVerifyCodeGetBtn;
    private FrameLayout mFrameLayout;
    private SVGImageView mArrowImg;
    private View mDividerView;

    private AnimationDrawable mAnimation;
    private ProgressBar mCircleProgressBar;
    private ImageView mDolphinProgress;
    private int mVerifyBtnStyle = VERIFY_BTN_STYLE_NORMAL;
    private boolean mIsEditable = false;

    /**
     * Chooses which shared clock a reset cancels: RiskCountdownClocks when true, CountdownClocks
     * when false.
     */
    private boolean mIsRiskControl = true;

    private Runnable mRefreshRunnable = new Runnable() {

        @Override
        public void run() {
            // Lets a tick that was already posted die quietly after a reset cleared mIsSending,
            // which ends the loop.
            if (!mIsSending) {
                return;
            }

            refreshView();
        }
    };

    /**
     * The no-argument Handler binds to the looper of the thread that builds the view, so ticks run
     * on that thread.
     */
    private Handler mHandler = new Handler();
    /**
     * Selects text, colors and progress indicator in every state method; the default normal type
     * makes updateViewStyle a no-op in the constructor.
     */
    private int viewType = ViewType.normalSMSCode;//类型

    public PayPhoneGetVerifyView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // The input stays hidden until setEditable(true). Until then the inherited value text
        // shows the number.
        mEditText = new PayEditText(context);
        mEditText.setEditorHint(getResources().getString(R.string.pay_phone_no_hint));
        mEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
        mEditText.setEditTextStyle(R.style.pay_text_16_000000);
        mEditText.setGravity(Gravity.CENTER_VERTICAL);
        mEditText.setContentDescription("edit_text_description");
        mEditText.setBackgroundResource(0);
        // An 11-character cap for a phone number; setEditMaxLength replaces it, for example with 6
        // in initCeibPhoneVerifyCode.
        mEditText.setInputMaxLength(11);
        mEditText.setEditorHintColor(getResources().getColor(R.color.pay_color_cccccc));
        mEditText.setVisibility(View.GONE);
        boolean isCtripApp = CtripPayInit.INSTANCE.isCtripAPP();
        if (isCtripApp) {
            // Needs the hint set two lines above, because setEditHintStyle wraps the current hint
            // text in a span.
            setEditHintStyle(R.style.pay_text_14_CCCCCC);
        }
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0,
            LinearLayout.LayoutParams.MATCH_PARENT, 2);
        lp.rightMargin = ViewUtil.INSTANCE.dp2px(10);

        addView(mEditText, lp);


        mArrowImg = new SVGImageView(context);
        mArrowImg.setSvgPaintColor(getResources().getColor(R.color.pay_btn_arrow_gray));
        mArrowImg.setSvgSrc(R.raw.pay_btn_arrow_gray_right_svg, context);
        lp = new LinearLayout.LayoutParams(
            (int) getResources().getDimension(R.dimen.DP_12),
            (int) getResources().getDimension(R.dimen.DP_12)
        );
        lp.rightMargin = ViewUtil.INSTANCE.dp2px(5);
        mArrowImg.setVisibility(View.GONE);
        addView(mArrowImg, lp);

        mDividerView = new View(context);
        lp = new LinearLayout.LayoutParams(1,
            LinearLayout.LayoutParams.MATCH_PARENT);
        mDividerView.setBackgroundColor(getResources().getColor(R.color.pay_color_eeeeee));
        addView(mDividerView, lp);

        mFrameLayout = new FrameLayout(context);
        // A fixed 78dp slot; updateViewStyle and setContentViewStyle later resize it to 90dp.
        addView(mFrameLayout, new LinearLayout.LayoutParams(ViewUtil.INSTANCE.dp2px(78), LinearLayout.LayoutParams.MATCH_PARENT));

        mVerifyCodeGetBtn = new CtripTextView(context);
        // Button and progress layout share these params inside the FrameLayout, so the progress
        // views are drawn on top of the button.
        lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        mVerifyCodeGetBtn.setGravity(Gravity.CENTER);
        mVerifyCodeGetBtn.setText(getResources().getString(R.string.pay_get_verify_code));
        mVerifyCodeGetBtn.setTextAppearance(context, R.style.pay_text_14_099fde);
        mFrameLayout.addView(mVerifyCodeGetBtn, lp);

        LinearLayout mProgressLayout = new LinearLayout(context);
        mProgressLayout.setGravity(Gravity.CENTER);
        mFrameLayout.addView(mProgressLayout, lp);

        // Inflated without a parent, so the DP_20 params set below are the ones it uses.
        mCircleProgressBar = (ProgressBar) inflate(context, R.layout.pay_progress_circle, null);
        mCircleProgressBar.setVisibility(View.GONE);
        lp = new LinearLayout.LayoutParams(getResources().getDimensionPixelOffset(R.dimen.DP_20),
            getResources().getDimensionPixelOffset(R.dimen.DP_20));
        mProgressLayout.addView(mCircleProgressBar, lp);

        mDolphinProgress = new ImageView(context);
        mDolphinProgress.setVisibility(View.GONE);
        // Loading frames started by showProgressCircle and stopped by hideProgressCricle.
        mAnimation = (AnimationDrawable) getResources().getDrawable(R.anim.common_anim_loading);
        mDolphinProgress.setImageDrawable(mAnimation);
        lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        mProgressLayout.addView(mDolphinProgress, lp);


        updateViewStyle();
        // Runs last because resuming the countdown writes to mVerifyCodeGetBtn, which must already
        // exist.
        continueShowCountdownNum();
    }

    public PayPhoneGetVerifyView(Context context) {
        this(context, null);
    }

    private void updateViewStyle() {
        if (viewType == ViewType.TYPE_CIRCLE_CORNER) {
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mFrameLayout.getLayoutParams();
            layoutParams.rightMargin = ViewUtil.INSTANCE.dp2px(10);
            layoutParams.width = ViewUtil.INSTANCE.dp2px(90);
            layoutParams.height = ViewUtil.INSTANCE.dp2px(30);
            mFrameLayout.setLayoutParams(layoutParams);
            mVerifyCodeGetBtn.setGravity(Gravity.CENTER);
            mVerifyCodeGetBtn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            mVerifyCodeGetBtn.setSingleLine();
            if (mVerifyBtnStyle == VERIFY_BTN_STYLE_NORMAL) {
                ColorStateList blue = ResourcesCompat.getColorStateList(getResources(), R.color.pay_btn_sms_code_send_text_color_selector, null);
                mVerifyCodeGetBtn.setTextColor(blue);
                mVerifyCodeGetBtn.setBackgroundResource(R.drawable.pay_btn_sms_code_send_selector);
            } else {
                ColorStateList blue = ResourcesCompat.getColorStateList(getResources(), R.color.pay_btn_sms_code_send_hightlight_text_color_selector, null);
                mVerifyCodeGetBtn.setTextColor(blue);
                mVerifyCodeGetBtn.setBackgroundResource(R.drawable.pay_btn_sms_code_send_hightlight_selector);
            }
        }
    }

    /**
     * Applies text style id to the whole current hint via a TextAppearanceSpan. Needs a non-null
     * hint.
     */
    public void setEditHintStyle(int id) {
        if (mEditText != null) {
            CharSequence charSequence = mEditText.getmEditText().getHint();
            SpannableString spannableString = new SpannableString(charSequence);
            spannableString.setSpan(new TextAppearanceSpan(getContext(), id), 0, charSequence.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            mEditText.setEditorHint(spannableString);
        }
    }

    public void setEditHintColor(int colorId) {
        if (mEditText != null) {
            mEditText.setEditorHintColor(colorId);
        }
    }

    public PayEditText getCtripEditText() {
        return mEditText;
    }

    @Override
    public void setHasArrow(boolean hasArrow) {
        if (mArrowImg != null) {
            if (hasArrow) {
                mArrowImg.setVisibility(View.VISIBLE);
            } else {
                mArrowImg.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Ends any countdown. It clears mIsSending, drops the pending tick, re-enables the button and
     * restores its text for the current type, with the phone type also switching the frame to
     * wrap-content width. It then restyles, and cancels the clock chosen by mIsRiskControl. The
     * style must be reset only after updateViewStyle has read it, or a highlight request would
     * never be drawn.
     */
    public void resetVerifyBtnImmediately() {
        mIsSending = false;
        if (mHandler != null) {
            mHandler.removeCallbacks(mRefreshRunnable);
        }
        if (mVerifyCodeGetBtn == null) return;
        mVerifyCodeGetBtn.setEnabled(true);

        if (ViewType.blueSMSCode == viewType) {
            mVerifyCodeGetBtn.setText("获取验证码");
        } else if (ViewType.normalSMSCode == viewType || viewType == ViewType.TYPE_CIRCLE_CORNER) {
            mVerifyCodeGetBtn.setText(R.string.pay_get_verify_code);
        } else if (ViewType.phone == viewType) {
            mVerifyCodeGetBtn.setText(R.string.pay_phone_modify);
            setBtnAttr(LayoutParams.WRAP_CONTENT);
        }

        // A highlight gives only the normal type white text on the highlight color. The
        // non-highlight branch below restores a themed style with no background for the phone and
        // normal types.
        if (mVerifyBtnStyle == VERIFY_BTN_STYLE_HIGH_LIGHT) {
            if (ViewType.normalSMSCode == viewType) {
                mVerifyCodeGetBtn.setTextAppearance(getContext(), R.style.pay_text_14_ffffff);
                mVerifyCodeGetBtn.setBackgroundResource(R.color.pay_get_verify_high_light);
            }
        } else {
            if (ViewType.blueSMSCode != viewType && viewType != ViewType.TYPE_CIRCLE_CORNER) {
                mVerifyCodeGetBtn.setTextAppearance(getContext(), CodeBasedThemeHelper.getStyleId(5));
                mVerifyCodeGetBtn.setBackgroundResource(0);
            }
        }
        updateViewStyle();

        //put the code at the end of this method
        mVerifyBtnStyle = VERIFY_BTN_STYLE_NORMAL;

        if (!mIsRiskControl) {
            CountdownClocks.INSTANCE.cancel();
        } else {
            RiskCountdownClocks.INSTANCE.cancel();
        }
    }

    /**
     * While a countdown runs, the style is only stored and takes effect when the count ends.
     */
    public void setVerifyBtnStyle(int style) {
        this.mVerifyBtnStyle = style;

        if (!mIsSending) {
            resetVerifyBtnImmediately();

            // The reset just put text back on the button, so a dolphin loader still on screen is
            // shown again to keep the button blank beneath it.
            if (mDolphinProgress != null && mDolphinProgress.getVisibility() == View.VISIBLE) {
                showProgressCircle();
            }
        }
    }

    public void setGetBtnVisibility(int visibility) {
        if (mVerifyCodeGetBtn != null) {
            mVerifyCodeGetBtn.setVisibility(visibility);
        }
    }

    public void setDividerVisibility(int visibility) {
        if (mDividerView != null) {
            mDividerView.setVisibility(visibility);
        }
    }

    public void setProgressLayoutVisibility(int visibility) {
        if (mFrameLayout != null) {
            mFrameLayout.setVisibility(visibility);
        }
    }

    public TextView getVerifyCodeGetBtn() {
        return mVerifyCodeGetBtn;
    }

    /**
     * Shows the loader for the current type, dolphin frames for blue and normal, the circular bar
     * for phone and circle-corner, and blanks the button text in every case. The frame animation
     * is started even when the dolphin view stays hidden.
     */
    public void showProgressCircle() {
        if (mVerifyCodeGetBtn != null) {
            if (ViewType.blueSMSCode == viewType) {
                mVerifyCodeGetBtn.setEnabled(false);
                mDolphinProgress.setVisibility(View.VISIBLE);
            } else if (ViewType.normalSMSCode == viewType) {
                mVerifyCodeGetBtn.setBackgroundResource(R.color.pay_color_c4c3c3);
                mDolphinProgress.setVisibility(View.VISIBLE);
            } else if (ViewType.phone == viewType) {
                mVerifyCodeGetBtn.setText("");
                mCircleProgressBar.setVisibility(View.VISIBLE);
            } else if (viewType == ViewType.TYPE_CIRCLE_CORNER) {
                mVerifyCodeGetBtn.setEnabled(false);
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mCircleProgressBar.getLayoutParams();
                // The bar shrinks to 14dp square so it fits the 30dp-high rounded button.
                layoutParams.height = ViewUtil.INSTANCE.dp2px(14);
                layoutParams.width = layoutParams.height;
                mCircleProgressBar.setLayoutParams(layoutParams);
                mCircleProgressBar.setVisibility(View.VISIBLE);
            }
            mVerifyCodeGetBtn.setText("");
        }

        if (mAnimation != null) {
            mAnimation.start();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Uses the label's layout-param width, not its measured width. A negative value such as
        // WRAP_CONTENT therefore never matches.
        int labelWidth = ((LinearLayout.LayoutParams) getmLabelText().getLayoutParams()).width;
        // A touch-down on the label area is shifted into the input's coordinates, clamped to its
        // right edge and sent to the input, so tapping the label acts on the field.
        if (mEditText != null && ev.getAction() == MotionEvent.ACTION_DOWN && ev.getX() < labelWidth) {
            float newX = ev.getX() + mEditText.getLeft();
            if (newX > mEditText.getRight()) {
                newX = mEditText.getRight();
            }
            ev.setLocation(newX, ev.getY());
            mEditText.dispatchTouchEvent(ev);
            return false;
        }
        return super.onInterceptTouchEvent(ev);
    }

    /**
     * Also calls resetVerifyBtnImmediately, so hiding the loader cancels any running countdown and
     * its shared clock as well.
     */
    public void hideProgressCricle() {
        if (mAnimation != null && mAnimation.isRunning()) {
            mAnimation.stop();
        }

        if (mDolphinProgress.getVisibility() == VISIBLE) {
            mDolphinProgress.setVisibility(View.GONE);
        }

        if (mCircleProgressBar.getVisibility() == View.VISIBLE) {
            mCircleProgressBar.setVisibility(View.GONE);
        }
        resetVerifyBtnImmediately();
    }

    /**
     * Reads the shared risk clock even when mIsRiskControl is false, and always resumes in risk
     * mode because that flag defaults to true at construction.
     */
    private void continueShowCountdownNum() {
        long now = System.currentTimeMillis();
        if (!RiskCountdownClocks.INSTANCE.isFinished(now)) {
            // 继续显示倒计时
            mTimeRunned = (int) RiskCountdownClocks.INSTANCE.getRemainingTime(now);
            startVerifyCodeTimer(true, mIsRiskControl);
        }
    }

    /**
     * 启动定时器
     */
    public boolean startVerifyCodeTimer(boolean isContinue, boolean isRiskControl) {
        mIsRiskControl = isRiskControl;
        if (!isContinue) {
            // 如果当前正在执行动画，先隐藏动画
            hideProgressCricle();
        }
        if (mIsSending) {
            return false;
        }
        if (!isContinue) {
            if (!isRiskControl) {
                // 开始计时
                CountdownClocks.INSTANCE.start(60 * 1000);
            } else {
                // 开始计时
                RiskCountdownClocks.INSTANCE.start(System.currentTimeMillis());
            }
            mTimeRunned = RETRY_TIME_SPAN;
        }
        mIsSending = true;
        mVerifyCodeGetBtn.setEnabled(false);
        // Sets the start text for the 60 count, then the direct run below ticks once. For example,
        // 60 becomes 59 immediately, and the button re-enables about 59 seconds later when the
        // count reaches 0.
        if (ViewType.blueSMSCode == viewType) {
            mVerifyCodeGetBtn.setText(String.format("重新获取(%ss)", RETRY_TIME_SPAN));
        } else if (viewType == ViewType.TYPE_CIRCLE_CORNER) {
            mVerifyCodeGetBtn.setText(RETRY_TIME_SPAN + "秒后重新发送");
            mVerifyCodeGetBtn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);
        } else {
            mVerifyCodeGetBtn.setText(RETRY_TIME_SPAN + "秒后\n重新获取");
            mVerifyCodeGetBtn.setTextAppearance(getContext(), R.style.pay_text_12_ffffff);
            mVerifyCodeGetBtn.setBackgroundResource(R.color.pay_color_c4c3c3);
        }

        mRefreshRunnable.run();

        return true;
    }

    public EditText getmEditText() {
        return mEditText.getmEditText();
    }

    public PayEditText getEditText() {
        return mEditText;
    }

    public void setSendButtonClickListener(View.OnClickListener onClickListener) {
        mVerifyCodeGetBtn.setOnClickListener(onClickListener);
    }

    /**
     * Reads from the input when editable, otherwise from the inherited value text.
     */
    public String getPhoneNo() {
        if (mIsEditable) {
            return mEditText != null ? mEditText.getEditorText() : null;
        } else {
            return getmValueText().getText().toString();
        }
    }

    /**
     * Writes to whichever of the two displays is active and clears the other one.
     */
    public void setPhoneNo(String phoneNo) {
        if (mIsEditable) {
            if (mEditText != null) {
                mEditText.setEditorText(phoneNo);
                getmValueText().setText("");
            }
        } else {
            mEditText.setEditorText("");
            setValueText(phoneNo);
        }
    }

    /**
     * @param phoneNo 手机号
     */
    public void setPhoneNOWithStar(String phoneNo) {
        if (!StringUtil.emptyOrNull(phoneNo)) {
            StringBuilder buffer = new StringBuilder();
            int length = phoneNo.length();
            if (length > 7) {
                buffer.append(phoneNo.substring(0, 3));
                buffer.append("****");
                buffer.append(phoneNo.substring(7, length));
            } else {
                buffer.append(phoneNo);
            }
            if (mIsEditable) {
                if (mEditText != null) {
                    mEditText.setEditorText(buffer);
                    getmValueText().setText("");
                }
            } else {
                mEditText.setEditorText("");
                setValueText(buffer);
            }
        }
    }

    /**
     * One countdown tick. The count is clamped at 0, and reaching 0 resets the button and posts
     * nothing further. Otherwise it shows the type's countdown text and posts the next tick one
     * second later. Called directly, it ticks whether or not mIsSending is set.
     */
    public void refreshView() {
        mTimeRunned--;
        if (mTimeRunned < 0) {
            mTimeRunned = 0;
        }

        if (mTimeRunned == 0) {
            // 停止发送验证码
            resetVerifyBtnImmediately();
        } else {
            // 刷新视图
            if (ViewType.blueSMSCode == viewType) {
                mVerifyCodeGetBtn.setText(String.format("重新获取(%ss)", mTimeRunned));
            } else if (viewType == ViewType.TYPE_CIRCLE_CORNER) {
                mVerifyCodeGetBtn.setText(mTimeRunned + "秒后重新发送");
            } else {
                mVerifyCodeGetBtn.setText(mTimeRunned + "秒后\n重新获取");
            }

            mHandler.postDelayed(mRefreshRunnable, 1000);
        }
    }

    public boolean isEditable() {
        return mIsEditable;
    }

    /**
     * Switches between the editable input and the read-only value text. The arrow appears only in
     * read-only mode.
     */
    public void setEditable(boolean editable) {
        mIsEditable = editable;

        if (mIsEditable) {
            mEditText.setVisibility(View.VISIBLE);
            getmValueText().setVisibility(View.GONE);
            setHasArrow(false);
        } else {
            mEditText.setVisibility(View.GONE);
            getmValueText().setVisibility(View.VISIBLE);
            setHasArrow(true);
        }
    }

    public void setEditMaxLength(int maxLength) {
        // Replaces every existing filter on the input with this single length limit.
        mEditText.setEditorFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength) {
        }});
    }

    public void setEditHint(String hint) {
        mEditText.setEditorHint(hint);
    }

    /**
     * Prepares the input for a six-character verification code with the matching hint.
     */
    public void initCeibPhoneVerifyCode() {
        setEditMaxLength(6);
        setEditHint(getResources().getString(R.string.pay_input_verify_code));
    }

    public void cleanEditorText() {
        mEditText.setEditorText("");
    }

    /**
     * Drops pending ticks but leaves mIsSending and the shared clocks as they are. A view built
     * later can still resume from RiskCountdownClocks.
     */
    public void release() {

        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
    }

    public void setEditStyle(){
        mEditText.setEditTextStyle(R.style.pay_text_16_000000);
        mEditText.setEditorHintColor(getResources().getColor(R.color.pay_color_9b9b9b));
    }

    /**
     * Re-applies the current hint text with hintStyle, so a hint has to be set beforehand.
     */
    public void setEditStyle(int styleId,int hintStyle) {
        if(mEditText == null)return;
        mEditText.setEditTextStyle(styleId);
        mEditText.setEditTextHintStyle(mEditText.getmEditText().getHint().toString(),hintStyle);
    }

    /**
     * Has an effect only while the arrow is visible; a hidden arrow keeps its 5dp margin.
     */
    public void setArrowMargin(){
        if(mArrowImg != null && mArrowImg.getVisibility() == View.VISIBLE){
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mArrowImg.getLayoutParams();
            layoutParams.rightMargin = ViewUtil.INSTANCE.dp2px(10);
            mArrowImg.setLayoutParams(layoutParams);
        }
    }

    /**
     * Restyles the row as a 90x28dp white-on-blue button. The input and the label are
     * bottom-aligned with 12dp bottom padding, and the label stretches to full height.
     */
    public void setContentViewStyle(){
        if(mFrameLayout != null) {
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mFrameLayout.getLayoutParams();
            layoutParams.bottomMargin = ViewUtil.INSTANCE.dp2px(9);
            layoutParams.width = ViewUtil.INSTANCE.dp2px(90);
            layoutParams.height = ViewUtil.INSTANCE.dp2px(28);
            mFrameLayout.setLayoutParams(layoutParams);
        }
        if(mVerifyCodeGetBtn != null){
            mVerifyCodeGetBtn.setGravity(Gravity.CENTER);
            mVerifyCodeGetBtn.setTextColor(Color.WHITE);
            mVerifyCodeGetBtn.setTextSize(TypedValue.COMPLEX_UNIT_DIP,13);
            mVerifyCodeGetBtn.setSingleLine();
            mVerifyCodeGetBtn.setBackgroundResource(R.drawable.pay_btn_blue_selector);
        }
        if(mEditText != null){
            mEditText.setEditTextMatch();
            mEditText.setPadding(0,0,0,ViewUtil.INSTANCE.dp2px(12));
        }
        if(mLabelText != null){
            mLabelText.setGravity(Gravity.BOTTOM);
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mLabelText.getLayoutParams();
            layoutParams.height = LinearLayout.LayoutParams.MATCH_PARENT;
            mLabelText.setLayoutParams(layoutParams);
            mLabelText.setPadding(0,0,0,ViewUtil.INSTANCE.dp2px(12));
        }
    }

    /**
     * Right-aligns the frame at the given width. The button gets DP_10 side margins only if it
     * already has FrameLayout params.
     */
    public void setBtnAttr(int width){
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mFrameLayout.getLayoutParams();
        layoutParams.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
        layoutParams.width = width;
        FrameLayout.LayoutParams btnParams = (FrameLayout.LayoutParams) mVerifyCodeGetBtn.getLayoutParams();
        if(null  == btnParams)return;
        btnParams.leftMargin = btnParams.rightMargin = getContext().getResources().getDimensionPixelOffset(R.dimen.DP_10);
    }

    /**
     * Resets right away so the button shows the new type's text, which also cancels any running
     * countdown.
     */
    public void setViewType(@ViewType.Enum int viewType) {
        this.viewType = viewType;
        resetVerifyBtnImmediately();
    }

    //是否是风控
    public void setRiskControl(boolean isRiskControl) {
        mIsRiskControl = isRiskControl;
    }

    /**
     * Int constants for viewType. The Enum annotation limits setViewType arguments to these four
     * values at compile time.
     */
    public static class ViewType {
        /**
         * 普通类型
         */
        public final static int normalSMSCode = 1;

        /**
         * 类型为蓝色系
         */
        public final static int blueSMSCode = 2;
        /**
         * 类型为手机号系
         */
        public final static int phone = 0;
        /**
         * 类型为圆角矩形
         */
        public final static int TYPE_CIRCLE_CORNER = 3;

        @Retention(RetentionPolicy.SOURCE)
        @IntDef({phone, normalSMSCode, blueSMSCode, TYPE_CIRCLE_CORNER})
        public @interface Enum {
        }
    }

}
