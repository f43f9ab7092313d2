/*
 * Declares three layout type string constants and a provider interface that builds an ILottieView
 * from a context, a layout type key and a ViewStub.
 */
package ctrip.android.pay.paybase.utils.view

import android.content.Context
import android.view.ViewStub

/**
 * 返回ILottieView，支持加载动画和进行动画
 */

const val CTRIP_INTEGRAL = "ctrip_integral"
const val TAKE_SPEND = "take_spend"
const val LOADING = "loading"

interface ILottieViewProvider {
    fun createLottieView(
        context: Context?,
        layoutType: String?,
        viewStub: ViewStub?
    ): ILottieView?
}
