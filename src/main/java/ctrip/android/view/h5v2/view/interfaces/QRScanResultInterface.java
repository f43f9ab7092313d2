/*
 * Declares one callback that receives a QR scan result string.
 */
package ctrip.android.view.h5v2.view.interfaces;

public interface QRScanResultInterface {

	public void QRScanActivityScanWithResult(String result) ;
}
