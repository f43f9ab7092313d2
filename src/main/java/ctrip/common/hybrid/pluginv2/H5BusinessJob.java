package ctrip.common.hybrid.pluginv2;

import android.app.Activity;

import androidx.fragment.app.Fragment;

import org.json.JSONObject;

import ctrip.android.view.h5v2.view.H5Fragment;
import ctrip.foundation.FoundationContextHolder;

/**
 * A business's handler of the page's "doBusinessJob" calls (Business_a): the page names a
 * business type and a bizCode, the job answers through the listener.
 */
public abstract class H5BusinessJob {

    protected Activity mUseActivity;

    public enum eBusinessResultCode {
        BusinessResultCode_Sucess,
        BusinessResultCode_Faild,
        BusinessResultCode_BusinessCode_Not_Exist
    }

    public interface BusinessResultListener {
        void businessResult(eBusinessResultCode resultCode, JSONObject jsonObj, String message);
    }

    /**
     * a call from a web page; the page's plugin (H5BusinessPlugin) also makes the Fragment call
     * below for the same command, so a job handles one of the two
     */
    public void doBusinessJob(String bizCode, H5Fragment h5Fragment, JSONObject data, BusinessResultListener listener) {
        if (h5Fragment != null) {
            mUseActivity = h5Fragment.getActivity();
        }
    }

    public void doBusinessJob(String bizCode, Fragment fragment, JSONObject data, BusinessResultListener listener) {
        if (fragment != null) {
            mUseActivity = fragment.getActivity();
        } else if (mUseActivity == null) {
            mUseActivity = FoundationContextHolder.getCurrentActivity();
        }
    }

    /** a call from a native or CRN page */
    public void doBusinessJob(Activity activity, String bizCode, JSONObject data, BusinessResultListener listener) {
        mUseActivity = activity;
        doBusinessJob(bizCode, (Fragment) null, data, listener);
    }
}
