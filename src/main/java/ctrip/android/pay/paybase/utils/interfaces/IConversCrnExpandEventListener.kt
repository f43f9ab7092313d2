/*
 * Callbacks a React Native page host uses to report page errors and display completion.
 */
package ctrip.android.pay.paybase.utils.interfaces

interface IConversCrnExpandEventListener {
    /**
     * RN 页面报错时的回调
     */
    fun setOnErrorExpandEventListener(
        errCode: Int,
        message: String?,
    )

    /**
     * RN 页面展示后的回调
     */
    fun setReactViewDisplayedExpandEventListener()
}
