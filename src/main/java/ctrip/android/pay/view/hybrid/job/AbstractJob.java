/*
 * Base for jobs that H5 pages trigger. Each subclass implements doJob, and both constructors
 * resolve the hosting CtripBaseActivity into h5Container. When the host is some other activity
 * type, or there is no host, they log a dev trace instead. toH5Listener lets a subclass pass a pay
 * listener to helpers that expect the H5 listener type.
 */
package ctrip.android.pay.view.hybrid.job;

import android.app.Activity;

import androidx.fragment.app.Fragment;

import ctrip.android.basebusiness.activity.CtripBaseActivity;
import ctrip.android.pay.foundation.util.PayLogUtil;
import ctrip.android.pay.paybase.utils.uri.PayBusinessResultListener;

import org.json.JSONObject;

public abstract class AbstractJob {
    protected Fragment h5Fragment;
    /**
     * Stays null when the host is not a CtripBaseActivity, so subclasses must cope with null.
     */
    protected CtripBaseActivity h5Container;

    public static final String RESULT_CODE_KEY = "resultCode";

    public AbstractJob(Fragment fragment) {
        h5Fragment = fragment;
        if (fragment.getActivity() instanceof CtripBaseActivity) {
            h5Container = (CtripBaseActivity) fragment.getActivity();
        } else {
            StringBuilder builder = new StringBuilder();
            // A fragment not yet attached returns a null activity, so the trace is logged with an
            // empty string.
            if (fragment.getActivity() != null) {
                builder.append("activity:" + fragment.getActivity().getClass());
            }
            PayLogUtil.payLogDevTrace("o_pay_AbstractJob_activity_error", builder.toString());
        }
    }

    /**
     * This constructor leaves h5Fragment null.
     */
    public AbstractJob(Activity activity) {
        if (activity instanceof CtripBaseActivity) {
            h5Container = (CtripBaseActivity) activity;
        } else {
            StringBuilder builder = new StringBuilder();
            if (activity != null) {
                builder.append("activity:" + activity.getClass());
            }
            PayLogUtil.payLogDevTrace("o_pay_AbstractJob_activity_error", builder.toString());
        }
    }

    public abstract void doJob(JSONObject params, PayBusinessResultListener listener);

    /**
     * The H5 form of the pay listener, for the helpers that answer H5 listeners (the result codes
     * carry the same names).
     */
    protected static ctrip.common.hybrid.pluginv2.H5BusinessJob.BusinessResultListener toH5Listener(final PayBusinessResultListener listener) {
        if (listener == null) {
            return null;
        }
        // The H5 code is mapped by enum name. valueOf throws IllegalArgumentException for a name
        // with no pay counterpart, and a null code stays null.
        return (resultCode, jsonObj, message) -> listener.businessResult(
                resultCode == null ? null : ctrip.android.pay.paybase.utils.uri.PayBusinessResultCode.valueOf(resultCode.name()), jsonObj, message);
    }
}
