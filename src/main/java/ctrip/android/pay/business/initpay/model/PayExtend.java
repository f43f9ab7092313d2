package ctrip.android.pay.business.initpay.model;

import java.io.Serializable;
import java.util.List;

import ctrip.android.pay.business.auth.model.AccountInfo;

/**
 * payOrderInfo.payExtend: what the business adds to an order (travellers, invoice, insurance,
 * installment, promotion, guarantee and display switches); amounts in yuan strings.
 */
public class PayExtend implements Serializable {
    public List<ProductInfo> productList;
    public InvoiceInfo invoiceInfo;
    public List<AccountInfo> travelerList;
    public AccountInfo myAccountinfo;
    public String activityKey;
    public int activityMaxCount;
    public String loanPayStageCount;
    public String loanPayBusType;
    public int cashReceiverRanch;
    public int cashReceiveSite;
    public boolean disableDiscount;
    public String supportedDiscountIds;
    public String goodstag;
    public String couponId;
    public String lastGuranteeDay;
    public String isIntegralGurantee;
    public String integralGuranteeAmount;
    public String participateDiscAmount;
    public String paySort;
    public String attach;
    public String payRemind;
    public boolean showPayRemind;
    public String bizParam;
    public String selectedCardInfoId;
    public String selectedPayCategory;
    public String preAuthCategory;
    public String thirdPayExtendJson;
    public boolean allowWechatDaifu;
    public String buSelectedDiscountKey;
    public String selectedCardInstallmentBrand;
    public String selectedCardInstallmentNum;
    public String payMode;
    public boolean supportNormalPay;
    public String authFailMsg;
}
