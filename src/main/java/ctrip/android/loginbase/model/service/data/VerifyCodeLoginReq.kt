/*
 * Holds a verification-code login request: access code, phone country code and number, certificate
 * code, config id, scene and a string map of extra context. Its Builder stores each value through
 * chained setters, with strings defaulting to empty, and build hands them all to the constructor.
 */
package ctrip.android.loginbase.model.service.data

data class VerifyCodeLoginReq @JvmOverloads constructor(
    val accessCode: String,
    val countryCode: String,
    val mobilePhone: String,
    val certificateCode: String,
    val verifyCodeConfigId: String,
    val scene: String,
    val context: MutableMap<String, String> = mutableMapOf()
) {
    class Builder {
        private var accessCode = ""
        private var countryCode = ""
        private var mobilePhone = ""
        private var certificateCode = ""
        private var verifyCodeConfigId = ""
        private var scene = ""
        /**
         * Each builder owns one map. Unless setContext replaces it, every request this builder
         * builds shares this instance, so an entry added to one request's context appears in the
         * others.
         */
        private var context = mutableMapOf<String, String>()

        fun setAccessCode(accessCode: String): Builder {
            this.accessCode = accessCode
            return this
        }

        fun setCountryCode(countryCode: String): Builder {
            this.countryCode = countryCode
            return this
        }

        fun setMobilePhone(mobilePhone: String): Builder {
            this.mobilePhone = mobilePhone
            return this
        }

        fun setCertificateCode(certificateCode: String): Builder {
            this.certificateCode = certificateCode
            return this
        }

        fun setVerifyCodeConfigId(verifyCodeConfigId: String): Builder {
            this.verifyCodeConfigId = verifyCodeConfigId
            return this
        }

        fun setScene(scene: String): Builder {
            this.scene = scene
            return this
        }

        /**
         * Stores the caller's map by reference, not a copy, so later changes to it reach any
         * request built from it.
         */
        fun setContext(context: MutableMap<String, String>): Builder {
            this.context = context
            return this
        }

        fun build(): VerifyCodeLoginReq {
            return VerifyCodeLoginReq(
                accessCode = accessCode,
                countryCode = countryCode,
                mobilePhone = mobilePhone,
                certificateCode = certificateCode,
                verifyCodeConfigId = verifyCodeConfigId,
                scene = scene,
                context = context
            )
        }
    }
}
