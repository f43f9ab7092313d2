/*
 * Stands in for Environment.getExternalStorageDirectory, and the Lancet annotations apply it to
 * classes matching the name pattern. The directory is returned only when the privacy manager
 * allows the call.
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

class GalleryHelperStorageHook {



    private GalleryHelperStorageHook() {
    }

    @TargetClass("android.os.Environment")
    @Proxy("getExternalStorageDirectory")
    @NameRegex("(?!ctrip/foundation/util/).*")
    static File getExternalStorageDirectory() {
        ActionType checkResult = PrivacyManager.getInstance().checkPrivacyV2(FwBaseContext.getContext(),
                "android.os.Environment",
                "getExternalStorageDirectory");

        // Any decision other than listen yields null, so callers such as savePhotoAction receive
        // null instead of a directory.
        if (ActionType.listen.equals(checkResult)) {
            File file = Environment.getExternalStorageDirectory();
            return file == null
                    ? null
                    : file;
        }
        return null;
    }



}
