/*
 * Models a cookie whose raw domain and path are normalized by derived getters, which feed a
 * header-style cookie string; equality and hashing compare all seven stored fields.
 */
package ctrip.android.loginbase.model.service.data.proguard

import ctrip.foundation.ProguardKeep

@ProguardKeep
class Cookie {

    @Deprecated("已废弃", ReplaceWith("fixedDomain"))
    var domain: String? = null

    @Deprecated("已废弃", ReplaceWith("fixedPath"))
    var path: String? = null
    var cookieName: String? = null
    var value: String? = null
    var maxAge: Long? = null
    var sameSite: String? = null
    var secure: Boolean? = null

    /**
     * A null or blank domain yields null; otherwise a leading dot is ensured, so x.com becomes
     * .x.com and .x.com stays as is.
     */
    val fixedDomain: String?
        get() {
            return domain?.let {
                if (it.isNullOrBlank()) return null
                if (it.startsWith(".")) {
                    return it
                } else {
                    return ".$it"
                }
            }
        }

    /**
     * Falls back to / when path is null or blank.
     */
    val fixedPath: String
        get() {
            return path?.let { if (it.isNullOrBlank()) return "/" else it } ?: "/"

        }
    /**
     * Example: name a, value b, domain x.com gives a=b;domain=.x.com;path=/, and the domain
     * segment is dropped when fixedDomain is null.
     */
    val cookieStr: String
        get() = "$cookieName=$value;" + (fixedDomain?.let { "domain=$it;" } ?: "") + "path=$fixedPath"

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as Cookie

        if (maxAge != other.maxAge) return false
        if (secure != other.secure) return false
        if (cookieName != other.cookieName) return false
        if (value != other.value) return false
        // Raw domain and path are compared, so x.com and .x.com differ even though their
        // fixedDomain values match.
        if (domain != other.domain) return false
        if (path != other.path) return false
        if (sameSite != other.sameSite) return false

        return true
    }

    override fun hashCode(): Int {
        var result = maxAge?.hashCode() ?: 0
        result = 31 * result + (secure?.hashCode() ?: 0)
        result = 31 * result + (cookieName?.hashCode() ?: 0)
        result = 31 * result + (value?.hashCode() ?: 0)
        result = 31 * result + (domain?.hashCode() ?: 0)
        result = 31 * result + (path?.hashCode() ?: 0)
        result = 31 * result + (sameSite?.hashCode() ?: 0)
        return result
    }


}
