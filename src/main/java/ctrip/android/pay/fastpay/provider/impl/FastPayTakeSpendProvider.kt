/*
 * Supplies the fast-pay list entry for the take-spend pay way, reading every value from the shared
 * FastPayCacheBean passed in. Most text depends on isTakeSpendCompliance, which picks the stage
 * info model when set and the finance extend model otherwise, or on isHomePage, which picks
 * preselected values on the home page and recomputed ones elsewhere. payWayName stores the chosen
 * name in titleName before building the title, so the title helpers read whatever name the last
 * payWayName call stored. getTagShowModel checks isMaintenance and isLimitAmount first, so a
 * blocked pay way gets no tag.
 */
package ctrip.android.pay.fastpay.provider.impl

import com.ctrip.ubt.mobile.util.StringUtil
import ctrip.android.pay.business.utils.PayTakeSendUtil
import ctrip.android.pay.fastpay.R
import ctrip.android.pay.fastpay.provider.FastPayWayProvider
import ctrip.android.pay.fastpay.sdk.cachebean.FastPayCacheBean
import ctrip.android.pay.fastpay.utils.FastPayDiscountHelper
import ctrip.android.pay.fastpay.utils.FastPayOperateUtil
import ctrip.android.pay.fastpay.utils.FastPayUtils
import ctrip.android.pay.foundation.server.model.PDiscountInformationModel
import ctrip.android.pay.foundation.server.model.TagShowModel
import ctrip.android.pay.foundation.text.CharsSplitter
import ctrip.android.pay.foundation.util.CharsHelper
import ctrip.android.pay.foundation.util.PayResourcesUtil

class FastPayTakeSpendProvider(val mCacheBean: FastPayCacheBean) : FastPayWayProvider() {

    /**
     * Starts from FastPayUtils.getTakeSpendName and is overwritten on every payWayName call;
     * getHomeTitleText and getActiveTitle build on its current value.
     */
    var titleName = FastPayUtils.getTakeSpendName(mCacheBean)

    /**
     * Goes through payWayName, so it also resets titleName and returns the amount-decorated title
     * rather than a bare name.
     */
    override fun payWayRealName(): CharSequence {
        return payWayName()
    }

    override fun iconURL(): String {
        // Outside compliance mode, or when the stage info has no logo, the URL is empty.
        return if (mCacheBean.isTakeSpendCompliance) {
            mCacheBean.takeSpandInfoModel.stageInfoModel?.logo ?: ""
        } else {
            ""
        }
    }

    override fun payIcon(): Icon {
        return Icon(R.drawable.pay_business_take_spend_logo)
    }

    override fun isMaintenance(): Boolean {
        return PayTakeSendUtil.isTakeSpendMaintenance(mCacheBean?.financeExtendPayWayInformationModel)
    }

    override fun supportCycleDeduct(): Boolean {
        return mCacheBean?.financeExtendPayWayInformationModel?.supportCycleDeduct ?: false
    }

    override fun maintenanceText(): CharSequence {
        return PayResourcesUtil.getString(R.string.pay_fast_pay_take_spend_maintenance)
    }

    override fun payWayName(): CharSequence {
        // Compliance mode takes the stage full name; otherwise the finance model's fncName is
        // used.
        var title = if (mCacheBean.isTakeSpendCompliance) {
            mCacheBean.takeSpandInfoModel.stageInfoModel.fullName
        } else {
            mCacheBean.financeExtendPayWayInformationModel.fncName
        }
        // Stored first because getHomeTitleText reads titleName instead of taking the name as a
        // parameter.
        titleName = title
        return getHomeTitleText()
    }

    fun getFncMarkDisplay(): CharSequence {
        // The home page shows the stage info's selectedCouponTip; other pages show the finance
        // model's fncMarketDisplay.
        return if (isHomePage()) {
            mCacheBean.takeSpandInfoModel.stageInfoModel.selectedCouponTip
        } else {
            mCacheBean.financeExtendPayWayInformationModel.fncMarketDisplay
        }
    }

    fun getTagShowModel(): TagShowModel? {
        // A pay way under maintenance or over its amount limit gets no tag.
        return if (isMaintenance() || isLimitAmount()) null
        else mCacheBean.tagShowList.firstOrNull {
            // Infix and binds tighter than ==, so this keeps tags with a non-empty URL and both
            // bits of 0xC set in category: category 13 gives 13 and 12 = 12 and passes, while
            // category 4 gives 4 and fails.
            it.url.isNotEmpty() && it.category and 0xC == 12
        }?.run {
            // Inside run, text is the matched tag's own text; when it is not blank and the stage
            // info has a tag with a URL, the stage tag replaces the matched one, otherwise the
            // matched tag is kept.
            if (checkTag() && !text.isNullOrBlank()) {
                mCacheBean?.takeSpandInfoModel?.stageInfoModel?.tagShowList
            } else {
                this
            }
        } ?: run {
            if (checkTag()) {
                mCacheBean?.takeSpandInfoModel?.stageInfoModel?.tagShowList
            } else {
                null
            }
        }
    }

    /**
     * True only when the stage tag exists and its URL is not blank.
     */
    private fun checkTag(): Boolean {
        return mCacheBean?.takeSpandInfoModel?.stageInfoModel?.tagShowList != null &&
                !mCacheBean?.takeSpandInfoModel?.stageInfoModel?.tagShowList?.url.isNullOrBlank()
    }

    private fun getHomeTitleText(): CharSequence {
        // A null or empty displayAmount leaves the bare name; otherwise the amount goes in
        // parentheses, so name X with amount 500 gives X(500).
        val balance = if (StringUtil.emptyOrNull(mCacheBean.financeExtendPayWayInformationModel.displayAmount)) {
            titleName
        } else {
            "$titleName(${mCacheBean.financeExtendPayWayInformationModel.displayAmount})"
        }
        // The loan payment style is passed along, and PayTakeSendUtil.getTitleText produces the
        // final text from both values.
        return PayTakeSendUtil.getTitleText(balance, mCacheBean.takeSpandInfoModel?.stageInfoModel?.loanPaymentStyle)
    }

    fun getFunDescInfo(): CharSequence {
        return if (!mCacheBean.isTakeSpendCompliance) {
            ""
        } else {
            // The stage info's fundDescInfo wins unless it is null or blank; then the finance
            // model's fundDescInfo is used.
            mCacheBean.takeSpandInfoModel.stageInfoModel.fundDescInfo?.takeIf { !it.isBlank() }
                    ?: mCacheBean.financeExtendPayWayInformationModel.fundDescInfo
        }
    }

    private fun getTitleText(): CharSequence {
        // An activatable take-spend appends display setting 43 to the name; otherwise the bare
        // titleName is returned.
        return if (PayTakeSendUtil.isCanActiveTakeSpend(mCacheBean.financeExtendPayWayInformationModel)) {
            getActiveTitle()
        } else {
            titleName
        }
    }

    private fun getActiveTitle(): CharSequence {
        return titleName + mCacheBean.getStringFromPayDisplaySettings(43)
    }

    override fun payWaySubDesc(): CharSequence {
        // This and fundFromText are complementary: when activatable, the sub description is empty
        // and the fund text is setting 53; otherwise the sub description is setting 44 and the
        // fund text is empty.
        return if (PayTakeSendUtil.isCanActiveTakeSpend(mCacheBean.financeExtendPayWayInformationModel)) {
            ""
        } else {
            mCacheBean.getStringFromPayDisplaySettings(44)
        }
    }

    fun fundFromText(): String {
        return if (PayTakeSendUtil.isCanActiveTakeSpend(mCacheBean.financeExtendPayWayInformationModel)) {
            mCacheBean.getStringFromPayDisplaySettings(53)
        } else {
            ""
        }
    }

    override fun isLimitAmount(): Boolean {
        // Passes the main order amount and the usable balance to FastPayUtils.isAmountLimit, which
        // makes the decision.
        return FastPayUtils.isAmountLimit(mCacheBean.orderInfoModel.mainOrderAmount.priceValue,
                mCacheBean.financeExtendPayWayInformationModel.canUsedBalance.priceValue)
    }

    override fun limitAmountText(): CharSequence {
        // The limit text differs by page and is wrapped as a single span in the pay_text_12_384A5E
        // appearance.
        val limitText = FastPayOperateUtil.jointLimitAmountText(mCacheBean, isHomePage())
        return CharsHelper.MultiSpanBuilder().appendAppearance(limitText, R.style.pay_text_12_384A5E).build()
    }

    override fun provideDiscount(): PDiscountInformationModel? {
        val cardInfo = mCacheBean.financeExtendPayWayInformationModel
        // The home page returns the cached displayDiscountModel; elsewhere supportedDiscountKeys
        // are split by CharsSplitter, and FastPayDiscountHelper picks the primary discount from
        // discountInfoList.
        return if (isHomePage()) {
            mCacheBean.displayDiscountModel
        } else {
            val joint = CharsSplitter(cardInfo.supportedDiscountKeys)
            FastPayDiscountHelper.getPrimaryDiscount(mCacheBean.discountInfoList, joint, mCacheBean)
        }
    }

    /**
     * Fixed identifiers for this pay way: brand LoanPay, no card info id, and select type 1024.
     */
    override fun getBrandID(): String {
        return "LoanPay"
    }

    override fun getCardInfoId(): String {
        return ""
    }

    override fun selectPayType(): Int {
        return 1024
    }
}
