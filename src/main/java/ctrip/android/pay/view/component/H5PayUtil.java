/*
 * Static helpers for hybrid payment navigation: loading a URL into a fragment through the
 * configured hybrid view, and picking the separator for appending query parameters.
 */
package ctrip.android.pay.view.component;

import androidx.fragment.app.Fragment;

import ctrip.android.pay.foundation.init.CtripPayInit;
import ctrip.android.pay.foundation.util.PayLogUtil;
import ctrip.android.pay.paybase.utils.hybrid.view.IPayHybirdViewInterface;
import ctrip.foundation.util.StringUtil;

public class H5PayUtil {

    public static void loadUrl(Fragment mFragment, String targetURL) {
        IPayHybirdViewInterface viewImpl = CtripPayInit.INSTANCE.getHybirdViewImpl();
        if (viewImpl != null) {
            viewImpl.loadUrlWithFragment(mFragment, targetURL);
        } else {
            PayLogUtil.payLogDevTrace("o_pay_hybird_viewImpl_null");
        }
    }

    /**
     * Returns & when the URL already contains a ?, ? when it has none, and empty for a null or
     * empty URL.
     */
    public static String buildLastSymbolForURL(String payResultURL) {
        String lastSymbol = "";
        if (!StringUtil.emptyOrNull(payResultURL)) {
            if (payResultURL.contains("?")) {
                lastSymbol = "&";
            } else {
                lastSymbol = "?";
            }
        }
        return lastSymbol;
    }
}
