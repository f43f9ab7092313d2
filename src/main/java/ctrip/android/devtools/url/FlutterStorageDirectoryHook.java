/*
 * Wraps Environment.getExternalStorageDirectory in a privacy check and returns the real directory
 * only when PrivacyManager answers listen, otherwise null. The Lancet annotations declare it a
 * proxy for that call in classes outside ctrip/foundation/util/.
 */
package ctrip.android.devtools.url;

import android.os.Environment;

import com.ctrip.infosec.firewall.v2.sdk.PrivacyManager;
import com.ctrip.infosec.firewall.v2.sdk.base.FwBaseContext;
import com.ctrip.infosec.firewall.v2.sdk.enums.ActionType;
import com.knightboost.lancet.api.annotations.NameRegex;
import com.knightboost.lancet.api.annotations.Proxy;
import com.knightboost.lancet.api.annotations.TargetClass;

import java.io.File;

class FlutterStorageDirectoryHook {
    private FlutterStorageDirectoryHook(){}
    @NameRegex("(?!ctrip/foundation/util/).*")
    @Proxy("getExternalStorageDirectory")
    @TargetClass("android.os.Environment")
    static File getExternalStorageDirectory() {
        ActionType action = PrivacyManager.getInstance().checkPrivacyV2(FwBaseContext.getContext(),"android.os.Environment","getExternalStorageDirectory");
        if(ActionType.listen.equals(action)){
            return Environment.getExternalStorageDirectory();
        }else {
            return null;
        }
    }
}
