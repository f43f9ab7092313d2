/*
 * Provides a notice panel that inflates the payment notice layout, shows text in its content view
 * and closes through a tinted close icon. Clicking the icon removes the fragment registered under
 * mDialogTag from mFragmentManager, so the panel is meant to sit inside a fragment shown under
 * that tag. Only the three-argument constructor sets both fields; the attribute-set constructors
 * leave them null unless they are assigned later.
 */
package ctrip.android.pay.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import ctrip.android.basebusiness.fragment.CtripFragmentExchangeController;
import ctrip.android.basebusiness.ui.svg.SVGImageView;
import ctrip.android.pay.R;
import ctrip.android.pay.business.utils.SVGUtil;
import ctrip.android.pay.foundation.util.ViewUtil;

public class PayPaymentNoticeDialog extends LinearLayout {
    public SVGImageView svgPaymentNoticeCancel;
    public TextView tvPaymentNoticeContent;
    public FragmentManager mFragmentManager;
    public String mDialogTag;

    public PayPaymentNoticeDialog(Context context, FragmentManager fragmentManager, String fragmentTag) {
        super(context);
        this.mFragmentManager = fragmentManager;
        this.mDialogTag = fragmentTag;
        initViews(context);
    }

    public PayPaymentNoticeDialog(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public PayPaymentNoticeDialog(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    private void initViews(Context context) {
        // Inflated with a null root, so the layout's own root parameters are dropped and addView
        // below applies this LinearLayout's defaults.
        View contentView = LayoutInflater.from(context).inflate(R.layout.payv2_payment_notice_dialog, null);
        svgPaymentNoticeCancel = contentView.findViewById(R.id.pavv2_svgPaymentNoticeCancel);
        tvPaymentNoticeContent = contentView.findViewById(R.id.payv2_tvPaymentNoticeContent);
        SVGUtil.setColorSelector(context, svgPaymentNoticeCancel, R.color.pay_btn_arrow_blue, R.raw.payv2_btn_refund_cancel_svg_v2,
                R.color.pay_color_999999, R.raw.payv2_btn_refund_cancel_svg_v2);
        svgPaymentNoticeCancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                CtripFragmentExchangeController.removeFragment(mFragmentManager, mDialogTag);
            }
        });
        // FrameLayout parameters center the panel with 15dp side margins; they take effect when
        // the parent is a FrameLayout.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        params.leftMargin = ViewUtil.INSTANCE.dp2px(15.0F);
        params.rightMargin = ViewUtil.INSTANCE.dp2px(15.0F);
        setLayoutParams(params);
        addView(contentView);
    }

    /**
     * Null or empty text is ignored, leaving whatever the content view showed before.
     */
    public void setTvPaymentNoticeContent(String noticeContent) {
        if (!TextUtils.isEmpty(noticeContent)) {
            tvPaymentNoticeContent.setText(noticeContent);
        }
    }
}
