/*
 * Builds and queries the payment discount state held on a PaymentCacheBean. initDiscount runs
 * first: it parses the server's discount list into a fresh DiscountCacheModel. The matching
 * helpers then read that list, pairing each discount with a card's discount status entries by key
 * and, in most paths, checking with PayCouponUtilV2 that the amount still owed allows it.
 * getSupportDiscountPayTypeList maps a discount to the cards, third-party or take-spend methods
 * that can use it. handlenDisabledDiscountRC writes a new status for a discount into those same
 * payment-method lists after a submit result code. The remaining helpers format rule text and
 * compute discount amounts.
 */
package ctrip.android.pay.view.utils

import android.graphics.Typeface
import android.text.TextUtils
import android.text.style.StyleSpan
import android.util.SparseArray

import ctrip.android.basebusiness.utils.CommonUtil
import ctrip.android.pay.R
import ctrip.android.pay.bankcard.util.CardUtil
import ctrip.android.pay.business.viewmodel.PayLogo
import ctrip.android.pay.business.viewmodel.PaymentType
import ctrip.android.pay.foundation.http.model.DiscountStatusInfo
import ctrip.android.pay.foundation.http.model.PayDiscountInfo
import ctrip.android.pay.foundation.server.model.PDiscountInformationModel
import ctrip.android.pay.foundation.text.CharsSplitter
import ctrip.android.pay.foundation.util.CharsHelper
import ctrip.android.pay.foundation.util.CreditCardUtil
import ctrip.android.pay.foundation.util.PayAmountUtils
import ctrip.android.pay.foundation.util.PayLogUtil
import ctrip.android.pay.http.model.PaymentListSearchResponse
import ctrip.android.pay.sender.cachebean.PaymentCacheBean
import ctrip.android.pay.utils.PayCouponUtilV2
import ctrip.android.pay.utils.PayDiscountCommonUtilV2
import ctrip.android.pay.view.viewmodel.BankCardItemModel
import ctrip.android.pay.view.viewmodel.DiscountCacheModel
import ctrip.android.pay.view.viewmodel.PayDiscountItemModel
import ctrip.android.pay.view.viewmodel.PayInfoModel

object DiscountUtils {
    var recommendDiscountKey: String? = ""

    /**
     * Does nothing to the discount model when cacheBean is null. Otherwise it always replaces
     * discountCacheModel, so an empty or missing payDiscountInfoList leaves a blank model rather
     * than stale data.
     */
    fun initDiscount(cacheBean: PaymentCacheBean?, response: PaymentListSearchResponse?) {
        if (cacheBean != null) {
            cacheBean.discountCacheModel = DiscountCacheModel()
            if (!CommonUtil.isListEmpty(response?.payDiscountInfoList)) {
                val discountList = ArrayList<PayDiscountInfo>()
                // Entries for which parseDiscountBackExtend returns null are dropped, so
                // discountModelList can be shorter than the response list.
                response?.payDiscountInfoList!!.forEach { discount ->
                    val payDiscountInfo = PayDiscountCommonUtilV2.parseDiscountBackExtend(discount)
                    payDiscountInfo?.let {
                        discountList.add(it)
                    }
                }

                cacheBean.discountCacheModel.discountModelList = discountList
                cacheBean.discountCacheModel.bankUrl = cacheBean.getStringFromTextList("31000101-34")
                if (!CommonUtil.isListEmpty(cacheBean.discountCacheModel.discountModelList)) {
                    // discountInfoList is set only when at least one entry parsed, so it stays at
                    // the new model's default otherwise; matchMarketDiscount below may receive
                    // that default.
                    cacheBean.discountCacheModel.discountInfoList = PayDiscountTransUtils.getAllDiscount(cacheBean.discountCacheModel.discountModelList)
                }
                cacheBean.discountCacheModel.marketingDisplayInfoList =
                    PayDiscountTransUtils.matchMarketDiscount(
                        response?.displayInfo?.marketingDisplayInfoList,
                        cacheBean.discountCacheModel.discountInfoList)

                // Only the first hitDiscountInfo entry is read, and only when its value is
                // non-blank. Its key and value filter the raw response list, not the parsed one.
                if (response?.displayInfo?.hitDiscountInfo?.firstOrNull()?.value?.isNotBlank() == true) {
                    cacheBean.discountCacheModel.cardHitDiscount =
                        PayDiscountTransUtils.filterCardHitDiscount(response?.payDiscountInfoList,
                            response?.displayInfo?.hitDiscountInfo?.get(0)?.key ?: "",
                            response?.displayInfo?.hitDiscountInfo?.get(0)?.value ?: "")
                }
            }
        }

        // The check reads buSelectedDiscountShowList from the model created at the top of this
        // call. When the list is non-empty and isCouponSelectedNewCard is set, the default pay
        // type becomes the same 262144 value that isNewCard tests with PaymentType.containPayType.
        if (cacheBean != null && cacheBean.isCouponSelectedNewCard && cacheBean.discountCacheModel.buSelectedDiscountShowList?.size ?: 0 > 0) {
            cacheBean.defaultPayInfo = PayInfoModel().apply {
                selectPayType = 262144
            }
        }
    }

    /**
     * Returns a Triple: first the discounts usable by key presence, second the discounts usable by
     * CardDiscountUtil.matchKeyAvailable, third the item models built from the first list. Every
     * kept discount must have "1" in discountStatus and pass isCouponCanUsed for
     * stillNeddPayAmount.
     */
    @JvmStatic
    fun getPayTypeDiscount(discountInfoList: ArrayList<PayDiscountInfo>?, stillNeddPayAmount: Long, cacheBean: PaymentCacheBean?, payInfoModel: PayInfoModel? = null, discountStatusInfoList: ArrayList<DiscountStatusInfo>? = null): Triple<ArrayList<PayDiscountInfo>?, ArrayList<PayDiscountInfo>?, ArrayList<PayDiscountItemModel>> {
        var preciseFilterResult: List<PayDiscountInfo>?
        var result: List<PayDiscountInfo>?
        val itemModels: ArrayList<PayDiscountItemModel>
        // Status entries come from the explicit argument first, then from payInfoModel's selected
        // card, then from the cache bean's selected pay info. A list that is not an ArrayList
        // casts to null.
        val discountKeysStatusList = discountStatusInfoList ?: if (payInfoModel != null) {
            payInfoModel.selectCardModel?.bankCardInfo?.discountStatusInfoList as? ArrayList<DiscountStatusInfo>
        }  else {
            cacheBean?.selectPayInfo?.selectCardModel?.bankCardInfo?.discountStatusInfoList as? ArrayList<DiscountStatusInfo>
        }
        // Goes through matchDiscount2, so the key's availability is left to
        // CardDiscountUtil.matchKeyAvailable.
        preciseFilterResult = discountInfoList?.filter {
            it.discountStatus.contains("1") && matchDiscount2(stillNeddPayAmount,it, discountKeysStatusList)
        }
        if (CommonUtil.isListEmpty(preciseFilterResult)) {
            preciseFilterResult = discountInfoList?.filter { it.discountStatus.contains("1") && it.discountStatus.contains("2") &&
                    matchDiscount2(stillNeddPayAmount,it, discountKeysStatusList)}
        }
        // Goes through matchDiscount, which needs only a status entry with the same key, whatever
        // that entry's status is.
        result = discountInfoList?.filter {
            it.discountStatus.contains("1") && matchDiscount(stillNeddPayAmount,it, discountKeysStatusList)
        }
        if (CommonUtil.isListEmpty(result)) {
            result = discountInfoList?.filter { it.discountStatus.contains("1") && it.discountStatus.contains("2") &&
                    matchDiscount(stillNeddPayAmount,it, discountKeysStatusList)}
        }
        // Item models are built from result, not from preciseFilterResult, so the two lists in the
        // Triple can differ.
        itemModels = PayDiscountTransUtil.transDiscountItemModel(cacheBean, result, discountKeysStatusList)
        return Triple(result as? ArrayList<PayDiscountInfo>, preciseFilterResult as? ArrayList<PayDiscountInfo>, itemModels)
    }

    /**
     * Takes the status entries from payInfoModel's selected card and returns the same single
     * discount as getPayTypeMaxDiscount.
     */
    @JvmStatic
    fun getPayTypeListDiscount(discountList: ArrayList<PayDiscountInfo>?, stillNeddPayAmount: Long, payInfoModel: PayInfoModel): PayDiscountInfo? {
        val discountStatusInfoList = payInfoModel.selectCardModel?.bankCardInfo?.discountStatusInfoList
        return getPayTypeMaxDiscount(discountList, stillNeddPayAmount, discountStatusInfoList as? ArrayList<DiscountStatusInfo>)
    }

    /**
     * Returns null when either list is empty. Status entries are walked in order, and only those
     * with status "000000" count. The first discount matching such a key and usable for the amount
     * is returned, not the largest one.
     */
    fun getPayTypeMaxDiscount(discountInfoList: ArrayList<PayDiscountInfo>?, stillNeddPayAmount: Long, discountKeysStatusList: ArrayList<DiscountStatusInfo>?): PayDiscountInfo? {
        if (CommonUtil.isListEmpty(discountInfoList)
            || CommonUtil.isListEmpty(discountKeysStatusList)) return null
        discountKeysStatusList?.forEach {
            if (it.status.equals("000000")) {
                matchDiscount3(stillNeddPayAmount,it, discountInfoList)?.let { discount ->
                    return discount
                }
            }
        }
        return null
    }

    /**
     * Unlike the single-result lookups, this gathers every usable discount for every "000000" key.
     * If two status entries share a key, the same discounts are added twice. The result is null
     * only for empty input and may otherwise be an empty list.
     */
    fun getNewCardDiscount(discountInfoList: ArrayList<PayDiscountInfo>?, stillNeddPayAmount: Long, discountKeysStatusList: ArrayList<DiscountStatusInfo>?): List<PayDiscountInfo>? {
        if (CommonUtil.isListEmpty(discountInfoList)
            || CommonUtil.isListEmpty(discountKeysStatusList)) return null
        val result = ArrayList<PayDiscountInfo>()
        discountKeysStatusList?.forEach {
            if (it.status.equals("000000")) {
                matchDiscount(stillNeddPayAmount,it, discountInfoList)?.let { discount ->
                    result.addAll(discount)
                }
            }
        }
        return result
    }

    /**
     * Same walk as getPayTypeMaxDiscount, but matchDiscount4 skips the amount check, so a discount
     * above what is still owed can be returned.
     */
    fun getPayTypeFirstDiscount(discountInfoList: ArrayList<PayDiscountInfo>?, discountKeysStatusList: ArrayList<DiscountStatusInfo>?): PayDiscountInfo? {
        if (CommonUtil.isListEmpty(discountInfoList)
            || CommonUtil.isListEmpty(discountKeysStatusList)) return null
        discountKeysStatusList?.forEach {
            if (it.status.equals("000000")) {
                matchDiscount4(it, discountInfoList)?.let { discount ->
                    return discount
                }
            }
        }
        return null
    }

    /***
     * 筛选与状态key一致、金额可用且状态包含1的优惠
     */
    private fun matchDiscount(stillNeddPayAmount: Long, discountStatusInfo: DiscountStatusInfo, discountInfoList: ArrayList<PayDiscountInfo>?): ArrayList<PayDiscountInfo>? {
        return discountInfoList?.filter { info -> info.discountKey == discountStatusInfo.key &&
                PayCouponUtilV2.isCouponCanUsed(info, stillNeddPayAmount) && info.discountStatus.contains("1") } as? ArrayList<PayDiscountInfo>
    }

    /***
     * 第一个有折扣的优惠组合出来
     * */
    private fun matchDiscount3(stillNeddPayAmount: Long, discountStatusInfo: DiscountStatusInfo, discountInfoList: ArrayList<PayDiscountInfo>?): PayDiscountInfo? {
        // find returns the first hit in list order, so the order of discountInfoList decides which
        // discount wins for a key.
        return discountInfoList?.find {
            it.discountKey == discountStatusInfo.key && PayCouponUtilV2.isCouponCanUsed(it, stillNeddPayAmount) && it.discountStatus.contains( "1")
        }

    }

    /***
     * 首个有折扣的优惠组合出来，不考虑余额
     * */
    private fun matchDiscount4(discountStatusInfo: DiscountStatusInfo, discountInfoList: ArrayList<PayDiscountInfo>?): PayDiscountInfo? {
        return discountInfoList?.find {
            it.discountKey == discountStatusInfo.key && it.discountStatus.contains( "1")
        }

    }

    /**
     * True when the discount is usable for the amount and any status entry has the same key; a
     * null status list gives false.
     */
    fun matchDiscount(stillNeddPayAmount: Long, discountInfo: PayDiscountInfo, discountKeysStatusList: ArrayList<DiscountStatusInfo>?): Boolean {
        if (PayCouponUtilV2.isCouponCanUsed(discountInfo, stillNeddPayAmount)
            && discountKeysStatusList?.find { discountKey -> discountKey.key == discountInfo.discountKey } != null) {
            return true
        }
        return false
    }

    /**
     * Same amount check as matchDiscount, but the key test is delegated to
     * CardDiscountUtil.matchKeyAvailable instead of a plain key lookup.
     */
    fun matchDiscount2(stillNeddPayAmount: Long, discountInfo: PayDiscountInfo, discountKeysStatusList: ArrayList<DiscountStatusInfo>?): Boolean {
        return PayCouponUtilV2.isCouponCanUsed(discountInfo, stillNeddPayAmount)
                && CardDiscountUtil.matchKeyAvailable(discountKeysStatusList, discountInfo.discountKey)
    }

    /**
     * Returns null only when an argument is null. Otherwise the SparseArray is keyed by pay type:
     * 3 holds a list of BankCardItemModel, 4 holds one third-party model and 128 holds the
     * take-spend model. An unhandled brandCatalogCode gives an empty array.
     */
    fun getSupportDiscountPayTypeList(discountSupportBrand: PayDiscountInfo?, cacheBean: PaymentCacheBean?): SparseArray<Any>? {
        if (discountSupportBrand == null || cacheBean == null)  return null
        val result = SparseArray<Any>()
        when (discountSupportBrand.brandCatalogCode) {
            // brandId is split on ",", and each id collects the used cards with that brandId, no
            // card switch and an available discount key. A card whose id repeats in the string is
            // added once per repeat.
            3 -> cacheBean.bankListOfUsed?.let {
                val payTypeList = ArrayList<BankCardItemModel>()
                discountSupportBrand.brandId?.split(",")?.forEach { brandId ->
                    it.filter { item ->
                        brandId == item.bankCardInfo.brandId
                                && !item.isCardSwitch && CardDiscountUtil.matchKeyAvailable(item.bankCardInfo.discountStatusInfoList as? ArrayList<DiscountStatusInfo>, discountSupportBrand.discountKey)
                    }.let { bankList ->
                        if (!CommonUtil.isListEmpty(bankList)) payTypeList.addAll(bankList)
                    }
                }
                if (!CommonUtil.isListEmpty(payTypeList)) {
                    result.put(3, payTypeList)
                }
            }
            // Codes 1 and 2 differ only in isDiscountCreditCard: 1 keeps cards where it is false,
            // 2 keeps cards where it is true. Both store their list under key 3.
            1 -> cacheBean.bankListOfUsed?.let {
                // With a non-blank brandId the card must also share the brand and, by
                // CreditCardUtil.isSameBankCode, the bank code. A blank brandId matches on the
                // discount key alone.
                if (!discountSupportBrand.brandId.isNullOrBlank()) {
                    it.filter { item ->
                        !item.isDiscountCreditCard()
                                && item.bankCardInfo.brandId == discountSupportBrand.brandId
                                && !item.isCardSwitch && CreditCardUtil.isSameBankCode(discountSupportBrand.bankCode, item.bankCardInfo.bankCode)
                                && CardDiscountUtil.matchKeyAvailable(item.bankCardInfo.discountStatusInfoList as? ArrayList<DiscountStatusInfo>, discountSupportBrand.discountKey)
                    }
                }else {
                    it.filter { item ->
                        !item.isDiscountCreditCard() && !item.isCardSwitch && CardDiscountUtil.matchKeyAvailable(item.bankCardInfo.discountStatusInfoList as? ArrayList<DiscountStatusInfo>, discountSupportBrand.discountKey)
                    }
                }.let { bankList ->
                    if (!CommonUtil.isListEmpty(bankList)) result.put(3, bankList)
                }
            }
            2 -> cacheBean.bankListOfUsed?.let {
                if (!discountSupportBrand.brandId.isNullOrBlank()) {
                    it.filter { item ->
                        item.isDiscountCreditCard() && item.bankCardInfo.brandId == discountSupportBrand.brandId
                                && !item.isCardSwitch  && CreditCardUtil.isSameBankCode(discountSupportBrand.bankCode, item.bankCardInfo.bankCode)
                                && CardDiscountUtil.matchKeyAvailable(item.bankCardInfo.discountStatusInfoList as? ArrayList<DiscountStatusInfo>, discountSupportBrand.discountKey)
                    }
                }else {
                    it.filter { item ->
                        item.isDiscountCreditCard() && !item.isCardSwitch && CardDiscountUtil.matchKeyAvailable(item.bankCardInfo.discountStatusInfoList as? ArrayList<DiscountStatusInfo>, discountSupportBrand.discountKey)
                    }
                }.let { bankList ->
                    if (!CommonUtil.isListEmpty(bankList)) result.put(3, bankList)
                }
            }
            // Keeps third-party methods with the same brandId whose status does not contain "3";
            // only the first match is stored.
            4 -> cacheBean.thirdPayViewModels?.let { thirdPayList ->
                if (thirdPayList.isNotEmpty()) {
                    thirdPayList.filter {
                        val thirdPartyInfo = it.infoModel
                        thirdPartyInfo != null && thirdPartyInfo.brandId == discountSupportBrand.brandId
                                && thirdPartyInfo.status?.contains("3") != true
                    }.let {
                        if (!CommonUtil.isListEmpty(it)) result.put(4, it[0])
                    }
                }
            }
            // The take-spend model is added only when its finance model's brandId matches and
            // isTakeSpendSwitch is false.
            128 -> cacheBean.takeSpendViewModel?.let {
                if (it.financeExtendPayWayInformationModel != null && it.financeExtendPayWayInformationModel.brandId == discountSupportBrand.brandId) {
                    if (!cacheBean.isTakeSpendSwitch)
                        result.put(128, it)
                }
            }
        }
        return result
    }

    /**
     * True when supportedDiscountKeys equals discountKey or when it lists the key between "|"
     * separators. Example: "A|B" with "B" splits to [A, B] and gives true. A null
     * supportedDiscountKeys gives false.
     */
    fun isSupportDiscount(supportedDiscountKeys: String?, discountKey: String?): Boolean {
        return supportedDiscountKeys?.takeIf { it == discountKey } != null
                || supportedDiscountKeys?.split("|")?.contains(discountKey) == true
    }

    /**
     * Rebuilds discountInfoList without entries of that key; a null key or model leaves it
     * unchanged.
     */
    @JvmStatic
    fun removeDiscount(discountCacheModel: DiscountCacheModel?, discountKey: String?) {
        if (discountKey != null && discountCacheModel != null) {
            discountCacheModel.discountInfoList = discountCacheModel.discountInfoList?.filter { it.discountKey != discountKey } as? MutableList<PayDiscountInfo>
        }
    }

    /**
     * An empty or null origin gives "". Otherwise literal backslash-n sequences become real line
     * breaks before splitting on "**". Segments at indexes 1, 3, and so on are bold, so text
     * between a pair of markers is emphasised.
     */
    @JvmStatic
    fun formatDiscountRule(origin: String?): CharSequence {
         return if (TextUtils.isEmpty(origin)){
            ""
        }else {
            val builder = CharsHelper.MultiSpanBuilder()
            // "**" 分隔的奇数段加粗
            CharsSplitter(CreditCardUtil.replaceString(origin,"\\n", "\n"), "**").forEachIndexed { i, it ->
                if (i % 2 == 0) builder.append(it)
                else builder.append(it, StyleSpan(Typeface.BOLD))
            }
            builder.build()
        }
    }

    fun getFlashTravelLogo(): PayLogo{
        return PayLogo().apply {
            pngResId = R.drawable.pay_qrcode_bank_card_icon_flash_travel
        }
    }


    /**
     * Result 100000, a null cacheBean, or a code outside 31–35 and 46 leaves all state untouched.
     * Each handled code maps to one status string; note that 33 maps to "100004" and 34 to
     * "100003".
     */
    fun handlenDisabledDiscountRC(result: Int?, cacheBean: PaymentCacheBean?, discountKey: String?) {
        if ((result != 100000) && cacheBean != null)  {
            if (result == 31
                    || result == 32
                    || result == 33
                    || result == 34
                    || result == 35
                    || result == 46
            ) {
                // 提交返回码对应的优惠状态
                var seatStatus = when(result) {
                    31 -> {
                        "100001"
                    }
                    32 -> {
                        "100002"
                    }
                    33 -> {
                        "100004"
                    }
                    34 -> {
                        "100003"
                    }
                    35 -> {
                        "100005"
                    }
                    46 -> {
                        "100010"
                    }
                    else -> ""
                }
                val discountStatusInfo = DiscountStatusInfo().apply {
                    this.key = discountKey
                    this.status = seatStatus
                }

                // Only codes 33 and 34 record the new status in invalidDiscount and update every
                // list below. The other codes update only the selected credit card and, for
                // digital currency, the selected digital currency model.
                if (result == 33
                    || result == 34
                ) {
                    // 当前特殊处理，需要filter点这个优惠，这里处理存到无效集合中
                    cacheBean.invalidDiscount.add(discountStatusInfo)
                }
                val bankListOfSelf = cacheBean.bankListOfSelf
                try {
                    // 卡类型和支付方式都要处理
                    when (result) {
                        33, 34 -> {
                            // In each list the first entry with the same key is removed and the
                            // new entry appended, so it moves to the end. A list with no such key
                            // gets nothing added. return@let ends the loop right after the list
                            // changes, so iteration does not go on over the altered list.
                            bankListOfSelf.forEach { model ->
                                model.payInfoModel?.selectCardModel?.bankCardInfo?.discountStatusInfoList?.let { discountStatusInfoList ->
                                    discountStatusInfoList.forEach {
                                        if (it.key == discountKey) {
                                            discountStatusInfoList.remove(it)
                                            discountStatusInfoList.add(discountStatusInfo)
                                            return@let
                                        }
                                    }
                                }
                            }
                            cacheBean.bankListOfUsed.forEach { item ->
                                item.bankCardInfo.discountStatusInfoList.let { discountStatusInfoList ->
                                    discountStatusInfoList.forEach {
                                        if (it.key == discountKey) {
                                            discountStatusInfoList.remove(it)
                                            discountStatusInfoList.add(discountStatusInfo)
                                            return@let
                                        }
                                    }
                                }
                            }
                            cacheBean.digitalCurrencyModel.forEach { item ->
                                item.infoModel.discountStatusInfoList.let { discountStatusInfoList ->
                                    discountStatusInfoList.forEach {
                                        if (it.key == discountKey) {
                                            discountStatusInfoList.remove(it)
                                            discountStatusInfoList.add(discountStatusInfo)
                                            return@let
                                        }
                                    }
                                }
                            }
                        }
                        else -> {
                            // Reads the status list from the credit card selected in
                            // cardViewPageModel, then assigns that same list to the selected pay
                            // info's card, even when it is null.
                            val discountStatusInfoList = cacheBean.cardViewPageModel?.selectCreditCard?.bankCardInfo?.discountStatusInfoList
                            discountStatusInfoList?.let { list ->
                                list.forEach {
                                    if (it.key == discountKey) {
                                        list.remove(it)
                                        list.add(discountStatusInfo)
                                        return@let
                                    }
                                }
                            }
                            cacheBean.selectPayInfo.selectCardModel.bankCardInfo.discountStatusInfoList = discountStatusInfoList
                            // The digital currency model is updated only when the selected pay
                            // type passes OrdinaryPayThirdUtils.isDigitalCurrency.
                            if (OrdinaryPayThirdUtils.isDigitalCurrency(cacheBean.selectPayInfo.selectPayType)) {
                                val discountStatusInfoListDc = cacheBean.selectDCPayViewModel.infoModel.discountStatusInfoList
                                discountStatusInfoListDc?.let { list ->
                                    list.forEach {
                                        if (it.key == discountKey) {
                                            list.remove(it)
                                            list.add(discountStatusInfo)
                                            return@let
                                        }
                                    }
                                }
                                cacheBean.selectDCPayViewModel.infoModel.discountStatusInfoList = discountStatusInfoListDc
                            }
                        }
                    }
                }catch (e:Throwable){
                    // Any Throwable from the updates is logged under this tag and swallowed, so a
                    // partial update can remain and the caller is not told.
                    PayLogUtil.logExceptionWithDevTrace(e, "o_pay_submit_discount_disabled_rc")
                }
            }
        }
    }


    /**
     * The first value is true when the selected pay type contains 262144 or CardUtil.newCardEntry
     * says so. In that case the second value is the first entry of newCardDiscountList, or null if
     * the list is empty. Otherwise the result is (false, null).
     */
    fun isNewCard(cacheBean: PaymentCacheBean?): Pair<Boolean, PayDiscountInfo?> {
        val selectPayType: Int = cacheBean?.selectPayInfo?.selectPayType ?: 0
        var isNew = false
        var isNewCard = PaymentType.containPayType(selectPayType, 262144)
        if (isNewCard || CardUtil.newCardEntry(cacheBean)) {
            isNew = true
        }
        if (isNew) {
            val newCardDiscountSize = cacheBean?.discountCacheModel?.newCardDiscountList?.size ?: 0
            if (newCardDiscountSize > 0) {
                var info = cacheBean?.discountCacheModel?.newCardDiscountList?.get(0)
                return Pair<Boolean, PayDiscountInfo?>(true, info)
            }else {
                return Pair<Boolean, PayDiscountInfo?>(true, null)
            }
        }

        return Pair<Boolean, PayDiscountInfo?>(false, null)
    }

    /**
     * Returns 0 for a zero amount or null discount. discountType 3 is a rate: the amount is
     * multiplied by the parsed percent and capped at the converted limit. Example: 5000 at a rate
     * of 0.1 gives 500, and a converted limit of 300 caps it at 300. Any other type returns the
     * fixed discountAmount after formatY2F.
     */
    fun getDiscountAmount(mainOrderAmount: Long?, discountInfo: PayDiscountInfo?): Long {
        if (mainOrderAmount == 0L || discountInfo == null)return 0
        return when(discountInfo.discountType) {
            3 -> {
                val discountRate = PayAmountUtils.formatString2Double2Y(discountInfo.discountPercent)
                val calAmount = mainOrderAmount!! * discountRate
                // toLong drops the fraction after capping, so 499.9 becomes 499.
                return calAmount.coerceAtMost(PayAmountUtils.formatY2F(discountInfo.discountLimitAmount).toDouble()).toLong()
            }
            else -> {
                PayAmountUtils.formatY2F(discountInfo.discountAmount)
            }
        }
    }


    /**
     * Same rule for PDiscountInformationModel, but discountLimitAmount and discountAmount are used
     * as stored, with no formatY2F conversion.
     */
    fun getDiscountAmount(mainOrderAmount: Long?, discountInfo: PDiscountInformationModel?): Long {
        if (mainOrderAmount == 0L || discountInfo == null) return 0
        return when(discountInfo.discountType) {
            3 -> {
                val discountRate = PayAmountUtils.formatString2Double2Y(discountInfo.discountPercent)
                val calAmount = mainOrderAmount!! * discountRate
                return calAmount.coerceAtMost(discountInfo.discountLimitAmount.toDouble()).toLong()
            }
            else -> {
                discountInfo.discountAmount
            }
        }
    }
}
