/*
 * Classifies pay-type bitmasks into third-party, union, digital-currency and third-module groups
 * by testing single bits. It also persists a one-off flag in key-value storage that records
 * whether the sign-contract prompt was shown. getThirdPayInterpolator picks a ThirdPayInterpolator
 * subclass from the selected third-party tag and passes it the listener, the request model and the
 * activity. getDCTitle reads a server text entry and falls back to a local string resource.
 */
package ctrip.android.pay.view.utils;

import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import ctrip.android.pay.R;
import ctrip.android.pay.business.listener.ThirdPayResponseListener;
import ctrip.android.pay.business.viewmodel.PaymentType;
import ctrip.android.pay.foundation.util.PayKVStorageUtil;
import ctrip.android.pay.foundation.util.PayLogUtil;
import ctrip.android.pay.sender.cachebean.PaymentCacheBean;
import ctrip.android.pay.view.interpolator.AliPayInterpolator;
import ctrip.android.pay.view.interpolator.BaiduWalletInteropolator;
import ctrip.android.pay.view.interpolator.CCBMobileInterpolator;
import ctrip.android.pay.view.interpolator.CmbPayInterpolator;
import ctrip.android.pay.view.interpolator.FriendPaysInterpolator;
import ctrip.android.pay.view.interpolator.QQWalletInterpolator;
import ctrip.android.pay.view.interpolator.ThirdPayInterpolator;
import ctrip.android.pay.view.interpolator.UnionPayInterpolator;
import ctrip.android.pay.view.interpolator.WeChatPayInterpolator;
import ctrip.android.pay.view.viewmodel.PayInfoModel;
import ctrip.foundation.FoundationContextHolder;
import ctrip.foundation.util.threadUtils.ThreadUtils;

public class OrdinaryPayThirdUtils {

    /**
     * A null model is not third-party. Otherwise the selected pay type decides, with bit 4 tested
     * both directly and inside the int overload.
     */
    public static boolean isThirdPay(PayInfoModel wrapInfo) {

        if (wrapInfo == null) {
            return false;
        }
        return isAliPay(wrapInfo) || isThirdPay(wrapInfo.selectPayType);
    }

    public static boolean isContainsAliPay(int payType) {

        return (payType & 4) != 0;
    }

    /**
     * Any single listed bit is enough. For example, 0x14 qualifies through bit 4, while 0x10 alone
     * does not qualify here.
     */
    public static boolean isThirdPay(int payType) {
        return (payType & 4) != 0
                || (payType & 8) != 0
                || (payType & 0x100) != 0
                || (payType & 0x400) != 0
                || (payType & 0x2000) != 0
                || (payType & 0x80000) != 0
                || (payType & 0x800) != 0
                || (payType & 0x20000) != 0
                || (payType & 0x10000) != 0
                || (payType & 0x8000) != 0
                || (payType & 0x4000) != 0
                || PaymentType.containPayType(payType, 268435456);
    }

    /**
     * Tests three bits that are also in isThirdPay, so any type that passes here also passes
     * isThirdPay.
     */
    public static boolean isUnionThirdPay(int payType) {
        return (payType & 0x20000) != 0
                || (payType & 0x10000) != 0
                || (payType & 0x8000) != 0;
    }

    public static boolean isDigitalCurrency(int payType) {
        // 数字货币
        if (payType < 0) {
            return false;
        }
        return PaymentType.containPayType(payType, 1048576);
    }

    public static boolean isThirdModule(int payType) {

        // Widens isThirdPay with digital currency and bits 0x10 and 0x80. For example, 0x80 is a
        // third module but not a third-party pay.
        return isThirdPay(payType) || isDigitalCurrency(payType) || (payType & 0x10) != 0 || (payType & 0x80) != 0;
    }

    public static boolean isAliPay(PayInfoModel wrapInfo) {

        return wrapInfo != null && (wrapInfo.selectPayType & 4) != 0;

    }

    /**
     * 设置为显示过支付宝委托代付的签约框
     */
    public static void saveAliPaySignContract() {

        // The write is posted to the IO thread and the call returns at once, so an
        // isShowedAliPaySignContract call made straight after may still read the default 0.
        ThreadUtils.runOnIOThread(() -> PayKVStorageUtil.INSTANCE.setInt("ctrip_payment_setting",
                "CTRIP_PAY_ALIPAY_SHOW_SIGN_CONTRACT", 1));
    }

    /**
     * 查询是否显示过支付宝委托代付的签约框
     */
    public static boolean isShowedAliPaySignContract() {

        return PayKVStorageUtil.INSTANCE.getInt("ctrip_payment_setting",
                "CTRIP_PAY_ALIPAY_SHOW_SIGN_CONTRACT", 0) == 1;
    }

    /**
     * 获取第三方支付的拦截器
     */
    public static ThirdPayInterpolator getThirdPayInterpolator(ThirdPayResponseListener listener, PaymentCacheBean payInfo,
                                                               FragmentActivity activity, boolean isDoInsteadPay) {
        // Returns null when the cache bean, activity or selected view model is missing, or when
        // the tag is -1.
        if (payInfo == null || activity == null || payInfo.selectThirdPayViewModel == null ||
                payInfo.selectThirdPayViewModel.tag == -1) {
            return null;
        }
        PayLogUtil.payLogDevTrace("o_pay_type_tag", payInfo.selectThirdPayViewModel.tag + "");
        ThirdPayInterpolator interpolator = null;
        // Each tag builds a new interpolator over the same request model. Tag 13 also receives the
        // repeat-submit content and tag 99 receives the whole cache bean. A tag not listed leaves
        // the result null.
        switch (payInfo.selectThirdPayViewModel.tag) {
            case 3:// 支付宝
                interpolator = new AliPayInterpolator(listener, payInfo.thirdPayRequestViewModel
                        , activity, isDoInsteadPay);
                break;
            case 4:// 微信
                interpolator = new WeChatPayInterpolator(listener, payInfo.thirdPayRequestViewModel, isDoInsteadPay);
                break;
            case 10: // 建行
                interpolator = new CCBMobileInterpolator(listener, payInfo.thirdPayRequestViewModel, activity, isDoInsteadPay);
                break;
            case 18: // 招行
                interpolator = new CmbPayInterpolator(listener, payInfo.thirdPayRequestViewModel, activity, isDoInsteadPay);
                break;
            case 7:// 百度
                interpolator = new BaiduWalletInteropolator(listener, payInfo.thirdPayRequestViewModel, activity, isDoInsteadPay);
                break;
            case 13:
                interpolator = new QQWalletInterpolator(payInfo.thirdPayRepeatSubmitContent, listener,
                        payInfo.thirdPayRequestViewModel, activity, isDoInsteadPay);
                break;
            case 99:// 亲友付
                interpolator = new FriendPaysInterpolator(activity, payInfo, listener, isDoInsteadPay);
                break;
            // Tags 16384 and 21 build the same interpolator with the task name "UnionPayTask".
            case 16384:
            case 21:
                interpolator = new UnionPayInterpolator("UnionPayTask", payInfo.thirdPayRequestViewModel
                        , activity, listener, isDoInsteadPay);
                break;
            case 14:
                interpolator = new UnionPayInterpolator("SamsungPay", payInfo.thirdPayRequestViewModel
                        , activity, listener, isDoInsteadPay);
                break;
            case 22:
                interpolator = new UnionPayInterpolator("MiPay", payInfo.thirdPayRequestViewModel
                        , activity, listener, isDoInsteadPay);
                break;
            case 19:
                interpolator = new UnionPayInterpolator("HuaweiPay", payInfo.thirdPayRequestViewModel
                        , activity, listener, isDoInsteadPay);
                break;
        }
        return interpolator;
    }

    public static String getDCTitle(PaymentCacheBean payInfo) {
        // An empty server text falls back to the bundled string resource. payInfo must be
        // non-null.
        String title = payInfo.getStringFromTextList("31000101-DigitalCurrency-001");
        if (TextUtils.isEmpty(title)) {
            title = FoundationContextHolder.context.getString(R.string.pay_third_digital_currency);
        }
        return title;
    }
}
