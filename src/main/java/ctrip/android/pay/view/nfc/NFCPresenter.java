/*
 * Runs NFC card reading for an H5 payment page as a lazily created singleton. startNFC stores the
 * H5 listener, registers this object for activity lifecycle callbacks and enables NFC dispatch on
 * the starting activity. Pausing and resuming that activity toggle dispatch, while a pause or
 * resume of any other activity, or an explicit stopListener, unregisters and discards the
 * singleton. readCard parses a discovered tag with EmvCardParser and reports a JSON result to the
 * stored listener.
 */
package ctrip.android.pay.view.nfc;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.IsoDep;
import android.os.Bundle;

import ctrip.android.pay.foundation.util.H5Helper;
import ctrip.android.pay.foundation.util.PayLogUtil;
import ctrip.android.pay.view.nfc.util.NFCHelper;
import ctrip.android.view.h5.plugin.H5BusinessJob;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class NFCPresenter implements Application.ActivityLifecycleCallbacks {
    private static NFCPresenter mNFCPresenter;
    private H5BusinessJob.BusinessResultListener mListener;
    private NFCHelper mNFCHelper;

    /**
     * Not synchronized; after stopListener clears the field, the next call builds a fresh instance
     * with no listener or helper.
     */
    public static NFCPresenter getInstants(){
        if(mNFCPresenter == null)
            mNFCPresenter = new NFCPresenter();
        return mNFCPresenter;
    }

    public void setListener(H5BusinessJob.BusinessResultListener mListener) {
        this.mListener = mListener;
    }

    private NFCPresenter(){ }

    public void startNFC(Activity activity, H5BusinessJob.BusinessResultListener listener){
        mListener = listener;
        // Unregistering first keeps repeated starts from registering the same object twice, which
        // would deliver every lifecycle event twice.
        activity.getApplication().unregisterActivityLifecycleCallbacks(mNFCPresenter);
        activity.getApplication().registerActivityLifecycleCallbacks(mNFCPresenter);
        mNFCHelper = new NFCHelper(activity);
        mNFCHelper.enableDispatch();
        PayLogUtil.payLogDevTrace("pay_nfc_start");
    }

    public static void stopListener(Activity activity) {
        // Dispatch is disabled only when the helper is bound to the given activity; unregistering
        // and clearing the singleton happen regardless.
        if(mNFCPresenter != null && mNFCPresenter.mNFCHelper != null && mNFCPresenter.mNFCHelper.getContext() != null && mNFCPresenter.mNFCHelper.getContext() == activity){
            mNFCPresenter.mNFCHelper.disableDispatch();
        }
        activity.getApplication().unregisterActivityLifecycleCallbacks(mNFCPresenter);
        mNFCPresenter = null;
    }

    /**
     * The error payload is {"result": 1}; success payloads built in readCard carry result 0.
     */
    private JSONObject resultCallBackError(){
        JSONObject json = new JSONObject();
        try {
            json.put("result", 1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return  json;
    }

    private void resultCallBack(JSONObject json){
        if (mListener != null)
            H5Helper.callBackToH5(json, mListener);
    }

    public void readCard(Intent intent){
        JSONObject resultJsonObject = new JSONObject();
        Tag mTag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
        IsoDep isoDep = IsoDep.get(mTag);
        // IsoDep.get returns null for tags without ISO-DEP support, which are reported as an error
        // at once without connecting.
        if (isoDep == null) {
            resultCallBack(resultCallBackError());
            return;
        } else {
            try {
                isoDep.connect();
                Provider provider = new Provider();
                provider.setTagCom(isoDep);
                EmvCardParser parser = new EmvCardParser(provider);
                HashMap<String, String> resultMap = parser.readEmvCard();
                // Both fields are required; a card yielding only one of them is reported as an
                // error.
                if (resultMap != null && resultMap.containsKey("cardNumber")  && resultMap.containsKey("expireDate")) {
                    resultJsonObject.put("cardNumber", resultMap.get("cardNumber"));
                    String expireData = resultMap.get("expireDate");
                    // The stored expiry is always four digits from the parser's regex, so both
                    // substrings are in range; for example "2512" becomes "12/25".
                    expireData = expireData.substring(2) + "/" + expireData.substring(0,2);
                    resultJsonObject.put("expireDate", expireData );
                    resultJsonObject.put("result", 0);
                } else {
                    resultJsonObject = resultCallBackError();
                }
                // Only whether each field was found is logged, never its value.
                HashMap<String, String> info = new HashMap<>();
                info.put("cardNumber", resultMap != null && resultMap.containsKey("cardNumber") ? "has":"has not");
                info.put("expireDate", resultMap != null && resultMap.containsKey("expireDate") ? "has":"has not");
                PayLogUtil.logDevTrace("pay_nfc_success",info);
            }catch (Exception e){
                PayLogUtil.payLogDevTrace("pay_nfc_fail");
                resultJsonObject = resultCallBackError();
                e.printStackTrace();
            } finally {
                // The connection is closed on success and failure alike; a close error is printed
                // and does not change the result already chosen.
                try {
                    isoDep.close();
                } catch (Exception closeException) {
                    closeException.printStackTrace();
                }
            }
            resultCallBack(resultJsonObject);
        }
    }


    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {

    }

    @Override
    public void onActivityResumed(Activity activity) {
        // Resuming the activity that started reading re-enables dispatch; any other activity
        // resuming tears the presenter down.
        if(mNFCHelper != null && activity == mNFCHelper.getContext()){
            mNFCHelper.enableDispatch();
        }else{
            stopListener(activity);
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        // Pausing the starting activity only suspends dispatch, keeping the presenter and listener
        // for its resume.
        if(mNFCHelper != null && activity == mNFCHelper.getContext()){
            mNFCHelper.disableDispatch();
        }else{
            stopListener(activity);
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
