package ctrip.android.pay.presenter

/**
 * Lets callers reset the reference ID without knowing the concrete component.
 */
interface IVCodeClearable {
    /**
     * @see 清除验证码发送组件的 ReferenceID
     */
    fun clearReferenceID()
}
