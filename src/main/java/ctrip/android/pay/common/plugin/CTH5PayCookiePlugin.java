/*
 * Lets web page script set a cookie through the app cookie manager. The H5 bridge calls setCookie
 * with a command URL whose argument object must hold key and value strings.
 */
package ctrip.android.pay.common.plugin;

import android.util.Log;
import android.webkit.JavascriptInterface;

import ctrip.android.view.h5.plugin.H5Plugin;
import ctrip.android.view.h5.plugin.H5URLCommand;
import ctrip.business.util.CtripCookieManager;

import org.json.JSONObject;

public class CTH5PayCookiePlugin extends H5Plugin {
    public String TAG = "PayCookie_a";

    public CTH5PayCookiePlugin() {
    }

    @JavascriptInterface
    public void setCookie(String url) {

        H5URLCommand command = new H5URLCommand(url);
        JSONObject json = command.getArgumentsDict();
        String key = "";
        String value = "";
        // A missing key or value makes getString throw, and so does a null argument object. In
        // each case the cookie is not set and only an error is logged.
        try {
            key = json.getString("key");
            value = json.getString("value");
            CtripCookieManager.instance().setCtripCookie(key, value);
        } catch (Exception e) {
            Log.e(TAG, "setCookie failed", e);
        }
    }
}
