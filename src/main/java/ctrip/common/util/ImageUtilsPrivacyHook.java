/*
 * Gates the external storage directory lookup behind a privacy check:
 * Environment.getExternalStorageDirectory is called only when the privacy manager answers listen
 * for that call, and null is returned for any other answer. The annotations mark this method as a
 * proxy for that Environment call.
 */
package ctrip.common.util;

import android.os.Environment;

import com.ctrip.infosec.firewall.v2.sdk.PrivacyManager;
import com.ctrip.infosec.firewall.v2.sdk.base.FwBaseContext;
import com.ctrip.infosec.firewall.v2.sdk.enums.ActionType;
import com.knightboost.lancet.api.annotations.NameRegex;
import com.knightboost.lancet.api.annotations.Proxy;
import com.knightboost.lancet.api.annotations.TargetClass;

import java.io.File;

class ImageUtilsPrivacyHook {

    private ImageUtilsPrivacyHook(){}

    @TargetClass("android.os.Environment")
    @NameRegex(value = "(?!ctrip/foundation/util/).*")
    @Proxy("getExternalStorageDirectory")
    static File hookGetExternalStorageDirectory() {
        if (ActionType.listen == PrivacyManager.getInstance().checkPrivacyV2(FwBaseContext.getContext() , "android.os.Environment" , "getExternalStorageDirectory")) {
            return Environment.getExternalStorageDirectory();
        } else {
            return null;
        }
    }
}
