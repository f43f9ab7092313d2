/*
 * Extends IPayUriConfig with an openUri overload that takes a title, page name and navigation bar
 * and loading options, a factory for a default interceptor, and the wallet RN module name and
 * path. PayUriManager uses the overload only when its impl is a PayUriConfig, and otherwise
 * returns false.
 */
package ctrip.android.pay.paybase.utils.uri

import android.content.Context

interface PayUriConfig:IPayUriConfig {
    /**
     * 初始化基于UriType操作的处理器
     */
    fun initDefaultUriInterceptor(): PayUriInterceptor?

    /**
     * 按指定参数打开页面
     */
    fun openUri(activity:Context?,  url: String?, title: String?, pageName: String?, isHideNavBar: Boolean?, isShowLoading: Boolean?, loadingTips: String?):Boolean?

    /**
     * 钱包RN页面的总项目名称
     */
    fun walletMoudleName(): String?

    /**
     * 钱包RN页面的路径
     */
    fun walletHybirdPath(): String?
}
