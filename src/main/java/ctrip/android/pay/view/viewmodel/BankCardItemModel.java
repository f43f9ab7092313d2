/*
 * Holds the state of one bank card as it is shown and edited in the payment card screens. That
 * state is the card's server info, one PayCardInputCtrlViewModel per card operation, and flags for
 * new, limited, overseas, first-order and charge-confirmation handling. The constructor creates
 * every nested model up front so callers can write into them directly. clone() copies the item
 * along with its seven input-control models. equals() treats two items as the same card when any
 * non-empty id of this item matches an id of the other.
 */
package ctrip.android.pay.view.viewmodel;

import android.text.TextUtils;

import ctrip.android.basebusiness.utils.CommonUtil;
import ctrip.android.pay.foundation.http.model.DisplayPayway;
import ctrip.android.pay.foundation.server.model.CardInstallmentDetailModel;
import ctrip.android.pay.foundation.util.CreditCardUtil;
import ctrip.android.pay.foundation.viewmodel.PayCardInputCtrlViewModel;
import ctrip.android.pay.foundation.viewmodel.PayCardOperateEnum;
import ctrip.android.pay.foundation.viewmodel.ServerResponsedBindCardDataModel;
import ctrip.android.pay.foundation.viewmodel.WalletBindCardModel;
import ctrip.android.pay.http.model.BankCardInfo;
import ctrip.business.ViewModel;
import ctrip.business.handle.PriceType;
import ctrip.foundation.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class BankCardItemModel extends ViewModel implements Cloneable{

    private static final long serialVersionUID = -5003609338114745922L;

    public BankCardInfo bankCardInfo;

    public  PayCardOperateEnum operateEnum;

    /**
     * Creates the card info, all seven input-control models and the channel info at once, so a
     * fresh item never holds null in these fields. Only stillNeedToPay starts as null, and cardNum
     * starts as an empty string.
     */
    public BankCardItemModel() {
        this.bankCardInfo = new BankCardInfo();
        this.inputCtrl_Add = new PayCardInputCtrlViewModel();
        this.inputCtrl_Check = new PayCardInputCtrlViewModel();
        this.inputCtrl_Update = new PayCardInputCtrlViewModel();
        this.inputCtrl_UpdatePhone = new PayCardInputCtrlViewModel();
        this.inputCtrl_RebindCard = new PayCardInputCtrlViewModel();
        this.inputCtrl_HasRealName = new PayCardInputCtrlViewModel();
        this.inputCtrl_CommonCard = new PayCardInputCtrlViewModel();
        this.displayPayway = new DisplayPayway();
        isNewCard = false;
        isCardSwitch = false;
        isCardLimited = false;
        stillNeedToPay = null;
        isHasRequestEDC = false;
        this.isOverSea = false;
        this.cardNum = "";
    }

    /**
     * 添加银行卡用到的业务数据
     */
    public PayCardInputCtrlViewModel inputCtrl_Add ;
    /**
     * 查看银行卡用到的业务数据(显示信息)
     */
    public PayCardInputCtrlViewModel inputCtrl_Check ;

    /**
     * 修改银行卡用到的业务数据
     */
    public PayCardInputCtrlViewModel inputCtrl_Update ;
    /**
     * 修改手机号用到的业务数据*
     */
    public PayCardInputCtrlViewModel inputCtrl_UpdatePhone ;
    /**
     * 重绑用的数据
     */
    public PayCardInputCtrlViewModel inputCtrl_RebindCard ;
    /**
     *有实名认证数据
     */
    public PayCardInputCtrlViewModel inputCtrl_HasRealName ;
    /**
     *普通银行卡
     */
    public PayCardInputCtrlViewModel inputCtrl_CommonCard ;

    /**
     * 是否新卡
     */
    public boolean isNewCard ;

    public boolean isCardSwitch;

    /**
     * 是否黑卡
     */
    public boolean isCardLimited;

    /**
     * Set to null by the constructor, so any reader must check it before use.
     */
    public PriceType stillNeedToPay;

    /**
     * 标记EDC是否已经请求过了
     */
    public boolean isHasRequestEDC ;
    /**
     * 渠道信息
     */
    public DisplayPayway displayPayway;
    /**
     *  是否是海外绑定卡界面
     */
    public boolean isOverSea;

    public String cardNum;
    /**
     * 证件类型列表
     */
    public List<String> mIdCardTypeList = new ArrayList<>();

    /**
     * 原始卡id
     */
    public String origCardInfoId = "";

    /**
     * 是否支持分期
     */
    public CardInstallmentDetailModel cardInstallmentDetailModel = null;

    public boolean isUnBindCardInstallment = false;

    /**
     * 会员首购是否可减
     * 这是一个在进入会员首购专属卡片效果展示页前的标记
     */
    public boolean isFirstOrderDiscount;

    /**
     * 当前银行卡是否支持会员首购
     * 进入会员首购专属卡片效果展示页后的标记
     */
    public boolean isSupportFirstOrder;

    /**
     * 是否需要验证，当前卡信息与绑卡成功的卡信息是否一致
     */
    public boolean isNeedVerifyCardInfo;

    /**
     * 调用确认扣费接口result=1的确认标记
     */
    public boolean isConfirmCharge;

    public CardPointInfoViewModel pointInfo = new CardPointInfoViewModel();

    /**
     * 绑卡传入钱包的卡数据
     */
    public WalletBindCardModel walletBindCardModel = new WalletBindCardModel();

    /**
     * 服务端返回的最新绑卡数据（包括点击继续支付传给服务端的数据及服务端返回的数据，用于绑卡失败时的重试）
     */
    public ServerResponsedBindCardDataModel serverResponsedBindCardDataModel = new ServerResponsedBindCardDataModel();

    /**
     * Returns true only when the card's attachAttributes list holds the exact string "1". An empty
     * list returns false before contains() is reached, and a list such as ["2","3"] also gives
     * false.
     */
    public boolean isDiscountCreditCard () {
        if ((CommonUtil.isListEmpty(bankCardInfo.attachAttributes))){
            return false;
        } else if (bankCardInfo.attachAttributes.contains("1")) {//"1"表示优惠抵扣信用卡
            return true;
        }

        return false;
    }

    /**
     * Sets both first-order flags to the same value, so the mark read before entering the
     * first-order card page and the mark read after it agree for the selected card.
     */
    public void setSelectedCardSupportFirstOrder (boolean support) {
        isFirstOrderDiscount = support;
        isSupportFirstOrder = support;
    }

    /**
     * Starts from super.clone() and then replaces each non-null input-control model with a clone
     * of its own, so editing the copy's input data leaves the original's untouched. Other fields
     * stay as super.clone() produced them. If cloning throws, the exception is logged and null is
     * returned, so callers must handle a null result.
     */
    @Override
    public BankCardItemModel clone() {
        BankCardItemModel o = null;
        try {
            o = (BankCardItemModel) super.clone();
            if (this.inputCtrl_Add != null) {
                o.inputCtrl_Add = (PayCardInputCtrlViewModel) this.inputCtrl_Add.clone();
            }
            if (this.inputCtrl_Check != null) {
                o.inputCtrl_Check = (PayCardInputCtrlViewModel) this.inputCtrl_Check.clone();
            }
            if (this.inputCtrl_Update != null) {
                o.inputCtrl_Update = (PayCardInputCtrlViewModel) this.inputCtrl_Update.clone();
            }
            if (this.inputCtrl_UpdatePhone != null) {
                o.inputCtrl_UpdatePhone = (PayCardInputCtrlViewModel) this.inputCtrl_UpdatePhone.clone();
            }
            if (this.inputCtrl_RebindCard != null) {
                o.inputCtrl_RebindCard = (PayCardInputCtrlViewModel) this.inputCtrl_RebindCard.clone();
            }
            if (this.inputCtrl_HasRealName != null) {
                o.inputCtrl_HasRealName = (PayCardInputCtrlViewModel) this.inputCtrl_HasRealName.clone();
            }
            if (this.inputCtrl_CommonCard != null) {
                o.inputCtrl_CommonCard = (PayCardInputCtrlViewModel) this.inputCtrl_CommonCard.clone();
            }
        } catch (Exception e) {
            LogUtil.d("Exception",e);
        }
        return o;
    }

    /**
     * Returns true when any of five pairings match: this cardInfoId against the other's cardInfoId
     * or origCardInfoId; this origCardInfoId against either of the other's two ids; or equal
     * cardNoRefId values. Each pairing counts only when this side's id is non-empty, so two items
     * whose ids are all empty are not equal. For example, this origCardInfoId "A" matches an other
     * cardInfoId "A" even when this cardInfoId is "B".
     */
    @Override
    public boolean equals(Object that) {
        if (!(that instanceof BankCardItemModel)) return false;
        BankCardItemModel temp = (BankCardItemModel) that;
        // 绑过的卡，cardInfoId不为空；绑过卡支付成功，cardNoRefId不为空
        return CreditCardUtil.isSamesCardinfoId(this.bankCardInfo.cardInfoId,temp.bankCardInfo.cardInfoId,false)&&!TextUtils.isEmpty(this.bankCardInfo.cardInfoId)
                || CreditCardUtil.isSamesCardinfoId(this.bankCardInfo.cardInfoId,temp.origCardInfoId,false)&&!TextUtils.isEmpty(this.bankCardInfo.cardInfoId)
                || CreditCardUtil.isSamesCardinfoId(this.origCardInfoId,temp.bankCardInfo.cardInfoId,false)&&!TextUtils.isEmpty(this.origCardInfoId)
                || CreditCardUtil.isSamesCardinfoId(this.origCardInfoId,temp.origCardInfoId,false)&&!TextUtils.isEmpty(this.origCardInfoId)
                || bankCardInfo.cardNoRefId.equals(temp.bankCardInfo.cardNoRefId)&&!TextUtils.isEmpty(this.bankCardInfo.cardNoRefId);
    }
}
