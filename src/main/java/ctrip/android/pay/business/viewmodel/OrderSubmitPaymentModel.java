/*
 * Order-level state assembled before a payment submit: order ID, business type, which funding
 * sources are in use with their amounts and passwords, third-party and instalment choices, card
 * data, trade and bill numbers, and the resulting PayResult. Fields are public and written
 * directly. clone gives the copy its own orderInfoModel and cardViewPageModel, and leaves the
 * other object fields as the parent's clone makes them.
 */
package ctrip.android.pay.business.viewmodel;

import ctrip.android.pay.business.takespand.TakeSpendStageViewPageModel;
import ctrip.android.pay.foundation.server.enumModel.BasicBusinessTypeEnum;
import ctrip.android.pay.foundation.server.model.PDiscountInformationModel;
import ctrip.android.pay.foundation.server.model.ThirdPartyInformationModel;
import ctrip.business.ViewModel;
import ctrip.business.handle.PriceType;
import ctrip.foundation.util.LogUtil;

public class OrderSubmitPaymentModel extends ViewModel implements Cloneable{

    public OrderSubmitPaymentModel() {
    }

    /**
     * 订单号
     */
    public long orderID;
    /**
     * 政策打折信息
     */
    public PDiscountInformationModel discount;

    /**
     * 是否需要寄送
     */
    public boolean isNotNeedDelivery;

    /**
     * 业务类型
     */
    public int businessTypeEnum = BasicBusinessTypeEnum.NULL.getValue();

    /**
     * 是否使用携程旅行卡
     */
    public boolean isUseTravelMoney = false;

    /**
     * 携程旅行卡使用金额
     */
    public PriceType travelMoneyOfUsed = new PriceType();
    /**
     * 携程旅行卡的密码
     */
    public String travelMoneyOfPassword = "";
    /**
     * 携程旅行卡的支付方式ID
     */
    public String travelMoneyOfPaymentWayID = "";

    /**
     * 钱包／携程旅行钱包是否使用
     */
    public boolean isUseWallet = false;
    /**
     * 使用的钱包／携程旅行钱包金额
     */
    public PriceType walletMoneyOfUsed = new PriceType();

    /**
     * 使用的携程旅行积分 , fill submit request .
     */
    public PriceType tripPointAmount = new PriceType();
    /**
     * 国际卡手续费
     */
    public PriceType foreignCardFee = new PriceType();

    /**
     * 是否使用现金
     */
    public boolean isUseCash = false;
    /**
     * 是否使用大额众信
     */
    public boolean isUseLargeRemittance = false;
    /**
     * 是否使用分期付
     */
    public boolean isUseTakeSpend = false;

    /**
     * 分期付型付页面model,目前仅在储存当前页面模块的数据时使用
     */
    public TakeSpendStageViewPageModel takeSpendStageViewPageModel = new TakeSpendStageViewPageModel();

    public PayOrderInfoViewModel orderInfoModel = new PayOrderInfoViewModel();

    public boolean isUseThirdPay = false;
    /**
     * 可用的第三方支付二级分类 微信、支付包、qq钱包、三星、百度
     * WE(9),
     * AP(10);
     */
    public int payEType = 0;
    /**
     * 第三方支付选中的类型
     */
    public int selectThirdPayType = 0;//最后被选中的优先级最高
    /**
     * 携程代理通道使用第三方支付信息
     */
    public ThirdPartyInformationModel thirdPayInfo = new ThirdPartyInformationModel();

    public boolean isUseCreditCard = false;
    /**
     * 已经弃用的银行卡数据model，目前用于储存支付接口传参模块相关数据
     */
    @Deprecated
    public CreditCardViewPageModel cardViewPageModel = new CreditCardViewPageModel();

    /**
     * 账单号
     */
    public String billNO = "";
    /**
     * 第三方支付交易号
     */
    public String tradeNo = "";
    /**
     * pp响应数据
     */
    public String authNo = "";
    /**
     * 控制提交接口的控件状态
     */
    public int opAdapterBitMap = 0;

    /**
     * 是否使用积分单
     */
    public boolean isUseIntegralGuarantee = false;

    public PayResult payResult = new PayResult();

    public long usedPointAmount = 0;


    private static final long serialVersionUID = -5597748409059856769L;

    /**
     * Deep-copies only orderInfoModel and cardViewPageModel, through their own clone methods, so
     * the copy's card data follows CreditCardViewPageModel.clone. Other object fields, such as the
     * PriceType amounts, thirdPayInfo, takeSpendStageViewPageModel and payResult, are left exactly
     * as the parent's clone produces them. A null source field is skipped here.
     */
    public OrderSubmitPaymentModel clone() {

        OrderSubmitPaymentModel model = null;
        try {
            model = (OrderSubmitPaymentModel) super.clone();
            if (this.orderInfoModel != null) {
                model.orderInfoModel = this.orderInfoModel.clone();
            }
            if (this.cardViewPageModel != null) {
                model.cardViewPageModel = this.cardViewPageModel.clone();
            }

        } catch (Exception e) {
            LogUtil.d("Exception", e);
        }
        return model;
    }
}
