/*
 * Holds five string values for a front risk request and offers a fluent builder to assemble them.
 * Each setter stores one value and returns the same builder so calls can chain, and build copies
 * the current values into a new immutable instance.
 */
package ctrip.android.loginbase.model.service.data

data class FrontRiskInfo(
    val appid: String,
    val businessSite: String,
    val token: String,
    val rid: String,
    val sliderVersion: String,
) {
    class Builder {
        /**
         * Every builder field starts empty, so calling build before any setter yields all five
         * values as empty strings.
         */
        private var appid: String = ""
        private var businessSite: String = ""
        private var token: String = ""
        private var rid: String = ""
        private var sliderVersion: String = ""

        fun setAppid(appid: String): Builder {
            this.appid = appid
            return this
        }

        fun setBusinessSite(businessSite: String): Builder {
            this.businessSite = businessSite
            return this
        }

        fun setToken(token: String): Builder {
            this.token = token
            return this
        }

        fun setRid(rid: String): Builder {
            this.rid = rid
            return this
        }

        fun setSliderVersion(sliderVersion: String): Builder {
            this.sliderVersion = sliderVersion
            return this
        }

        fun build(): FrontRiskInfo {
            return FrontRiskInfo(appid, businessSite, token, rid, sliderVersion)
        }
    }
}
