/*
 * A payment Exception that also carries a bottomMsg string beside its detail message.
 */
package ctrip.android.pay.foundation.exception

class CtripPayNeedAlertException(detailMessage: String, val bottomMsg: String) : Exception(detailMessage)
