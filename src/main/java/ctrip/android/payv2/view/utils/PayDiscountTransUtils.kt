/*
 * Converts and matches payment discount data between the server model PDiscountInformationModel,
 * the list-based PayDiscountInfo, recommend entries and marketing display items. Server discounts
 * pass through discountTrans into PayDiscountInfo, whose status and catalog bitmasks become lists
 * of code strings. getAllDiscount then splits each entry once per brand in supportBrands, so later
 * matching can work per brand. matchMarketDiscount attaches those entries to marketing items by
 * discount key; recommend items are matched instead by brand id against category 2 entries built
 * by recommendTrans. The parse helpers are paired bit-to-code tables used in both directions, and
 * the object keeps no state between calls.
 */
package ctrip.android.payv2.view.utils

import ctrip.android.pay.foundation.http.model.PayDiscountInfo
import ctrip.android.pay.foundation.server.model.PDiscountInformationModel
import ctrip.android.pay.foundation.server.model.RecommendModel
import ctrip.android.pay.foundation.util.PayAmountUtils
import ctrip.android.payv2.http.model.MarketingDisplayInfo
import ctrip.android.payv2.http.model.PayHitDiscountModel
import ctrip.android.payv2.sender.cachebean.PaymentCacheBean
import ctrip.android.payv2.view.viewmodel.PayDiscountItemModel
import org.json.JSONArray
import org.json.JSONException

object PayDiscountTransUtils {

    // 展开所有优惠信息(按 supportBrands 拆分)
    fun getAllDiscount(discountList : List<PayDiscountInfo>?) : MutableList<PayDiscountInfo> {
        // Entries are appended in input order, and each discount contributes one item per brand or
        // is kept as it is; a null input list returns an empty list.
        val transList = arrayListOf<PayDiscountInfo>()
        discountList?.forEach {
            transList.addAll(getSupportDiscountList(it))
        }
        return transList
    }

    /**
     * 有 supportBrands 的原始数据,根据 supportBrands 中的信息生成 n 个 PayDiscountInfo.
     * 没有 supportBrands 的原始数据,直接返回该数据.
     */
    fun getSupportDiscountList(discount : PayDiscountInfo?) : MutableList<PayDiscountInfo> {
        val payDiscountList = arrayListOf<PayDiscountInfo>()
        val supportBrands = discount?.supportBrands

        // A null discount yields an empty list. A discount with blank supportBrands or blank
        // discountKey comes back as the single element, as the original instance rather than a
        // copy.
        if (discount == null || supportBrands.isNullOrBlank() || discount.discountKey.isNullOrBlank()) {
            discount?.let {
                payDiscountList.add(it)
            }
            return payDiscountList
        }

        // Each array element produces a copy of the discount with its brand fields overwritten.
        // For example, [{"brandId":"A","bankcode":"B1"},{"brandId":"C"}] gives two copies, and the
        // second has bankCode and bankName "" and brandCatalogCode 0, the opt defaults for absent
        // keys.
        try {
            val jsonArray = JSONArray(supportBrands)
            val count = jsonArray.length()
            for (i in 0 until count) {
                // A fresh copy per element keeps the brand fields set below from overwriting each
                // other across items.
                val payDiscountItem = creditDiscount(discount)
                val brandItem = jsonArray.optJSONObject(i)
                val brandId = brandItem.optString("brandId")
                val bankCode = brandItem.optString("bankcode")
                val bankName = brandItem.optString("bankName")
                val brandCatalog = brandItem.optInt("brandCatalogCode")
                payDiscountItem.brandId = brandId
                payDiscountItem.bankCode = bankCode
                payDiscountItem.bankName = bankName
                payDiscountItem.brandCatalogCode = brandCatalog
                payDiscountList.add(payDiscountItem)
            }
        }catch (e : JSONException) {

        }
        // If supportBrands is not a valid JSON array, the exception is caught and the list comes
        // back empty, so that discount is absent from getAllDiscount's result.
        return payDiscountList
    }

    /**
     * Builds a field-by-field copy in which nulls become "", 0 or a new empty list. When non-null,
     * discountStatus and supportCatalogs are the same list instances as in the source, so in-place
     * edits to them show in both. couponBackExtendModel is assigned as it stands, null included.
     */
    private fun creditDiscount(discount : PayDiscountInfo) : PayDiscountInfo {
        return PayDiscountInfo().apply {
            token = discount.token ?: ""
            category = discount.category ?: 0
            discountKey = discount.discountKey ?: ""
            discountType = discount.discountType ?: 0
            discountStatus = discount.discountStatus ?: arrayListOf<String>()
            supportCatalogs = discount.supportCatalogs ?: arrayListOf<String>()
            availableMinAmount = discount.availableMinAmount ?: ""
            discountAmount = discount.discountAmount ?: ""
            discountLevel = discount.discountLevel ?: 0
            discountTitle = discount.discountTitle ?: ""
            promotionId = discount.promotionId ?: ""
            extend = discount.extend ?: ""
            bankName = discount.bankName ?: ""
            supportBrands = discount.supportBrands ?: ""
            discountContent = discount.discountContent ?: ""
            brandId = discount.brandId ?: ""
            bankCode = discount.bankCode ?: ""
            notice = discount.notice ?: ""
            discountLimitAmount = discount.discountLimitAmount ?: ""
            thirdRetainTips = discount.thirdRetainTips ?: ""
            methodId = discount.methodId ?: 0
            couponBackExtend = discount.couponBackExtend ?: ""
            invalidTip = discount.invalidTip ?: ""
            amountChangeText = discount.amountChangeText ?: ""
            brandCatalogCode = discount.brandCatalogCode ?: 0
            couponBackExtendModel = discount.couponBackExtendModel
        }
    }

    // 根据优惠信息,给营销信息配置上活动内容
    fun matchMarketDiscount(marketInfoList : List<MarketingDisplayInfo>?, discountInfoList : List<PayDiscountInfo>?) : MutableList<MarketingDisplayInfo> {
        // Each marketing item is updated in place, and those same instances are collected into the
        // returned list.
        val marketList = arrayListOf<MarketingDisplayInfo>()
        marketInfoList?.forEach {
            val marketDisplayItem = MarketingDisplayInfo()
            // A null category counts as 0 and takes the recommend branch. A category 1 item gets
            // three links: payDiscountKeys to a list, discountKey to a single entry, and
            // showActivityKeys to a second list. Keys without a match are left out of the lists,
            // and an unmatched single key leaves payDiscountInfo null.
            if ((it.category ?: 0) == 1) {
                //普通营销
                it.payDiscountInfos = matchDiscountList(it.payDiscountKeys, discountInfoList)
                it.payDiscountInfo = matchDiscount(it.discountKey, discountInfoList)
                it.multiplePayDiscountInfos = matchDiscountList(it.showActivityKeys, discountInfoList)
            }else {
                //推荐营销,配置对应活动
                val brandId = it.brandId
                // A recommend item is linked by brandId only, to the first category 2 entry with
                // that brandId, or to null.
                it.payDiscountInfo = matchRecommend(brandId, discountInfoList)
            }
            marketList.add(it)
        }
        return marketList
    }

    // 根据优惠key列表返回营销优惠信息
    fun matchDiscountList(discountKeyList : List<String>?, discountInfoList : List<PayDiscountInfo>?) : MutableList<PayDiscountInfo> {
        // Keys are looked up in order. A key with no match is skipped, and a repeated key adds the
        // same matched entry twice.
        val discountList = arrayListOf<PayDiscountInfo>()
        discountKeyList?.forEach {
            val discountItem = matchDiscount(it, discountInfoList) ?: return@forEach
            discountList.add(discountItem)
        }
        return discountList
    }

    // 根据营销需要匹配的类型的标key和品牌Id,从营销信息中匹配对应营销
    fun matchDiscount(discountKey : String?, brandId: String, discountInfoList : List<PayDiscountInfo>?) : PayDiscountInfo? {
        // Both discountKey and brandId must match. This picks one of the per-brand copies made by
        // getSupportDiscountList, which share a key and differ by brandId; the first match in list
        // order wins.
        discountInfoList ?: return null
        return discountInfoList.find {
            it.discountKey.equals(discountKey) && it.brandId.equals(brandId)
        }
    }


    // 根据营销需要匹配的类型的标key,从营销信息中匹配对应营销
    fun matchDiscount(discountKey : String?, discountInfoList: List<PayDiscountInfo>?) : PayDiscountInfo? {
        // Matches by key alone and returns the first hit, so after getAllDiscount's split this
        // returns whichever brand copy comes first. A null discountKey matches an entry whose key
        // is also null, since Kotlin's nullable equals treats two nulls as equal.
        discountInfoList ?: return null
        return discountInfoList.find {
            it.discountKey.equals(discountKey)
        }
    }

    /**
     * 根据品牌Id从活动信息中匹配推荐类(category 为 2)的活动,返回匹配到的对应活动,无则返回null
     */
    fun matchRecommend(brandId: String, discountInfoList: List<PayDiscountInfo>?) : PayDiscountInfo? {
        // Entries of category 1 are never returned here, even when their brandId matches.
        if (discountInfoList == null) return null
        return discountInfoList.find {
            it.category == 2 && it.brandId.equals(brandId)
        }
    }

    // 将营销活动列表转换成营销Model列表
    fun transDiscountItemList(cacheBean: PaymentCacheBean,discountInfoList: List<PayDiscountInfo>?) : ArrayList<PayDiscountItemModel> {
        // Produces one model per entry in input order; a null list gives an empty list.
        val itemList = arrayListOf<PayDiscountItemModel>()
        discountInfoList?.forEach {
            val item = transDiscountItemModel(cacheBean, it) ?: return@forEach
            itemList.add(item)
        }
        return itemList
    }

    // 将单个营销活动转换成营销Model
    fun transDiscountItemModel(cacheBean: PaymentCacheBean,pDiscountInforModel : PayDiscountInfo?) : PayDiscountItemModel {
        val itemMode = PayDiscountItemModel()
        pDiscountInforModel?.let {
            itemMode.key = pDiscountInforModel.discountKey
            // The status is set to the code "000000", so available is always true, and statusDesc
            // is looked up for that code through PayDiscountTransUtil. With a null input, the
            // model is returned with its defaults.
            itemMode.status = "000000"
            itemMode.available = itemMode.status == "000000"
            itemMode.statusDesc = PayDiscountTransUtil.matchStatusDesc(cacheBean, itemMode.status)
            itemMode.pDiscountInformationModel = pDiscountInforModel
        }
        return itemMode
    }

    /**
     * Converts each server model to a category 1 PayDiscountInfo, keeping the order.
     */
    fun discountTrans(discountInfo : List<PDiscountInformationModel>?) : MutableList<PayDiscountInfo> {
        val discountInfoList = arrayListOf<PayDiscountInfo>()
        discountInfo?.forEach {
            discountInfoList.add(discountTrans(it))
        }
        return discountInfoList
    }

    fun discountTrans(discountInfo : PayDiscountInfo?) : PDiscountInformationModel? {
        discountInfo ?: return null

        // A discountType of -1 carries only type and title. Every other type, a null one included
        // (stored as 0), gets the full conversion below.
        val discountModel = if (discountInfo.discountType != null && discountInfo.discountType == -1) {
            PDiscountInformationModel().apply {
                discountType = discountInfo.discountType!!
                discountTitle = discountInfo.discountTitle ?: ""
            }
        }else {
            PDiscountInformationModel().apply {
                discountKey = discountInfo.discountKey ?: ""
                discountType = discountInfo.discountType ?: 0
                // Status and catalog code lists are folded into bitmasks: status ["1","3"] gives 1
                // or 4 = 5, and catalogs ["101","104"] give 1 or 8 = 9. Amounts go through
                // PayAmountUtils.formatY2F, and category, brandId and bankCode are not carried
                // over.
                discountStatus = parseStatus(discountInfo.discountStatus ?: arrayListOf())
                supportCatalogs = parseCatalogs(discountInfo.supportCatalogs ?: arrayListOf())
                availableMinAmount = PayAmountUtils.formatY2F(discountInfo.availableMinAmount ?: "")
                discountAmount = PayAmountUtils.formatY2F(discountInfo.discountAmount ?: "")
                discountLevel = discountInfo.discountLevel ?: 0
                discountTitle = discountInfo.discountTitle ?: ""
                promotionId = discountInfo.promotionId ?: ""
                extend = discountInfo.extend ?: ""
                bankName = discountInfo.bankName ?: ""
                supportBrands = discountInfo.supportBrands ?: ""
                discountContent = discountInfo.discountContent ?: ""
                notice = discountInfo.notice ?: ""
                discountLimitAmount = PayAmountUtils.formatY2F(discountInfo.discountLimitAmount ?: "")
                thirdRetainTips = discountInfo.thirdRetainTips ?: ""
                methodId = discountInfo.methodId ?: 0
                couponBackExtend = discountInfo.couponBackExtend ?: ""
                token = discountInfo.token ?: ""
            }
        }
        return discountModel
    }

    fun discountTrans(discountInfo : PDiscountInformationModel) : PayDiscountInfo {
        return PayDiscountInfo().apply {
            // Category 1 marks a normal discount, the kind matchMarketDiscount links by key. The
            // int bitmasks are expanded back into code lists (status 5 gives ["1","3"]), and
            // amounts pass through PayAmountUtils.toDecimalString.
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
            discountLimitAmount = PayAmountUtils.toDecimalString(discountInfo.discountLimitAmount)
            thirdRetainTips = discountInfo.thirdRetainTips
            methodId = discountInfo.methodId
            couponBackExtend = discountInfo.couponBackExtend
            token = discountInfo.token
        }
    }

    fun recommendTrans(recommendInfo : RecommendModel) : PayDiscountInfo {
        return PayDiscountInfo().apply {
            // Category 2 is what matchRecommend looks for, so recommend entries are reached only
            // through brandId.
            category = 2
            discountTitle = recommendInfo.recommendText
            bankName = recommendInfo.itemname
            bankCode = recommendInfo.bankcode
            brandId = recommendInfo.brandID
            discountLevel = recommendInfo.level
            discountContent = recommendInfo.remark
            thirdRetainTips = recommendInfo.detainText
            // Recommend status and catalogs use their own tables: status 9 (bits 1 and 8) becomes
            // ["11","7"], and the catalog int is kept as its single decimal string.
            discountStatus = parseRecommendStatus(recommendInfo.recommendStatus)
            supportCatalogs = parseRecommendCatalogs(recommendInfo.category)
        }
    }

    private fun parseRecommendCatalogs(catalogs: Int) : MutableList<String> {
        val catalogList = arrayListOf<String>()
        catalogList.add(catalogs.toString())
        return catalogList
    }

    private fun parseRecommendStatus(status : Int) : MutableList<String> {
        // Each set bit adds its code in ascending bit order. The codes "7", "8" and "10" also
        // appear in parseStatus's table, where parseStatus(List) reads them as bits 64, 128 and
        // 512.
        val statusList = arrayListOf<String>()
        // 1:可用 2:卡和商户命中风控 4:路由异常 8:不满足风控校验 16:账户风控 32:正常可用
        // 存在多个状态叠加情况
        if (status and 1 == 1) statusList.add("11")
        if (status and 2 == 2) statusList.add("12")
        if (status and 4 == 4) statusList.add("13")
        if (status and 8 == 8) statusList.add("7")
        if (status and 16 == 16) statusList.add("8")
        if (status and 32 == 32) statusList.add("10")
        return statusList
    }

    private fun parseCatalogs(catalogs : Int) : MutableList<String> {
        // Only the low four bits are read, so 3 gives ["101","100"] and any higher bits are
        // dropped.
        val catalogList = arrayListOf<String>()
        // 101: 以卡分类，100：以收款方分类, 103: 一键满足大促优惠, 104: 一键满足普通优惠
        if (catalogs and 1 == 1) catalogList.add("101")
        if (catalogs and 2 == 2) catalogList.add("100")
        if (catalogs and 4 == 4) catalogList.add("103")
        if (catalogs and 8 == 8) catalogList.add("104")
        return catalogList
    }

    fun parseStatus(status : Int) : MutableList<String> {
        // Bit 2^(n-1) maps to the code string n for n from 1 to 10. For example, 38 (bits 2, 4 and
        // 32) gives ["2","3","6"]; bits above 512 are ignored.
        val statusList = arrayListOf<String>()
        //1:可用 2:订单金额不满足优惠门槛 4:超出单次优惠上限 8:今日优惠次数已用完 16:适用于其它品牌卡 32:该优惠仅对首次支付有效
        // 64:当前城市不支持优惠 128:不满足会员等级限制 256:今日金额已用完 512:银联T+1优惠名额已满
        if (status and 1 == 1) statusList.add("1")
        if (status and 2 == 2) statusList.add("2")
        if (status and 4 == 4) statusList.add("3")
        if (status and 8 == 8) statusList.add("4")
        if (status and 16 == 16) statusList.add("5")
        if (status and 32 == 32) statusList.add("6")
        if (status and 64 == 64) statusList.add("7")
        if (status and 128 == 128) statusList.add("8")
        if (status and 256 == 256) statusList.add("9")
        if (status and 512 == 512) statusList.add("10")
        return statusList
    }

    private fun parseCatalogs(catalogs : List<String>) : Int {
        // Inverse of parseCatalogs(Int): unknown codes are ignored and duplicates add nothing, so
        // ["104","x"] gives 8.
        var catalogInt = 0
        // 101: 以卡分类，100：以收款方分类, 103: 一键满足大促优惠, 104: 一键满足普通优惠
        if (catalogs.contains("101")) catalogInt = catalogInt or 1
        if (catalogs.contains("100")) catalogInt = catalogInt or 2
        if (catalogs.contains("103")) catalogInt = catalogInt or 4
        if (catalogs.contains("104")) catalogInt = catalogInt or 8
        return catalogInt
    }

    fun parseStatus(statusList : List<String>) : Int {
        // Inverse of parseStatus(Int) for the codes "1" to "10", so ["2","6"] gives 2 or 32 = 34;
        // codes outside that range are dropped.
        var status = 0
        if (statusList.contains("1")) status = status or 1
        if (statusList.contains("2")) status = status or 2
        if (statusList.contains("3")) status = status or 4
        if (statusList.contains("4")) status = status or 8
        if (statusList.contains("5")) status = status or 16
        if (statusList.contains("6")) status = status or 32
        if (statusList.contains("7")) status = status or 64
        if (statusList.contains("8")) status = status or 128
        if (statusList.contains("9")) status = status or 256
        if (statusList.contains("10")) status = status or 512
        return status
    }

    fun buildStatusList(statusList : ArrayList<String>, status : Int) {
        // (status and status) equals status for any Int, so the decimal string of status is
        // appended every time; for example, 16 adds "16".
        if (status and status == status) statusList.add(status.toString())
    }

    fun filterCardHitDiscount(payDiscountInfoList: List<PayDiscountInfo>?, discountKey: String?, value: String?) : PayHitDiscountModel {
        // url is taken from value as it stands. payDiscountInfo is the first entry whose
        // discountKey equals discountKey (two nulls count as equal), or null when the list is null
        // or nothing matches.
        return PayHitDiscountModel().apply {
            url = value
            var discountInfo: PayDiscountInfo? = null
            if (payDiscountInfoList != null) {
                for (item in payDiscountInfoList) {
                    if (item.discountKey.equals(discountKey)) {
                        discountInfo = item
                        break
                    }
                }
            }
            payDiscountInfo = discountInfo
        }
    }
}
