/*
 * Card number input for bank card BIN recognition: an EditText with a clear icon above an error
 * line. Typing clears any shown error and toggles the clear icon. Focus changes are forwarded to
 * the listener given through setOnFocusChangeListener. BusinessCardUtil spaces the number up to a
 * length of 23, and getCardNumber strips those spaces again. The soft keyboard is shown through a
 * Runnable posted on this view, which is cancelled on hide and on detach so it cannot run after
 * the view leaves the window.
 */
package ctrip.android.pay.view.commonview;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ctrip.android.basebusiness.ui.svg.SVGImageView;
import ctrip.android.pay.R;
import ctrip.android.pay.business.bankcard.utils.BusinessCardUtil;
import ctrip.android.pay.foundation.util.Views;
import ctrip.foundation.imm.CtripInputMethodManager;
import ctrip.foundation.util.DeviceUtil;
import ctrip.foundation.util.StringUtil;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 银行卡BIN识别编辑框
 */
public class CardBinEditView extends LinearLayout {
    private EditText etCardNo;
    private SVGImageView ivClose;
    private RelativeLayout rlEditArea;
    private TextView tvError;
    private View.OnClickListener onClearViewClickListener;
    private View.OnFocusChangeListener focusListener;
    /**
     * Length limit handed to BusinessCardUtil.fillBankNumSpace together with the card EditText.
     */
    private int maxCardNoLength = 23;
    /**
     * True while an error text is shown; decides which background level setError applies.
     */
    private boolean error;

    /**
     * Drawable levels set on the edit area's background: 0 for the normal look, 1 for the error
     * look.
     */
    public static final int BACKGROUND_NORMAL = 0;
    public static final int BACKGROUND_ERROR = 1;

    @Retention(RetentionPolicy.SOURCE)
    public @interface Background{}


    public CardBinEditView(Context context) {
        this(context, null);
    }

    public CardBinEditView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CardBinEditView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        inflate(context, R.layout.pay_layout_card_bin, this);
        int padding = DeviceUtil.getPixelFromDip(15);
        setPadding(padding, padding, 0, DeviceUtil.getPixelFromDip(18));
        setBackgroundColor(Color.WHITE);
        setOrientation(VERTICAL);
        initViews();
        initActions();
    }

    private void initActions() {
        ivClose.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text also fires the text watcher, which hides the icon and clears
                // any error, before the outside listener runs.
                clearCardNumber();

                if (onClearViewClickListener != null) {
                    onClearViewClickListener.onClick(v);
                }
            }
        });

        etCardNo.setOnFocusChangeListener(new OnFocusChangeListener() {
           @Override
           public void onFocusChange(View v, boolean hasFocus) {
              if (focusListener != null) {
                  focusListener.onFocusChange(v, hasFocus);
              }
            }
        });

        etCardNo.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any edit removes the current error, so a message shown by setError lasts only
                // until the user types again.
                setError(null);
                Editable editable = etCardNo.getText();
                if (editable == null || StringUtil.emptyOrNull(editable.toString())) {
                    ivClose.setVisibility(GONE);
                } else {
                    ivClose.setVisibility(VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Setting a focus listener on the EditText replaces the one set above, so this is the one
        // that runs: it forwards the change and shows the clear icon only while the field is
        // focused and holds text.
        etCardNo.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
           public void onFocusChange(View v, boolean hasFocus) {
                if (focusListener != null) {
                    focusListener.onFocusChange(v, hasFocus);
                }
                String content = etCardNo.getText() == null ? null : etCardNo.getText().toString();
                if (hasFocus && !StringUtil.emptyOrNull(content)) {
                    ivClose.setVisibility(VISIBLE);
                } else {
                    ivClose.setVisibility(GONE);
                }
            }
        });

        BusinessCardUtil.INSTANCE.fillBankNumSpace(etCardNo, maxCardNoLength, false);
    }

    private void initViews() {
        etCardNo = Views.findViewById(this, R.id.pay_cardbin_et_card_no);
        ivClose = Views.findViewById(this, R.id.pay_cardbin_iv_close);
        rlEditArea = Views.findViewById(this, R.id.pay_cardbin_rl_edit_area);
        tvError = Views.findViewById(this, R.id.pay_cardbin_tv_error);
    }

    /**
     * Overridden so the listener is stored and called from the EditText's focus changes instead of
     * being registered on this layout itself.
     */
    @Override
    public void setOnFocusChangeListener(View.OnFocusChangeListener onFocusListener) {
        this.focusListener = onFocusListener;
    }


    public void setEditTextHint(String bankName) {
        if (etCardNo != null && !TextUtils.isEmpty(bankName)) {
            // The hint is the bank name followed by the fixed hint string; a null or empty name
            // leaves the current hint in place.
            etCardNo.setHint(bankName + getResources().getString(R.string.pay_frontPay_cardbin_hint));
        }
    }

    /**
     * 设置错误文案。为null不显示
     */
    public void setError(String error) {
        // Visibility is toggled on the error text's parent, and INVISIBLE rather than GONE keeps
        // its space, so the view's height doesn't change as errors come and go.
        ViewGroup errorLayout = (ViewGroup) tvError.getParent();
        if (StringUtil.emptyOrNull(error)) {
            errorLayout.setVisibility(INVISIBLE);
            this.error = false;
        } else {
            errorLayout.setVisibility(VISIBLE);
            this.error = true;
        }

        if (this.error) {
            tvError.setText(error);
            setBackground(BACKGROUND_ERROR);
        } else {
            setBackground(BACKGROUND_NORMAL);
        }
    }

    private void setBackground(@Background int index) {
        // Only the drawable's level changes here; the look for each level comes from the edit
        // area's background resource.
        rlEditArea.getBackground().setLevel(index);
    }

    public void setOnClearViewClickListener(View.OnClickListener listener) {
        this.onClearViewClickListener = listener;
    }

    public void clearCardNumber() {
        etCardNo.setText("");
    }

    public String getCardNumber() {
        // Removes the spaces added by the formatting, e.g. "6222 0212 3456" returns
        // "622202123456".
        return etCardNo.getText().toString().replace(" ", "");
    }

    public void hideSoftInput() {
        // Drops a pending show request first, so a delayed showSoftInput cannot reopen the
        // keyboard after this hide.
        removeCallbacks(inputMethodRunnable);
        CtripInputMethodManager.hideSoftInput(etCardNo);
    }

    public void showSoftInput() {
        showSoftInput(0);
    }

    public void showSoftInput(int delayMillis) {
        postDelayed(inputMethodRunnable, delayMillis);
    }

    /**
     * Only cursor visibility changes; the clear icon is shown only when editable and the field
     * holds text.
     */
    public void setEditable(boolean editable) {
        etCardNo.setCursorVisible(editable);
        if (editable && !StringUtil.emptyOrNull(etCardNo.getText().toString())) {
            ivClose.setVisibility(VISIBLE);
        } else {
            ivClose.setVisibility(GONE);
        }
    }

    private Runnable inputMethodRunnable = new Runnable() {
        @Override
        public void run() {
            CtripInputMethodManager.showSoftInput(etCardNo);
        }
    };

    @Override
    protected void onDetachedFromWindow() {
        // Cancels a pending keyboard request so it cannot run against a detached EditText.
        removeCallbacks(inputMethodRunnable);
        super.onDetachedFromWindow();
    }
}
