/* Stand-in for the UnionPay payment SDK (com.unionpay), a bank wallet app that can't be had:
 * the answer of an SE (phone maker) pay query. */
package com.unionpay;

import android.os.Bundle;

public interface UPQuerySEPayInfoCallback {
    void onResult(String seName, String seType, int cardNumbers, Bundle reserved);

    void onError(String seName, String seType, String errorCode, String errorDesc);
}
