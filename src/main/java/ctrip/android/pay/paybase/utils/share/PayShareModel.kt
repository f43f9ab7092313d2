package ctrip.android.pay.paybase.utils.share

import java.io.Serializable

/**
 * What a pay page hands to the host's share: title, text, the page link and an image.
 */
data class PayShareModel(
    val shareTitle: String?,
    val shareMessage: String?,
    val shareWebpageUrl: String?,
    val shareImageUrl: String?
) : Serializable
