/*
 * Bit-flag constants naming payment methods, so several methods in use at once can be packed into
 * one int, plus helpers that map a channel key to its flag and test flags in such a packed value.
 * Every constant except NULL is a distinct single bit between 0x00000001 and 0x20000000, and
 * 0x00000020 and 0x00001000 are not assigned here. A new constant needs an unused bit, or
 * containPayType would report it whenever the overlapping method is set.
 */
package ctrip.android.pay.business.viewmodel;

import ctrip.business.ViewModel;

public class PaymentType extends ViewModel{
    /**
     * 常量：代表没有使用任何支付方式
     */
    public final static int NULL = 0x00000000;

    /**
     * 常量：代表支付类型：现金
     * 现金在订单数据模型中对应的属性为：isUseCash
     */
    public final static int CASH = 0x00000010;

    /**
     * 常量：代表使用旅游钱包支付了
     * 旅游钱包在订单数据模型中对应的属性为：isUseTravelMoney
     */
    public final static int TRAVEL = 0x00000001;

    /**
     * 常量：代表使用众信支付了
     * 众信钱包在订单数据模型中对应的属性为：isUseLargeRemittance
     */
    public final static int LARGE_REMITTANCE = 0x20000000;

    /**
     * 常量：代表使用第三方支付-使用钱包
     * 钱包在订单数据模型中对应的属性为：isUseWallet
     */
    public final static int WALLET = 0x00000040;

    /**
     * 常量：代表使用信用卡支付
     * 信用卡在订单数据模型中对应的属性为：CreditCard
     */
    public final static int CREDIT = 0x00000002;

    /**
     * 常量：代表使用分期付进行支付
     */
    public final static int TAKE_SPEND = 0x00000200;

    /**
     * 积分担保单
     */
    public final static int INTEGRAL_GUARANTEE = 0x00000080;

    /**
     * 常量：代表使用第三方支付-使用支付宝
     * 支付宝在订单数据模型中对应的属性为：isUseThird
     */
    public final static int THIRD_ALI = 0x00000004;

    /**
     * 常量：代表使用第三方支付-使用微信钱包
     * 微信钱包在订单数据模型中对应的属性为：isUseThird
     */
    public final static int THIRD_WECHAT = 0x00000008;

    /**
     * 常量：代表使用第三方支付-使用微信钱包-代付
     * 微信钱包在订单数据模型中对应的属性为：isUseThird
     */
    public final static int THIRD_WECHAT_HELP_PAY = 0x00004000;

    /**
     * 常量，代表使用第三方支付-使用快钱快捷
     */
    public final static int THIRD_QUICK_PASS_PAY = 0x00008000;

    /**
     * 常量：代表使用第三方支付-使用小米钱包
     */
    public final static int THIRD_MI_PAY = 0x00010000;

    /**
     * 常量：代表使用第三方支付-使用华为钱包
     */
    public final static int THIRD_HUAWEI_PAY = 0x00020000;

    /**
     * 常量：代表使用第三方支付-使用新增信用卡支付
     */
    public final static int NEW_CREDIT_CARD = 0x00040000;

    /**
     * 常量:数字货币支付
     */
    public final static int THIRD_DIGITAL_CURRENCY = 0x00100000;

    /**
     * 常量:TRIP_POINT 积分支付
     */
    public static final int TRIP_POINT = 0x00200000;

    /**
     * 常量：代表使用第三方支付-使用三星钱包
     */
    public final static int THIRD_SAMSUNG_PAY = 0x00000800;

    /**
     * QQ钱包
     */
    public final static int THIRD_QQ_WALLET = 0x00000400;

    /**
     * 常量：代表使用第三方支付-使用百度钱包
     */
    public final static int THIRD_BAIDU_WALLET = 0x00000100;

    /**
     * 常量:趣分期乾易付支付
     */
    public final static int THIRD_CMB_MOBILE = 0x00080000;

    //招行支付的二级类别，目前只有wePayE=813为招行支付
    public final static int CCB = 0x00400000;//建设银行导流支付

    public final static int PAB = 0x02000000;//导流支付

    public final static int CEB = 0x01000000;//光大银行导流支付

    public final static int GDBC = 0x08000000;//广东发展银行

    /**
     * 建行掌银支付
     */
    public final static int THIRD_CCB_MOBILE = 0x00002000;

    /**
     * 中信银行
     */
    public final static int CNCB = 0x00800000;//中信银行导流支付

    /**
     * 招行卡支付
     */
    public final static int CMB = 0x04000000;//招行卡导流支付

    /**
     * 银联支付
     */
    public final static int UNION_PAY = 0x10000000;


    /**
     * Maps one of six channel keys to its flag. Any other key falls through the switch and returns
     * 0, the same value as NULL. A null key throws NullPointerException, because a String switch
     * calls hashCode on it.
     */
    public static int unionPayType(String key) {
        int payType = 0x00000000;
        switch (key) {
            case "MB_CCB":
                payType = PaymentType.CCB;
                break;
            case "MB_CEB":
                payType = PaymentType.CEB;
                break;
            case "MB_PAB":
                payType = PaymentType.PAB;
                break;
            case "MB_CNCB":
                payType = PaymentType.CNCB;
                break;
            case "MB_CMB":
                payType = PaymentType.CMB;
                break;
            case "MB_GDBC":
                payType = PaymentType.GDBC;
                break;
        }
        return payType;
    }

    /**
     * 是否包含这个数据
     * @param bitMap
     * @param code
     * @return
     */
    public static boolean containPayType(int bitMap, int code) {
        // True when every bit of code is set in bitMap. With bitMap = CREDIT | WALLET = 0x42,
        // WALLET (0x40) gives 0x40 and true, while THIRD_ALI (0x4) gives 0 and false. A combined
        // code such as CREDIT | THIRD_ALI = 0x6 gives 0x2 and false, and code NULL always gives
        // true.
        return ((bitMap & code) == code);
    }
}
