/*
 * Carries a login request made of access code, app id, token, front risk info and a string context
 * map. Context is optional for Java callers via @JvmOverloads, and Builder setters chain via
 * apply.
 */
package ctrip.android.loginbase.model.service.data

data class SimLoginReq @JvmOverloads constructor(
    val accessCode: String,
    val appId: String,
    val token: String,
    val frontRiskInfo: FrontRiskInfo,
    val context: Map<String, String> = mutableMapOf()
) {
    class Builder {
        private var accessCode: String = ""
        private var appId: String = ""
        private var token: String = ""
        private var frontRiskInfo: FrontRiskInfo = FrontRiskInfo.Builder().build()
        private var context: Map<String, String> = mutableMapOf()


        /**
         * These setters accept null and store a fallback instead, so a null value becomes an empty
         * string and build never receives null.
         */
        fun setAccessCode(accessCode: String?): Builder = apply {
            this.accessCode = accessCode.orEmpty()
        }

        fun setAppId(appId: String?): Builder = apply {
            this.appId = appId.orEmpty()
        }

        fun setToken(token: String?): Builder = apply {
            this.token = token.orEmpty()
        }

        /**
         * A null risk info is replaced by a fresh FrontRiskInfo from its Builder, the same value
         * the field starts with.
         */
        fun setFrontRiskInfo(frontRiskInfo: FrontRiskInfo?): Builder = apply {
            this.frontRiskInfo = frontRiskInfo ?: FrontRiskInfo.Builder().build()
        }

        fun setContext(context: Map<String, String>?): Builder = apply {
            this.context = context ?: mutableMapOf()
        }


        fun build(): SimLoginReq {
            return SimLoginReq(accessCode, appId, token, frontRiskInfo, context)
        }

    }
}
