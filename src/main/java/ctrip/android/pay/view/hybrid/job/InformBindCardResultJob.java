/*
 * Forwards a bind-card result sent by a hybrid page to the fast-pay activity. doJob looks up that
 * activity class by name and fills a BindToPayModel from six request keys. It then starts the
 * activity with the model as the "EXTRA_BIND_TO_PAY_MODEL" extra. The listener is never called.
 */
package ctrip.android.pay.view.hybrid.job;

import android.app.Activity;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import ctrip.android.pay.business.viewmodel.BindToPayModel;
import ctrip.android.pay.foundation.util.PayLogUtil;
import ctrip.android.pay.paybase.utils.uri.PayBusinessResultListener;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 将Hybrid传入的绑卡结果回传给闪付页面
 */
public class InformBindCardResultJob extends AbstractJob {

    /**
     * These are the request keys read into the model; note that KEY_CARD_RECARDID maps to
     * "cardRecordId".
     */
    public static final String KEY_TOKEN = "token";
    public static final String KEY_PWD = "pwd";
    public static final String KEY_CARD_RECARDID = "cardRecordId";
    public static final String KEY_SCENE = "scene";
    public static final String KEY_VERIFY_TYPE = "verifytype";
    public static final String KEY_STATUS = "status";

    public InformBindCardResultJob(Fragment fragment) {
        super(fragment);
    }

    public InformBindCardResultJob(Activity activity) {
        super(activity);
    }

    @Override
    public void doJob(JSONObject object, PayBusinessResultListener listener) {
        try {
            Intent intent = new Intent();
            // The class is resolved by name at run time. If it cannot be found, the job logs a dev
            // trace and starts nothing.
            Class<?> aClass = Class.forName("ctrip.android.pay.fastpay.sdk.FastPayActivity");
            intent.setClass(h5Container, aClass);
            // CLEAR_TOP with SINGLE_TOP reuses an existing instance in the task and removes the
            // activities above it, instead of stacking a new one.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            BindToPayModel model = new BindToPayModel();
            try {
                model.scene = object.getInt(KEY_SCENE);
                model.verifyType = object.getInt(KEY_VERIFY_TYPE);
                model.status = object.getInt(KEY_STATUS);
                model.token = object.getString(KEY_TOKEN);
                model.pwd = object.getString(KEY_PWD);
                model.cardRecordId = object.getString(KEY_CARD_RECARDID);
            } catch (JSONException e) {
                e.printStackTrace();
                // A missing or non-convertible key aborts the job, so the activity never receives
                // a partly filled model.
                return;
            }
            intent.putExtra("EXTRA_BIND_TO_PAY_MODEL", model);
            h5Container.startActivity(intent);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            PayLogUtil.logExceptionWithDevTrace(e, "o_pay_exception_FastPayActivity_not_found");
        }
    }
}
