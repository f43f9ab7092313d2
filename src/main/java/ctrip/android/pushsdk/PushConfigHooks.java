/*
 * Runs two system calls only after asking PrivacyManager how to treat them, and makes the real
 * call when the answer is listen. Any other answer yields null for the storage directory. For the
 * host address, an inject answer serves a cached value, or else calls once and caches the result
 * with a lifetime of 60. Any other answer gives an empty string.
 */
package ctrip.android.pushsdk;

import android.os.Environment;
import android.util.Log;

import com.ctrip.infosec.firewall.v2.sdk.PrivacyManager;
import com.ctrip.infosec.firewall.v2.sdk.base.FwBaseContext;
import com.ctrip.infosec.firewall.v2.sdk.enums.ActionType;
import com.ctrip.infosec.firewall.v2.sdk.util.CacheProvider;
import com.knightboost.lancet.api.annotations.NameRegex;
import com.knightboost.lancet.api.annotations.Proxy;
import com.knightboost.lancet.api.annotations.TargetClass;

import java.io.File;
import java.net.InetAddress;

// Privacy-checked replacements for system calls made by PushConfig.
class PushConfigHooks {

    private PushConfigHooks() {

    }

    /**
     * The proxy annotations name the Environment method this stands in for; the regex matches any
     * name not starting with ctrip/foundation/util/.
     */
    @Proxy("getExternalStorageDirectory")
    @TargetClass("android.os.Environment")
    @NameRegex("(?!ctrip/foundation/util/).*")
    static File hookGetExternalStorageDirectory() {
        ActionType actionType = PrivacyManager.getInstance().checkPrivacyV2(FwBaseContext.getContext(), "android.os.Environment", "getExternalStorageDirectory");
        if (ActionType.listen.equals(actionType)) {

            return Environment.getExternalStorageDirectory();

        }

        return null;
    }

    @Proxy("getHostAddress")
    @TargetClass("java.net.InetAddress")
    static String hookGetHostAddress(InetAddress address) {
        ActionType actionType = PrivacyManager.getInstance().checkPrivacyV2(FwBaseContext.getContext(), "java.net.InetAddress", "getHostAddress");
        if (ActionType.listen.equals(actionType)) {
            return address.getHostAddress();
        }
        if (ActionType.inject.equals(actionType)) {
            // The key embeds the address's toString form, so each distinct address gets its own
            // cache entry.
            String getHostAddressKey = "java.net.InetAddress:getHostAddress:" + address;
            String getHostAddressValue = CacheProvider.instance().get(getHostAddressKey);
            if (getHostAddressValue != null) {
                return getHostAddressValue;
            }
            // If getHostAddress throws, this empty string is what gets cached and returned.
            String getAddressValue = "";
            try {
                getAddressValue = address.getHostAddress();
            } catch (Exception e) {
                Log.e("InetAddressHook", e.toString());
            }
            CacheProvider.instance().set(getHostAddressKey, getAddressValue, 60);
            return getAddressValue;
        }
        return "";
    }
}
