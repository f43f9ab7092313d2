/*
 * Third-party payment channels; ordinal values follow the declaration order, so reordering the
 * constants changes them.
 */
package ctrip.android.pay.sender.enumclass;

public enum CtripPayThirdType {

    /**
     * 支付宝支持移动网页支付
     */
    AliWapPay,
    /**
     * 支付宝快捷支付
     */
    AliQuickPay,
    /**
     * 支付宝支持订单信息拉起支付
     */
    AliCounterPay,

    WxPay,
    /** 百度钱包方式 */
    BaiDuWallet,
}
