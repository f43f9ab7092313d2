/*
 * Turns the server's third-party display infos into pay type models for the payment list and keeps
 * the cached third-party view models in step. buildThirdDisplayInfo walks the infos in order. For
 * an EBank entry it first fills the cached ThirdPayViewModel of that brand, blanking its name when
 * the brand is not usable. buildPayTypeModel then builds the entry's model from that view model,
 * or from the category alone, and a selected entry may become cacheBean.defaultPayInfo. The object
 * keeps no state of its own; results go into the PaymentCacheBean passed in.
 */
package ctrip.android.pay.view.utils

import android.graphics.Color
import android.text.TextUtils
import ctrip.android.basebusiness.utils.CommonUtil
import ctrip.android.pay.R
import ctrip.android.pay.business.viewmodel.PayLogo
import ctrip.android.pay.business.viewmodel.PayTypeModel
import ctrip.android.pay.business.viewmodel.PaymentType
import ctrip.android.pay.foundation.http.model.DiscountStatusInfo
import ctrip.android.pay.foundation.server.model.TagShowModel
import ctrip.android.pay.foundation.util.CharsHelper
import ctrip.android.pay.foundation.util.PackageUtils
import ctrip.android.pay.foundation.util.PayResourcesUtil
import ctrip.android.pay.foundation.util.ThirdPayUtils
import ctrip.android.pay.http.model.ThirdPartyDisplayInfo
import ctrip.android.pay.sender.cachebean.PaymentCacheBean
import ctrip.android.pay.third.PayThirdAPI
import ctrip.android.pay.view.viewmodel.PayInfoModel
import ctrip.android.pay.view.viewmodel.thirdpay.ThirdPayViewModel
import ctrip.foundation.FoundationContextHolder

object ThirdPayManager {

    /**
     * These are matched against brandId. buildThirdPayViewModel compares them ignoring case, while
     * the when in buildDefaultSelectPayInfo compares them exactly.
     */
    const val CMBMobile = "EB_CMB_ONENET"//招行一网通
    const val MiPay = "MiPay" //小米
    const val HuaweiPay = "HuaweiPay" //华为
    const val SamsungPay = "SXPAY" //三星
    const val QuickPass = "QuickPass" //云闪付
    const val WechatScanCode = "WechatScanCode" //微信支付码
    const val EB_MobileAlipay = "EB_MobileAlipay" //阿里支付宝
    const val OGP_WechatScanCode = "OGP_WechatScanCode" //微信国际支付码
    const val OGP_Alipay = "OGP_Alipay" //阿里国际支付宝app支付
    const val FriendPaysCode = "WechatPaybyothers" //微信好友代付
    const val CCBMobile = "EB_CCB" //建行
    const val BaiduWallet = "BDPAY" //百度钱包
    const val QQWallet = "QQPAY" //QQ钱包

    /**
     * Builds the pay type list of the list search's third party display infos: shown entries go to
     * thirdShowList, hidden ones to thirdHideList; an entry marked selected becomes the default pay
     * info when none is set yet. Third party entries the device or order cannot use are dropped.
     */
    fun buildThirdDisplayInfo(cacheBean: PaymentCacheBean?, thirdPartyDisplayInfo: List<ThirdPartyDisplayInfo>?) {
        // Fresh lists are made on each call, so a null or empty input still replaces both cached
        // lists with empty ones when cacheBean is not null. Entries keep the input order.
        val showList = ArrayList<PayTypeModel>()
        val hideList = ArrayList<PayTypeModel>()
        thirdPartyDisplayInfo?.forEach { displayInfo ->
            // An EBank entry's cached view model is filled first, as its pay type model is built
            // from it.
            if ("EBank" == displayInfo.category) {
                buildThirdPayViewModel(cacheBean, displayInfo)
            }
            buildPayTypeModel(cacheBean, displayInfo)?.let { payType ->
                payType.title = displayInfo.name
                // Status 0 is maintenance; the maintenance text shows only then.
                payType.switchText = if (displayInfo.status == 0 && !displayInfo.maintainTxt.isNullOrBlank()) displayInfo.maintainTxt else if (displayInfo.status == 0) payType.switchText else ""
                // A null isHide counts as shown.
                if (displayInfo.isHide != true) showList.add(payType) else hideList.add(payType)
                // The tag's key becomes its text and its value its URL, each empty when missing.
                displayInfo.tagShowInfo?.let { tagInfo ->
                    payType.tagModel = TagShowModel().apply {
                        text = tagInfo.key ?: ""
                        url = tagInfo.value ?: ""
                    }
                    payType.isShowTagModel = true
                }
            }
        }
        // Cached third party models left without a name cannot be used here.
        cacheBean?.thirdPayViewModels?.removeAll { it.name.isNullOrBlank() }
        cacheBean?.thirdShowList = showList
        cacheBean?.thirdHideList = hideList
    }

    /**
     * Fills the cached view model of the display info's brand (icon, texts, log codes, pay type);
     * a brand this device or order cannot use gets a blank name.
     */
    private fun buildThirdPayViewModel(bean: PaymentCacheBean?, displayInfo: ThirdPartyDisplayInfo) {
        val cacheBean = bean ?: return
        // Without a cache bean or a cached view model of this brand nothing is filled, and
        // buildPayTypeModel then finds no model and drops the entry.
        val model = cacheBean.thirdPayViewModels?.firstOrNull { it.brandId == displayInfo.brandId } ?: return
        val brand = displayInfo.brandId
        model.isMaintain = displayInfo.status == 0
        model.maintainText = if (model.isMaintain && !displayInfo.maintainTxt.isNullOrBlank()) displayInfo.maintainTxt else ""
        model.name = displayInfo.name ?: ""
        model.promotionTxt = displayInfo.caption ?: ""
        val context = FoundationContextHolder.context
        // Local helper for the branches below. Tip ids are resolved through getTextFromTips only
        // when given, so a null keeps the old activity text. Grey icons default to 0, which clears
        // earlier values.
        fun ThirdPayViewModel.set(color: Int, iconRes: Int, tipTitle: String?, tipContent: String?, submit: Int, tagValue: Int,
                                  payWayLog: String, changeLog: String, type: Int, greyDrawable: Int = 0, grey: Int = 0) {
            svgColor = color
            icon = iconRes
            iconGrey = grey
            iconDrawableGrey = greyDrawable
            tipTitle?.let { activityTitle = cacheBean.getTextFromTips(it) }
            tipContent?.let { activityContent = cacheBean.getTextFromTips(it) }
            dialogSubmitText = context.getString(submit)
            tag = tagValue
            payWaylogCode = payWayLog
            changelogCode = changeLog
            payType = type
        }
        // Under prepay, only the alipay and wechat-code branches, FriendPaysCode and union pay
        // banks can keep a name. Every other brand fails its !prePay test and falls through to
        // isUnionPay or to else, which blanks it.
        val prePay = cacheBean.isSupportPrePay
        // The first matching branch wins. A brand whose check fails, such as EB_MobileAlipay while
        // isShowAliPay is false, goes on to the isUnionPay test and otherwise gets a blank name.
        when {
            (EB_MobileAlipay.equals(brand, true) || OGP_Alipay.equals(brand, true)) && ThirdPayUtils.isShowAliPay -> {
                // The last argument is payType. Every value passed here, and 268435456 below, is a
                // distinct power of two, as are 16, 128 and 1048576 in the simple categories.
                model.set(R.color.pay_icon_alipay_color, R.raw.pay_icon_alipay_64_svg, "28", "29", R.string.payV2_ali_pay_submit, 3,
                    "c_pay_payway_alipay", "c_pay_change_alipay", 4)
                // Under prepay this brand is also dropped while in maintenance, or when
                // PackageUtils reports the app is not installed.
                if (prePay && (model.isMaintain || !PackageUtils.isAlipayLocalInstalled())) model.name = ""
            }
            (WechatScanCode.equals(brand, true) || OGP_WechatScanCode.equals(brand, true)) && ThirdPayUtils.isShowWeChat -> {
                model.set(R.color.pay_icon_wechat_green, R.raw.pay_icon_ico_wechat, "5", "6", R.string.payV2_wx_pay_submit, 4,
                    "c_pay_payway_wechat", "c_pay_change_wechat", 8)
                // Under prepay, maintenance alone drops it; no install check is made.
                if (prePay && model.isMaintain) model.name = ""
            }
            ThirdPayUtils.isShowWeChat && FriendPaysCode.equals(brand, true) -> {
                model.set(Color.WHITE, R.drawable.payv2_icon_helppay, null, null, R.string.payV2_friend_pay_submit, 99,
                    "c_pay_payway_wechat_helpmetopay", "c_pay_change_wechat_helpmetopay", 16384)
                // This brand has no prepay test, and it is the only branch that sets a sub pay
                // type, here 11.
                model.thirdSubPayType = 11
            }
            BaiduWallet.equals(brand, true) && !prePay ->
                model.set(Color.WHITE, R.drawable.payv2_icon_baidu_pay, "37", "36", R.string.payV2_baidu_wallet_submit, 7,
                    "c_pay_payway_baiduwallet", "c_pay_change_baiduwallet", 256)
            QQWallet.equals(brand, true) && !prePay ->
                model.set(Color.WHITE, R.drawable.payv2_icon_qq_64, "44", "43", R.string.payV2_qq_wallet_submit, 13,
                    "c_pay_payway_qqpay", "c_pay_change_qqpay", 1024, grey = R.raw.payv2_icon_qq_svg)
            CMBMobile.equals(brand, true) && !prePay ->
                model.set(R.color.pay_icon_cmb_red, R.raw.pay_icon_ico_cmb, "57", "58", R.string.payV2_third_cmb_pay_submit, 18,
                    "c_pay_payway_cmbc", "c_pay_change_cmbc", 524288)
            CCBMobile.equals(brand, true) && !prePay ->
                model.set(R.color.color_pay_ico_bank_ccb, R.raw.pay_ico_bank_ccb, "50", "51", R.string.payV2_third_ccb_mobile_submit, 10,
                    "c_pay_payway_ccb", "c_pay_change_ccb", 8192)
            // The last four brands also need PayThirdAPI.isSupportPay to confirm device support
            // under the given task name. A false result blanks the name unless the model is union
            // pay.
            SamsungPay.equals(brand, true) && !prePay && PayThirdAPI.isSupportPay("SamsungPay", context) ->
                model.set(Color.WHITE, R.drawable.payv2_icon_samsung_80, "63", "64", R.string.payV2_samsung_pay_submit, 14,
                    "c_pay_payway_samsungpay", "c_pay_change_samsungpay", 2048, greyDrawable = R.drawable.payv2_icon_samsung_80_grey)
            QuickPass.equals(brand, true) && !prePay && PayThirdAPI.isSupportPay("UnionPayTask", context) ->
                model.set(Color.WHITE, R.drawable.pay_icon_union_pay_logo, "61", "62", R.string.payV2_quick_pass_pay_submit, 21,
                    "c_pay_payway_quickpass", "c_pay_change_quickpass", 32768)
            MiPay.equals(brand, true) && !prePay && PayThirdAPI.isSupportPay("MiPay", context) ->
                model.set(Color.WHITE, R.drawable.payv2_icon_mi_pay, "63", "64", R.string.payV2_mi_pay_submit, 22,
                    "c_pay_payway_mipay", "c_pay_change_mipay", 65536)
            HuaweiPay.equals(brand, true) && !prePay && PayThirdAPI.isSupportPay("HuaweiPay", context) ->
                model.set(Color.WHITE, R.drawable.payv2_icon_huawei_pay, "63", "64", R.string.payV2_huawei_pay_submit, 19,
                    "c_pay_payway_huaweipay", "c_pay_change_huaweipay", 131072)
            model.isUnionPay -> {
                // Other union pay banks keep their icon and name.
                model.svgColor = Color.WHITE
                model.iconGrey = 0
                model.iconDrawableGrey = 0
                model.activityTitle = cacheBean.getTextFromTips("63")
                model.activityContent = cacheBean.getTextFromTips("64")
                model.tag = 16384
                model.payWaylogCode = "c_pay_payway_unionpay"
                model.changelogCode = "c_pay_change_unionpay"
                model.bankCode = displayInfo.bankCode ?: ""
                // buildDefaultSelectPayInfo tests this value with PaymentType.containPayType to
                // recognise union pay banks.
                model.payType = 268435456
            }
            else -> model.name = ""
        }
    }

    /**
     * The pay type model of one display info by its category (digital currency, cash, third party
     * or union pay, points guarantee); null for any other category.
     */
    private fun buildPayTypeModel(cacheBean: PaymentCacheBean?, displayInfo: ThirdPartyDisplayInfo): PayTypeModel? {
        // The category picks the builder; a null result drops the entry in buildThirdDisplayInfo.
        val payTypeModel: PayTypeModel? = when (displayInfo.category) {
            "DIGICCY" -> buildDigitalCurrency(cacheBean, displayInfo)
            "Cash" -> buildSimpleModel(16, "Cash", displayInfo.name, R.raw.payv2_icon_cash_64_svg, R.color.payV2_icon_cash_yellow)
            "EBank" -> {
                // takeIf rejects a view model blanked by buildThirdPayViewModel, so
                // buildThirdModel gets null and returns null.
                val thirdModel = cacheBean?.thirdPayViewModels?.firstOrNull { it.brandId == displayInfo.brandId }?.takeIf { !it.name.isNullOrBlank() }
                if (thirdModel?.isUnionPay == true) buildUnionModel(cacheBean, thirdModel) else buildThirdModel(cacheBean, thirdModel)
            }
            "CreditsGuarantee" -> buildSimpleModel(128, "CreditsGuarantee", PayResourcesUtil.getString(R.string.payV2_submit_button_integral),
                R.raw.payv2_icon_integral_64_svg, R.color.payV2_icon_integral_green)
            else -> null
        }
        // A null isSelected counts as not selected.
        payTypeModel?.isSelected = displayInfo.isSelected ?: false
        // buildDefaultSelectPayInfo can return without setting a default, for example on a blank
        // brand id. In that case a later selected entry may still take it.
        if (payTypeModel?.isSelected == true && cacheBean?.defaultPayInfo == null) {
            buildDefaultSelectPayInfo(cacheBean, payTypeModel)
        }
        return payTypeModel
    }

    private fun buildSimpleModel(selectPayType: Int, brandId: String, title: CharSequence?, svgRes: Int, colorRes: Int): PayTypeModel {
        return PayTypeModel(3).apply {
            // selectPayType and brandId are read later by buildDefaultSelectPayInfo; title may be
            // null, as for digital currency.
            payInfoModel = PayInfoModel().also {
                it.selectPayType = selectPayType
                it.brandId = brandId
            }
            this.title = title
            payTypeLogo = PayLogo().also {
                it.svgResId = svgRes
                it.svgColor = PayResourcesUtil.getColor(colorRes)
            }
        }
    }

    private fun buildDigitalCurrency(cacheBean: PaymentCacheBean?, displayInfo: ThirdPartyDisplayInfo): PayTypeModel {
        val payTypeModel = buildSimpleModel(1048576, displayInfo.brandId ?: "", null, R.raw.payv2_icon_digital_currency_64_svg,
            R.color.payV2_icon_digital_currency_red)
        // buildSimpleModel got an empty brand id when it was missing, but this writes the raw
        // value back. A missing brand id therefore stays null, and buildDefaultSelectPayInfo skips
        // the entry.
        payTypeModel.payInfoModel?.brandId = displayInfo.brandId
        // Status 0 only disables the entry here; buildThirdDisplayInfo sets its switch text
        // afterwards.
        if (displayInfo.status == 0) {
            payTypeModel.isDisableStatus = true
        }
        payTypeModel.rule = displayInfo.discount ?: ""
        // The maintenance text wins over the caption.
        val content = displayInfo.maintainTxt ?: displayInfo.caption ?: ""
        // The appearance span covers the whole content, from 0 to its length, so an empty content
        // gives an empty span.
        payTypeModel.titleDesc = CharsHelper.SpanBuilder(content).appearanceSpanFrom(0, content.length, R.style.pay_text_13_999999).build()
        val tagModel = cacheBean?.digitalCurrencyViewModel?.tagShowModel
        // The tag comes from the cached digital currency view model, not from the display info.
        // buildThirdDisplayInfo may still replace it when tagShowInfo is present.
        payTypeModel.isShowTagModel = tagModel != null
        payTypeModel.tagModel = tagModel
        // The info's tip and name are copied back into the cached view model.
        cacheBean?.digitalCurrencyViewModel?.let {
            it.tip = displayInfo.tip
            it.title = displayInfo.name
        }
        return payTypeModel
    }

    /**
     * The pay type model of a union pay bank view model (null without one).
     */
    fun buildUnionModel(cacheBean: PaymentCacheBean?, thirdPayViewModel: ThirdPayViewModel?): PayTypeModel? {
        thirdPayViewModel ?: return null
        val payTypeModel = PayTypeModel(3)
        payTypeModel.title = thirdPayViewModel.name
        payTypeModel.payInfoModel = PayInfoModel().also {
            it.unionPayName = thirdPayViewModel.name
            it.brandId = thirdPayViewModel.infoModel?.brandId
            // payType was set by buildThirdPayViewModel (268435456 for union pay banks), while the
            // brand id comes from infoModel.
            it.selectPayType = thirdPayViewModel.payType
        }
        // This bank code was copied from the display info in buildThirdPayViewModel.
        payTypeModel.bankCode = thirdPayViewModel.bankCode
        setRuleAndMaintenance(cacheBean, payTypeModel, thirdPayViewModel)
        return payTypeModel
    }

    /**
     * The pay type model of a third party view model (null without one): its logo, the best
     * discount of its brand as rule, or its promotion texts.
     */
    fun buildThirdModel(cacheBean: PaymentCacheBean?, thirdPayViewModel: ThirdPayViewModel?): PayTypeModel? {
        thirdPayViewModel ?: return null
        val payTypeModel = PayTypeModel(3)
        payTypeModel.title = thirdPayViewModel.name
        payTypeModel.payInfoModel = PayInfoModel().also {
            it.brandId = thirdPayViewModel.infoModel?.brandId
            it.selectPayType = thirdPayViewModel.payType
        }
        // A white colour marks a drawable icon, any other an SVG one.
        payTypeModel.payTypeLogo = PayLogo().also {
            if (thirdPayViewModel.svgColor == Color.WHITE) it.pngResId = thirdPayViewModel.icon else it.svgResId = thirdPayViewModel.icon
        }
        // Pay types 32768 (QuickPass) and 2048 (SamsungPay), as set in buildThirdPayViewModel, add
        // a logo to the right of the title.
        payTypeModel.titleRightLogo = when (thirdPayViewModel.payType) {
            32768 -> PayLogo().also { it.pngResId = R.drawable.payv2_icon_quick_pass }
            2048 -> PayLogo().also { it.pngResId = R.drawable.pay_icon_union_quick }
            else -> null
        }
        val statusList = thirdPayViewModel.infoModel?.discountStatusInfoList
        // The maximum discount is looked up only when the brand has status infos; a missing order
        // amount counts as 0.
        if (!CommonUtil.isListEmpty(statusList)) {
            payTypeModel.discountInformationModel = DiscountUtils.getPayTypeMaxDiscount(cacheBean?.discountCacheModel?.discountModelList,
                cacheBean?.orderInfoModel?.mainOrderAmount?.priceValue ?: 0L, statusList?.let { ArrayList<DiscountStatusInfo>(it) })
        }
        // A discount title found here sets the rule, which stops the fallbacks in
        // setRuleAndMaintenance.
        payTypeModel.rule = payTypeModel.discountInformationModel?.discountTitle ?: ""
        setRuleAndMaintenance(cacheBean, payTypeModel, thirdPayViewModel)
        return payTypeModel
    }

    /**
     * Rule falls back to the brand's discount, then the promotion text, then the activity text;
     * a model in maintenance is disabled with its maintenance text.
     */
    private fun setRuleAndMaintenance(cacheBean: PaymentCacheBean?, payTypeModel: PayTypeModel, thirdPayViewModel: ThirdPayViewModel) {
        // Each step runs only while the rule is still empty. For example, with no discount for the
        // brand and an empty promotionTxt, the activityContent resolved from tip ids in
        // buildThirdPayViewModel becomes the rule.
        if (TextUtils.isEmpty(payTypeModel.rule)) {
            // The first discount info whose brandId equals the payInfo's brand id is taken.
            payTypeModel.discountInformationModel = cacheBean?.discountCacheModel?.discountInfoList?.firstOrNull {
                it.brandId == payTypeModel.payInfoModel?.brandId
            }
            payTypeModel.rule = payTypeModel.discountInformationModel?.discountTitle ?: ""
        }
        if (TextUtils.isEmpty(payTypeModel.rule)) {
            payTypeModel.rule = thirdPayViewModel.promotionTxt
        }
        if (TextUtils.isEmpty(payTypeModel.rule)) {
            payTypeModel.rule = thirdPayViewModel.activityContent
        }
        if (thirdPayViewModel.isMaintain) {
            payTypeModel.isDisableStatus = true
            // A null or empty maintainText falls back to the generic error string.
            // buildThirdDisplayInfo may overwrite this switch text afterwards.
            payTypeModel.switchText = if (thirdPayViewModel.maintainText.isNullOrEmpty()) PayResourcesUtil.getString(R.string.pay_system_error_with_third) else thirdPayViewModel.maintainText
        }
    }

    /**
     * Makes the selected entry the default pay info (and its third party view model the selected
     * one), redirecting to a card when the brand is not usable on this device.
     */
    private fun buildDefaultSelectPayInfo(cacheBean: PaymentCacheBean?, payTypeModel: PayTypeModel) {
        val brandId = payTypeModel.payInfoModel?.brandId
        // Nothing happens for a blank brand id or when a default already exists, so the first call
        // that gets past this point wins.
        if (brandId.isNullOrBlank() || cacheBean?.defaultPayInfo != null) {
            return
        }
        val selectType = payTypeModel.payInfoModel?.selectPayType ?: return
        val context = FoundationContextHolder.context
        // Each listed brand gets true, or the result of a device or display check; unlisted brands
        // get null. Matching is exact, so a brand id written in another case also gets null.
        val usable: Boolean? = when (brandId) {
            CMBMobile, BaiduWallet, CCBMobile -> true
            QQWallet -> PayThirdAPI.isSupportPay("QQWalletPayTask", FoundationContextHolder.getApplication())
            QuickPass -> PayThirdAPI.isSupportPay("UnionPayTask", context)
            SamsungPay -> PayThirdAPI.isSupportPay("SamsungPay", context)
            MiPay -> PayThirdAPI.isSupportPay("MiPay", context)
            HuaweiPay -> PayThirdAPI.isSupportPay("HuaweiPay", context)
            WechatScanCode, OGP_WechatScanCode -> ThirdPayUtils.isShowWeChat
            OGP_Alipay, EB_MobileAlipay -> ThirdPayUtils.isShowAliPay
            else -> null
        }
        // A null usable skips PaymentUtil.shouldRedirectToCard. Otherwise its result, if not null,
        // is tagged with the brand id.
        var payInfoModel: PayInfoModel? = usable?.let { PaymentUtil.shouldRedirectToCard(cacheBean, selectType, it) }
        payInfoModel?.brandId = brandId
        // Union pay banks match no brand above.
        if (payInfoModel == null && PaymentType.containPayType(selectType, 268435456)) {
            payInfoModel = PaymentUtil.shouldRedirectToCard(cacheBean, selectType, true)
            // Here the brand id comes from payTypeModel.brandId, not from its payInfoModel.
            payInfoModel?.brandId = payTypeModel.brandId
        }
        if (payInfoModel == null) {
            // Without a redirect result, the default is a plain model of the select type and the
            // brand id.
            payInfoModel = PayInfoModel(selectType, null, brandId)
        }
        // selectThirdPayViewModel gets whatever getThirdPayViewModelByPayType returns, null
        // included, looked up by select type and payTypeModel.brandId.
        cacheBean?.selectThirdPayViewModel = cacheBean?.getThirdPayViewModelByPayType(selectType, payTypeModel.brandId)
        cacheBean?.defaultPayInfo = payInfoModel
    }
}
