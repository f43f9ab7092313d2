/* Stand-in for the QQ wallet open pay SDK (com.tencent.mobileqq.openpay), a wallet app that can't
 * be had: the answer the wallet sends back. */
package com.tencent.mobileqq.openpay.data.base;

public class BaseResponse {
    public int retCode = -1;
    public String retMsg = "";

    public boolean isSuccess() {
        return retCode == 0;
    }
}
