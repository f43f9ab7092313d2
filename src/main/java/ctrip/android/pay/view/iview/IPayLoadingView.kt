/*
 * Pay view contract that starts and stops a loading indicator.
 */
package ctrip.android.pay.view.iview

public interface IPayLoadingView {

    /**
     * 开始loading
     */
    fun startLoading()

    /**
     * 关闭loading
     */
    fun stopLoading()
}
