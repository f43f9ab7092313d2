/*
 * Parses a JSON pay info string into PayOrderInfo and copies its order, merchant, payment type,
 * insurance and header fields into the payment cache. It also checks required string parameters,
 * with logging, a toast and error monitoring. The main parser returns null when there is no input
 * or no order. Otherwise it returns the parsed object, even if a later step threw and only some
 * cache fields were written.
 */
package ctrip.android.pay.business.initpay;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;

import ctrip.android.basebusiness.utils.CommonUtil;
import ctrip.android.pay.business.cachebean.PayBaseCacheBean;
import ctrip.android.pay.business.initpay.model.PayOrderInfo;
import ctrip.android.pay.business.initpay.model.ProductInfo;
import ctrip.android.pay.business.utils.PayCheckUtil;
import ctrip.android.pay.business.viewmodel.PayErrorMonitorUtil;
import ctrip.android.pay.foundation.ubt.LogTraceViewModel;
import ctrip.android.pay.foundation.util.PayAmountUtils;
import ctrip.android.pay.foundation.util.PayLogUtil;
import ctrip.android.pay.foundation.viewmodel.PayOrderCommModel;
import ctrip.business.handle.PriceType;
import ctrip.business.pay.bus.model.InsuranceInfoModel;
import ctrip.foundation.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class PayOrderInfoParser {

    /**
     * 解析payOrderInfo到服务端返回通用结构体
     */
    public static PayOrderInfo payOrderInfoParserToCommon(PayBaseCacheBean resultCache, String payInfo) {
        PayOrderInfo parsedPayInfo = null;
        if (resultCache == null || TextUtils.isEmpty(payInfo)) {
            PayCheckUtil.logTracePayOrdinary("payInfoNull", "", "", "");
            return null;
        }

        // Read outside the try, so resultCache.orderInfoModel must be non-null. This is the same
        // object that later receives setOrderId, setMerchantId and setRequestId, so log lines show
        // whichever ids have been written by then.
        PayOrderCommModel payOrderCommModel = resultCache.orderInfoModel.payOrderCommModel;

        try {
            parsedPayInfo = JSON.parseObject(payInfo, PayOrderInfo.class);

            if (parsedPayInfo == null || parsedPayInfo.order == null) {
                // Logged with the ids already in the cache, because nothing from the parsed input
                // has been applied yet.
                PayCheckUtil.logTracePayOrdinary("payOrderInfoNull",
                        payOrderCommModel == null ? "" : payOrderCommModel.getRequestId(),
                        payOrderCommModel == null ? "" : payOrderCommModel.getOrderId() + "",
                        payOrderCommModel == null ? "" : payOrderCommModel.getMerchantId());

                return null;
            }

            try {
                // A non-numeric order id is logged and skipped, and the old id stays. Parsing
                // continues with the remaining fields.
                resultCache.orderInfoModel.payOrderCommModel.setOrderId(Long.parseLong(parsedPayInfo.order.orderId));
            } catch (NumberFormatException e) {
                PayCheckUtil.logTracePayOrdinary("orderIDParseError",
                        payOrderCommModel == null ? "" : payOrderCommModel.getRequestId(),
                        payOrderCommModel == null ? "" : payOrderCommModel.getOrderId() + "",
                        payOrderCommModel == null ? "" : payOrderCommModel.getMerchantId());

                e.printStackTrace();
            }
            resultCache.orderInfoModel.orderTitle = parsedPayInfo.order.orderTitle;
            resultCache.orderInfoModel.orderDesc = parsedPayInfo.order.orderTitle;
            resultCache.orderInfoModel.mainOrderAmount = new PriceType(PayAmountUtils.INSTANCE.formatY2F(parsedPayInfo.order.orderAmount));
            resultCache.orderInfoModel.mainCurrency = parsedPayInfo.order.orderCurrency;
            resultCache.orderInfoModel.subOrderType = parsedPayInfo.order.subOrderType;
            resultCache.orderInfoModel.externalNOForGroup = parsedPayInfo.order.externalNo;
            // Only the exact string "1" turns auto apply bill on; null, "0" or "true" leave it
            // false.
            resultCache.orderInfoModel.isAutoApplyBill = "1".equals(parsedPayInfo.order.autoApplyBill);

            if (parsedPayInfo.merchant != null) {
                try {
                    // If busType is not a number, the exception skips the recallUrl assignment on
                    // the next line as well, so both keep their previous values.
                    resultCache.busType = Integer.parseInt(parsedPayInfo.merchant.busType);
                    resultCache.orderInfoModel.recallTypeForPay = parsedPayInfo.merchant.recallUrl;
                } catch (NumberFormatException e) {
                    PayCheckUtil.logTracePayOrdinary("BuzTypeParseError",
                            payOrderCommModel == null ? "" : payOrderCommModel.getRequestId(),
                            payOrderCommModel == null ? "" : payOrderCommModel.getOrderId() + "",
                            payOrderCommModel == null ? "" : payOrderCommModel.getMerchantId());

                    e.printStackTrace();
                }
            }

            // paymentType is dereferenced without a null check. If it is absent, the outer
            // Throwable catch logs the error, and the fields after this line are never written.
            resultCache.useEType = parsedPayInfo.paymentType.payType;

            // A missing currency is only traced; parsing goes on with a null or empty
            // mainCurrency.
            if (StringUtil.emptyOrNull(parsedPayInfo.order.orderCurrency)) {
                LogTraceViewModel model = new LogTraceViewModel(
                        resultCache.orderInfoModel.payOrderCommModel.getOrderId(),
                        payOrderCommModel == null ? "" : payOrderCommModel.getRequestId(),
                        resultCache.busType,
                        resultCache.orderInfoModel.payOrderCommModel.getMerchantId(),
                        resultCache.orderInfoModel.payOrderCommModel.getPayToken());
                PayLogUtil.logDevTrace("o_pay_ordinary_currencyNull", model.getMOrderID(),
                        model.getMRequestID(), model.getMMerchantId(), model.getMPayToken(), "");
            }

            // 保存保险信息
            if (parsedPayInfo.payExtend != null) {
                insuranceParser(resultCache, parsedPayInfo.payExtend.productList);
            }

            // 保存商户号
            if (parsedPayInfo.merchant != null) {
                // Merchant id and notify URL are written near the end. Every log call before this
                // point still reports the merchant id the cache held before parsing.
                resultCache.orderInfoModel.payOrderCommModel.setMerchantId(parsedPayInfo.merchant.merchantId);
                resultCache.paymentNotifyUrl = parsedPayInfo.merchant.notifyUrl;
            }

            // 保存request id
            if (parsedPayInfo.header != null) {
                resultCache.orderInfoModel.payOrderCommModel.setRequestId(parsedPayInfo.header.requestId);
            }

        } catch (Throwable throwable) {
            // Any failure after the JSON parse ends up here. The cache keeps whatever was already
            // written, and the non-null parsedPayInfo is still returned.
            PayLogUtil.logExceptionWithDevTrace(throwable, "o_pay_ordinary_payOrderInfoParseError", payOrderCommModel == null ? 0L : payOrderCommModel.getOrderId(), payOrderCommModel == null ? "" : payOrderCommModel.getRequestId(),
                    payOrderCommModel == null ? "" : payOrderCommModel.getMerchantId());
        }
        return parsedPayInfo;
    }

    /**
     * 保险解析
     */
    private static void insuranceParser(PayBaseCacheBean paymentCacheBean, List<ProductInfo> productList) {

        // A null or empty product list returns early, so insuranceInfos keeps its earlier value
        // instead of being cleared.
        if (paymentCacheBean == null || CommonUtil.isListEmpty(productList)) {
            return;
        }

        // A new list is built and then assigned in one step, replacing any earlier insurance list.
        // Each product becomes one entry, with its amount passed through formatY2F and its
        // currency and provider copied.
        ArrayList<InsuranceInfoModel> insuranceInfos = new ArrayList<>();
        for (ProductInfo productInfo : productList) {
            InsuranceInfoModel insuranceInfoModel = new InsuranceInfoModel();
            insuranceInfoModel.amount = PayAmountUtils.INSTANCE.formatY2F(productInfo.amount);
            insuranceInfoModel.currency = productInfo.currency;
            insuranceInfoModel.provider = productInfo.provider;
            insuranceInfos.add(insuranceInfoModel);
        }

        paymentCacheBean.insuranceInfos = insuranceInfos;
    }

    /**
     * 校验参数
     *
     * @param string      参数内容
     * @param errorKey    日志错误key
     * @param errorToast  弹框语
     */
    public static boolean checkMustParam(String string, PayOrderCommModel model, String errorKey, String errorToast) {
        // The result is inverted from what the name suggests: true means the parameter is missing
        // and has already been reported. For example, "" gives true after logging, toasting and
        // monitoring, while "abc" gives false with no side effects.
        if (TextUtils.isEmpty(string)) {
            PayCheckUtil.logTracePayOrdinary(errorKey,
                    model == null ? "" : model.getRequestId(),
                    model == null ? "" : model.getOrderId() + "",
                    model == null ? "" : model.getMerchantId());

            PayCheckUtil.paramErrorToast(errorToast);

            PayErrorMonitorUtil.INSTANCE.checkAndSendErrorAfter102OrFastPay(model, errorToast);

            return true;
        }

        return false;
    }
}
