/*
 * Converts installment rules and installment plans between the server's models and the client's
 * models, and answers questions about a chosen card against a list of CardInstallmentModel rules:
 * does it support installments, which description or title applies, and does the amount still owed
 * fit the rule. A new card is matched to a rule by its brandId, while a bound card is matched by
 * finding its cardInfoId inside a rule's supportCardInfoIds string. Server amount strings become
 * PriceType through PayAmountUtils.formatY2F, and go back to strings through formatF2Y. The object
 * also renders text with "**" markers as alternating plain and bold spans. It packs entered card
 * fields into JSON, encrypts that with a public key, and Base64-encodes the result into a
 * CardElementInfo.
 */
package ctrip.android.pay.view.utils

import android.text.TextUtils
import android.util.Base64
import ctrip.android.basebusiness.env.Env
import ctrip.android.basebusiness.utils.CommonUtil
import ctrip.android.pay.R
import ctrip.android.pay.bankcard.util.CardUtil
import ctrip.android.pay.business.personinfo.idcard.IDCardChildModel
import ctrip.android.pay.business.viewmodel.BankCardPageModel
import ctrip.android.pay.business.viewmodel.StageInfoWarpModel
import ctrip.android.pay.foundation.http.model.CardInstallmentRule
import ctrip.android.pay.foundation.server.model.CardInstallmentDetailModel
import ctrip.android.pay.foundation.server.model.CardInstallmentModel
import ctrip.android.pay.foundation.util.CharsHelper
import ctrip.android.pay.foundation.util.PayAmountUtils
import ctrip.android.pay.foundation.util.PayLogUtil
import ctrip.android.pay.foundation.viewmodel.CreditCardViewItemModel
import ctrip.android.pay.http.model.BankCardInfo
import ctrip.android.pay.http.model.CardElementInfo
import ctrip.android.pay.http.model.CardInstallmentDetail
import ctrip.android.pay.sender.cachebean.PaymentCacheBean
import ctrip.android.pay.view.PayUtil
import ctrip.android.pay.view.viewmodel.BankCardItemModel
import ctrip.business.handle.PriceType
import kotlin.text.Charsets
import org.json.JSONException
import org.json.JSONObject

object PayCardStageUtils {
    /**
     * Lives on a singleton object, so a single value is shared process-wide; none of the methods
     * shown here read or write it.
     */
    var isInstallment = false

    //前端里分期的数据结构和后端有差别，做转换处理，不要暴露后端的个性化字符，在前端就处理成公有的标识
    //[后端分期规则] -> 前端分期实体
    fun transformCardInstallmentRule(cardInstallmentRule: CardInstallmentRule?): CardInstallmentModel {
        // A null rule still produces a model: strings fall back to "" and category to 0, while
        // supportCardInfoIds is copied as-is and status keeps the model's default.
        var temp = CardInstallmentModel().apply {
            brandId = cardInstallmentRule?.brandId ?: ""
            collectionId = cardInstallmentRule?.collectionId ?: ""
            category = cardInstallmentRule?.category ?: 0
            bankName = cardInstallmentRule?.bankName ?: ""
            bankCode = cardInstallmentRule?.bankCode ?: ""
            supportCardInfoIds = cardInstallmentRule?.supportCardInfoIds
            // Only bit 0 of the server status matters: status 3 (3 and 1 = 1) gives "2" and status
            // 2 gives "1". isInstallmentCanUse treats "1" as unusable, and a null status leaves
            // the field untouched.
            cardInstallmentRule?.status?.apply {
                //后端状态采用二进制位标识，前端转换成status机制
                status = if ((this and 0x01) == 1) "2" else "1"
            }
            minAmount = PriceType(PayAmountUtils.formatY2F(cardInstallmentRule?.minAmount))
            maxAmount = PriceType(PayAmountUtils.formatY2F(cardInstallmentRule?.maxAmount))
            title = cardInstallmentRule?.title ?: ""
            switchTxt = cardInstallmentRule?.maintainTxt ?: ""
            desc = cardInstallmentRule?.caption ?: ""
        }
        return temp
    }

    //[后端分期实体] -> 前端分期实体
    fun transformCardStage(cardInstallmentDetail: CardInstallmentDetail?): CardInstallmentDetailModel? {
        // The result is never null despite the nullable type; a null input yields a model with
        // empty type and status 0.
        var temp: CardInstallmentDetailModel? = CardInstallmentDetailModel()
        temp?.apply {
            type = cardInstallmentDetail?.type ?: ""
            insNum = PayAmountUtils.string2Int(cardInstallmentDetail?.installmentNum)
            dueAmt = PriceType(PayAmountUtils.formatY2F(cardInstallmentDetail?.repaymentAmount))
            totalAmt = PriceType(PayAmountUtils.formatY2F(cardInstallmentDetail?.totalAmount))
            dueFee = PriceType(PayAmountUtils.formatY2F(cardInstallmentDetail?.feePerPeriod))
            totalFee = PriceType(PayAmountUtils.formatY2F(cardInstallmentDetail?.totalFee))
            minAmt = PriceType(PayAmountUtils.formatY2F(cardInstallmentDetail?.minAmount))
            // status acts as a selected flag: 1 only when the server detail reports isSelected(),
            // otherwise 0. The reverse conversion below maps it back through status == 1.
            status = when {
                cardInstallmentDetail == null -> {
                    0
                }
                cardInstallmentDetail?.isSelected() == true -> {
                    1
                }
                else -> {
                    0
                }
            }
        }
        return temp
    }

    //[前端分期实体] -> 后端分期实体
    fun transformCardStage(cardInstallmentDetailModel: CardInstallmentDetailModel?): CardInstallmentDetail? {
        // Mirrors the server-to-client conversion; insNum becomes installmentNum via toString, so
        // a null model gives a null installmentNum and empty type.
        var temp: CardInstallmentDetail? = CardInstallmentDetail()
        temp?.apply {
            type = cardInstallmentDetailModel?.type ?: ""
            installmentNum = cardInstallmentDetailModel?.insNum?.toString()
            repaymentAmount = PayAmountUtils.formatF2Y(cardInstallmentDetailModel?.dueAmt?.priceValue)
                ?.toString()
            totalAmount = PayAmountUtils.formatF2Y(cardInstallmentDetailModel?.totalAmt?.priceValue)
                ?.toString()
            feePerPeriod = PayAmountUtils.formatF2Y(cardInstallmentDetailModel?.dueFee?.priceValue)
                ?.toString()
            totalFee = PayAmountUtils.formatF2Y(cardInstallmentDetailModel?.totalFee?.priceValue)
                ?.toString()
            minAmount = PayAmountUtils.formatF2Y(cardInstallmentDetailModel?.minAmt?.priceValue)
                ?.toString()
            isSelected = cardInstallmentDetailModel?.status == 1
        }
        return temp
    }


    //从已绑定卡中查找是否有分期数据；有则返回当前卡分期显示文案
    fun lookForCardStageDesc(creditCardModel: BankCardItemModel, cardInstallmentList: List<CardInstallmentModel>?): String? {
        //找到分期描述
        return if (creditCardModel?.isNewCard == true)
            // New cards have no bound id yet, so the first rule with the same brandId supplies the
            // description.
            cardInstallmentList?.firstOrNull {
                it.brandId == creditCardModel.bankCardInfo.brandId
            }?.desc
        else
            when (TextUtils.isEmpty(creditCardModel?.bankCardInfo?.cardInfoId)) {
                // Bound cards match by a plain substring test on supportCardInfoIds, so cardInfoId
                // "34" matches the string "12,34". A card with an empty cardInfoId gets null.
                false -> cardInstallmentList?.firstOrNull {
                    it.supportCardInfoIds.contains(creditCardModel.bankCardInfo.cardInfoId)
                }?.desc
                else -> null
            }
    }

    //从已绑定卡中查找是否有分期数据；有则返回当前分期Item应呈现的已绑定卡列表
    fun lookForCardsFromInstallment(supportCardInfoIds: String, bankListOfUsed: List<CreditCardViewItemModel>?): List<CreditCardViewItemModel>? {
        // Keeps the cards whose cardInfoId occurs inside supportCardInfoIds, in their original
        // order; a null list gives null rather than an empty list.
        return bankListOfUsed?.filter {
            supportCardInfoIds.contains(it.cardInfoId)
        }
    }


    //根据当前的信用卡信息，搜索出该信用卡数据是否有分期返回，并且获取标题
    fun lookForInstallmentTitle(creditCardModel: CreditCardViewItemModel?, installmentDetailsList: java.util.ArrayList<CardInstallmentModel>?): String? {
        // A null card gives null; otherwise it takes the title of the first rule whose id string
        // contains the card's cardInfoId.
        return creditCardModel?.run {
            installmentDetailsList?.firstOrNull { card ->
                card.supportCardInfoIds.contains(creditCardModel.cardInfoId)
            }?.title
        }
    }

    fun makeInstallmentDetails(installmentDetailsList: ArrayList<CardInstallmentDetailModel>?): List<StageInfoWarpModel>? {
        // A null or empty input gives null, unlike makeStages, which returns an empty list for the
        // same input.
        if (installmentDetailsList != null && installmentDetailsList.size > 0) {
            val list = installmentDetailsList as List<CardInstallmentDetailModel>
            return list.map { activity -> StageInfoWarpModel(activity) }.toList()
        } else {
            return null
        }
    }

    // 判断当前卡是否支持分期
    fun isCreditCardSupportInstallment(creditCardModel: BankCardItemModel?, installmentDetailsList: java.util.ArrayList<CardInstallmentModel>?): Boolean {
        // Cards that are new or lack a cardInfoId are checked by brand against the rule list.
        // Other cards ignore the list and use a substring test for "19" on attachAttributes, which
        // returns false when attachAttributes is null.
        return if (creditCardModel?.isNewCard == true || TextUtils.isEmpty(creditCardModel?.bankCardInfo?.cardInfoId)) {
            isCreditCardSupportInstallmentForNewCard(creditCardModel?.bankCardInfo?.brandId, installmentDetailsList)
        } else {
            //后端给了支持策略，直接使用后端分期策略
            creditCardModel?.bankCardInfo?.attachAttributes
                ?.contains("19")
                ?: false
        }
    }

    //应用于新卡支付 判断当前输入的新卡是否支持分期
    private fun isCreditCardSupportInstallmentForNewCard(brandId: String?, installmentDetailsList: java.util.ArrayList<CardInstallmentModel>?): Boolean {
        if (installmentDetailsList != null) {
            // Linear scan with exact brandId equality; the first match ends the search.
            for (model in installmentDetailsList) {
                if (model.brandId == brandId) return true
            }
        }
        return false
    }

    //应用于老卡支付 判断当前卡是否支持分期
    private fun isCreditCardSupportInstallmentForUsedCard(cardInfoId: String?, installmentDetailsList: java.util.ArrayList<CardInstallmentModel>?): Boolean {
        // The emptiness check guards the !! below, so only a non-empty id reaches the contains
        // test against each rule.
        if (!TextUtils.isEmpty(cardInfoId) && installmentDetailsList != null) {
            for (model in installmentDetailsList) {
                if (model.supportCardInfoIds.contains(cardInfoId!!)) return true
            }
        }
        return false
    }

    //将返回回来的分期数据，转成分期数据对象
    fun makeStages(installmentDetailsList: List<CardInstallmentDetailModel>?): List<StageInfoWarpModel> {
        // A null or empty input gives a new empty list. Otherwise each detail is wrapped once, in
        // input order.
        if (CommonUtil.isListEmpty(installmentDetailsList)) return listOf<StageInfoWarpModel>()
        val list = mutableListOf<StageInfoWarpModel>()
        installmentDetailsList?.forEach {
            list.add(StageInfoWarpModel(it))
        }
        return list
    }

    //查找分期详情对应的期数
    fun lookForInstallmentByStageCount(stageCount: Int, installmentDetailsList: java.util.ArrayList<CardInstallmentDetailModel>?): CardInstallmentDetailModel? {
        // Returns the first detail whose insNum equals stageCount, or null when none matches or
        // the list is null.
        return installmentDetailsList?.find {
            it.insNum == stageCount
        }
    }

    //解决文字粗体问题
    fun spliceContent(s: String): CharSequence? {
        val builder = CharsHelper.MultiSpanBuilder()
        // Splitting on "**" and dropping trailing empty pieces turns "a**b**c" into [a, b, c] and
        // "**x**" into ["", "x"]. An empty s gives no pieces, so neither branch runs and the built
        // text is empty.
        val temp: Array<String> = s.split(Regex("\\*\\*")).dropLastWhile { it.isEmpty() }.toTypedArray()
        temp.apply {
            when {
                // No markers: the whole text uses the plain style.
                size == 1 -> builder.appendAppearance(temp[0], R.style.payV2_text_14_666666)
                size > 0 -> {
                    var index = 0
                    // Even positions are outside markers and get the plain style; odd positions
                    // are between markers and get bold. For [a, b, c], only b is bold.
                    temp.forEach {
                        index += 1
                        when {
                            (index - 1) % 2 == 0 -> builder.appendAppearance(
                                it,
                                R.style.payV2_text_14_666666
                            )
                            else -> builder.appendAppearance(it, R.style.pay_text_14_666666_bold)
                        }
                    }
                }
            }
        }
        return builder.build()
    }

    //分期是否可以被使用
    fun isInstallmentCanUse(creditCardModel: BankCardItemModel?, cardInstallmentList: ArrayList<CardInstallmentModel>?, stillNeedPay: Long): Boolean {
        // Without a card there is no rule to check, so installments are reported unusable.
        creditCardModel ?: return false
        // Finds the rule with the same matching as lookForCardStageDesc: brandId for new cards,
        // substring of supportCardInfoIds for bound cards.
        val bankCardInfo: CardInstallmentModel? = if (creditCardModel?.isNewCard == true) {
            cardInstallmentList?.firstOrNull {
                it.brandId == creditCardModel.bankCardInfo.brandId
            }
        } else {
            when (TextUtils.isEmpty(creditCardModel?.bankCardInfo?.cardInfoId)) {
                false -> cardInstallmentList?.firstOrNull {
                    it.supportCardInfoIds.contains(creditCardModel.bankCardInfo.cardInfoId)
                }
                else -> null
            }
        }
        // Usable when minAmount ≤ stillNeedPay, stillNeedPay ≤ maxAmount or maxAmount is 0, and
        // status is not "1". Example: min 10000, max 0, stillNeedPay 50000, status "2" gives true.
        // No matching rule gives false.
        return bankCardInfo?.run {
            (minAmount == null || minAmount.priceValue <= stillNeedPay) && (maxAmount == null || maxAmount.priceValue >= stillNeedPay || maxAmount.priceValue == 0L) && status != "1"
        } ?: false
    }


    //更新分期列表中数据
    fun removeFromCardInstallmentList(cardInfoId: String, cardInstallmentList: ArrayList<CardInstallmentModel>?) {
        // Only the first rule containing the id is changed. replace removes every occurrence of
        // that substring and leaves separators in place, so removing "34" from "12,34" leaves
        // "12,".
        cardInstallmentList?.firstOrNull {
            it.supportCardInfoIds.contains(cardInfoId)
        }?.apply {
            supportCardInfoIds = supportCardInfoIds?.replace(cardInfoId, "")
        }
    }

    // 根据brandId查找Installment
    fun findInstallmentByBrandId(brandId: String, cardInstallmentList: ArrayList<CardInstallmentModel>?): CardInstallmentModel? {
        // Matches when the rule's brandId contains the given brandId, not only when the two are
        // equal.
        return cardInstallmentList?.firstOrNull {
            it.brandId.contains(brandId)
        }
    }

    /**
     * 当前支付方式是否不能使用分期
     */
    fun isCurrentCardCanNotUseInstallment(creditCardModel: BankCardItemModel?, paymentCacheBean: PaymentCacheBean?): Boolean {
        // A null card returns false. Otherwise the result is true only when CardUtil reports no
        // amount limit and isCardSwitch is false.
        if (creditCardModel == null) {
            return false
        }
        // true交易限额
        // false非交易限额
        return !CardUtil.isCardAmountLimit(creditCardModel, paymentCacheBean) && !creditCardModel.isCardSwitch
    }


    /**
     * Returns null only when bankCardPageModel is null. Otherwise it always returns an element
     * whose cardInfoId defaults to "".
     */
    fun buildCardElementInfo(bankCardPageModel: BankCardPageModel?, bankCardInfo: BankCardInfo?, cardNum: String): CardElementInfo? {
        if (bankCardPageModel == null) {
            return null
        }
        val cardElementInfo = CardElementInfo()
        cardElementInfo.cardInfoId = bankCardInfo?.cardInfoId ?: ""
        val content = JSONObject()
        // A JSONException here is only printed, so encryption goes ahead with whatever fields were
        // already put.
        try {
            val cardHolder = bankCardPageModel.cardHolder
            val expireDate = bankCardPageModel.expireDate
            val cvv = bankCardPageModel.cvv
            val phoneNO = bankCardPageModel.phoneNO
            buildCardElementJsonObject(cardHolder = cardHolder,cvv = cvv,cardNum = cardNum,validity = expireDate,idCardChildModel = bankCardPageModel.idCardChildModel
                ,verifyCode = bankCardPageModel.verifyCode,phoneNum = phoneNO,referenceID = bankCardPageModel.referenceID,jsonObject = content)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        // Stays "" if encryption throws, so callers receive an element with an empty encCardInfo
        // instead of an exception.
        var encCardInfo = ""
        try {
            // 卡要素以RSA公钥加密，测试环境与生产环境使用不同公钥
            encCardInfo = Base64.encodeToString(
                PayUtil.encryptByPublicKey(
                    content.toString().toByteArray(Charsets.UTF_8),
                    if (Env.isTestEnv()) "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAym8TiUSkUi4LqFLxseL9NXC2/UgCGmvGvoD7CrJJEZJ/rTzFrs+TNqiD8YovHb010JiF45hLwCfCelYPT7BOhLFuLSpXmf5KpPPBTe7pzYfkY589H4GcY9M11nICUCb+X281xf3/NkFNMCOgLLX0b0LVr/R+MAg4bbOZNz/Yz33dZfJ1SDSexguEG3Bnx/a7V5oIjmsWeS5eTN+LOI6K1/l9A43TEVvbrxqQjewrCRtVyxKAmndM5IR8mQMeRwpRTg+P+TqPB7QaxRiNmOe6Pdq8Ii+xkyUq0niZXKO9x8Er0Ka67/wiuIz5//nHDLwvF9ptkpYloMzHrQCxc1n94QIDAQAB"
                    else "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAyIdGY08AhQFZNS6kKRlVbfbpZC6GxnIHRhz22wLg+AYZPSqZd4SXoiwnlXga6vlhrMHITKEBXWXIcqvx/SilrYtitG7iKkUEy7usYQfHJJyVHKhFegddylF0c4PEz2zaSoiXSc7utTHXuPcIpHkUCPXqcJRkdbGwEhFFXFrHq3iA+X+FQbNs1xTF0XcXlr2eUL0FWjZp+tQac/uJ30zMhbBTwHb9P0yeHTxgpGNJI2raUTrBPILlJBse+wHeiZvCFB2X0vc8osK/uPpkO57xTYi7cBxzPJ8qFrW7kVIICHJDSZuu63C3ay4bkqr10uoF5RVk2II8g1CI6npTSpFXvwIDAQAB"
                ), Base64.DEFAULT or Base64.NO_WRAP
            )
        } catch (e: Exception) {
            // Every exception from encryption or encoding is logged under this key and not
            // rethrown.
            PayLogUtil.logExceptionWithDevTrace(e, "o_pay_encode_enc_cardInfo_error")
        }
        cardElementInfo.encCardInfo = encCardInfo
        return cardElementInfo
    }

    /**
     * Each field is put only when non-empty, so absent values leave no key rather than an empty
     * one. A null jsonObject turns every put into a no-op.
     */
    private fun buildCardElementJsonObject(
        jsonObject: JSONObject?,
        cardHolder:String? ="",
        cvv:String? ="",
        cardNum:String? ="",
        validity:String? ="",
        idCardChildModel:IDCardChildModel?=null,
        verifyCode:String? ="",
        phoneNum:String? ="",
        referenceID:String? =""){
        if (!TextUtils.isEmpty(cardHolder)) {
            jsonObject?.put("card_holder", cardHolder)
        }
        if (!TextUtils.isEmpty(cardNum)) {
            jsonObject?.put("card_no", cardNum)
        }
        if (!TextUtils.isEmpty(cvv)) {
            jsonObject?.put("verify_no", cvv)
        }
        if (!TextUtils.isEmpty(validity)) {
            jsonObject?.put("validity", validity)
        }

        // When an id card model is present, both keys are always written, with idcard_no set to ""
        // if the number is null.
        idCardChildModel?.let {
            jsonObject?.put("idcard_no", if (it.iDCardNo == null) "" else it.iDCardNo)
            jsonObject?.put("idcard_type", it.iDCardType)
        }
        if (!TextUtils.isEmpty(verifyCode)) {
            jsonObject?.put("phone_verify_no", verifyCode)
        }
        if (!TextUtils.isEmpty(referenceID)) {
            jsonObject?.put("phone_verify_no_ref", referenceID)
        }
        // Put last; with no braces, only this single put is governed by the check.
        if (!TextUtils.isEmpty(phoneNum))
            jsonObject?.put("phone_no", phoneNum)
    }
}
