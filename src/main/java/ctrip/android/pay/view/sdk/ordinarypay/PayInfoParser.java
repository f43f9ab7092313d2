/*
 * Copies a pay-order description into a shared PaymentCacheBean and decides whether the payment
 * flow should stop. payOrderInfoParser hands the raw string to
 * PayOrderInfoParser.payOrderInfoParserToCommon, fills bean fields from the order, paymentType,
 * payExtend and payRestrict sections, then checks merchant return URLs through h5UrlParser. It
 * returns true to stop and false to continue. orderExtendParser works separately on the bean,
 * decoding a Base64 order summary. Besides the bean, the code writes to the PayAppSceneUtil and
 * H5OrdinaryPayUrl singletons.
 */
package ctrip.android.pay.view.sdk.ordinarypay;

import android.text.TextUtils;
import android.util.Base64;

import com.alibaba.fastjson.JSON;

import ctrip.android.basebusiness.utils.CommonUtil;
import ctrip.android.pay.business.auth.model.AccountInfo;
import ctrip.android.pay.business.initpay.PayOrderInfoParser;
import ctrip.android.pay.business.initpay.model.MerchantInfo;
import ctrip.android.pay.business.initpay.model.OrderExtend;
import ctrip.android.pay.business.initpay.model.PayOrderInfo;
import ctrip.android.pay.business.initpay.model.PayRestrict;
import ctrip.android.pay.business.utils.PayAppSceneUtil;
import ctrip.android.pay.business.utils.PayCheckUtil;
import ctrip.android.pay.foundation.server.model.MyAccountInformationModel;
import ctrip.android.pay.foundation.util.JSONs;
import ctrip.android.pay.foundation.util.PayAmountUtils;
import ctrip.android.pay.foundation.util.PayLogUtil;
import ctrip.android.pay.foundation.util.PayUbtLogUtil;
import ctrip.android.pay.foundation.viewmodel.PayOrderCommModel;
import ctrip.android.pay.sender.cachebean.PaymentCacheBean;
import ctrip.android.pay.view.component.PayParamParser;
import ctrip.android.pay.view.sdk.ordinarypay.model.CustomCarTitle;
import ctrip.business.ViewModel;
import ctrip.business.handle.PriceType;
import ctrip.business.pay.bus.model.PayCustomTitleModel;
import ctrip.business.pay.bus.model.PayRemindModel;
import ctrip.business.pay.bus.model.PaymentCarTitleModel;
import ctrip.business.pay.bus.model.PaymentHotelTitleModel;
import ctrip.foundation.util.DateUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PayInfoParser {

    /**
     * Returns true, meaning stop, when parsing yields no PayOrderInfo, when the order title is
     * missing, or when h5UrlParser rejects the merchant URLs. Failures while copying fields are
     * logged and swallowed, so the URL step still runs with whatever was already filled.
     */
    public static boolean payOrderInfoParser(PaymentCacheBean paymentCacheBean,String payInfoStr) {
        PayOrderInfo payOrderInfo = PayOrderInfoParser.payOrderInfoParserToCommon(paymentCacheBean,payInfoStr);
        if (payOrderInfo != null && payOrderInfo.order != null &&
            !TextUtils.isEmpty(payOrderInfo.order.orderId)) {
            // The order id reaches PayAppSceneUtil only when the parsed order has a non-empty id;
            // otherwise its earlier value stays.
            PayAppSceneUtil.INSTANCE.setOrderId(payOrderInfo.order.orderId);
        }
        // This runs before the null check, so the result model takes the order id from
        // payOrderCommModel even when parsing returned nothing.
        paymentCacheBean.payResultModel.setOrderId(paymentCacheBean.orderInfoModel.payOrderCommModel.getOrderId());
        if (payOrderInfo == null) {
            return true;
        }
        PayOrderCommModel payOrderCommModel = paymentCacheBean.orderInfoModel.payOrderCommModel;
        try {
            //---必须参数---
            if (PayOrderInfoParser.checkMustParam(payOrderInfo.order.orderTitle, paymentCacheBean.orderInfoModel.payOrderCommModel, "orderTitleNull","6")) {
                return true;
            }
            paymentCacheBean.orderInfoModel.slaveOrderAmount = new PriceType(PayAmountUtils.INSTANCE.formatY2F(payOrderInfo.order.displayAmount));
            paymentCacheBean.orderInfoModel.slaveCurrency = payOrderInfo.order.displayCurrency;
            // The inner try keeps a malformed displayTitle from aborting the rest of the field
            // copying; it is only logged.
            try {
                paymentCacheBean.displayTitle = payOrderInfo.order.displayTitle;
                paymentCacheBean.payCustomTitleModels = genCustomTitles(paymentCacheBean, payOrderInfo.order.displayTitle);
            } catch (Exception e) {
                PayCheckUtil.logTracePayOrdinary("payCustomTitleModels", payOrderCommModel==null?"":payOrderCommModel.getRequestId(),payOrderCommModel==null?"":payOrderCommModel.getOrderId() +"",e.getMessage());
                e.printStackTrace();
            }

            // subPayType is payee shifted down by one for positive values: payee 3 gives 2, while
            // 0 or a negative payee is copied unchanged.
            paymentCacheBean.subPayType = payOrderInfo.paymentType.payee > 0 ? payOrderInfo.paymentType.payee - 1 : payOrderInfo.paymentType.payee;
            paymentCacheBean.payee = payOrderInfo.paymentType.payee;
            // payType is a bit mask: payType 6 (binary 110) has bit 4 set, which ORs 1 into
            // subUseEType and keeps its other bits, and bit 2 set, which marks guarantee payment.
            if ((payOrderInfo.paymentType.payType & 4) == 4) {
                paymentCacheBean.subUseEType = paymentCacheBean.subUseEType | 1;
            }
            // isGurantee is only ever set to true here, so a true left from earlier is never
            // cleared.
            if ((payOrderInfo.paymentType.payType & 2) == 2) { //判断是否为担保支付
                paymentCacheBean.isGurantee = true;
            }
            paymentCacheBean.lastPayForTime = payOrderInfo.order.payDeadLine;
            paymentCacheBean.availableTime = payOrderInfo.order.orderAvailableTime;
            if (payOrderInfo.payExtend != null) {
                paymentCacheBean.activityKey = payOrderInfo.payExtend.activityKey;
                paymentCacheBean.maxActivityCount = payOrderInfo.payExtend.activityMaxCount;
                // disableDiscount maps to restrictBit 1, otherwise 0.
                paymentCacheBean.payRestrictModel.restrictBit = payOrderInfo.payExtend.disableDiscount ? 1 : 0;
                paymentCacheBean.payRestrictModel.discountIDList = payOrderInfo.payExtend.supportedDiscountIds;
                paymentCacheBean.lastGuranteeDay = DateUtil.getCalendarByDateStr(payOrderInfo.payExtend.lastGuranteeDay);

                paymentCacheBean.payRemindModels = (ArrayList) JSONs.parseArray(payOrderInfo.payExtend.payRemind, PayRemindModel.class);
                paymentCacheBean.showPayRemind = payOrderInfo.payExtend.showPayRemind;
                paymentCacheBean.cashOfReceiveBranch = payOrderInfo.payExtend.cashReceiverRanch;
                paymentCacheBean.cashOfReceiveSite = payOrderInfo.payExtend.cashReceiveSite;
                // Only the exact string "1" enables integral guarantee; any other value, null
                // included, gives false.
                paymentCacheBean.isIntegralGuarantee = "1".equals(payOrderInfo.payExtend.isIntegralGurantee);
                paymentCacheBean.integralGuaranteeAmount = PayAmountUtils.INSTANCE.formatY2F(payOrderInfo.payExtend.integralGuranteeAmount);
                // Invoice fields are touched only when invoiceInfo is present; without it the bean
                // keeps its previous invoice values.
                if (payOrderInfo.payExtend.invoiceInfo != null) {
                    paymentCacheBean.includeInTotalPrice = payOrderInfo.payExtend.invoiceInfo.includeInTotalPrice;
                    paymentCacheBean.invoiceDeliveryFee = new PriceType(PayAmountUtils.INSTANCE.formatY2F(payOrderInfo.payExtend.invoiceInfo.invoiceDeliveryFee));
                    paymentCacheBean.isNeedInvoice = payOrderInfo.payExtend.invoiceInfo.needInvoice;
                }
                paymentCacheBean.travelerInfoModelList = getTravelerList(payOrderInfo.payExtend.travelerList);
                paymentCacheBean.qunarExtendInfo = payOrderInfo.payExtend.loanPayBusType;
                // stageCount is replaced only by a non-empty numeric string; a non-numeric value
                // is logged, the old count stays, and parsing goes on.
                try{
                    if (!TextUtils.isEmpty(payOrderInfo.payExtend.loanPayStageCount)) {
                        paymentCacheBean.stageCount = Integer.parseInt(payOrderInfo.payExtend.loanPayStageCount);
                    }
                }catch (NumberFormatException e){
                    PayCheckUtil.logTracePayOrdinary("stageCountParseError", payOrderCommModel==null?"":payOrderCommModel.getRequestId(),payOrderCommModel==null?"": payOrderCommModel.getOrderId()+""
                        ,payOrderCommModel==null?"":payOrderCommModel.getMerchantId());
                }
                paymentCacheBean.attach = payOrderInfo.payExtend.attach;
                paymentCacheBean.myAccountInfo = getMyAccountinfo(payOrderInfo.payExtend.myAccountinfo);
                paymentCacheBean.goodstag = payOrderInfo.payExtend.goodstag;

                paymentCacheBean.couponID = payOrderInfo.payExtend.couponId;
                paymentCacheBean.paySort = payOrderInfo.payExtend.paySort;
            }
            // Restriction parsing runs whether or not payExtend was present.
            payRestrictParser(paymentCacheBean, payOrderInfo.payRestrict);
            paymentCacheBean.pageTypeBusiness = payOrderInfo.paymentType.paySourceType;
            paymentCacheBean.isAutoPay = payOrderInfo.paymentType.autoPay;

        } catch (Throwable e) {
            // Any throwable above, such as a NullPointerException from a missing order or
            // paymentType section, ends field copying here but not the method, which moves on to
            // the URL step.
            PayLogUtil.logExceptionWithDevTrace(e,"o_pay_ordinary_payOrderInfoParseError",payOrderCommModel==null? 0L: payOrderCommModel.getOrderId()
            ,payOrderCommModel==null?"":payOrderCommModel.getRequestId(),payOrderCommModel==null? "":payOrderCommModel.getMerchantId());
        }
        try {
            // A scheme-launched payment continues at once, skipping the merchant URL checks, so
            // H5OrdinaryPayUrl is not updated.
            if (paymentCacheBean.schemeModel) {
                return false;
            }
            if (h5UrlParser(paymentCacheBean.caller, payOrderInfo.merchant, payOrderCommModel,paymentCacheBean.isNeedCheckUrl)) {
                return true;
            }

        } catch (Throwable e) {
            // A failure during the URL step is logged and the method falls through to false,
            // letting the flow continue.
            PayLogUtil.logExceptionWithDevTrace(e,"o_pay_ordinary_payOrderInfoParseError",payOrderCommModel != null ? payOrderCommModel.getOrderId() : 0L
                ,payOrderCommModel == null? "":payOrderCommModel.getRequestId(),payOrderCommModel != null ? payOrderCommModel.getMerchantId() : "");
        }
        return false;
    }

    /**
     * Does nothing when either argument is null; white and black pay-way lists and card-number
     * segments are handed to OrdinaryPayUtil, and the two type masks are narrowed to int for the
     * restriction model.
     */
    private static void payRestrictParser(PaymentCacheBean paymentCacheBean, PayRestrict payRestrict) {
        if (paymentCacheBean == null || payRestrict == null) {
            return;
        }
        OrdinaryPayUtil.INSTANCE.whiteAndBlackParser(paymentCacheBean, payRestrict.whitePayWays, payRestrict.blackPayWays);
        OrdinaryPayUtil.INSTANCE.cardNumSegmentParser(paymentCacheBean, payRestrict.cardNumSegments);
        paymentCacheBean.payRestrictModel.payTypeList = (int) payRestrict.payWayTypes;
        paymentCacheBean.payRestrictModel.subTypeList = (int) payRestrict.subPayWayTypes;
    }

    /**
     * Maps the account's name, id card number and id card type onto the bean's account model,
     * returning null for null input.
     */
    private static MyAccountInformationModel getMyAccountinfo(AccountInfo info) {
        if (info == null) {
            return null;
        }
        MyAccountInformationModel myAccountInformationModel = new MyAccountInformationModel();
        myAccountInformationModel.name = info.name;
        myAccountInformationModel.idNum = info.idCardNumber;
        myAccountInformationModel.idType = info.idCardType;
        return myAccountInformationModel;
    }

    /**
     * Always returns a new list, never null, holding the same AccountInfo objects whose idCardType
     * is 1. For entries with types 1, 2, null entry, 1, two entries are kept.
     */
    private static ArrayList<AccountInfo> getTravelerList(List<AccountInfo> travelersList) {
        ArrayList<AccountInfo> travelerInfoModelArrayList = new ArrayList<>();
        if (CommonUtil.isListEmpty(travelersList)) {
            return travelerInfoModelArrayList;
        }
        for (AccountInfo info : travelersList) {
            if (info == null) {
                continue;
            }
            if (1 != info.idCardType) {
                continue;
            }
            travelerInfoModelArrayList.add(info);
        }
        return travelerInfoModelArrayList;
    }

    /**
     * @return true 需要中断   false 不中断
     */
    private static boolean h5UrlParser(int caller, MerchantInfo merchantInfo, PayOrderCommModel payOrderCommModel,boolean isNeedCheckUrl) {
        // The merchant checks apply only when caller is 2 and URL checking is on: merchant info,
        // sback and eback must all be present, and the last two are then stored. fromUrl is stored
        // only when non-empty, so an earlier value survives.
        if (caller == 2 && isNeedCheckUrl) {
            if (merchantInfo == null) {
                PayCheckUtil.logTracePayOrdinary("MerchantInfoNull", payOrderCommModel==null? "":payOrderCommModel.getRequestId(),payOrderCommModel==null?"":payOrderCommModel.getOrderId()+"", payOrderCommModel != null ? payOrderCommModel.getMerchantId():"");
                return true;
            }
            if (PayOrderInfoParser.checkMustParam(merchantInfo.sback, payOrderCommModel, "SbackURlNull","9")) {
                return true;
            }
            if (PayOrderInfoParser.checkMustParam(merchantInfo.eback, payOrderCommModel, "EbackURlNull","10")) {
                return true;
            }
            if (!TextUtils.isEmpty(merchantInfo.fromUrl)) {
                H5OrdinaryPayUrl.INSTANCE.setFrom(merchantInfo.fromUrl);
            }
            H5OrdinaryPayUrl.INSTANCE.setSback(merchantInfo.sback);
            H5OrdinaryPayUrl.INSTANCE.setEback(merchantInfo.eback);
        }
        // rback is stored for any caller whenever the merchant supplies a non-null value,
        // including an empty string.
        if (merchantInfo != null && merchantInfo.rback != null) {
            H5OrdinaryPayUrl.INSTANCE.setRback(merchantInfo.rback);
        }
        return false;
    }

    /**
     * Returns null when displayTitle is not a JSON object or has no customTitle, so the bean's
     * payCustomTitleModels becomes null. Otherwise titleType chooses how the customTitle array is
     * read, and a missing titleType counts as 0.
     */
    private static ArrayList<ViewModel> genCustomTitles(PaymentCacheBean paymentCacheBean, String displayTitle) {
        ArrayList<ViewModel> models = new ArrayList<>();
        JSONObject displayTitleJson;
        try {
            displayTitleJson = new JSONObject(displayTitle);
        } catch (JSONException e) {
            PayUbtLogUtil.INSTANCE.payLogTraceMerchantId("o_pay_displayTitle_error",
                "" + paymentCacheBean.orderInfoModel.payOrderCommModel.getOrderId(), paymentCacheBean.orderInfoModel.payOrderCommModel.getRequestId()
                , paymentCacheBean.orderInfoModel.payOrderCommModel.getMerchantId());
            return null;
        }
        String customTitles = displayTitleJson.optString("customTitle");
        if(TextUtils.isEmpty(customTitles)){
            return null;
        }
        Integer titleType = JSONs.parseObject(displayTitleJson, "titleType", Integer.class);
        if (titleType == null) {
            titleType = 0;
        }
        switch (titleType) {
            case 1:
                // Hotel titles: every parsed entry is added.
                List<PaymentHotelTitleModel> payCustomTitleModels = com.alibaba.fastjson.JSONObject.parseArray(customTitles, PaymentHotelTitleModel.class);
                models.addAll(payCustomTitleModels);
                break;
            case 2:
                List<PayCustomTitleModel> payCustomTitleModels2 = com.alibaba.fastjson.JSONObject.parseArray(customTitles, PayCustomTitleModel.class);
                models.addAll(payCustomTitleModels2);
                break;
            case 3:
                // Car titles: only the first entry is used, its fields copied one by one into a
                // PaymentCarTitleModel.
                ArrayList<CustomCarTitle> customCarTitleList = (ArrayList<CustomCarTitle>) com.alibaba.fastjson.JSONObject.parseArray(customTitles, CustomCarTitle.class);
                if(!CommonUtil.isListEmpty(customCarTitleList)){
                    CustomCarTitle carTitleModel = customCarTitleList.get(0);
                    PaymentCarTitleModel carPayTitleModel = new PaymentCarTitleModel();
                    carPayTitleModel.carmodel = carTitleModel.carModel;
                    carPayTitleModel.takecartime = carTitleModel.takeCarTime;
                    carPayTitleModel.takecaraddress = carTitleModel.takeCarAddress;
                    carPayTitleModel.recartime = carTitleModel.recarTime;
                    carPayTitleModel.recaraddress = carTitleModel.recarAddress;
                    carPayTitleModel.useduration = carTitleModel.useDuration;
                    ArrayList<PaymentCarTitleModel> payCustomTitleModels3 = new ArrayList<>();
                    payCustomTitleModels3.add(carPayTitleModel);
                    models.addAll(payCustomTitleModels3);
                }
                break;
            default:
                // The default case adds nothing to the returned list. It only sets orderDesc and
                // paytoSubTitle from the first entry, and only when that entry's title is
                // non-empty: customTitle [{"title":"A","content":"B"}] gives orderDesc "A",
                // paytoSubTitle "B" and an empty list.
                ArrayList<PayCustomTitleModel> payTitleModels = (ArrayList<PayCustomTitleModel>) com.alibaba.fastjson.JSONObject.parseArray(customTitles, PayCustomTitleModel.class);
                if (!CommonUtil.isListEmpty(payTitleModels)) {
                    PayCustomTitleModel payTitleModel = payTitleModels.get(0);
                    if (!TextUtils.isEmpty(payTitleModel.title)) {
                        paymentCacheBean.orderInfoModel.orderDesc = payTitleModel.title;
                        paymentCacheBean.paytoSubTitle = payTitleModel.content;
                    }
                }
        }
        return models;
    }

    /**
     * A null bean or an empty string leaves everything unchanged; a string that fastjson reads as
     * null does the same.
     */
    public static void orderExtendParser(PaymentCacheBean paymentCacheBean, String orderExtendData) {
        if (paymentCacheBean == null || TextUtils.isEmpty(orderExtendData)) {
            return;
        }
        OrderExtend orderExtend = JSON.parseObject(orderExtendData, OrderExtend.class);
        if (orderExtend == null) {
            return;
        }

        paymentCacheBean.instruction = orderExtend.creditCardUseExplain;
        paymentCacheBean.onlineHelpURL = orderExtend.onlineHelpURL;
        if (orderExtend.orderSummary != null) {
            // The summary is Base64-decoded with NO_WRAP and turned into text with the platform
            // default charset before being read as JSON.
            paymentCacheBean.orderSummary = new String(Base64.decode(orderExtend.orderSummary.getBytes(), Base64.NO_WRAP));
            JSONObject orderExtendJSONObject = null;
            try {
                // When the decoded text is not a JSON object, the error is logged and
                // payOrderAdditionalInfoModel keeps its previous value, while orderSummary still
                // holds the decoded text.
                orderExtendJSONObject = new JSONObject(paymentCacheBean.orderSummary);
            } catch (JSONException e) {
                PayUbtLogUtil.INSTANCE.payLogTraceMerchantId("o_pay_orderSummary_error",
                    "" + paymentCacheBean.orderInfoModel.payOrderCommModel.getOrderId(), paymentCacheBean.orderInfoModel.payOrderCommModel.getRequestId()
                    , paymentCacheBean.orderInfoModel.payOrderCommModel.getMerchantId());
            }
            if (orderExtendJSONObject != null) {
                paymentCacheBean.payOrderAdditionalInfoModel = PayParamParser.buildOrderSummaryModel(paymentCacheBean.orderInfoModel.payOrderCommModel.getRequestId()
                    , orderExtendJSONObject, false);
            }
        }
        // backTip is copied whether or not an order summary was present.
        paymentCacheBean.backTip = orderExtend.backTip;
    }
}
