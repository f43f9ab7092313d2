/*
 * Handles H5 business calls: for business code "100011" it forwards the page's JSON parameters to
 * the bus target "call/consultwidget" and reports the asynchronous reply back to the page. Other
 * codes are left to the superclass.
 */
package ctrip.android.call.plugin;

import android.app.Activity;

import androidx.fragment.app.Fragment;

import ctrip.android.bus.Bus;
import ctrip.android.bus.BusObject;
import ctrip.android.view.h5.plugin.H5BusinessJob;
import ctrip.foundation.FoundationContextHolder;
import ctrip.foundation.ProguardKeep;

import org.json.JSONException;
import org.json.JSONObject;

@ProguardKeep
public class H5CallBusinessJob extends H5BusinessJob {
    private static final String BusinessCode_Call_ConsultWidget = "100011";

    public H5CallBusinessJob() {
    }

    @Override
    public void doBusinessJob(String businessCode, Fragment fragment, JSONObject jsonObject, BusinessResultListener businessResultListener) {
        // The superclass runs for every business code before this class checks for its own.
        super.doBusinessJob(businessCode, fragment, jsonObject, businessResultListener);

        if (BusinessCode_Call_ConsultWidget.equals(businessCode)) {
            // A null parameter object fails at once with an empty JSON result, and the bus is not
            // called.
            if (jsonObject == null) {
                businessResultListener.businessResult(eBusinessResultCode.BusinessResultCode_Faild,  new JSONObject(),  "Param JsonObject Cant be Empty");
                return;
            }
            Activity activity = null;
            // Without a fragment the current foreground activity is used; a detached fragment's
            // getActivity returns null, which is passed on as is.
            if(fragment == null) {
                activity = FoundationContextHolder.getCurrentActivity();
            }else {
                activity = fragment.getActivity();
            }
            showConsultWidget(activity, jsonObject.toString(), businessResultListener);
        }
    }

    private void showConsultWidget(Activity activity, final String extendData,
                                   final BusinessResultListener businessResultListener) {
        BusObject.AsyncCallResultListener listenerCallBack = new BusObject.AsyncCallResultListener() {

            @Override
            public void asyncCallResult(String callbackMsg, Object... args) {
                JSONObject jsonData = new JSONObject();
                try {
                    jsonData.put("result", callbackMsg);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                businessResultListener.businessResult(H5BusinessJob.eBusinessResultCode.BusinessResultCode_Sucess, jsonData, null);
            }
        };
        Bus.asyncCallData(activity, "call/consultwidget", listenerCallBack, extendData);
    }
}
