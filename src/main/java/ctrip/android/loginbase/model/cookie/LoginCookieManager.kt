/*
 * Writes the logged-in user's cookies into the shared cookie manager and expires them again on the
 * next login or on logout. The set of cookies written last is kept encoded in LoginStorage under
 * KEY_LAST_LOGIN_COOKIE. Each reset expires that set plus a fixed group of ticket, DUID, UDL and
 * isNonUser cookies. These are expired on both the cookie domain and an environment-chosen URL.
 * Every write or reset runs inside withCookieUpdate, so syncCookie flushes and logs the store
 * afterwards. traceDoubleAuth reports the pending root message id and logs a metric when the
 * ticket in the cookie differs from the native ticket.
 */
package ctrip.android.loginbase.model.cookie

import ctrip.android.basebusiness.env.Env
import ctrip.android.loginbase.model.cache.LoginStorage
import ctrip.android.loginbase.model.cache.LoginUser
import ctrip.android.loginbase.model.service.data.proguard.Cookie
import ctrip.android.loginbase.model.service.data.proguard.PersistenceCookie
import ctrip.android.loginbase.model.service.data.proguard.base.LoginData
import ctrip.business.util.CtripCookieManager
import ctrip.foundation.BaseInfoProvider
import ctrip.foundation.FoundationLibConfig
import ctrip.foundation.util.StringUtil
import ctrip.foundation.util.UBTLogUtil

/**
 * The class keeps per-instance state (rootMsgId, doubleAuth) with no locking; only getInstance is
 * synchronized.
 */
class LoginCookieManager {

    companion object {
        /**
         * getCookieURL returns this URL or PRO_COOKIE_URL depending on Env.isProductEnv().
         */
        const val DEV_COOKIE_URL = "https://qa.travel-test.example"

        const val PRO_COOKIE_URL = "https://m.travel.example"

        /**
         * Also used to parse cookies in recordDiffAuth, where the prefix "cticket=" is 8
         * characters long.
         */
        const val KEY_COOKIE_TICKET: String = "cticket" //cookie参数TOKEN值

        const val KEY_COOKIE_DUID: String = "DUID" //cookie参数DUID值

        const val KEY_COOKIE_UDL: String = "_udl" //cookie参数UDL值

        const val KEY_COOKIE_AUTH: String = "cookieAuth"

        const val KEY_NATIVE_AUTH: String = "nativeAuth"

        const val KEY_COOKIE_HTTP_ONLY: String = "HttpOnly" //cookie表示HTTPOnly=true
        const val KEY_COOKIE_SECURE: String = "Secure" //cookie表示Secure=true
        const val KEY_COOKIE_IS_NON_USER: String = "isNonUser" // isNonUser=false 表示是登录态
        const val KEY_LAST_LOGIN_COOKIE: String = "login_last_login_cookies" //上一次写入的Cookie

        /**
         * The instance is created lazily on first call under the companion's lock and is never
         * cleared, so every caller shares one object.
         */
        @JvmStatic
        @Synchronized
        fun getInstance(): LoginCookieManager {
            if (instance == null) {
                instance = LoginCookieManager()
            }
            return instance!!
        }

        private var instance: LoginCookieManager? = null

        /**
         * Only read in syncCookie, to log the cookies held for this domain.
         */
        const val PRO_MCTRIP_COOKIE_DOMAIN = "m.travel.example"
    }

    /**
     * Nothing in this class branches on this flag; it is only read and written through
     * isDoubleAuth and setDoubleAuth.
     */
    private var doubleAuth: Boolean = false

    /**
     * 记录上一次写入的Cookies
     */
    private fun setLastWriteInCookies(value: Set<PersistenceCookie>) {
        // An empty set is stored as well, so the next reset then expires only the fixed legacy
        // cookies.
        val valueStr: String = LoginStorage.encodePersistenceCookies(value)
        LoginStorage.saveDataToStorage(KEY_LAST_LOGIN_COOKIE, valueStr)
    }

    private fun getLastWriteInCookies(): Set<PersistenceCookie> {
        val valueStr = LoginStorage.getDataFromStorage(KEY_LAST_LOGIN_COOKIE)
        // Converting to a set collapses decoded duplicates before they are reset.
        val cookies = LoginStorage.decodePersistenceCookies(valueStr)
        return cookies.toSet()
    }


    /**
     * get Cookie 共用参数
     */
    private fun getCookieBaseInfo(): String {
        return "Domain=" + CtripCookieManager.instance().cookieDomain + ";Path=/"
    }

    /**
     * Set from outside via setRootMessageId; traceDoubleAuth reports it once and then empties it.
     */
    private var rootMsgId: String = ""

    /**
     * Cookies are written and synced before the trace, so recordDiffAuth compares against the
     * cookies just written.
     */
    fun setCookieWithDoubleAuth() {
        setLoginCookie()
        traceDoubleAuth()
    }

    /**
     * 写入登录Cookie，完成后调用syncCookie
     */
    fun setLoginCookie() {
        // If the user model is null or has no cookies, the method reports TICKET_EMPTY and
        // returns. It writes nothing, resets nothing and leaves the stored last-written set
        // untouched.
        val user = LoginUser.getInstance().getUserModel()
        val userCookies: List<Cookie>? = user?.cookies
        // cookies 为空时上报 TICKET_EMPTY
        if (userCookies.isNullOrEmpty()) {
            reportCookieResult(CookieResult.TICKET_EMPTY)
            return
        }

        // 设置cookie: 设置cookie之前，先把历史写入的Cookies去掉
        val historyWitedCookies = getLastWriteInCookies()
        // Starts from an empty set, so only the cookies written by this login are recorded for
        // the next reset or clear.
        val newWritedCookies = mutableSetOf<PersistenceCookie>()

        // If a write throws, the finally in withCookieUpdate still syncs, but the exception skips
        // setLastWriteInCookies below, so the stored set stays the old one.
        withCookieUpdate {
            // The reset expires ticket, DUID, UDL and isNonUser cookies on the cookie domain and
            // URL. Running it after the writes could therefore expire new cookies with the same
            // names.
            resetCookies(historyWitedCookies)

            userCookies.forEach {
                // A cookie with a null or empty fixedDomain is neither written nor recorded, so
                // later resets never touch it.
                val domain: String? = it.fixedDomain
                if (!domain.isNullOrEmpty()) {
                    CtripCookieManager.instance().setCookie(domain, it.cookieStr)
                    // record write success cookie
                    newWritedCookies.add(PersistenceCookie.run { it.toPersistenceCookie() })
                }
            }
        }

        // Stored only after the sync, replacing the previous set entirely.
        setLastWriteInCookies(newWritedCookies)
    }

    @Deprecated(message = "由原`setLoginCookie`迁移过来，后续会修改，ai review时请忽略")
    @Suppress("UnusedPrivateProperty")
    fun _setLoginCookie() {

        // This path writes each value to both the cookie domain and the environment URL. On each
        // target the ticket is written twice, once plain and once with HttpOnly.
        val cookieAttr: String = getCookieBaseInfo()
        val cookieURL:String? = getCookieURL()
        val cookieDomain: String? = CtripCookieManager.instance().cookieDomain

        val user = LoginUser.getInstance().getUserModel()
        // getLoginData already reports SUCCESS or LEGACY_DATA, so an empty ticket logs two
        // results, for example SUCCESS followed by TICKET_EMPTY.
        val (cticket, duid, udlStr) = getLoginData(user)
        if (!cticket.isNullOrEmpty()) {
            CtripCookieManager.instance().setCookie(cookieDomain, "$KEY_COOKIE_TICKET=$cticket;$cookieAttr")
            CtripCookieManager.instance().setCookie(
                cookieDomain,
                "$KEY_COOKIE_TICKET=$cticket;$cookieAttr;$KEY_COOKIE_HTTP_ONLY=true;"
            )
            CtripCookieManager.instance().setCookie(cookieDomain, "$KEY_COOKIE_DUID=$duid;$cookieAttr")
            CtripCookieManager.instance().setCookie(cookieDomain, "$KEY_COOKIE_IS_NON_USER=false;$cookieAttr")

            CtripCookieManager.instance().setCookie(cookieURL, "$KEY_COOKIE_TICKET=$cticket;$cookieAttr")
            CtripCookieManager.instance().setCookie(
                cookieURL,
                "$KEY_COOKIE_TICKET=$cticket;$cookieAttr;$KEY_COOKIE_HTTP_ONLY=true;$KEY_COOKIE_SECURE=true"
            )
            CtripCookieManager.instance().setCookie(cookieURL, "$KEY_COOKIE_DUID=$duid;$cookieAttr")
            CtripCookieManager.instance().setCookie(cookieURL, "$KEY_COOKIE_IS_NON_USER=false;$cookieAttr")

            if (!udlStr.isNullOrEmpty()) {
                CtripCookieManager.instance().setCookie(
                    cookieDomain,
                    "$KEY_COOKIE_UDL=$udlStr;$cookieAttr;$KEY_COOKIE_HTTP_ONLY=true;$KEY_COOKIE_SECURE=true"
                )
                CtripCookieManager.instance().setCookie(
                    cookieURL,
                    "$KEY_COOKIE_UDL=$udlStr;$cookieAttr;$KEY_COOKIE_HTTP_ONLY=true;$KEY_COOKIE_SECURE=true"
                )
            } else {
                // With no UDL, any UDL cookie left from an earlier session is expired instead of
                // being kept.
                handleUDLNULL()
            }
            // Here the sync runs on a new thread, whereas setLoginCookie syncs on the caller's
            // thread through withCookieUpdate.
            val thread: Thread = object : Thread() {
                override fun run() {
                    syncCookie()
                }
            }
            thread.start()
        } else {
            reportCookieResult(CookieResult.TICKET_EMPTY)
        }
    }

    /**
     * A non-null user model supplies ticket, duid and udl even if those fields are null. Only a
     * null model falls back to the BaseInfoProvider values.
     */
    private fun getLoginData(loginData: LoginData?): Triple<String?, String?, String?> {
        // 新登录态：直接取用户数据
        if (loginData != null) {
            reportCookieResult(CookieResult.SUCCESS)
            return Triple(loginData?.ticket, loginData?.duid, loginData?.udl)
        }
        // 老数据：从BaseInfoProvider读取
        val baseInfoProvider: BaseInfoProvider = FoundationLibConfig.getBaseInfoProvider()
        reportCookieResult(CookieResult.LEGACY_DATA)
        return Triple(baseInfoProvider.userAuth, baseInfoProvider.duid, baseInfoProvider.udl)
    }

    /**
     * 双鉴权-traceDoubleAuth
     */
    fun traceDoubleAuth() {
        val tags: MutableMap<String, String> = HashMap()
        val rootMessageId = getRootMessageId()
        tags["rootMsgId"] = rootMessageId ?: ""
        UBTLogUtil.logDevTrace("o_login_cookie_double_auth_reset", tags)
        UBTLogUtil.logMetric("m_login_cookie_double_auth_reset", 0, null)
        // Reset so that a later trace without a new setRootMessageId reports an empty id.
        setRootMessageId("")

        // 记录Cookie鉴权跟NativeAuth鉴权不同问题
        recordDiffAuth()
    }

    /**
     * Reads the cticket value from the cookies for a fixed gateway URL and compares it, ignoring
     * case, with LoginUser's ticket. A metric with both values is logged only when the cookie
     * value is found, non-empty and different. Any exception is printed and swallowed.
     */
    private fun recordDiffAuth() {
        try {
            val ticket = LoginUser.getInstance().getTicket()
            val cookie: String? = CtripCookieManager.instance().getCookie("https://m.travel.example/restapi/passport/gateway/13775/getUserSummaryInfo")
            if (!StringUtil.emptyOrNull(cookie) && cookie!!.contains(KEY_COOKIE_TICKET + "=")) {
                val items = cookie.split(";")
                if (items.isNotEmpty()) {
                    var isFound = false
                    var ticketStr = ""
                    for (s in items) {
                        // Trimming is needed because split(";") keeps the spaces. For example
                        // "a=1; cticket=XYZ" yields " cticket=XYZ", which trims to "cticket=XYZ",
                        // and substring(8) gives "XYZ". The first match wins.
                        if (s.trim().startsWith(KEY_COOKIE_TICKET + "=")) {
                            ticketStr = s.trim().substring(8)
                            isFound = true
                            break
                        }
                    }
                    if (isFound && !StringUtil.emptyOrNull(ticketStr) && !ticketStr.equals(ticket, ignoreCase = true)) {
                        val map = hashMapOf(KEY_NATIVE_AUTH to ticket, KEY_COOKIE_AUTH to ticketStr)
                        UBTLogUtil.logMetric("m_cookie_auth_difference_after_reset", 1, map)
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun getCookieURL(): String {
        return if (Env.isProductEnv()) PRO_COOKIE_URL else DEV_COOKIE_URL
    }

    /**
     * Max-Age=0 with an empty value expires the UDL cookie on both the cookie domain and the
     * environment URL.
     */
    private fun handleUDLNULL() {
        CtripCookieManager.instance()
            .setCookie(
                CtripCookieManager.instance().cookieDomain,
                "$KEY_COOKIE_UDL=;" + getCookieBaseInfo() + ";$KEY_COOKIE_HTTP_ONLY=true;$KEY_COOKIE_SECURE=true;Max-Age=0"
            )
        CtripCookieManager.instance()
            .setCookie(
                getCookieURL(),
                "$KEY_COOKIE_UDL=;" + getCookieBaseInfo() + ";$KEY_COOKIE_HTTP_ONLY=true;$KEY_COOKIE_SECURE=true;Max-Age=0"
            )
    }

    /**
     * Flushes the store, then logs the cookies for three targets: the cookie domain,
     * PRO_MCTRIP_COOKIE_DOMAIN and the environment URL. It runs on whatever thread calls it.
     */
    private fun syncCookie() {
        CtripCookieManager.instance().syncCookie()

        val logParams = mutableMapOf<String, String?>()
        logParams["cookie"] = CtripCookieManager.instance().getCookie(CtripCookieManager.instance().cookieDomain)
        logParams["cookie_mctrip"] = CtripCookieManager.instance().getCookie(PRO_MCTRIP_COOKIE_DOMAIN)
        logParams["cookie_https"] = CtripCookieManager.instance()
            .getCookie(getCookieURL())
        UBTLogUtil.logDevTrace("o_httpCookie_set", logParams)
    }


    /**
     * 清空Cookie
     */
    fun clearCookie() {
        // The stored last-written set is not cleared here, so the same cookies are expired again
        // on the next login or clear.
        withCookieUpdate {
            resetCookies(getLastWriteInCookies())
        }
    }

    /**
     * Each recorded cookie is expired with its own resetCookieStr, skipping those without a
     * domain. The fixed legacy reset always follows, even when the set is empty.
     */
    private fun resetCookies(cookies: Set<PersistenceCookie>) {
        cookies.forEach {
            if (!it.domain.isNullOrEmpty()) {
                CtripCookieManager.instance().setCookie(it.domain, it.resetCookieStr)
            }
        }

        resetHistoryCookies()
    }

    /**
     * 处理历史数据
     */
    private fun resetHistoryCookies() {
        // 清除历史cookie
        val cookieDomain: String? = CtripCookieManager.instance().cookieDomain
        // Every name below is expired on both targets. The ticket is expired in two variants,
        // plain and HttpOnly plus Secure, matching the two ways it is written.
        val cookieURL: String? = getCookieURL()

        val baseInfo = getCookieBaseInfo()
        val ticketStr = "$KEY_COOKIE_TICKET=;$baseInfo;Max-Age=0"
        CtripCookieManager.instance().setCookie(cookieDomain, ticketStr)
        CtripCookieManager.instance().setCookie(cookieURL,  ticketStr)

        val ticketHttpStr = "$KEY_COOKIE_TICKET=;$baseInfo;$KEY_COOKIE_HTTP_ONLY=true;$KEY_COOKIE_SECURE=true;Max-Age=0"
        CtripCookieManager.instance().setCookie(cookieDomain, ticketHttpStr)
        CtripCookieManager.instance().setCookie(cookieURL,  ticketHttpStr)

        val duidStr = "$KEY_COOKIE_DUID=;$baseInfo;Max-Age=0"
        CtripCookieManager.instance().setCookie(cookieDomain, duidStr)
        CtripCookieManager.instance().setCookie(cookieURL,  duidStr)

        val isNonUserStr = "$KEY_COOKIE_IS_NON_USER=false;$baseInfo;Max-Age=0"
        CtripCookieManager.instance().setCookie(cookieDomain, isNonUserStr)
        CtripCookieManager.instance().setCookie(cookieURL,  isNonUserStr)

        val udlStr = "$KEY_COOKIE_UDL=;$baseInfo;$KEY_COOKIE_HTTP_ONLY=true;$KEY_COOKIE_SECURE=true;Max-Age=0"
        CtripCookieManager.instance().setCookie(cookieDomain, udlStr)
        CtripCookieManager.instance().setCookie(cookieURL,  udlStr)
    }

    @Deprecated(message = "由原`clearCookie`迁移过来，后续会修改，ai review时请忽略")
    fun _clearCookie() {
        // Expires the same fixed group as resetHistoryCookies but ignores the recorded set, then
        // syncs on a new thread.
        val cookieAttr: String = getCookieBaseInfo()
        val cookieURL: String? = getCookieURL()
        val cookieDomain: String? = CtripCookieManager.instance().cookieDomain
        CtripCookieManager.instance().setCookie(cookieDomain, "$KEY_COOKIE_TICKET=;$cookieAttr;Max-Age=0")
        CtripCookieManager.instance().setCookie(
            cookieDomain,
            "$KEY_COOKIE_TICKET=;$cookieAttr;$KEY_COOKIE_HTTP_ONLY=true;;Max-Age=0"
        )
        CtripCookieManager.instance().setCookie(cookieDomain, "$KEY_COOKIE_DUID=;$cookieAttr;Max-Age=0")
        CtripCookieManager.instance()
            .setCookie(cookieDomain, "$KEY_COOKIE_IS_NON_USER=false;$cookieAttr;Max-Age=0")
        CtripCookieManager.instance().setCookie(cookieURL, "$KEY_COOKIE_TICKET=;$cookieAttr;Max-Age=0")
        CtripCookieManager.instance().setCookie(
            cookieURL,
            "$KEY_COOKIE_TICKET=;$cookieAttr;$KEY_COOKIE_HTTP_ONLY=true;$KEY_COOKIE_SECURE=true;Max-Age=0"
        )
        CtripCookieManager.instance().setCookie(cookieURL, "$KEY_COOKIE_DUID=;$cookieAttr;Max-Age=0")
        CtripCookieManager.instance().setCookie(cookieURL, "$KEY_COOKIE_IS_NON_USER=false;$cookieAttr;Max-Age=0")
        handleUDLNULL()
        val thread: Thread = object : Thread() {
            override fun run() {
                syncCookie()
            }
        }
        thread.start()
    }

    /**
     * Being inline, the action runs in the caller's frame. The finally makes syncCookie run
     * whether the action completes or throws, and an exception still propagates afterwards.
     */
    private inline fun withCookieUpdate(action: () -> Unit) {
        try {
            action.invoke()
        } finally {
            syncCookie()
        }
    }

    private fun reportCookieResult(result: CookieResult) {
        UBTLogUtil.logDevTrace("d_sync_login_cookie_result", mutableMapOf("result" to result.toString()))
    }

    /**
     * SUCCESS and LEGACY_DATA are reported only from getLoginData; TICKET_EMPTY is reported from
     * both login paths.
     */
    enum class CookieResult {
        SUCCESS, // 成功
        TICKET_EMPTY, // 鉴权为空
        LEGACY_DATA // 走老数据
    }

    private fun getRootMessageId(): String? {
        return rootMsgId
    }

    fun setRootMessageId(rootMsgId: String) {
        this.rootMsgId = rootMsgId
    }

    fun isDoubleAuth(): Boolean {
        return doubleAuth
    }

    fun setDoubleAuth(doubleAuth: Boolean) {
        this.doubleAuth = doubleAuth
    }
}
