/*
 * Carries a password login request: access code, login name, password, front risk info and a
 * string context map. Java callers may omit context through the @JvmOverloads constructor.
 * Otherwise, Builder setters chain via apply, and build passes their current values into a new
 * request.
 */
package ctrip.android.loginbase.model.service.data

data class PwdLoginReq @JvmOverloads constructor(
    val accessCode: String,
    val loginName: String,
    val password: String,
    val frontRiskInfo: FrontRiskInfo,
    val context: Map<String, String> = mutableMapOf()
) {

    class Builder {
        private var accessCode: String = ""
        private var loginName: String = ""
        private var password: String = ""
        private var frontRiskInfo: FrontRiskInfo = FrontRiskInfo.Builder().build()
        private var context: Map<String, String> = mutableMapOf()


        fun setAccessCode(accessCode: String): Builder = apply {
            this.accessCode = accessCode
        }

        fun setLoginName(loginName: String): Builder = apply {
            this.loginName = loginName
        }

        fun setPassword(password: String): Builder = apply {
            this.password = password
        }

        fun setContext(context: Map<String, String>): Builder = apply {
            this.context = context
        }

        fun setFrontRiskInfo(frontRiskInfo: FrontRiskInfo): Builder = apply {
            this.frontRiskInfo = frontRiskInfo
        }


        /**
         * Unset fields arrive as empty strings, an empty context and a FrontRiskInfo from its own
         * Builder. The builder can be reused for further requests.
         */
        fun build(): PwdLoginReq {
            return PwdLoginReq(accessCode, loginName, password, frontRiskInfo, context)
        }

    }
}
