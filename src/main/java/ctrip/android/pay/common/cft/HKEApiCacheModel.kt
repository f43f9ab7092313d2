/*
 * Holds values exchanged with the HKE certificate interfaces and resolves user info from the
 * in-memory userInfo field, from encryptedUserInfo parsed as JSON, or from a string persisted in
 * CTStorage. Stored entries use the rn_payment_middle_plat domain and a key suffixed with the
 * current user id, so saveUserInfo and getStorageUserInfo only meet for the same logged-in user.
 * saveUserInfo writes the raw string and leaves the in-memory fields unchanged.
 */
package ctrip.android.pay.common.cft

import android.text.TextUtils

import com.alibaba.fastjson.JSON

import ctrip.android.basebusiness.db.CTStorage
import ctrip.android.pay.common.cft.net.model.RiskAndPwdInfo
import ctrip.android.pay.common.cft.net.model.UserInfo
import ctrip.android.pay.foundation.util.ViewUtil
import ctrip.business.ViewModel
import ctrip.foundation.config.AppInfoConfig

/**
 * HKE 接口相关的缓存Model
 */
class HKEApiCacheModel : ViewModel() {
    // 证书随机字符串
    var certificateRandom: String? = null
    // 签名值
    var sinatureValue: String? = null
    // 缓存唯一标识
    var cacheUniqueId: String? = null
    // 加密的密钥
    var encryptedKey: String? = null
    // 用户信息
    var userInfo: UserInfo? = null
    // 用户信息，加密
    var encryptedUserInfo: String? = null
    // 交易信息
    var tradeContent:String? = null
    // vChain 令牌
    var vChainToken:String? = null
    // 安全验证相关
    var riskAndPwdInfos: List<RiskAndPwdInfo>? = null

    var requestId:String? = null

    /**
     * 获取用户信息
     */
    fun getUserInfoV2(): UserInfo? {
        // The first successful parse is cached in userInfo, so later calls skip parsing even if
        // encryptedUserInfo changes afterwards.
        if (userInfo != null) {
            return userInfo
        } else {
            if (TextUtils.isEmpty(encryptedUserInfo)) return null
            // A parse failure is swallowed and leaves userInfo null, so every later call retries
            // the parse and ends at the null return below.
            try {
                userInfo = JSON.parseObject(ViewUtil.checkString(encryptedUserInfo), UserInfo::class.java)
                return userInfo
            } catch (e: Exception) {
            }
        }
        return null
    }

    fun saveUserInfo(userInfo: String?) {
        if (TextUtils.isEmpty(userInfo))return
        CTStorage.getInstance().set(
                "rn_payment_middle_plat", "encryptedUserInfo:${AppInfoConfig.getUserId()}", userInfo,
                -1
        )
    }

    /**
     * 从本地缓存中获取用户信息
     */
    fun getStorageUserInfo(): UserInfo? {
        var userInfoStr: String? = ""
        userInfoStr = CTStorage.getInstance().get(
                "rn_payment_middle_plat", "encryptedUserInfo:${AppInfoConfig.getUserId()}", ""
        )

        if (TextUtils.isEmpty(userInfoStr))return null

        var userInfo: UserInfo? = null
        try {
            // The parsed result is returned directly and is never assigned to the userInfo field.
            userInfo = JSON.parseObject(ViewUtil.checkString(userInfoStr), UserInfo::class.java)
        } catch (e: Exception) {
            return null
        }
        return userInfo
    }
}
