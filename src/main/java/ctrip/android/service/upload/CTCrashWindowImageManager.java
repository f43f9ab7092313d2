/*
 * Wraps CTCurrentWindowImageManager for crash-time window images.
 */
package ctrip.android.service.upload;

import android.app.Activity;

/** Captures and uploads the window shown when the app crashed. */
public class CTCrashWindowImageManager {

    public static String createFileNameWithUUID(String uuid, String tag) {
        return CTCurrentWindowImageManager.createFileNameWithUUIDAndTag(uuid, tag);
    }

    public static void uploadCrashCurrentWindowImage(Activity activity, CTUploadFileImageModel model, CTUploadFileImageCallback callback) {
        // With a null activity nothing is uploaded and the callback is never called.
        if (activity == null) {
            return;
        }
        CTCurrentWindowImageManager.uploadCurrentWindowImage(activity, model, callback);
    }
}
