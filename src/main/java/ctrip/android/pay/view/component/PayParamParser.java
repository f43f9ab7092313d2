/*
 * Checks an order token and its extend data, and turns them into an Android Bundle for the payment
 * flow. It also converts the order-summary section between JSON and PayOrderAdditionalInfoModel in
 * both directions. verifyPayParam tests the token fields in a fixed order and returns the first
 * failing code as a string, or null when every check passes. buildPayBundle reads token and extend
 * fields, converts amounts to longs and stores everything under fixed bundle keys; it uses the
 * summary JSON only to fill an empty title or subtitle when both request ids match.
 * buildOrderSummaryModel parses the KOrderTips/KOrderDetail layout into styled models, and
 * buildSummaryJson writes a model back under the same key names.
 */
package ctrip.android.pay.view.component;

import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.TextAppearanceSpan;

import ctrip.android.basebusiness.env.Env;
import ctrip.android.basebusiness.utils.CommonUtil;
import ctrip.android.pay.business.auth.model.AccountInfo;
import ctrip.android.pay.foundation.init.CtripPayInit;
import ctrip.android.pay.foundation.util.JSONs;
import ctrip.android.pay.foundation.util.PayAmountUtils;
import ctrip.android.pay.foundation.util.PayCommonUtil;
import ctrip.android.pay.foundation.util.PayFileLogUtil;
import ctrip.android.pay.foundation.util.PayLogUtil;
import ctrip.android.pay.foundation.util.PayResourcesUtil;
import ctrip.android.pay.view.PayOrderAdditionalInfoViewUtil;
import ctrip.android.pay.view.utils.PaymentUtil;
import ctrip.business.ViewModel;
import ctrip.business.handle.utils.SerializerUtils;
import ctrip.business.pay.bus.model.InsuranceInfoModel;
import ctrip.business.pay.bus.model.PayCustomTitleModel;
import ctrip.business.pay.bus.model.PayOrderAdditionalDetailInfoModel;
import ctrip.business.pay.bus.model.PayOrderAdditionalInfoModel;
import ctrip.business.pay.bus.model.PayRemindModel;
import ctrip.business.pay.bus.model.PaymentCarTitleModel;
import ctrip.business.pay.bus.model.PaymentHotelTitleModel;
import ctrip.business.pay.bus.model.TempTravelerInfoModel;
import ctrip.foundation.util.StringUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only constants and static methods and keeps no fields of its own, so every call works from
 * its arguments plus the application context used when styling summary text.
 */
public class PayParamParser {
    /**
     * Error codes that verifyPayParam returns as decimal strings, so a missing title reaches the
     * caller as "8". The values are not consecutive, so callers should compare against these
     * constants rather than assume a range.
     */
    public static final int ERR_OID = 1;
    public static final int ERR_BUSTYPE = 2;
    public static final int ERR_REQUESTID = 3;
    public static final int ERR_TITLE = 8;
    public static final int ERR_AMOUNT = 9;
    public static final int ERR_EMPTY_TOKEN = 10;
    public static final int ERR_INCORRECT_TOKEN = 11;
    public static final int ERR_INCORRECT_EXTEND = 12;

    /**
     * Passes empty strings for backToNative and ubtKey, so every trace written by the full
     * overload carries empty values in those positions.
     */
    public static String verifyPayParam(JSONObject extendObj, JSONObject paramObject, String extendStr) {
        return verifyPayParam(extendObj, paramObject, extendStr, "", "");
    }
    /**
     * 验证参数合法性
     *
     * @param extendObj  扩展字段
     * @param paramObject 参数
     * @return 合法时返回null，不合法时返回错误码
     */
    public static String verifyPayParam(JSONObject extendObj, JSONObject paramObject, String extendStr, String backToNative, String ubtKey) {
        // The null token is tested before oid is read. This trace sends backToNative where the
        // later branches send the oid, because no oid exists yet.
        if(paramObject==null){
            String errorCode = String.valueOf(ERR_INCORRECT_TOKEN);
            PaymentUtil.logTraceOrdinary("tokenNull",backToNative,ubtKey);
            return errorCode;
        }
        // optLong gives 0 when oid is missing or not numeric, and the oid <= 0 test below turns
        // that into ERR_OID.
        long oid = paramObject.optLong("oid");
        // Rejects the case where extend text was supplied but no parsed object came with it. A
        // null object together with an empty or null string passes, which is read as no extend
        // data at all.
        if(extendObj==null && !TextUtils.isEmpty(extendStr)) {
            String errorCode = String.valueOf(ERR_INCORRECT_EXTEND);
            PaymentUtil.logTraceOrdinary("extendNull",oid+"",ubtKey);
            return errorCode;
        }
        // Outside production a missing extend object is replaced by an empty one so the log line
        // can call toString on it. This runs after the extend check, so the replacement never
        // affects validation, and it changes only the local reference.
        if (!Env.isProductEnv()) {
            if (extendObj == null) {
                try {
                    extendObj = new JSONObject("{}");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            String log = "HYBRID_LOG_TAG | parseTheParam |\n"+"解析的token结果是：\n" + paramObject.toString() + "解析的extend结果是：\n" + extendObj.toString();
            PayFileLogUtil.INSTANCE.payFileWritePaymentLog(log);
        }
        // requestid is read before the oid test because the orderIdNull trace reports the request
        // id instead of the missing oid.
        String requestId = PayResourcesUtil.INSTANCE.getStringFromJson(paramObject, "requestid");
        String title = PayResourcesUtil.INSTANCE.getStringFromJson(paramObject, "title");
        String amount = PayResourcesUtil.INSTANCE.getStringFromJson(paramObject, "amount");
        // Checks run in the order oid, requestid, title, then amount, and the first failure wins.
        // For example, oid 0 with an empty title returns "1", not "8".
        if(oid<=0) {
            String errorCode = String.valueOf(ERR_OID);
            PaymentUtil.logTraceOrdinary("orderIdNull",requestId,ubtKey);
            return errorCode;
        }else if(StringUtil.emptyOrNull(requestId)) {
            String errorCode = String.valueOf(ERR_REQUESTID);
            PaymentUtil.logTraceOrdinary("requestIdNull",oid+"",ubtKey);
            return errorCode;
        }else if (StringUtil.emptyOrNull(title)) {
            String errorCode = String.valueOf(ERR_TITLE);
            PaymentUtil.logTraceOrdinary("titleNull",oid+"",ubtKey);
            return errorCode;
        }
        // The amount must convert to a positive long. Zero or a negative result gives ERR_AMOUNT
        // with trace mainAmountNull, and a NumberFormatException gives the same code with trace
        // mainAmountError, so only the trace tells the two cases apart.
        try {
            long amountPros = SerializerUtils.toDecimalLong(amount);
            if (amountPros <= 0) {
                PaymentUtil.logTraceOrdinary("mainAmountNull",oid+"",ubtKey);
                return String.valueOf(ERR_AMOUNT);
            }
        } catch (NumberFormatException e) {
            String errorCode = String.valueOf(ERR_AMOUNT);
            PaymentUtil.logTraceOrdinary("mainAmountError",oid+"",ubtKey);
            return errorCode;
        }
        // null is the success signal; any non-null return is one of the ERR_ codes above.
        return null;
    }

    /**
     * 构建支付参数的bundle
     * @param extendJsonObject       额外扩展参数
     * @param orderInfoJSONObject    订单信息参数
     * @param orderSummaryJsonObject 订单附加信息
     */
    public static Bundle buildPayBundle(
            JSONObject extendJsonObject,
            JSONObject orderInfoJSONObject,
            JSONObject orderSummaryJsonObject) {

        // Without a token there is no bundle at all, so callers must handle a null return before
        // using the result.
        if (orderInfoJSONObject == null) {
            return null;
        }

        // A missing extend object becomes an empty one, so every opt read below falls back to its
        // default (0, false or "") instead of failing.
        if (extendJsonObject == null) {
            try {
                extendJsonObject = new JSONObject("{}");
            } catch (JSONException e) {
                e.printStackTrace();
                // The parse of "{}" is not expected to fail, but this fallback still leaves
                // extendJsonObject non-null for every read that follows.
                extendJsonObject = new JSONObject();
            }
        }

        long orderID = orderInfoJSONObject.optLong("oid");
        int businessType = orderInfoJSONObject.optInt("bustype");
        String requestID = PayResourcesUtil.INSTANCE.getStringFromJson(orderInfoJSONObject,("requestid"));
        String orderTitle = PayResourcesUtil.INSTANCE.getStringFromJson(orderInfoJSONObject,("title"));
        String orderSubTitle = PayResourcesUtil.INSTANCE.getStringFromJson(orderInfoJSONObject,("subtitle"));
        String orderMainCurrency;

        String orderMainAmount = PayResourcesUtil.INSTANCE.getStringFromJson(orderInfoJSONObject,("amount"));
        // A missing key and an explicit JSON null both give an empty currency. Only a real value
        // is read through optString.
        if (orderInfoJSONObject.isNull("currency")) {
            orderMainCurrency = "";
        } else {
            orderMainCurrency = orderInfoJSONObject.optString("currency", "");
        }

        String orderSlaveAmount = PayResourcesUtil.INSTANCE.getStringFromJson(orderInfoJSONObject,("displayAmount"));
        String orderSlaveCurrency = PayResourcesUtil.INSTANCE.getStringFromJson(orderInfoJSONObject,("displayCurrency"));
        String externalNo = PayResourcesUtil.INSTANCE.getStringFromJson(orderInfoJSONObject,("extno"));
        String recallType = PayResourcesUtil.INSTANCE.getStringFromJson(orderInfoJSONObject,("recall"));
        // Booleans are stored as ints: true becomes 1, while false, a missing key or a non-boolean
        // value becomes 0. The same mapping is used for includeInTotalPrice, IsNeedPreAuth and
        // IsNeedCardRisk.
        int isNeedInvoice = orderInfoJSONObject.optBoolean("needInvoice") ? 1 : 0;
        String invoiceDeliveryFee = PayResourcesUtil.INSTANCE.getStringFromJson(orderInfoJSONObject,("invoiceDeliveryFee"));
        int needInIncludeInTotalPrice = orderInfoJSONObject.optBoolean("includeInTotalPrice") ? 1 : 0;

        int useType = extendJsonObject.optInt("useEType");
        int subPayType = extendJsonObject.optInt("subPayType");
        int payTypeList = extendJsonObject.optInt("payTypeList");
        int subPayTypeList = extendJsonObject.optInt("subPayTypeList");
        String creditCardUseExplain = PayResourcesUtil.INSTANCE.getStringFromJson(extendJsonObject,("creditCardUseExplain"));
        String lastGuranteeDay = PayResourcesUtil.INSTANCE.getStringFromJson(extendJsonObject,("lastGuranteeDay"));

        String payWayWhiteList = PayResourcesUtil.INSTANCE.getStringFromJson(extendJsonObject,("payWayWhiteList"));
        // The black-list key starts with a capital letter while the white-list key does not. Both
        // lookups must match the extend JSON exactly, or the value reads as absent.
        String payWayBlackList = PayResourcesUtil.INSTANCE.getStringFromJson(extendJsonObject,("PayWayBlackList"));
        int isNeedPreAuth = extendJsonObject.optBoolean("IsNeedPreAuth") ? 1 : 0;
        int isNeedCardRisk = extendJsonObject.optBoolean("IsNeedCardRisk") ? 1 : 0;
        String cardNumSegmentList = PayResourcesUtil.INSTANCE.getStringFromJson(extendJsonObject,("CardNumSegmentList"));
        int cashReceiverBranch = extendJsonObject.optInt("CashReceiveBranch");
        int cashReceiveSite = extendJsonObject.optInt("CashReceiveSite");
        // An explicit default of 0 keeps this integral-guarantee flag and amount off when the
        // extend data omits them.
        int isIntegralGurantee = extendJsonObject.optInt("isIntegralGurantee", 0);
        long integralGuaranteeAmount = extendJsonObject.optLong("integralGuranteeAmount", 0);

        // TextUtils.isEmpty treats null and "" alike, so the bundle always holds "" rather than
        // null for a missing sort value or deadline.
        String paySort = PayResourcesUtil.INSTANCE.getStringFromJson(extendJsonObject,("ps"));
        if(TextUtils.isEmpty(paySort)){
            paySort = "";
        }
        String paydeadline = PayResourcesUtil.INSTANCE.getStringFromJson(extendJsonObject,("paydeadline"));
        if(TextUtils.isEmpty(paydeadline)){
            paydeadline = "";
        }

        String activityKey = PayResourcesUtil.INSTANCE.getStringFromJson(extendJsonObject,("ActivityKey"));
        int activityMaxcount = extendJsonObject.optInt("MaxActivityCount");
        int isAutoApplyBill = extendJsonObject.optInt("isAutoApplyBill");
        int hasOrderSummary = extendJsonObject.optInt("HasOrderSummary");

        // Each amount stays 0 when its text is empty or cannot be converted. A conversion failure
        // is only written to the file log, so a bad displayAmount still produces a bundle holding
        // 0. This method does not reject a zero main amount; that rejection happens in
        // verifyPayParam.
        long lMainAmount = 0;
        if(!StringUtil.emptyOrNull(orderMainAmount)) {
            try {
                lMainAmount = SerializerUtils.toDecimalLong(orderMainAmount);
            } catch (NumberFormatException e) {
                PayFileLogUtil.INSTANCE.payFileWritePaymentLog("Exception--" + PayCommonUtil.INSTANCE.getErrorInfoFromThrowable(e));
            }
        }

        long lSlaveAmount = 0;
        if(!StringUtil.emptyOrNull(orderSlaveAmount)) {
            try {
                lSlaveAmount = SerializerUtils.toDecimalLong(orderSlaveAmount);
            } catch (NumberFormatException e) {
                PayFileLogUtil.INSTANCE.payFileWritePaymentLog("Exception--" + PayCommonUtil.INSTANCE.getErrorInfoFromThrowable(e));
            }
        }

        long lInvoiceDeliveryFee = 0;
        if(!StringUtil.emptyOrNull(invoiceDeliveryFee)) {
            try {
                lInvoiceDeliveryFee = SerializerUtils.toDecimalLong(invoiceDeliveryFee);
            } catch (NumberFormatException e) {
                PayFileLogUtil.INSTANCE.payFileWritePaymentLog("Exception--" + PayCommonUtil.INSTANCE.getErrorInfoFromThrowable(e));
            }
        }

        int autoPay = extendJsonObject.optInt("autoPay");
        String paymentNotifyUrl = PayResourcesUtil.INSTANCE.getStringFromJson(orderInfoJSONObject,("paymentnotifyurl"));
        // has() separates a missing key from a present one. {} yields 1, while
        // {"pay_source_type":"x"} yields optInt's fallback of 0.
        int paySourceType = extendJsonObject.has("pay_source_type") ? extendJsonObject.optInt("pay_source_type") : 1;
        // The default of -1 lets readers tell a missing stage count apart from an explicit 0.
        int qstagecount = extendJsonObject.optInt("qstagecount", -1);
        String qbustype = extendJsonObject.optString("qbustype");

        /**构建bundle**/
        Bundle bundle = new Bundle();
        // The string keys are the only link between these values and whatever reads the bundle, so
        // a key must not be renamed here alone. Amounts are stored as the longs converted above,
        // not as the raw token text.
        bundle.putLong("order_id", orderID);
        bundle.putInt("order_businesstype", businessType);
        bundle.putString("order_requestid", requestID);
        bundle.putString("order_title", orderTitle);
        bundle.putString("order_subtitle", orderSubTitle);
        bundle.putLong("order_main_amount", lMainAmount);
        bundle.putString("order_main_currency", orderMainCurrency);
        bundle.putString("order_slave_currency", orderSlaveCurrency);
        bundle.putLong("order_slave_amount", lSlaveAmount);
        bundle.putString("order_external_no", externalNo);
        bundle.putString("recall_type", recallType);
        //invoice
        bundle.putInt("invoice_isneed", isNeedInvoice);
        bundle.putLong("invoice_deliveryfee", lInvoiceDeliveryFee);
        bundle.putInt("invoice_include_in_totalprice",needInIncludeInTotalPrice);
        //restriction info
        bundle.putInt("usetype", useType);
        bundle.putInt("subpaytype", subPayType);
        bundle.putInt("restrict_paytype", payTypeList);
        bundle.putInt("restrict_subpaytype", subPayTypeList);
        bundle.putString("restric_cardnumsegmentlist", cardNumSegmentList);
        bundle.putString("restric_payway_whiteList", payWayWhiteList);
        bundle.putString("restric_payway_blacklist", payWayBlackList);
        bundle.putString("instruction_creditcard", creditCardUseExplain);
        bundle.putString("lastguranteeday", lastGuranteeDay);
        bundle.putInt("is_preauth", isNeedPreAuth);
        bundle.putInt("is_cardrisk", isNeedCardRisk);
        bundle.putInt("is_autoapplybill",isAutoApplyBill);//invoice
        bundle.putInt("is_integralgurantee",isIntegralGurantee);
        bundle.putLong("integral_guranteeamount",integralGuaranteeAmount);
        bundle.putInt("cash_receiver_ranch", cashReceiverBranch);
        bundle.putInt("cash_receive_site", cashReceiveSite);
        //activity
        bundle.putString("activity_key",activityKey);
        bundle.putInt("activity_maxcount",activityMaxcount);
        //其他
        bundle.putInt("is_aboard_booking", 0);
        bundle.putInt("pay_source_type",paySourceType);
        bundle.putInt("autoPay",autoPay);
        bundle.putString("paymentNotifyUrl",paymentNotifyUrl);
        bundle.putString("paySort",paySort);
        bundle.putString("paydeadline",paydeadline);
        //额外信息
        String kOrderSummaryTitle = "";
        String kOrderSummarySubTitle = "";
        // The whole summary object is stored as text. The summary titles are non-empty only when
        // the summary's requestid equals the token's requestid.
        if (orderSummaryJsonObject != null) {
            kOrderSummaryTitle = getOrderSummaryTitle(requestID,orderSummaryJsonObject);
            kOrderSummarySubTitle = getOrderSummarySubTitle(requestID,orderSummaryJsonObject);
            bundle.putString("order_summary_info", orderSummaryJsonObject.toString());
        }
        //setTitle
        if(TextUtils.isEmpty(bundle.getString("order_title", "")) && !TextUtils.isEmpty(kOrderSummaryTitle)){
            bundle.putString("order_title", kOrderSummaryTitle);
        }
        if(TextUtils.isEmpty(bundle.getString("order_subtitle", "")) && !TextUtils.isEmpty(kOrderSummarySubTitle)){
            bundle.putString("order_subtitle", kOrderSummarySubTitle);
        }
        // Always true for bundles built by this method.
        bundle.putBoolean("IS_NOT_FINISH_PAY_PAGE", true);

        if (!Env.isProductEnv()) {
            PayFileLogUtil.INSTANCE.payFileWritePaymentLog("extend---" + extendJsonObject.toString());
            PayFileLogUtil.INSTANCE.payFileWritePaymentLog("token---" + orderInfoJSONObject.toString());
        }
        // Qunar数据
        bundle.putInt("qunar_stage_count", qstagecount);
        bundle.putString("qunar_bus_type",qbustype);
        //team data
        ArrayList<TempTravelerInfoModel> travelerJsonList = JSONs.parseArray(extendJsonObject, "travelerlist", TempTravelerInfoModel.class);
        ArrayList<AccountInfo> travelerList = packingTravelerJsonArray(travelerJsonList);
        bundle.putSerializable("traveler_info", travelerList);
        ArrayList<ViewModel> customTitles = genCustomTitles(extendJsonObject);
        if (!CommonUtil.isListEmpty(customTitles)) {
            bundle.putSerializable("custom_title", customTitles);
        }
        // pay_remind is stored as parsed, with no emptiness check, unlike the two lists around it.
        bundle.putSerializable("pay_remind", JSONs.parseArray(extendJsonObject, "payremind", PayRemindModel.class));
        bundle.putString("backTip", extendJsonObject.optString("backtip"));
        ArrayList<InsuranceInfoModel> insuranceInfoModels = getInsuranceInfoModels(extendJsonObject);
        if (!CommonUtil.isListEmpty(insuranceInfoModels)) {
            bundle.putSerializable("insurance_infos", insuranceInfoModels);
        }
        bundle.putString("attach", extendJsonObject.optString("attach"));
        bundle.putString("merchantID", extendJsonObject.optString("merchantid"));
        bundle.putString("r_back", orderInfoJSONObject.optString("rback"));
        bundle.putString("orderAvailableTime", extendJsonObject.optString("orderavailabletime"));
        bundle.putInt("restrict_bit", extendJsonObject.optInt("restrictbit", 0));
        bundle.putString("discount_id_list", extendJsonObject.optString("discountidlist"));
        // transTempTravelToTravelModel turns a null parse result into null, and that null is still
        // stored under accountinfo.
        bundle.putSerializable("accountinfo", transTempTravelToTravelModel(JSONs.parseObject(extendJsonObject, "accountinfo", TempTravelerInfoModel.class)));
        bundle.putString("onlineHelpURL", extendJsonObject.optString("onlinehelpurl"));
        //垂直业务灌入数据
        bundle.putString("goodstag", extendJsonObject.optString("goodstag"));
        bundle.putString("couponID", extendJsonObject.optString("couponid"));

        // formatY2F converts the yuan text. Any exception, including one from a missing value,
        // leaves 0 and emits a dev trace, so the bundle always holds a participateDiscAmount.
        String participateDiscAmount = extendJsonObject.optString("participateDiscAmount");
        long lParticipateDiscAmount = 0;
        try {
            lParticipateDiscAmount = PayAmountUtils.INSTANCE.formatY2F(participateDiscAmount);
        } catch (Exception ex) {
            PayLogUtil.payLogDevTrace("o_pay_participateDiscAmount_format_error", "exception"+ex.toString());
        }
        bundle.putLong("participateDiscAmount", lParticipateDiscAmount);

        return bundle;
    }

    /**
     * Returns null when insuranceinfos is absent or not an array, and otherwise a list that may be
     * empty. Entries that are not objects are skipped.
     */
    private static ArrayList<InsuranceInfoModel> getInsuranceInfoModels(JSONObject extendJsonObject) {
        if (extendJsonObject == null) {
            return null;
        }
        ArrayList<InsuranceInfoModel> insuranceInfoModelList = null;
        if (extendJsonObject.has("insuranceinfos")) {
            JSONArray insuranceInfoJsonArray = extendJsonObject.optJSONArray("insuranceinfos");
            if (insuranceInfoJsonArray == null) {
                return null;
            }
            insuranceInfoModelList = new ArrayList<>();
            int arrayCount = insuranceInfoJsonArray.length();
            for (int index = 0; index < arrayCount; index++) {
                JSONObject oItemObj = insuranceInfoJsonArray.optJSONObject(index);
                if (oItemObj == null) {
                    continue;
                }
                InsuranceInfoModel oItem = new InsuranceInfoModel();
                try {
                    // getInt throws when provider is not numeric. The outer catch then drops the
                    // whole entry. A numeric provider such as 3 is stored as the string "3".
                    if (oItemObj.has("provider")) {
                        oItem.provider = "" + oItemObj.getInt("provider");
                    }
                    String amount = PayResourcesUtil.INSTANCE.getStringFromJson(oItemObj, "amount");
                    if(!StringUtil.emptyOrNull(amount)) {
                        try {
                            // A bad amount is logged, and the entry is still added with its amount
                            // left unset.
                            oItem.amount = SerializerUtils.toDecimalLong(amount);
                        } catch (NumberFormatException e) {
                            PayLogUtil.logExceptionWithDevTrace(e, "insAmountError");
                            e.printStackTrace();
                            PayFileLogUtil.INSTANCE.payFileWritePaymentLog("Exception--" + PayCommonUtil.INSTANCE.getErrorInfoFromThrowable(e));
                        }
                    }
                    oItem.currency = PayResourcesUtil.INSTANCE.getStringFromJson(oItemObj, "currency");
                    insuranceInfoModelList.add(oItem);
                } catch (Exception e) {
                    e.printStackTrace();
                    PayLogUtil.logExceptionWithDevTrace(e, "parserinsuranceError");
                    PayFileLogUtil.INSTANCE.payFileWritePaymentLog("Exception--" + PayCommonUtil.INSTANCE.getErrorInfoFromThrowable(e));
                }
            }
        }
        return insuranceInfoModelList;
    }

    /**
     * Returns KOrderMainTitle only when KOrderSummary is an object and both request ids are
     * non-empty and equal; otherwise it returns "". Returning "" lets buildPayBundle treat a
     * missing and a mismatched summary the same way.
     */
    private static String getOrderSummaryTitle(String requestId, JSONObject orderSummaryJsonObject) {
        String summaryRequestId = PayResourcesUtil.INSTANCE.getStringFromJson(orderSummaryJsonObject, "requestid");
        JSONObject orderSummaryObject = orderSummaryJsonObject.optJSONObject("KOrderSummary");
        if(orderSummaryObject != null && !TextUtils.isEmpty(requestId)
                && !TextUtils.isEmpty(summaryRequestId) && requestId.equals(summaryRequestId)) {
            return PayResourcesUtil.INSTANCE.getStringFromJson(orderSummaryObject,"KOrderMainTitle");
        }
        return "";
    }

    /**
     * Same guard as the title lookup, but it reads KOrderMinorTitle for the subtitle.
     */
    private static String getOrderSummarySubTitle(String requestId, JSONObject orderSummaryJsonObject) {
        String summaryRequestId = PayResourcesUtil.INSTANCE.getStringFromJson(orderSummaryJsonObject, "requestid");
        JSONObject orderSummaryObject = orderSummaryJsonObject.optJSONObject("KOrderSummary");
        if(orderSummaryObject != null && !TextUtils.isEmpty(requestId)
                && !TextUtils.isEmpty(summaryRequestId) && requestId.equals(summaryRequestId)) {
            return PayResourcesUtil.INSTANCE.getStringFromJson(orderSummaryObject,"KOrderMinorTitle");
        }
        return "";
    }

    /**
     * 将PayOrderAdditionalInfoModel转换成jsonsString
     */
    public static String buildSummaryJson(PayOrderAdditionalInfoModel orderSummary) {
        // A null model yields "" rather than "{}". Callers can test for emptiness but cannot parse
        // that result as JSON.
        if (orderSummary == null) {
            return "";
        }
        JSONObject jsonSummary = new JSONObject();
        try {
            // KOrderTips is always written, as {} when neither tip field is set, and KOrderDetail
            // is always written, as [] when there are no details. This keeps both keys present for
            // buildOrderSummaryModel to read.
            JSONObject jsonTip = new JSONObject();
            if (!TextUtils.isEmpty(orderSummary.getDescriptionTitle())) {
                jsonTip.put("KOrderTipsTitle", orderSummary.getDescriptionTitle());
            }

            if (!TextUtils.isEmpty(orderSummary.getDescriptionContent())) {
                jsonTip.put("KOrderTipsContent", orderSummary.getDescriptionContent());
            }
            jsonSummary.put("KOrderTips", jsonTip);
            JSONArray jsonDetails = new JSONArray();
            if (!CommonUtil.isListEmpty(orderSummary.detailInfoList)) {
                for (PayOrderAdditionalDetailInfoModel detailModel : orderSummary.detailInfoList) {
                    JSONObject jsonDetail = new JSONObject();
                    // A main detail is appended even when all of its fields are empty, so the
                    // detail array has one entry per model.
                    if (!TextUtils.isEmpty(detailModel.name)) {
                        jsonDetail.put("KOrderDetailMainTitle", detailModel.name);
                    }
                    if (!TextUtils.isEmpty(detailModel.value)) {
                        jsonDetail.put("KOrderDetailMainValue", detailModel.value);
                    }
                    if (!TextUtils.isEmpty(detailModel.remark)) {
                        jsonDetail.put("KOrderDetailMainComment", detailModel.remark);
                    }

                    // KOrderDetailMinor is written only for a non-empty sub list.
                    // buildOrderSummaryModel reads main value and comment only when that key is
                    // absent, so they are kept on a round trip only for details without sub rows.
                    if (!CommonUtil.isListEmpty(detailModel.subDetailInfoList)) {
                        JSONArray jsonSubDetails = new JSONArray();
                        for (PayOrderAdditionalDetailInfoModel subDetailModel : detailModel.subDetailInfoList) {
                            JSONObject jsonSubDetail = new JSONObject();
                            // Each field is written only when non-empty, yet the entry is
                            // still appended. The minor array therefore always has one entry
                            // per sub detail, keeping positions aligned.
                            if (!TextUtils.isEmpty(subDetailModel.name)) {
                                jsonSubDetail.put("KOrderDetailMinorTitle", subDetailModel.name);
                            }
                            if (!TextUtils.isEmpty(subDetailModel.value)) {
                                jsonSubDetail.put("KOrderDetailMinorValue", subDetailModel.value);
                            }
                            if (!TextUtils.isEmpty(subDetailModel.remark)) {
                                jsonSubDetail.put("KOrderDetailMinorComment", subDetailModel.remark);
                            }
                            jsonSubDetails.put(jsonSubDetail);
                        }
                        jsonDetail.put("KOrderDetailMinor", jsonSubDetails);
                    }

                    jsonDetails.put(jsonDetail);
                }
            }
            jsonSummary.put("KOrderDetail", jsonDetails);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonSummary.toString();
    }

    /**
     * 构建订单附加信息
     */
    public static PayOrderAdditionalInfoModel buildOrderSummaryModel(String requestID, JSONObject orderSummaryJsonObject,boolean isCheckRequestID) {
        // A null or empty summary returns null before any parsing or styling is done.
        if (orderSummaryJsonObject == null || orderSummaryJsonObject.length() == 0) {
            return null;
        }
        PayOrderAdditionalInfoModel item = new PayOrderAdditionalInfoModel();
        String summaryRequestID = "";
        // The summary requestid is read only when a check is requested. The comparison runs after
        // parsing, so the parse work is still done for a summary that is then thrown away.
        if(isCheckRequestID){
            summaryRequestID = PayResourcesUtil.INSTANCE.getStringFromJson(orderSummaryJsonObject, "requestid");
        }

        JSONObject orderSummaryTipsObject = orderSummaryJsonObject.optJSONObject("KOrderTips");
        PayOrderAdditionalInfoModel resultOrderAdditionalInfoModel = null;
        if (orderSummaryTipsObject != null) {
            String kOrderTipsTitle = PayResourcesUtil.INSTANCE.getStringFromJson(orderSummaryTipsObject,"KOrderTipsTitle");
            String kOrderTipsContent = PayResourcesUtil.INSTANCE.getStringFromJson(orderSummaryTipsObject,"KOrderTipsContent");
            boolean bShowTitle = false;
            if (!TextUtils.isEmpty(kOrderTipsTitle)) {
                // Each tip is wrapped in a TextAppearanceSpan across its whole length, nameStyle
                // for the title and remarkStyle for the content. Building the span needs
                // CtripPayInit to hold an application.
                SpannableString ss_descriptionTitle = new SpannableString(kOrderTipsTitle);
                TextAppearanceSpan recycleAwaySpan = new TextAppearanceSpan(
                        CtripPayInit.INSTANCE.getApplication().getApplicationContext(), PayOrderAdditionalInfoViewUtil.TextStyle.nameStyle);
                ss_descriptionTitle.setSpan(recycleAwaySpan, 0,
                        ss_descriptionTitle.length(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                item.setDescriptionTitle(ss_descriptionTitle);
                bShowTitle = true;
            }
            if(!TextUtils.isEmpty(kOrderTipsContent)){
                SpannableString ss_descriptionContent = new SpannableString(kOrderTipsContent);
                TextAppearanceSpan recycleAwaySpan = new TextAppearanceSpan(
                        CtripPayInit.INSTANCE.getApplication().getApplicationContext(), PayOrderAdditionalInfoViewUtil.TextStyle.remarkStyle);
                ss_descriptionContent.setSpan(recycleAwaySpan, 0,
                        ss_descriptionContent.length(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                item.setDectriptionContent(ss_descriptionContent);
                bShowTitle = true;
            }
            // With tips alone, the model is returned only if a title or content was set. Otherwise
            // the result stays null unless details follow.
            resultOrderAdditionalInfoModel = bShowTitle ? item : null;

        }

        // Any non-empty detail array makes the shared item the result, with tips already set on it
        // kept. For example, empty tips and one detail give a model with no description and one
        // detail row.
        JSONArray orderSummaryDetailArray = orderSummaryJsonObject.optJSONArray("KOrderDetail");
        if (orderSummaryDetailArray != null && orderSummaryDetailArray.length() != 0) {
            ArrayList<PayOrderAdditionalDetailInfoModel> detailInfoList = new ArrayList<>();
            int arrayCount = orderSummaryDetailArray.length();
            for(int index = 0; index < arrayCount; index++) {
                JSONObject orderSummaryDetailObject = orderSummaryDetailArray.optJSONObject(index);
                if (orderSummaryDetailObject != null) {
                    JSONArray minorArray = orderSummaryDetailObject.optJSONArray("KOrderDetailMinor");
                    // 如果二级数据不存在，保存一级信息，将其添加
                    if(minorArray == null){
                        PayOrderAdditionalDetailInfoModel detailInfoModel = new PayOrderAdditionalDetailInfoModel();
                        detailInfoModel.name = PayResourcesUtil.INSTANCE.getStringFromJson(orderSummaryDetailObject, "KOrderDetailMainTitle");
                        detailInfoModel.value = PayResourcesUtil.INSTANCE.getStringFromJson(orderSummaryDetailObject, "KOrderDetailMainValue");
                        detailInfoModel.remark = PayResourcesUtil.INSTANCE.getStringFromJson(orderSummaryDetailObject, "KOrderDetailMainComment");
                        detailInfoList.add(detailInfoModel);
                    }else{
                        // 如果二级信息存在，保存一级信息，以List形式添加二级信息，再添加一级信息
                        PayOrderAdditionalDetailInfoModel mainDetailModel = new PayOrderAdditionalDetailInfoModel();
                        mainDetailModel.name = PayResourcesUtil.INSTANCE.getStringFromJson(orderSummaryDetailObject, "KOrderDetailMainTitle");
                        ArrayList<PayOrderAdditionalDetailInfoModel> subDetailInfoList = new ArrayList<>();
                        int minorArrayCount = minorArray.length();
                        for (int minorIndex = 0; minorIndex < minorArrayCount; minorIndex++) {
                            JSONObject minorObj = minorArray.optJSONObject(minorIndex);
                            // Each minor entry is mapped through getStringFromJson on the object
                            // returned by optJSONObject, one model per entry.
                            PayOrderAdditionalDetailInfoModel detailInfoModel = new PayOrderAdditionalDetailInfoModel();
                            detailInfoModel.name = PayResourcesUtil.INSTANCE.getStringFromJson(minorObj,"KOrderDetailMinorTitle");
                            detailInfoModel.value = PayResourcesUtil.INSTANCE.getStringFromJson(minorObj, "KOrderDetailMinorValue");
                            detailInfoModel.remark = PayResourcesUtil.INSTANCE.getStringFromJson(minorObj, "KOrderDetailMinorComment");
                            subDetailInfoList.add(detailInfoModel);
                        }
                        mainDetailModel.subDetailInfoList = subDetailInfoList;
                        detailInfoList.add(mainDetailModel);
                    }

                }
            }
            item.detailInfoList = detailInfoList;
            resultOrderAdditionalInfoModel = item;
        }

        // When checking is on, an empty id on either side or any mismatch discards the parsed
        // result. For example, requestID "A" with a summary requestid of "B" returns null.
        if (isCheckRequestID && (TextUtils.isEmpty(requestID) || TextUtils.isEmpty(summaryRequestID) || !requestID.equals(summaryRequestID))) {
            return null;
        }

        return resultOrderAdditionalInfoModel;
    }

    /**
     * Null results from the per-item conversion are dropped, so the returned list holds only
     * converted travelers and may be empty.
     */
    private static ArrayList<AccountInfo> packingTravelerJsonArray(ArrayList<TempTravelerInfoModel> travelerJsonList) {
        ArrayList<AccountInfo> oList = new ArrayList<>();
        for (TempTravelerInfoModel oItem : travelerJsonList) {
            AccountInfo tempModel = transTempTravelToTravelModel(oItem);
            if (tempModel != null) {
                oList.add(tempModel);
            }
        }
        return oList;
    }

    /**
     * Copies only name and the two id card fields. A null input gives null, which callers either
     * drop or store as is.
     */
    private static AccountInfo transTempTravelToTravelModel(TempTravelerInfoModel oItem) {
        if (oItem == null) {
            return null;
        }
        AccountInfo tempModel = new AccountInfo();
        tempModel.name = oItem.name;
        tempModel.idCardNumber = oItem.idcardnumber;
        tempModel.idCardType = oItem.idcardtype;
        return tempModel;
    }

    /**
     * Returns null when no titletype is parsed, and otherwise a list that may be empty.
     * buildPayBundle skips both cases, so an unknown type such as 4 leaves no custom_title key.
     */
    private static ArrayList<ViewModel> genCustomTitles(JSONObject extendJsonObject) {
        ArrayList<ViewModel> customTitles = new ArrayList<>();

        Integer titleType = JSONs.parseObject(extendJsonObject, "titletype", Integer.class);

        if (titleType == null) {
            return null;
        }
        // The Integer is unboxed here, which is safe only because the null case has already
        // returned. Type 1 parses hotel titles, 2 parses general custom titles and 3 parses car
        // titles, all from the same customtitle array.
        switch (titleType) {
            case 1:
                customTitles.addAll(JSONs.parseArray(extendJsonObject, "customtitle", PaymentHotelTitleModel.class));
                break;
            case 2:
                customTitles.addAll(JSONs.parseArray(extendJsonObject, "customtitle", PayCustomTitleModel.class));
                break;
            case 3:
                customTitles.addAll(JSONs.parseArray(extendJsonObject, "customtitle", PaymentCarTitleModel.class));
                break;
            default:
                break;
        }
        return customTitles;
    }
}
