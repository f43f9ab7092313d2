/*
 * Factory that builds a new PayLottieImpl on each call with the given context, layout type and
 * stub; nothing is cached or reused.
 */
package ctrip.android.pay.common.remote

import android.content.Context
import android.view.ViewStub
import ctrip.android.pay.paybase.utils.view.ILottieView
import ctrip.android.pay.paybase.utils.view.ILottieViewProvider

class PayLottieProviderImpl : ILottieViewProvider {

    override fun createLottieView(context: Context?, layoutType: String?, viewStub: ViewStub?): ILottieView {
        return PayLottieImpl(context, layoutType, viewStub)
    }

}
