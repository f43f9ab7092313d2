/*
 * Fills a FastPayCacheBean from the order JSON. It hands the bean and JSON to
 * PayOrderInfoParser.payOrderInfoParserToCommon and copies the order id into payResultModel. It
 * then copies fast-pay fields from the returned PayOrderInfo: titles, pay restrictions, biz
 * parameters, discount ids and the loan stage count. It returns true when it stops early (no
 * parsed info, no order, or checkMustParam returning true for orderCurrency) and false once
 * copying finished or an exception was logged.
 */
package ctrip.android.pay.fastpay.sdk;

import android.text.TextUtils;

import ctrip.android.pay.business.initpay.PayOrderInfoParser;
import ctrip.android.pay.business.initpay.model.PayOrderInfo;
import ctrip.android.pay.fastpay.sdk.cachebean.FastPayCacheBean;
import ctrip.android.pay.foundation.server.model.PayRestrictEntityModel;
import ctrip.android.pay.foundation.util.PayLogUtil;
import ctrip.android.pay.foundation.viewmodel.PayOrderCommModel;

/**
 * 解析json串
 */
public class FastPayInfoParser {

    public static boolean payOrderInfoParser(FastPayCacheBean fastPayCacheBean, String jsonValue) {

        PayOrderInfo payInfo = PayOrderInfoParser.payOrderInfoParserToCommon(fastPayCacheBean,
                jsonValue);
        // The order id is copied only when payResultModel is non-null.
        if (fastPayCacheBean != null && fastPayCacheBean.orderInfoModel != null
                && fastPayCacheBean.orderInfoModel.payOrderCommModel != null
                && fastPayCacheBean.payResultModel != null) {
            fastPayCacheBean.payResultModel.setOrderId(fastPayCacheBean.orderInfoModel.payOrderCommModel.getOrderId());
        }
        // The order id copy above runs before this check, so it happens even when nothing was
        // parsed.
        if (payInfo == null) return true;

        // Read before the try so the catch can log the order, request and merchant ids; a null
        // model logs 0 and empty strings.
        PayOrderCommModel orderCommModel = fastPayCacheBean.orderInfoModel.payOrderCommModel;
        try {
            if (payInfo.order == null) {
                return true;
            }

            if (PayOrderInfoParser.checkMustParam(payInfo.order.orderCurrency, fastPayCacheBean.orderInfoModel.payOrderCommModel, "orderCurrencyNull", "11")) {
                return true;
            }
            fastPayCacheBean.payTitle = payInfo.order.payTitle;
            fastPayCacheBean.paySubTitle = payInfo.order.paySubTitle;
            fastPayCacheBean.showOrderAmountText = payInfo.order.showOrderAmount;
            if (payInfo.payRestrict != null) {
                PayRestrictEntityModel model = new PayRestrictEntityModel();
                // Both restrict bit maps are cast to int for PayRestrictEntityModel; without
                // payRestrict, the earlier payRestrictModel stays.
                model.payTypeBitMap = (int) payInfo.payRestrict.payWayTypes;
                model.subTypeBitMap = (int) payInfo.payRestrict.subPayWayTypes;
                fastPayCacheBean.payRestrictModel = model;
            }

            if (payInfo.payExtend != null) {
                fastPayCacheBean.bizParam = payInfo.payExtend.bizParam;
                fastPayCacheBean.discountIDList = payInfo.payExtend.supportedDiscountIds;
                String stageCountStr = payInfo.payExtend.loanPayStageCount;
                // An empty or null stage count leaves stageCount unchanged, and "3" gives 3. A
                // non-numeric value throws NumberFormatException, which the catch logs and turns
                // into false. By then bizParam and discountIDList are already set, but
                // qunarExtendInfo is not.
                if (!TextUtils.isEmpty(stageCountStr)) {
                    fastPayCacheBean.stageCount = Integer.parseInt(stageCountStr);
                }
                fastPayCacheBean.qunarExtendInfo = payInfo.payExtend.loanPayBusType;
            }
            return false;
        } catch (Throwable e) {
            PayLogUtil.logExceptionWithDevTrace(e, "o_pay_fast_payOrderInfoParseError",
                    orderCommModel == null ? 0L : orderCommModel.getOrderId(),
                    orderCommModel == null ? "" : orderCommModel.getRequestId(),
                    orderCommModel == null ? "" : orderCommModel.getMerchantId());
            return false;
        }
    }
}
