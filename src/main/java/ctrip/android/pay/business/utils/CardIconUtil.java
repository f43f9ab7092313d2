/*
 * Resolves and draws bank card logos. getCardPayLogo builds a PayLogo from a bank key, using the
 * local mapping first and otherwise a PNG URL. setBankCardIcon puts a PayLogo into an ImageView,
 * trying sources in this order: SVG resource, PNG resource, URL, then the default bank icon.
 * getBankLogoSvgColor maps known raw SVG resource IDs to their color values.
 */
package ctrip.android.pay.business.utils;

import android.content.Context;
import android.widget.ImageView;

import ctrip.android.basebusiness.ui.svg.SVGImageView;
import ctrip.android.pay.business.R;
import ctrip.android.pay.business.viewmodel.PayLogo;
import ctrip.foundation.util.StringUtil;

public class CardIconUtil {
    public static void setBankCardIcon(Context context, PayLogo logo, ImageView bankIcon) {
        // With a null logo or view, the call does nothing and leaves the view's current image in
        // place.
        if (logo == null || bankIcon == null) {
            return;
        }
        // The SVG is used only when the view is an SVGImageView. Otherwise the code falls through
        // to the PNG or URL even if svgResId is set.
        if (logo.svgResId > 0 && bankIcon instanceof SVGImageView) {
            SVGImageView iconSvg = (SVGImageView) bankIcon;
            iconSvg.setSvgPaintColor(logo.svgColor);
            iconSvg.setSvgSrc(logo.svgResId, context);
        } else if (logo.pngResId > 0) {
            bankIcon.setImageResource(logo.pngResId);
        } else if (!StringUtil.emptyOrNull(logo.url)) {
            ImageUtils.displayImage(logo.url, bankIcon);
        } else {
            bankIcon.setImageResource(R.drawable.pay_ico_bank_default);
        }
    }

    public static int getBankLogoSvgColor(int logoId, Context context) {
        // Returns 0 for a non-positive ID or a null context. An ID not matched by the chain below
        // also returns 0.
        if (logoId <= 0 || context == null) {
            return 0;
        }
        int returnId = 0;
        if (logoId == R.raw.pay_ico_bank_abc) {
            returnId = context.getResources().getColor(R.color.color_pay_ico_bank_abc);
        } else if (logoId == R.raw.pay_ico_bank_bjbank) {
            returnId = context.getResources().getColor(R.color.color_pay_ico_bank_bjbank);
        } else if (logoId == R.raw.pay_ico_bank_boc) {
            returnId = context.getResources().getColor(R.color.color_pay_ico_bank_boc);
        } else if (logoId == R.raw.pay_ico_bank_ccb) {
            returnId = context.getResources().getColor(R.color.color_pay_ico_bank_ccb);
        } else if (logoId == R.raw.pay_ico_bank_cib) {
            returnId = context.getResources().getColor(R.color.color_pay_ico_bank_cib);
        } else if (logoId == R.raw.pay_ico_bank_citic) {
            returnId = context.getResources().getColor(R.color.color_pay_ico_bank_citic);
        } else if (logoId == R.raw.pay_ico_bank_cmb) {
            returnId = context.getResources().getColor(R.color.color_pay_ico_bank_cmb);
        } else if (logoId == R.raw.pay_ico_bank_comm) {
            returnId = context.getResources().getColor(R.color.color_pay_ico_bank_comm);
        } else if (logoId == R.raw.pay_ico_bank_dc) {
            returnId = context.getResources().getColor(R.color.color_pay_ico_bank_dc);
        } else if (logoId == R.raw.pay_ico_bank_hxb) {
            returnId = context.getResources().getColor(R.color.color_pay_ico_bank_hxb);
        } else if (logoId == R.raw.pay_ico_bank_icbc) {
            returnId = context.getResources().getColor(R.color.color_pay_ico_bank_icbc);
        } else if (logoId == R.raw.pay_ico_bank_njcb) {
            returnId = context.getResources().getColor(R.color.color_pay_ico_bank_njcb);
        } else if (logoId == R.raw.pay_ico_bank_psbc) {
            returnId = context.getResources().getColor(R.color.color_pay_ico_bank_psbc);
        } else if (logoId == R.raw.pay_ico_bank_spdb) {
            returnId = context.getResources().getColor(R.color.color_pay_ico_bank_spdb);
        }
        return returnId;
    }

    public static PayLogo getCardPayLogo(String bankKey, String url) {
        PayLogo payLogo;
        // An empty or null key gives the default bank drawable as a PNG logo.
        if (StringUtil.emptyOrNull(bankKey)) {
            payLogo = new PayLogo();
            payLogo.pngResId = R.drawable.pay_ico_bank_default;
        } else {
            // If the local mapping has no logo for the key, a URL is built from the base and the
            // key. For example, base "base/" and key "abc" give "base/pay_ico_bank_abc.png". A
            // null base becomes the text "null" in the string.
            payLogo = LocalCardMapping.INSTANCE.makePayLogo(bankKey);
            if (payLogo == null) {
                payLogo = new PayLogo();
                payLogo.url = url + "pay_ico_bank_" + bankKey + ".png";
            }
        }
        return payLogo;
    }
}
