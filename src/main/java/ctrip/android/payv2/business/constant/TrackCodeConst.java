/*
 * String keys for tracking events in the lightweight payment frame: an alert shown when backing
 * out of the payment-way screen with its continue and cancel choices, in an older and a _new set,
 * plus error codes for the new risk-control flow.
 */
package ctrip.android.payv2.business.constant;

/**
 * 浅框中用的trackCode
 */
public class TrackCodeConst {
    /**
     * Alert keys carry no c_ prefix, unlike the continue and cancel keys.
     */
    public static final String CODE_PAY_WAY_BACK_ALERT = "pay_payway_back_alert";
    public static final String CODE_PAY_WAY_BACK_CONTINUE = "c_pay_payway_back_continue";
    public static final String CODE_PAY_WAY_BACK_CANCEL = "c_pay_payway_back_cancel";

    public static final String CODE_PAY_WAY_BACK_ALERT_NEW = "pay_payway_back_alert_new";
    public static final String CODE_PAY_WAY_BACK_CONTINUE_NEW = "c_pay_payway_back_continue_new";
    public static final String CODE_PAY_WAY_BACK_CANCEL_NEW = "c_pay_payway_back_cancel_new";
    /************************仅浅框新版风控埋点**************************************/
    public static final String CODE_FRONT_PAY_BIND_CARD_ERROR = "c_pay_error_bin1_new";
    public static final String CODE_FRONT_PAY_BANK_MAINTENANCE_NEW = "c_pay_bank_maintenance_new";
    public static final String CODE_FRONT_PAY_BIND_CARD_UNAVAILABLE = "c_pay_error_bin2_new";
}
