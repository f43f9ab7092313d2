package ctrip.android.payv2.business.viewmodel;

/**
 * 支付方式
 */
public class PayTypeViewEnum {
    /**
     * 空支付方式
     */
    public static final int NULL_PAYWAY = 0;
    /**
     * 已用银行卡支付
     */
    public static final int USEDCARD_PAYWAY = 1;
    /**
     * 推荐支付方式
     */
    public static final int RECOMMEND = 2;
    /**
     * 第三方支付(支付宝等)
     */
    public static final int THIRD_PAYWAY = 3;
    /**
     * 已绑定银行卡
     */
    public static final int ASSIGN_NEW_CARD_PAYWAY = 4;
    /**
     * 代付
     */
    public static final int TAKE_SPEND_PAYWAY = 5;
    /**
     * 未签约银行卡支付
     */
    public static final int NEW_CARD_PAYWAY = 6;


    /**
     * 未签约分期银行卡支付
     */
    public static final int NEW_CARD_INSTALLMENT_PAYWAY = 7;
}
