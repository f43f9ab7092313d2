/*
 * Converts payment discount records between the server model PDiscountInformationModel,
 * PayDiscountInfo and view item models, and links them to marketing display entries. A discount
 * whose supportBrands holds a JSON array is split into one PayDiscountInfo copy per brand. Each
 * copy is built by creditDiscount and then given that brand's fields. Marketing entries are then
 * matched to discounts by discount key or by brand, and every matcher returns the first hit in
 * list order. Status and catalog sets are integer bit masks on the server model and lists of code
 * strings on PayDiscountInfo, and the parseStatus and parseCatalogs pairs convert between the two.
 * The object keeps no state.
 */
package ctrip.android.pay.view.utils

import ctrip.android.pay.foundation.http.model.PayDiscountInfo
import ctrip.android.pay.foundation.server.model.PDiscountInformationModel
import ctrip.android.pay.foundation.util.PayAmountUtils
import ctrip.android.pay.http.model.MarketingDisplayInfo
import ctrip.android.pay.http.model.PayHitDiscountModel
import ctrip.android.pay.sender.cachebean.PaymentCacheBean
import ctrip.android.pay.view.viewmodel.PayDiscountItemModel
import org.json.JSONArray
import org.json.JSONException

object PayDiscountTransUtils {

    /**
     * 返回全部优惠项，支持多品牌的优惠按品牌拆分
     */
    fun getAllDiscount(discountList: List<PayDiscountInfo>?): List<PayDiscountInfo> {
        val list = mutableListOf<PayDiscountInfo>()
        // A null input gives an empty list, and each entry is expanded where it stands, so the
        // brand copies of one discount stay together in input order.
        discountList?.forEach {
            list.addAll(getSupportDiscountList(it))
        }
        return list
    }

    /**按支持的品牌拆分优惠*/
    fun getSupportDiscountList(discount: PayDiscountInfo?): List<PayDiscountInfo> {

        val newDiscountList: MutableList<PayDiscountInfo> = mutableListOf()
        //无支持品牌或无优惠 key 时，原样返回
        if (null == discount || discount.supportBrands.isNullOrBlank() || discount.discountKey.isNullOrBlank()) {
            // A null discount yields an empty list, not a list holding null.
            discount?.let { newDiscountList.add(it) }
            return newDiscountList
        }

        try {
            // supportBrands must be JSON array text. A parse failure is swallowed by the catch
            // below, so the discount is then dropped and an empty list returned, as with an empty
            // array.
            val discountSupportBrands = JSONArray(discount.supportBrands)
            val discountSupportBrandsCount = discountSupportBrands.length()
            if (discountSupportBrandsCount > 0) {
                for (i in 0 until discountSupportBrandsCount) {

                    // A fresh copy per brand keeps one brand's fields from overwriting another's.
                    // Example: [{"brandId":"A"},{"brandId":"B"}] gives two copies with brandId A
                    // and B, while missing keys give "" from optString and 0 from optInt.
                    val discountInfo = discount.creditDiscount()
                    discountSupportBrands.optJSONObject(i).apply {
                        discountInfo.brandId = this.optString("brandId")
                        // The JSON key read here is lowercase bankcode, while the target field is
                        // bankCode.
                        discountInfo.bankCode = this.optString("bankcode")
                        discountInfo.bankName = this.optString("bankName")
                        discountInfo.brandCatalogCode = this.optInt("brandCatalogCode")
                    }

                    newDiscountList.add(discountInfo)
                }
            }

        } catch (e: JSONException) {
        }

        return newDiscountList
    }

    /** 复制优惠信息，空值取默认值 */
    private fun PayDiscountInfo.creditDiscount(): PayDiscountInfo {
        val discountInfo = PayDiscountInfo()
        discountInfo.apply {
            this.token = this@creditDiscount.token ?: ""
            this.category = this@creditDiscount.category ?: 0
            this.discountKey = this@creditDiscount.discountKey ?: ""
            this.discountType = this@creditDiscount.discountType ?: 0
            this.discountStatus = this@creditDiscount.discountStatus ?: mutableListOf()
            this.supportCatalogs = this@creditDiscount.supportCatalogs ?: mutableListOf()
            this.availableMinAmount = this@creditDiscount.availableMinAmount ?: ""
            this.discountAmount = this@creditDiscount.discountAmount ?: ""
            this.discountLevel = this@creditDiscount.discountLevel ?: 0
            this.discountTitle = this@creditDiscount.discountTitle ?: ""
            this.promotionId = this@creditDiscount.promotionId ?: ""
            this.extend = this@creditDiscount.extend ?: ""
            this.bankName = this@creditDiscount.bankName ?: ""
            this.supportBrands = this@creditDiscount.supportBrands ?: ""
            this.discountContent = this@creditDiscount.discountContent ?: ""
            this.brandId = this@creditDiscount.brandId ?: ""
            this.bankCode = this@creditDiscount.bankCode ?: ""
            this.notice = this@creditDiscount.notice ?: ""
            this.discountLimitAmount = this@creditDiscount.discountLimitAmount ?: ""
            this.thirdRetainTips = this@creditDiscount.thirdRetainTips ?: ""
            this.methodId = this@creditDiscount.methodId ?: 0
            this.couponBackExtend = this@creditDiscount.couponBackExtend ?: ""
            this.invalidTip = this@creditDiscount.invalidTip ?: ""
            this.amountChangeText = this@creditDiscount.amountChangeText ?: ""
            this.brandCatalogCode = this@creditDiscount.brandCatalogCode ?: 0
            // Fields above fall back to "", 0 or an empty mutable list when null on the source;
            // these two are carried over with no default.
            this.couponBackExtendModel = this@creditDiscount.couponBackExtendModel
            this.discountPercent = this@creditDiscount.discountPercent
        }
        return discountInfo
    }

    /**
     * 营销优惠信息与账户优惠信息匹配
     */
    fun matchMarketDiscount(marketInfoList: List<MarketingDisplayInfo>?, discountInfoList: List<PayDiscountInfo>?): List<MarketingDisplayInfo> {
        val list = mutableListOf<MarketingDisplayInfo>()
        // Each input entry is changed in place and the same objects are returned in their order. A
        // null list gives an empty result.
        marketInfoList?.forEach {
            val marketingDisplayInfo = MarketingDisplayInfo()
            // A null category counts as 0. Category 1 entries are matched by key: payDiscountKeys
            // and showActivityKeys fill lists, and discountKey fills the single payDiscountInfo.
            // Any other category gets the category-2 discount with the same brandId, or null.
            if ((it.category ?: 0) == 1) {
                it.payDiscountInfos = matchDiscountList(it.payDiscountKeys, discountInfoList)
                it.payDiscountInfo = matchDiscount(it.discountKey, discountInfoList)
                it.multiplePayDiscountInfos = matchDiscountList(it.showActivityKeys, discountInfoList)
            } else {
                it.payDiscountInfo = matchRecommend(it.brandId, discountInfoList)
            }
            list.add(it)
        }
        return list
    }

    fun matchDiscountList(discountKeyList: List<String>?, discountInfoList: List<PayDiscountInfo>?): MutableList<PayDiscountInfo> {
        val list = mutableListOf<PayDiscountInfo>()
        discountKeyList?.forEach {
            // Keys with no match are skipped, so the result can be shorter than the key list, and
            // a key listed twice adds its discount twice.
            val payDiscountInfo: PayDiscountInfo = matchDiscount(it, discountInfoList) ?: return@forEach
            list.add(payDiscountInfo)
        }
        return list
    }

    /**
     * Kotlin's nullable equals lets a null discountKey argument match only discounts whose
     * discountKey is null, and likewise for brandId.
     */
    fun matchDiscount(discountKey: String?, brandId: String, discountInfoList: List<PayDiscountInfo>?): PayDiscountInfo? {
        discountInfoList?.forEach {
            if (it.discountKey.equals(discountKey) && it.brandId.equals(brandId)) {
                return it
            }
        }
        return null
    }

    /**
     * Matches on key alone, so when brand copies share one key this returns the first copy in list
     * order.
     */
    fun matchDiscount(discountKey: String?, discountInfoList: List<PayDiscountInfo>?): PayDiscountInfo? {
        discountInfoList?.forEach {
            if (it.discountKey.equals(discountKey)) {
                return it
            }
        }
        return null
    }

    /**
     * Only category 2 discounts qualify, so a category 1 discount with the same brand is passed
     * over.
     */
    fun matchRecommend(brandId: String, discountInfoList: List<PayDiscountInfo>?): PayDiscountInfo? {
        discountInfoList?.forEach {
            if (it.category == 2 && it.brandId.equals(brandId)) {
                return it
            }
        }
        return null
    }

    /**
     * model trans
     */
    fun transDiscountItemList(cacheBean: PaymentCacheBean?, discountInfoList: List<PayDiscountInfo>?): ArrayList<PayDiscountItemModel> {
        val list = arrayListOf<PayDiscountItemModel>()
        // Gives one item model per input discount, in order. A null list gives an empty list.
        discountInfoList?.forEach {
            val model: PayDiscountItemModel = transDiscountItemModel(cacheBean, it) ?: return@forEach
            list.add(model)
        }
        return list
    }

    fun transDiscountItemModel(cacheBean: PaymentCacheBean?, pDiscountInforModel: PayDiscountInfo?): PayDiscountItemModel {
        val model = PayDiscountItemModel()
        // A null discount returns a model left at its defaults.
        pDiscountInforModel?.let {
            model.key = it.discountKey
            // Status is fixed to "000000", so available is true for every non-null discount.
            model.status = "000000"
            model.available = model.status == "000000"
            model.statusDesc = PayDiscountTransUtil.matchStatusDesc(cacheBean, model.status)
            model.pDiscountInformationModel = it
        }
        return model
    }

    /**
     * 将服务端优惠模型列表转换为 PayDiscountInfo 列表
     */
    fun discountTrans(discountInfo: List<PDiscountInformationModel>?): List<PayDiscountInfo> {
        val list = mutableListOf<PayDiscountInfo>()
        // Each server model becomes a category 1 PayDiscountInfo through the single-item overload
        // below.
        discountInfo?.forEach {
            list.add(discountTrans(it))
        }
        return list
    }

    fun discountTrans(discountInfo: PayDiscountInfo?): PDiscountInformationModel? {
        return discountInfo?.run {
            // A discountType of -1 yields a reduced model carrying only the type and title. Any
            // other type, null included, takes the full mapping, where a null type becomes 0.
            if (this.discountType == -1) {
                PDiscountInformationModel().apply {
                    discountType = this@run.discountType!!
                    discountTitle = this@run.discountTitle ?: ""
                }
            } else {
                PDiscountInformationModel().apply {
                    discountKey = this@run.discountKey ?: ""
                    discountType = this@run.discountType ?: 0
                    // Code lists are packed back into bit masks, e.g. status ["1","3"] becomes 5.
                    discountStatus = parseStatus(this@run.discountStatus ?: mutableListOf())
                    supportCatalogs = parseCatalogs(this@run.supportCatalogs ?: mutableListOf())
                    // Amounts pass through PayAmountUtils.formatY2F, and discountLimitAmount is
                    // stored as the string form of that result.
                    availableMinAmount = PayAmountUtils.formatY2F(this@run.availableMinAmount ?: "")
                    discountAmount = PayAmountUtils.formatY2F(this@run.discountAmount ?: "")
                    discountLevel = this@run.discountLevel ?: 0
                    discountTitle = this@run.discountTitle ?: ""
                    promotionId = this@run.promotionId ?: ""
                    extend = this@run.extend ?: ""
                    bankName = this@run.bankName ?: ""
                    supportBrands = this@run.supportBrands ?: ""
                    discountContent = this@run.discountContent ?: ""
                    notice = this@run.notice ?: ""
                    discountLimitAmount = PayAmountUtils.formatY2F(this@run.discountLimitAmount ?: "").toString()
                    thirdRetainTips = this@run.thirdRetainTips ?: ""
                    methodId = this@run.methodId ?: 0
                    couponBackExtend = this@run.couponBackExtend ?: ""
                    token = this@run.token ?: ""
                    discountPercent = this@run.discountPercent ?: ""
                }
            }


        }
    }

    fun discountTrans(discountInfo: PDiscountInformationModel): PayDiscountInfo {
        return PayDiscountInfo().apply {
            // Category is always 1 here, so discounts built by this overload are never picked by
            // matchRecommend, which wants category 2.
            category = 1
            discountKey = discountInfo.discountKey
            discountType = discountInfo.discountType
            discountStatus = parseStatus(discountInfo.discountStatus)
            supportCatalogs = parseCatalogs(discountInfo.supportCatalogs)
            availableMinAmount = PayAmountUtils.toDecimalString(discountInfo.availableMinAmount)
            discountAmount = PayAmountUtils.toDecimalString(discountInfo.discountAmount)
            discountLevel = discountInfo.discountLevel
            discountTitle = discountInfo.discountTitle
            promotionId = discountInfo.promotionId
            extend = discountInfo.extend
            bankName = discountInfo.bankName
            supportBrands = discountInfo.supportBrands
            discountContent = discountInfo.discountContent
            notice = discountInfo.notice
            // A discountLimitAmount that is null or not a whole number is treated as 0 before
            // formatting, e.g. "12.5" fails toLongOrNull and gives toDecimalString(0).
            discountLimitAmount = PayAmountUtils.toDecimalString(discountInfo.discountLimitAmount?.toLongOrNull() ?: 0L)
            thirdRetainTips = discountInfo.thirdRetainTips
            methodId = discountInfo.methodId
            couponBackExtend = discountInfo.couponBackExtend
            token = discountInfo.token
            discountPercent = discountInfo.discountPercent
        }
    }

    /**
     * Wraps one catalog number as a one-item string list, e.g. 3 gives ["3"].
     */
    private fun parseRecommendCatalogs(catalogs: Int): List<String> {
        val scatalogs = mutableListOf<String>()
        scatalogs.add(catalogs.toString())
        return scatalogs
    }

    /**
     * Uses the same bit test as parseStatus but with its own codes. 1, 2 and 4 map to "11", "12"
     * and "13", 8 to "7", 16 to "8" and 32 to "10", so 9 gives ["11","7"].
     */
    private fun parseRecommendStatus(status: Int): List<String> {
        val statusList = mutableListOf<String>()
        if (status and 1 == 1) {
            statusList.add("11")
        }
        if (status and 2 == 2) {
            statusList.add("12")
        }
        if (status and 4 == 4) {
            statusList.add("13")
        }
        if (status and 8 == 8) {
            statusList.add("7")
        }
        if (status and 16 == 16) {
            statusList.add("8")
        }
        if (status and 32 == 32) {
            statusList.add("10")
        }
        return statusList
    }

    /** 支持类别位掩码转为类别编码列表 */
    private fun parseCatalogs(catalogs: Int): List<String> {
        // Only the low four bits are read, in fixed order. Example: 3 gives ["101","100"] and 0 an
        // empty list.
        val scatalogs = mutableListOf<String>()
        if (catalogs and 1 == 1) {
            scatalogs.add("101")
        }
        if (catalogs and 2 == 2) {
            scatalogs.add("100")
        }
        if (catalogs and 4 == 4) {
            scatalogs.add("103")
        }
        if (catalogs and 8 == 8) {
            scatalogs.add("104")
        }
        return scatalogs
    }

    /** 状态位掩码转为状态编码列表 */
    fun parseStatus(status: Int): List<String> {
        // Bit value 2^k, for k from 0 to 9, adds the code k+1 in ascending order, so 5 (1 or 4)
        // gives ["1","3"]; higher bits are ignored.
        val statusList = mutableListOf<String>()
        if (status and 1 == 1) {
            statusList.add("1")
        }
        if (status and 2 == 2) {
            statusList.add("2")
        }
        if (status and 4 == 4) {
            statusList.add("3")
        }
        if (status and 8 == 8) {
            statusList.add("4")
        }
        if (status and 16 == 16) {
            statusList.add("5")
        }
        if (status and 32 == 32) {
            statusList.add("6")
        }
        if (status and 64 == 64) {
            statusList.add("7")
        }
        if (status and 128 == 128) {
            statusList.add("8")
        }
        if (status and 256 == 256) {
            statusList.add("9")
        }
        if (status and 512 == 512) {
            statusList.add("10")
        }
        return statusList
    }


    private fun parseCatalogs(catalogs: MutableList<String>): Int {
        // Inverse of parseCatalogs(Int): unknown codes and repeats add nothing, e.g.
        // ["100","104","x"] gives 2 or 8 = 10.
        var catalog = 0
        if (catalogs.contains("101")) {
            catalog = catalog.or(1)
        }
        if (catalogs.contains("100")) {
            catalog = catalog.or(2)
        }
        if (catalogs.contains("103")) {
            catalog = catalog.or(4)
        }
        if (catalogs.contains("104")) {
            catalog = catalog.or(8)
        }
        return catalog
    }

    /**
     * Inverse of parseStatus(Int): code n sets bit 2^(n-1) for n from 1 to 10, so ["1","3"] gives
     * 5 and converts back unchanged. Other strings are ignored.
     */
    fun parseStatus(statusList: MutableList<String>): Int {
        var status = 0
        if (statusList.contains("1")) {
            status = status.or(1)
        }
        if (statusList.contains("2")) {
            status = status.or(2)
        }
        if (statusList.contains("3")) {
            status = status.or(4)
        }
        if (statusList.contains("4")) {
            status = status.or(8)
        }
        if (statusList.contains("5")) {
            status = status.or(16)
        }
        if (statusList.contains("6")) {
            status = status.or(32)
        }
        if (statusList.contains("7")) {
            status = status.or(64)
        }
        if (statusList.contains("8")) {
            status = status.or(128)
        }
        if (statusList.contains("9")) {
            status = status.or(256)
        }
        if (statusList.contains("10")) {
            status = status.or(512)
        }
        return status
    }

    /**
     * Appends status to the given list as its decimal string, e.g. 8 adds "8".
     */
    fun buildStatusList(statusList: ArrayList<String>, status: Int) {
        if (status and status == status) {
            statusList.add(status.toString())
        }
    }

    /**
     * filter CardHitDiscount
     */
    fun filterCardHitDiscount(payDiscountInfoList: List<PayDiscountInfo>?, discountKey: String?, value: String?): PayHitDiscountModel {
        // url is set from value whether or not a discount matches. payDiscountInfo is the first
        // discount with an equal key, or stays at the model's default when none matches.
        val hitDiscount = PayHitDiscountModel()
        hitDiscount.url = value
        payDiscountInfoList?.forEach {
            if (it.discountKey.equals(discountKey)) {
                hitDiscount.payDiscountInfo = it
                return hitDiscount
            }
        }
        return hitDiscount
    }
}
