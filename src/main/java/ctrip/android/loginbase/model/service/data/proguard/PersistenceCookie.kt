/*
 * Keeps the identity of a cookie, enough to expire it later.
 */
package ctrip.android.loginbase.model.service.data.proguard

import ctrip.foundation.ProguardKeep

@ProguardKeep
data class PersistenceCookie(
    @JvmField val cookieName: String? = null,
    @JvmField val domain: String? = null,
    @JvmField val path: String
) {
    /**
     * An empty value with max-age=0 makes the cookie expire at once, and a null domain prints as
     * null.
     */
    val resetCookieStr: String
        get() = "$cookieName=;domain=$domain;path=$path;httpOnly=true;secure=true;max-age=0"

    companion object {
        /**
         * Copies the normalized domain and path.
         */
        fun Cookie.toPersistenceCookie(): PersistenceCookie {
            return PersistenceCookie(
                this.cookieName,
                this.fixedDomain,
                this.fixedPath
            )
        }
    }
}
