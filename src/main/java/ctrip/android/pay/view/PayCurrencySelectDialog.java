/*
 * Builds a currency choice panel for a payment that lets the user pick between two rows, the DCC
 * row and the EDC row, and then confirm. The constructors inflate the layout and bind the child
 * views. The host then fills in text with setCopywriter, setCurrencySelectInfo, setServiceCharge
 * and setTotalPay, and switches between the selection layout and the fee summary layout with
 * setCurrencySelectVisible. In selection mode a tap on either row goes through updateSvgStatus,
 * which selects that row, clears the other, swaps their icons via updateSvgBackground and enables
 * the confirm button on the first tap. The selected flags of the two SVG views are the only record
 * of the choice, and getSelectCurrency reads them back.
 */
package ctrip.android.pay.view;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.TextAppearanceSpan;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ctrip.android.basebusiness.ui.svg.SVGImageView;
import ctrip.android.pay.R;
import ctrip.android.pay.foundation.http.model.KeyValueItem;
import ctrip.android.pay.foundation.util.PayAmountUtils;
import ctrip.android.pay.foundation.util.ViewUtil;
import ctrip.android.pay.http.model.DccInfo;

import java.util.List;

/**
 * 货币选择弹框
 */
public class PayCurrencySelectDialog extends RelativeLayout {

    /**
     * Set by the first call to updateSvgStatus and not cleared anywhere here, so the confirm
     * button is enabled and given its listener by that path only once.
     */
    private boolean hasSelectCurrency = false;

    /**
     * Codes returned by getSelectCurrency: 1 when only the DCC row is selected, 2 when only the
     * EDC row is.
     */
    private final int DCC_SELECT = 1;
    private final int EDC_SELECT = 2;

    /**
     * 货币选择提示
     */
    private TextView tvHint;

    /**
     * 选择提示
     */
    private LinearLayout llSelectHint;

    /**
     * 手续费提示
     */
    private TextView tvCopywriterOne;

    /**
     * 关闭按钮
     */
    private ImageButton cancelImageBtn;

    /**
     * 手续费layout
     */
    private RelativeLayout serviceChargeContent;

    /**
     * 手续费值
     */
    private TextView serviceCharge;

    /**
     * 汇总金额
     */
    private TextView totalPay;

    /**
     * 人民币选择
     */
    private RelativeLayout rlDCCSelect;

    /**
     * 人民币选择按钮
     */
    private SVGImageView svgDCCStatus;

    /**
     * 人民币代码
     */
    private TextView tvDCC;

    /**
     * 人民币金额
     */
    private TextView tvDCCAmount;

    /**
     * 人民币汇率
     */
    private TextView tvDCCExchangeRate;

    /**
     * 外币选择
     */
    private RelativeLayout rlEDCSelect;

    /**
     * 外币选择按钮
     */
    private SVGImageView svgEDCStatus;

    /**
     * 外币代码
     */
    private TextView tvEDC;

    /**
     * 外币金额
     */
    private TextView tvEDCAmount;

    /**
     * 确认提交按钮
     */
    private TextView confirmSubmit;

    /**
     * 选择货币提示
     */
    private TextView tvCopywriterTwo;

    /**
     * Every constructor runs initViews, so the view fields are bound before any setter can be
     * called.
     */
    public PayCurrencySelectDialog(Context context) {
        super(context);
        initViews(context);
    }

    public PayCurrencySelectDialog(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public PayCurrencySelectDialog(Context context, AttributeSet attrs,
                                   int defStyle) {
        super(context, attrs, defStyle);
        initViews(context);
    }

    private void initViews(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflated without a parent, so the layout root's own params are dropped and the view is
        // added below as a child of this layout.
        View v = inflater.inflate(R.layout.payv2_currency_select_dialog, null);

        cancelImageBtn = (ImageButton)v.findViewById(R.id.payv2_ib_cancel);
        tvHint = (TextView)v.findViewById(R.id.payv2_tv_hint);
        llSelectHint = (LinearLayout)v.findViewById(R.id.payv2_ll_select_hint);
        tvCopywriterOne = (TextView) v.findViewById(R.id.tv_copywriter_one);
        serviceChargeContent = (RelativeLayout)v.findViewById(R.id.payv2_rl_service_charge_content);
        serviceCharge = (TextView)v.findViewById(R.id.payv2_tv_service_charge);
        totalPay = (TextView)v.findViewById(R.id.payv2_tv_total_pay);
        rlDCCSelect = (RelativeLayout)v.findViewById(R.id.payv2_rl_dcc_select);
        svgDCCStatus = (SVGImageView)v.findViewById(R.id.payv2_svg_dcc_status);
        tvDCC = (TextView)v.findViewById(R.id.payv2_tv_dcc);
        tvDCCAmount = (TextView)v.findViewById(R.id.payv2_tv_dcc_amount);
        tvDCCExchangeRate = (TextView)v.findViewById(R.id.payv2_tv_dcc_exchange_rate);
        rlEDCSelect = (RelativeLayout)v.findViewById(R.id.payv2_rl_edc_select);
        svgEDCStatus = (SVGImageView)v.findViewById(R.id.payv2_svg_edc_status);
        tvEDC = (TextView)v.findViewById(R.id.payv2_tv_edc);
        tvEDCAmount = (TextView)v.findViewById(R.id.payv2_tv_edc_amount);
        confirmSubmit = (TextView) v.findViewById(R.id.payv2_tv_confirm_submit);
        tvCopywriterTwo = (TextView) v.findViewById(R.id.payv2_tv_copywriter_two);

        // Initial tint for both status icons; selection mode repaints them with another colour at
        // the same time as it resets their icons.
        svgDCCStatus.setSvgPaintColor(getContext().getResources().getColor(R.color.color_72aef3));
        svgEDCStatus.setSvgPaintColor(getContext().getResources().getColor(R.color.color_72aef3));

        // Params set on this view itself: full width, wrapped height, centred, with 15dp on each
        // side, taking effect when the host is a FrameLayout.
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        lp.leftMargin = (int)ViewUtil.INSTANCE.dp2px(15f);
        lp.rightMargin = (int)ViewUtil.INSTANCE.dp2px(15f);

        setLayoutParams(lp);
        addView(v);

    }

    /**
     * Needs at least two entries: entry 0 is a template whose {0} is replaced by the fee rate, and
     * entry 1 is the prompt shown during currency selection. With fewer entries nothing changes. A
     * zero or negative initialServiceCharge hides the fee line instead of filling it.
     */
    public void setCopywriter(List<KeyValueItem> copywriterList, String rate, int initialServiceCharge) {
        if (copywriterList == null || copywriterList.size() <= 1) {
            return;
        }

        if (tvCopywriterOne != null) {
            if (initialServiceCharge > 0) {
                // The rate text plus a percent sign; for example, if PayUtil.getChargeContent
                // returned "1.5", this is "1.5%".
                String promotionText = PayUtil.getChargeContent(rate) + "%";
                String copywriter = copywriterList.get(0).value;
                if (!TextUtils.isEmpty(copywriter)) {
                    String copywriterNormal = copywriter.replace("{0}" , promotionText);
                    // The span covers the first occurrence of the rate text: for the template "Fee
                    // {0} applies" the result is "Fee 1.5% applies", and the span runs from index
                    // 4 to 8, styled with payV2_foreign_charge_txt.
                    int keyWordStartIndex = copywriterNormal.indexOf(promotionText);
                    int keyWordEndIndex = keyWordStartIndex + promotionText.length();
                    SpannableString spannableString = new SpannableString(copywriterNormal);
                    spannableString.setSpan(new TextAppearanceSpan(getContext() , R.style.payV2_foreign_charge_txt),
                            keyWordStartIndex, keyWordEndIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    tvCopywriterOne.setText(spannableString);
                }
            } else {
                tvCopywriterOne.setVisibility(GONE);
            }
        }
        if (tvCopywriterTwo != null) {
            tvCopywriterTwo.setText(copywriterList.get(1).value);
        }
    }

    /**
     * Fills the fee value shown in the fee summary layout; the call does nothing if the view was
     * not found in the layout.
     */
    public void setServiceCharge(CharSequence sql) {
        if (serviceCharge != null) {
            serviceCharge.setText(sql);
        }
    }

    public void setTotalPay(CharSequence total) {
        if (totalPay != null) {
            totalPay.setText(total);
        }
    }

    /**
     * Needs at least two entries. Entry 0 fills the DCC row with its currency, amount and notify
     * text, and entry 1 fills the EDC row with currency and amount only. Each amount string is
     * parsed as a long and formatted by PayAmountUtils.toDecimalString, so a non-numeric or null
     * amount makes Long.parseLong throw NumberFormatException.
     */
    public void setCurrencySelectInfo(List<DccInfo> dccInfoList) {
        if (dccInfoList == null || dccInfoList.size() <= 1) {
            return;
        }
        if (tvDCC != null) {
            tvDCC.setText(dccInfoList.get(0).currency);
        }
        if (tvDCCAmount != null) {
            tvDCCAmount.setText(PayAmountUtils.INSTANCE.toDecimalString(Long.parseLong(dccInfoList.get(0).amount)));
        }
        if (tvDCCExchangeRate != null) {
            tvDCCExchangeRate.setText(dccInfoList.get(0).notifyText);
        }
        if (tvEDC != null) {
            tvEDC.setText(dccInfoList.get(1).currency);
        }
        if (tvEDCAmount != null) {
            tvEDCAmount.setText(PayAmountUtils.INSTANCE.toDecimalString(Long.parseLong(dccInfoList.get(1).amount)));
        }
    }

    /**
     * Only passes the caller's listener to the close button; nothing here hides the panel.
     */
    public void setOnCancelListener(OnClickListener onClickListener) {
        if(cancelImageBtn != null) {
            cancelImageBtn.setOnClickListener(onClickListener);
        }
    }

    /**
     * With true, shows the selection layout: both currency rows, the select hint and the second
     * prompt, with the fee block hidden and the confirm button greyed and unclickable until a row
     * is tapped. The listener is handed on so updateSvgStatus can attach it to the confirm button.
     * With false, shows the fee summary layout with the rows hidden and the confirm button enabled
     * and wired to the listener at once.
     */
    public void setCurrencySelectVisible(boolean isShow, final OnClickListener listener) {
        if (isShow) {
            // 货币选择提示
            tvHint.setVisibility(GONE);
            // 支持货币提示
            llSelectHint.setVisibility(VISIBLE);
            // 选择货币提示
            tvCopywriterTwo.setVisibility(VISIBLE);
            // 手续费信息
            serviceChargeContent.setVisibility(GONE);
            // 人民币选择
            rlDCCSelect.setVisibility(VISIBLE);
            // 外币选择
            rlEDCSelect.setVisibility(VISIBLE);
            // 确认提交
            confirmSubmit.setClickable(false);
            confirmSubmit.setTextColor(Color.parseColor("#dcdcdc"));
            confirmSubmit.setBackgroundResource(R.drawable.payv2_currency_select_btn_off);

            svgDCCStatus.setSvgPaintColor(Color.parseColor("#099fde"));
            // Both rows start with the unchecked icon; this block does not touch their selected
            // flags.
            svgDCCStatus.setSvgSrc(R.raw.payv2_quick_uncheck, getContext());
            rlDCCSelect.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    updateSvgStatus(true, false, listener);
                }
            });

            svgEDCStatus.setSvgPaintColor(Color.parseColor("#099fde"));
            svgEDCStatus.setSvgSrc(R.raw.payv2_quick_uncheck, getContext());
            rlEDCSelect.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    updateSvgStatus(false, true, listener);
                }
            });

        } else {
            tvHint.setVisibility(VISIBLE);
            llSelectHint.setVisibility(GONE);
            tvCopywriterTwo.setVisibility(GONE);
            serviceChargeContent.setVisibility(VISIBLE);
            rlDCCSelect.setVisibility(GONE);
            rlEDCSelect.setVisibility(GONE);
            confirmSubmit.setClickable(true);
            confirmSubmit.setTextColor(Color.WHITE);
            confirmSubmit.setBackgroundResource(R.drawable.payv2_currency_selector);
            confirmSubmit.setOnClickListener(listener);
        }
    }

    /**
     * The dcc and edc flags name the row that was tapped. A tap on a row that is already selected
     * changes nothing; otherwise that row is selected, the other is cleared, and
     * updateSvgBackground swaps the icons. For example, with EDC selected, a DCC tap calls
     * updateSvgBackground(true, false, true, true), giving DCC the check icon and EDC the uncheck
     * icon.
     */
    public void updateSvgStatus(boolean dcc, boolean edc, OnClickListener listener) {
        if (dcc && !svgDCCStatus.isSelected()) {
            if (svgEDCStatus.isSelected()) {
                updateSvgBackground(true, false, true, true);
                svgDCCStatus.setSelected(true);
                svgEDCStatus.setSelected(false);
            } else {
                updateSvgBackground(true, false, false, false);
                svgDCCStatus.setSelected(true);
            }
        }
        if (edc && !svgEDCStatus.isSelected()) {
            if (svgDCCStatus.isSelected()) {
                updateSvgBackground(true, true, true, false);
                svgEDCStatus.setSelected(true);
                svgDCCStatus.setSelected(false);
            } else {
                updateSvgBackground(false, false, true, false);
                svgEDCStatus.setSelected(true);
            }
        }
        // Only the first call enables the confirm button and attaches the listener; later taps
        // keep that state.
        if (!hasSelectCurrency) {
            confirmSubmit.setClickable(true);
            confirmSubmit.setTextColor(Color.WHITE);
            confirmSubmit.setBackgroundResource(R.drawable.payv2_currency_selector);
            confirmSubmit.setOnClickListener(listener);
        }
        hasSelectCurrency = true;
    }


    /**
     * For each row whose flag is true, the paired selected flag picks the icon: true sets the
     * unchecked icon and false the checked one, so the flag tells whether the row was selected
     * before the change.
     */
    public void updateSvgBackground(boolean dcc, boolean dccSelected, boolean edc, boolean edcSelected) {
        if (dcc) {
            if (dccSelected) {
                svgDCCStatus.setSvgSrc(R.raw.payv2_quick_uncheck, getContext());
            } else {
                svgDCCStatus.setSvgSrc(R.raw.payv2_quick_check, getContext());
            }
        }
        if (edc) {
            if (edcSelected) {
                svgEDCStatus.setSvgSrc(R.raw.payv2_quick_uncheck, getContext());
            } else {
                svgEDCStatus.setSvgSrc(R.raw.payv2_quick_check, getContext());
            }
        }
    }

    /**
     * 获取用户当前选择的货币
     */
    public int getSelectCurrency() {
        // Returns 0 when neither row is selected, as before the first tap, or when both are.
        if (svgDCCStatus.isSelected() && !svgEDCStatus.isSelected()) {
            return DCC_SELECT;
        } else if (!svgDCCStatus.isSelected() && svgEDCStatus.isSelected()) {
            return EDC_SELECT;
        } else {
            return 0;
        }
    }
}
