/*
 * Intercepts Environment.getExternalStorageDirectory through proxy annotations and asks the
 * privacy manager first. It returns the real directory only when the decision is listen, and null
 * otherwise.
 */
package ctrip.android.crunner;

import android.os.Environment;

import com.ctrip.infosec.firewall.v2.sdk.PrivacyManager;
import com.ctrip.infosec.firewall.v2.sdk.base.FwBaseContext;
import com.ctrip.infosec.firewall.v2.sdk.enums.ActionType;
import com.knightboost.lancet.api.annotations.NameRegex;
import com.knightboost.lancet.api.annotations.Proxy;
import com.knightboost.lancet.api.annotations.TargetClass;

import java.io.File;

class EnvironmentProxy {
    private EnvironmentProxy() {

    }

    /**
     * The pattern excludes classes in the foundation util package, whose calls reach Environment
     * directly.
     */
    @NameRegex("(?!ctrip/foundation/util/).*")
    @Proxy("getExternalStorageDirectory")
    @TargetClass("android.os.Environment")
    static File getExternalStorageDirectory() {
        ActionType actionType = PrivacyManager.getInstance().checkPrivacyV2(FwBaseContext.getContext(), "android.os.Environment", "getExternalStorageDirectory");
        if (ActionType.listen.equals(actionType)) {
            return Environment.getExternalStorageDirectory();
        } else {
            // Callers get null when access is refused and must handle it.
            return null;
        }
    }

}
