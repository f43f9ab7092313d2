/*
 * Starts a CCB payment by opening an H5 page at the request's jump URL, then turns the returned
 * Intent into a result code. goThirdPay logs a trace, stores this object in GlobalDataController
 * under the ThirdPayInterpolator class name, runs the verifySignature hook and opens the page.
 * handleResponse later removes that same key, parses the CCBPARAM extra and hands result and code
 * to payResult, which subclasses implement. The request view model supplies the jump URL and trace
 * fields, which getLogTraceMap reuses for log maps.
 */
package ctrip.android.pay.view.interpolator;

import android.content.Intent;

import androidx.fragment.app.FragmentActivity;

import ctrip.android.pay.R;
import ctrip.android.pay.business.listener.IThirdPayResult;
import ctrip.android.pay.business.listener.ThirdPayResponseListener;
import ctrip.android.pay.business.viewmodel.ThirdPayRequestViewModel;
import ctrip.android.pay.foundation.data.GlobalDataController;
import ctrip.android.pay.foundation.ubt.PayLogTraceUtil;
import ctrip.android.pay.foundation.util.PayResourcesUtil;
import ctrip.android.pay.view.PayWebViewManager;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public abstract class CCBBusinessInterpolator extends ThirdPayInterpolator implements IThirdPayResult {
    /**
     * Shared with subclasses; its jump URL and log trace are read in goThirdPay, getLogTraceMap
     * and the subclasses.
     */
    protected ThirdPayRequestViewModel mRequestViewModel;
    protected FragmentActivity mContext;

    public CCBBusinessInterpolator(ThirdPayResponseListener listener, ThirdPayRequestViewModel requestViewModel,
                                   FragmentActivity context, boolean isLoading) {
        super(listener, isLoading);
        mRequestViewModel = requestViewModel;
        mContext = context;
    }

    @Override
    protected void goThirdPay() {
        PayLogTraceUtil.INSTANCE.logTrace(mRequestViewModel.getLogTrace(), "o_pay_begin_ccb");
        // Uses the same key that handleResponse removes, so registration and removal must pair up
        // per payment.
        GlobalDataController.putPayController(this, ThirdPayInterpolator.class.getName());
        // A no-op here; it runs before the jump so an override can report a bad request first.
        verifySignature();
        PayWebViewManager.jumpToPayH5Fragment(mContext, PayResourcesUtil.INSTANCE.getString(R.string.pay_third_ccb_mobile), true, mRequestViewModel.getJumpUrl(), "com.chinamworld.main", "URL");
    }

    /**
     * Empty by default; CRNCCBInterpolator overrides it to check the jump URL.
     */
    protected void verifySignature() {
    }

    @Override
    public void handleResponse(Object data) {
        GlobalDataController.removePayController(ThirdPayInterpolator.class.getName());
        // Defaults are code 2 and result -1, kept when data is not an Intent, CCBPARAM is missing,
        // or no pair equals SUCCESS=Y; subclasses log code 2 as a cancel.
        Integer code = 2;
        Integer result = -1;
        if (data != null && data instanceof Intent) {
            // The bank app returns its result as '&'-separated key=value pairs
            String param = ((Intent) data).getStringExtra("CCBPARAM");
            if (param != null) {
                String[] params = param.split("&");
                List<String> sParams = Arrays.asList(params);
                // The pair must match exactly: "ORDERID=1&SUCCESS=Y" gives code 0 and result 0,
                // while "SUCCESS=y" or "SUCCESS=Y " keeps the defaults.
                if (sParams.contains("SUCCESS=Y")) {
                    code = 0;
                    result = 0;
                }
            }
        }
        payResult(result, code, "");
    }

    /**
     * orderId and businessType are joined with "", so a null value is stored as the text "null";
     * requestId is stored as returned.
     */
    public HashMap<String, String> getLogTraceMap() {
        HashMap<String, String> dataMap = new HashMap<>();
        dataMap.put("requestId", mRequestViewModel.getLogTrace().getMRequestID());
        dataMap.put("orderId", "" + mRequestViewModel.getLogTrace().getMOrderID());
        dataMap.put("businessType", "" + mRequestViewModel.getLogTrace().getMBuzTypeEnum());
        return dataMap;
    }
}
