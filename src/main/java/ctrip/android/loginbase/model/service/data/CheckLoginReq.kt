/*
 * Carries the product type and account source for a login check. The constructor requires both
 * values, while the Builder starts each at an empty string, so a field that is never set is sent
 * empty.
 */
package ctrip.android.loginbase.model.service.data

data class CheckLoginReq(
    val productType: String,
    val accountSource: String
) {

    class Builder {
        private var productType = ""
        private var accountSource = ""

        fun setProductType(productType: String): Builder {
            this.productType = productType
            return this
        }

        fun setAccountSource(accountSource: String): Builder {
            this.accountSource = accountSource
            return this
        }

        fun build(): CheckLoginReq {
            return CheckLoginReq(
                productType = productType,
                accountSource = accountSource
            )
        }
    }
}
