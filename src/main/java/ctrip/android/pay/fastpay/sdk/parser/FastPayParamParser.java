/*
 * Turns a fast-pay entry request into a FastPaymentBusinessModel. The entry's cache-bean JSON
 * string is validated first, then read key by key into a FastPayCacheBean, and the operate code
 * and callback are copied across. Validation throws CtripPayException with a "P" error code when
 * the callback is null, the caller is 0, the operate code is unknown or a required key is null. A
 * lazily built static map ties each required key to its code. createFastPayBindCardJson goes the
 * other way, packing a parsed bean's insurance list and order price into Base64-encoded JSON.
 */
package ctrip.android.pay.fastpay.sdk.parser;

import android.text.TextUtils;
import android.util.Base64;

import ctrip.android.pay.business.initpay.FastPayEntryModel;
import ctrip.android.pay.business.initpay.IOnPayCallBack;
import ctrip.android.pay.business.viewmodel.PayErrorMonitorUtil;
import ctrip.android.pay.fastpay.sdk.FastPaymentBusinessModel;
import ctrip.android.pay.fastpay.sdk.cachebean.FastPayCacheBean;
import ctrip.android.pay.foundation.exception.CtripPayException;
import ctrip.android.pay.foundation.ubt.LogTraceViewModel;
import ctrip.android.pay.foundation.util.JSONs;
import ctrip.android.pay.foundation.util.PayAmountUtils;
import ctrip.android.pay.foundation.util.PayCommonUtil;
import ctrip.android.pay.foundation.util.PayFileLogUtil;
import ctrip.android.pay.foundation.util.PayLogUtil;
import ctrip.android.pay.foundation.util.PayResourcesUtil;
import ctrip.android.pay.foundation.util.PayUbtLogUtil;
import ctrip.business.handle.PriceType;
import ctrip.business.pay.bus.model.InsuranceInfoCRNModel;
import ctrip.business.pay.bus.model.InsuranceInfoModel;
import ctrip.foundation.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FastPayParamParser {
    /**
     * Maps a required JSON key to the numeric code used in the thrown message. It is filled once
     * by initErrorCodeMap and must be built before any lookup, which is why both parsePaymentModel
     * and checkKey call that method first.
     */
    private static HashMap<String, Integer> missingKeyErrorMap;

    /**
     * The order matters: the map is built, then the request is verified, and only then is the bean
     * parsed. A bad request therefore throws before any model object exists. getFastPayCacheBean
     * also needs the map in place for its "oamount" error lookup.
     */
    public static FastPaymentBusinessModel parsePaymentModel(FastPayEntryModel payEntryModel) throws CtripPayException {

        initErrorCodeMap();
        verifyPaymentEntryModel(payEntryModel);
        FastPaymentBusinessModel fastPaymentBusinessModel = new FastPaymentBusinessModel();
        fastPaymentBusinessModel.setOperateCode(payEntryModel.getOperateCode());
        fastPaymentBusinessModel.setIOnPayCallBack(payEntryModel.getCallBack());
        FastPayCacheBean fastPayCacheBean = getFastPayCacheBean(payEntryModel);
        fastPaymentBusinessModel.setFastPayCacheBean(fastPayCacheBean);
        //埋点
        int caller = payEntryModel.getCaller();
        // The order id and bus type are turned into strings by concatenating them with "", so an
        // absent "oid" is traced as "0".
        PayUbtLogUtil.INSTANCE.payLogTraceSource(caller, "" + fastPayCacheBean.orderInfoModel.payOrderCommModel.getOrderId(), fastPayCacheBean.orderInfoModel.payOrderCommModel.getRequestId(), "" + fastPayCacheBean.busType);
        return fastPaymentBusinessModel;
    }

    /**
     * Parses the cache-bean string again, separately from verification. Most absent keys fall back
     * to the opt defaults of 0, false or "", so only the amount and malformed JSON can make this
     * method throw.
     */
    private static FastPayCacheBean getFastPayCacheBean(FastPayEntryModel fastPayEntryModel) throws CtripPayException {
        FastPayCacheBean fastPayCacheBean = new FastPayCacheBean();
        try {
            JSONObject jsonObject = new JSONObject(fastPayEntryModel.getCacheBean());

            PayUbtLogUtil.INSTANCE.logTraceBuTransfer(PayResourcesUtil.INSTANCE.getStringFromJson(jsonObject, "currency"));


            fastPayCacheBean.orderInfoModel.recallTypeForPay = PayResourcesUtil.INSTANCE.getStringFromJson(jsonObject, "recall");

            // An absent or non-numeric "oid" becomes 0.
            fastPayCacheBean.orderInfoModel.payOrderCommModel.setOrderId(jsonObject.optLong("oid", 0L));

            fastPayCacheBean.orderInfoModel.orderDesc = PayResourcesUtil.INSTANCE.getStringFromJson(jsonObject, "odesc");
            fastPayCacheBean.orderInfoModel.subOrderType = PayResourcesUtil.INSTANCE.getStringFromJson(jsonObject, "subOrderType");
            try {
                // When "oamount" is present, callers 2 and 3 pass it through
                // PayAmountUtils.formatY2F. Other callers parse it directly as a Long, so "1999"
                // becomes 1999. Text such as "abc" raises NumberFormatException, which is rethrown
                // below as P2012. When the key is absent or null, mainOrderAmount is left
                // untouched.
                if (!jsonObject.isNull("oamount")) {
                    if (fastPayEntryModel.getCaller() == 2 || fastPayEntryModel.getCaller() == 3) {
                        fastPayCacheBean.orderInfoModel.mainOrderAmount = new PriceType(PayAmountUtils.INSTANCE.formatY2F(jsonObject.optString("oamount")));
                    } else {
                        fastPayCacheBean.orderInfoModel.mainOrderAmount = new PriceType(Long.valueOf(jsonObject.optString("oamount")));
                    }
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
                handleExecption(missingKeyErrorMap.get("oamount"), "");
            }
            fastPayCacheBean.orderInfoModel.externalNOForGroup = PayResourcesUtil.INSTANCE.getStringFromJson(jsonObject, "extno");
            fastPayCacheBean.orderInfoModel.isAutoApplyBill = jsonObject.optBoolean("autoalybil");//自动开发票

            fastPayCacheBean.orderInfoModel.payOrderCommModel.setRequestId(PayResourcesUtil.INSTANCE.getStringFromJson(jsonObject, "requestid"));

            // These three keys default to 0 when absent. For operate codes that check them, their
            // absence has already been rejected, unless the caller is 3.
            fastPayCacheBean.useEType = jsonObject.optInt("paytype");
            fastPayCacheBean.payee = jsonObject.optInt("payee");
            fastPayCacheBean.busType = jsonObject.optInt("bustype");
            fastPayCacheBean.sBack = PayResourcesUtil.INSTANCE.getStringFromJson(jsonObject, "sback");

            //钱拿分期
            fastPayCacheBean.stageCount = jsonObject.optInt("qunar_stage_count", -1);
            fastPayCacheBean.qunarExtendInfo = jsonObject.optString("qunar_bus_type");

            String currentCurrency = PayResourcesUtil.INSTANCE.getStringFromJson(jsonObject, "currency");
            // The trace model is built from values already set above. merchantID is only copied
            // further down, so the merchant id passed here is whatever the bean held before this
            // parse.
            fastPayCacheBean.orderInfoModel.mainCurrency = PayCommonUtil.INSTANCE.getCurrency(currentCurrency, new LogTraceViewModel(fastPayCacheBean.orderInfoModel.payOrderCommModel.getOrderId(), fastPayCacheBean.orderInfoModel.payOrderCommModel.getRequestId(), fastPayCacheBean.busType, fastPayCacheBean.orderInfoModel.payOrderCommModel.getMerchantId(), fastPayCacheBean.orderInfoModel.payOrderCommModel.getPayToken()));
            boolean isRealTimePay = jsonObject.optBoolean("isrealtimepay");
            boolean isNeedCardRisk = jsonObject.optBoolean("isneedcardrisk");
            int isNeedInvoice = jsonObject.optInt("isNeedInvoice");
            String invoiceDeliveryFee = PayResourcesUtil.INSTANCE.getStringFromJson(jsonObject, "invoiceDeliveryFee");
            int includeInTotalPrice = jsonObject.optInt("includeInTotalPrice");

            // payExtend is a bit set, and each flag is OR-ed in so earlier bits are kept.
            // Real-time pay adds 8 and card risk adds 1; with both flags set, payExtend gains 9.
            if (isRealTimePay) {//实时到账
                fastPayCacheBean.payExtend |= 8;
            }

            if (isNeedCardRisk) {
                fastPayCacheBean.payExtend |= 1;
            }

            // The notify URL key depends on the caller. Callers 2 and 3 read the lowercase
            // "paymentnotifyurl" and get "" for a null or absent key. Caller 1 reads the
            // camel-case "paymentNotifyUrl". Every other caller gets "".
            if (fastPayEntryModel.getCaller() == 2 || fastPayEntryModel.getCaller() == 3) {
                fastPayCacheBean.paymentNotifyUrl = jsonObject.isNull("paymentnotifyurl") ? "" : jsonObject.optString("paymentnotifyurl");
            } else if (fastPayEntryModel.getCaller() == 1) {
                fastPayCacheBean.paymentNotifyUrl = PayResourcesUtil.INSTANCE.getStringFromJson(jsonObject, "paymentNotifyUrl");
            } else {
                fastPayCacheBean.paymentNotifyUrl = "";
            }

            fastPayCacheBean.payRestrictModel.payTypeBitMap = jsonObject.optInt("payTypeBitMap");

            fastPayCacheBean.payRestrictModel.subTypeBitMap = jsonObject.optInt("subTypeBitMap");
            fastPayCacheBean.preSelectViewModel.payCategory = jsonObject.optInt("payCategory");
            fastPayCacheBean.preSelectViewModel.sCardInfoId = jsonObject.optString("sCardInfoId");
            // Falls back to the numeric "cardInfoId". If both keys are absent, optInt returns 0
            // and the id becomes the string "0".
            if (StringUtil.emptyOrNull(fastPayCacheBean.preSelectViewModel.sCardInfoId)) {
                fastPayCacheBean.preSelectViewModel.sCardInfoId = jsonObject.optInt("cardInfoId") + "";
            }
            fastPayCacheBean.payTitle = jsonObject.optString("payTitle", "");
            fastPayCacheBean.paySubTitle = jsonObject.optString("paySubTitle", "");

            fastPayCacheBean.discountIDList = jsonObject.optString("discountidlist", "");

            String merchantId = jsonObject.optString("merchantID", "");
            // An empty id, or the text "null" in any letter case, is treated as absent, so the
            // bean keeps its existing merchant id.
            if (!StringUtil.emptyOrNull(merchantId) && !"null".equalsIgnoreCase(merchantId)) {
                fastPayCacheBean.orderInfoModel.payOrderCommModel.setMerchantId(merchantId);
            }
            try {
                // Callers 2 and 3 send insurance as InsuranceInfoCRNModel entries. Each amount is
                // converted with formatY2F and null entries are skipped, so this branch always
                // stores a list, which is empty when the array is missing. Other callers store the
                // parseArray result as is. Any Throwable is only logged, so bad insurance data
                // never aborts the payment parse.
                if (fastPayEntryModel.getCaller() == 2 || fastPayEntryModel.getCaller() == 3) {
                    ArrayList<InsuranceInfoCRNModel> insuranceInfoCRNModelList = JSONs.parseArray(jsonObject, "insuranceInfos", InsuranceInfoCRNModel.class);
                    ArrayList<InsuranceInfoModel> insuranceInfoList = new ArrayList<>();
                    if (insuranceInfoCRNModelList != null) {
                        for (InsuranceInfoCRNModel currCRNModel : insuranceInfoCRNModelList) {
                            if (currCRNModel != null) {
                                InsuranceInfoModel currInsuranceInfoModel = new InsuranceInfoModel();
                                currInsuranceInfoModel.amount = PayAmountUtils.INSTANCE.formatY2F(currCRNModel.amount);
                                currInsuranceInfoModel.currency = currCRNModel.currency;
                                currInsuranceInfoModel.provider = currCRNModel.provider;
                                insuranceInfoList.add(currInsuranceInfoModel);
                            }
                        }
                    }
                    fastPayCacheBean.insuranceInfos = insuranceInfoList;
                } else {
                    fastPayCacheBean.insuranceInfos = JSONs.parseArray(jsonObject, "insuranceInfos", InsuranceInfoModel.class);
                }
            } catch (Throwable e) { //保险相关错误统计
                PayLogUtil.logExceptionWithDevTrace(e, "o_pay_fast_parser_insuranceInfos_error");
            }

            fastPayCacheBean.bizParam = jsonObject.optString("bizParam");

            fastPayCacheBean.goodstag = jsonObject.optString("goodstag");
            // Accepts the alternative key spelling "goodStag" when "goodstag" is empty or absent.
            if (TextUtils.isEmpty(fastPayCacheBean.goodstag)) {
                fastPayCacheBean.goodstag = jsonObject.optString("goodStag");
            }
            fastPayCacheBean.showOrderAmountText = jsonObject.optBoolean("showOrderAmount", false);

            // The file log prints the literal "null" when no merchant id was set.
            String mid = "null";
            if (!StringUtil.isEmpty(fastPayCacheBean.orderInfoModel.payOrderCommModel.getMerchantId())) {
                mid = fastPayCacheBean.orderInfoModel.payOrderCommModel.getMerchantId();
            }

            PayFileLogUtil.INSTANCE.payFileWritePaymentLog("fast pay parsePaymentModel inObj merchantID: " + mid);

            //埋点
            countFastPayLogTrace(jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
            // Only the JSONObject constructor here can throw JSONException.
            // verifyPaymentEntryModel already parsed the same string and would have thrown P515
            // first.
            handleExecption(515, "JSONException:" + e.getMessage());
        }
        return fastPayCacheBean;
    }

    //缺少 requestid 或 sback 时上报错误监控
    private static void checkParamError(String key) {
        // Only "requestid" and "sback" send monitor codes, "2" and "9", before the caller throws.
        // Other missing keys throw without a monitor report.
        if ("requestid".equals(key)) {
            PayErrorMonitorUtil.INSTANCE.checkAndSendErrorAfter102OrFastPay(null, "2");
        }
        if ("sback".equals(key)) {
            PayErrorMonitorUtil.INSTANCE.checkAndSendErrorAfter102OrFastPay(null, "9");
        }
    }

    /**
     * Idempotent: once the map exists, later calls return immediately. Keys absent from the map
     * are never treated as required by checkKey.
     */
    private static void initErrorCodeMap() {
        if (missingKeyErrorMap != null)
            return;

        missingKeyErrorMap = new HashMap<String, Integer>();
        missingKeyErrorMap.put("requestid", 2001);

        missingKeyErrorMap.put("paytype", 2002);
        missingKeyErrorMap.put("payee", 2003);
        missingKeyErrorMap.put("bustype", 2004);

        missingKeyErrorMap.put("recall", 2006);
        missingKeyErrorMap.put("sback", 2005);

        missingKeyErrorMap.put("oamount", 2012);
    }

    /**
     * Checks run in this order: parseable JSON (P515), non-null callback (P513), caller not 0
     * (P516). Caller 3 then returns early, skipping both key checks and the operate-code check, so
     * even an unknown operate code passes. For example, operate 11002 from caller 1 without
     * "requestid" sends monitor code "2" and throws P2001.
     */
    private static void verifyPaymentEntryModel(FastPayEntryModel fastPayEntryModel) throws CtripPayException {
        int operate = fastPayEntryModel.getOperateCode();
        IOnPayCallBack callback = fastPayEntryModel.getCallBack();
        JSONObject cacheJson = null;

        try {
            // cacheJson is non-null after this block, because handleExecption always throws, so
            // checkKey never receives null.
            cacheJson = new JSONObject(fastPayEntryModel.getCacheBean());
        } catch (JSONException e) {
            e.printStackTrace();
            handleExecption(515, e.getMessage());
        }

        if (callback == null) {
            handleExecption(513, "Callback：IOnPayCallBack is null.");
        }

        int caller = fastPayEntryModel.getCaller();
        if (caller == 0) {
            handleExecption(516, "");
        }

        if (caller == 3) //不做参数校验，直接进入
            return;

        switch (operate) {
            case 11001:
                checkKey(cacheJson, "requestid");
                checkKey(cacheJson, "bustype");
                checkKey(cacheJson, "paytype");
                checkKey(cacheJson, "payee");
                break;
            case 11002:
                checkKey(cacheJson, "requestid");
                checkKey(cacheJson, "bustype");
                break;
            case 11003:
                checkKey(cacheJson, "requestid");
                checkKey(cacheJson, "bustype");
                checkKey(cacheJson, "paytype");
                checkKey(cacheJson, "payee");
                // Only caller 2 must also supply "sback" and "recall" for operate 11003.
                if (caller == 2) {
                    checkKey(cacheJson, "sback");
                    checkKey(cacheJson, "recall");
                }
                break;
            default:
                // Any operate code other than 11001, 11002 or 11003 is rejected with P514.
                handleExecption(514, "");
                break;
        }
    }

    private static void handleExecption(int errorCode, String errorMessage) throws CtripPayException {
        // errorMessage is ignored. The user only sees a fixed "system busy, try again later" text
        // with the code appended, for example "(P2012)" for a bad amount.
        throw new CtripPayException("系统繁忙，请稍后重试(P" + errorCode + ")");
    }

    private static void checkKey(JSONObject jsonObject, String key) throws CtripPayException {
        initErrorCodeMap();
        // isNull is true both for an absent key and for a JSON null value.
        if (jsonObject.isNull(key) && missingKeyErrorMap.get(key) != null) {
            checkParamError(key);
            handleExecption(missingKeyErrorMap.get(key), "");
        }
    }

    //埋点
    private static void countFastPayLogTrace(JSONObject jsonObject) {
        // With null input, nothing is logged.
        if (jsonObject == null) {
            return;
        }

        HashMap<String, String> map = new HashMap<>();
        // Values are logged as raw strings: an absent "autoalybil" logs "false", while absent
        // "merchantID" or "showOrderAmount" keys log "".
        boolean isAutoapplyBill = jsonObject.optBoolean("autoalybil");
        map.put("autoApplyBill", "" + isAutoapplyBill);
        String merchantId = jsonObject.optString("merchantID");
        map.put("merchantID", merchantId);
        String showOrderAmount = jsonObject.optString("showOrderAmount");
        map.put("showOrderAmount", showOrderAmount);
        PayLogUtil.logDevTrace("o_pay_2001_no_transfer", map);
    }

    /**
     * 创建绑卡所需的参数 bindCardToken（保险信息和订单总价组成的 json，Base64 编码）
     *
     * @param cacheBean fastPayCacheBean
     * @return Base64 encoded json string
     */
    public static String createFastPayBindCardJson(FastPayCacheBean cacheBean) {
        // Returns "" when there is no bean or no insurance list. An empty list still produces a
        // token containing an empty array and the order price.
        if (cacheBean == null || cacheBean.insuranceInfos == null)
            return "";
        ArrayList<InsuranceInfoModel> insuranceInfoList = cacheBean.insuranceInfos;
        try {
            JSONArray infoArray = new JSONArray();
            for (InsuranceInfoModel currInsuranceInfoModel : insuranceInfoList) {
                // Null entries are skipped, so the array can be shorter than the list.
                if (currInsuranceInfoModel != null) {
                    JSONObject infoJSON = new JSONObject();
                    infoJSON.put("provider", currInsuranceInfoModel.provider);
                    infoJSON.put("amount", currInsuranceInfoModel.amount);
                    infoJSON.put("currency", currInsuranceInfoModel.currency);
                    infoArray.put(infoJSON);
                }
            }
            JSONObject bindCardTokenJSONObject = new JSONObject();
            bindCardTokenJSONObject.put("insuranceInfos", infoArray);
            //总价作为绑卡token的参数
            bindCardTokenJSONObject.put("orderprice", cacheBean.orderInfoModel.mainOrderAmount.priceValue);
            // The flag 0 is Base64.DEFAULT. The bytes come from getBytes with the platform default
            // charset.
            return Base64.encodeToString(bindCardTokenJSONObject.toString().getBytes(), 0);
        } catch (JSONException e) {
            // A JSON failure returns "", the same result as having no insurance data.
            e.printStackTrace();
            return "";
        }
    }

}
