/*
 * Holds the fields of a request to bind an account and log in, as an immutable data class whose
 * constructor defaults every field except accessCode. The nested Builder takes nullable values and
 * swaps each null for the same empty default. build() then passes all collected values to the
 * constructor by name.
 */
package ctrip.android.loginbase.model.service.data

data class BindAccountAndLoginReq @JvmOverloads constructor(
    val accessCode: String,
    val thirdToken: String = "",
    val frontRiskInfo: FrontRiskInfo = FrontRiskInfo.Builder().build(),
    val token: String = "",
    val thirdPartyAppId: String = "",
    val mobilePhone: String = "",
    val countryCode: String = "",
    val certificateCode: String = "",
    val verifyCodeConfigId: String = "",
    val scene: String = "",
    val context: Map<String, String> = LinkedHashMap()
) {
    class Builder {
        /**
         * Unlike the constructor, this starts as "", so calling build() without setAccessCode
         * gives a request whose accessCode is empty.
         */
        private var accessCode: String = ""
        private var thirdToken: String = ""
        private var frontRiskInfo: FrontRiskInfo = FrontRiskInfo.Builder().build()
        private var token: String = ""
        private var thirdPartyAppId: String = ""
        private var mobilePhone: String = ""
        private var countryCode: String = ""
        private var certificateCode: String = ""
        private var verifyCodeConfigId: String = ""
        private var scene: String = ""
        private var context: Map<String, String> = LinkedHashMap()

        /**
         * Each setter returns this Builder through apply so calls chain; for example,
         * setAccessCode(null).setToken("t") leaves accessCode "" and token "t".
         */
        fun setAccessCode(accessCode: String?) = apply {
            this.accessCode = accessCode ?: ""
        }

        fun setThirdToken(thirdToken: String?) = apply {
            this.thirdToken = thirdToken ?: ""
        }

        /**
         * A null argument resets this to a freshly built default FrontRiskInfo rather than keeping
         * the earlier value.
         */
        fun setFrontRiskInfo(frontRiskInfo: FrontRiskInfo?) = apply {
            this.frontRiskInfo = frontRiskInfo ?: FrontRiskInfo.Builder().build()
        }

        fun setToken(token: String?) = apply {
            this.token = token ?: ""
        }

        fun setThirdPartyAppId(thirdPartyAppId: String?) = apply {
            this.thirdPartyAppId = thirdPartyAppId ?: ""
        }

        fun setMobilePhone(mobilePhone: String?) = apply {
            this.mobilePhone = mobilePhone ?: ""
        }

        fun setCountryCode(countryCode: String?) = apply {
            this.countryCode = countryCode ?: ""
        }

        fun setCertificateCode(certificateCode: String?) = apply {
            this.certificateCode = certificateCode ?: ""
        }

        fun setVerifyCodeConfigId(verifyCodeConfigId: String?) = apply {
            this.verifyCodeConfigId = verifyCodeConfigId ?: ""
        }

        fun setScene(scene: String?) = apply {
            this.scene = scene ?: ""
        }

        /**
         * A null argument resets this to a new empty LinkedHashMap.
         */
        fun setContext(context: Map<String, String>?) = apply {
            this.context = context ?: LinkedHashMap()
        }

        /**
         * Named arguments tie each Builder field to the same-named constructor parameter, whatever
         * their order.
         */
        fun build() = BindAccountAndLoginReq(
            accessCode = accessCode,
            thirdToken = thirdToken,
            frontRiskInfo = frontRiskInfo,
            token = token,
            thirdPartyAppId = thirdPartyAppId,
            mobilePhone = mobilePhone,
            countryCode = countryCode,
            certificateCode = certificateCode,
            verifyCodeConfigId = verifyCodeConfigId,
            scene = scene,
            context = context
        )
    }
}
