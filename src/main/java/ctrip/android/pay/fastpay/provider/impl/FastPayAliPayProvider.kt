/*
 * Supplies Alipay quick pay as a fast-pay way, with brand ID "AlipayQuick" and pay type 128. Most
 * methods look up the Alipay ThirdPayInformationModel from the cache bean by that brand ID and
 * derive their answer from bits of its status, its limit amount or its supported discount keys;
 * when no model is found, text, icon and subtitle fall back to cache-bean display settings or
 * local resources. The base-class page tag switches the name and discount sources between the home
 * page and other pages, and maintenance is never reported.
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
import ctrip.android.pay.foundation.server.model.ThirdPayInformationModel
import ctrip.android.pay.foundation.text.CharsSplitter
import ctrip.android.pay.foundation.util.CharsHelper
import ctrip.android.pay.foundation.util.PayResourcesUtil

/**
 * 支付宝FastPayProvider
 */

class FastPayAliPayProvider
/**
 * 构造函数
 */(val mCacheBean: FastPayCacheBean) : FastPayWayProvider() {
    private fun getThirdModel(): ThirdPayInformationModel? {
        return FastPayOperateUtil.getThirdPayModel(mCacheBean, getBrandID())
    }

    override fun payWayRealName(): CharSequence? {
        val payModel: ThirdPayInformationModel? = getThirdModel()
        // isCredence is true when the model is missing or status bit 2 is clear; for status 6 (4 +
        // 2) it is false, so the second string is chosen.
        val isCredence: Boolean = payModel == null || payModel == null || (payModel.status and 2) != 2
        return PayResourcesUtil.getString(if ((isCredence)) R.string.pay_fast_pay_alipay else R.string.pay_fast_pay_alipay_credence)
    }

    override fun supportCycleDeduct(): Boolean {
        val alipayModel: ThirdPayInformationModel? = getThirdModel()
        // False when no model is found; otherwise the model's supportCycleDeduct flag decides.
        return alipayModel != null && alipayModel != null && alipayModel.supportCycleDeduct
    }

    override fun isMaintenance(): Boolean {
        return false
    }

    override fun maintenanceText(): CharSequence {
        return ""
    }

    override fun isLimitAmount(): Boolean {
        val payModel: ThirdPayInformationModel? = FastPayOperateUtil.getThirdPayModel(mCacheBean, getBrandID())
        // Compares the main order amount with the model's limit amount through
        // FastPayUtils.isAmountLimit; when no model is found there is no limit.
        val isLimitAmout: Boolean = payModel != null && FastPayUtils.isAmountLimit(mCacheBean.orderInfoModel.mainOrderAmount.priceValue,
                payModel.limitAmount.priceValue)
        return isLimitAmout
    }

    override fun provideDiscount(): PDiscountInformationModel? {
        val alipayModel: ThirdPayInformationModel? = FastPayOperateUtil.getThirdPayModel(mCacheBean, getBrandID())
        // On the home page the cache bean's displayDiscountModel is returned as it is, without
        // matching it against Alipay's supported keys.
        if (isHomePage()) {
            return mCacheBean.displayDiscountModel
        }
        // Elsewhere the primary discount is picked from discountInfoList by the model's
        // supportedDiscountKeys split through CharsSplitter; the key string is null when no model
        // is found.
        return FastPayDiscountHelper.getPrimaryDiscount(
                mCacheBean.discountInfoList,
                CharsSplitter(alipayModel?.supportedDiscountKeys),
                mCacheBean
        )
    }

    override fun payWayName(): CharSequence {
        val payModel: ThirdPayInformationModel? = FastPayOperateUtil.getThirdPayModel(mCacheBean, getBrandID())
        var cardTitle: String?
        if ((isHomePage())) {
            cardTitle = mCacheBean.getStringFromPayDisplaySettings(31)
        } else {
            cardTitle = mCacheBean.getStringFromTextList("31002001-T-Alipay")
            val payWayName: String = PayResourcesUtil.getString(R.string.pay_fast_pay_use_alipay_no_psd)
            if (TextUtils.isEmpty(cardTitle)) {
                cardTitle = payWayName
            }
        }
        val isCredence: Boolean = payModel == null || (payModel.status and 2) != 2
        // When status bit 2 is set the model's brandName replaces cardTitle; cardTitle!! throws if
        // the home-page display setting returns null.
        return if (isCredence) cardTitle!! else payModel!!.brandName
    }

    override fun payWaySubDesc(): CharSequence {
        val payModel: ThirdPayInformationModel? = FastPayOperateUtil.getThirdPayModel(mCacheBean, getBrandID())
        // Status bit 2 selects the model's payTip; otherwise, including when no model is found,
        // display setting 46 is used.
        return if (payModel != null && (payModel.status and 2) == 2) payModel.payTip else mCacheBean.getStringFromPayDisplaySettings(46)
    }

    override fun payIcon(): Icon? {
        val payModel: ThirdPayInformationModel? = FastPayOperateUtil.getThirdPayModel(mCacheBean, getBrandID())
        // Bit 32 is checked first, so status 34 (32 + 2) gives the pay_fast_pay_alipay_point_new
        // drawable, status 2 alone gives pay_fast_pay_alipay_point, and anything else gets the
        // color-plus-SVG Alipay icon.
        return if (payModel != null && (payModel.status and 32) == 32) Icon(R.drawable.pay_fast_pay_alipay_point_new) else if ((payModel != null && (payModel.status and 2) == 2)) Icon(R.drawable.pay_fast_pay_alipay_point) else Icon(R.color.pay_icon_alipay_color, R.raw.pay_icon_alipay_64_svg)
    }

    override fun limitAmountText(): CharSequence {
        val payModel: ThirdPayInformationModel? = FastPayOperateUtil.getThirdPayModel(mCacheBean, getBrandID())
        // A missing model or limit amount passes 0L as the limit into the shared limit text.
        val text: String = FastPayOperateUtil.jointCommonLimitAmountText(mCacheBean, isHomePage(), payModel?.limitAmount?.priceValue ?: 0L)
        return CharsHelper.MultiSpanBuilder()
                .appendAppearance(text, R.style.pay_text_12_384A5E)
                .build()
    }

    override fun getBrandID(): String? {
        return "AlipayQuick"
    }

    override fun getCardInfoId(): String? {
        return ""
    }

    override fun iconURL(): String {
        return ""
    }

    override fun selectPayType(): Int {
        return 128
    }
}
