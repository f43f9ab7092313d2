package ctrip.android.pay.view.hybrid.job;

import android.app.Activity;

import androidx.fragment.app.Fragment;

import ctrip.android.basebusiness.eventbus.CtripEventBus;
import ctrip.android.pay.paybase.utils.uri.PayBusinessResultListener;
import ctrip.android.pay.utils.PayEventModel;

import org.json.JSONObject;

/**
 * @功能：H5通知设置密码引导结束
 */
public class CloseGuideSetPWDJob extends AbstractJob {
    public CloseGuideSetPWDJob(Fragment fragment) {
        super(fragment);
    }

    public CloseGuideSetPWDJob(Activity activity) {
        super(activity);
    }

    @Override
    public void doJob(JSONObject params, PayBusinessResultListener listener) {
        // The event is posted only when hosted by a CtripBaseActivity. params and listener are
        // ignored, and the listener is never called.
        if (h5Container != null) {
            CtripEventBus.post(new PayEventModel("SETPWD_FINISH"));
        }
    }
}
