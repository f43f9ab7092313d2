/* Stand-in for the QQ wallet open pay SDK (com.tencent.mobileqq.openpay): the app's handle on the
 * wallet. */
package com.tencent.mobileqq.openpay.api;

import android.content.Intent;

import com.tencent.mobileqq.openpay.data.pay.PayApi;

public interface IOpenApi {
    boolean execApi(PayApi api);

    boolean isMobileQQSupportApi(String api);

    boolean handleIntent(Intent intent, IOpenApiListener listener);
}
