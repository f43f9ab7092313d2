/*
 * Holds a third-party login request: two read-only codes plus an app id, type, source, redirect
 * URL and token flag that stay reassignable after construction. Its Builder keeps one private
 * field per property, and each setter overwrites one and returns the same builder, so calls chain
 * in any order. build copies the current values into a new request and leaves the builder
 * reusable.
 */
package ctrip.android.loginbase.model.service.data

import ctrip.android.loginbase.util.ThirdPartyTypeEnum

data class ThirdPartyLoginReq @JvmOverloads constructor(
    val accessCode: String,
    val code: String,
    var thirdPartyAppId: String,
    var thirdPartyType: ThirdPartyTypeEnum,
    var sourceId: String = "",
    var redirectUrl: String = "",
    var useAccessToken: Boolean? = null
) {
    class Builder {
        /**
         * Remains null unless setUseAccessToken runs; that setter takes a non-null Boolean, so it
         * cannot reset this to null.
         */
        private var useAccessToken: Boolean? = null
        private var accessCode = ""
        private var code = ""
        private var thirdPartyAppId = ""
        /**
         * The constructor requires a type, but the builder falls back to WECHAT.
         */
        private var thirdPartyType = ThirdPartyTypeEnum.WECHAT
        private var sourceId = ""
        private var redirectUrl = ""

        fun setAccessCode(accessCode: String): Builder {
            this.accessCode = accessCode
            return this
        }

        fun setCode(code: String): Builder {
            this.code = code
            return this
        }

        fun setThirdPartyAppId(thirdPartyAppId: String): Builder {
            this.thirdPartyAppId = thirdPartyAppId
            return this
        }

        fun setThirdPartyType(thirdPartyType: ThirdPartyTypeEnum): Builder {
            this.thirdPartyType = thirdPartyType
            return this
        }

        fun setSourceId(sourceId: String): Builder {
            this.sourceId = sourceId
            return this
        }

        fun setRedirectUrl(redirectUrl: String): Builder {
            this.redirectUrl = redirectUrl
            return this
        }

        fun setUseAccessToken(useAccessToken: Boolean): Builder {
            this.useAccessToken = useAccessToken
            return this
        }

        fun build(): ThirdPartyLoginReq {
            return ThirdPartyLoginReq(
                accessCode = accessCode,
                code = code,
                thirdPartyAppId = thirdPartyAppId,
                thirdPartyType = thirdPartyType,
                sourceId = sourceId,
                redirectUrl = redirectUrl,
                useAccessToken = useAccessToken
            )
        }
    }
}
