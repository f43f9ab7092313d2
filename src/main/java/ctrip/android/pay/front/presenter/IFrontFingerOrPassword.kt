/*
 * Contract for a front-payment verification view: it supplies a bottom view, title and right-title
 * text with optional click actions, and the fingerprint or password verifier.
 */
package ctrip.android.pay.front.presenter

import android.view.View
import ctrip.android.pay.verify.IPayVerify

interface IFrontFingerOrPassword {

    fun getBottomView(): View?

    /**
     * 设置标题
     */
    fun getTitleInfo(): Pair<CharSequence, (() -> Unit)?>?

    /**
     * 标题右侧文案
     */
    fun getTitleRightInfo(): Pair<CharSequence, (() -> Unit)?>?

    /**
     * 指纹或密码
     */
    fun getVerifyClass():IPayVerify?

}
