/*
 * Base for hybrid payment adapters that write traces and navigate to result URLs. Subclasses
 * supply callbackV3, and openUrl asks it first before falling back to the URL opener from the
 * payment config, so a subclass can take over every navigation. jumpToNextPage opens the URL and
 * then either clears the H5OrdinaryPayUrl holder when its finish flag is set or finishes the pay
 * activity.
 */
package ctrip.android.pay.view.component;

import ctrip.foundation.util.StringUtil;
import android.app.Activity;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;

import ctrip.android.pay.foundation.init.CtripPayInit;
import ctrip.android.pay.foundation.util.PayLogUtil;
import ctrip.android.pay.view.PayUtil;
import ctrip.android.pay.view.sdk.ordinarypay.H5OrdinaryPayUrl;

import java.util.HashMap;

public abstract class H5PayBaseAdapter {
    private static final String TAG_PROCESS = "TAG_PROCESS";
    protected Activity buActivity = null;
    /**
     * Shared trace fields; logTrace overwrites the url entry on each call, so only the latest URL
     * is kept.
     */
    protected HashMap<String, String> mLogTraceMap = new HashMap<>();
    protected Fragment h5Fragment;

    public H5PayBaseAdapter(Activity activity) {
        if (activity != null) {
            buActivity = activity;
        }
    }

    public abstract boolean callbackV3(String result);

    protected void logTrace(String action, String targetURL) {
        if (mLogTraceMap != null) {
            mLogTraceMap.put("url", targetURL);
            PayLogUtil.logDevTrace(action, mLogTraceMap);
        }
    }

    protected void goBack(String goBackURL) {
        if (!TextUtils.isEmpty(goBackURL)) {
            openUrl(goBackURL);
        }
    }

    protected void jumpToNextPage(Activity mActivity, String targetURL) {
        openUrl(targetURL);
        // The URL is opened before this check, so the finish flag only decides which cleanup step
        // runs.
        if (H5OrdinaryPayUrl.INSTANCE.getFinish()) {
            PayLogUtil.payLogDevTrace("o_pay_receive_crn_callback_finish");
            H5OrdinaryPayUrl.INSTANCE.clear();
        } else {
            PayUtil.goFinishPayActivity(mActivity, TAG_PROCESS);
        }
    }

    private void openUrl(String targetURL) {
        if (callbackV3(targetURL)) {
            return;
        }
        if (CtripPayInit.INSTANCE.getCtripPayConfig() != null) {
            CtripPayInit.INSTANCE.getCtripPayConfig().openUrl(h5Fragment, targetURL);
        } else {
            PayLogUtil.payLogDevTrace("o_pay_openUrl_error");
        }
    }

    /**
     * 从URL参数中取出以指定前缀开头的参数值
     */
    protected String getParam_SplitUrl(String orderUrl, String splitChar) {
        String param = "";
        String[] orderParam = orderUrl.split("&");
        // Scans every "&" piece, so both "a=1&b=2" and "a=1&b=2&c=3" return "2" for prefix "b".
        // Matching is by prefix, so "b" also
        // matches "bb=5".
        if (orderParam.length > 0) {
            for (String item : orderParam) {
                if (item.startsWith(splitChar)) {
                    // Only the first matching piece counts, and a match without = yields empty;
                    // for example, prefix c on a=1&c returns empty.
                    param = item.contains("=") ? item.substring(item.indexOf("=") + 1) : "";
                    break;
                }
            }
        }
        return param;
    }
}
