/*
 * Describes the quick WeChat entry in the fast-pay list using the third-party model that
 * FastPayOperateUtil.getThirdPayModel finds in the shared FastPayCacheBean under brand ID
 * WechatQuick. Each method looks the model up again instead of caching it, and a missing model is
 * treated as status 0. Bit 2 of status chooses between two presentations: when it is set, the real
 * name, title, sub description and icon come from the credence string, brandName, payTip and the
 * pay_fast_pay_wechat_point drawable; otherwise they come from display settings, text lists and
 * the plain icon.
 */
package ctrip.android.pay.fastpay.provider.impl

import android.text.TextUtils
import ctrip.android.pay.fastpay.R
import ctrip.android.pay.fastpay.provider.FastPayWayProvider
import ctrip.android.pay.fastpay.sdk.cachebean.FastPayCacheBean
import ctrip.android.pay.fastpay.utils.FastPayDiscountHelper
import ctrip.android.pay.fastpay.utils.FastPayOperateUtil
import ctrip.android.pay.fastpay.utils.FastPayUtils
import ctrip.android.pay.foundation.server.model.PDiscountInformationModel
import ctrip.android.pay.foundation.text.CharsSplitter
import ctrip.android.pay.foundation.util.CharsHelper
import ctrip.android.pay.foundation.util.PayResourcesUtil

class FastPayWeChatProvider(val mCacheBean: FastPayCacheBean) : FastPayWayProvider() {

    /**
     * Looked up by this provider's brand ID; the result is nullable, and callers handle null.
     */
    private fun getThirdModel() = FastPayOperateUtil.getThirdPayModel(mCacheBean, getBrandID())

    override fun payWayRealName(): CharSequence {
        val wechatModel = getThirdModel()
        // A null model maps to 0, and 0 and 2 = 0 selects the plain string; status 3 gives 3 and 2
        // = 2 and selects the credence string.
        val credentialBind = (wechatModel?.status ?: 0).and(2) == 2
        val payType = if (credentialBind) R.string.pay_fast_pay_wechat_credence else R.string.pay_fast_pay_wechat
        return PayResourcesUtil.getString(payType)
    }

    override fun supportCycleDeduct(): Boolean {
        val wechatModel = getThirdModel()
        return wechatModel?.supportCycleDeduct ?: false
    }

    override fun isLimitAmount(): Boolean {
        val wechatModel = FastPayOperateUtil.getThirdPayModel(mCacheBean, getBrandID())
        wechatModel?.let {
            // With a model present, FastPayUtils.isAmountLimit compares the main order amount
            // against the model's limitAmount.
            val isLimit = FastPayUtils.isAmountLimit(mCacheBean.orderInfoModel.mainOrderAmount.priceValue, it.limitAmount.priceValue)
            return isLimit
        }
        // With no model, no limit is reported.
        return false
    }

    override fun provideDiscount(): PDiscountInformationModel? {
        // 打折box
        val wechatModel = FastPayOperateUtil.getThirdPayModel(mCacheBean, getBrandID())
        // The home page returns the cached displayDiscountModel; elsewhere the model's
        // supportedDiscountKeys, split by CharsSplitter, filter discountInfoList through
        // FastPayDiscountHelper.
        return if (isHomePage()) {
            mCacheBean.displayDiscountModel
        } else {
            val joint = CharsSplitter(wechatModel?.supportedDiscountKeys)
            FastPayDiscountHelper.getPrimaryDiscount(mCacheBean.discountInfoList, joint, mCacheBean)
        }
    }

    override fun payWayName(): CharSequence {
        // 主标题
        val payName = if (isHomePage()) {
            // On the home page, the title comes from display setting 25.
            mCacheBean.getStringFromPayDisplaySettings(25)
        } else {
            var payName = mCacheBean.getStringFromTextList("31002001-T-WeChat")
            val defaultName = PayResourcesUtil.getString(R.string.pay_fast_pay_use_wechat_no_psd)
            // The text list entry wins; a null or empty entry falls back to the resource string.
            if (TextUtils.isEmpty(payName)) payName = defaultName
            payName
        }

        val wechatModel = FastPayOperateUtil.getThirdPayModel(mCacheBean, getBrandID())
        // When status bit 2 is set, brandName replaces whichever name was chosen above.
        return if (wechatModel != null && wechatModel.status.and(2) == 2) {
            wechatModel.brandName
        } else {
            payName
        }
    }

    override fun payWaySubDesc(): CharSequence {
        // 副标题
        val wechatModel = FastPayOperateUtil.getThirdPayModel(mCacheBean, getBrandID())
        return if (wechatModel != null && wechatModel.status.and(2) == 2) {
            // A null payTip becomes an empty string.
            wechatModel.payTip ?: ""
        } else {
            // Without the status bit, display setting 45 is used.
            mCacheBean.getStringFromPayDisplaySettings(45)
        }
    }

    override fun payIcon(): Icon {
        return FastPayOperateUtil.getThirdPayModel(mCacheBean, getBrandID()).let {
            // Uses the same status test as payWayName: the plain branch pairs a color resource
            // with a raw icon, and the other branch uses a single drawable.
            if ((it?.status ?: 0).and(2) != 2) {
                // 普通微信
                Icon(R.color.pay_icon_wechat_green, R.raw.pay_icon_ico_wechat)
            } else {
                // 带红点微信
                Icon(R.drawable.pay_fast_pay_wechat_point)
            }
        }
    }

    override fun isMaintenance(): Boolean {
        return false
    }

    override fun maintenanceText(): CharSequence {
        return ""
    }

    override fun limitAmountText(): CharSequence {
        val wechatModel = FastPayOperateUtil.getThirdPayModel(mCacheBean, getBrandID())
        // Without a model, a limit of 0 is passed.
        val limitText = FastPayOperateUtil.jointCommonLimitAmountText(mCacheBean, isHomePage(), wechatModel?.limitAmount?.priceValue ?: 0)
        return CharsHelper.MultiSpanBuilder().appendAppearance(limitText, R.style.pay_text_12_384A5E).build()
    }

    /**
     * This ID also keys every getThirdPayModel lookup above, so changing it changes which model is
     * found.
     */
    override fun getBrandID(): String {
        return "WechatQuick"
    }

    override fun getCardInfoId(): String {
        return ""
    }

    override fun iconURL(): String {
        return ""
    }

    override fun selectPayType(): Int {
        return 256
    }

}
