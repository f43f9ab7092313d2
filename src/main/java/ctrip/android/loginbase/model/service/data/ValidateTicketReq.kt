/*
 * Wraps one read-only access code for ticket validation; build passes the Builder's value, or an
 * empty string if it was never set, to the constructor.
 */
package ctrip.android.loginbase.model.service.data

data class ValidateTicketReq(
    val accessCode: String
) {
    class Builder {
        private var accessCode = ""

        fun setAccessCode(accessCode: String): Builder {
            this.accessCode = accessCode
            return this
        }

        fun build(): ValidateTicketReq {
            return ValidateTicketReq(
                accessCode = accessCode
            )
        }
    }
}
