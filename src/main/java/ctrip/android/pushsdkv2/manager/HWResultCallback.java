/*
 * Hands the Huawei SDK's asynchronous token result to StorageUtil, which keeps one token per
 * channel prefix; the stored value is the HW prefix followed by the raw token.
 */
package ctrip.android.pushsdkv2.manager;

import com.huawei.hms.support.api.client.ResultCallback;
import com.huawei.hms.support.api.push.TokenResult;

import ctrip.android.pushsdk.PushSDK;
import ctrip.android.pushsdkv2.PushClient;
import ctrip.android.pushsdkv2.utils.StorageUtil;

/**
 * Stores the Huawei token that HWPushManager's token request hands back.
 */
public class HWResultCallback implements ResultCallback<TokenResult> {
    @Override
    public void onResult(TokenResult result) {
        // A null, missing or empty token is dropped, so a failed request leaves the stored HW
        // token as it was; StorageUtil also skips the save if PushSDK has no context yet.
        if (result != null && result.getToken() != null && !result.getToken().isEmpty()) {
            StorageUtil.savePushToken(PushSDK.getContext(), PushClient.HW_PREFIX + result.getToken(), PushClient.HW_PREFIX);
        }
    }
}
