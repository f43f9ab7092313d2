/*
 * Holds the state of one payment as it moves through the list search, submit, verify and result
 * steps. Almost all of it is public mutable fields that other code reads and writes directly, with
 * no locking. Collections and most model objects start as empty instances. Some models and strings
 * start null and need a check before use. The methods are lookups over that state: tip text by id,
 * third-party and digital-currency pay models by tag, brand or pay type, and a card-bin message.
 * Only addFrontCashierStatus keeps two fields in step, recomputing isFrontCashier from
 * frontCashierStatus each time statuses are added.
 */
package ctrip.android.pay.sender.cachebean;

import ctrip.android.pay.business.cachebean.PayBaseCacheBean;
import ctrip.android.pay.business.viewmodel.ThirdPayRequestViewModel;
import ctrip.android.pay.business.common.model.CtripPaymentDeviceInfosModel;
import ctrip.android.pay.business.viewmodel.AlertWindowInfo;
import ctrip.android.pay.business.viewmodel.LoanCompLianceInfo;
import ctrip.android.pay.foundation.viewmodel.CreditCardViewItemModel;
import ctrip.android.pay.view.viewmodel.GuideAlertInfo;
import ctrip.android.pay.view.viewmodel.MarketSectionModel;
import java.util.Calendar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.util.Pair;
import ctrip.android.pay.business.auth.model.AccountInfo;
import ctrip.android.pay.business.auth.model.PayGetShowUserInfo;
import ctrip.android.pay.business.bankcard.viewmodel.CountryViewModel;
import ctrip.android.pay.business.common.model.PayUserVerifyInfoModel;
import ctrip.android.pay.business.sms.SMSRule;
import ctrip.android.pay.business.takespand.TakeSpendStageViewPageModel;
import ctrip.android.pay.business.task.AbsTask;
import ctrip.android.pay.business.viewmodel.ABTestInfo;
import ctrip.android.pay.business.viewmodel.PayCardInstallemtModel;
import ctrip.android.pay.business.viewmodel.PaymentType;
import ctrip.android.pay.business.viewmodel.RiskControlInfo;
import ctrip.android.pay.business.viewmodel.StageInfoModel;
import ctrip.android.pay.foundation.http.model.DiscountStatusInfo;
import ctrip.android.pay.foundation.http.model.DisplayPayway;
import ctrip.android.pay.foundation.http.model.KeyValueItem;
import ctrip.android.pay.foundation.http.model.PayDiscountInfo;
import ctrip.android.pay.foundation.server.model.AuthenticationUserInformationModel;
import ctrip.android.pay.foundation.server.model.CardInstallmentModel;
import ctrip.android.pay.foundation.server.model.MyAccountInformationModel;
import ctrip.android.pay.foundation.server.model.PasswordAuthDataModel;
import ctrip.android.pay.foundation.server.model.PayRestrictEntityModel;
import ctrip.android.pay.foundation.server.model.TravelerInfoModel;
import ctrip.android.pay.foundation.text.IntegerSplitter;
import ctrip.android.pay.foundation.viewmodel.PayCardOperateEnum;
import ctrip.android.pay.business.viewmodel.PayTypeModel;
import ctrip.android.pay.http.model.BankCardInfo;
import ctrip.android.pay.http.model.CashInfo;
import ctrip.android.pay.http.model.GuaranteeInfo;
import ctrip.android.pay.http.model.GuideInfo;
import ctrip.android.pay.http.model.OwnPayDisplayInfo;
import ctrip.android.pay.http.model.SelectPayTypeOfTripPointInfo;
import ctrip.android.pay.sender.model.PaymentRateInfoModel;
import ctrip.android.pay.submit.PayOrderSubmitModel;
import ctrip.android.pay.view.giftcard.GiftCardViewPageModel;
import ctrip.android.pay.view.sdk.ordinarypay.model.CreatePayOrderTemp;
import ctrip.android.pay.view.viewmodel.BankCardItemModel;
import ctrip.android.pay.view.viewmodel.CardViewPageModel;
import ctrip.android.pay.view.viewmodel.DigitalCurrencyViewModel;
import ctrip.android.pay.view.viewmodel.DiscountCacheModel;
import ctrip.android.pay.view.viewmodel.FrontInstallmentInfoModel;
import ctrip.android.pay.view.viewmodel.PayInfoModel;
import ctrip.android.pay.view.viewmodel.PayResultMarkModel;
import ctrip.android.pay.view.viewmodel.PaySuccessAlertModel;
import ctrip.android.pay.view.viewmodel.PayTripPointInfoModelV2;
import ctrip.android.pay.view.viewmodel.RecommendViewModel;
import ctrip.android.pay.view.viewmodel.RiskVerifyViewModel;
import ctrip.android.pay.view.viewmodel.TakeSpendViewModel;
import ctrip.android.pay.view.viewmodel.thirdpay.DigitalCurrencyPayViewModel;
import ctrip.android.pay.view.viewmodel.thirdpay.ThirdPayViewModel;
import ctrip.business.ViewModel;
import ctrip.business.handle.PriceType;
import ctrip.business.pay.bus.model.PayOrderAdditionalInfoModel;
import ctrip.business.pay.bus.model.PayRemindModel;
import java.util.List;

public class PaymentCacheBean extends PayBaseCacheBean {

    public int subUseEType = 0;
    public int cashOfReceiveBranch = 1;//到家专用：闪付卡是否为领取网点的服务卡；1：是；0：否
    public int cashOfReceiveSite = 0;//到家专用：站点ID

    /**
     * Read through getTextFromTips, which answers "" when the id is empty, the map is null or
     * empty, or the key is absent. Any caller can replace or clear this public map.
     */
    public Map<String, String> tips = new HashMap<>();
    public ArrayList<String> acceptableCCardList = new ArrayList<>();//可用的信用卡列表

    public boolean isNeedCardRisk = false;
    public String activityKey = "";//促销活动Key
    public boolean isIntegralGuarantee = false;//是否是订单担保支付
    public String payLinkV2; //联合登录比价入口的link
    public long integralGuaranteeAmount = 0;//套票支付必传，单门票支付时非必传，使用@getPayInfoList中支付方式中的amount
    public ThirdPayRequestViewModel thirdPayRequestViewModel;
    @Deprecated
    public String seqId = "";//风控请求组回传，时间戳,
    public Map<String, String> extend = new HashMap<>();
    public long currentTime;//记录支付完成时间
    public int timeout = 0;//超时时间
    public int maxActivityCount;
    public String uidToken;//UidToken
    public int errorCode;//当发起支付出错时，记录出错码
    public boolean isNeedCheckUrl = true;
    public boolean schemeModel = false;//调用payment是否是scheme方式
    public int caller; //ipayCaller

    public AbsTask guideTasks = null;
    /**
     * Starts null, unlike the neighbouring lists, so callers must check it before iterating.
     */
    public ArrayList<PayRemindModel> payRemindModels;
    /**
     * Created eagerly like most models below, so it can be dereferenced without a null check until
     * something assigns null to it.
     */
    public CreatePayOrderTemp createPayOrderTemp = new CreatePayOrderTemp();
    public ABTestInfo abTestInfo = new ABTestInfo();
    public String originAbTestInfo = "";
    public PaySuccessAlertModel paySuccessAlertModel = new PaySuccessAlertModel();
    public boolean isNeedInvoice = false;
    public boolean includeInTotalPrice = true;
    public PriceType invoiceDeliveryFee = new PriceType();
    //支持的支付方式
    public int supportPayType = 0;
    //支持的使用E卡的支付方式
    //支持的作为E卡支付的支付方式
    public int subPayType = 0;
    //收款方 0-sou,1-Ctrip
    public int payee = 0;
    public int validatePolicy = 0;
    public String travelMoneyOfPaymentWayID = "";
    public String couponID = "";
    //余额可以用于的支付方式ID
    public String walletMoneyOfPaymentWayID = "";
    public long usedPointAmount = 0L;
    //账户相关信息
    public MyAccountInformationModel myAccountInfo;
    public String tokenData = "";
    public int pageTypeBusiness = 1;
    public int mThirdPayResult = -1;
    public String pwdSetToken;
    public String passWordPayGuideInterval;
    @Deprecated
    public PayCardOperateEnum operateEnum;
    public String goodstag;// 产品类型
    public boolean isNeedPrecisedToJiao = false;
    //承接支付
    public String rBack;
    public String backTip;
    public String onlineHelpURL;
    public List<Integer> supportPayList = new ArrayList<>();
    public String exchange = "";
    public List<CountryViewModel> countryList = new ArrayList<>();
    public ArrayList<ViewModel> payCustomTitleModels;
    public PayResultMarkModel payResultMark;
    public boolean isNeedShowMore = false;

    /**
     * Null until assigned; the Pair carries two strings read as first and second.
     */
    public Pair<String, String> vChainToken;// vChain token

    /**
     * getMessageByKey compares the keys of cardBinMessageList with this value.
     */
    public int cardBinResult;

    public ArrayList<PayDiscountInfo> discountInfoList = new ArrayList<>();

    public long discountAmount = 0L;
    public ArrayList<PayDiscountInfo> availableDiscount = new ArrayList<>();
    public IntegerSplitter opBitmap = new IntegerSplitter("");
    public List<PayTypeModel> hideDiscountList = new ArrayList<>();
    public boolean bSave = false;

    public int isFirstQueryInstallment = 0;
    /**
     * Starts at -1 rather than 0, as do selectedInstallmentStatus, stageCount and mThirdPayResult,
     * so a test for 0 or above is false on a freshly created bean.
     */
    public int selectedInsNum = -1;
    public String selectedInstallmentTip = "";
    public int selectedInstallmentStatus = -1;
    public PayCardInstallemtModel cardInstallemtModel = new PayCardInstallemtModel();
    public String baiduWalletDisplayContent = "";
    public PasswordAuthDataModel passwordAuthInfo;
    public AuthenticationUserInformationModel authenticationUser;
    public ArrayList<DiscountStatusInfo> invalidDiscount = new ArrayList<>();//不可用券
    public boolean isRestrictCardSplit = false;
    /**
     * Unlike hideDiscountList, thirdShowList and thirdHideList start null.
     */
    public List<PayTypeModel> thirdShowList;//第三方支付是否展示底部折扣
    public List<PayTypeModel> thirdHideList;//第三方支付是否隐藏底部折扣
    public KeyValueItem thirdPaySupportBottomDiscount = new KeyValueItem();//API参数，第三方支付时控制折扣展示

    public TakeSpendViewModel takeSpendViewModel = new TakeSpendViewModel();
    public StageInfoModel stageInfoModel = new StageInfoModel();
    public ArrayList<BankCardItemModel> bankListOfUsed = new ArrayList<>();
    public ArrayList<BankCardItemModel> bankListOfOwn = new ArrayList<>();
    public List<PayTypeModel> bankListOfSelf = new ArrayList<>();
    public OwnPayDisplayInfo ownPayDisplayInfo = new OwnPayDisplayInfo();
    public CardViewPageModel cardViewPageModel = new CardViewPageModel();
    public GiftCardViewPageModel giftCardViewPageModel = new GiftCardViewPageModel();
    public PayOrderSubmitModel orderSubmitPaymentModel = new PayOrderSubmitModel();

    public boolean isSupportWalletBindCard = false;
    public DisplayPayway buSelectedDiscountModel = null;

    public SelectPayTypeOfTripPointInfo selectPaytypeOfTripPointModel = null;
    public PayTripPointInfoModelV2 payTripPointInfo = new PayTripPointInfoModelV2();

    public boolean isPayRestrict = false;
    public boolean isPayRestrictBlack = false;
    public PayRestrictEntityModel payRestrictModel = new PayRestrictEntityModel();//超限支付数据model
    public boolean isCouponSelected = false;
    public boolean isNotSupportNewBindCard = false;
    public String cardTypeDiscountKey = "";//这个数据用于判断是否是信用卡更多页面
    public boolean isCRNPay = false;//是否满足CRN跳转H5的请求
    public int streamControlBitmap;

    public boolean showPayRemind;
    public FrontInstallmentInfoModel frontInstallmentInfoModel = new FrontInstallmentInfoModel();

    public String takeSpendSwitchText = "";
    public boolean isTakeSpendSwitch = false;
    public boolean isSupportPrePay = false;
    public boolean supportPaySelf = false;
    public String availableTime = "";
    public String ctripQuickPayAgreementTitle;
    public boolean isCouponSelectedForPayType = false;
    public boolean isCouponSelectedNewCard = false;
    public String cashPayNotice = "";//限时在线支付使用文案

    public ArrayList<BankCardInfo> cardBinCreditCardList = new ArrayList<>();
    /**
     * Derived field: addFrontCashierStatus overwrites it from frontCashierStatus on every call, so
     * a direct assignment here lasts only until the next call.
     */
    public boolean isFrontCashier = false;
    /** Set by the front cashier for its discount-bank-name experiment page. */
    public boolean isHitDisountBankNameB = false;
    public ArrayList<KeyValueItem> cardBinMessageList = new ArrayList<>();

    public boolean isRapidCashier = false;
    public boolean isPayFront = false;
    public boolean isPayRapid = false;

    public int notifyOptType = 0;//一站式分期对前端的字段，根据后台返回的操作码，前端作为其他返回码的操作码
    public ArrayList<CardInstallmentModel> cardInstallmentList = new ArrayList<>();

    //角标小红点:钱包/银行卡的优惠或规则提醒弹窗提示中 有未处理的提醒（配置成永远展示）
    public boolean showLittleRedDot = false;


    public boolean isSaveCardGuide = false;
    public boolean isAutoPay = false;

    public GuideInfo payDiscountGuideInfo;

    //携程通用提示支付用户信息Model(未设置安全卡)
    public PayUserVerifyInfoModel payUserVerifyInfoModel = new PayUserVerifyInfoModel();

    public GuideInfo fingerGuideInfoModel;

    public CashInfo cashInfoModel = new CashInfo();
    public String paytoSubTitle = "";
    public String instruction = "";
    public boolean isGurantee = false;
    public boolean isAboardBooking = false;

    public BankCardItemModel payRestrictCard = new BankCardItemModel();

    public String bankPaymentDisplay = "";//nextaction需要外显的title
    public String bankPaymentTip = "";//nextAction 需要外显的遮罩

    /**
     * The selected third-party and digital-currency models start as empty objects, so readers do
     * not see null before a selection is stored.
     */
    public ThirdPayViewModel selectThirdPayViewModel = new ThirdPayViewModel();
    public DigitalCurrencyPayViewModel selectDCPayViewModel = new DigitalCurrencyPayViewModel();
    /**
     * Order matters. Every lookup below returns the first entry that matches, so when two entries
     * share a tag, brand or pay type, the earlier one wins.
     */
    public ArrayList<ThirdPayViewModel> thirdPayViewModels = new ArrayList<>();
    /**
     * Searched by getDigitalCurrencyPayViewModel, which matches brandId exactly and
     * case-sensitively.
     */
    public ArrayList<DigitalCurrencyPayViewModel> digitalCurrencyModel = new ArrayList<>();
    public DigitalCurrencyViewModel digitalCurrencyViewModel = new DigitalCurrencyViewModel();
    public boolean isCreditCardMore = false;//我的支付信用卡“更多”标记
    public boolean isDebitCardMore = false;//我的支付储蓄卡“更多”标记


    public int effectiveTime;
    public int identityVerify;
    public int minTime;

    /**
     * lastPayInfoModel, defaultPayInfo and preSelectPayInfoModel start null, while selectPayInfo
     * starts as an empty PayInfoModel. Of these four, only selectPayInfo can be dereferenced
     * before anything is assigned.
     */
    public PayInfoModel lastPayInfoModel = null;

    public PayInfoModel defaultPayInfo = null;
    //默认上次支付方式用户选择
    public PayInfoModel selectPayInfo = new PayInfoModel();
    public PayInfoModel preSelectPayInfoModel = null;

    //风险控制
    @Deprecated
    public RiskControlInfo riskCtrlInfo = new RiskControlInfo();
    public RiskVerifyViewModel riskVerifyViewModel = new RiskVerifyViewModel();
    public String riskCode;
    public String riskMobileNo;
    public String bankPhoneNo;
    public int vCodeStatus;

    public GuaranteeInfo guaranteeInfoModel = new GuaranteeInfo();
    public String errorMessage;

    public RecommendViewModel recommendViewModel = new RecommendViewModel();
    /**
     * Null until assigned, unlike the eagerly created recommendViewModel above.
     */
    public DiscountCacheModel discountCacheModel = null;

    //分期提升
    public TakeSpendStageViewPageModel takeSpendStageViewPageModel = new TakeSpendStageViewPageModel();

    public String creditCardActivityTitle = "";
    public String creditCardActivityContent = "";

    public String debitCardActivityTitle = "";
    public String debitCardActivityContent = "";

    public SMSRule creditVerifyCodeRule = new SMSRule();
    public SMSRule ristControlVerifyCodeRule = new SMSRule();
    public String thirdPayRepeatSubmitContent = "";
    public String phoneRegularExpression = "";

    public String attach;
    public List<Integer> needShowPayList = new ArrayList<>();
    public String paySort = "";
    public String lastPayForTime = "";
    /**
     * Separate from the boolean isAutoPay declared earlier; nothing in this class links the two.
     */
    public int autoPay = 0;
    public PaymentRateInfoModel paymentRateInfoModel = new PaymentRateInfoModel();
    public int userInfoSaveFlag = 0;//用户信息缓存控制
    public int currentUserInfoSaveFlag = 0;//当前用户信息缓存控制
    public ArrayList<AccountInfo> travelerInfoModelList = new ArrayList<>();
    public String paymentNoticeContent = "";//支付提示文案
    public String qunarExtendInfo = "";//去哪儿返回的扩展字段

    public int stageCount = -1;
    public String cardInfoId = "";

    //获取支付宝用户信息
    public String aliPayUID = "";
    public String authCode = "";
    public PayGetShowUserInfo payGetShowUserInfo = new PayGetShowUserInfo();


    public String myTripSMSVerifyPhone = "";

    public int orderValidity = 0;

    public ArrayList<TravelerInfoModel> travelerList = new ArrayList<>();
    public String weChatMiniProgramUrl = "";//微信小程序回退链接

    //密码规则提醒
    public boolean isPwdGuide = false;

    /**
     * Android's ArrayMap keeps its entries in sorted arrays and finds keys by binary search over
     * their hashes, not through a hash table.
     */
    public ArrayMap<String, String> agreementContents = new ArrayMap<>();
    /**
     * Defaults to "COUPON". No method in this class changes it, so only a direct assignment does.
     */
    public String changeTerm = "COUPON";
    public boolean isStageChanged = false;

    //分期试算成功之前，未处理下单的标记
    public boolean handledBeforeUnder = false;
    /**
     * Built with an explicit amount of 0L, whereas invoiceDeliveryFee uses the no-argument
     * constructor.
     */
    public PriceType foreignCardFee = new PriceType(0L);
    public boolean merchantSupport = false;//商家支持的支付方式：现金为0x000000001,POS为0x00000002
    //支付过程中其他的需要透传的额外信息，制定各个场景来适应用，内部是个map，需要什么信息可以放到里面传递
    public PayOrderAdditionalInfoModel payOrderAdditionalInfoModel = new PayOrderAdditionalInfoModel();

    public long participateDiscAmount = 0L;

    public String payNoticeTitle = "";
    public String displayTitle = "";
    public String orderSummary = "";
    public boolean showWalletUseReminder = false;
    public boolean isJumpCRNBindCardPage = false;

    // What the list search, submit and verify steps keep for the later steps of the same payment.
    public boolean isH5Pay = false;//列表查询返回需转H5支付
    public String payLink = "";
    public String requestID = "";
    public int selectPayType = 0;
    public int preStatus = 0;
    public int pageScene = 0;
    public int rcErrorType = 0;
    public String payNo = "";
    public String jsonExtend = "";
    public String faceToken = "";
    public String foreignCardCharge = "";
    public String riskShowPhoneNumber = "";
    public String showRetain = "";
    public String loanPayTitle = "";
    public String loanPaymentStyle = "";
    public String ratainInfo = "";
    public String takeSpendMarketDisPlay = "";
    public String discountShowDisplay = "";
    public String fncCouponResultInformationModel = "";
    public String largeRemittancePageUrl = "";
    public boolean frontTakeSpendloadError = false;
    /**
     * This group has no initializers, so each field stays null until assigned and needs a null
     * check before use.
     */
    public Calendar lastGuranteeDay = null;
    public MarketSectionModel marketSection = null;
    public ArrayList<CreditCardViewItemModel> bankListOfCredit = new ArrayList<>();
    public ArrayList<CreditCardViewItemModel> bankListOfDebit = new ArrayList<>();
    public CtripPaymentDeviceInfosModel ctripPaymentDeviceInfosModel = null;
    public AlertWindowInfo alertWindowInfo = null;
    public GuideAlertInfo guideAlertInfo = null;
    public LoanCompLianceInfo loanCompLianceInfo = null;
    public CashInfo largeRemittanceModel = null;
    public PayTypeModel largeRemittancePayTypeModel = null;
    /** Front cashier statuses of the list search ("1": the front cashier page). */
    public ArrayList<String> frontCashierStatus = new ArrayList<>();

    public void addFrontCashierStatus(List<String> status) {
        // A null list adds nothing but still reaches the recomputation below.
        if (status != null) {
            // Statuses are appended, not replaced: repeated calls accumulate, duplicates included.
            // Once "1" has been added, isFrontCashier stays true until some caller clears the
            // list.
            frontCashierStatus.addAll(status);
        }
        isFrontCashier = frontCashierStatus.contains("1");
    }

    public boolean isFrontCashier() {
        return isFrontCashier;
    }

    public boolean isNeedPrecisedToJiao() {
        return isNeedPrecisedToJiao;
    }

    public ThirdPayViewModel getThirdPayViewModelByPayType(int payType) {
        // Passes an empty paymentWayID, so only the pay-type branch of the two-argument overload
        // can match.
        return getThirdPayViewModelByPayType(payType, "");
    }

    public String getTextFromTips(String id) {
        // Returns "" early for a null or empty id, a null tips map or an empty one;
        // TextUtils.isEmpty treats null as empty.
        if (!TextUtils.isEmpty(id) && tips != null && tips.size() > 0) {
            if (tips.containsKey(id)) {
                // A key present with a null value yields null, not "".
                return tips.get(id);
            }
        }
        return "";
    }

    public String getMessageByKey() {
        if (cardBinMessageList != null) {
            for (KeyValueItem item : cardBinMessageList) {
                if (item.key.equals(cardBinResult)){
                    return item.value;
                }
            }
        }
        // Falls back to null, not "", when the list is null or no item matches, so callers must
        // check the result.
        return null;
    }

    public ThirdPayViewModel getThirdPayViewModel(int curType) {
        ThirdPayViewModel viewModel = null;
        // viewModel is reset to null after every miss. The loop therefore ends holding the first
        // entry whose tag equals curType, or null when none does; an empty list also gives null.
        for (ThirdPayViewModel iterable_element : thirdPayViewModels) {
            viewModel = iterable_element;
            if (viewModel.tag == curType) {
                break;
            } else {
                viewModel = null;
            }
        }
        return viewModel;
    }

    public ThirdPayViewModel getThirdPayViewModel(String brandId) {
        ThirdPayViewModel viewModel = null;
        // Returns on the first brandId equal to the argument ignoring case, so "abc" matches
        // "ABC". A null argument matches nothing, and no match or an empty list gives null.
        for (ThirdPayViewModel iterable_element : thirdPayViewModels) {
            viewModel = iterable_element;
            if (viewModel.brandId.equalsIgnoreCase(brandId)) {
                return viewModel;
            } else {
                viewModel = null;
            }
        }
        return viewModel;
    }

    public ThirdPayViewModel getThirdPayViewModelByPayType(int payType, String paymentWayID) {
        // Starts from a new empty model, so a miss returns that blank object rather than null,
        // unlike getThirdPayViewModel.
        ThirdPayViewModel viewModel = new ThirdPayViewModel();
        for (ThirdPayViewModel mode : thirdPayViewModels) {
            // 判断paymentWayID
            if (PaymentType.containPayType(payType, 268435456)
                    && !TextUtils.isEmpty(paymentWayID) && paymentWayID.equals(mode.brandId)){
                viewModel = mode;
                break;
            } else if (PaymentType.containPayType(payType, mode.payType)) {
                viewModel = mode;
                break;
            }
        }
        return viewModel;
    }

    public DigitalCurrencyPayViewModel getDigitalCurrencyPayViewModel(String brandId){
        // Like the pay-type lookup, a miss returns a new empty model rather than null. brandId is
        // compared case-sensitively here, unlike getThirdPayViewModel(String).
        DigitalCurrencyPayViewModel viewModel = new DigitalCurrencyPayViewModel();
        for (DigitalCurrencyPayViewModel mode : digitalCurrencyModel){
            if (mode.brandId.equals(brandId)){
                viewModel = mode;
                break;
            }
        }
        return viewModel;
    }
}
