/*
 * Contract for a brand-specific fingerprint identifier. identifyFinger takes whether a password
 * fallback is allowed, a hint and whether back is allowed. Results reach the
 * FingerIdentifyListener given to setOnFinishListener. Implementations also report enabled and
 * registered state, cancel identification, and hold a cancel-on-stop flag that can be reset to its
 * default.
 */
package ctrip.android.pay.business.verify.fingeridentify

import android.content.Context

interface IBrandFingerIdentify {

    fun setOnFinishListener(fingerIdentifyListener: FingerPass.FingerIdentifyListener)

    fun identifyFinger(allowPassword: Boolean, hint: String?, isBackable: Boolean): Boolean

    /**
     * 根据Fragment层级判断，当前Fragment是否在instance之后加入到栈中
     */
    fun isDuplicatedContext(context: Context?): Boolean

    fun isFingerPassEnabled(): Boolean

    fun isFingerRegistered(): Boolean

    /**
     * 取消指纹识别
     */
    fun cancelIdentify(): Boolean

    fun isCallCancelOnStop(): Boolean

    fun setCallCancelOnStop(value: Boolean)

    /**
     * Restores the cancel-on-stop flag to the default chosen by the implementation.
     */
    fun setCallCancelOnStopDefalutValue();

}
