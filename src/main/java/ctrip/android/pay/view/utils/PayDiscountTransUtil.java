/*
 * Pairs discount definitions with server status entries to build PayDiscountItemModel objects and
 * resolves each status to a display text. The status text is looked up first in the cache bean's
 * text list and then through CardDiscountUtil. transPDiscount goes the other way, from an item
 * back to its stored discount.
 */
package ctrip.android.pay.view.utils;

import android.text.TextUtils;

import ctrip.android.basebusiness.utils.CommonUtil;
import ctrip.android.pay.foundation.http.model.DiscountStatusInfo;
import ctrip.android.pay.foundation.http.model.PayDiscountInfo;
import ctrip.android.pay.foundation.util.CardDiscountUtil;
import ctrip.android.pay.sender.cachebean.PaymentCacheBean;
import ctrip.android.pay.view.viewmodel.PayDiscountItemModel;

import java.util.ArrayList;
import java.util.List;

public class PayDiscountTransUtil {

    public static ArrayList<PayDiscountItemModel> transDiscountItemModel(PaymentCacheBean payInfo,
                                                                         List<PayDiscountInfo> discountList, ArrayList<DiscountStatusInfo> statusList) {

        ArrayList<PayDiscountItemModel> result = new ArrayList<>();
        if (CommonUtil.isListEmpty(discountList) || CommonUtil.isListEmpty(statusList)) {
            return result;
        }

        // The output follows the order of statusList. A status whose key matches several discounts
        // yields one item for each match, and a status with no match yields nothing.
        for (DiscountStatusInfo discountStatusInfo : statusList) {
            for (PayDiscountInfo comDiscount : discountList) {
                if (discountStatusInfo.key.equals(comDiscount.discountKey)) {
                    PayDiscountItemModel discountItemModel = new PayDiscountItemModel();
                    discountItemModel.available = discountStatusInfo.status.equals("000000");
                    discountItemModel.best = discountStatusInfo.best;
                    discountItemModel.status = discountStatusInfo.status;
                    discountItemModel.statusDesc = matchStatusDesc(payInfo, discountItemModel.status);
                    discountItemModel.pDiscountInformationModel = comDiscount;
                    result.add(discountItemModel);
                }
            }
        }
        return result;
    }

    // 将 PDiscountInformationModel Copy 到 PayDiscountItemModel中
    public static PayDiscountItemModel transDiscountItemModel(PaymentCacheBean payInfo, PayDiscountInfo pDiscountInformationModel) {

        PayDiscountItemModel result = new PayDiscountItemModel();
        if (pDiscountInformationModel != null) {
            PayDiscountInfo discountInfoModel = pDiscountInformationModel;
            result.key = discountInfoModel.discountKey;
            // A single discount is always marked available with status "000000". Unlike the list
            // overload, this one also sets key.
            result.status = "000000";
            result.available = result.status.equals("000000");
            result.statusDesc = matchStatusDesc(payInfo, result.status);
            result.pDiscountInformationModel = discountInfoModel;
        }
        return result;
    }

    public static String matchStatusDesc(PaymentCacheBean payInfo, String status) {
        String key;
        // "100001" and "100005" share one text key. Any other status is appended as-is, so
        // "100003" looks up "31000102-Discount-100003", and an empty result falls back to
        // CardDiscountUtil.
        if ("100001".equals(status) || "100005".equals(status)) {
            key = "31000102-Discount-100001";
        } else {
            key = "31000102-Discount-" + status;// 补全字典key
        }
        String statusDesc = payInfo.getStringFromTextList(key);
        statusDesc = !TextUtils.isEmpty(statusDesc) ? statusDesc : CardDiscountUtil.Companion.matchStatusDesc(status);// 本地兼容
        return statusDesc;
    }

    public static PayDiscountInfo transPDiscount(PayDiscountItemModel discountItemModel) {
        PayDiscountInfo result = new PayDiscountInfo();
        if (discountItemModel == null) {
            return result;
        }
        // Returns the item's stored discount object, which is null when the item never had one. A
        // new empty PayDiscountInfo is returned only for a null item.
        result = discountItemModel.pDiscountInformationModel;
        return result;
    }
}
