/*
 * Request keys for slider verification: slider version, rid and business site.
 */
package ctrip.android.loginbase.util

object SlideConsts {

    const val KEY_SLIDER_VERSION = "sliderVersion"

    const val KEY_RID = "rid"

    const val KEY_BUSINESS_SITE = "businessSite"
}
