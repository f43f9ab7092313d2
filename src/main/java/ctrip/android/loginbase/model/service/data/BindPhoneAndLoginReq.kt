/*
 * Holds the request for binding a mobile phone to a third-party login and signing in. The data
 * class gives every field a default, and the Builder repeats those defaults, so an object built
 * either way with nothing set is equal. The Builder's setters take nullable values and replace
 * null with the default, so a null passed from Java never reaches the request. Only thirdPartyType
 * and verifyCodeConfigId stay mutable after construction.
 */
package ctrip.android.loginbase.model.service.data

import ctrip.android.loginbase.util.ThirdPartyTypeEnum

data class BindPhoneAndLoginReq @JvmOverloads constructor(
    val accessCode: String = "",
    var thirdPartyType: ThirdPartyTypeEnum = ThirdPartyTypeEnum.WECHAT,
    val thirdToken: String = "",
    val frontRiskInfo: FrontRiskInfo = FrontRiskInfo.Builder().build(),
    val mobilePhone: String = "",
    val countryCode: String = "",
    val certificateCode: String = "",
    var verifyCodeConfigId: String = "",
    val thirdPartyAppId: String = "",
    val token: String = ""
) {
    class Builder {
        private var accessCode = ""
        private var thirdPartyType: ThirdPartyTypeEnum = ThirdPartyTypeEnum.WECHAT
        private var thirdToken = ""
        /**
         * Each Builder creates its own default FrontRiskInfo when it is constructed.
         */
        private var frontRiskInfo = FrontRiskInfo.Builder().build()
        private var mobilePhone = ""
        private var countryCode = ""
        private var certificateCode = ""
        private var verifyCodeConfigId = ""
        private var thirdPartyAppId = ""
        private var token = ""

        /**
         * Like every setter here, null falls back to the field's default (setAccessCode(null)
         * leaves an empty string), and the same Builder is returned for chaining.
         */
        fun setAccessCode(accessCode: String?): Builder {
            this.accessCode = accessCode ?: ""
            return this
        }

        fun setThirdPartyType(thirdPartyType: ThirdPartyTypeEnum?): Builder {
            this.thirdPartyType = thirdPartyType ?: ThirdPartyTypeEnum.WECHAT
            return this
        }

        fun setThirdToken(thirdToken: String?): Builder {
            this.thirdToken = thirdToken ?: ""
            return this
        }

        fun setFrontRiskInfo(frontRiskInfo: FrontRiskInfo?): Builder {
            // A null risk info becomes a freshly built default rather than being kept as null.
            this.frontRiskInfo = frontRiskInfo ?: FrontRiskInfo.Builder().build()
            return this
        }

        fun setMobilePhone(mobilePhone: String?): Builder {
            this.mobilePhone = mobilePhone ?: ""
            return this
        }

        fun setCountryCode(countryCode: String?): Builder {
            this.countryCode = countryCode ?: ""
            return this
        }

        fun setCertificateCode(certificateCode: String?): Builder {
            this.certificateCode = certificateCode ?: ""
            return this
        }

        fun setVerifyCodeConfigId(verifyCodeConfigId: String?): Builder {
            this.verifyCodeConfigId = verifyCodeConfigId ?: ""
            return this
        }

        fun setThirdPartyAppId(thirdPartyAppId: String?): Builder {
            this.thirdPartyAppId = thirdPartyAppId ?: ""
            return this
        }

        fun setToken(token: String?): Builder {
            this.token = token ?: ""
            return this
        }

        fun build(): BindPhoneAndLoginReq {
            // Arguments are positional, so their order must match the constructor. Swapping two
            // String fields would still compile.
            return BindPhoneAndLoginReq(
                accessCode,
                thirdPartyType,
                thirdToken,
                frontRiskInfo,
                mobilePhone,
                countryCode,
                certificateCode,
                verifyCodeConfigId,
                thirdPartyAppId,
                token
            )
        }
    }
}
