/*
 * Picks, sorts and filters payment discounts for the quick-pay flow and keeps the cached discount
 * state in step with the selected card. Every query treats bit 1 of discountStatus as "usable" and
 * bit 2 of supportCatalogs as card support, and ranks candidates with sortDiscountList.
 * seveDiscountState records the card providers' current discount in cacheBean.beforeDiscount.
 * updateDiscountState later compares against that baseline to choose a toast, so the two should be
 * called in that order. The bubble helpers parse each discount's supportBrands JSON into brand
 * models and then split them into card-type and bank groups.
 */
package ctrip.android.pay.fastpay.utils

import android.util.SparseArray

import com.alibaba.fastjson.JSON

import ctrip.android.basebusiness.utils.CommonUtil
import ctrip.android.pay.fastpay.R
import ctrip.android.pay.fastpay.bankcard.viewmodel.FastPayDiscountBrandModel
import ctrip.android.pay.fastpay.provider.impl.FastPayAddNewCardProvider
import ctrip.android.pay.fastpay.provider.impl.FastPayCardProviderImpl
import ctrip.android.pay.fastpay.sdk.cachebean.FastPayCacheBean
import ctrip.android.pay.foundation.server.model.PDiscountInformationModel
import ctrip.android.pay.foundation.text.CharsSplitter
import ctrip.android.pay.foundation.util.PayResourcesUtil
import ctrip.foundation.util.StringUtil

object FastPayDiscountHelper {

    /**
     * Keeps only entries whose discountStatus has bit 1 set, copied into a new ArrayList. For
     * example, status 3 is kept and status 2 is dropped. A null list gives null.
     */
    @JvmStatic
    fun filterAvailableCoupons(discountInfoList: List<PDiscountInformationModel>?) =
        discountInfoList?.filterTo(ArrayList()) { (it.discountStatus and 1) == 1 }

    /**
     * With the default null key, entries whose own discountKey is null are also excluded, because
     * the inequality compares against null.
     */
    fun filterOtherAvailableCoupons(discountInfoList: List<PDiscountInformationModel>?, discountKey: String? = null) =
        discountInfoList?.filterTo(ArrayList()) { (it.discountStatus and 1) == 1 && it.discountKey != discountKey }


    /**
     * 对一个优惠列表进行排序
     */
    private fun sortDiscountList(discountInfoList: List<PDiscountInformationModel>): ArrayList<PDiscountInformationModel> {
        //未设置级别的优惠排在最后
        val rst = discountInfoList.map {
            // apply changes the caller's objects in place, so a level of 0 stays Int.MAX_VALUE in
            // the source list afterwards. Sorting again gives the same order.
            it.apply {
                if (it.discountLevel == 0) it.discountLevel = Int.MAX_VALUE
            }
        }
        // Sorts by ascending level, then by descending amount. For example, levels 0, 2, 2 with
        // amounts 5, 10, 3 sort to (2,10), (2,3), and then the former level 0.
        return ArrayList(rst.sortedWith(compareBy({it.discountLevel},{-it.discountAmount})))
    }

    /**
     * 是否是可用优惠,筛选出银行卡优惠
     */
    @JvmStatic
    fun filterBankCardDiscount(discounts: List<PDiscountInformationModel>?): List<PDiscountInformationModel>? {
        if (discounts == null) return null

        // The !! holds because discounts was checked non-null above, and filterTo on a non-null
        // receiver returns its list.
        val 可用优惠 = filterAvailableCoupons(discounts)!!

        val sorted = sortDiscountList( 可用优惠)
        // Filtering after sorting keeps the ranked order, so the first element is the best card
        // discount.
        return sorted.filter { it.supportCatalogs and 2 == 2 }
    }

    @JvmStatic
    fun seveDiscountState(cacheBean: FastPayCacheBean? = null) {
        cacheBean ?: return
        // If more than one card provider is present, the last one visited sets beforeDiscount.
        cacheBean.payTypeListData?.providers?.forEach {
            if (it is FastPayAddNewCardProvider || it is FastPayCardProviderImpl) {
                cacheBean.beforeDiscount = it.provideDiscount()
            }
        }
    }

    @JvmStatic
    fun updateDiscountState(cacheBean: FastPayCacheBean? = null, checked: Boolean) {
        cacheBean ?: return
        cacheBean.payTypeListData?.providers?.forEach {
            if (it is FastPayAddNewCardProvider || it is FastPayCardProviderImpl) {
                val displayDiscount = it.provideDiscount()
                // Compares against the baseline from seveDiscountState or the previous provider,
                // then moves the baseline forward so repeated updates only toast on real changes.
                showDiscountToast(cacheBean.beforeDiscount, displayDiscount,cacheBean)
                cacheBean.beforeDiscount = displayDiscount
            }
            if(it is FastPayCardProviderImpl)
                // This runs for each FastPayCardProviderImpl in the list and reselects using the
                // cached pay type, with 0 when none is selected.
                FastPayUtils.selectPaymentWay(cacheBean,cacheBean?.selectedPayInfo?.selectPayType ?:0,cacheBean?.selectedPayInfo?.selectedCard)
        }
    }

    fun showDiscountToast(beforeDiscount: PDiscountInformationModel?,
                          currentDiscount: PDiscountInformationModel?,cacheBean: FastPayCacheBean? = null) {
        // No toast appears when there was no discount and still is none. A discount that
        // disappears gives the "unsatisfied" text. A new discount, or any change of discountKey,
        // gives the "update" text.
        if (beforeDiscount == null && currentDiscount == null) return
        if (beforeDiscount != null && currentDiscount == null) {
            // If there is no cacheBean or the server text is empty, the bundled string resource is
            // shown instead.
            val text = cacheBean?.getStringFromTextList("31002001-Quick-Pay-Discount-Unsatisfied")
            CommonUtil.showToast(if (StringUtil.emptyOrNull(text))
                PayResourcesUtil.getString(R.string.pay_fast_Discount_Unsatisfied) else text)
        } else if ((beforeDiscount == null && currentDiscount != null) || beforeDiscount?.discountKey != currentDiscount?.discountKey) {
            val text = cacheBean?.getStringFromTextList("31002001-Quick-Pay-Discount-Update")
            CommonUtil.showToast(if (StringUtil.emptyOrNull(text))
                PayResourcesUtil.getString(R.string.pay_fast_Discount_Update) else text)
        }
    }

    /**
     * 从优惠列表里面删除当前已选中优惠，并重新选择支付方式
     */
    @JvmStatic
    fun updateDiscount(cacheBean: FastPayCacheBean? = null) {
        val discountInfoList = cacheBean?.discountInfoList ?: return
        // Returns immediately after the remove, so the loop never advances past a changed list.
        // Only the first entry whose key matches the displayed discount is removed, and
        // selectPaymentWay is called only in that case.
        for (it in discountInfoList) {
            if (it.discountKey == cacheBean.displayDiscountModel?.discountKey) {
                discountInfoList.remove(it)
                //重新选择一张卡
                FastPayUtils.selectPaymentWay(cacheBean,cacheBean.selectedPayInfo?.selectPayType ?: 0,cacheBean.selectedPayInfo?.selectedCard)
                return
            }
        }

    }

    /**
     * 新卡支付的可用的优惠
     */
    @JvmStatic
    fun getNewCardDiscount(cacheBean: FastPayCacheBean) = cacheBean.discountInfoList?.filter {
        // An empty or null cardTypeDiscountKeys list makes every entry fail. Otherwise an entry
        // must have its key in that list, be usable and pass amountSupport.
        val listEmpty = CommonUtil.isListEmpty(cacheBean.cardTypeDiscountKeys)
            !listEmpty
            && cacheBean.cardTypeDiscountKeys?.contains(it.discountKey) == true
            && (it.discountStatus and 1) == 1
            && amountSupport(cacheBean, it)
    }

    @JvmStatic
    fun getPrimaryDiscount(discounts: List<PDiscountInformationModel>?, supportedDiscountKeys: CharsSplitter? = CharsSplitter(), cacheBean: FastPayCacheBean? = null): PDiscountInformationModel? {
        // A null or empty key set returns null before the list is examined.
        if (supportedDiscountKeys == null || supportedDiscountKeys.isEmpty()) return null
        //找到可用的 与 最优的
        val 优惠级别最高 =
            discounts?.let { sortDiscountList(it) }?.firstOrNull { (it.discountStatus and 1) == 1 && supportedDiscountKeys.contains(it.discountKey) && amountSupport(cacheBean, it) }
        // The fallback pass requires both status bits 1 and 2 (status and 3 == 3). Since those
        // entries also have bit 1 set, it only finds something the first pass would already have
        // matched.
        return 优惠级别最高 ?: discounts?.let { sortDiscountList(it) }?.firstOrNull { (it.discountStatus and 3) == 3 && supportedDiscountKeys.contains(it.discountKey) && amountSupport(cacheBean, it) }
    }

    /**
     * This is the order amount minus the wallet amount (only when the wallet is selected),
     * compared with availableMinAmount. For example, 100 minus 30 gives 70, and 70 >= 70 is true.
     * Missing amounts count as 0.
     */
    fun amountSupport(cacheBean: FastPayCacheBean?, it: PDiscountInformationModel?) =
        (cacheBean?.orderInfoModel?.mainOrderAmount?.priceValue
                ?: 0) - (if (cacheBean?.walletData?.isSelectedWallet == true) cacheBean?.walletInformationModel?.walletAmount?.priceValue
                ?: 0 else 0) >= it?.availableMinAmount!!


    @JvmStatic
    fun filterRecommendDiscount(discounts: List<PDiscountInformationModel>?): PDiscountInformationModel? {
        //推荐优惠就是最优优惠
        discounts ?: return null
        // The recommendation is simply the top-ranked usable discount, with no catalog or amount
        // check. An empty result gives null.
        val 可用优惠 = filterAvailableCoupons(discounts)!!
        return sortDiscountList(可用优惠).firstOrNull()
    }

    @JvmStatic
    fun findSupportedPayTypes(discountKey: String?, cacheBean: FastPayCacheBean?): SparseArray<Any>? {
        // A blank key or a missing cacheBean yields null. Otherwise a SparseArray is returned,
        // which is empty when nothing supports the key.
        if (discountKey.isNullOrBlank()) return null
        cacheBean ?: return null
        val result = SparseArray<Any>()
        //找出每一种支持该优惠的，然后添加到列表就可以了
        //1、银行卡
        cacheBean.bankCardInfo.bindCardList?.filter {
            CharsSplitter(it.supportedDiscountKeys).contains(discountKey)
        }.let {
            val list = ArrayList(it ?: return@let)
            if (CommonUtil.isListEmpty(list)) return@let
            // Key 1 holds the matching bound cards. It is added only when the filtered list is
            // non-empty.
            result.put(1, list)
        }
        //2、第三方支付
        cacheBean.thirdPayInfoList?.filter {
            CharsSplitter(it.supportedDiscountKeys).contains(discountKey)
        }.let {
            val list = ArrayList(it ?: return@let)
            if (CommonUtil.isListEmpty(list)) return@let
            // Key 2 holds the matching third-party pay entries, added under the same non-empty
            // rule.
            result.put(2, list)
        }
        //3、金融分期
        cacheBean.financeExtendPayWayInformationModel?.let {
            // Key 3 holds the single finance model itself, not a list.
            if (CharsSplitter(it.supportedDiscountKeys).contains(discountKey)) result.put(3, it)
        }
        return result
    }

    /****-----------------------储蓄卡气泡-----开始----------------****/

    /**
     * 获得气泡展示列表
     *
     * @param discountModelList 原始优惠数据列表
     */
    fun getAllShowDiscountList(discountModelList: List<PDiscountInformationModel>?): List<FastPayDiscountBrandModel>? {
        discountModelList ?: return null//没数据
        // Keeps entries with bit 1 set and bit 2 clear, so status 1 passes while status 3 does
        // not.
        val havedListDiscounts = discountModelList.filterTo(ArrayList()) { (it.discountStatus and 1) == 1 && (it.discountStatus and 2) <= 1 }//优惠可用
        val sortByLevelDiscount = sortDiscountList(havedListDiscounts)
        val showDiscountBrandModels = ArrayList<FastPayDiscountBrandModel>()
        sortByLevelDiscount.forEach {
            // Entries without supportBrands or discountKey add no bubbles.
            val isDiscred = it?.supportBrands.isNullOrBlank() || it.discountKey.isNullOrBlank()
            if (!isDiscred) {
                try {
                    // Each brand parsed from the JSON gets a back-reference to its discount. A
                    // parse error skips just this discount, and brands added before the failure
                    // remain.
                    JSON.parseArray(it.supportBrands, FastPayDiscountBrandModel::class.java).forEach { brandModel ->
                        brandModel.discount = it
                        showDiscountBrandModels.add(brandModel)
                    }
                } catch (e: Exception) {
                    // 返回的格式有问题也不影响原有链路
                }
            }
        }
        return showDiscountBrandModels
    }

    /**
     * 分离展示的优惠
     */
    fun splitCardBransDiscounts(discountModelList: List<FastPayDiscountBrandModel>?,
                                cardTypeDiscountKeys: List<String>?): Pair<List<FastPayDiscountBrandModel>, List<FastPayDiscountBrandModel>> {
        val cardDiscountList = ArrayList<FastPayDiscountBrandModel>()
        val bankDiscountList = ArrayList<FastPayDiscountBrandModel>()
        discountModelList?.forEach {
            // Only brands whose discount has supportCatalogs bit 2 set reach either list.
            // Everything else is dropped.
            if (it.discount?.supportCatalogs?.and(2) == 2) {
                if (isBigCardCategoreDiscount(it, cardTypeDiscountKeys)) {
                    // 这里需要剔除相同discountKey
                    val findIt = cardDiscountList.firstOrNull { discounts ->
                        //discountKey相同就认为是相同优惠
                        discounts.discount?.discountKey != null && it.discount?.discountKey == discounts.discount?.discountKey
                    }
                    //没找到才添加进去
                    if (findIt == null) {
                        // The first brand for a discountKey is kept. A later brand with the same
                        // key is not added. If one brand has code 1 and the other code 2, the kept
                        // one becomes 3, so 1 then 2 gives a single entry with code 3.
                        cardDiscountList.add(it)
                    } else if ((findIt.brandCatalogCode == 2 && it.brandCatalogCode == 1)
                            || (findIt.brandCatalogCode == 1 && it.brandCatalogCode == 2)) {
                        //品牌编码1与2的相同优惠合并为3
                        findIt.brandCatalogCode = 3
                    }
                } else {
                    // Bank-group brands are not de-duplicated by key.
                    bankDiscountList.add(it)
                }
            }
        }
        return Pair(cardDiscountList, bankDiscountList)
    }

    /**
     * 优惠是可用的并且大类是一样的
     */
    private fun isBigCardCategoreDiscount(brandModel: FastPayDiscountBrandModel?, cardTypeDiscountKeys: List<String>?): Boolean {
        brandModel ?: return false
        // A brand counts as card-type only if the key list is non-empty, contains its discountKey,
        // its discount is usable and its brandId is blank.
        return if (cardTypeDiscountKeys.isNullOrEmpty()) {
            false
        } else if (!cardTypeDiscountKeys.contains(brandModel.discount?.discountKey)) {
            false
            //只保留可用优惠
        } else if ((brandModel.discount?.discountStatus?.and(1) ?: 0) != 1) {
            false
        } else {
            //品牌id是空的
            return brandModel.brandId.isNullOrBlank()
        }
    }

    /****-----------------------储蓄卡气泡-----结束----------------****/

    fun getCardRecommendDiscount(discountModelList: List<PDiscountInformationModel>?): PDiscountInformationModel? {
        // Returns the first entry, in list order and unsorted, that supports catalog bit 2, has
        // status bit 0x80 set and carries a non-empty thirdRetainTips.
        return discountModelList?.firstOrNull { model ->
            (model.supportCatalogs and 2) == 2 && (model.discountStatus and 0x80) == 0x80 && !model.thirdRetainTips.isNullOrEmpty()
        }
    }
}
