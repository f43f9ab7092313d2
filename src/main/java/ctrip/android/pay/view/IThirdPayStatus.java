/*
 * Callback that receives the integer result code of a third-party payment.
 */
package ctrip.android.pay.view;

public interface IThirdPayStatus {

    void onThirdPayResponseReceived(int resultCode);
}
