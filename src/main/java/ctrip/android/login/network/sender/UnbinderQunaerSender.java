/*
 * Sends an unbind request through the SOA HTTP helper, built either from a third-party type name
 * or from an open id, and turns the answer into a QunaerResponse for the caller. Both entry points
 * share one callback factory, so both requests are judged by the same rule.
 */
package ctrip.android.login.network.sender;

import ctrip.android.http.BaseHTTPRequest;
import ctrip.android.http.SOAHTTPHelperV2;
import ctrip.android.login.CtripLoginManager;
import ctrip.android.login.network.serverapi.UnbindQunaerApi;

/**
 * Unbinds the Qunar account from the logged-in user, by third-party type or by open id, and tells
 * the callback the outcome (QunaerBindStatus.SUCCESS when the service answers ReturnCode 0).
 */
public class UnbinderQunaerSender {

    public static void qunaerUnBindWithUID(String thirdPartTypeName, final CtripLoginManager.QunaerUnBindCallback callback) {
        SOAHTTPHelperV2.getInstance().sendRequest(new UnbindQunaerApi.QunaerUnBindWithUId(thirdPartTypeName),
                UnbindQunaerApi.QunaerUnBindResponse.class, newCallback(callback));
    }

    public static void qunaerUnBindWithOpenId(String openId, final CtripLoginManager.QunaerUnBindCallback callback) {
        SOAHTTPHelperV2.getInstance().sendRequest(new UnbindQunaerApi.QunaerUnBindWithOpenId(openId),
                UnbindQunaerApi.QunaerUnBindResponse.class, newCallback(callback));
    }

    /**
     * The callback is used without a null check, so callers must pass one.
     */
    private static SOAHTTPHelperV2.HttpCallback<UnbindQunaerApi.QunaerUnBindResponse> newCallback(final CtripLoginManager.QunaerUnBindCallback callback) {
        return new SOAHTTPHelperV2.HttpCallback<UnbindQunaerApi.QunaerUnBindResponse>() {
            @Override
            public void onSuccess(UnbindQunaerApi.QunaerUnBindResponse response) {
                // A null answer counts as failed, and so does any ReturnCode other than 0; the
                // service message is passed on whenever there is an answer.
                if (response != null && response.ReturnCode == 0) {
                    callback.onResponse(new CtripLoginManager.QunaerResponse(CtripLoginManager.QunaerBindStatus.SUCCESS, response.message));
                } else {
                    callback.onResponse(new CtripLoginManager.QunaerResponse(CtripLoginManager.QunaerBindStatus.FAILED, response != null ? response.message : ""));
                }
            }

            @Override
            public void onFailed(BaseHTTPRequest request, Exception exception) {
                // A transport failure carries an empty message, since there is no answer to read
                // one from.
                callback.onResponse(new CtripLoginManager.QunaerResponse(CtripLoginManager.QunaerBindStatus.FAILED, ""));
            }
        };
    }
}
