/*
 * Base for payment adapters that carry out an excute(jsonData) step and then move the page on. It
 * keeps the host activity and, when built from an H5Fragment, that fragment, which openUrl hands
 * to the pay config's openUrl. Subclasses read query values with getParam_SplitUrl, trace with
 * logTrace and leave through goBack or jumpToNextPage.
 */
package ctrip.android.pay.view.component.h5v2;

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
    private static final String TAG_PROCESS = "TAG_PROCESS";
    protected Activity buActivity = null;
    protected HashMap<String, String> mLogTraceMap = new HashMap<>();

    protected H5Fragment h5Fragment;

    public H5PayBaseAdapterV2(Activity activity) {
        if (activity != null) {
            this.buActivity = activity;
        }
    }

    /**
     * buActivity is read from the fragment once, here, and keeps whatever getActivity returned,
     * null included. A null fragment leaves both fields null.
     */
    public H5PayBaseAdapterV2(H5Fragment paramH5fragment) {
        if (paramH5fragment != null) {
            h5Fragment = paramH5fragment;
            buActivity = paramH5fragment.getActivity();
        }
    }

    /**
     * 从URL参数中取出以指定前缀开头的参数值
     */
    protected String getParam_SplitUrl(String orderUrl, String splitChar) {
        // The result stays an empty string when no piece starts with splitChar. orderUrl must be
        // non-null, since split is called on it directly.
        String param = "";
        String[] orderParam = orderUrl.split("&");
        // Scans every "&" piece of the query, so "a=1&b=2" and "a=1&b=2&c=3" both return "2"
        // for prefix "b". Matching is by prefix, so "b" also
        // matches "bb=5".
        if (orderParam.length > 0) {
            for (String item : orderParam) {
                if (item.startsWith(splitChar)) {
                    param = StringUtil.getSplitTextWithinPosition(item, "=", 1);
                    break;
                }
            }
        }
        return param;
    }

    protected void logTrace(String logCode, String url) {
        if (mLogTraceMap != null) {
            // The url key is overwritten on each call, while any other entries in mLogTraceMap go
            // out with every trace.
            mLogTraceMap.put("url", url);
            PayLogUtil.logDevTrace(logCode, mLogTraceMap);
        }
    }

    /**
     * call back 后退
     */
    protected void goBack(String url) {
        if (!TextUtils.isEmpty(url)) {
            openUrl(url);
        }
    }

    /**
     * 跳转到下个页面
     */
    protected void jumpToNextPage(Activity activity, String url) {
        // The next URL is opened first. When the finish flag is set, only the H5OrdinaryPayUrl
        // state is cleared and this call does not finish the pay activity.
        openUrl(url);
        if (H5OrdinaryPayUrl.INSTANCE.getFinish()) {
            PayLogUtil.payLogDevTrace("o_pay_receive_crn_callback_finish");
            H5OrdinaryPayUrl.INSTANCE.clear();
        } else {
            PayUtil.goFinishPayActivity(activity, H5PayBaseAdapterV2.TAG_PROCESS);
        }
    }

    private void openUrl(String url) {
        if (CtripPayInit.INSTANCE.getCtripPayConfig() != null) {
            // h5Fragment is null for adapters built from an Activity, and that null is what gets
            // passed on.
            CtripPayInit.INSTANCE.getCtripPayConfig().openUrl(h5Fragment, url);
        } else {
            PayLogUtil.payLogDevTrace("o_pay_openUrl_error");
        }
    }

    public abstract void excute(String jsonData);
}
