/*
 * Builds a phone-number input row: a fixed-width title on the left, a PayEditText to its right,
 * and optional right-side text or a loading circle, all held in an inner RelativeLayout that init
 * attaches to this view. The unmasked number is kept in realPhoneNumber. While the inner EditText
 * is disabled, the field shows a starred, space-grouped form and getEditTextValue returns the
 * stored number instead of the shown text. When editing is enabled with a listener, mTextWatcher
 * regroups typed digits as 3-4-rest. showProgressVersionB and dissmissProgress swap the right text
 * for a loading circle and back, and updateLayoutParams switches the row to a centered, padded
 * style with a bottom divider.
 */
package ctrip.android.pay.business.component;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ctrip.android.basebusiness.utils.CommonUtil;
import ctrip.android.pay.business.R;
import ctrip.android.pay.business.utils.EditTextUtil;
import ctrip.android.pay.foundation.util.PayLogUtil;
import ctrip.android.pay.foundation.util.PayResourcesUtil;
import ctrip.android.pay.foundation.util.ViewUtil;
import ctrip.foundation.util.NetworkStateUtil;

public class PayPhoneView extends RelativeLayout {
    private RelativeLayout mRelativeLayout = null;
    private LayoutParams mParams = null;
    protected PayEditText mEditText = null;
    private TextView mTvTitle;

    protected TextView mRightTv = null;
    private AnimationDrawable mAnimation;
    private ImageView mDolphinProgress;
    private ProgressBar mProgressBar;
    /**
     * Holds the number exactly as passed to setEditTextValue, because the field may display a
     * starred copy that cannot be read back.
     */
    private String realPhoneNumber = "";

    /**
     * 带节点的构造器初始化入口
     *
     * @param context
     * @param attrs
     * @param defStyleAttr
     */
    public PayPhoneView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Without attrs, as PayPhoneView(Context) passes, the row is built with no title.
        if (null != attrs) {
            TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.PayPhoneView);
            String title = ta.getString(R.styleable.PayPhoneView_phoneViewtitle);
            init(title);
            ta.recycle();
        } else {
            init(null);
        }
    }

    /**
     * 一般情况下用context 初始化
     *
     * @param context
     */
    public PayPhoneView(Context context) {
        this(context, (AttributeSet) null);
    }

    /**
     * 直接传title的初始化
     *
     * @param context
     */
    public PayPhoneView(Context context, String title) {
        super(context);
        init(title);
    }

    /**
     * 只带属性的构造器入口
     *
     * @param context
     * @param attrs
     */
    public PayPhoneView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Every constructor ends here, so mEditText, mTvTitle and mRelativeLayout are non-null once
     * construction returns. mParams is a shared scratch field that each step below overwrites
     * before use.
     */
    private void init(String title) {
        mParams = new LayoutParams(LayoutParams.MATCH_PARENT, getResources().getDimensionPixelOffset(R.dimen.DP_50));
        setLayoutParams(mParams);
        mRelativeLayout = new RelativeLayout(getContext());
        // The title is created first because it carries pay_phone_title_view_id, which the edit
        // text's RIGHT_OF rule refers to.
        initTitle(title);
        initEditText();
        mParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        mParams.addRule(ALIGN_PARENT_BOTTOM);
        this.addView(mRelativeLayout, mParams);
    }

    private void initTitle(String title) {
        mTvTitle = new TextView(getContext());
        mTvTitle.setTextAppearance(getContext(), R.style.pay_16_666666);
        mTvTitle.setId(R.id.pay_phone_title_view_id);
        mTvTitle.setText(title);
        mTvTitle.setGravity(Gravity.BOTTOM);
        mParams = new LayoutParams(getResources().getDimensionPixelOffset(R.dimen.DP_88), LayoutParams.MATCH_PARENT);
        mParams.addRule(ALIGN_PARENT_LEFT);
        mParams.addRule(ALIGN_PARENT_BOTTOM);
        mRelativeLayout.addView(mTvTitle, mParams);
    }

    private void initEditText() {

        mEditText = new PayEditText(getContext());
        // The row starts non-editable; callers turn editing on through setEditTextEnable, which
        // acts on the inner EditText.
        mEditText.setEnabled(false);
        mEditText.setClickable(false);
        mEditText.setEditTextHintStyle(getResources().getString(R.string.pay_phone_hint), R.style.pay_16_cccccc);
        mEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
        mEditText.setEditTextStyle(R.style.pay_text_16_000000);
        mEditText.setBackgroundResource(0);
        // A limit of 13 leaves room for 11 digits plus the two spaces that mTextWatcher or
        // showPhoneNO insert.
        mEditText.setInputMaxLength(13);
        mParams = new LayoutParams(-2,
                -2);
        mParams.addRule(RIGHT_OF, R.id.pay_phone_title_view_id);
        mRelativeLayout.addView(mEditText, mParams);
        mEditText.setClearIconStyle(ViewUtil.INSTANCE.dp2px(42), ViewUtil.INSTANCE.dp2px(16), Color.LTGRAY, Gravity.BOTTOM);
        mEditText.setEditTextMatch();
    }

    /**
     * 设置顾客信息输入框内容
     *
     * @param phone
     */
    public void setEditTextValue(String phone) {
        // The raw value is stored before the enabled check, so getEditTextValue can return it even
        // when only a masked form is displayed.
        realPhoneNumber = phone;
        if (mEditText != null) {
            if (!isEditTextEnable()) {
                mEditText.setEditorText(showPhoneNO(phone));
            } else {
                mEditText.setEditorText(phone);
            }
        }
    }

    /**
     * 获取顾客信息输入框内容
     */
    public String getEditTextValue() {
        if (mEditText != null) {
            // Disabled means the display may be masked, so the stored number is returned. When
            // enabled, the shown text is returned, which can include the grouping spaces added by
            // mTextWatcher.
            if (!mEditText.getmEditText().isEnabled()) {
                return realPhoneNumber;
            }
            return mEditText.getEditorText();
        }
        return "";
    }

    /**
     * 提供外面设置输入框的TextWatcher
     * @return
     */
    public EditText getmEditText() {
       // No null check is needed here because init always assigns mEditText during construction.
       return mEditText.getmEditText();
    }

    public void setEditTextClickListener(View.OnClickListener listener) {
        mEditText.setOnClickListener(listener);
    }

    public PayEditText getPayEditText() {
        return mEditText;
    }

    public void setEditTextStyle(int id) {
        if (mEditText != null && id != 0)
            mEditText.setEditTextStyle(id);
    }

    public void setEditTextEnable(boolean pEnabled, boolean pAddTextChangedListener) {
        if (mEditText != null) {
            mEditText.getmEditText().setEnabled(pEnabled);
            mEditText.getmEditText().setClickable(pEnabled);
        }
        // The formatting watcher is attached only when both flags are true. Disabling the field
        // does not detach a watcher that was added earlier.
        if (pEnabled && pAddTextChangedListener && mEditText != null) {
            mEditText.getmEditText().addTextChangedListener(mTextWatcher);
        }
    }

    public boolean isEditTextEnable() {
        if (mEditText != null) {
            return mEditText.getmEditText().isEnabled();
        }
        return false;
    }

    public void setEditTextHint(int string) {
        if (mEditText != null) {
            mEditText.setEditTextHintStyle(getResources().getString(string), R.style.pay_16_cccccc);
        }
    }

    public void setEditTextInputMaxLength(int length) {
        if (mEditText != null) {
            mEditText.setInputMaxLength(length);
        }
    }

    public void clearEditText() {
        if (mEditText != null) {
            mEditText.setEditorText("");
        }
    }

    public void setRightText(boolean isRight, int res) {
        if (mRelativeLayout == null) {
            return;
        }
        if (isRight) {
            // The right text view is built once. On later calls res is ignored and only visibility
            // changes, so the label set by the first call stays.
            if (mRightTv == null) {
                mRightTv = getRightTextView(res);
                mParams = new LayoutParams(
                        LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
                mParams.addRule(ALIGN_PARENT_RIGHT);
                mParams.addRule(ALIGN_PARENT_BOTTOM);
                mRightTv.setPadding(0, 0, 0,ViewUtil.INSTANCE.dp2px(2));
                mRightTv.setGravity(Gravity.BOTTOM);
                mRelativeLayout.addView(mRightTv, mParams);
            } else {
                mRightTv.setVisibility(View.VISIBLE);
            }
        } else {
            if (mRightTv != null) {
                mRightTv.setVisibility(View.GONE);
            }
        }
    }

    public void setRightTextClickListener(View.OnClickListener listener) {
        // This has no effect unless setRightText(true, ...) has already created mRightTv.
        if (mRightTv != null) {
            mRightTv.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Clicks reach the caller's listener only when a network is available.
                    // Otherwise the user gets a no-network toast and the right text's label is
                    // logged.
                    if (NetworkStateUtil.checkNetworkState()) {
                        if (listener != null) {
                            listener.onClick(view);
                        }
                    } else {
                        CommonUtil.showToast(getContext().getString(R.string.pay_no_network));
                        PayLogUtil.payLogDevTrace("o_pay_phoneView_rightTv_noNetwork", mRightTv.getText().toString());
                    }
                }
            });
        }
    }

    private TextView getRightTextView(int res) {
        TextView mRightTv = new TextView(getContext());
        setTextAndAppearance(mRightTv, res, R.style.pay_text_13_0086F6);
        mRightTv.setId(R.id.pay_phone_change_id);
        return mRightTv;
    }

    public void setTextAndAppearance(TextView textview, int res, int styleID) {
        textview.setText(getResources().getString(res));
        textview.setTextAppearance(getContext(), styleID);
    }

    /**
     * 输入框本类型的TextWatcher,用来在字符发生变化时分割
     */
    private TextWatcher mTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Spaces are stripped and the digits regrouped. For example, 13812345678 becomes "138
            // 1234 5678", 13812 becomes "138 12", and three or fewer digits stay as they are.
            String phoneStr = s.toString().replace(" ", "");
            if (phoneStr.length() > 7) {
                String firstPart = phoneStr.substring(0, 3) + " ";
                String secondPart = firstPart + phoneStr.substring(3, 7) + " ";
                phoneStr = secondPart + phoneStr.substring(7, phoneStr.length());
            } else if (phoneStr.length() > 3) {
                String firstPart = phoneStr.substring(0, 3) + " ";
                phoneStr = firstPart + phoneStr.substring(3, phoneStr.length());
            }

            // An empty result is left alone, so clearing the field does not trigger a rewrite.
            if (mEditText != null && !TextUtils.isEmpty(phoneStr)) {
                // The watcher removes itself before rewriting the text, because setEditorText
                // would otherwise call onTextChanged again and recurse. The cursor is then moved
                // to the end and the watcher is re-attached.
                mEditText.getmEditText().removeTextChangedListener(mTextWatcher);
                mEditText.setEditorText(phoneStr);
                mEditText.setSelection(mEditText.getEditorText().length());
                mEditText.getmEditText().addTextChangedListener(mTextWatcher);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    /**
     * 将手机号码中间4位用*表示
     *
     * @param phoneNO
     * @return
     */
    private String showPhoneNO(String phoneNO) {
        if(TextUtils.isEmpty(phoneNO))
            return "";
        String phoneNumShow = "";
        // Spaces are inserted at index 3 and then at index 8. The second offset is 8 because the
        // first insertion shifted later characters by one, which gives a 3-4-rest grouping. The
        // starred string must have at least 7 characters, or insert(8) throws
        // StringIndexOutOfBoundsException.
        phoneNumShow = EditTextUtil.showStarForPhoneNO(phoneNO);
        if(TextUtils.isEmpty(phoneNumShow))
            return "";
        StringBuilder builder = new StringBuilder(phoneNumShow);
        builder.insert(3, " ");
        builder.insert(8, " ");
        phoneNumShow = builder.toString();
        return phoneNumShow;
    }

    public void setRightTvVisibility(boolean show){
        if (mRightTv != null) {
            mRightTv.setVisibility(show ? View.VISIBLE : GONE);
        }
    }

    /**
     * This undoes showProgressVersionB's loading state and makes the right text clickable again.
     * It does not make the right text visible again; that needs setRightTvVisibility(true).
     */
    public void dissmissProgress(){
        if(mAnimation != null && mAnimation.isRunning()){
            mAnimation.stop();
        }
        if(mProgressBar != null){
            mProgressBar.setVisibility(GONE);
        }
        if (mDolphinProgress != null) {
            mDolphinProgress.setVisibility(GONE);
        }
        if(mRightTv != null){
            mRightTv.setClickable(true);
        }
    }

    public void updateLayoutParams() {
        // These are LinearLayout params, so this restyle fits a row placed in a LinearLayout. The
        // height becomes a fixed 50dp with 15dp side padding, and the title widens to 100dp.
        setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, ViewUtil.INSTANCE.dp2px(50)));
        setPadding(ViewUtil.INSTANCE.dp2px(15f), 0, ViewUtil.INSTANCE.dp2px(15f), 0);
        mRelativeLayout.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, ViewUtil.INSTANCE.dp2px(50)));
        LayoutParams params = new LayoutParams(ViewUtil.INSTANCE.dp2px(100F), LayoutParams.MATCH_PARENT);
        params.addRule(ALIGN_PARENT_LEFT);
        mTvTitle.setLayoutParams(params);
        mTvTitle.setGravity(Gravity.CENTER_VERTICAL);
        params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.addRule(CENTER_VERTICAL);
        params.addRule(RIGHT_OF, R.id.pay_phone_title_view_id);
        mEditText.setLayoutParams(params);
        mEditText.getmEditText().setGravity(Gravity.CENTER_VERTICAL);
        mEditText.setClearIconStyleVersionB(ViewUtil.INSTANCE.dp2px(36), ViewUtil.INSTANCE.dp2px(12), PayResourcesUtil.INSTANCE.getColor(R.color.pay_color_cccccc), false, ViewUtil.INSTANCE.dp2px(42f));
        // Only an existing right text is restyled. If setRightText creates it after this call, it
        // keeps the bottom-aligned params from setRightText.
        if (mRightTv != null) {
            LayoutParams layoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
            layoutParams.addRule(ALIGN_PARENT_RIGHT);
            layoutParams.addRule(CENTER_VERTICAL);
            layoutParams.rightMargin = ViewUtil.INSTANCE.dp2px(5);
            mRightTv.setPadding(0, 0, 0,ViewUtil.INSTANCE.dp2px(2));
            mRightTv.setGravity(Gravity.CENTER_VERTICAL);
            mRightTv.setLayoutParams(layoutParams);
        }
        this.setBackgroundColor(PayResourcesUtil.INSTANCE.getColor(R.color.white));
        // Each call to updateLayoutParams adds another divider view.
        addDivideLine();
    }

    //添加下划线
    public void addDivideLine() {
        // The line is one pixel tall and is added to this outer view, not the inner layout, so it
        // sits along the bottom edge of the whole row.
        LayoutParams paramsDivideLine = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1);
        View mDividerLine = new View(getContext());
        paramsDivideLine.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        mDividerLine.setBackgroundColor(PayResourcesUtil.INSTANCE.getColor(R.color.pay_color_eeeeee));
        mDividerLine.setLayoutParams(paramsDivideLine);
        addView(mDividerLine);
    }

    /**
     * 增加了个小圆圈的loading
     */
    public void showProgressVersionB() {
        // The right text is hidden so the circle can take its place. The 20dp circle uses the same
        // right alignment and 5dp margin that updateLayoutParams gives the right text.
        setRightTvVisibility(false);
        if (mProgressBar == null) {
            // The progress bar is inflated once and reused. Later calls only make it visible
            // again.
            mProgressBar = (ProgressBar) inflate(getContext(), R.layout.pay_progress_circle, null);
            mParams = new LayoutParams(getResources().getDimensionPixelOffset(R.dimen.DP_20),
                    getResources().getDimensionPixelOffset(R.dimen.DP_20));
            mParams.addRule(ALIGN_PARENT_RIGHT);
            mParams.addRule(CENTER_VERTICAL);
            mParams.rightMargin = ViewUtil.INSTANCE.dp2px(5);
            mRelativeLayout.addView(mProgressBar, mParams);
            mProgressBar.setVisibility(View.VISIBLE);
        } else {
            mProgressBar.setVisibility(View.VISIBLE);
        }
        if (mRightTv != null) {
            // The right text stays non-clickable until dissmissProgress restores it, which blocks
            // repeated taps while loading.
            mRightTv.setClickable(false);
        }
    }
}
