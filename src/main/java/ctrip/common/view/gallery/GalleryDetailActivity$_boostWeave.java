/*
 * Wraps Environment.getExternalStorageDirectory behind a privacy check. The proxy asks
 * PrivacyManager whether the call is allowed for the current context and returns the real
 * directory only when the answer is ActionType.listen, otherwise null, so every caller must handle
 * a null directory.
 */
package ctrip.common.view.gallery;

import android.os.Environment;

import com.ctrip.infosec.firewall.v2.sdk.PrivacyManager;
import com.ctrip.infosec.firewall.v2.sdk.base.FwBaseContext;
import com.ctrip.infosec.firewall.v2.sdk.enums.ActionType;
import com.knightboost.lancet.api.annotations.NameRegex;
import com.knightboost.lancet.api.annotations.Proxy;
import com.knightboost.lancet.api.annotations.TargetClass;

import java.io.File;

class GalleryDetailActivity$_boostWeave {
    private GalleryDetailActivity$_boostWeave() {
    }

    /**
     * The negative lookahead limits the weaving to classes whose path does not start with
     * ctrip/foundation/util/.
     */
    @NameRegex(value = "(?!ctrip/foundation/util/).*")
    @Proxy("getExternalStorageDirectory")
    @TargetClass("android.os.Environment")
    static File com_ctrip_infosec_firewall_v2_sdk_aop_android_os_EnvironmentHook_getExternalStorageDirectory(){
        ActionType actionType = PrivacyManager.getInstance().checkPrivacyV2(FwBaseContext.getContext(), "android.os.Environment", "getExternalStorageDirectory");
        File file = null;
        if (ActionType.listen.equals(actionType)){
            file = Environment.getExternalStorageDirectory();
        }
        return file;
    }
}
