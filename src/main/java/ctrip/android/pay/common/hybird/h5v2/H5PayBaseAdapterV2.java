/*
 * Shared base for the hybrid pay adapters. It holds the host fragment and activity, a trace map
 * whose entries go out with every logTrace, and the steps that open a result URL through the app's
 * pay config. Subclasses implement excute and call goBack or jumpToNextPage once a payment
 * returns.
 */
package ctrip.android.pay.common.hybird.h5v2;

import android.app.Activity;
import android.text.TextUtils;

import ctrip.android.pay.foundation.init.CtripPayInit;
import ctrip.android.pay.foundation.util.PayLogUtil;
import ctrip.android.pay.view.PayUtil;
import ctrip.android.pay.view.sdk.ordinarypay.H5OrdinaryPayUrl;
import ctrip.android.view.h5v2.view.H5Fragment;
import ctrip.foundation.util.StringUtil;

import java.util.HashMap;

public abstract class H5PayBaseAdapterV2 {
    protected H5Fragment h5Fragment;
    protected Activity buActivity = null;

    protected HashMap<String, String> mLogTraceMap = new HashMap<>();

    private static final String TAG_PROCESS = "TAG_PROCESS";

    public abstract void excute(String param);

    /**
     * Built from an activity alone, h5Fragment stays null and is passed as null when a URL is
     * opened.
     */
    public H5PayBaseAdapterV2(Activity buActivity) {
        if (buActivity != null) {
            this.buActivity = buActivity;
        }
    }

    public H5PayBaseAdapterV2(H5Fragment h5Fragment) {
        if (h5Fragment != null) {
            this.h5Fragment = h5Fragment;
            // The activity is read once here, so a fragment not yet attached leaves buActivity
            // null.
            this.buActivity = h5Fragment.getActivity();
        }
    }

    /**
     * Gets the value of the "&"-separated parameter starting with key.
     */
    protected String getParam_SplitUrl(String url, String key) {
        String[] paramArray = url.split("&");

        // Every segment is scanned, so "a=1&b=2" returns "2" for key "b";
        // startsWith lets "order" match "orderId=1".
        if (paramArray.length > 0) {

            for (String param : paramArray) {
                if (param.startsWith(key)) {
                    return StringUtil.getSplitTextWithinPosition(param, "=", 1);
                }
            }
        }

        return "";
    }

    protected void logTrace(String key, String value) {
        if (mLogTraceMap != null) {
            // Overwrites the url entry each time, so each trace carries the latest URL along with
            // the earlier trace fields.
            mLogTraceMap.put("url", value);
            PayLogUtil.logDevTrace(key, mLogTraceMap);
        }
    }

    protected void goBack(String url) {
        if (!TextUtils.isEmpty(url)) {
            openUrl(url);
        }
    }

    /**
     * The URL is opened first; if the stored finish flag is set, the shared URLs are cleared,
     * otherwise the pay activity is finished with the given activity, which the ordinary adapter
     * passes as null.
     */
    protected void jumpToNextPage(Activity activity, String url) {
        openUrl(url);
        if (H5OrdinaryPayUrl.INSTANCE.getFinish()) {
            PayLogUtil.payLogDevTrace("o_pay_receive_crn_callback_finish");
            H5OrdinaryPayUrl.INSTANCE.clear();
        } else {
            PayUtil.goFinishPayActivity(activity, TAG_PROCESS);
        }

    }

    private void openUrl(final String url) {
        // Without a pay config from initialisation the URL is not opened, and only a trace is
        // logged.
        if (CtripPayInit.INSTANCE.getCtripPayConfig() != null) {
            CtripPayInit.INSTANCE.getCtripPayConfig().openUrl(h5Fragment, url);
        } else {
            PayLogUtil.payLogDevTrace("o_pay_openUrl_error");
        }
    }
}
