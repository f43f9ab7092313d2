/*
 * Registers a React Native plugin named PayCookie with two methods that write a cookie from the
 * "key" and "value" params. Neither method invokes the callback. setCookie stores the pair through
 * setCtripCookie and marks the network client as holding a ticket when the key is payticket.
 * setCFTCookie writes a single cookie string to the CFT login URL. A null params map makes either
 * method do nothing.
 */
package ctrip.android.pay.common.plugin;

import android.app.Activity;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReadableMap;

import ctrip.android.pay.foundation.http.PayNetworkClient;
import ctrip.android.pay.foundation.http.env.PayBaseUrlUtils;
import ctrip.android.reactnative.manager.CRNPluginManager;
import ctrip.android.reactnative.plugins.CRNPlugin;
import ctrip.android.reactnative.plugins.CRNPluginMethod;
import ctrip.business.util.CtripCookieManager;

public class CRNPayCookiePlugin implements CRNPlugin{
    @Override
    public String getPluginName() {
        return "PayCookie";
    }

    @CRNPluginMethod("setCookie")
    public void setCookie(Activity activity, String tag, ReadableMap paramsMap, Callback callback){
        if(paramsMap != null) {
            String key = CRNPluginManager.checkValidString(paramsMap,"key");
            String value = CRNPluginManager.checkValidString(paramsMap,"value");
            CtripCookieManager.instance().setCtripCookie(key,value);
            // The cookie is written before the flag, so the flag is raised only after the
            // payticket cookie has been stored.
            if (key.equals("payticket")) {
                PayNetworkClient.INSTANCE.setHaveTicket(true);
            }
        }
    }

    @CRNPluginMethod("setCFTCookie")
    public void setCFTCookie(Activity activity, String tag, ReadableMap paramsMap, Callback callback){
        if(paramsMap != null) {
            String key = CRNPluginManager.checkValidString(paramsMap,"key");
            String value = CRNPluginManager.checkValidString(paramsMap,"value");
            // For example, key "a" and value "b" store the cookie string "a=b;" against the CFT
            // login URL.
            CtripCookieManager.instance().setCookie(PayBaseUrlUtils.INSTANCE.getCFTLoginUrl(), key + "=" + value + ";");
        }
    }
}
