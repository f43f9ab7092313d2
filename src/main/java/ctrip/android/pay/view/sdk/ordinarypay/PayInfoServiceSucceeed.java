/*
 * Turns a successful payment-list search response into the state kept in a shared
 * PaymentCacheBean, which later payment screens read. serviceSucceeed is the entry point: it
 * unwraps the inner response, stores the route, extend and phone data, and then starts
 * DBDowngradeHandle, whose callback passes the text list to handlerData. handlerData sets the
 * white or black restriction flags and calls fillPaymentInfoDataToCacheBeanFor2. That method
 * builds a bit mask of supported pay types, the third-party and digital currency view models, the
 * card lists, and the ticket and wallet totals. It then works out, in this order, the last-used
 * pay type, the ordered supportPayList, the default selection and the recommendation, and each
 * step reads fields the earlier ones wrote. assignOrderInfoValue is a separate static helper that
 * copies a merchant id out of an extend JSON string.
 */
package ctrip.android.pay.view.sdk.ordinarypay;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;

import ctrip.android.basebusiness.env.Env;
import ctrip.android.basebusiness.utils.CommonUtil;
import ctrip.android.pay.R;
import ctrip.android.pay.business.constant.PayTestConstant;
import ctrip.android.pay.business.db.PaymentDatabaseHandler;
import ctrip.android.pay.business.increment.DBDowngradeHandle;
import ctrip.android.pay.business.increment.IncrementDataCallback;
import ctrip.android.pay.business.sms.SMSRule;
import ctrip.android.pay.business.travelticket.TravelTicketPaymentModel;
import ctrip.android.pay.business.travelticket.TravelTicketTypeEnum;
import ctrip.android.pay.business.travelticket.WalletPaymentViewModel;
import ctrip.android.pay.business.utils.PayABTest;
import ctrip.android.pay.business.utils.PayDiscountCommonUtil;
import ctrip.android.pay.business.utils.PayTakeSendUtil;
import ctrip.android.pay.business.viewmodel.ABTestInfo;
import ctrip.android.pay.business.viewmodel.PayOrderInfoViewModel;
import ctrip.android.pay.business.viewmodel.PaymentType;
import ctrip.android.pay.foundation.init.CtripPayInit;
import ctrip.android.pay.foundation.server.enumModel.BasicPayTypeEnum;
import ctrip.android.pay.foundation.server.enumModel.PaymentCardTypeCategoryEnum;
import ctrip.android.pay.foundation.server.model.CardInstallmentModel;
import ctrip.android.pay.foundation.server.model.CashABInformationModel;
import ctrip.android.pay.foundation.server.model.CreditCardModel;
import ctrip.android.pay.foundation.server.model.FinanceExtendPayWayInformationModel;
import ctrip.android.pay.foundation.server.model.PDiscountInformationModel;
import ctrip.android.pay.foundation.server.model.PayRestrictEntityModel;
import ctrip.android.pay.foundation.server.model.PayTypeTravelTicketModel;
import ctrip.android.pay.foundation.server.model.RecommendModel;
import ctrip.android.pay.foundation.server.model.SelectPayTypeInfoModel;
import ctrip.android.pay.foundation.server.model.ShowSortEntityModel;
import ctrip.android.pay.foundation.server.model.ThirdPartyInformationModel;
import ctrip.android.pay.foundation.server.model.WhitePaymentWayEntityModel;
import ctrip.android.pay.foundation.server.service.PayListSearchResponse;
import ctrip.android.pay.foundation.server.service.PaymentListSearchResponse;
import ctrip.android.pay.foundation.util.CardDiscountUtil;
import ctrip.android.pay.foundation.util.CreditCardTransUtil;
import ctrip.android.pay.foundation.util.CreditCardUtil;
import ctrip.android.pay.foundation.util.PackageUtils;
import ctrip.android.pay.foundation.util.PayFileLogUtil;
import ctrip.android.pay.foundation.util.PayLogUtil;
import ctrip.android.pay.foundation.util.PayResourcesUtil;
import ctrip.android.pay.foundation.util.PaySPUtil;
import ctrip.android.pay.foundation.util.PayUbtLogUtil;
import ctrip.android.pay.foundation.util.ThirdPayUtils;
import ctrip.android.pay.foundation.viewmodel.CreditCardViewItemModel;
import ctrip.android.pay.foundation.viewmodel.TextItemModel;
import ctrip.android.pay.sender.cachebean.PaymentCacheBean;
import ctrip.android.pay.third.IPayThirdTask;
import ctrip.android.pay.third.IPayUnionThird;
import ctrip.android.pay.third.PayThirdAPI;
import ctrip.android.pay.third.PayThirdFactory;
import ctrip.android.pay.view.PayConstant;
import ctrip.android.pay.view.PayUtil;
import ctrip.android.pay.view.utils.DiscountUtils;
import ctrip.android.pay.view.utils.PayCardStageUtils;
import ctrip.android.pay.view.utils.PayCreditCardUtils;
import ctrip.android.pay.view.utils.PaymentUtil;
import ctrip.android.pay.view.utils.TagUtils;
import ctrip.android.pay.view.utils.ThirdPayManager;
import ctrip.android.pay.view.viewmodel.PayInfoModel;
import ctrip.android.pay.view.viewmodel.RecommendViewModel;
import ctrip.android.pay.view.viewmodel.TakeSpendViewModel;
import ctrip.android.pay.view.viewmodel.thirdpay.DigitalCurrencyPayViewModel;
import ctrip.android.pay.view.viewmodel.thirdpay.ThirdPayExtendModel;
import ctrip.android.pay.view.viewmodel.thirdpay.ThirdPayViewModel;
import ctrip.business.handle.PriceType;
import ctrip.business.util.EnumUtil;
import ctrip.foundation.FoundationContextHolder;
import ctrip.foundation.util.DateUtil;
import ctrip.foundation.util.LogUtil;
import ctrip.foundation.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PayInfoServiceSucceeed {
    /**
     * Payment way IDs compared case-insensitively against paymentWayID of thirdPartyList entries
     * by the fill, last-used and default-selection code. Within those methods each one maps to one
     * supportPayType bit or PayInfoModel type, such as WechatScanCode to 8 or MB_CCB to 4194304.
     */
    private static final String SamsungPay = "SXPAY";
    private static final String QuickPass = "QuickPass";
    private static final String CCBMobile = "EB_CCB";
    private static final String CMBMobile = "EB_CMB_ONENET";
    private static final String QQWallet = "QQPAY";
    private static final String BaiduWallet = "BDPAY";
    private static final String MiPay = "MiPay";
    private static final String HuaweiPay = "HuaweiPay";
    private static final String WechatScanCode = "WechatScanCode";
    private static final String OGP_WechatScanCode = "OGP_WechatScanCode";
    private static final String EB_MobileAlipay = "EB_MobileAlipay";
    private static final String OGP_Alipay = "OGP_Alipay";
    private static final String CCBPay = "MB_CCB";
    private static final String CNCBPay = "MB_CNCB";
    private static final String CEBPay = "MB_CEB";
    private static final String PABPay = "MB_PAB";
    private static final String CMBPay = "MB_CMB";
    private static final String GDBCPay = "MB_GDBC";
    /**
     * Bean that every step writes into. handlerData passes this same object down as the
     * paymentCacheBean parameter, so in that flow the field and the parameter are one instance,
     * and mixing them, as the trip point branch does, writes to the same bean.
     */
    private PaymentCacheBean mPaymentCacheBean;

    /**
     * A null bean is accepted here, but serviceSucceeed then returns at once and nothing is
     * parsed.
     */
    public PayInfoServiceSucceeed(PaymentCacheBean paymentCacheBean) {
        mPaymentCacheBean = paymentCacheBean;
    }

    private boolean mIsCouponSelected = false;

    /**
     * Returns the inner model only when mappingServiceCode is exactly 31000101. Any other code, an
     * empty code or a null response yields null, and serviceSucceeed then skips the route write
     * and all list handling.
     */
    public PaymentListSearchResponse getPaymentListSearchResponse(PayListSearchResponse response) {
        if (response != null && !TextUtils.isEmpty(response.mappingServiceCode) && "31000101".equals(response.mappingServiceCode)) {
            return response.responseInfo101Model;
        }
        return null;
    }

    //服务请求成功的处理
    public void serviceSucceeed(PayListSearchResponse response, final Context context) {
        // Nothing is written when either the response or the bean is missing; both are needed by
        // every later step.
        if (response == null || mPaymentCacheBean == null) {
            return;
        }

        // The success line goes to the file log only outside the production environment.
        if (!Env.isProductEnv()) {
            PayFileLogUtil.INSTANCE.payFileWritePaymentLog("31000102，服务结果是：bussinessSuccess");
        }

        //升级数据库
        PaymentDatabaseHandler.getInstance().upgradeDatabase(CtripPayInit.INSTANCE.getApplication());
        // The database upgrade just above runs before the inner model is even read. It runs on
        // every call that passes the null check, including calls whose mapping code does not
        // match.
        final PaymentListSearchResponse paymentListSearchResponse = getPaymentListSearchResponse(response);

        //写paymentRoute
        if (paymentListSearchResponse != null) {
            // The route is stored under the bean's busType, and only when the inner model exists.
            OrdinaryPayUtil.INSTANCE.writePaymentRouteToSharedPrefrence(mPaymentCacheBean.busType, paymentListSearchResponse.paymentRoute);
        }

        //保存抽掉的数据
        mPaymentCacheBean.extend = response.extend;
        // extend and the SMS phone come from the outer response and are saved whether or not the
        // inner model exists.
        mPaymentCacheBean.myTripSMSVerifyPhone = response.phone;

        if (paymentListSearchResponse != null) {
            // This is copied before the display-settings check, so it is kept even when handling
            // stops just below.
            mPaymentCacheBean.showWalletUseReminder = paymentListSearchResponse.showWalletUseReminder;
            // With null or empty display settings the method stops here. handlerData never runs,
            // so restrictions, pay types, card lists and selections in the bean keep whatever they
            // held before.
            if (paymentListSearchResponse.payDisplaySettingsList == null
                    || paymentListSearchResponse.payDisplaySettingsList.size() == 0) {
                return;
            }
            // The outer response's dataVersion goes to DBDowngradeHandle, which hands a text list
            // to callback. All further parsing happens only through that callback.
            DBDowngradeHandle handle = new DBDowngradeHandle(response.dataVersion, new IncrementDataCallback() {
                @Override
                public void callback(ArrayList<TextItemModel> textList) {
                    // An empty or null text list is logged as a dev trace and ends handling; only
                    // the fields set above have been updated.
                    if (CommonUtil.isListEmpty(textList)) {
                        PayLogUtil.payLogDevTrace("o_pay_ordinary_datasList_empty");
                        return;
                    }
                    // context and the inner model are final so that the anonymous callback can
                    // pass them on to handlerData.
                    handlerData(textList, paymentListSearchResponse, context);
                }
            });
            // Starts text handling; the callback above is what drives the rest of the parsing.
            handle.textsHandle();
        }
    }


    /**
     * Stores the text list and runs the restriction and fill steps in a fixed order. The
     * acceptable card IDs must become whitePaymentWayIDList before setPayRestrict reads it.
     * payDisplaySettingsList must be in the bean before fillPaymentInfoDataToCacheBeanFor2 looks
     * up display strings by index.
     */
    private void handlerData(List<TextItemModel> textList, final PaymentListSearchResponse response, final Context context) {

        // A fresh ArrayList copy is stored, so later changes to the list handed to the callback do
        // not reach the bean's list; a null list stays null.
        mPaymentCacheBean.textList = textList == null ? null : new ArrayList<>(textList);

        //将可用Id转换为对应信用卡模型对象集合
        if (mPaymentCacheBean.acceptableCCardList != null && mPaymentCacheBean.acceptableCCardList.size() > 0) {
            // Each acceptable brand ID string becomes a WhitePaymentWayEntityModel carrying only
            // whitePaymentWayID, so two IDs give two models in the same order. The new list
            // replaces any white list already in payRestrictModel. When acceptableCCardList is
            // null or empty, the existing white list is left alone.
            ArrayList<WhitePaymentWayEntityModel> models = new ArrayList<>();
            for (String brandId : mPaymentCacheBean.acceptableCCardList) {
                WhitePaymentWayEntityModel model = new WhitePaymentWayEntityModel();
                model.whitePaymentWayID = brandId;
                models.add(model);
            }
            mPaymentCacheBean.payRestrictModel.whitePaymentWayIDList = models;
        }
        setPayRestrict(mPaymentCacheBean, response);
        // Must be set before the fill step, whose getStringFromPayDisplaySettings calls read this
        // list.
        mPaymentCacheBean.payDisplaySettingsList = response.payDisplaySettingsList;
        // ctrip quick pay serial
        mPaymentCacheBean.ctripQuickPayAgreementTitle = response.ctripQuickPayAgreementTitle;
        mPaymentCacheBean.authenticationUser = response.authenticationUserInfoModel;
        fillPaymentInfoDataToCacheBeanFor2(context, mPaymentCacheBean, response);
    }

    /**
     * 根据服务返回值设置是否包含支付限制
     */
    private void setPayRestrict(PaymentCacheBean paymentCacheBean, PaymentListSearchResponse response) {
        // A non-empty white list wins: isPayRestrict is set and the black list is never looked at.
        // A non-empty black list with an empty white list sets both isPayRestrict and
        // isPayRestrictBlack. Neither flag is cleared here when both lists are empty, so earlier
        // values stay.
        PayRestrictEntityModel payRestrictModel = paymentCacheBean.payRestrictModel;
        if (payRestrictModel.whitePaymentWayIDList != null && payRestrictModel.whitePaymentWayIDList.size() > 0) {
            paymentCacheBean.isPayRestrict = true;
            // With exactly one white ID, every card whose brandId equals it is checked without a
            // break, so if several cards share that brand, the last one in creditCardList becomes
            // payRestrictCard. With two or more white IDs, payRestrictCard is not set here.
            if (payRestrictModel.whitePaymentWayIDList.size() == 1) {             //如果仅拥有一个可用信用卡brandId，则通过brandId命中获取到对应信用卡Model
                for (CreditCardModel card : response.creditCardList) {
                    if (card.brandId.equals(payRestrictModel.whitePaymentWayIDList.get(0).whitePaymentWayID)) {
                        paymentCacheBean.payRestrictCard = card;
                    }
                }
            }
        } else if (payRestrictModel.blackPaymentWayIDList != null && payRestrictModel.blackPaymentWayIDList.size() > 0) {
            paymentCacheBean.isPayRestrict = true;
            paymentCacheBean.isPayRestrictBlack = true;
        }
    }

    /**
     * Rebuilds the pay-type part of the bean from one inner response. supportPayType is reset and
     * rebuilt as a bit mask with one bit per pay way, which initSupportPayType later turns into
     * display ids. The card lists, view models and merchantSupport flags set here are what the
     * last-used, default and recommend steps search.
     */
    private void fillPaymentInfoDataToCacheBeanFor2(Context context, PaymentCacheBean paymentCacheBean, PaymentListSearchResponse paymentListSearchResponse) {

        // This null guard closes after the isRestrictCardSplit step, so initSupportPayType and
        // everything after it sit outside it. initSupportPayType, buildDefaultSelectPayInfo and
        // buildPayRecommend then run in that order, and each reads what the one before wrote.
        if (paymentCacheBean != null && paymentListSearchResponse != null) {
        // Cancels the init session of the task created for UnionPayTask before parsing, and only
        // when that task implements IPayUnionThird; other task types are left as they are.
        IPayThirdTask task = PayThirdFactory.INSTANCE.createPayThirdTask("UnionPayTask");
        if (task != null && task instanceof IPayUnionThird) {
            ((IPayUnionThird) task).cancelInitInfoSession();
        }

        // The phone pattern and the resubmit tip come from the text list stored by handlerData,
        // looked up by key.
        paymentCacheBean.phoneRegularExpression = paymentCacheBean
                .getStringFromTextList("31000101-33");
        paymentCacheBean.thirdPayRepeatSubmitContent = paymentCacheBean
                .getStringFromTextList("31000101-32");
        // An empty resubmit tip from the text list falls back to the packaged string resource, so
        // the field is never left empty.
        if (TextUtils.isEmpty(paymentCacheBean.thirdPayRepeatSubmitContent)) {
            paymentCacheBean.thirdPayRepeatSubmitContent = PayResourcesUtil.INSTANCE.getString(R.string.pay_third_resubmit_tip);
        }
        // Both SMS verification rules are parsed by SMSRule from their text-list entries.
        paymentCacheBean.creditVerifyCodeRule = SMSRule.getSmsRule(paymentCacheBean
                .getStringFromTextList("31000101-30"));
        paymentCacheBean.ristControlVerifyCodeRule = SMSRule.getSmsRule(paymentCacheBean
                .getStringFromTextList("31000101-31"));
        // useEType is copied as sent. The activity titles and contents below are read from the
        // display settings by index.
        paymentCacheBean.useEType = paymentListSearchResponse.rUseEType;

        // Reset to zero so the bits reflect only this response. Each supported way then ORs in its
        // own bit; for example, Credit plus a WechatScanCode entry gives 2 | 8 = 10.
        paymentCacheBean.supportPayType = 0;

        // 填充各支持支付方式的活动标题与内容
        paymentCacheBean.creditCardActivityTitle = paymentCacheBean.getStringFromPayDisplaySettings(24);              //信用卡标题
        paymentCacheBean.creditCardActivityContent = paymentCacheBean.getStringFromPayDisplaySettings(25);   //信用卡活动内容

        paymentCacheBean.debitCardActivityTitle = paymentCacheBean.getStringFromPayDisplaySettings(26);              //储蓄卡标题
        paymentCacheBean.debitCardActivityContent = paymentCacheBean.getStringFromPayDisplaySettings(27);    //储蓄卡活动内容

        paymentCacheBean.baiduWalletDisplayContent = paymentCacheBean.getStringFromPayDisplaySettings(40); //百度钱包活动内容

        paymentCacheBean.takeSpendViewModel.takeSpendActivityContent = paymentCacheBean.getStringFromPayDisplaySettings(41); // 赊购活动内容
        paymentCacheBean.takeSpendViewModel.takeSpendActivityTitle = paymentCacheBean.getStringFromPayDisplaySettings(42);   // 赊购活动标题

        //保存用户用例数据
        paymentCacheBean.userInfoSaveFlag = paymentListSearchResponse.userInfoSaveFlag;

        //订单有效期
        paymentCacheBean.orderValidity = paymentListSearchResponse.orderValidity;
        paymentCacheBean.timeout = paymentListSearchResponse.timeOut;
        // payEType is turned into the enum values the switch walks. A null or empty result skips
        // the whole switch, which leaves supportPayType at 0 and adds no view models.
        BasicPayTypeEnum[] values = (BasicPayTypeEnum[]) EnumUtil.getEnumArrByValue(paymentListSearchResponse.payEType, BasicPayTypeEnum.class);
        if (values != null && values.length > 0) {
            //遍历支持的支付方式
            for (BasicPayTypeEnum payEnum : values) {
                switch (payEnum) {
                    case Credit:
                        // Card payment sets supportPaySelf and bit 2. initSupportPayType later
                        // reads payEType again to decide which card ids to list.
                        paymentCacheBean.supportPaySelf = true;
                        paymentCacheBean.supportPayType = paymentCacheBean.supportPayType | 2;
                        break;
                    case Third:
                        // Each entry gets a new view model, but only those that leave a branch
                        // with a non-empty name are added below. thirdPayViewModels is appended to
                        // and is not cleared in this method.
                        if (paymentListSearchResponse.thirdPartyList != null && paymentListSearchResponse.thirdPartyList.size() > 0) {
                            for (ThirdPartyInformationModel thirdPartyEntityModel : paymentListSearchResponse.thirdPartyList) {
                                ThirdPayViewModel thirdPayViewModel = new ThirdPayViewModel();
                                // isNeedThirdFlag comes from bit 0x10000000 of thirdTypeStatus,
                                // checked for every entry before a branch is chosen.
                                thirdPayViewModel.isNeedThirdFlag = (thirdPartyEntityModel.thirdTypeStatus & 0x10000000) == 0x10000000;

                                // Union brands are recognised by brandId, not paymentWayID, and
                                // are tested first, so a union brand never reaches the ID
                                // branches. The tag comes from PayConstant.unionPayType, while the
                                // mask bit and payType come from PaymentType.unionPayType. No icon
                                // is set in this branch.
                                if (PayConstant.unionPayType(thirdPartyEntityModel.brandId) != 0) {
                                    paymentCacheBean.supportPayType = paymentCacheBean.supportPayType | PaymentType.unionPayType(thirdPartyEntityModel.brandId);
                                    thirdPayViewModel.name = thirdPartyEntityModel.thirdTypeName;
                                    thirdPayViewModel.iconGrey = 0;
                                    thirdPayViewModel.iconDrawableGrey = 0;
                                    // In every branch, bit 4 of thirdTypeStatus marks maintenance.
                                    // maintainText holds the switch text only when the entry is
                                    // under maintenance and the text is non-empty; otherwise it is
                                    // an empty string.
                                    thirdPayViewModel.isMaintain = (thirdPartyEntityModel.thirdTypeStatus & 4) == 4;
                                    thirdPayViewModel.maintainText = thirdPayViewModel.isMaintain && !TextUtils.isEmpty(thirdPartyEntityModel.thirdSwitchTxt) ? thirdPartyEntityModel.thirdSwitchTxt : "";
                                    thirdPayViewModel.activityContent = paymentCacheBean.getStringFromPayDisplaySettings(58); // 银联活动内容

                                    thirdPayViewModel.tag = PayConstant.unionPayType(thirdPartyEntityModel.brandId);
                                    thirdPayViewModel.payWaylogCode = "c_pay_payway_unionpay";
                                    thirdPayViewModel.changelogCode = "c_pay_change_unionpay";
                                    thirdPayViewModel.payType = PaymentType.unionPayType(thirdPartyEntityModel.brandId);
                                    thirdPayViewModel.bankCode = thirdPartyEntityModel.bankCode;
                                    thirdPayViewModel.promotionTxt = thirdPartyEntityModel.promotionTxt;
                                    thirdPayViewModel.brandId = thirdPartyEntityModel.brandId;
                                    thirdPayViewModel.infoModel = thirdPartyEntityModel.clone();
                                } else if ((EB_MobileAlipay.equalsIgnoreCase(thirdPartyEntityModel.paymentWayID) || OGP_Alipay.equalsIgnoreCase(thirdPartyEntityModel.paymentWayID)) && ThirdPayUtils.INSTANCE.isShowAliPay()) {
                                    paymentCacheBean.supportPayType = paymentCacheBean.supportPayType | 4;

                                    // The isGurantee flag picks between the normal and the
                                    // guarantee label string.
                                    thirdPayViewModel.name = context.getString(!paymentCacheBean.isGurantee ? R.string.creditcard_ali_pay : R.string.creditcard_ali_pay_guarantee);
                                    thirdPayViewModel.svgColor = R.color.pay_icon_alipay_color;
                                    thirdPayViewModel.icon = R.raw.pay_icon_alipay_64_svg;
                                    thirdPayViewModel.iconGrey = 0;
                                    thirdPayViewModel.iconDrawableGrey = 0;
                                    thirdPayViewModel.isMaintain = (thirdPartyEntityModel.thirdTypeStatus & 4) == 4;
                                    thirdPayViewModel.maintainText = thirdPayViewModel.isMaintain && !TextUtils.isEmpty(thirdPartyEntityModel.thirdSwitchTxt) ? thirdPartyEntityModel.thirdSwitchTxt : "";
                                    thirdPayViewModel.activityTitle = paymentCacheBean.getStringFromPayDisplaySettings(28); // 支付宝标题
                                    thirdPayViewModel.activityContent = paymentCacheBean.getStringFromPayDisplaySettings(29); // 支付宝活动内容
                                    thirdPayViewModel.dialogSubmitText = context.getString(R.string.pay_ali_pay_submit);

                                    thirdPayViewModel.tag = 3;
                                    thirdPayViewModel.payWaylogCode = "c_pay_payway_alipay";
                                    thirdPayViewModel.changelogCode = "c_pay_change_alipay";
                                    thirdPayViewModel.payType = 4;
                                    thirdPayViewModel.infoModel = thirdPartyEntityModel.clone();
                                    //需要过滤掉预授权的 EB_MobileAlipay 和 OGP_Alipay 无论是哪一个，只要存在需要过滤掉
                                    if (paymentCacheBean.isSupportPrePay && (thirdPayViewModel.isMaintain || !PackageUtils.isAlipayLocalInstalled())) { //预授权中，支付方式维护中或未安装，不支持支付
                                        thirdPayViewModel.name = "";
                                        paymentCacheBean.supportPayType -= 4;
                                    }
                                } else if ((WechatScanCode.equalsIgnoreCase(thirdPartyEntityModel.paymentWayID) || OGP_WechatScanCode.equalsIgnoreCase(thirdPartyEntityModel.paymentWayID)) && ThirdPayUtils.INSTANCE.isShowWeChat()) {
                                    // Auto pay stays on only if the WechatScanCode entry has bit 8
                                    // in thirdTypeStatus. Once turned off here, this method does
                                    // not turn it back on.
                                    if (paymentCacheBean.isAutoPay && (thirdPartyEntityModel.thirdTypeStatus & 8) != 8) {
                                        paymentCacheBean.isAutoPay = false;
                                    }
                                    paymentCacheBean.supportPayType = paymentCacheBean.supportPayType | 8;

                                    thirdPayViewModel.name = context.getString(!paymentCacheBean.isGurantee ? R.string.creditcard_wx_pay : R.string.pay_creditcard_wx_pay_guarantee);
                                    thirdPayViewModel.svgColor = R.color.pay_icon_wechat_green;
                                    thirdPayViewModel.icon = R.raw.pay_icon_ico_wechat;
                                    thirdPayViewModel.iconGrey = 0;
                                    thirdPayViewModel.iconDrawableGrey = 0;
                                    thirdPayViewModel.isMaintain = (thirdPartyEntityModel.thirdTypeStatus & 4) == 4;
                                    thirdPayViewModel.maintainText = thirdPayViewModel.isMaintain && !TextUtils.isEmpty(thirdPartyEntityModel.thirdSwitchTxt) ? thirdPartyEntityModel.thirdSwitchTxt : "";
                                    thirdPayViewModel.activityTitle = paymentCacheBean.getStringFromPayDisplaySettings(5); // 微信标题
                                    thirdPayViewModel.activityContent = paymentCacheBean.getStringFromPayDisplaySettings(6); // 微信活动内容
                                    thirdPayViewModel.dialogSubmitText = context.getString(R.string.pay_wx_pay_submit);

                                    thirdPayViewModel.tag = 4;
                                    thirdPayViewModel.payWaylogCode = "c_pay_payway_wechat";
                                    thirdPayViewModel.changelogCode = "c_pay_change_wechat";
                                    thirdPayViewModel.payType = 8;
                                    thirdPayViewModel.infoModel = thirdPartyEntityModel.clone();
                                    // In pre-pay this way is dropped only when it is under
                                    // maintenance; unlike the EB_MobileAlipay branch, installation
                                    // is not checked.
                                    if (paymentCacheBean.isSupportPrePay && thirdPayViewModel.isMaintain) { //预授权中，支付方式维护中，不支持支付
                                        thirdPayViewModel.name = "";
                                        paymentCacheBean.supportPayType -= 8;
                                    }
                                } else if (BaiduWallet.equalsIgnoreCase(thirdPartyEntityModel.paymentWayID) && !paymentCacheBean.isSupportPrePay) {
                                    paymentCacheBean.supportPayType = paymentCacheBean.supportPayType | 0x100;

                                    thirdPayViewModel.name = context.getString(R.string.creditcard_baidu_wallet);
                                    thirdPayViewModel.svgColor = Color.WHITE;
                                    thirdPayViewModel.icon = R.drawable.pay_icon_baidu_pay;
                                    thirdPayViewModel.iconGrey = 0;
                                    thirdPayViewModel.iconDrawableGrey = 0;
                                    thirdPayViewModel.isMaintain = (thirdPartyEntityModel.thirdTypeStatus & 4) == 4;
                                    thirdPayViewModel.maintainText = thirdPayViewModel.isMaintain && !TextUtils.isEmpty(thirdPartyEntityModel.thirdSwitchTxt) ? thirdPartyEntityModel.thirdSwitchTxt : "";
                                    thirdPayViewModel.activityTitle = paymentCacheBean.getStringFromPayDisplaySettings(37); // 百度钱包标题
                                    thirdPayViewModel.activityContent = paymentCacheBean.getStringFromPayDisplaySettings(36); // 百度钱包活动内容
                                    thirdPayViewModel.dialogSubmitText = context.getString(R.string.pay_baidu_wallet_submit);

                                    thirdPayViewModel.tag = 7;
                                    thirdPayViewModel.payWaylogCode = "c_pay_payway_baiduwallet";
                                    thirdPayViewModel.changelogCode = "c_pay_change_baiduwallet";
                                    thirdPayViewModel.payType = 256;
                                    thirdPayViewModel.infoModel = thirdPartyEntityModel.clone();
                                } else if (QQWallet.equalsIgnoreCase(thirdPartyEntityModel.paymentWayID) && !paymentCacheBean.isSupportPrePay) {
                                    paymentCacheBean.supportPayType = paymentCacheBean.supportPayType | 0x400;

                                    thirdPayViewModel.name = context.getString(R.string.creditcard_qq_wallet);
                                    thirdPayViewModel.svgColor = Color.WHITE;
                                    thirdPayViewModel.icon = R.drawable.pay_icon_qq_64;
                                    // The QQPAY branch is the only one that sets iconGrey to a raw
                                    // icon; all others leave it 0.
                                    thirdPayViewModel.iconGrey = R.raw.pay_icon_qq_svg;
                                    thirdPayViewModel.iconDrawableGrey = 0;
                                    thirdPayViewModel.isMaintain = (thirdPartyEntityModel.thirdTypeStatus & 4) == 4;
                                    thirdPayViewModel.maintainText = thirdPayViewModel.isMaintain && !TextUtils.isEmpty(thirdPartyEntityModel.thirdSwitchTxt) ? thirdPartyEntityModel.thirdSwitchTxt : "";
                                    thirdPayViewModel.activityTitle = paymentCacheBean.getStringFromPayDisplaySettings(44); // QQ钱包标题
                                    thirdPayViewModel.activityContent = paymentCacheBean.getStringFromPayDisplaySettings(43); // QQ钱包活动内容
                                    thirdPayViewModel.dialogSubmitText = context.getString(R.string.pay_qq_wallet_submit);

                                    thirdPayViewModel.tag = 13;
                                    thirdPayViewModel.payWaylogCode = "c_pay_payway_qqpay";
                                    thirdPayViewModel.changelogCode = "c_pay_change_qqpay";
                                    thirdPayViewModel.payType = 1024;
                                    thirdPayViewModel.infoModel = thirdPartyEntityModel.clone();
                                } else if (CMBMobile.equalsIgnoreCase(thirdPartyEntityModel.paymentWayID) && !paymentCacheBean.isSupportPrePay) {
                                    paymentCacheBean.supportPayType = paymentCacheBean.supportPayType | 0x80000;

                                    thirdPayViewModel.name = context.getString(R.string.pay_cmb_pay);
                                    thirdPayViewModel.svgColor = R.color.pay_icon_cmb_red;
                                    thirdPayViewModel.icon = R.raw.pay_icon_ico_cmb;
                                    thirdPayViewModel.iconGrey = 0;
                                    thirdPayViewModel.iconDrawableGrey = 0;
                                    thirdPayViewModel.isMaintain = (thirdPartyEntityModel.thirdTypeStatus & 4) == 4;
                                    thirdPayViewModel.maintainText = thirdPayViewModel.isMaintain && !TextUtils.isEmpty(thirdPartyEntityModel.thirdSwitchTxt) ? thirdPartyEntityModel.thirdSwitchTxt : "";
                                    thirdPayViewModel.activityTitle = paymentCacheBean.getStringFromPayDisplaySettings(57); // 招行直连标题
                                    // Display setting 58 is also read as activity content by the
                                    // union brand branch above.
                                    thirdPayViewModel.activityContent = paymentCacheBean.getStringFromPayDisplaySettings(58); // 招行直连活动内容
                                    thirdPayViewModel.dialogSubmitText = context.getString(R.string.pay_third_cmb_pay_submit);

                                    thirdPayViewModel.tag = 18;
                                    thirdPayViewModel.payWaylogCode = "c_pay_payway_cmbc";
                                    thirdPayViewModel.changelogCode = "c_pay_change_cmbc";
                                    thirdPayViewModel.payType = 524288;
                                    thirdPayViewModel.infoModel = thirdPartyEntityModel.clone();
                                } else if (CCBMobile.equalsIgnoreCase(thirdPartyEntityModel.paymentWayID) && !paymentCacheBean.isSupportPrePay) {
                                    paymentCacheBean.supportPayType = paymentCacheBean.supportPayType | 0x2000;

                                    thirdPayViewModel.name = context.getString(R.string.third_ccb_mobile);
                                    thirdPayViewModel.svgColor = R.color.color_pay_ico_bank_ccb;
                                    thirdPayViewModel.icon = R.raw.pay_ico_bank_ccb;
                                    thirdPayViewModel.iconGrey = 0;
                                    thirdPayViewModel.iconDrawableGrey = 0;
                                    thirdPayViewModel.isMaintain = (thirdPartyEntityModel.thirdTypeStatus & 4) == 4;
                                    thirdPayViewModel.maintainText = thirdPayViewModel.isMaintain && !TextUtils.isEmpty(thirdPartyEntityModel.thirdSwitchTxt) ? thirdPartyEntityModel.thirdSwitchTxt : "";
                                    thirdPayViewModel.activityTitle =  paymentCacheBean.getStringFromPayDisplaySettings(50);          // 建行直连标题
                                    thirdPayViewModel.activityContent = paymentCacheBean.getStringFromPayDisplaySettings(51); // 建行直连活动内容
                                    thirdPayViewModel.dialogSubmitText = context.getString(R.string.pay_third_ccb_mobile_submit);

                                    thirdPayViewModel.tag = 10;
                                    thirdPayViewModel.payWaylogCode = "c_pay_payway_ccb";
                                    thirdPayViewModel.changelogCode = "c_pay_change_ccb";
                                    thirdPayViewModel.payType = 8192;
                                    thirdPayViewModel.infoModel = thirdPartyEntityModel.clone();
                                } else if (SamsungPay.equalsIgnoreCase(thirdPartyEntityModel.paymentWayID) && !paymentCacheBean.isSupportPrePay && PayThirdAPI.INSTANCE.isSupportPay("SamsungPay", FoundationContextHolder.context)) {
                                    paymentCacheBean.supportPayType = paymentCacheBean.supportPayType | 0x800;

                                    thirdPayViewModel.name = context.getString(R.string.creditcard_samsung_pay);
                                    thirdPayViewModel.svgColor = Color.WHITE;
                                    thirdPayViewModel.icon = R.drawable.pay_icon_samsung_80;
                                    thirdPayViewModel.iconGrey = 0;
                                    thirdPayViewModel.iconDrawableGrey = R.drawable.pay_icon_samsung_80_grey;
                                    thirdPayViewModel.isMaintain = (thirdPartyEntityModel.thirdTypeStatus & 4) == 4;
                                    thirdPayViewModel.maintainText = thirdPayViewModel.isMaintain && !TextUtils.isEmpty(thirdPartyEntityModel.thirdSwitchTxt) ? thirdPartyEntityModel.thirdSwitchTxt : "";
                                    thirdPayViewModel.activityTitle = paymentCacheBean.getStringFromPayDisplaySettings(63); // 活动标题
                                    thirdPayViewModel.activityContent = paymentCacheBean.getStringFromPayDisplaySettings(64); // 活动内容
                                    thirdPayViewModel.dialogSubmitText = context.getString(R.string.pay_samsung_pay_submit);

                                    thirdPayViewModel.tag = 14;
                                    thirdPayViewModel.payWaylogCode = "c_pay_payway_samsungpay";
                                    thirdPayViewModel.changelogCode = "c_pay_change_samsungpay";
                                    thirdPayViewModel.payType = 2048;
                                    thirdPayViewModel.infoModel = thirdPartyEntityModel.clone();
                                } else if (QuickPass.equalsIgnoreCase(thirdPartyEntityModel.paymentWayID) && !paymentCacheBean.isSupportPrePay && PayThirdAPI.INSTANCE.isSupportPay("UnionPayTask", FoundationContextHolder.context)) {
                                    paymentCacheBean.supportPayType = paymentCacheBean.supportPayType | 0x8000;

                                    // The display name is taken from the server's thirdTypeName
                                    // rather than a string resource.
                                    thirdPayViewModel.name = thirdPartyEntityModel.thirdTypeName;
                                    thirdPayViewModel.svgColor = Color.WHITE;
                                    thirdPayViewModel.icon = R.drawable.pay_icon_union_pay_logo;
                                    thirdPayViewModel.iconGrey = 0;
                                    thirdPayViewModel.iconDrawableGrey = 0;
                                    thirdPayViewModel.isMaintain = (thirdPartyEntityModel.thirdTypeStatus & 4) == 4;
                                    thirdPayViewModel.maintainText = thirdPayViewModel.isMaintain && !TextUtils.isEmpty(thirdPartyEntityModel.thirdSwitchTxt) ? thirdPartyEntityModel.thirdSwitchTxt : "";
                                    thirdPayViewModel.activityTitle = paymentCacheBean.getStringFromPayDisplaySettings(61); // 银联快捷标题
                                    thirdPayViewModel.activityContent = paymentCacheBean.getStringFromPayDisplaySettings(62); // 银联快捷活动内容
                                    thirdPayViewModel.dialogSubmitText = context.getString(R.string.pay_quick_pass_pay_submit);

                                    thirdPayViewModel.tag = 21;
                                    thirdPayViewModel.payWaylogCode = "c_pay_payway_quickpass";
                                    thirdPayViewModel.changelogCode = "c_pay_change_quickpass";
                                    thirdPayViewModel.payType = 32768;
                                    thirdPayViewModel.infoModel = thirdPartyEntityModel.clone();
                                } else if (MiPay.equalsIgnoreCase(thirdPartyEntityModel.paymentWayID) && !paymentCacheBean.isSupportPrePay && PayThirdAPI.INSTANCE.isSupportPay("MiPay", FoundationContextHolder.context)) {
                                    paymentCacheBean.supportPayType = paymentCacheBean.supportPayType | 0x10000;

                                    thirdPayViewModel.name = context.getString(R.string.third_mi_pay);
                                    thirdPayViewModel.svgColor = Color.WHITE;
                                    thirdPayViewModel.icon = R.drawable.pay_icon_mi_pay;
                                    thirdPayViewModel.iconGrey = 0;
                                    thirdPayViewModel.iconDrawableGrey = 0;
                                    thirdPayViewModel.isMaintain = (thirdPartyEntityModel.thirdTypeStatus & 4) == 4;
                                    thirdPayViewModel.maintainText = thirdPayViewModel.isMaintain && !TextUtils.isEmpty(thirdPartyEntityModel.thirdSwitchTxt) ? thirdPartyEntityModel.thirdSwitchTxt : "";
                                    // The MiPay, HuaweiPay and SXPAY branches all read display
                                    // settings 63 and 64 for title and content.
                                    thirdPayViewModel.activityTitle = paymentCacheBean.getStringFromPayDisplaySettings(63); // 活动标题
                                    thirdPayViewModel.activityContent = paymentCacheBean.getStringFromPayDisplaySettings(64); // 活动内容
                                    thirdPayViewModel.dialogSubmitText = context.getString(R.string.pay_mi_pay_submit);

                                    thirdPayViewModel.tag = 22;
                                    thirdPayViewModel.payWaylogCode = "c_pay_payway_mipay";
                                    thirdPayViewModel.changelogCode = "c_pay_change_mipay";
                                    thirdPayViewModel.payType = 65536;
                                    thirdPayViewModel.infoModel = thirdPartyEntityModel.clone();
                                } else if (HuaweiPay.equalsIgnoreCase(thirdPartyEntityModel.paymentWayID) && !paymentCacheBean.isSupportPrePay && PayThirdAPI.INSTANCE.isSupportPay("HuaweiPay", FoundationContextHolder.context)) {
                                    paymentCacheBean.supportPayType = paymentCacheBean.supportPayType | 0x20000;

                                    thirdPayViewModel.name = context.getString(R.string.third_huawei_pay);
                                    thirdPayViewModel.svgColor = Color.WHITE;
                                    thirdPayViewModel.icon = R.drawable.pay_icon_huawei_pay;
                                    thirdPayViewModel.iconGrey = 0;
                                    thirdPayViewModel.iconDrawableGrey = 0;
                                    thirdPayViewModel.isMaintain = (thirdPartyEntityModel.thirdTypeStatus & 4) == 4;
                                    thirdPayViewModel.maintainText = thirdPayViewModel.isMaintain && !TextUtils.isEmpty(thirdPartyEntityModel.thirdSwitchTxt) ? thirdPartyEntityModel.thirdSwitchTxt : "";
                                    thirdPayViewModel.activityTitle = paymentCacheBean.getStringFromPayDisplaySettings(63); // 活动标题
                                    thirdPayViewModel.activityContent = paymentCacheBean.getStringFromPayDisplaySettings(64); // 活动内容
                                    thirdPayViewModel.dialogSubmitText = context.getString(R.string.pay_huawei_pay_submit);

                                    thirdPayViewModel.tag = 19;
                                    thirdPayViewModel.payWaylogCode = "c_pay_payway_huaweipay";
                                    thirdPayViewModel.changelogCode = "c_pay_change_huaweipay";
                                    thirdPayViewModel.payType = 131072;
                                    thirdPayViewModel.infoModel = thirdPartyEntityModel.clone();
                                } else {
                                    // Unknown IDs, and known IDs whose extra conditions failed,
                                    // end up with an empty name, which keeps them out of the list.
                                    thirdPayViewModel.name = "";
                                }

                                // The empty-name test is the only gate for adding a model, which
                                // is why the dropped branches clear the name instead of returning.
                                if (!StringUtil.emptyOrNull(thirdPayViewModel.name)) {
                                    paymentCacheBean.thirdPayViewModels.add(thirdPayViewModel);
                                }
                            }
                        }
                        break;
                    case DigiCcyPayway:
                        // Needs a digital currency model with a non-empty brandList. The bean then
                        // keeps the whole model, sets bit 0x100000, and builds one view model per
                        // brand into digitalCurrencyModel, which is appended to just like the
                        // third-party list.
                        if (paymentListSearchResponse.digitalCurrencyModel != null && !CommonUtil.isListEmpty(paymentListSearchResponse.digitalCurrencyModel.brandList)) {
                            paymentCacheBean.digitalCurrencyViewModel.digitalCurrencyInformationModel = paymentListSearchResponse.digitalCurrencyModel;
                            paymentCacheBean.supportPayType = paymentCacheBean.supportPayType | 0x100000;

                            //数字货币支付单独析取
                            for (ThirdPartyInformationModel thirdPartyEntityModel : paymentListSearchResponse.digitalCurrencyModel.brandList) {
                                DigitalCurrencyPayViewModel digitalCurrencyPayViewModel = new DigitalCurrencyPayViewModel();
                                digitalCurrencyPayViewModel.name = thirdPartyEntityModel.thirdTypeName;
                                if (!TextUtils.isEmpty(thirdPartyEntityModel.thirdExtend)) {
                                    // A thirdExtend string that fastjson cannot parse leaves
                                    // extendModel unset instead of stopping the response handling.
                                    try {
                                        digitalCurrencyPayViewModel.extendModel = JSON.parseObject(thirdPartyEntityModel.thirdExtend, ThirdPayExtendModel.class);
                                    } catch (Throwable ex) {
                                        // 扩展信息解析失败时忽略
                                    }
                                }
                                digitalCurrencyPayViewModel.brandId = thirdPartyEntityModel.brandId;
                                digitalCurrencyPayViewModel.isMaintain = (thirdPartyEntityModel.thirdTypeStatus & 4) == 4;
                                digitalCurrencyPayViewModel.maintainText = digitalCurrencyPayViewModel.isMaintain && !TextUtils.isEmpty(thirdPartyEntityModel.thirdSwitchTxt) ? thirdPartyEntityModel.thirdSwitchTxt : "";

                                digitalCurrencyPayViewModel.tag = 40;
                                // infoModel holds the result of clone(); the supportedDiscountKeys
                                // override below is made on that object, not on the response entry
                                // itself.
                                digitalCurrencyPayViewModel.infoModel = thirdPartyEntityModel.clone();

                                // Keys parsed from discountKeysStatus are merged into one string.
                                // That string replaces supportedDiscountKeys only when the parsed
                                // list and the merged result are both non-empty.
                                if (!TextUtils.isEmpty(thirdPartyEntityModel.discountKeysStatus)) {
                                    digitalCurrencyPayViewModel.discountKeysStatusList = CardDiscountUtil.Companion.parseKeyStatus(thirdPartyEntityModel.discountKeysStatus);
                                }
                                if (!CommonUtil.isListEmpty(digitalCurrencyPayViewModel.discountKeysStatusList)){
                                    String supportedDiscountKeys = CreditCardTransUtil.mergeKeys(digitalCurrencyPayViewModel.discountKeysStatusList);
                                    if (!TextUtils.isEmpty(supportedDiscountKeys)){
                                        digitalCurrencyPayViewModel.infoModel.supportedDiscountKeys = supportedDiscountKeys;
                                    }
                                }

                                paymentCacheBean.digitalCurrencyModel.add(digitalCurrencyPayViewModel);
                            }
                        }
                        break;
                    case Traval:
                        // Traval, Cash, Wallet and Guarantee add their bits only outside pre-pay
                        // mode.
                        if (!paymentCacheBean.isSupportPrePay) {
                            paymentCacheBean.supportPayType = paymentCacheBean.supportPayType | 1;
                        }
                        break;
                    case PayTripPoint:
                        { //增加携程点券Payway
                            // The trip point bit is added even in pre-pay mode, and the credit
                            // deduction model is stored on payTripPointInfo of the same bean.
                            paymentCacheBean.supportPayType = paymentCacheBean.supportPayType | 0x200000;
                            mPaymentCacheBean.payTripPointInfo.infoModel = paymentListSearchResponse.creditDeductionModel;
                        }
                        break;
                    case Cash:
                        if (!paymentCacheBean.isSupportPrePay) {
                            paymentCacheBean.supportPayType = paymentCacheBean.supportPayType | 0x10;
                        }
                        break;
                    case Wallet:
                        if (!paymentCacheBean.isSupportPrePay) {
                            paymentCacheBean.supportPayType = paymentCacheBean.supportPayType | 0x40;
                        }
                        break;
                    case Guarantee:
                        if (!paymentCacheBean.isSupportPrePay) {
                            paymentCacheBean.supportPayType = paymentCacheBean.supportPayType | 0x80;
                        }
                        break;
                    case OtherFncExPayway:
                        // buildPayTakeSpend runs inside this loop, so it sees
                        // giftCardViewPageModel before the ticket and wallet data further down are
                        // parsed.
                        paymentCacheBean.supportPaySelf = true;
                        //赊购
                        buildPayTakeSpend(paymentCacheBean, paymentListSearchResponse);
                        // Bit 0x200 is added only when the take-spend model reports it should be
                        // shown and pre-pay is off; supportPaySelf is set either way.
                        if (paymentCacheBean.takeSpendViewModel.isTakeSpendShow() && !paymentCacheBean.isSupportPrePay) {
                            paymentCacheBean.supportPayType = paymentCacheBean.supportPayType | 0x200;
                        }
                        break;
                    default:
                        break;
                }
            }
        }

        //测试开关打开时支持钱包绑卡
        if (PayTestConstant.INSTANCE.isOpenCostumerTest() && PaySPUtil.INSTANCE.getInfoInPaySP("goToWalletBindCard", false)) {
            // In customer test mode with the goToWalletBindCard preference on, bit 0x400 is forced
            // onto the response itself. Both the copy below and isSupportWalletBindCard therefore
            // see it.
            paymentListSearchResponse.merchantSupport |= 0x400;
        }

        //设置支持的键值对
        paymentCacheBean.merchantSupport = paymentListSearchResponse.merchantSupport;
        // The foreign card charge is copied as sent.
        paymentCacheBean.foreignCardCharge = paymentListSearchResponse.foreignCardCharge;

        //解析信用卡
        ArrayList<CreditCardModel> creditCardList = new ArrayList<>();
        ArrayList<CreditCardModel> creditCardModelList = new ArrayList<>();
        ArrayList<CreditCardModel> debitCardModelList = new ArrayList<>();

        // Each non-null card goes through two independent tests. Bit 1 of cardStatusMap puts it in
        // the used list, and its category puts CCD and CCY cards in the credit list and DC cards
        // in the debit list. A used credit card therefore lands in two lists, while a card of any
        // other category appears only if bit 1 is set.
        for (CreditCardModel temp : paymentListSearchResponse.creditCardList) {
            if (temp != null) {
                if ((temp.cardStatusMap & 1) == 1) {
                    creditCardList.add(temp);
                }
                switch (temp.cardTypeCategory) {
                    case CCD:
                    case CCY:
                        creditCardModelList.add(temp);
                        break;
                    case DC:
                        debitCardModelList.add(temp);
                        break;
                }
            }
        }

        DateUtil.getCalendarStrBySimpleDateFormat(paymentCacheBean.lastGuranteeDay, 6);

        // Used cards go through getCardInfoListForUsedCard. Credit and debit cards go through
        // getCardInfoList with the pre-pay flag and the main order amount.
        // buildDefaultSelectPayInfo and buildPayRecommend later search these three view lists.
        paymentCacheBean.bankListOfUsed = PayCreditCardUtils.getCardInfoListForUsedCard(creditCardList);
        paymentCacheBean.bankListOfCredit = PayCreditCardUtils.getCardInfoList(creditCardModelList, paymentCacheBean.isSupportPrePay,
                paymentCacheBean.orderInfoModel.mainOrderAmount);
        paymentCacheBean.bankListOfDebit = PayCreditCardUtils.getCardInfoList(debitCardModelList, paymentCacheBean.isSupportPrePay,
                paymentCacheBean.orderInfoModel.mainOrderAmount);

        //票券总金额
        paymentCacheBean.giftCardViewPageModel.setTravelMoneyOfTotal(paymentListSearchResponse.ticketInfoModel.ticketAmount);

        //拿到总钱数后开始判断带不带角分，true则带
        paymentCacheBean.giftCardViewPageModel.setNeedPrecisedToJiao((paymentListSearchResponse.merchantSupport & 1) == 1);
        {
            // The ticket total set just above is overwritten by reCalcTicketTotalAmount further
            // down, once the ticket and wallet models exist. The ticket payment way ID is copied
            // directly.
            paymentCacheBean.travelMoneyOfPaymentWayID = paymentListSearchResponse.ticketInfoModel.paymentWayID;

            // Example: merchantSupport 0x219 sets jiao precision (bit 1, set above),
            // isCreditCardMore (8), isDebitCardMore (0x10) and isCouponSelected (0x200), while the
            // wallet bind and new bind flags stay false. isCouponSelected is read by
            // buildDefaultSelectPayInfo, so it must be set before that call.
            paymentCacheBean.isCreditCardMore = (paymentListSearchResponse.merchantSupport & 8) == 8;
            paymentCacheBean.isDebitCardMore = (paymentListSearchResponse.merchantSupport & 0x10) == 0x10;
            paymentCacheBean.isCouponSelected = (paymentListSearchResponse.merchantSupport & 0x200) == 0x200;
            paymentCacheBean.isSupportWalletBindCard = (paymentListSearchResponse.merchantSupport & 0x400) == 0x400;
            paymentCacheBean.isNotSupportNewBindCard = (paymentListSearchResponse.merchantSupport & 0x800) == 0x800;

            // New ticket models are appended to an existing non-empty ticket list; otherwise the
            // new list replaces it. Either way, the wallet entry below joins the same list.
            if (!paymentListSearchResponse.ticketInfoModel.travelTicketList.isEmpty()) {
                ArrayList<TravelTicketPaymentModel> ticketPaymentModels = new ArrayList<>();
                //解析X、Y票券列表
                for (PayTypeTravelTicketModel model : paymentListSearchResponse.ticketInfoModel.travelTicketList) {
                    TravelTicketPaymentModel travelTicketPaymentModel = new TravelTicketPaymentModel();//创建票券Model
                    // Each ticket is set up with the jiao precision chosen from merchantSupport
                    // bit 1 above.
                    if (paymentCacheBean.isNeedPrecisedToJiao()) {
                        travelTicketPaymentModel.setUpWithProtoModel(model, true);
                    } else {
                        travelTicketPaymentModel.setUpWithProtoModel(model, false);
                    }//填充charge数据
                    ticketPaymentModels.add(travelTicketPaymentModel);
                }
                if (!paymentCacheBean.giftCardViewPageModel.getTravelTicketList().isEmpty()) {
                    paymentCacheBean.giftCardViewPageModel.getTravelTicketList().addAll(ticketPaymentModels);
                } else {
                    paymentCacheBean.giftCardViewPageModel.setTravelTicketList(ticketPaymentModels);
                }
            }
            // Only the first wallet entry is used. When it is available, its available amount
            // becomes the wallet total; otherwise the total is zeroed. With no wallet entry at
            // all, the total is zeroed and the wallet payment way ID is cleared.
            if (!paymentListSearchResponse.walletInfoList.isEmpty()) {
                WalletPaymentViewModel walletPaymentModel = new WalletPaymentViewModel();
                walletPaymentModel.setUpWithProtoModel(paymentListSearchResponse.walletInfoList.get(0), paymentCacheBean.isNeedPrecisedToJiao());
                if (!paymentCacheBean.giftCardViewPageModel.getTravelTicketList().isEmpty()) {
                    paymentCacheBean.giftCardViewPageModel.getTravelTicketList().add(walletPaymentModel);
                } else {
                    ArrayList<TravelTicketPaymentModel> ticketPaymentModels = new ArrayList<>();
                    ticketPaymentModels.add(walletPaymentModel);
                    paymentCacheBean.giftCardViewPageModel.setTravelTicketList(ticketPaymentModels);
                }
                if (walletPaymentModel.mIsAvailable) {
                    paymentCacheBean.giftCardViewPageModel.setWalletMoneyOfTotal(new PriceType(walletPaymentModel.getAvailableAmount().priceValue));
                } else {
                    paymentCacheBean.giftCardViewPageModel.getWalletMoneyOfTotal().priceValue = 0L;
                }
                paymentCacheBean.walletMoneyOfPaymentWayID = walletPaymentModel.mPaymentID;
            } else {
                paymentCacheBean.giftCardViewPageModel.getWalletMoneyOfTotal().priceValue = 0L;
                paymentCacheBean.walletMoneyOfPaymentWayID = "";
            }
            // Runs after the tickets and the wallet are in the list, so the travel total is summed
            // from the final list.
            reCalcTicketTotalAmount(paymentCacheBean);

            // 现金账户
            if (!paymentListSearchResponse.cashInfoList.isEmpty()) {
                // Cash keeps a clone of the first entry only. With an empty list, any earlier cash
                // model stays in the bean.
                paymentCacheBean.cashInfoModel = paymentListSearchResponse.cashInfoList.get(0).clone();
            }

            // Guarantee also keeps only a clone of its first entry, and an empty list leaves the
            // earlier model.
            if (!paymentListSearchResponse.guaranteeInfoList.isEmpty()) {
                paymentCacheBean.guaranteeInfoModel = paymentListSearchResponse.guaranteeInfoList.get(0).clone();
            }
        }

        // Runs after the card lists are known. It fills lastPayInfoModel only if none is already
        // set.
        processLastPayTypeInfo(paymentCacheBean, paymentListSearchResponse);

        // Split restriction is flagged only outside pre-pay, with no used cards, under a
        // white-list restriction, and while defaultPayInfo is null. That field is read here as it
        // stands before buildDefaultSelectPayInfo assigns it below.
        if (!paymentCacheBean.isSupportPrePay && creditCardList.isEmpty() && PayUtil.isPayRestrictWhite(paymentCacheBean)) {
            if (paymentCacheBean.defaultPayInfo == null) {
                paymentCacheBean.isRestrictCardSplit = true;
            }
        }
        }
        //处理支付方式的支持与维护的显示排序
        paymentCacheBean.supportPayList = initSupportPayType(paymentCacheBean, paymentListSearchResponse.showSortList, paymentListSearchResponse.payEType);

        //查询默认选择的支付方式
        buildDefaultSelectPayInfo(paymentCacheBean, paymentListSearchResponse);

        //接口返回携程点券选择方式
        paymentCacheBean.selectPaytypeOfTripPointModel = paymentListSearchResponse.selectPaytypeOfTripPoint;

        //构造并判断支付推荐
        buildPayRecommend(paymentCacheBean, paymentListSearchResponse);

        //构造用户指纹状态
        if (paymentListSearchResponse.touchPayInfoModel != null) {
            // A touchPayStatus of 0 marks finger pay as opened and any other value as closed; the
            // pay token is copied too. Nothing changes when the model is absent.
            paymentCacheBean.payUserVerifyInfoModel.getPayAccountInfoModel().setHasOpenFingerPay(paymentListSearchResponse.touchPayInfoModel.touchPayStatus == 0);
            paymentCacheBean.payUserVerifyInfoModel.getPayAccountInfoModel().setPayToken(paymentListSearchResponse.touchPayInfoModel.payToken);
        }
        //解析银行优惠后台活动信息
        if (!CommonUtil.isListEmpty(paymentListSearchResponse.pDiscountInfoList)) {
            // Each server discount entry goes through parseDiscountBackExtend, and null results
            // are dropped. The bean's list is replaced only when the server list is non-empty.
            ArrayList<PDiscountInformationModel> discountInfoList = new ArrayList<>();
            for (PDiscountInformationModel modelForServer : paymentListSearchResponse.pDiscountInfoList) {
                PDiscountInformationModel discountInformationModel = PayDiscountCommonUtil.INSTANCE.parseDiscountBackExtend(modelForServer);
                if (discountInformationModel != null) {
                    discountInfoList.add(discountInformationModel);
                }
            }
            paymentCacheBean.discountInfoList = discountInfoList;
        }
        // The raw AB string is always stored, even when it is empty or fails to parse below.
        mPaymentCacheBean.originAbTestInfo = paymentListSearchResponse.abTestInfo;

        // A parse failure is logged and leaves abTestInfo and PayABTest as they were; a successful
        // parse updates both. The debug AB initialisation below runs in either case.
        try {
            if (!StringUtil.emptyOrNull(paymentListSearchResponse.abTestInfo)) {
                ABTestInfo abTestInfo = JSON.parseObject(paymentListSearchResponse.abTestInfo, ABTestInfo.class);
                mPaymentCacheBean.abTestInfo = abTestInfo;
                //保存abTestInfo数据
                PayABTest.INSTANCE.setAbTestInfo(abTestInfo);

            }
        } catch (Exception e) {
            PayLogUtil.logExceptionWithDevTrace(e, "o_pay_abTestInfo_parse_error");
            e.printStackTrace();
        }

        //初始化debug模式抽样
        PayABTest.INSTANCE.initDebugABInfo();

        // The discount key and bottom-discount values are copied. The tag, market section,
        // discount and recommend list steps and the ThirdPayManager sort then follow, so the
        // third-party sort runs after the default selection and the recommendation have already
        // been taken from thirdPayViewModels.
        paymentCacheBean.cardTypeDiscountKey = paymentListSearchResponse.cardTypeDiscountKey;
        paymentCacheBean.thirdPaySupportBottomDiscount = paymentListSearchResponse.thirdPaySupportBottomDiscount;

        // 处理标签展示信息
        TagUtils.INSTANCE.buildTagList(paymentCacheBean, paymentListSearchResponse.tagShowList);

        //营销活动信息
        paymentCacheBean.marketSection = DiscountUtils.INSTANCE.marketSection(paymentListSearchResponse.marketSection);

        //初始化优惠和推荐列表
        DiscountUtils.INSTANCE.initDiscountAndRecommendList(paymentCacheBean, paymentListSearchResponse.recommendList, paymentListSearchResponse.specifyRecommendInfo, paymentListSearchResponse.pointZoneModel);

        // 对第三方支付做排序
        new ThirdPayManager(paymentCacheBean, paymentListSearchResponse.showSortList).sortThirdPayType();

        /* 记录分期响应 */
        mPaymentCacheBean.cardInstallmentList = paymentListSearchResponse.cardInstallmentList;

        /* 记录分期提示内容 */
        mPaymentCacheBean.selectedInstallmentTip = paymentListSearchResponse.selectedInstallmentTip;

        /* 记录分期默认勾选状态 */
        mPaymentCacheBean.selectedInstallmentStatus = paymentListSearchResponse.selectedInstallmentStatus;

        // extraDisplayModel is read directly. The installment list, tip and status copied just
        // above are kept for later steps; the new-card lookup in buildDefaultSelectPayInfo used
        // the response's own cardInstallmentList.
        mPaymentCacheBean.bankPaymentDisplay = paymentListSearchResponse.extraDisplayModel.bankPaymentDisplay;

        mPaymentCacheBean.showLittleRedDot = paymentListSearchResponse.showLittleRedDot;

        paymentCacheBean.preStatus = paymentListSearchResponse.preStatus;
        // Bit 1 of preStatus copies the risk phone number. This test uses the server value, before
        // the local override below.
        if ((paymentCacheBean.preStatus & 1) == 1) {
            //风控查看其他手机号
            paymentCacheBean.riskShowPhoneNumber = paymentListSearchResponse.riskMobileNo;
        }
        paymentCacheBean.validatePolicy = paymentListSearchResponse.validatePolicy;

        //本地开关打开时强制设置预授权状态
        if (PaySPUtil.INSTANCE.getInfoInPaySP("frontHomeFragment", false)) {
            // With the frontHomeFragment preference on, preStatus is forced to 1 whatever the
            // server sent; otherwise it is set to the server value again.
            paymentCacheBean.preStatus = 1;
        } else {
            paymentCacheBean.preStatus = paymentListSearchResponse.preStatus;
        }
    }

    //赊购处理
    private void buildPayTakeSpend(PaymentCacheBean paymentCacheBean, PaymentListSearchResponse paymentListSearchResponse) {
        // Only the first entry of fncExPayWayInfoList is used. A missing view model is created
        // first, so the caller's isTakeSpendShow check never sees null.
        if (paymentCacheBean.takeSpendViewModel == null) {
            paymentCacheBean.takeSpendViewModel = new TakeSpendViewModel();
        }
        TakeSpendViewModel takeSpendViewModel = paymentCacheBean.takeSpendViewModel;
        if (paymentListSearchResponse != null && paymentListSearchResponse.fncExPayWayInfoList != null && !paymentListSearchResponse.fncExPayWayInfoList.isEmpty()) {
            // The info is built from the still-to-pay amount and the main order amount as they are
            // at this moment, which is before the caller parses tickets and wallet.
            takeSpendViewModel.financeExtendPayWayInformationModel = paymentListSearchResponse.fncExPayWayInfoList.get(0).clone();
            takeSpendViewModel.info = PayTakeSendUtil.buildTakeSpendViewModel(paymentCacheBean.giftCardViewPageModel.getStillNeedToPay().priceValue,
                    paymentCacheBean.orderInfoModel.mainOrderAmount.priceValue, takeSpendViewModel.financeExtendPayWayInformationModel);
            // 处理赊购开关管控
            paymentCacheBean.isTakeSpendSwitch = (takeSpendViewModel.financeExtendPayWayInformationModel.status & 4) == 4;
            // Bit 4 of status sets the take-spend switch. Its text is kept only while the switch
            // is on, and an empty text is stored as an empty string.
            if (paymentCacheBean.isTakeSpendSwitch) {
                paymentCacheBean.takeSpendSwitchText = TextUtils.isEmpty(takeSpendViewModel.financeExtendPayWayInformationModel.
                        fncExPaySwitchTxt) ? "" : takeSpendViewModel.financeExtendPayWayInformationModel.fncExPaySwitchTxt;
            }
            // Bit 0x10 of status allows activation; for example, status 0x14 sets both the switch
            // and canActivate, while 0x10 sets only canActivate.
            takeSpendViewModel.canActivate = (takeSpendViewModel.financeExtendPayWayInformationModel.status & 0x10) == 0x10;
            paymentCacheBean.stageInfoModel.allCoupons = takeSpendViewModel.financeExtendPayWayInformationModel.couponInfoList; //只使用第一个赊购方式的优惠活动列表
            paymentCacheBean.stageInfoModel.realSource = paymentListSearchResponse.fncExPayWayInfoList.get(0).realSource;  //记录赊购列表返回的realSource
        } else {
            // With no entries, the existing model's status is set to 0. isTakeSpendSwitch,
            // canActivate and the stage coupons are left as they were.
            takeSpendViewModel.financeExtendPayWayInformationModel.status = 0;
            LogUtil.d("PayFncExPayWayInfoList", "No FncExPayWay data");
        }
    }

    /**
     * Resets the travel total, then adds the available amount of each ticket that is available and
     * of type X or Y. The wallet entry in the same list counts only if its type is X or Y.
     * Example: an available X of 3000 and Y of 2000 plus an unavailable X of 1000 give 5000.
     */
    private void reCalcTicketTotalAmount(PaymentCacheBean paymentCacheBean) {
        if (paymentCacheBean != null) {
            paymentCacheBean.giftCardViewPageModel.getTravelMoneyOfTotal().priceValue = 0L;
            for (TravelTicketPaymentModel ticketPaymentModel : paymentCacheBean.giftCardViewPageModel.getTravelTicketList()) {
                if (ticketPaymentModel.mIsAvailable && (ticketPaymentModel.getTicketType() == TravelTicketTypeEnum.X || ticketPaymentModel.getTicketType() == TravelTicketTypeEnum.Y)) {
                    paymentCacheBean.giftCardViewPageModel.getTravelMoneyOfTotal().priceValue += ticketPaymentModel.getAvailableAmount().priceValue;
                }
            }
        }
    }

    //计算并构设最后一次支付方式Model
    private void processLastPayTypeInfo(PaymentCacheBean paymentCacheBean, PaymentListSearchResponse paymentListSearchResponse) {
        // Sources are tried in a fixed order: cards, third-party entries, take-spend, cash, then
        // guarantee. Most hits set lastPayInfoModel and return. Every step requires
        // lastPayInfoModel to be null, so a value already in the bean is never replaced.
        if (paymentCacheBean == null || paymentListSearchResponse == null) {
            return;
        }

        //处理上次使用的信用卡
        for (CreditCardModel card : paymentListSearchResponse.creditCardList) {
            // The first card with bit 0x80 in cardStatusMap becomes type 2, with a view model
            // built for the current pre-pay mode.
            if (paymentCacheBean.lastPayInfoModel == null && (card.cardStatusMap & 0x80) == 0x80) {
                paymentCacheBean.lastPayInfoModel = new PayInfoModel(
                        2, PayCreditCardUtils.getCardViewModelFromResponseModel(card, paymentCacheBean.isSupportPrePay), card.brandId);
                return;
            }
        }
        //处理上次使用的第三方支付
        if (paymentCacheBean.lastPayInfoModel == null && paymentListSearchResponse.thirdPartyList != null && paymentListSearchResponse.thirdPartyList.size() > 0) {
            // Third-party entries are scanned only while no last pay type has been found.
            for (ThirdPartyInformationModel thirdPartyEntityModel : paymentListSearchResponse.thirdPartyList) {
                // Only entries with bit 1 of thirdTypeStatus count, and the ID picks the type, for
                // example WechatScanCode gives 8 and MB_CCB gives 4194304. No show switch, install
                // or pre-pay check is made here, and union brands matched by brandId in the fill
                // step are not handled.
                if ((thirdPartyEntityModel.thirdTypeStatus & 1) == 1) {

                    if (EB_MobileAlipay.equalsIgnoreCase(thirdPartyEntityModel.paymentWayID) || OGP_Alipay.equalsIgnoreCase(thirdPartyEntityModel.paymentWayID)) {
                        paymentCacheBean.lastPayInfoModel = new PayInfoModel(4, null, thirdPartyEntityModel.brandId);
                        return;
                    } else if (WechatScanCode.equalsIgnoreCase(thirdPartyEntityModel.paymentWayID) || OGP_WechatScanCode.equalsIgnoreCase(thirdPartyEntityModel.paymentWayID)) {
                        paymentCacheBean.lastPayInfoModel = new PayInfoModel(8, null, thirdPartyEntityModel.brandId);
                        return;
                    } else if (BaiduWallet.equalsIgnoreCase(thirdPartyEntityModel.paymentWayID)) {
                        paymentCacheBean.lastPayInfoModel = new PayInfoModel(256, null, thirdPartyEntityModel.brandId);
                        return;
                    } else if (QQWallet.equalsIgnoreCase(thirdPartyEntityModel.paymentWayID)) {
                        paymentCacheBean.lastPayInfoModel = new PayInfoModel(1024, null, thirdPartyEntityModel.brandId);
                        return;
                    } else if (CCBMobile.equalsIgnoreCase(thirdPartyEntityModel.paymentWayID)) {
                        paymentCacheBean.lastPayInfoModel = new PayInfoModel(8192, null, thirdPartyEntityModel.brandId);
                        return;
                    } else if (CMBMobile.equalsIgnoreCase(thirdPartyEntityModel.paymentWayID)) {
                        paymentCacheBean.lastPayInfoModel = new PayInfoModel(524288, null, thirdPartyEntityModel.brandId);
                        return;
                    } else if (SamsungPay.equalsIgnoreCase(thirdPartyEntityModel.paymentWayID)) {
                        paymentCacheBean.lastPayInfoModel = new PayInfoModel(2048, null, thirdPartyEntityModel.brandId);
                        return;
                    } else if (QuickPass.equalsIgnoreCase(thirdPartyEntityModel.paymentWayID)) {
                        paymentCacheBean.lastPayInfoModel = new PayInfoModel(32768, null, thirdPartyEntityModel.brandId);
                        return;
                    } else if (MiPay.equalsIgnoreCase(thirdPartyEntityModel.paymentWayID)) {
                        paymentCacheBean.lastPayInfoModel = new PayInfoModel(65536, null, thirdPartyEntityModel.brandId);
                        return;
                    } else if (HuaweiPay.equalsIgnoreCase(thirdPartyEntityModel.paymentWayID)) {
                        paymentCacheBean.lastPayInfoModel = new PayInfoModel(131072, null, thirdPartyEntityModel.brandId);
                        return;
                    } else if (CCBPay.equalsIgnoreCase(thirdPartyEntityModel.paymentWayID)) {
                        paymentCacheBean.lastPayInfoModel = new PayInfoModel(4194304, null, thirdPartyEntityModel.brandId);
                        return;
                    } else if (CNCBPay.equalsIgnoreCase(thirdPartyEntityModel.paymentWayID)) {
                        paymentCacheBean.lastPayInfoModel = new PayInfoModel(8388608, null, thirdPartyEntityModel.brandId);
                        return;
                    } else if (CEBPay.equalsIgnoreCase(thirdPartyEntityModel.paymentWayID)) {
                        paymentCacheBean.lastPayInfoModel = new PayInfoModel(16777216, null, thirdPartyEntityModel.brandId);
                        return;
                    }  else if (PABPay.equalsIgnoreCase(thirdPartyEntityModel.paymentWayID)) {
                        paymentCacheBean.lastPayInfoModel = new PayInfoModel(33554432, null, thirdPartyEntityModel.brandId);
                        return;
                    } else if (CMBPay.equalsIgnoreCase(thirdPartyEntityModel.paymentWayID)) {
                    paymentCacheBean.lastPayInfoModel = new PayInfoModel(67108864, null, thirdPartyEntityModel.brandId);
                    return;
                }else if (GDBCPay.equalsIgnoreCase(thirdPartyEntityModel.paymentWayID)) {
                        paymentCacheBean.lastPayInfoModel = new PayInfoModel(134217728, null, thirdPartyEntityModel.brandId);
                        return;
                    } else if (paymentListSearchResponse.digitalCurrencyModel != null && paymentListSearchResponse.digitalCurrencyModel.brandList.size() > 0 && paymentListSearchResponse.digitalCurrencyModel.code.equalsIgnoreCase(thirdPartyEntityModel.paymentWayID)) {
                        paymentCacheBean.lastPayInfoModel = new PayInfoModel(1048576, null, thirdPartyEntityModel.brandId);
                    }
                }
            }
        }
        //处理上次使用的赊购
        if (paymentCacheBean.lastPayInfoModel == null && paymentListSearchResponse.fncExPayWayInfoList != null && paymentListSearchResponse.fncExPayWayInfoList.size() > 0) {
            for (FinanceExtendPayWayInformationModel financeExtendPayWayInformationModel : paymentListSearchResponse.fncExPayWayInfoList) {
                // The first take-spend entry with bit 8 in status becomes type 512.
                if ((financeExtendPayWayInformationModel.status & 8) == 8) {
                    paymentCacheBean.lastPayInfoModel = new PayInfoModel(512, null, financeExtendPayWayInformationModel.brandId);
                    return;
                }
            }
        }
        //处理上次使用的现金账户
        if (paymentCacheBean.lastPayInfoModel == null && paymentListSearchResponse.cashInfoList != null && paymentListSearchResponse.cashInfoList.size() > 0) {
            for (CashABInformationModel cashABInformationModel : paymentListSearchResponse.cashInfoList) {
                // The first cash entry with bit 1 in cashStatus becomes type 16.
                if ((cashABInformationModel.cashStatus & 1) == 1) {
                    paymentCacheBean.lastPayInfoModel = new PayInfoModel(16, null, cashABInformationModel.brandId);
                    return;
                }
            }
        }
        //处理担保账户
        if (paymentCacheBean.lastPayInfoModel == null && paymentListSearchResponse.guaranteeInfoList != null && paymentListSearchResponse.guaranteeInfoList.size() > 0) {
            // The guarantee fallback needs no status bit: any non-empty guarantee list makes its
            // first entry type 128.
            paymentCacheBean.lastPayInfoModel = new PayInfoModel(128, null, paymentListSearchResponse.guaranteeInfoList.get(0).brandId);
        }
    }

    //设定支持的支付方式及其显示排序
    private List<Integer> initSupportPayType(PaymentCacheBean paymentCacheBean, List<ShowSortEntityModel> ShowSortEntityList, int payEType) {
        // Maps supportPayType bits to display ids in a fixed base order, lets
        // PayUtil.sortSupportPayType reorder them, and then strips ids not allowed in pre-pay.
        // Bits 1, 0x40 and 0x200000 are never mapped here, so Traval, Wallet and trip point never
        // appear in this list.
        List<Integer> supportPayList = new ArrayList<>();
        int supportPayment = paymentCacheBean.supportPayType;
        //存在支付方式时
        {
            // A mask of 0 or 1 yields an empty list. A larger mask goes through the checks, where
            // a bit with no matching branch adds nothing.
            if (supportPayment > 1) {
                if (PaymentType.containPayType(supportPayment, 256)) {
                    supportPayList.add(7);
                }
                // The WechatScanCode and EB_MobileAlipay ways are checked again against the
                // ThirdPayUtils display switches, and QQPAY against PayThirdAPI support for
                // QQWalletPayTask.
                if (PaymentType.containPayType(supportPayment, 8) && ThirdPayUtils.INSTANCE.isShowWeChat()) {
                    supportPayList.add(4);
                }
                // Card ids come from payEType rather than supportPayType: 512 adds id 1, 8192 adds
                // id 8192 as it is, and 1024 adds id 2. Example: supportPayType 10 with payEType
                // holding 512 and 1024, where containPayType reports those bits and WechatScanCode
                // is shown, gives [4, 1, 2] before sorting.
                if (PaymentType.containPayType(supportPayment, 2)) {
                    //有卡支付时，根据payEType继续添加卡类型
                    if (PaymentType.containPayType(payEType, 512)) {
                        supportPayList.add(1);
                    }
                    if (PaymentType.containPayType(payEType, 8192)) {
                        supportPayList.add(8192);
                    }
                    if (PaymentType.containPayType(payEType, 1024)) {
                        supportPayList.add(2);
                    }
                }
                if (PaymentType.containPayType(supportPayment, 524288)) {
                    supportPayList.add(18);
                }
                if (PaymentType.containPayType(supportPayment, 4) && ThirdPayUtils.INSTANCE.isShowAliPay()) {
                    supportPayList.add(3);
                }
                if (PaymentType.containPayType(supportPayment, 16)) {
                    supportPayList.add(5);
                }
                if (PaymentType.containPayType(supportPayment, 1048576)) {
                    supportPayList.add(40);
                }
                if (PaymentType.containPayType(supportPayment, 67108864)) {
                    supportPayList.add(48);
                }
                if (PaymentType.containPayType(supportPayment, 128)) {
                    supportPayList.add(6);
                }
                // 赊购
                if (PaymentType.containPayType(supportPayment, 512)) {
                    supportPayList.add(12);
                }
                // QQ钱包
                if (PaymentType.containPayType(supportPayment, 1024) && PayThirdAPI.INSTANCE.isSupportPay("QQWalletPayTask", FoundationContextHolder.getApplication())) {
                    supportPayList.add(13);
                }
                // 建行直连支付
                if (PaymentType.containPayType(supportPayment, 8192)) {
                    supportPayList.add(10);
                }

                if (PaymentType.containPayType(supportPayment, 2048)) {
                    supportPayList.add(14);
                }
                if (PaymentType.containPayType(supportPayment, 131072)) {
                    supportPayList.add(19);
                }
                if (PaymentType.containPayType(supportPayment, 65536)) {
                    supportPayList.add(22);
                }
                // 银联快捷
                if (PaymentType.containPayType(supportPayment, 32768)) {
                    supportPayList.add(21);
                }
                if (PaymentType.containPayType(supportPayment, 134217728)) {
                    supportPayList.add(49);
                }
                if (PaymentType.containPayType(supportPayment, 4194304)) {
                    supportPayList.add(44);
                }
                if (PaymentType.containPayType(supportPayment, 8388608)) {
                    supportPayList.add(45);
                }
                if (PaymentType.containPayType(supportPayment, 16777216)) {
                    supportPayList.add(46);
                }
                if (PaymentType.containPayType(supportPayment, 33554432)) {
                    supportPayList.add(47);
                }
            }
        }

        // A single id needs no ordering, so the sorter runs only for two or more ids; its result
        // replaces the list.
        if (supportPayList.size() > 1) {//只有多余1种时，才会进行排序操作
            supportPayList = PayUtil.sortSupportPayType(paymentCacheBean, supportPayList, ShowSortEntityList);
        }
        // Pre-pay removal happens after sorting, so the remaining ids keep their sorted order.
        if (paymentCacheBean.isSupportPrePay) {
            // The Integer cast makes remove drop that value rather than the element at that index;
            // remove(7) without it would delete the eighth element or throw. Ids not in the list
            // are ignored.
            supportPayList.remove((Integer) 7);//百度钱包
            supportPayList.remove((Integer) 5);//现金账户
            supportPayList.remove((Integer) 6);//担保
            supportPayList.remove((Integer) 12);//赊购
            supportPayList.remove((Integer) 13);//qq钱包
            supportPayList.remove((Integer) 10);//建行直连
            supportPayList.remove((Integer) 18);//招行直连
            supportPayList.remove((Integer) 14);//三星pay
            supportPayList.remove((Integer) 21);//银联快捷
            supportPayList.remove((Integer) 22);//mi_pay
            supportPayList.remove((Integer) 19);//huawei_pay
            // 如果预授权情况中未安装支付宝，则去除支付宝
            if (!PackageUtils.isAlipayLocalInstalled()) {
                // In pre-pay, id 3 is removed when the app is not installed, matching the name
                // clearing done in the fill step.
                supportPayList.remove((Integer) 3);
            }
        }
        return supportPayList;
    }

    //根据服务返回构造默认选中的支付方式
    private void buildDefaultSelectPayInfo(PaymentCacheBean paymentCacheBean, PaymentListSearchResponse paymentListSearchResponse) {
        // Only the first entry of selectPaytypeList counts. When that list is null or empty,
        // defaultPayInfo keeps its previous value; otherwise it is overwritten, with null when
        // nothing matched.
        if (paymentCacheBean == null || paymentListSearchResponse == null) {
            return;
        }

        //只取第一个默认选择项
        if (paymentListSearchResponse.selectPaytypeList != null && paymentListSearchResponse.selectPaytypeList.size() > 0) {
            SelectPayTypeInfoModel defaultSelectPayInfo = paymentListSearchResponse.selectPaytypeList.get(0);

            //设置默认选择的Model，以及选择卡使用的优惠券使用状态
            paymentCacheBean.isCouponSelectedForPayType = paymentCacheBean.isCouponSelected && (defaultSelectPayInfo.cardStatusBitMap & 4) == 4;
            paymentCacheBean.isCouponSelectedNewCard = paymentCacheBean.isCouponSelected && (4 == defaultSelectPayInfo.cardStatusBitMap);

            PayInfoModel defaultPayInfo = null;
            // An empty paymentWayID skips all matching and leaves defaultPayInfo null.
            if (!TextUtils.isEmpty(defaultSelectPayInfo.paymentWayID)) {
                //初始化默认值
                PayInfoModel selectPayInfoModel = new PayInfoModel();

                //第三方支付按支付方式ID匹配
                if (paymentCacheBean.thirdPayViewModels != null && paymentCacheBean.thirdPayViewModels.size() > 0) {
                    // Runs only when the fill step produced at least one third-party view model.
                    // It looks for a thirdPartyList entry with exactly the same ID, picks the way
                    // by case-insensitive comparison, and passes its type and availability to
                    // PaymentUtil.shouldRedirectToCard. A matched entry whose ID fits no branch
                    // keeps the loop going.
                    for (ThirdPartyInformationModel thirdPartyEntityModel : paymentListSearchResponse.thirdPartyList) {
                        if (defaultSelectPayInfo.paymentWayID.equals(thirdPartyEntityModel.paymentWayID)) {
                            if (EB_MobileAlipay.equalsIgnoreCase(defaultSelectPayInfo.paymentWayID) || OGP_Alipay.equalsIgnoreCase(defaultSelectPayInfo.paymentWayID)) {
                                selectPayInfoModel = PaymentUtil.shouldRedirectToCard(paymentCacheBean, 4, ThirdPayUtils.INSTANCE.isShowAliPay());
                                break;
                            } else if (WechatScanCode.equalsIgnoreCase(defaultSelectPayInfo.paymentWayID) || OGP_WechatScanCode.equalsIgnoreCase(defaultSelectPayInfo.paymentWayID)) {
                                selectPayInfoModel = PaymentUtil.shouldRedirectToCard(paymentCacheBean, 8, ThirdPayUtils.INSTANCE.isShowWeChat());
                                break;
                            } else if (BaiduWallet.equalsIgnoreCase(defaultSelectPayInfo.paymentWayID)) {
                                selectPayInfoModel = PaymentUtil.shouldRedirectToCard(paymentCacheBean, 256, true);
                                break;
                            } else if (QQWallet.equalsIgnoreCase(defaultSelectPayInfo.paymentWayID)) {
                                selectPayInfoModel = PaymentUtil.shouldRedirectToCard(paymentCacheBean, 1024, PayThirdAPI.INSTANCE.isSupportPay("QQWalletPayTask", FoundationContextHolder.getApplication()));
                                break;
                            } else if (CCBMobile.equalsIgnoreCase(defaultSelectPayInfo.paymentWayID)) {
                                selectPayInfoModel = PaymentUtil.shouldRedirectToCard(paymentCacheBean, 8192, true);
                                break;
                            } else if (CMBMobile.equalsIgnoreCase(defaultSelectPayInfo.paymentWayID)) {
                                selectPayInfoModel = PaymentUtil.shouldRedirectToCard(paymentCacheBean, 524288, true);
                                break;
                            } else if (SamsungPay.equalsIgnoreCase(defaultSelectPayInfo.paymentWayID)) {
                                selectPayInfoModel = PaymentUtil.shouldRedirectToCard(paymentCacheBean, 2048, PayThirdAPI.INSTANCE.isSupportPay("SamsungPay", FoundationContextHolder.context));
                                break;
                            } else if (QuickPass.equalsIgnoreCase(defaultSelectPayInfo.paymentWayID)) {
                                selectPayInfoModel = PaymentUtil.shouldRedirectToCard(paymentCacheBean, 32768, PayThirdAPI.INSTANCE.isSupportPay("UnionPayTask", FoundationContextHolder.context));
                                break;
                            } else if (MiPay.equalsIgnoreCase(defaultSelectPayInfo.paymentWayID)) {
                                selectPayInfoModel = PaymentUtil.shouldRedirectToCard(paymentCacheBean, 65536, PayThirdAPI.INSTANCE.isSupportPay("MiPay", FoundationContextHolder.context));
                                break;
                            } else if (HuaweiPay.equalsIgnoreCase(defaultSelectPayInfo.paymentWayID)) {
                                selectPayInfoModel = PaymentUtil.shouldRedirectToCard(paymentCacheBean, 131072, PayThirdAPI.INSTANCE.isSupportPay("HuaweiPay", FoundationContextHolder.context));
                                break;
                            } else if (CCBPay.equalsIgnoreCase(defaultSelectPayInfo.paymentWayID)) {
                                selectPayInfoModel = PaymentUtil.shouldRedirectToCard(paymentCacheBean, 4194304, true);
                                break;
                            } else if (CNCBPay.equalsIgnoreCase(defaultSelectPayInfo.paymentWayID)) {
                                selectPayInfoModel = PaymentUtil.shouldRedirectToCard(paymentCacheBean, 8388608, true);
                                break;
                            } else if (CEBPay.equalsIgnoreCase(defaultSelectPayInfo.paymentWayID)) {
                                selectPayInfoModel = PaymentUtil.shouldRedirectToCard(paymentCacheBean, 16777216, true);
                                break;
                            } else if (PABPay.equalsIgnoreCase(defaultSelectPayInfo.paymentWayID)) {
                                selectPayInfoModel = PaymentUtil.shouldRedirectToCard(paymentCacheBean, 33554432, true);
                                break;
                            } else if (CMBPay.equalsIgnoreCase(defaultSelectPayInfo.paymentWayID)) {
                                selectPayInfoModel = PaymentUtil.shouldRedirectToCard(paymentCacheBean, 67108864, true);
                                break;
                            } else if (GDBCPay.equalsIgnoreCase(defaultSelectPayInfo.paymentWayID)) {
                                selectPayInfoModel = PaymentUtil.shouldRedirectToCard(paymentCacheBean, 134217728, true);
                                break;
                            }
                        }
                    }
                }

                //剥离model对象
                int selectPayType = selectPayInfoModel.selectPayType;
                // A selectPayType of 0 means nothing has been chosen yet. Each fallback below runs
                // only while it is still 0, in the order digital currency, cash, guarantee,
                // take-spend, card and then new card.
                CreditCardViewItemModel selectCard = selectPayInfoModel.selectCardModel;
                String brandId = selectPayInfoModel.brandId;

                //处理默认选择是第三方数字货币
                if(selectPayType == 0
                        && paymentListSearchResponse.digitalCurrencyModel != null
                        && paymentListSearchResponse.digitalCurrencyModel.brandList.size() > 0
                        && paymentListSearchResponse.digitalCurrencyModel.code.equals(defaultSelectPayInfo.paymentWayID)){
                    // A digital currency match changes only the type; brandId and the card stay as
                    // taken from the model above.
                    selectPayType = 1048576;
                }

                //处理默认选择是现金账号
                if(selectPayType == 0
                        && paymentListSearchResponse.cashInfoList != null
                        && paymentListSearchResponse.cashInfoList.size() > 0
                        && paymentListSearchResponse.cashInfoList.get(0).paymentWayID.equals(defaultSelectPayInfo.paymentWayID)){
                    // Cash, guarantee and take-spend each compare against the first entry of their
                    // list only and take its brandId.
                    selectPayType = 16;
                    brandId = paymentListSearchResponse.cashInfoList.get(0).brandId;
                }

                //处理默认选择是担保账号
                if(selectPayType == 0
                        && paymentListSearchResponse.guaranteeInfoList != null
                        && paymentListSearchResponse.guaranteeInfoList.size() > 0
                        && defaultSelectPayInfo.paymentWayID.equals(paymentListSearchResponse.guaranteeInfoList.get(0).paymentWayID)){
                    selectPayType = 128;
                    brandId = paymentListSearchResponse.guaranteeInfoList.get(0).brandId;
                }

                //处理默认选择是赊购
                if (selectPayType == 0 && paymentListSearchResponse.fncExPayWayInfoList != null && paymentListSearchResponse.fncExPayWayInfoList.size() > 0
                        && defaultSelectPayInfo.paymentWayID.equals(paymentListSearchResponse.fncExPayWayInfoList.get(0).paymentWayID)) {
                    selectPayType = 512;
                    brandId = paymentListSearchResponse.fncExPayWayInfoList.get(0).brandId;
                }

                //处理默认选择为卡支付，cardStatusBitMap为1时表示已有卡
                if (selectPayType == 0 && paymentListSearchResponse.creditCardList != null && paymentListSearchResponse.creditCardList.size() > 0) {
                    // Bit 1 of cardStatusBitMap selects the used-card search, which needs
                    // paymentWayID, original bank code and card info ID all to agree. If that bit
                    // is clear, or the used list is empty, credit cards are searched and then
                    // debit cards, matching on paymentWayID only. A clone of the first match
                    // becomes selectCard.
                    if ((defaultSelectPayInfo.cardStatusBitMap & 1) == 1 && paymentCacheBean.bankListOfUsed != null && paymentCacheBean.bankListOfUsed.size() > 0) {
                        //表示该支付方式是已有卡
                        for (CreditCardViewItemModel viewItemModel : paymentCacheBean.bankListOfUsed) {
                            if (viewItemModel.paymentWayID.equals(defaultSelectPayInfo.paymentWayID) && defaultSelectPayInfo.bankCode.equals(viewItemModel.getOriginalBankCode())
                                    && CreditCardUtil.isSamesCardinfoId(viewItemModel.cardInfoId, defaultSelectPayInfo.sCardInfoId, true)) {
                                selectPayType = 2;
                                selectCard = viewItemModel.clone();
                                brandId = viewItemModel.brandId;
                                break;
                            }
                        }
                    } else {
                        if (paymentCacheBean.bankListOfCredit != null && paymentCacheBean.bankListOfCredit.size() > 0) {
                            for (CreditCardViewItemModel viewItemModel : paymentCacheBean.bankListOfCredit) {
                                if (viewItemModel.paymentWayID.equals(defaultSelectPayInfo.paymentWayID)) {
                                    selectPayType = 2;
                                    selectCard = viewItemModel.clone();
                                    brandId = viewItemModel.brandId;
                                    break;
                                }
                            }
                        }
                        // Debit cards are searched only when no credit card matched.
                        if (selectPayType == 0 && paymentCacheBean.bankListOfDebit != null && paymentCacheBean.bankListOfDebit.size() > 0) {
                            for (CreditCardViewItemModel viewItemModel : paymentCacheBean.bankListOfDebit) {
                                if (viewItemModel.paymentWayID.equals(defaultSelectPayInfo.paymentWayID)) {
                                    selectPayType = 2;
                                    selectCard = viewItemModel.clone();
                                    brandId = viewItemModel.brandId;
                                    break;
                                }
                            }
                        }
                    }
                }

                //默认是新卡时，从分期响应里面获取到对应卡信息
                if (selectPayType == 0 && defaultSelectPayInfo.cardStatusBitMap == 0 && !TextUtils.isEmpty(defaultSelectPayInfo.brandId)) {
                    // A bitmap of exactly 0 with a brandId is treated as a new card. When the
                    // response's installment list has an entry for that brand, a new card model is
                    // built from it; otherwise nothing is chosen.
                    CardInstallmentModel defaultNewCard = PayCardStageUtils.INSTANCE.findInstallmentByBrandId(defaultSelectPayInfo.brandId, paymentListSearchResponse.cardInstallmentList);
                    //找到对应分期信息时构造新卡Model
                    if (null != defaultNewCard) {
                        selectCard = createNewCreditCardModel(defaultSelectPayInfo, defaultNewCard);
                        selectPayType = 2;
                        brandId = defaultSelectPayInfo.brandId;
                    }
                }
                // A chosen type also sets selectThirdPayViewModel, looked up by that type; this
                // lookup runs for card types too.
                if (selectPayType != 0) {
                    paymentCacheBean.selectThirdPayViewModel = paymentCacheBean.getThirdPayViewModelByPayType(selectPayType);
                    defaultPayInfo = new PayInfoModel(selectPayType, selectCard, brandId);
                }
            }
            //保存新建的默认选择方式对象
            paymentCacheBean.defaultPayInfo = defaultPayInfo;
        }
    }

    //根据默认选择项和分期信息构造新卡Model
    private CreditCardViewItemModel createNewCreditCardModel(SelectPayTypeInfoModel cardModel, CardInstallmentModel model) {
        // Combines the server's default selection (IDs, bank code, bitmap and card type) with the
        // installment entry (switch text, collection, bank name, category and status) into a model
        // marked as a new, unbound installment card.
        CreditCardViewItemModel newCardModel = new CreditCardViewItemModel();
        newCardModel.isNewCard = true;
        newCardModel.cardSwitchTxt = model.switchTxt;
        newCardModel.cardStatusBitMap = cardModel.cardStatusBitMap;
        newCardModel.paymentWayID = cardModel.paymentWayID;
        newCardModel.collectionId = model.collectionId;
        newCardModel.brandId = cardModel.brandId;
        newCardModel.setBankCode(cardModel.bankCode);
        newCardModel.cardTypeName = model.bankName;
        // Category 1 becomes CCD and every other value CCY.
        newCardModel.cardTypeCategory = model.category == 1 ? PaymentCardTypeCategoryEnum.CCD : PaymentCardTypeCategoryEnum.CCY;

        //标记为未绑卡分期
        newCardModel.isUnBindCardInstallment = true;
        newCardModel.cardTypeId = cardModel.cardTypeID;
        // An empty status counts as 0; otherwise it is parsed as an int, so "3" sets isCardSwitch
        // and "2" does not. A non-numeric status throws NumberFormatException out of this method.
        newCardModel.isCardSwitch = ((TextUtils.isEmpty(model.status) ? 0 : Integer.parseInt(model.status)) & 1) == 1;
        return newCardModel;
    }

    //构造并判断支付推荐的方式
    private void buildPayRecommend(PaymentCacheBean paymentCacheBean, PaymentListSearchResponse paymentListSearchResponse) {
        //为空时新建
        if (paymentCacheBean.recommendViewModel == null) {
            // A missing view model is created, so every exit below can set hasRecommend on it.
            paymentCacheBean.recommendViewModel = new RecommendViewModel();
        }

        RecommendViewModel recommendViewModel = paymentCacheBean.recommendViewModel;

        //对服务返回值进行判空校验
        if (paymentListSearchResponse != null && paymentListSearchResponse.recommendList != null && !paymentListSearchResponse.recommendList.isEmpty()) {
            //对默认选中Model进行判空校验
            if (paymentCacheBean.defaultPayInfo == null) {
                // No recommendation is shown without a default selection, which is why this method
                // must run after buildDefaultSelectPayInfo.
                recommendViewModel.hasRecommend = false;
                LogUtil.d("PayRecommend", "No defaultPayInfo");
                return;
            }

            //对recommend信息进行一次转化存储
            RecommendModel recommendModel = paymentListSearchResponse.recommendList.get(0);
            // Only the first recommend entry is used; its text, status and category are stored
            // before any checks.
            recommendViewModel.recommendText = recommendModel.recommendText;
            recommendViewModel.recommendStatus = recommendModel.recommendStatus;
            recommendViewModel.recommendCategory = recommendModel.category;

            String brandId = recommendModel.brandID;
            String cardInfoId = recommendModel.sCardInfoId;

            //对以上信息进行校验
            recommendViewModel.hasRecommend = !TextUtils.isEmpty(recommendViewModel.recommendText) && paymentCacheBean.supportPayList != null && !paymentCacheBean.supportPayList.isEmpty();

            // hasRecommend first needs recommend text and a non-empty supportPayList. Each later
            // check can only turn it off.
            if (!recommendViewModel.hasRecommend) {
                LogUtil.d("PayRecommend", "No recommend pay type, cuz recommendText is empty || supportPayList is empty");
                return;
            }

            // Statuses other than the three recognised kinds end without a recommendation.
            if (recommendViewModel.isRecommendToType() || recommendViewModel.isRecommendToUsedCard() || recommendViewModel.isRecommendToSubType()) {
                //此时进行后续逻辑判断
            } else {
                recommendViewModel.hasRecommend = false;
                LogUtil.d("PayRecommend", "No recommend pay type, cuz recommendStatus is " + recommendViewModel.recommendStatus);
                return;
            }

            // A type recommendation compares the category with ids produced by initSupportPayType:
            // 1, 2, 5, 6 and 12 must be in supportPayList, and 12 also needs the take-spend switch
            // off. Example: category 5 is kept only if id 5, added for mask bit 16, is in the
            // list.
            if (recommendViewModel.isRecommendToType()) {
                //若没有该支付方式，则隐藏推荐
                switch (recommendViewModel.recommendCategory) {
                    case 1:
                        recommendViewModel.hasRecommend = paymentCacheBean.supportPayList.contains(1);
                        break;
                    case 2:
                        recommendViewModel.hasRecommend = paymentCacheBean.supportPayList.contains(2);
                        break;
                    case 5:
                        recommendViewModel.hasRecommend = paymentCacheBean.supportPayList.contains(5);
                        break;
                    case 6:
                        recommendViewModel.hasRecommend = paymentCacheBean.supportPayList.contains(6);
                        break;
                    case 12: // 赊购
                        recommendViewModel.hasRecommend = paymentCacheBean.supportPayList.contains(12);
                        // 赊购开关管控时不推荐
                        if (recommendViewModel.hasRecommend) {
                            recommendViewModel.hasRecommend = !paymentCacheBean.isTakeSpendSwitch;
                        }
                        break;
                    default: //其余按第三方支付处理
                        // Any other category must match a third-party view model found by
                        // getThirdPayViewModel that is not under maintenance; no model means no
                        // recommendation.
                        ThirdPayViewModel model = paymentCacheBean.getThirdPayViewModel(recommendViewModel.recommendCategory);
                        if (model != null) {
                            recommendViewModel.hasRecommend = !model.isMaintain;
                        } else {
                            recommendViewModel.hasRecommend = false;
                        }
                        break;
                }

                if (!recommendViewModel.hasRecommend) {
                    LogUtil.d("PayRecommend", "No recommend pay type, cuz recommend payType but category is " + recommendViewModel.recommendCategory);
                }
                return;
            } else {  //对可能的卡进行校验和存储
                //category为1时匹配信用卡，否则匹配储蓄卡
                boolean isCreditCategory = recommendViewModel.recommendCategory == 1;
                // Category 1 means a credit card (CCD or CCY) must be matched, and anything else
                // means a debit card. The card is cleared first, so a card from an earlier run
                // never survives a failed search.
                recommendViewModel.cardViewItemModel = null;

                if (recommendViewModel.isRecommendToUsedCard()) { //判断类型推荐：上次使用卡
                    //校验上次使用卡
                    List<CreditCardViewItemModel> currentList = paymentCacheBean.bankListOfUsed;
                    // A used-card recommendation needs a non-empty used list and a card with the
                    // same card info ID, the right credit or debit kind, and isCardSwitch off. The
                    // first such card is kept.
                    if (currentList == null || currentList.isEmpty()) {
                        //若上次使用卡为空，则不推荐任何卡
                        recommendViewModel.hasRecommend = false;
                        LogUtil.d("PayRecommend", "No recommend pay type, cuz recommend usedCard, but bankListOfUsed is empty");
                        return;
                    }

                    //拿到正确卡
                    for (CreditCardViewItemModel card : currentList) {
                        //判断是否是相同卡
                        if (CreditCardUtil.isSamesCardinfoId(cardInfoId, card.cardInfoId, true)) {
                            //判断是否是对应类型
                            boolean isSamesCardType = isCreditCategory == (card.cardTypeCategory == PaymentCardTypeCategoryEnum.CCY || card.cardTypeCategory == PaymentCardTypeCategoryEnum.CCD);
                            // A card with the right ID but the wrong kind, or with its switch on,
                            // is skipped and the search goes on.
                            if (isSamesCardType && !card.isCardSwitch) {
                                recommendViewModel.cardViewItemModel = card;
                                break;
                            }
                        }
                    }

                    if (recommendViewModel.cardViewItemModel == null) {
                        //如果没找到卡，则不推荐
                        recommendViewModel.hasRecommend = false;
                        LogUtil.d("PayRecommend", "No recommend pay type, cuz recommend usedCard, but such card cardInfoId " + cardInfoId);
                        return;
                    }
                } else if (recommendViewModel.isRecommendToSubType()){ //判断品牌推荐：X类型信用卡
                    //校验brandId
                    List<CreditCardViewItemModel> currentList = isCreditCategory ? paymentCacheBean.bankListOfCredit : paymentCacheBean.bankListOfDebit;
                    // A brand recommendation searches the credit or debit list by
                    // payWayViewModel.brandID, with the same kind and switch checks. An empty list
                    // or a missing brandId ends without a recommendation.
                    if (currentList == null || currentList.isEmpty() || TextUtils.isEmpty(brandId)) {
                        //卡列表为空或无brandId，则不推荐任何卡
                        recommendViewModel.hasRecommend = false;
                        LogUtil.d("PayRecommend", "No recommend pay type, cuz recommend credit/debit card, but bankList is empty & brandId is" + brandId);
                        return;
                    }

                    //拿到正确卡
                    for (CreditCardViewItemModel card : currentList) {
                        //判断是否是相同brandId
                        if (brandId.equals(card.payWayViewModel.brandID)) {
                            //判断是否是对应类型
                            boolean isSamesCardType = isCreditCategory == (card.cardTypeCategory == PaymentCardTypeCategoryEnum.CCY || card.cardTypeCategory == PaymentCardTypeCategoryEnum.CCD);
                            // The first card that matches brand, kind and a closed switch becomes
                            // the recommended card.
                            if (isSamesCardType && !card.isCardSwitch) {
                                recommendViewModel.cardViewItemModel = card;
                                break;
                            }
                        }
                    }

                    if (recommendViewModel.cardViewItemModel == null) {
                        //如果没找到卡，则不推荐
                        recommendViewModel.hasRecommend = false;
                        LogUtil.d("PayRecommend", "No recommend pay type, cuz recommend credit/debit card, but no such card brandId is " + brandId);
                        return;
                    }
                }
            }
        } else {
            // Missing or empty recommend data leaves hasRecommend false, even if it was true
            // before.
            recommendViewModel.hasRecommend = false;
            LogUtil.d("PayRecommend", "No recommend data");
        }
    }


    /**
     * 将extend中的merchantid写入订单信息
     */
    public static void assignOrderInfoValue(PayOrderInfoViewModel payOrderInfoViewModel, String _extend) {
        // A null view model or an empty extend string does nothing.
        if (payOrderInfoViewModel == null || StringUtil.emptyOrNull(_extend)) {
            return;
        }
        try {
            JSONObject jsonExtend = new JSONObject(_extend);
            // optString returns an empty string when merchantid is absent, so the merchant ID is
            // then set to empty rather than left unchanged.
            String merchantid = jsonExtend.optString("merchantid");
            payOrderInfoViewModel.payOrderCommModel.setMerchantId(merchantid);
        } catch (JSONException e) {
            // Malformed JSON is only logged as a trace, and the order info keeps its previous
            // merchant ID.
            PayUbtLogUtil.INSTANCE.payLogTrace("o_pay_assign_order_info_value_json_exception", null, null, null, null, null, "");
        }
    }


}
