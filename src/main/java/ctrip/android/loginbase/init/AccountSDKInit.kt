/*
 * Holds an optionally installed provider of locale and failure text; accountInitProvider returns
 * it, or falls back to the interface's companion when initAccountSDK was never called.
 */
package ctrip.android.loginbase.init

object AccountSDKInit {

    var accountInit: IAccountSDKProvider? = null
        private set

    fun initAccountSDK(accountInit: IAccountSDKProvider) {
        this.accountInit = accountInit
    }

    @JvmStatic
    val accountInitProvider: IAccountSDKProvider
        get() = accountInit ?: IAccountSDKProvider

    interface IAccountSDKProvider {

        /**
         * The companion implements the interface with only its default methods, so it serves as
         * the fallback provider.
         */
        companion object : IAccountSDKProvider

        /**
         * 多语言code
         * 样张：zh-CN
         */
        fun getLocale(): String = "zh-CN"

        /**
         * 接口返回失败的通用文案，登录sdk依赖
         */
        fun getFailureCommonMessage(): String = "网络错误，请稍后重试"

    }

}
