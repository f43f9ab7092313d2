/*
 * String track codes for the payment flow. They cover back-press interception on the
 * payment-method page (alert shown, cancel to stay, confirm to leave), each with a "_new" variant,
 * plus two bind-card errors and bank maintenance.
 */
package ctrip.android.pay.business.constant;

/**
 * Holds only compile-time constants, so code that uses them gets the literal string inlined and
 * needs no instance.
 */
public class TrackCodeConst {
    // 选择支付方式页面返回拦截正式
    public static final String CODE_PAY_WAY_BACK_ALERT = "pay_payway_back_alert";
    // 选择支付方式页面返回拦截正式-新
    public static final String CODE_PAY_WAY_BACK_ALERT_NEW = "pay_payway_back_alert_new";
    // 选择支付方式页面返回拦截正式取消离开
    public static final String CODE_PAY_WAY_BACK_CANCEL = "c_pay_payway_back_cancel";
    // 选择支付方式页面返回拦截正式取消离开-新
    public static final String CODE_PAY_WAY_BACK_CANCEL_NEW = "c_pay_payway_back_cancel_new";
    // 选择支付方式页面返回拦截正式确定离开
    public static final String CODE_PAY_WAY_BACK_CONTINUE = "c_pay_payway_back_continue";
    // 选择支付方式页面返回拦截正式确定离开-新
    public static final String CODE_PAY_WAY_BACK_CONTINUE_NEW = "c_pay_payway_back_continue_new";

    //绑卡错误1
    public static final String CODE_FRONT_PAY_BIND_CARD_ERROR = "c_pay_error_bin1_new";
    //绑卡错误2
    public static final String CODE_FRONT_PAY_BIND_CARD_UNAVAILABLE = "c_pay_error_bin2_new";

    // 银行维护-新
    public static final String CODE_FRONT_PAY_BANK_MAINTENANCE_NEW = "c_pay_bank_maintenance_new";
}
