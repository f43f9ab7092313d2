package ctrip.android.pay.business.openapi

/**
 * TripPayTask.middlePay passes the open-failure result here when a required argument is missing.
 */
interface IPayCallback {

    /**
     * @param data  回调信息
     *
     */
    fun onCallback(data: String?)

}
