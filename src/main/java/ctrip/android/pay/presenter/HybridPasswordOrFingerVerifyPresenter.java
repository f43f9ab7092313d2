/*
 * Adapts the shared password-or-fingerprint verification flow for an H5 caller. The caller's
 * "reason" and "pwdreason" JSON fields become the fingerprint and password hints. Each outgoing
 * result is stamped with a business type and platform. The result is then handed to the URI
 * manager's H5 callback together with the listener supplied at construction.
 */
package ctrip.android.pay.presenter;

import android.content.Context;

import ctrip.android.pay.foundation.init.CtripPayInit;
import ctrip.android.pay.foundation.util.PayResourcesUtil;
import ctrip.android.pay.paybase.utils.uri.PayBusinessResultListener;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class HybridPasswordOrFingerVerifyPresenter extends PasswordOrFingerVerifyPresenter {

    /**
     * Assigned only after super() returns, so it is still null while the base constructor calls
     * parseInParams; it is first read in resultCallback.
     */
    private PayBusinessResultListener mListener;

    // 业务码
    public static final String BUSINESS_CODE_GET_PAY_PASSWORD = "12000";

    public HybridPasswordOrFingerVerifyPresenter(Context context, JSONObject jsonObject, PayBusinessResultListener businessResultListener) {
        super(context, jsonObject);
        mListener = businessResultListener;
    }

    @Override
    public HashMap<String, Object> parseInParams(JSONObject jsonObject) {
        // Returning null or an empty map leaves the base class's resource-default hints in place.
        if (jsonObject == null) {
            return null;
        }
        HashMap<String, Object> result = new HashMap<>();
        try {
            // Absent keys are left out of the map; the base class then reads null for them and
            // substitutes its default hint text.
            if (!jsonObject.isNull("reason")) {
                result.put("fingerText", PayResourcesUtil.INSTANCE.getStringFromJson(jsonObject, "reason"));
            }
            if (!jsonObject.isNull("pwdreason")) {
                result.put("passwordText", PayResourcesUtil.INSTANCE.getStringFromJson(jsonObject, "pwdreason"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    public void putParamsToOutJsonObject(JSONObject resultData) {
        if (resultData == null) return;
        try {
            // Runs from the base class's resultCallbackToBU just before resultCallback, so every
            // result handed to H5 carries these two fields.
            resultData.put("businessType", BUSINESS_CODE_GET_PAY_PASSWORD);
            resultData.put("platform", 2);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 返回结果给H5
     *
     * @param resultData 返回给h5
     */
    @Override
    public void resultCallback(JSONObject resultData) {
        CtripPayInit.INSTANCE.getUriManager().callBackToH5(resultData, mListener);
    }
}
