/*
 * Carries a password change request made of the access code, the new password and a token,
 * assembled through a chained builder.
 */
package ctrip.android.loginbase.model.service.data

data class ModifyPwdReq(
    val accessCode: String,
    val newPassword: String,
    val token: String
) {
    /**
     * Each field defaults to an empty string, and build passes the fields to the constructor in
     * declaration order, so any value left unset arrives empty.
     */
    class Builder {
        private var accessCode: String = ""
        private var newPassword: String = ""
        private var token: String = ""

        fun setAccessCode(accessCode: String): Builder {
            this.accessCode = accessCode
            return this
        }

        fun setNewPassword(newPassword: String): Builder {
            this.newPassword = newPassword
            return this
        }

        fun setToken(token: String): Builder {
            this.token = token
            return this
        }

        fun build(): ModifyPwdReq {
            return ModifyPwdReq(accessCode, newPassword, token)
        }
    }
}
