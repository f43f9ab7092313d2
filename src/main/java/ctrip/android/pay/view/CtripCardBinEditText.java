/*
 * Wraps a keyboard-aware edit text and a 20dp SVG icon to its right in a RelativeLayout, for
 * entering a card number. The constructor reads the XML attributes, adds the icon first so the
 * edit text can be placed LEFT_OF it, then attaches the internal text watcher and the focus and
 * click listeners. The internal watcher switches the icon between a delete icon while text is
 * present and, when the text is empty, either hiding it or showing a scan-card icon. Every watcher
 * event is then forwarded to mExternTextWatch when it is set. Clicks on the edit text go to the
 * listener given to setOnClickListener.
 */
package ctrip.android.pay.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;

import ctrip.android.basebusiness.ui.keyboard.CtripKeyboardEditText;
import ctrip.android.basebusiness.ui.svg.SVGImageView;
import ctrip.android.pay.R;
import ctrip.android.pay.business.utils.SVGUtil;
import ctrip.android.pay.foundation.util.ViewUtil;

public class CtripCardBinEditText extends RelativeLayout {

    /**
     * The icon's view id; the edit text's LEFT_OF rule refers to it, so it must stay unique among
     * this layout's children.
     */
    protected static final int ID_CLEAR_BUTTON = 0x111;

    /**
     * Used as the default length filter and as the upper limit that setInputMaxLength accepts.
     */
    private static final int DEFAULT_INPUT_MAX_LENGTH = 300;// 默认最大长度

    private static final int EDITTEXT_HINT_COLOR = R.color.pay_color_d8d8d8;

    private static final int EDITTEXT_DEFAULT_STYLE = R.style.pay_20_333333;

    private int nEditStyle;

    private int nEditBackground;

    private String mHintValue = "";// hint内容

    private int nHintColor;// hint颜色

    private CtripKeyboardEditText mEditText;

    private SVGImageView mCleanImg;

    private OnClickListener mOnClickListener;

    private TextWatcher mExternTextWatch = null;

    private boolean mIsFromDebit;//是否是提供给借记卡使用

    private boolean mIsSupportCardIO = true;// 借记卡和储蓄卡输前默认使用是cardIO

    /**
     * True means the next non-empty text must apply the delete icon styling. It is cleared once
     * that is done and set again when the text empties, so the styling runs once per
     * empty-to-non-empty change, not on every keystroke.
     */
    private boolean mNeedSetCleanImg = true;// clean image color

    private OnClickListener mCleanListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            // Only a click whose source is an EditText is forwarded; this listener is attached to
            // the inner editor.
            if (view instanceof EditText) {
                if (mOnClickListener != null) {
                    mOnClickListener.onClick(view);
                }
            }
        }
    };

    private OnFocusChangeListener mEditorFocusChangedListener = new OnFocusChangeListener() {


        @Override
        public void onFocusChange(View view, boolean hasFocus) {
            // Mirrors the editor's focus onto this container's selected state, so a selector
            // background on the container can show focus.
            setSelected(hasFocus);
        }
    };

    private int nMaxLength = DEFAULT_INPUT_MAX_LENGTH;// 默认最大长度

    private TextWatcher mTextWatch = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (mExternTextWatch != null) {
                mExternTextWatch.onTextChanged(s, start, before, count);
            }

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            if (mExternTextWatch != null) {
                mExternTextWatch.beforeTextChanged(s, start, count, after);
            }

        }

        @Override
        public void afterTextChanged(Editable s) {

            // For example, typing the first digit into an empty field shows the delete icon;
            // further digits skip the block because mNeedSetCleanImg is already false.
            if (s.length() > 0) {
                if (mNeedSetCleanImg) {
                    showClearButton(true);
                    mCleanImg.setSvgPaintColor(getResources().getColor(R.color.pay_color_eeeeee));
                    mCleanImg.setSvgSrc(R.raw.pay_draw_delete_icon, getContext());
                    setClearImgPressColorSelector();
                    mNeedSetCleanImg = false;
                }
            } else {
                mNeedSetCleanImg = true;
                // For debit use the icon is hidden, and callers supply their own image through
                // setCleanImg.
                if (mIsFromDebit) {
                    // 是借记卡，单独提供set clean picture的接口
                    showClearButton(false);
                } else {
                    if (mIsSupportCardIO) {
                        // 显示扫描银行卡图标
                        mCleanImg.setSvgPaintColor(getResources().getColor(R.color.pay_btn_arrow_blue));
                        mCleanImg.setSvgSrc(R.raw.payv2_icon_scan_card_camra_svg, getContext());
                        // Clears any touch listener left on the icon, such as one set while the
                        // delete icon was shown.
                        mCleanImg.setOnTouchListener(null);

                    } else {
                        showClearButton(false);
                    }
                }
            }

            // The external watcher runs after the icon has been updated for the new text.
            if (mExternTextWatch != null) {
                mExternTextWatch.afterTextChanged(s);
            }

        }
    };

    public CtripCardBinEditText(Context context) {
        this(context, null);
    }

    public CtripCardBinEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Set before reading the attributes; with null attrs, initFromAttributes leaves this
        // default in place.
        nHintColor = EDITTEXT_HINT_COLOR;
        // 1.节取属性
        initFromAttributes(context, attrs);
        // 2.设置背景
        if (nEditBackground > 0) {
            setBackgroundResource(nEditBackground);
        }
        // 3.设置清除图标
        mCleanImg = new SVGImageView(context);
        mCleanImg.setId(ID_CLEAR_BUTTON);
        RelativeLayout.LayoutParams imgParam = new RelativeLayout.LayoutParams(ViewUtil.INSTANCE.dp2px(20),
            ViewUtil.INSTANCE.dp2px(20));
        imgParam.addRule(ALIGN_PARENT_RIGHT);
        imgParam.addRule(CENTER_VERTICAL);
        // These margins are raw pixels, not dp.
        imgParam.leftMargin = 2;
        imgParam.rightMargin = 2;
        addView(mCleanImg, imgParam);
        // 4.设置输入框
        mEditText = new CtripKeyboardEditText(context);
        mEditText.setBackgroundResource(0);// textview的背景是透明的
        mEditText.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        mEditText.setTextAppearance(getContext(), nEditStyle);// 设置textview的字体
        mEditText.setHint(mHintValue);
        mEditText.setInputType(InputType.TYPE_CLASS_TEXT);// 默认为字符
        mEditText.setPadding(ViewUtil.INSTANCE.dp2px(2), 0, ViewUtil.INSTANCE.dp2px(2), 0);
        // nHintColor holds a color resource id, resolved to a color value here.
        setEditorHintColor(getResources().getColor(nHintColor));
        // The attribute value is applied as read, without the 0 to 300 check that
        // setInputMaxLength makes.
        mEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(nMaxLength)});// 过滤器，设置阀门
        RelativeLayout.LayoutParams editParam = new RelativeLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        editParam.addRule(LEFT_OF, ID_CLEAR_BUTTON);
        editParam.addRule(CENTER_VERTICAL);
        addView(mEditText, editParam);

        // The watcher's icon logic first runs on the first text change, not during construction.
        mEditText.addTextChangedListener(mTextWatch);
        mEditText.setOnFocusChangeListener(mEditorFocusChangedListener);
        mEditText.setOnClickListener(mCleanListener);

    }

    // 节取属性
    private void initFromAttributes(Context context, AttributeSet attrs) {
        // Each attribute falls back to its default when absent; getString gives null when no hint
        // is set.
        if (attrs != null) {
            TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.PayCtripCardBinEditText);
            nEditStyle = ta.getResourceId(R.styleable.PayCtripCardBinEditText_pay_card_bin_edit_appearance, EDITTEXT_DEFAULT_STYLE);
            nEditBackground = ta.getResourceId(R.styleable.PayCtripCardBinEditText_pay_card_bin_edit_background, 0);
            mHintValue = ta.getString(R.styleable.PayCtripCardBinEditText_pay_card_bin_edit_hint_value);
            nHintColor = ta.getResourceId(R.styleable.PayCtripCardBinEditText_pay_card_bin_edit_hint_color, EDITTEXT_HINT_COLOR);
            nMaxLength = ta.getInt(R.styleable.PayCtripCardBinEditText_pay_card_bin_edit_maxLength, DEFAULT_INPUT_MAX_LENGTH);
            ta.recycle();

        } else {
            nEditStyle = EDITTEXT_DEFAULT_STYLE;
            // A null hint passed to setHint shows no hint text.
            mHintValue = null;
            nMaxLength = DEFAULT_INPUT_MAX_LENGTH;
        }

    }

    /***
     * 开放清除图标的点击事件监听器
     *
     * @param listener
     */
    public void setCleanImgOnClickListener(OnClickListener listener) {
        // Icon clicks go straight to this listener, separate from the editor click path.
        mCleanImg.setOnClickListener(listener);
    }

    /**
     * 获取edittext的内容
     */
    public String getEditorText() {
        return mEditText.getText().toString();
    }

    public void setBackground(int id) {
        setBackgroundResource(id);
    }

    /**
     * 设置edittext的内容
     *
     * @param content
     */
    public void setEditorText(CharSequence content) {
        mEditText.setText(content);
    }

    /**
     * 设置内部EditText的输入类型
     *
     * @param inputType
     */
    public void setInputType(int inputType) {
        mEditText.setInputType(inputType);
    }

    /**
     * 设置内部EditText的最大输入长度
     *
     * @param maxLength
     */
    public void setInputMaxLength(int maxLength) {
        // Out-of-range values are ignored and the previous filter stays. A value of 0 is accepted
        // and blocks all input. The new array replaces every existing filter on the editor.
        if (maxLength < 0 || maxLength > DEFAULT_INPUT_MAX_LENGTH)
            return;
        mEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});// 过滤器，设置阀门
    }

    @Override
    public void setOnClickListener(OnClickListener l) {
        // Not passed to super, so the container itself gets no click listener; the stored listener
        // is called only when the inner editor is clicked.
        mOnClickListener = l;
    }

    /**
     * 获取EditText
     */
    public EditText getmEditText() {
        return mEditText;
    }

    /**
     * 设置edittext的hint color
     *
     * @param color
     */
    public void setEditorHintColor(int color) {
        mEditText.setHintTextColor(color);
    }


    /**
     * 移动edittext的光标
     *
     * @param index
     */
    public void setSelection(int index) {
        mEditText.setSelection(index);
    }

    /**
     * 设置 edittext 清除图标
     */
    public void setCleanImg(int drawableColorId, int drawableId) {
        // Changes only the image and its color, not visibility; in debit mode the icon is hidden
        // on empty text until showClearButton(true) is called.
        mCleanImg.setSvgPaintColor(getResources().getColor(drawableColorId));
        mCleanImg.setSvgSrc(drawableId, getContext());
    }

    /**
     * 是否是借记卡
     */
    public void setIsFromDebit(boolean isFromDebit) {
        mIsFromDebit = isFromDebit;
    }

    /**
     * 是否显示edittext clean
     */
    public void showClearButton(boolean isShow) {
        int showValue = isShow ? View.VISIBLE : View.GONE;
        mCleanImg.setVisibility(showValue);
    }

    /**
     * 借记卡和储蓄卡输入号码是否是支持输入cardIO
     */
    public void setIsSupportCardIO(boolean isSupport) {
        mIsSupportCardIO = isSupport;
    }

    public void setClearImgPressColorSelector() {
        // Gives the delete icon one color while pressed and another otherwise, using the same SVG
        // for both states.
        SVGUtil.setColorSelector(getContext(), mCleanImg, R.color.ui_clear_grey_pressed, R.raw.pay_draw_delete_icon, R.color.ui_edit_hint, R.raw.pay_draw_delete_icon);
    }
}
