/*
 * Holds the mutable state of one quick-pay session as public fields that other code reads and
 * writes directly. The fields are grouped by phase: entry parameters, the list search answer, the
 * user's choices, which pay ways are usable, and submit state. The only method,
 * updateThirdAuthorizeState, sets two fields at once. Most lists and models start as empty
 * instances so reads need no null check, but several references start null and must be checked.
 */
package ctrip.android.pay.fastpay.sdk.cachebean;

import java.util.ArrayList;
import java.util.List;

import ctrip.android.pay.business.cachebean.PayBaseCacheBean;
import ctrip.android.pay.business.common.model.CtripPaymentDeviceInfosModel;
import ctrip.android.pay.business.sms.SMSRule;
import ctrip.android.pay.business.viewmodel.BindToPayModel;
import ctrip.android.pay.business.viewmodel.OrderSubmitPaymentModel;
import ctrip.android.pay.business.viewmodel.RiskControlInfo;
import ctrip.android.pay.fastpay.sender.service.BindPayBankCardInformationModel;
import ctrip.android.pay.fastpay.sender.service.BindPayWalletInformationModel;
import ctrip.android.pay.fastpay.viewmodel.PreSelectViewModel;
import ctrip.android.pay.fastpay.viewmodel.SelectedPayInfo;
import ctrip.android.pay.fastpay.viewmodel.TakeSpandInfoModel;
import ctrip.android.pay.fastpay.widget.FastPayAgreementViewHolder;
import ctrip.android.pay.fastpay.widget.FastPayTypeViewHolder;
import ctrip.android.pay.fastpay.widget.FastPayWalletViewHolder;
import ctrip.android.pay.foundation.http.model.KeyValueItem;
import ctrip.android.pay.foundation.server.model.BasicListResInformationModel;
import ctrip.android.pay.foundation.server.model.BindRecommendModel;
import ctrip.android.pay.foundation.server.model.FinanceExtendPayWayInformationModel;
import ctrip.android.pay.foundation.server.model.SelectPayTypeInfoModel;
import ctrip.android.pay.foundation.server.model.FinanceExtendPayWaySubInformationModel;
import ctrip.android.pay.foundation.server.model.PDiscountInformationModel;
import ctrip.android.pay.foundation.server.model.PasswordAuthDataModel;
import ctrip.android.pay.foundation.server.model.PayRestrictEntityModel;
import ctrip.android.pay.foundation.server.model.TagShowModel;
import ctrip.android.pay.foundation.server.model.ThirdPayInformationModel;
import ctrip.android.pay.foundation.server.model.TouchPayInfoModel;
import ctrip.android.pay.foundation.viewmodel.TextItemModel;

/**
 * Data of one quick-pay cashier run: what the list search (2001) answered, what the user chose,
 * and the submit state. FastPayUtils.responseToFastPayCacheBean fills it from the answer.
 */
public class FastPayCacheBean extends PayBaseCacheBean {

    public boolean isUnified = false;

    // order and entry parameters (FastPayParamParser)
    public int payee = 0;
    /**
     * Separate from FrontData's payTitle and paySubTitle; setting one pair leaves the other
     * unchanged.
     */
    public String payTitle = "";
    public String paySubTitle = "";
    public boolean showOrderAmountText = false;
    public String goodstag = "";
    public String bizParam = "";
    public String discountIDList = "";
    public String qunarExtendInfo = "";
    /**
     * Starts at -1 rather than 0, unlike userSelectStageCount, so code comparing the two must
     * allow for that default.
     */
    public int stageCount = -1;
    public String sBack = "";
    public PayRestrictEntityModel payRestrictModel = new PayRestrictEntityModel();
    /**
     * Starts null, as does bindToPayModel below; check before use.
     */
    public CtripPaymentDeviceInfosModel ctripPaymentDeviceInfosModel;
    public BindToPayModel bindToPayModel;
    /**
     * Created with the bean, so its fields can be read before any entry parameters are parsed.
     */
    public PreSelectViewModel preSelectViewModel = new PreSelectViewModel();
    public String cmdCode = "";

    // list search answer
    public int bindPayResult = -1;
    /**
     * Kept apart from isUnified above; both start false and are set independently.
     */
    public boolean is2002Unified = false;
    public BindPayBankCardInformationModel bankCardInfo = new BindPayBankCardInformationModel();
    public BindPayWalletInformationModel walletInformationModel = new BindPayWalletInformationModel();
    /**
     * Every list in this group starts empty, not null, so loops over an unanswered search simply
     * do nothing.
     */
    public ArrayList<ThirdPayInformationModel> thirdPayInfoList = new ArrayList<>();
    public FinanceExtendPayWayInformationModel financeExtendPayWayInformationModel = new FinanceExtendPayWayInformationModel();
    public BasicListResInformationModel basicLisResInfo = new BasicListResInformationModel();
    public ArrayList<PDiscountInformationModel> discountInfoList = new ArrayList<>();
    public List<String> cardTypeDiscountKeys = new ArrayList<>();
    public List<BindRecommendModel> bindRecommendList = new ArrayList<>();
    public List<SelectPayTypeInfoModel> bindSelectPaytypeList = new ArrayList<>();
    public List<Integer> supportPayTypeSort = new ArrayList<>();
    public List<Integer> hidePayType = new ArrayList<>();
    public ArrayList<TagShowModel> tagShowList = new ArrayList<>();
    public TouchPayInfoModel touchPayInfo = new TouchPayInfoModel();
    /**
     * These nested holders are created with the bean, so reading their fields needs no null check
     * unless the field is reassigned.
     */
    public FrontData frontData = new FrontData();
    public AccountInfoModel accountInfoModel = new AccountInfoModel();
    public SMSRule riskControlVerifyCodeRule = new SMSRule();
    public int billStatus = 0;
    public boolean isRealName = false;
    public boolean agreementChecked = false;
    public String supportToPrePay = "";
    public ArrayList<String> supportStageRecommendBrands = new ArrayList<>();
    public boolean showFncLittleRedDot = false;
    public String selectedPayWayTip = "";
    public int selectedPayWayStatus = 0;
    public String icoResourceUrl = "";
    public String authorizedPayAgreementTitle = "";
    public String paySign = "";
    public String thirdPaySignature = "";
    public String riskCode = "";
    public String riskShowPhoneNumber = "";
    public String seqId = "";
    public String vChainToken = "";
    public boolean isNeedClearVChainToken = false;

    // what the user chose
    public SelectedPayInfo selectedPayInfo = new SelectedPayInfo();
    public TakeSpandInfoModel takeSpandInfoModel = new TakeSpandInfoModel();
    /**
     * This and the next two discount references start null and are assigned separately; none is
     * derived from discountInfoList in this class.
     */
    public PDiscountInformationModel displayDiscountModel;
    public PDiscountInformationModel requestDiscountModel;
    public PDiscountInformationModel beforeDiscount;
    public String currentBrandId = "";
    /**
     * Starts at -1, not 0, so a check against 0 does not detect an unset value.
     */
    public int cacheSelectPayType = -1;
    public int userSelectStageCount = 0;
    public boolean isStageChanged = false;
    public String changeTerm = "";
    public int cardHideSize = 0;
    public boolean hiddenRedDot = false;
    /**
     * These three view holder data fields start null; code that reads them must check.
     */
    public FastPayWalletViewHolder.WalletData walletData;
    public FastPayTypeViewHolder.PayTypeListData payTypeListData;
    public FastPayAgreementViewHolder.AgreementData agreementData;

    // pay ways available
    public boolean weChatCanUse = false;
    public boolean aliPayCanUse = false;
    public boolean takeSpendCanUse = false;
    public boolean onlyUseThirdPay = false;
    public boolean isTakeSpendCompliance = false;
    public boolean isTakeSpendSwitchOpen = false;
    public boolean isTakeSpendRequestFinished = false;
    public boolean weChatSigned = false;
    public boolean aliPaySigned = false;
    public int thirdAutState = 0;
    /**
     * Visibility (View.VISIBLE/GONE) of the no-password (withholding) hint, and whether the
     * chosen pay way is a third party one; see updateThirdAuthorizeState.
     */
    public int thirdAuthorizeVisibility = 8;
    public boolean thirdAuthorizeSelected = false;

    // submit
    public int payExtend = 0;
    /**
     * Starts null, unlike the submit models below, which are created with the bean.
     */
    public PasswordAuthDataModel password;
    public String faceAuthToken = "";
    public boolean willUseFingerPay = false;
    public boolean keyboard = false;
    public boolean cardBinded = false;
    public boolean isShowFastPayView = false;
    /**
     * Starts true for the first list search request; nothing in this class resets it.
     */
    public boolean isFirstRequest2001 = true;
    public int fastPayResult = 0;
    public String resultMessage = "";
    public OrderSubmitPaymentModel orderSubmitPaymentModel = new OrderSubmitPaymentModel();
    /**
     * Both submit models are created with the bean, and replacing either one drops whatever an
     * earlier step stored in it.
     */
    public RiskControlInfo riskCtrlInfo = new RiskControlInfo();

    /**
     * Writes both fields in one call so the hint's visibility and the third-party flag are always
     * set together. The visibility is stored as given, for example 0 to show or 8 to hide.
     */
    public void updateThirdAuthorizeState(int visibility, boolean isThirdPay) {
        thirdAuthorizeVisibility = visibility;
        thirdAuthorizeSelected = isThirdPay;
    }

    /**
     * Texts of the quick-pay home page and its pay-sequence (deduction order) part.
     */
    public static class FrontData {
        public String payTitle = "";
        public String paySubTitle = "";
        public String selectPayMethodTitle = "";
        public String selectPayMethodTip = "";
        public String paySequenceTitle = "";
        public String paySequenceTip = "";
        public String walletPaySequenceTitle = "";
        public String walletPaySequenceTip = "";
        public boolean showPaySequence = false;
        public String withholdProtocolUrl = "";
    }

    /**
     * Password and fingerprint state of the account (account info step 1003).
     */
    public static class AccountInfoModel {
        /**
         * All three flags start false, so an account not yet loaded reads as having no password
         * set and no fingerprint.
         */
        public boolean hasSetTicketPassword = false;
        public boolean isNativeSupportFinger = false;
        public boolean hasOpenFingerPay = false;
        /** The pay token the account info was asked for; the fingerprint pay token is encoded from it. */
        public String payToken = "";

        /**
         * Plain getters return the fields unchanged; hasSetTicketPassword and hasOpenFingerPay
         * keep their "has" prefix in the getter name.
         */
        public boolean getHasSetTicketPassword() {
            return hasSetTicketPassword;
        }

        public boolean getHasOpenFingerPay() {
            return hasOpenFingerPay;
        }

        /**
         * The field and this method share the name isNativeSupportFinger. Java keeps them apart,
         * so a call with parentheses reaches the method.
         */
        public boolean isNativeSupportFinger() {
            return isNativeSupportFinger;
        }

        public void setNativeSupportFinger(boolean nativeSupportFinger) {
            isNativeSupportFinger = nativeSupportFinger;
        }
    }
}
