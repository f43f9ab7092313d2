/*
 * Holds a read-only access code and token for a union login request, gathered by a Builder with
 * chainable setters.
 */
package ctrip.android.loginbase.model.service.data

data class UnionLoginReq(
    val accessCode: String,
    val token: String
) {
    class Builder {
        /**
         * Fields that are never set reach the request as empty strings.
         */
        private var accessCode = ""
        private var token = ""

        fun setAccessCode(accessCode: String): Builder {
            this.accessCode = accessCode
            return this
        }

        fun setToken(token: String): Builder {
            this.token = token
            return this
        }

        fun build(): UnionLoginReq {
            return UnionLoginReq(
                accessCode = accessCode,
                token = token
            )
        }
    }
}
