/*
 * Keeps the signed-in user in a process-wide singleton. The login data is loaded lazily from
 * LoginStorage once and then cached in memory, and a non-empty ticket counts as logged in. Saving
 * stores the data, sets the login cookie and posts a login event. Clearing wipes memory, storage
 * and cookies, then posts a logout event carrying the old ticket.
 */
package ctrip.android.loginbase.model.cache

import ctrip.android.basebusiness.eventbus.CtripEventCenter
import ctrip.android.loginbase.model.cookie.LoginCookieManager
import ctrip.android.loginbase.model.service.data.proguard.base.LoginData

import org.json.JSONObject

class LoginUser {

    /**
     * Set after the first storage read so that an absent user is not reloaded on every call;
     * clearCache resets it.
     */
    private var isInited = false
    private var mLoginData: LoginData? = null

    companion object {
        @Volatile
        private var instance: LoginUser? = null
        private const val KV_STORAGE_USER_CACHE = "kv_storage_user_cache"

        const val ACCOUNT_SDK_LOGIN_EVENT = "accountSdkLoginEvent"
        const val ACCOUNT_SDK_LOGOUT_EVENT = "accountSdkLogoutEvent"

        /**
         * Double-checked locking on the volatile field creates one instance even when the first
         * calls run concurrently.
         */
        fun getInstance(): LoginUser = instance ?: synchronized(this) {
            instance ?: LoginUser().also { instance = it }
        }
    }


    /**
     * 获取用户数据
     */
    fun getUserModel(): LoginData? {
        if (mLoginData == null && !isInited) {
            mLoginData = LoginStorage.decodeUserModel(LoginStorage.getDataFromStorage(KV_STORAGE_USER_CACHE))
            isInited = true
        }
        return mLoginData
    }

    /**
     * 是否登录
     */
    fun isLogin(): Boolean {
        // Loads from storage on first use, then reads the in-memory copy.
        return getUserModel()?.ticket?.isNotEmpty() == true
    }

    /**
     * 保存用户数据
     */
    fun saveToStorage(loginData: LoginData?) {
        // Data without a ticket is ignored, so any earlier logged-in user stays in place.
        if (loginData?.ticket.isNullOrEmpty()) {
            return
        }
        mLoginData = loginData

        LoginStorage.saveDataToStorage(KV_STORAGE_USER_CACHE, LoginStorage.encodeUserModel(loginData) ?: "")
    }

    /**
     * 获取用户Ticket
     */
    fun getTicket(): String = getUserModel()?.ticket ?: ""

    fun getDuid(): String = getUserModel()?.duid ?: ""

    fun getUdl(): String = getUserModel()?.udl ?: ""

    fun clearLocal() {
        // The ticket is read before clearing so the logout event still reports which session
        // ended.
        val ticket = getTicket()
        clearCache()
        clearCookie()
        postEvent(ACCOUNT_SDK_LOGOUT_EVENT, ticket)
    }

    fun clearCache() {
        isInited = false
        mLoginData = null
        LoginStorage.saveDataToStorage(KV_STORAGE_USER_CACHE, "")
    }

    /**
     * 需要清除CK
     */
    fun clearCookie() {
        LoginCookieManager.getInstance().clearCookie()
    }

    fun save(loginData: LoginData?) {
        saveToStorage(loginData)
        LoginCookieManager.getInstance().setLoginCookie()
        postEvent(ACCOUNT_SDK_LOGIN_EVENT, loginData?.ticket)
    }

    fun postEvent(eventName: String, ticket: String?) {
        val data = JSONObject().apply { put("auth", ticket) }
        CtripEventCenter.getInstance().sendMessage(eventName, data)
    }


}
