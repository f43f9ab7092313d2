/*
 * Pairs a scan-pay request URL with an optional card record ID.
 */
package ctrip.android.pay.scan.viewmodel

import ctrip.business.ViewModel

data class ScanPayRequest(val requestURL: String, val cardRecordID: String?): ViewModel() {

}
