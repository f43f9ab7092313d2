/*
 * Turns the server's display entries into payment-method rows on a PaymentCacheBean, split into a
 * shown list and a hidden list. buildThirdDisplayInfo drives the flow. For each entry of category
 * EBank it first fills the matching cached ThirdPayViewModel with icons, texts, log codes and
 * payType, blanking its name when the brand may not be offered. Every entry is then turned into a
 * PayTypeModel chosen by its category. Models whose ThirdPayViewModel name is blank yield no row
 * and are later removed from the cache. The first selected entry with a brand id sets the cache's
 * defaultPayInfo unless one is already set.
 */
package ctrip.android.payv2.view.utils

import android.graphics.Color
import android.text.TextUtils
import ctrip.android.basebusiness.utils.CommonUtil
import ctrip.android.pay.business.viewmodel.PayLogo
import ctrip.android.pay.business.viewmodel.PaymentType
import ctrip.android.pay.foundation.http.model.DiscountStatusInfo
import ctrip.android.pay.foundation.server.model.TagShowModel
import ctrip.android.pay.foundation.util.CharsHelper
import ctrip.android.pay.foundation.util.PackageUtils
import ctrip.android.pay.foundation.util.PayResourcesUtil
import ctrip.android.pay.foundation.util.ThirdPayUtils
import ctrip.android.pay.third.PayThirdAPI
import ctrip.android.payv2.R
import ctrip.android.payv2.business.viewmodel.PayTypeModel
import ctrip.android.payv2.http.model.ThirdPartyDisplayInfo
import ctrip.android.payv2.sender.cachebean.PaymentCacheBean
import ctrip.android.payv2.view.viewmodel.PayInfoModel
import ctrip.android.payv2.view.viewmodel.thirdpay.ThirdPayViewModel
import ctrip.foundation.FoundationContextHolder

/**
 *   for return the list which is third pay,wechat,AliPay ,Samsung and so on
 *   这里往后，除了现金券，积分与BC,其他都查询为三方支付
 */
object ThirdPayManager {
    /**
     * Brand id codes compared with ThirdPartyDisplayInfo.brandId: ignoring case in
     * buildThirdPayViewModel, but by exact equality in the when of buildDefaultSelectPayInfo.
     */
    const val FriendPaysCode = "WechatPaybyothers"
    const val QuickPass = "QuickPass"
    const val CMBMobile = "EB_CMB_ONENET"
    const val CCBMobile = "EB_CCB"
    const val WechatScanCode = "WechatScanCode"
    const val BaiduWallet = "BDPAY"
    const val QQWallet = "QQPAY"
    const val OGP_WechatScanCode = "OGP_WechatScanCode"
    const val OGP_Alipay = "OGP_Alipay"
    const val EB_MobileAlipay = "EB_MobileAlipay"
    const val SamsungPay = "SXPAY"
    const val MiPay = "MiPay"
    const val HuaweiPay = "HuaweiPay"

    /**
     * 根据支付信息组装支付方式模型
     */
    fun buildThirdDisplayInfo(cacheBean: PaymentCacheBean?, thirdPartyDispayInfo: List<ThirdPartyDisplayInfo>?) {

        // Both lists are rebuilt on each call and replace the cache's lists at the end, so rows
        // from an earlier call never carry over.
        val showList = java.util.ArrayList<PayTypeModel>()
        val hideList = java.util.ArrayList<PayTypeModel>()

        // For EBank entries the ThirdPayViewModel is filled before the PayTypeModel is built,
        // because buildPayTypeModel reads the name, icon and payType set there; in the other order
        // a brand whose name is to be blanked would still get a row. A null list skips the loop,
        // and the empty lists still replace the cache's lists.
        thirdPartyDispayInfo?.forEach { displayInfo ->
            //将支付方式放在对应列表中
            val payTypeModel = if ("EBank" == displayInfo.category) {
                //组装第三方支付的内容类型
                buildThirdPayViewModel(cacheBean, displayInfo)
                //生成第三方支付模型
                buildPayTypeModel(cacheBean, displayInfo)
            } else {
                //生成支付的模型
                buildPayTypeModel(cacheBean, displayInfo)
            }
            //支付方式不为空，开始组装
            payTypeModel?.let { payType ->
                payType.setTitle(displayInfo.name)
                //维护的话需要显示维护文案
                payType.setSwitchText(
                    if (displayInfo.status == 0 && !displayInfo.maintainTxt.isNullOrBlank()) {
                        // Switch text shows only during maintenance (status 0): the non-blank
                        // text, else the default the model already holds; otherwise it is "".
                        displayInfo.maintainTxt
                    } else if (displayInfo.status == 0) {
                        payType.switchText
                    } else {
                        ""
                    }
                )
                //未隐藏的加入展示列表，否则加入隐藏列表
                if (!displayInfo.isHide) {
                    // isHide only chooses the list; a hidden entry is titled, given switch text
                    // and tagged exactly like a shown one.
                    showList.add(payType)
                } else {
                    hideList.add(payType)
                }
                //添加tag或开启角标
                val tagInfoModel = displayInfo.tagShowInfo
                // The tag is set and switched on only when tagShowInfo is non-null; otherwise the
                // model's tag fields stay as the builder left them.
                tagInfoModel?.let { tagInfoModel ->
                    val tagModel = TagShowModel()
                    tagModel.text = displayInfo.tagShowInfo.key //文案
                    tagModel.url = displayInfo.tagShowInfo.value //图片地址
                    payType.setTagModel(tagModel)
                    payType.setShowTagModel(true)
                }
            }
        }
        //删除不能用的
        removeThirdPayInfo(cacheBean)
        //添加到cacheBean中，哪一列表是不展开的，哪一列表是展开的
        cacheBean?.thirdShowList = showList
        // removeThirdPayInfo runs only after every entry is built, so ThirdPayViewModels blanked
        // during the loop are dropped from cacheBean.thirdPayViewModels as well; with a null
        // cacheBean the lists are built and then discarded.
        cacheBean?.thirdHideList = hideList
    }

    /**
     * 删除第三方不能用的支付方式
     */
    private fun removeThirdPayInfo(cacheBean: PaymentCacheBean?) {
        //删除不能用的
        val iterator = cacheBean?.thirdPayViewModels?.iterator()
        // Removal goes through the iterator, so the cached list is changed in place while it is
        // being walked; every model whose name is null or blank is removed, including those
        // blanked in buildThirdPayViewModel.
        iterator?.apply {
            while (hasNext()) {
                val model = next()
                val name = model.name
                if (name.isNullOrBlank()) {
                    remove()
                }
            }
        }
    }

    /**
     * 进行第三方支付的UI
     */
    private fun buildThirdPayViewModel(cacheBean: PaymentCacheBean?, displayInfo: ThirdPartyDisplayInfo?) {
        //查找第三方支付方案
        val thirdPayModel = cacheBean?.thirdPayViewModels?.firstOrNull {
            // Only the first cached model with an equal brandId is filled; when none matches, or
            // cacheBean or displayInfo is null, nothing in the cache is changed.
            it.brandId == displayInfo?.brandId
        }
        if (cacheBean != null && thirdPayModel != null && displayInfo != null) {
            //是否维护
            thirdPayModel.isMaintain = displayInfo.status == 0

            //维护文案维护的话，维护文案
            thirdPayModel.maintainText =
                if (thirdPayModel.isMaintain && !displayInfo.maintainTxt.isNullOrBlank()) {
                    // Status 0 counts as maintenance; maintainText is kept only then and only when
                    // non-blank, otherwise it is cleared to "", which makes the row builders fall
                    // back to their shared error text.
                    displayInfo.maintainTxt
                } else {
                    ""
                }
            //名字
            thirdPayModel.name = displayInfo.name
            //促销文案
            thirdPayModel.promotionTxt = displayInfo.caption ?: ""
            //支付宝单独判断是否使用
            if ((EB_MobileAlipay.equals(displayInfo.brandId, true) || OGP_Alipay.equals(displayInfo.brandId,
                    true))
                && ThirdPayUtils.isShowAliPay) {
                // Every brand branch sets icon resources, tip texts, submit text, tag, the two log
                // codes and payType; buildThirdModel later copies payType into selectPayType and
                // uses svgColor to choose between a png and an svg icon.
                thirdPayModel.apply {
                    svgColor = R.color.pay_icon_alipay_color
                    icon = R.raw.pay_icon_alipay_64_svg
                    iconGrey = 0
                    iconDrawableGrey = 0
                    activityTitle = cacheBean.getTextFromTips("28")  // 优惠描述
                    activityContent = cacheBean.getTextFromTips("29")  //推荐描述
                    dialogSubmitText = FoundationContextHolder.context.getString(R.string.payV2_ali_pay_submit)
                    tag = 3
                    payWaylogCode = "c_pay_payway_alipay"
                    changelogCode = "c_pay_change_alipay"
                    payType = 4
                    if (cacheBean.isSupportPrePay && (isMaintain || !PackageUtils.isAlipayLocalInstalled())) {
                        // With prepay supported, this brand is hidden when under maintenance or
                        // when PackageUtils reports the app is not installed locally. Example:
                        // isSupportPrePay true, isMaintain false, app missing gives name "" and no
                        // row.
                        name = ""
                    }
                }
                //微信单独判断是否使用
            } else if ((WechatScanCode.equals(displayInfo.brandId, true) || OGP_WechatScanCode.equals(displayInfo.brandId, true)) && ThirdPayUtils.isShowWeChat) {
                thirdPayModel.apply {
                    svgColor = R.color.pay_icon_wechat_green
                    icon = R.raw.pay_icon_ico_wechat
                    iconGrey = 0
                    iconDrawableGrey = 0
                    activityTitle = cacheBean.getTextFromTips("5") //优惠描述
                    activityContent = cacheBean.getTextFromTips("6") //推荐描述
                    dialogSubmitText = FoundationContextHolder.context.getString(R.string.payV2_wx_pay_submit)
                    tag = 4
                    payWaylogCode = "c_pay_payway_wechat"
                    changelogCode = "c_pay_change_wechat"
                    payType = 8
                    // Unlike the EB_MobileAlipay branch there is no install check: with prepay
                    // supported, only maintenance blanks the name.
                    if (cacheBean.isSupportPrePay && isMaintain) {
                        name = ""
                    }
                }
                //微信好友代付
            } else if (ThirdPayUtils.isShowWeChat && (FriendPaysCode.equals(displayInfo.brandId, true))) {
                thirdPayModel.apply {
                    svgColor = Color.WHITE
                    icon = R.drawable.payv2_icon_helppay
                    iconGrey = 0
                    iconDrawableGrey = 0
                    dialogSubmitText = PayResourcesUtil.getString(R.string.payV2_friend_pay_submit)
                    tag = 99
                    payWaylogCode = "c_pay_payway_wechat_helpmetopay"
                    changelogCode = "c_pay_change_wechat_helpmetopay"
                    payType = 16384
                    thirdSubPayType = 11
                }
                //百度钱包
            } else if ((BaiduWallet.equals(displayInfo.brandId, true)) && !cacheBean.isSupportPrePay) {
                thirdPayModel.apply {
                    svgColor = Color.WHITE
                    icon = R.drawable.payv2_icon_baidu_pay
                    iconGrey = 0
                    iconDrawableGrey = 0
                    activityTitle = cacheBean.getTextFromTips("37") //优惠描述
                    activityContent = cacheBean.getTextFromTips("36") //推荐描述
                    dialogSubmitText = FoundationContextHolder.context.getString(R.string.payV2_baidu_wallet_submit)
                    tag = 7
                    payWaylogCode = "c_pay_payway_baiduwallet"
                    changelogCode = "c_pay_change_baiduwallet"
                    payType = 256
                }
                //QQ钱包
            } else if (QQWallet.equals(displayInfo.brandId, true) && !cacheBean.isSupportPrePay) {
                thirdPayModel.apply {
                    svgColor = Color.WHITE
                    icon = R.drawable.payv2_icon_qq_64
                    // Only QQWallet sets iconGrey, and only SamsungPay sets iconDrawableGrey;
                    // every other branch zeroes both.
                    iconGrey = R.raw.payv2_icon_qq_svg
                    iconDrawableGrey = 0
                    activityTitle = cacheBean.getTextFromTips("44") //优惠描述
                    activityContent = cacheBean.getTextFromTips("43") //推荐描述
                    dialogSubmitText = FoundationContextHolder.context.getString(R.string.payV2_qq_wallet_submit)
                    tag = 13
                    payWaylogCode = "c_pay_payway_qqpay"
                    changelogCode = "c_pay_change_qqpay"
                    payType = 1024
                }
                //招行1网通
            } else if (CMBMobile.equals(displayInfo.brandId, true) && !cacheBean.isSupportPrePay) {
                thirdPayModel.apply {
                    svgColor = R.color.pay_icon_cmb_red
                    icon = R.raw.pay_icon_ico_cmb
                    iconGrey = 0
                    iconDrawableGrey = 0
                    activityTitle = cacheBean.getTextFromTips("57") //优惠描述
                    activityContent = cacheBean.getTextFromTips("58") //推荐描述
                    dialogSubmitText = FoundationContextHolder.context.getString(R.string.payV2_third_cmb_pay_submit)
                    tag = 18
                    payWaylogCode = "c_pay_payway_cmbc"
                    changelogCode = "c_pay_change_cmbc"
                    payType = 524288
                }
                //建行借记卡
            } else if (CCBMobile.equals(displayInfo.brandId, true) && !cacheBean.isSupportPrePay) {
                thirdPayModel.apply {
                    svgColor = R.color.color_pay_ico_bank_ccb
                    icon = R.raw.pay_ico_bank_ccb
                    iconGrey = 0
                    iconDrawableGrey = 0
                    activityTitle = cacheBean.getTextFromTips("50") //优惠描述
                    activityContent = cacheBean.getTextFromTips("51") //推荐描述
                    dialogSubmitText = FoundationContextHolder.context.getString(R.string.payV2_third_ccb_mobile_submit)
                    tag = 10
                    payWaylogCode = "c_pay_payway_ccb"
                    changelogCode = "c_pay_change_ccb"
                    payType = 8192
                }
                //三星支付
            } else if (SamsungPay.equals(displayInfo.brandId, true)
                && !cacheBean.isSupportPrePay
                && PayThirdAPI.isSupportPay("SamsungPay", FoundationContextHolder.context)) {
                // The SamsungPay, QuickPass, MiPay and HuaweiPay branches also need
                // PayThirdAPI.isSupportPay to return true for the named task; a false result drops
                // to the final else and hides the brand.
                thirdPayModel.apply {
                    svgColor = Color.WHITE
                    icon = R.drawable.payv2_icon_samsung_80
                    iconGrey = 0
                    iconDrawableGrey = R.drawable.payv2_icon_samsung_80_grey
                    activityTitle = cacheBean.getTextFromTips("63") //优惠描述
                    activityContent = cacheBean.getTextFromTips("64") //推荐描述
                    dialogSubmitText = FoundationContextHolder.context.getString(R.string.payV2_samsung_pay_submit)
                    tag = 14
                    payWaylogCode = "c_pay_payway_samsungpay"
                    changelogCode = "c_pay_change_samsungpay"
                    payType = 2048
                }
                //银联闪付
            } else if (QuickPass.equals(displayInfo.brandId, true)
                && (!cacheBean.isSupportPrePay)
                && PayThirdAPI.isSupportPay("UnionPayTask", FoundationContextHolder.context)) {
                thirdPayModel.apply {
                    svgColor = Color.WHITE
                    icon = R.drawable.pay_icon_union_pay_logo
                    iconGrey = 0
                    iconDrawableGrey = 0
                    activityTitle = cacheBean.getTextFromTips("61") //优惠描述
                    activityContent = cacheBean.getTextFromTips("62") //推荐描述
                    dialogSubmitText = FoundationContextHolder.context.getString(R.string.payV2_quick_pass_pay_submit)
                    tag = 21
                    payWaylogCode = "c_pay_payway_quickpass"
                    changelogCode = "c_pay_change_quickpass"
                    payType = 32768
                }
                //小米支付
            } else if (MiPay.equals(displayInfo.brandId, true)
                && (!cacheBean.isSupportPrePay)
                && PayThirdAPI.isSupportPay("MiPay", FoundationContextHolder.context)) {
                thirdPayModel.apply {
                    svgColor = Color.WHITE
                    icon = R.drawable.payv2_icon_mi_pay
                    iconGrey = 0
                    iconDrawableGrey = 0
                    // The MiPay, HuaweiPay and union branches reuse the same two tip keys as the
                    // SamsungPay branch.
                    activityTitle = cacheBean.getTextFromTips("63") //优惠描述
                    activityContent = cacheBean.getTextFromTips("64") //推荐描述
                    dialogSubmitText = FoundationContextHolder.context.getString(R.string.payV2_mi_pay_submit)
                    tag = 22
                    payWaylogCode = "c_pay_payway_mipay"
                    changelogCode = "c_pay_change_mipay"
                    payType = 65536
                }
                //华为支付
            } else if (HuaweiPay.equals(displayInfo.brandId, true)
                && (!cacheBean.isSupportPrePay)
                && PayThirdAPI.isSupportPay("HuaweiPay", FoundationContextHolder.context)) {
                thirdPayModel.apply {
                    svgColor = Color.WHITE
                    icon = R.drawable.payv2_icon_huawei_pay
                    iconGrey = 0
                    iconDrawableGrey = 0
                    activityTitle = cacheBean.getTextFromTips("63") //优惠描述
                    activityContent = cacheBean.getTextFromTips("64") //推荐描述
                    dialogSubmitText = FoundationContextHolder.context.getString(R.string.payV2_huawei_pay_submit)
                    tag = 19
                    payWaylogCode = "c_pay_payway_huaweipay"
                    changelogCode = "c_pay_change_huaweipay"
                    payType = 131072
                }
            } else if (thirdPayModel.isUnionPay) { //其他银联支付
                // Any other model already flagged isUnionPay is kept whatever the prepay support.
                // It takes bankCode from the display entry and keeps whatever icon it already had,
                // since none is set here.
                thirdPayModel.apply {
                    svgColor = Color.WHITE
                    iconGrey = 0
                    iconDrawableGrey = 0
                    activityTitle = cacheBean.getTextFromTips("63") //优惠描述
                    activityContent = cacheBean.getTextFromTips("64") //推荐描述
                    tag = 16384
                    payWaylogCode = "c_pay_payway_unionpay"
                    changelogCode = "c_pay_change_unionpay"
                    bankCode = displayInfo.bankCode
                    payType = 268435456
                }
            } else {
                // Any brand not matched above gets a blank name, including one whose prepay or
                // support check failed. That makes buildPayTypeModel return no row for it and
                // removeThirdPayInfo drop it.
                thirdPayModel.name = ""
            }
        }
    }

    /**
     * 设置支付方式的UI展示&默认值
     */
    private fun buildPayTypeModel(cacheBean: PaymentCacheBean?, displayInfo: ThirdPartyDisplayInfo?): PayTypeModel? {
        // Picks the builder by category. A null entry or any category other than the four below
        // yields null, so no row is added.
        val payTypeModel: PayTypeModel? = when {
            displayInfo == null -> {
                null
            }
            //数字货币
            "DIGICCY" == displayInfo.category -> {
                buildDigitalCurrency(cacheBean, displayInfo)
            }
            //现金券
            "Cash" == displayInfo.category -> {
                buildCashModel(displayInfo)
            }
            //第三方
            "EBank" == displayInfo.category -> {
                //银联支付
                if (cacheBean?.thirdPayViewModels?.firstOrNull {
                        // EBank entries go to buildUnionModel when the first cached model with the
                        // same brandId is flagged isUnionPay, otherwise to buildThirdModel. In
                        // both cases takeIf turns a model with a blank name into null, so the
                        // builder returns null.
                        it.brandId == displayInfo.brandId
                    }?.isUnionPay == true) {
                    buildUnionModel(cacheBean, cacheBean?.getThirdPayViewModel(displayInfo.brandId)?.takeIf { !it.name.isNullOrBlank() })
                } else {
                    //第三方支付
                    buildThirdModel(cacheBean, cacheBean?.getThirdPayViewModel(displayInfo.brandId)?.takeIf { !it.name.isNullOrBlank() })
                }
            }
            //积分
            "CreditsGuarantee" == displayInfo.category -> {
                buildPointGuarantee()
            }
            // BC
            else -> null
        }
        // 同步是否选中
        payTypeModel?.isSelected= displayInfo?.isSelected?:false

        // 需要设置默认选中项
        if (payTypeModel?.isSelected == true && cacheBean?.defaultPayInfo == null) {
            // 设置默认支付方式
            buildDefaultSelectPayInfo(cacheBean, payTypeModel)
        }
        // The returned model's selection was copied from the entry, with null counting as false.
        // Only a selected model reached while defaultPayInfo is still null goes on to
        // buildDefaultSelectPayInfo, so later selected entries leave the default unchanged.
        return payTypeModel
    }

    /**
     * 积分担保 model
     */
    private fun buildPointGuarantee(): PayTypeModel {
        // The points-guarantee row takes its brandId, selectPayType and title from fixed values
        // and resources, not from the display entry.
        val model = PayTypeModel(3)
        val mPayModelInfo = PayInfoModel()
        mPayModelInfo.selectPayType = 128
        mPayModelInfo.brandId = "CreditsGuarantee"
        model.payInfoModel = mPayModelInfo
        model.title = FoundationContextHolder.context.getString(R.string.payV2_submit_button_integral)
        val logo = PayLogo()
        logo.svgResId = R.raw.payv2_icon_integral_64_svg
        logo.svgColor = PayResourcesUtil.getColor(R.color.payV2_icon_integral_green)
        model.payTypeLogo = logo
        return model
    }

    /**
     * 数字货币
     */
    private fun buildDigitalCurrency(cacheBean: PaymentCacheBean?, displayInfo: ThirdPartyDisplayInfo?): PayTypeModel {
        val payTypeModel = PayTypeModel(3)//初始化数字货币 ui
        val mPayModelInfo = PayInfoModel()
        mPayModelInfo.selectPayType = 1048576
        mPayModelInfo.brandId = displayInfo?.brandId
        payTypeModel.payInfoModel = mPayModelInfo
        payTypeModel.payTypeLogo = PayLogo().apply {
            svgResId = R.raw.payv2_icon_digital_currency_64_svg
            svgColor = PayResourcesUtil.getColor(R.color.payV2_icon_digital_currency_red)
        }
        // Status 0 only disables the row; its description still comes from maintainTxt or caption
        // below.
        if (displayInfo?.status == 0) {
            payTypeModel.setDisableStatus(true)
        }
        //示例：现金支付满2000-10
        payTypeModel.rule = displayInfo?.discount ?: ""
        //优先显示维护文案，其次显示推荐文案
        val content = displayInfo?.maintainTxt ?: displayInfo?.caption ?: ""

        // maintainTxt wins whenever it is non-null, even when empty, because the elvis skips only
        // null; with both null the description is an empty span. The style span covers the whole
        // text, from 0 to its length.
        payTypeModel.titleDesc = CharsHelper.SpanBuilder(content).appearanceSpanFrom(0, content.length, R.style.pay_text_13_999999).build()
        val tagModel = cacheBean?.digitalCurrencyViewModel?.tagShowModel
        // The tag comes from the cached digitalCurrencyViewModel; without that model, or without
        // its tag, the tag is null and switched off.
        payTypeModel.isShowTagModel = !(null == tagModel)
        payTypeModel.tagModel = tagModel

        // Writes the entry's tip and name back into the cached digital-currency model, so other
        // readers of the cache see this entry's text.
        cacheBean?.digitalCurrencyViewModel?.let {
            it.tip = displayInfo?.tip
            it.title = displayInfo?.name
        }

        return payTypeModel
    }

    /**
     * 现金
     */
    private fun buildCashModel(displayInfo: ThirdPartyDisplayInfo?): PayTypeModel {
        // Title comes from the entry's name. brandId is fixed to "Cash", so
        // buildDefaultSelectPayInfo, which needs a non-blank brandId, can still record a selected
        // cash row as the default.
        val payTypeModel = PayTypeModel(3)
        val mPayModelInfo = PayInfoModel()
        mPayModelInfo.selectPayType = 16
        mPayModelInfo.brandId = "Cash"
        payTypeModel.payInfoModel = mPayModelInfo
        payTypeModel.title = displayInfo?.name
        val logo = PayLogo()
        logo.svgResId = R.raw.payv2_icon_cash_64_svg
        logo.svgColor = PayResourcesUtil.getColor(R.color.payV2_icon_cash_yellow)
        payTypeModel.payTypeLogo = logo
        return payTypeModel
    }

    /**
     *组装银联支付方式的BaseModel
     */
    fun buildUnionModel(cacheBean: PaymentCacheBean?, thirdPayViewModel: ThirdPayViewModel?): PayTypeModel? {

        // A null model, as passed when its name is blank, returns null, so no row is added.
        thirdPayViewModel ?: return null
        val payTypeModel = PayTypeModel(3)
        payTypeModel.title = thirdPayViewModel.name
        val payModelInfo = PayInfoModel()
        // 银联支付名称
        payModelInfo.unionPayName = thirdPayViewModel.name
        payModelInfo.brandId = thirdPayViewModel.infoModel?.brandId
        payModelInfo.selectPayType = thirdPayViewModel.payType
        payTypeModel.payInfoModel = payModelInfo
        payTypeModel.bankCode = thirdPayViewModel.bankCode
        // Rule fallback: the discountTitle of the first discountInfoList entry with the same
        // brandId, then promotionTxt, then activityContent. Each step runs only while rule is
        // still null or "".
        if (TextUtils.isEmpty(payTypeModel.rule)) {
            val discountInfoModels = cacheBean?.discountCacheModel?.discountInfoList
            payTypeModel.discountInformationModel = discountInfoModels?.firstOrNull {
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

        // 维护中则置灰并显示维护文案
        if (thirdPayViewModel.isMaintain) {
            // Maintenance disables the row and shows maintainText, or the shared resource error
            // text when that is null or empty, as prepared in buildThirdPayViewModel.
            payTypeModel.setDisableStatus(thirdPayViewModel.isMaintain)
            payTypeModel.setSwitchText(if (thirdPayViewModel.maintainText.isNullOrEmpty()) PayResourcesUtil.getString(R.string.pay_system_error_with_third) else thirdPayViewModel.maintainText)
        }
        return payTypeModel
    }

    /**
     *组装第三方支付方式的BaseModel
     */
    fun buildThirdModel(cacheBean: PaymentCacheBean?, thirdPayViewModel: ThirdPayViewModel?): PayTypeModel? {

        thirdPayViewModel ?: return null
        val payTypeModel = PayTypeModel(3)
        payTypeModel.title = thirdPayViewModel.name

        val payModelInfo = PayInfoModel()
        payModelInfo.brandId = thirdPayViewModel.infoModel?.brandId
        payModelInfo.selectPayType = thirdPayViewModel.payType
        payTypeModel.payInfoModel = payModelInfo
        val logo = PayLogo()
        // Color.WHITE in svgColor marks a drawable icon, used as png; any other value marks a raw
        // svg. Example: FriendPaysCode sets WHITE, so payv2_icon_helppay becomes pngResId, while
        // WechatScanCode's color resource makes its icon svgResId.
        if (thirdPayViewModel.svgColor == Color.WHITE) {
            logo.pngResId = thirdPayViewModel.icon
        } else {
            logo.svgResId = thirdPayViewModel.icon
        }
        payTypeModel.payTypeLogo = logo
        // Only payType 32768 and 2048, the values given to QuickPass and SamsungPay above, get a
        // logo right of the title; every other type clears it.
        if (thirdPayViewModel.payType == 32768) {
            val titleLogo = PayLogo().apply {
                pngResId = R.drawable.payv2_icon_quick_pass
            }
            payTypeModel.titleRightLogo = titleLogo
        } else if (thirdPayViewModel.payType == 2048) {
            val titleLogo = PayLogo().apply {
                pngResId = R.drawable.pay_icon_union_quick
            }
            payTypeModel.titleRightLogo = titleLogo
        } else {
            payTypeModel.titleRightLogo = null
        }
        // The maximum discount is looked up only when infoModel has discount status entries. The
        // order amount is 0 when unknown, and the as? cast passes null when the list is not an
        // ArrayList.
        if (!CommonUtil.isListEmpty(thirdPayViewModel.infoModel?.discountStatusInfoList)) {
            val discountModelList = cacheBean?.discountCacheModel?.discountModelList
            val amount = cacheBean?.orderInfoModel?.mainOrderAmount?.priceValue ?: 0L
            payTypeModel.discountInformationModel = DiscountUtils.getPayTypeMaxDiscount(discountModelList,
                amount, thirdPayViewModel.infoModel?.discountStatusInfoList as? ArrayList<DiscountStatusInfo>)
        }
        // rule starts as that discount's title, or "" without one. It then falls back as in
        // buildUnionModel. Example: no status entries, no matching discountInfoList entry and
        // caption "10 off" give promotionTxt and so rule "10 off".
        payTypeModel.rule = payTypeModel.discountInformationModel?.discountTitle ?: ""


        if (TextUtils.isEmpty(payTypeModel.rule)) {
            val discountInfoModels = cacheBean?.discountCacheModel?.discountInfoList
            payTypeModel.discountInformationModel = discountInfoModels?.firstOrNull {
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

        // 维护中则置灰并显示维护文案
        if (thirdPayViewModel.isMaintain) {
            // Same maintenance handling as buildUnionModel: disable the row and show maintainText
            // or the shared error text.
            payTypeModel.setDisableStatus(thirdPayViewModel.isMaintain)
            payTypeModel.setSwitchText(if (thirdPayViewModel.maintainText.isNullOrEmpty()) PayResourcesUtil.getString(R.string.pay_system_error_with_third) else thirdPayViewModel.maintainText)
        }
        return payTypeModel
    }

    //构造默认支付信息
    private fun buildDefaultSelectPayInfo(cacheBean: PaymentCacheBean?, payTypeModel: PayTypeModel?) {
        // 品牌为空或已有默认支付信息时不处理
        if (payTypeModel?.payInfoModel?.brandId.isNullOrBlank() ||
            cacheBean?.defaultPayInfo != null
        ) {
            // Returns when the model has no brand or a default already exists, so the first
            // qualifying selected model keeps the default.
            return
        }

        // A null selectPayType returns without setting any default.
        val selectType = payTypeModel?.payInfoModel?.selectPayType?.toInt() ?: return

        // Each listed brand asks PaymentUtil.shouldRedirectToCard with the selected type and a
        // flag. The flag is true for CMBMobile, BaiduWallet and CCBMobile, and the isSupportPay
        // result for QQWallet, QuickPass, SamsungPay, MiPay and HuaweiPay. For the two scan-code
        // constants it is ThirdPayUtils.isShowWeChat, and for the two alipay constants
        // isShowAliPay. Unlisted brands such as FriendPaysCode give null.
        var payInfoModel: PayInfoModel?  = when (payTypeModel.payInfoModel?.brandId) {
            CMBMobile -> {  //招行，直接选中，不出卡表，但需要判断下显示
                PaymentUtil.shouldRedirectToCard(cacheBean,  selectType, true)
            }
            BaiduWallet -> {  //百度钱包
                PaymentUtil.shouldRedirectToCard(cacheBean,  selectType, true)
            }
            QQWallet -> {  //qq钱包
                PaymentUtil.shouldRedirectToCard(cacheBean,  selectType, PayThirdAPI.isSupportPay(
                    "QQWalletPayTask",
                    FoundationContextHolder.getApplication()))
            }
            CCBMobile -> {  //建行
                PaymentUtil.shouldRedirectToCard(cacheBean,   selectType, true)
            }
            QuickPass -> {  //银联闪付
                PaymentUtil.shouldRedirectToCard(cacheBean,  selectType,
                PayThirdAPI.isSupportPay("UnionPayTask",
                    FoundationContextHolder.context))
            }
            SamsungPay -> {  //三星
                PaymentUtil.shouldRedirectToCard(cacheBean,   selectType,
                PayThirdAPI.isSupportPay("SamsungPay",
                    FoundationContextHolder.context))
            }
            MiPay -> {  //小米
                PaymentUtil.shouldRedirectToCard(cacheBean,   selectType, PayThirdAPI.isSupportPay("MiPay",
                    FoundationContextHolder.context))
            }
            HuaweiPay -> {  //华为
                PaymentUtil.shouldRedirectToCard(cacheBean,   selectType, PayThirdAPI.isSupportPay("HuaweiPay",
                    FoundationContextHolder.context))
            }
            WechatScanCode,OGP_WechatScanCode -> {
                PaymentUtil.shouldRedirectToCard(cacheBean,   selectType,ThirdPayUtils.isShowWeChat)
            }
            OGP_Alipay,EB_MobileAlipay -> {
                PaymentUtil.shouldRedirectToCard(cacheBean,   selectType,ThirdPayUtils.isShowAliPay)
            }
            else -> {
                null
            }
        }

        // The call receives no brand, so the brand is copied from the model's payInfoModel onto
        // the returned info.
        payInfoModel?.let {
            it.brandId = payTypeModel.payInfoModel?.brandId
        }

        // When nothing was returned and selectType contains 268435456, the payType given to
        // isUnionPay models above, the lookup is retried with flag true. Here the brand comes from
        // payTypeModel.brandId rather than from its payInfoModel.
        if (payInfoModel == null && PaymentType.containPayType(selectType, 268435456)) {// 银联银行
            payInfoModel = PaymentUtil.shouldRedirectToCard(cacheBean,  selectType, true)
            payInfoModel?.let {
                it.brandId = payTypeModel.brandId
            }
        }

        // 有些brand状态不需要判断，直接定义为用户选择
        if (payInfoModel == null) {
            // Whatever is still null becomes a plain PayInfoModel with the selected type, a null
            // second argument and the model's brand: an unlisted brand, or a null result from
            // shouldRedirectToCard.
            payInfoModel = PayInfoModel(selectType, null, payTypeModel.payInfoModel?.brandId)
        }

        // 上次选择的支付方式，存储供缓存展示使用
        cacheBean?.selectThirdPayViewModel = cacheBean?.getThirdPayViewModelByPayType(selectType, payTypeModel.brandId)
        // The ThirdPayViewModel matching the type and brand is stored alongside the default; once
        // set, the non-null defaultPayInfo stops later calls from changing the default.
        cacheBean?.defaultPayInfo = payInfoModel
    }

}
