/*
 * Builds a job of the given class around the stored H5 fragment and runs it with the H5 parameters
 * and listener.
 */
package ctrip.android.pay.view.hybrid;

import androidx.fragment.app.Fragment;

import ctrip.android.pay.paybase.utils.uri.PayBusinessResultListener;
import ctrip.android.pay.view.hybrid.job.AbstractJob;

import org.json.JSONObject;

public class H5PaymentBusinessJobProxy {

    private Fragment h5Fragment;

    public H5PaymentBusinessJobProxy(Fragment h5Fragment) {
        this.h5Fragment = h5Fragment;
    }

    public void doJob(Class<? extends AbstractJob> jobClz, JSONObject params, PayBusinessResultListener listener) {
        try {
            // The job class needs a constructor taking a Fragment. A missing constructor, a
            // constructor failure or an exception from doJob is only printed, and the listener is
            // not called.
            AbstractJob abstractJob = (AbstractJob) jobClz.getDeclaredConstructor(Fragment.class).newInstance(h5Fragment);
            abstractJob.doJob(params, listener);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
