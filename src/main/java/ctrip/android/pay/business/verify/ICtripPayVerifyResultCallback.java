package ctrip.android.pay.business.verify;

import org.json.JSONObject;

/**
 * Receives the result JSON of a verification (password, biometric, set-password) that
 * PayBusinessUtil opened over the paymentVerify Bus.
 */
public interface ICtripPayVerifyResultCallback {
    void onVerifyResult(JSONObject resultJson);
}
