/*
 * Top-level helpers for the payment discount flow: they pick a default coupon from a list, filter
 * and sort coupon or discount models, and show prompt dialogs where the user can choose a
 * discount, continue, switch payment type or cancel. Coupon status is checked in two forms. In
 * PayDiscountInfo it is a string tested for the characters "1" and "2", and in
 * PDiscountInformationModel it is an int tested as bit flags 1 and 2. showDiscountAlert is the
 * public dialog entry, and it routes to one of three dialogs, each reporting the user's choice
 * through PayDiscountPresenter.DiscountCallback.
 */
package ctrip.android.pay.view.utils

import android.graphics.Typeface
import android.text.style.StyleSpan
import androidx.fragment.app.FragmentManager
import ctrip.android.basebusiness.utils.CommonUtil
import ctrip.android.pay.R
import ctrip.android.pay.business.utils.PayDiscountCommonUtil
import ctrip.android.pay.foundation.http.model.DiscountStatusInfo
import ctrip.android.pay.foundation.http.model.PayDiscountInfo
import ctrip.android.pay.foundation.server.model.PDiscountInformationModel
import ctrip.android.pay.foundation.util.CardDiscountUtil
import ctrip.android.pay.foundation.util.CharsHelper
import ctrip.android.pay.foundation.util.PayResourcesUtil
import ctrip.android.pay.foundation.view.PromptDialog
import ctrip.android.pay.foundation.viewmodel.DiscountKeysStatusInfo
import ctrip.android.pay.presenter.PayDiscountPresenter
import ctrip.android.pay.sender.cachebean.PaymentCacheBean
import ctrip.android.pay.utils.PayCouponUtilV2
import ctrip.android.pay.view.viewmodel.DiscountSupportBrand
import ctrip.android.pay.view.viewmodel.PayDiscountItemModel
import ctrip.android.pay.view.viewmodel.PayDiscountItemModelAdapter
import ctrip.common.view.dialog.CtripDialogHandleEvent

/**
 * 取第一张可用的折扣（状态含 1），没有则取第一张状态同时含 1 和 2 的可用折扣
 */
fun getFirstSupportDiscount(discountInfoList: ArrayList<PayDiscountInfo>?, stillNeedPay: Long, supportedDiscountKeys: List<String>? = ArrayList(),
                            discountKeysStatusList: ArrayList<DiscountKeysStatusInfo>? = ArrayList()
): PayDiscountInfo? {
    // First pass: a coupon qualifies when its status contains "1", PayCouponUtilV2 accepts it for
    // stillNeedPay, and its key appears in supportedDiscountKeys. A null or empty
    // supportedDiscountKeys accepts every key and skips the matchKeyAvailable check. When the key
    // status list has entries, a listed key must also pass CardDiscountUtil.matchKeyAvailable.
    return discountInfoList?.firstOrNull {
        if (CommonUtil.isListEmpty(discountKeysStatusList)) {
            (it.discountStatus.contains("1") && PayCouponUtilV2.isCouponCanUsed(it, stillNeedPay)
                    && (supportedDiscountKeys.isNullOrEmpty() || supportedDiscountKeys.contains(it.discountKey)))
        } else {
            (it.discountStatus.contains("1") && PayCouponUtilV2.isCouponCanUsed(it, stillNeedPay)
                    && (supportedDiscountKeys.isNullOrEmpty() || (supportedDiscountKeys.contains(it.discountKey) && CardDiscountUtil.matchKeyAvailable(discountKeysStatusList,it.discountKey ))))
        }
    } ?: discountInfoList?.firstOrNull {
        // Evaluated only when the first pass returns null; it applies the same key rules and also
        // requires "2" in the status.
        if (CommonUtil.isListEmpty(discountKeysStatusList)) {
            (it.discountStatus.contains("1") && it.discountStatus.contains("2") && PayCouponUtilV2.isCouponCanUsed(it, stillNeedPay)
                    && (supportedDiscountKeys.isNullOrEmpty() || supportedDiscountKeys.contains(it.discountKey)))
        } else {
            (it.discountStatus.contains("1") && it.discountStatus.contains("2") && PayCouponUtilV2.isCouponCanUsed(it, stillNeedPay)
                    && (supportedDiscountKeys.isNullOrEmpty() || (supportedDiscountKeys.contains(it.discountKey) && CardDiscountUtil.matchKeyAvailable(discountKeysStatusList,it.discountKey ))))
        }
    }
}

/**
 * The default filter keeps statuses containing "1" without "2", so "1" is kept and "12" is
 * dropped. A null receiver yields an empty list, and the result is always a new ArrayList.
 */
@JvmOverloads fun ArrayList<PayDiscountInfo>?.filterCoupons(filter: (t: PayDiscountInfo) -> Boolean = {
    it.discountStatus.contains("1") && !it.discountStatus.contains("2")
}): ArrayList<PayDiscountInfo> {
    return ArrayList(this.orEmpty().filter(filter))
}


/**
 * Same default as the string version but on bit flags: status 1 (binary 01) is kept, 3 (11) is
 * dropped, and 5 (101) is kept because bit 2 is clear.
 */
@JvmOverloads fun filterCouponsV2(discountInfoList: ArrayList<PDiscountInformationModel>?, filter: (t: PDiscountInformationModel) -> Boolean = {
    it.discountStatus and 1 == 1 && it.discountStatus and 2 != 2
}): ArrayList<PDiscountInformationModel> {
    return ArrayList(discountInfoList.orEmpty().filter(filter))
}

/**
 * Returns all coupons whose key appears in the status list, then the subset whose status is
 * "000000", then item models built from the first list. The nested loops are status-major, so
 * output follows status-list order, and a key listed twice adds its coupon twice. If either input
 * list is null, both lists stay empty but transDiscountItemModel is still called.
 */
fun filterCardCoupons(cacheBean: PaymentCacheBean?, discountInfoList: ArrayList<PayDiscountInfo>?, discountKeysStatusList: ArrayList<DiscountStatusInfo>?
):
        Triple<ArrayList<PayDiscountInfo>, ArrayList<PayDiscountInfo>, ArrayList<PayDiscountItemModel>> {
    //在状态列表中存在的券
    val statusAvalibaleDis = ArrayList<PayDiscountInfo>()
    //状态为 000000 的券
    val statusUnAvalibaleDis = ArrayList<PayDiscountInfo>()
    if (discountInfoList != null && discountKeysStatusList != null) {
        for (discountKeysStatusInfo in discountKeysStatusList) {
            for (discountInfo in discountInfoList) {
                if(discountKeysStatusInfo.key == discountInfo.discountKey){
                    statusAvalibaleDis.add(discountInfo)
                    if(discountKeysStatusInfo.status == "000000"){
                        statusUnAvalibaleDis.add(discountInfo)
                    }
                }
            }

        }
    }
    var discountModelList = PayDiscountTransUtil.transDiscountItemModel(cacheBean, statusAvalibaleDis, discountKeysStatusList)

    return Triple(statusAvalibaleDis,statusUnAvalibaleDis,discountModelList)
}

/**
 * Level 0 is rewritten to Int.MAX_VALUE on the input objects themselves, so unranked discounts
 * sort after ranked ones with the same amount. The sort is by negated sort amount, so larger
 * amounts come first, then by ascending level. Example: (50, level 0), (50, 2), (80, 1) becomes
 * (80, 1), (50, 2), (50, MAX).
 */
fun sortDiscountListAmount(discountInfoList: ArrayList<PDiscountInformationModel>): ArrayList<PDiscountInformationModel> {
    return discountInfoList.map {
        if(it.discountLevel == 0){
            it.discountLevel = Int.MAX_VALUE
        }
        it
    }.sortedWith(compareBy<PDiscountInformationModel>({ -PayDiscountCommonUtil.getSortAmount(it) },
        { it.discountLevel }))
        .let { ArrayList(it) }
}

/**
 * Same ordering as sortDiscountListAmount for adapter items, taking the sort amount from each
 * item's pDiscountInformationModel through a DiscountSupportBrand cast. A level of 0 is also
 * rewritten in place.
 */
fun sortNewCardDiscountList(discountInfoList: ArrayList<PayDiscountItemModelAdapter>): ArrayList<PayDiscountItemModelAdapter> {
    return discountInfoList.map {
        if(it.level == 0){
            it.level = Int.MAX_VALUE
        }
        it
    }.sortedWith(compareBy<PayDiscountItemModelAdapter>({ -PayDiscountCommonUtil.getSortAmount((it as DiscountSupportBrand).pDiscountInformationModel) },
        { it.level }))
        .let { ArrayList(it) }
}

fun showDiscountAlert(fragmentManager: FragmentManager?,
                      discountInfos: ArrayList<PayDiscountInfo>?,
                      selected: PayDiscountInfo?,
                      discountMessage: String?,
                      discountCallback: PayDiscountPresenter.DiscountCallback,
                      otherCallback: CtripDialogHandleEvent?) {

    // Without a fragment manager no dialog is shown and no callback fires.
    if (fragmentManager == null) return

    val msg = CharsHelper.formatTextWithAsterisk(discountMessage) { builder, _, sequency ->
        builder.appendAppearance(sequency, R.style.pay_text_eb7c40_bold)
    }

    // With no discounts, the three-option dialog is used when otherCallback exists, and a
    // cancel/continue dialog otherwise. A non-empty list goes to the selectable list dialog.
    if (CommonUtil.isListEmpty(discountInfos)) {
        if (otherCallback != null) {
            showDiscountAlert2(fragmentManager, discountMessage, discountCallback, otherCallback)
        } else {
            PromptDialog.Builder(fragmentManager)
                .setLeftButton(PayResourcesUtil.getString(R.string.pay_cancel)) { dialog, which ->
                    dialog.dismiss()
                    discountCallback.onCancel()
                }
                .setRightButton(PayResourcesUtil.getString(R.string.payV2_continue_pay)) { dialog, which ->
                    dialog.dismiss()
                    // Continuing here reports the caller's selected coupon, which may be null,
                    // through onChooseDiscount rather than onContinue.
                    discountCallback.onChooseDiscount(selected)
                }
                .setMessage(msg)
                .show()
        }
    } else {
        showDiscountListDialog(fragmentManager, discountInfos, msg, discountCallback)

    }


}

/**
 * Lists one bold discount title per entry plus a final close entry, so the index equal to count
 * means close.
 */
private fun showDiscountListDialog(fragmentManager: FragmentManager?, discountInfos: ArrayList<PayDiscountInfo>?, msg: CharSequence, discountCallback: PayDiscountPresenter.DiscountCallback) {
    val count = discountInfos?.size ?: 0

    if (fragmentManager == null) {
        return
    }

    // 折扣标题列表，最后一项为关闭
    val list: Array<CharSequence> = Array(count + 1) {
        if (it == count) {
            PayResourcesUtil.getString(R.string.payV2_card_not_enough_item_close)
        } else {
            val text = discountInfos?.get(it)?.discountTitle ?: ""
            CharsHelper.MultiSpanBuilder().append(
                text,
                StyleSpan(Typeface.BOLD)
            ).build()
        }
    }


    PromptDialog.Builder(fragmentManager)
        .setMessage(msg)
        .setItems(list, null) { dialog, which ->
            dialog.dismiss()
            // Any other index is mapped back to the same position in discountInfos.
            if (which == count) {
                discountCallback.onCancel()
            } else {
                discountCallback.onChooseDiscount(discountInfos?.get(which))
            }
        }.show()
}

/**
 * Shows three fixed options: continue, change payment type and cancel.
 */
private fun showDiscountAlert2(fragmentManager: FragmentManager?, discountMessage: String?, discountCallback: PayDiscountPresenter.DiscountCallback, otherCallback: CtripDialogHandleEvent?) {
    val item = arrayListOf<CharSequence?>(
            PayResourcesUtil.getString(R.string.payV2_continue_pay),
            PayResourcesUtil.getString(R.string.pay_change_other_paytype),
            PayResourcesUtil.getString(R.string.pay_cancel)
    )

    // Parallel to item: only index 0 gets a color, set from pay_color_0086f6; the other entries
    // stay null.
    val itemsId = arrayOfNulls<Int>(item.size)
    for ((index, value) in item.withIndex()) {

        when (index) {
            0 -> {
                itemsId[0] = PayResourcesUtil.getColor(R.color.pay_color_0086f6)
                // The first option gets the pay_text_ffffff_bold appearance, and the rest are
                // plain bold.
                item[0] = CharsHelper.MultiSpanBuilder().appendAppearance(value, R.style.pay_text_ffffff_bold).build()
            }
            else -> {
                item[index] = CharsHelper.MultiSpanBuilder().append(value, StyleSpan(Typeface.BOLD)).build()
            }
        }

    }

    val msg = CharsHelper.formatTextWithAsterisk(discountMessage) { builder, _, sequency ->
        builder.appendAppearance(sequency, R.style.pay_text_eb7c40_bold)
    }

    // Null texts become "" so the array is non-null. Because the lambda never returns null,
    // mapNotNull keeps every entry and the order of indexes is preserved.
    val itemArray: Array<CharSequence> = item.mapNotNull {
        return@mapNotNull it ?: ""
    }.toTypedArray()

    if (fragmentManager != null) {
        PromptDialog.Builder(fragmentManager)
            .setMessage(msg)
            .setItems(itemArray, itemsId) { dialog, which ->
                when (which) {
                    0 -> {
                        discountCallback.onContinue()
                    }
                    1 -> {
                        otherCallback?.callBack()
                    }
                    2 -> {
                        discountCallback.onCancel()
                    }
                }
                dialog.dismiss()
            }.show()
    }
}
