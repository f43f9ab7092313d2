/*
 * Answers an H5 query about NFC on this device. It builds a JSON object telling whether NFC
 * hardware is present and whether it is switched on, read through an NFCHelper bound to the
 * hosting container, and returns it through the adapted H5 listener.
 */
package ctrip.android.pay.view.hybrid.job;

import android.app.Activity;

import ctrip.android.pay.foundation.util.H5Helper;
import ctrip.android.pay.view.nfc.util.NFCHelper;
import ctrip.android.view.h5.plugin.H5BusinessJob;
import ctrip.android.view.h5.view.H5Fragment;

import org.json.JSONException;
import ctrip.android.pay.paybase.utils.uri.PayBusinessResultListener;
import org.json.JSONObject;

public class NFCAvailableJob extends AbstractJob {

    public NFCAvailableJob(H5Fragment fragment) {
        super(fragment);
    }

    public NFCAvailableJob(Activity activity) {
        super(activity);
    }

    @Override
    public void doJob(JSONObject params, PayBusinessResultListener listener) {
        JSONObject result = new JSONObject();
        NFCHelper nfcHelper = new NFCHelper(h5Container);
        try {
            result.put("isSupportNFC", nfcHelper.isSupported());
            result.put("isOpeningNFC", nfcHelper.isEnable());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        H5Helper.callBackToH5(result, toH5Listener(listener));
    }
}
