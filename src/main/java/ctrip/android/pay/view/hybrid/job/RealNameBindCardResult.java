/*
 * Passes a real-name bind-card result from a hybrid page back to the pay activity. doJob reads
 * five fields into intent extras and registers a new proxy implementation in PayDataStore under
 * its class name. That same name is passed as "ACTIVITY_PROXY_CLASS_NAME". The listener is not
 * used.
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

public class RealNameBindCardResult extends AbstractJob {

    public RealNameBindCardResult(Fragment fragment) {
        super(fragment);
    }

    public RealNameBindCardResult(Activity activity) {
        super(activity);
    }

    @Override
    public void doJob(JSONObject object, PayBusinessResultListener listener) {
        if (object == null) return;
        // The defaults, -1 and empty strings, are kept for any field that could not be read.
        int result = -1;
        String pwd = "";
        String title = "";
        String cardNumber = "";
        String cardRecordId = "";
        // Reading stops at the first failing key. For example, if "title" is missing, bindResult
        // and pwd keep their values, title, card number and record id stay empty, and the activity
        // is still started.
        try {
            result = object.getInt("bindResult");
            pwd = object.getString("pwd");
            title = object.getString("title");
            cardNumber = object.getString("cardNumFirstAndLast");
            cardRecordId = object.getString("cardRecordId");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Intent intent = new Intent();
        intent.setClass(h5Container, CtripPayActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("real_name_bind_card_result", result);
        intent.putExtra("real_name_bind_card_pwd", pwd);
        intent.putExtra("real_name_bind_card_title", title);
        intent.putExtra("real_name_bind_card_num", cardNumber);
        intent.putExtra("real_name_bind_card_recard_id", cardRecordId);
        CtripPayActivityImpl activity = new CtripPayActivityImpl();
        // The class name serves both as the store key and as the extra value, so the two must stay
        // in step.
        PayDataStore.putValue(activity.getClass().getName(), activity);
        intent.putExtra("ACTIVITY_PROXY_CLASS_NAME", activity.getClass().getName());
        h5Container.startActivity(intent);
    }

}
