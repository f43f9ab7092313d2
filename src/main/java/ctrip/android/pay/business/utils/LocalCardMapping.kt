/*
 * Maps bank and card-network codes to bundled logo resources and wraps them in a PayLogo. Codes
 * are case-sensitive keys. A raw resource is treated as an SVG and gets a tint colour, and any
 * other resource is treated as a PNG. Lookups fall back to a caller-chosen default when a code is
 * null or unmapped.
 */
package ctrip.android.pay.business.utils

import android.content.res.Resources
import android.util.ArrayMap
import ctrip.android.pay.business.R
import ctrip.android.pay.business.viewmodel.PayLogo
import ctrip.foundation.FoundationContextHolder

/**
 * 将卡映射为本地logo
 */
object LocalCardMapping {
    /**
     * Code to resource ID. R.raw entries are SVG logos and R.drawable entries are PNGs.
     */
    private val CARD_MAP = ArrayMap<String, Int>()

    @JvmOverloads
    fun findLogoResId(bankCode: String?, defaultId: Int = -1): Int {
        // A null code and an unknown code both yield defaultId. For example, "ICBC" gives
        // R.raw.pay_ico_bank_icbc, while "icbc" or "XYZ" gives -1 under the default.
        bankCode ?: return defaultId
        return CARD_MAP[bankCode]?.toInt() ?: defaultId
    }

    /**
     * Reads the resource's type name, so "raw" means SVG. An ID the resources can't resolve yields
     * false.
     */
    fun isSVG(id: Int): Boolean {
        return try {
            FoundationContextHolder.context.resources.getResourceTypeName(id) == "raw"
        } catch (e: Resources.NotFoundException) {
            "" == "raw"
        }
    }

    @JvmOverloads
    fun makePayLogo(bankCode: String?, defaultResId: Int? = null): PayLogo? {
        // Called without a default, so -1 marks an unmapped code.
        val resId = findLogoResId(bankCode)
        if (resId == -1)
            // An unmapped code returns null when defaultResId is null. Otherwise, defaultResId
            // only decides that a logo is returned, and that logo uses the generic bank drawable.
            return defaultResId?.let { PayLogo().apply { pngResId = R.drawable.pay_ico_bank_default } }

        // SVG logos carry a colour from CardIconUtil, while PNG logos are used as drawn.
        if (isSVG(resId)) {
            return PayLogo().apply {
                svgResId = resId
                svgColor = CardIconUtil.getBankLogoSvgColor(resId, FoundationContextHolder.context)
            }
        } else {
            return PayLogo().apply { pngResId = resId }
        }
    }

    /**
     * Runs on first use of the object, so the map is filled before any lookup.
     */
    init {
        CARD_MAP.put("ICBC", R.raw.pay_ico_bank_icbc)
        CARD_MAP.put("ABC", R.raw.pay_ico_bank_abc)
        CARD_MAP.put("BOC", R.raw.pay_ico_bank_boc)
        CARD_MAP.put("CCB", R.raw.pay_ico_bank_ccb)
        CARD_MAP.put("BOCOM", R.raw.pay_ico_bank_comm)//交行 BOCOM
        CARD_MAP.put("PSBC", R.raw.pay_ico_bank_psbc)//邮储 PSBC
        CARD_MAP.put("GDB", R.drawable.pay_ico_bank_gdb)//广发 CGB
        CARD_MAP.put("CITIC", R.raw.pay_ico_bank_citic)
        CARD_MAP.put("CMBC", R.drawable.pay_ico_bank_cmbc)
        CARD_MAP.put("CIB", R.raw.pay_ico_bank_cib)
        CARD_MAP.put("CEB", R.drawable.pay_ico_bank_ceb)//光大银行
        CARD_MAP.put("PAB", R.drawable.pay_ico_bank_spabank)//平安银行
        CARD_MAP.put("SHBANK", R.drawable.pay_ico_bank_shbank)//上海银行
        CARD_MAP.put("HXB", R.raw.pay_ico_bank_hxb)
        CARD_MAP.put("NJCB", R.raw.pay_ico_bank_njcb)//南京银行
        CARD_MAP.put("BOB", R.raw.pay_ico_bank_bjbank)//北京银行
        CARD_MAP.put("CMB", R.raw.pay_ico_bank_cmb)//招商银行
        CARD_MAP.put("SPDB", R.raw.pay_ico_bank_spdb)//浦发
        CARD_MAP.put("SCB", R.drawable.pay_ico_bank_scb)
        CARD_MAP.put("MC", R.drawable.pay_ico_bank_master)
        CARD_MAP.put("VISA", R.drawable.pay_ico_bank_visa)
        CARD_MAP.put("AMEX", R.drawable.pay_ico_bank_ae)
        CARD_MAP.put("DINERS", R.raw.pay_ico_bank_dc)
        CARD_MAP.put("JCB", R.drawable.pay_ico_bank_jcb)
        CARD_MAP.put("UNIONPAY", R.drawable.pay_ico_bank_union)
        CARD_MAP.put("CITYBANK", R.drawable.pay_ico_bank_hqbank)
        CARD_MAP.put("FLASH_TRAVEL", R.drawable.pay_qrcode_bank_card_icon_flash_travel)
    }
}
