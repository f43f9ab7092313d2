/*
 * Offers the same two cookie writes to JavaScript in a WebView. Each method logs the raw command
 * URL, parses its argument dictionary with H5URLCommand, and reads "key" and "value". A missing
 * argument makes getString throw, and the exception is swallowed, so nothing is written and no
 * error reaches the page. setCFTCookie builds a "key=value;" string for the CFT login URL.
 */
package ctrip.android.pay.common.plugin;

import android.webkit.JavascriptInterface;

import ctrip.android.pay.common.util.PayLogUtil;
import ctrip.android.pay.foundation.http.PayNetworkClient;
import ctrip.android.pay.foundation.http.env.PayBaseUrlUtils;
import ctrip.android.view.h5v2.plugin.H5Plugin;
import ctrip.android.view.h5v2.plugin.H5URLCommand;
import ctrip.business.util.CtripCookieManager;

import org.json.JSONObject;

public class CTH5PayCookiePluginV2 extends H5Plugin {
    public String TAG = "PayCookie_a";

    @JavascriptInterface
    public void setCookie(String url) {
        PayLogUtil.payLogDevTrace("o_pay_h5_setCookie",url);
        H5URLCommand command = new H5URLCommand(url);
        JSONObject dic = command.getArgumentsDict();
        try {
            String key = dic.getString("key");
            String value = dic.getString("value");
            // Here the ticket flag is raised before the cookie is written, the reverse of the
            // React Native plugin's order.
            if (key.equals("payticket")) {
                PayNetworkClient.INSTANCE.setHaveTicket(true);
            }
            CtripCookieManager.instance().setCtripCookie(key,value);
        }catch(Exception e){
        }
    }

    /**
     * 传参值为 key value
     */
    @JavascriptInterface
    public void setCFTCookie(String url) {
        PayLogUtil.payLogDevTrace("o_pay_h5_setCFTCookie",url);
        H5URLCommand command = new H5URLCommand(url);
        JSONObject dic = command.getArgumentsDict();
        try {
            String key = dic.getString("key");
            String value = dic.getString("value");
            // For example, key "a" and value "b" give "a=b;" for the CFT login URL.
            CtripCookieManager.instance().setCookie(PayBaseUrlUtils.INSTANCE.getCFTLoginUrl(), key + "=" + value + ";");
        }catch(Exception e){
        }
    }
}
