/*
 * Adapts the pay module's CtripPayConfig to app services: URLs load in the pay fragment through
 * H5PayUtil, the three-argument openUri routes through CTRouter and ignores its title, and the
 * context and cached location come from foundation helpers. The H5 callback and the
 * Boolean-returning openUri are forwarded unchanged to uriImpl.
 */
package ctrip.android.payv2.view.sdk.ordinarypay

import android.content.Context

import androidx.fragment.app.Fragment

import ctrip.android.pay.foundation.init.CtripPayConfig
import ctrip.android.pay.foundation.init.CtripPayInit
import ctrip.android.pay.foundation.viewmodel.CTPayLocation
import ctrip.android.pay.paybase.utils.uri.IPayUriConfig
import ctrip.android.pay.paybase.utils.uri.PayBusinessResultCode
import ctrip.android.payv2.view.component.H5PayUtil
import ctrip.foundation.FoundationContextHolder
import ctrip.foundation.crouter.CTRouter

import org.json.JSONObject

/**
 * 支付配置实现，URI相关回调委托给uriImpl
 */
class CtripPayConfigImpl(val uriImpl: IPayUriConfig) : CtripPayConfig, IPayUriConfig {
    /**
     * 支付Fragment中打开一个URL页面
     */
    override fun openUrl(fragment: Fragment, url: String) {
        H5PayUtil.loadUrl(fragment, url)
    }

    /**
     * 使用URL路由方式跳转
     */
    override fun openUri(context: Context, uri: String, title: String) {
        CTRouter.openUri(context, uri)
    }

    /**
     * 返回FoundationContextHolder.getContext()
     */
    override fun getApplication(): Context {
        return FoundationContextHolder.getContext()
    }

    /**
     * 获取缓存的定位信息
     */
    override fun getCacheLocation(): CTPayLocation? {
        // The cached coordinate pair becomes a CTPayLocation, with the first value as the first
        // argument; the result is null when nothing is cached.
        return CtripPayInit.getCachedCoordinate()?.let {
            CTPayLocation(
                it.first.toDouble(), it.second.toDouble()
            )
        }
    }

    override fun <T> callBackToH5(businessResultCode: PayBusinessResultCode?, outObj: JSONObject?, listener: T?) {
        uriImpl.callBackToH5(businessResultCode, outObj, listener)
    }

    /**
     * Returns null, so no extra network fields are supplied.
     */
    override fun getNetWorkExtension(): LinkedHashMap<String, String>? {
        return null
    }

    override fun isLoadFromUrlOnPayCancel(): Boolean {
        return true
    }

    override fun openUri(context: Context, uri: String): Boolean? {
        return uriImpl.openUri(context, uri)
    }
}
