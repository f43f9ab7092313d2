/*
 * Tells the hybrid page whether the WeChat mark is present: resultCode is 1 when PayWechatUtil
 * reports it and 0 otherwise.
 */
package ctrip.android.pay.view.hybrid.job;

import android.app.Activity;

import androidx.fragment.app.Fragment;

import ctrip.android.pay.foundation.init.CtripPayInit;
import ctrip.android.pay.foundation.util.PayWechatUtil;
import ctrip.android.pay.paybase.utils.uri.PayBusinessResultListener;

import org.json.JSONException;
import org.json.JSONObject;

public class GetAwakeTypeJob extends AbstractJob {

    public GetAwakeTypeJob(Fragment fragment) {
        super(fragment);
    }

    public GetAwakeTypeJob(Activity activity) {
        super(activity);
    }

    @Override
    public void doJob(JSONObject object, PayBusinessResultListener listener) {
        // A null request is replaced with an empty object, so a result can still be written and
        // returned.
        if (object == null) {
            object = new JSONObject();
        }
        try {
            // The code is written into the request object itself, so every key the page sent is
            // echoed back alongside resultCode.
            object.put("resultCode", PayWechatUtil.INSTANCE.hasWeChatMark() ? 1 : 0);
            CtripPayInit.INSTANCE.getUriManager().callBackToH5(object, listener);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
