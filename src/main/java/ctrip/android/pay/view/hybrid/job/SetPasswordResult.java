/*
 * Returns a set-password result from a hybrid page to the pay activity. It reuses the bind-card
 * extra key "real_name_bind_card_result" for the code and registers a new proxy implementation in
 * PayDataStore, as the real-name bind-card job does.
 */
package ctrip.android.pay.view.hybrid.job;

import android.app.Activity;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import ctrip.android.pay.business.activity.CtripPayActivity;
import ctrip.android.pay.foundation.data.PayDataStore;
import ctrip.android.pay.paybase.utils.uri.PayBusinessResultListener;
import ctrip.android.pay.view.activity.CtripPayActivityImpl;

import org.json.JSONException;
import org.json.JSONObject;

public class SetPasswordResult extends AbstractJob {

    public SetPasswordResult(Fragment fragment) {
        super(fragment);
    }

    public SetPasswordResult(Activity activity) {
        super(activity);
    }

    @Override
    public void doJob(JSONObject object, PayBusinessResultListener listener) {
        if (object == null) return;
        // Stays -1 when "resultCode" is missing or not numeric; the activity is still started with
        // that value.
        int result = -1;
        try {
            result = object.getInt("resultCode");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Intent intent = new Intent();
        intent.setClass(h5Container, CtripPayActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // The receiving activity sees this code under the same key as a real-name bind-card
        // result.
        intent.putExtra("real_name_bind_card_result", result);
        CtripPayActivityImpl activity = new CtripPayActivityImpl();
        PayDataStore.putValue(activity.getClass().getName(), activity);
        intent.putExtra("ACTIVITY_PROXY_CLASS_NAME", activity.getClass().getName());
        h5Container.startActivity(intent);
    }
}
