/*
 * Mutable page state for entering or confirming a bank card, covering expiry, CVV, holder and ID
 * details, phone, SMS code, issuer choice, billing address and name-check results. Callers read
 * and write the public fields directly. Only the expiry goes through a setter and getter pair,
 * which normalises it on the way in. clone copies the whole model for reuse and returns null if
 * copying fails.
 */
package ctrip.android.pay.business.viewmodel;

import ctrip.android.pay.business.bankcard.viewmodel.CardInfoModel;
import ctrip.android.pay.business.personinfo.idcard.IDCardChildModel;
import ctrip.android.pay.business.utils.IDCardNoVerifyModel;
import ctrip.android.pay.foundation.util.CreditCardUtil;
import ctrip.business.ViewModel;
import ctrip.foundation.util.LogUtil;

import java.util.List;

public class BankCardPageModel extends ViewModel implements Cloneable{

    /**
     * 地址校验结果model
     */
    public CardInfoModel cardInfoModel = new CardInfoModel();
    /**
     * 用于展示的有效期
     */
    public String showExpireDate = "";

    /**
     * 过期时间评率
     */
     private String expireDate = "";

    /**
     * cvv短码
     */
    public String cvv = "";

    /**
     * 卡主的姓名
     */
    public String cardHolder = "";

    /**
     * 卡主手机号码
     */
    public String phoneNO = "";

    /**
     * 银行卡持有人身份信息
     */
    public IDCardChildModel idCardChildModel = null;

    /**
     * 验证码
     **/
    public String verifyCode = "";

    public String referenceID = "";

    /**
     * mark cardHolder updated
     */
    public boolean isCardHolderUpdated = false;

    /**
     * mark IdNo updated
     */
    public boolean isIdNoUpdated = false;


    public String cardDataStorageKey = "";

    /**
     * 是否是已绑的卡
     */
    public Boolean isSavedCard = null;

    /**
     * 账单地址bean
     */
    public BillAddressViewModel billAddress = null;

    /**
     * 用户选择的银行卡的国家或地区
     */
    public String cardBankCountry = null;
    /**
     * 用户选择的银行卡发卡行
     */
    public String cardBank = null;
    /**
     * 姓名认证结果
     */
    public String cardNameVerify = "";
    /**
     * 可用的身份信息
     */
    public List<IDCardNoVerifyModel> idCardNoVerifyList = null;

    public BankCardPageModel()
    {
    }

    /**
     * Stores the output of CreditCardUtil.formatDate rather than the raw argument, so
     * getExpireDate returns the formatted form. showExpireDate is a separate field that this
     * setter leaves unchanged.
     */
    public void setExpireDate(String expireDate)
    {
        this.expireDate = CreditCardUtil.formatDate(expireDate);
    }

    public String getExpireDate()
    {
        return expireDate;
    }


    /**
     * Returns whatever the parent's clone produces, cast to this type. Any exception, including
     * CloneNotSupportedException, is logged at debug level and turned into a null result, so
     * callers must check for null.
     */
    public BankCardPageModel clone(){
        try {
            return (BankCardPageModel) super.clone();
        } catch (Exception e) {
            LogUtil.d("Exception",e);
            return null;
        }
    }
}
