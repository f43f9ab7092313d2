/*
 * Describes one payment brand that a discount supports and turns its catalog code, bank name and
 * status bits into a title, a logo and type checks. isValidate must run before titleName or
 * isDisCountNoBrandIdCard is read, because only isValidate sets isHasBrandId from brandId. Two
 * brands compare equal by brandId, or by category when brandId is empty.
 */
package ctrip.android.pay.view.viewmodel

import ctrip.android.pay.R
import ctrip.android.pay.business.viewmodel.PayLogo
import ctrip.android.pay.foundation.server.model.PDiscountInformationModel
import ctrip.android.pay.foundation.util.PayResourcesUtil
import ctrip.android.pay.view.utils.DiscountUtils
import ctrip.android.pay.view.utils.PaymentUtil

data class DiscountSupportBrand(
        val brandCatalogCode: Int?,
        val bankName: String?,
        val pDiscountInformationModel: PDiscountInformationModel?,
        val status: Int = 0,
) : PayDiscountItemModelAdapter() {

    var isHasBrandId = false
    override var level: Int = 0

    /**
     * Copied once from brandCatalogCode at construction, with null becoming 0; the is* checks read
     * brandCatalogCode rather than this field.
     */
    override var category: Int = brandCatalogCode ?: 0

    override var brandId: String = ""

    override val title: CharSequence
        get() {
            return titleName
        }
    var discountStatus: Int = 0

    private fun isFlashTravel(): Boolean {
        // The lowest bit of status marks flash travel, which overrides both the logo and the
        // title.
        return (status and 1) == 1
    }

    override val payTypeLogo: PayLogo?
        get() {
            return if (isFlashTravel()) {
                DiscountUtils.getFlashTravelLogo()
            } else {
                super.payTypeLogo
            }

        }

    /**
     * 返回名称
     */
    val titleName: String
        get() {
            if (isFlashTravel()) {
               return PayResourcesUtil.getString(R.string.pay_flash_travel)
            }
            // Codes 1 and 2 add the bank name prefix only when isHasBrandId is set. For example,
            // code 2 with bank name B and a brand id gives "B " followed by the guarantee credit
            // card string.
            return when (brandCatalogCode) {
                1 -> {
                    if (isHasBrandId) {
                        "$bankName " + PayResourcesUtil.getString(R.string.payV2_deposit)
                    } else {
                        PayResourcesUtil.getString(R.string.payV2_deposit)
                    }
                }
                2 -> {
                    if (isHasBrandId) {
                        "$bankName " + PayResourcesUtil.getString(R.string.pay_guarantee_creditcard)
                    } else {
                        PayResourcesUtil.getString(R.string.pay_guarantee_creditcard)
                    }
                }
                // Code 3 carries the bank name prefix whenever a bank name is present, whether or
                // not a brand id is present.
                3 ->{
                    if (bankName.isNullOrBlank()) {
                        PayResourcesUtil.getString(R.string.payV2_combine_bank_card_name)
                    } else {
                        "$bankName " + PayResourcesUtil.getString(R.string.payV2_combine_bank_card_name)
                    }

                }
                else -> {
                    // Any other code, null included, takes its name from brandId.
                    PaymentUtil.getPayTypeNameByBrandId(brandId)
                }
            }

        }

    fun isDeposit(): Boolean {
        return brandCatalogCode == 1
    }

    fun isCard(): Boolean {
        return brandCatalogCode == 2
                || brandCatalogCode == 1
                || brandCatalogCode == 3
    }

    fun isThirdPay(): Boolean {
        return brandCatalogCode == 4
    }

    fun isTakeSpend(): Boolean {
        return this.brandCatalogCode == 128
    }

    fun isDisCountNoBrandIdCard(): Boolean {
        return (this.brandCatalogCode == 1
                || this.brandCatalogCode == 2)
                && !isHasBrandId
    }

    fun isValidate(): Boolean {
        // Returns false at once when there is no catalog code or discount model, leaving
        // isHasBrandId unchanged.
        if (brandCatalogCode == null || pDiscountInformationModel == null) {
            return false
        }
        isHasBrandId = !brandId.isNullOrBlank()
        when (brandCatalogCode) {
            1, 2, 3 -> {
                if (isHasBrandId) {
                    if (bankCode.isNullOrBlank() || bankName.isNullOrBlank()) {
                        return false
                    }
                }
            }
            // Codes 4 and 128 need a brand id, while codes outside 1 to 4 and 128 pass with no
            // further check.
            4, 128 -> {
                if (!isHasBrandId) {
                    return false
                }
            }
        }
        return true
    }

    override fun forcedShow(): Boolean {
        // Bit 64 of discountStatus forces the entry to show.
        return ((discountStatus and 64) == 64)
    }

    override fun equals(other: Any?): Boolean {
        val thatBrand: PayDiscountItemModelAdapter? = if (other is PayDiscountItemModelAdapter) other else null
        // Example: an empty brandId with category 2 gives the id "2", which matches another brand
        // whose brandId is "2". A non-adapter object yields "", which never matches, because
        // thisId is never empty.
        val thisId = if (brandId == "") "" + category else brandId ?: ""
        val thatId = if (thatBrand?.brandId == "") "" + thatBrand?.category else thatBrand?.brandId
                ?: ""
        return thisId == thatId
    }

    override fun hashCode(): Int {
        // A constant hash keeps equal brands in the same bucket, since equality rests on ids
        // worked out at call time.
        return 1
    }

}
