package ctrip.android.pay.business.viewmodel

/**
 * A pay type's or bank's icon: a raw SVG tinted with svgColor, a drawable, or a remote image url
 * (0 / null when that form is not used).
 */
class PayLogo {
    @JvmField
    var svgResId: Int = 0
    @JvmField
    var svgColor: Int = 0
    @JvmField
    var pngResId: Int = 0
    @JvmField
    var url: String? = null
}
