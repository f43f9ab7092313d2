/*
 * Copies the container activity into a local and does nothing else. Nothing is sent to the
 * listener, so the hybrid page receives no callback from this job.
 */
package ctrip.android.pay.view.hybrid.job;

import android.app.Activity;

import androidx.fragment.app.Fragment;

import ctrip.android.basebusiness.activity.CtripBaseActivity;
import ctrip.android.pay.paybase.utils.uri.PayBusinessResultListener;

import org.json.JSONObject;

public class CreateShortcutJob extends AbstractJob {

    public CreateShortcutJob(Activity activity) {
        super(activity);
    }

    public CreateShortcutJob(Fragment fragment) {
        super(fragment);
    }

    @Override
    public void doJob(JSONObject object, PayBusinessResultListener listener) {
        CtripBaseActivity h5Container = this.h5Container;
    }
}
