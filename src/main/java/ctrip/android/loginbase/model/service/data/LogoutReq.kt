/*
 * Carries a logout request's access code, reason and string context map, built either directly or
 * through a chained builder whose setters each return the builder itself.
 */
package ctrip.android.loginbase.model.service.data

data class LogoutReq @JvmOverloads constructor(
    val accessCode: String,
    val reason: String, // 退出登录的原因
    val context: Map<String, String> = mutableMapOf(),
) {
    class Builder {
        private var accessCode: String = ""
        private var reason: String = ""
        private var context: Map<String, String> = mutableMapOf()

        fun setAccessCode(accessCode: String): Builder {
            this.accessCode = accessCode
            return this
        }

        fun setReason(reason: String): Builder {
            this.reason = reason
            return this
        }

        fun setContext(context: Map<String, String>): Builder {
            this.context = context
            return this
        }

        fun build(): LogoutReq {
            return LogoutReq(accessCode, reason, context)
        }
    }
}
