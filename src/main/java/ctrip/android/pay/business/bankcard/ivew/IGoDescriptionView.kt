/*
 * View contract that adds starting and closing a loading indicator to IView.
 */
package ctrip.android.pay.business.bankcard.ivew

interface IGoDescriptionView : IView{
    // 开始loading
    fun startLoading()
    // 关闭loading
    fun closeLoading()
}
