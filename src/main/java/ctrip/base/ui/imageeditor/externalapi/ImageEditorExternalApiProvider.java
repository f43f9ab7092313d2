/*
 * Passes the image editor's host hooks (text style, dynamic text size, toast, private-file check)
 * straight on to the media tools' host API, and builds and runs storage permission requests.
 * doRequestPermissions uses the host's permission requester, or the default one when the host
 * gives none. When that requester finishes, it checks each requested permission itself and reports
 * one combined answer.
 */
package ctrip.base.ui.imageeditor.externalapi;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import ctrip.base.ui.imageeditor.styleimpl.permission.OnRequestPermissionsCallback;
import ctrip.base.ui.mediatools.externalapi.CTMediaToolsExternalApiProvider;
import ctrip.base.ui.mediatools.styleimpl.permission.CIRequestPermission;
import ctrip.base.ui.mediatools.styleimpl.permission.IRequestPermission;
import ctrip.base.ui.mediatools.styleimpl.permission.RequestPermissionsParam;

/**
 * The image editor's host hooks: they hand on to the media tools' host API.
 */
public class ImageEditorExternalApiProvider {

    public static void setTextAppearance(TextView textView, String textStyle) {
        CTMediaToolsExternalApiProvider.setTextAppearance(textView, textStyle);
    }

    public static boolean userDynamicTextSize() {
        return CTMediaToolsExternalApiProvider.userDynamicTextSize();
    }

    public static void showToast(String tips) {
        CTMediaToolsExternalApiProvider.showToast(tips);
    }

    public static boolean isPrivateFile(String path) {
        return CTMediaToolsExternalApiProvider.isPrivateFile(path);
    }

    /**
     * Opening the editor on public files needs read (and write, for the result) storage access.
     */
    public static RequestPermissionsParam getOpenImagesEditorRequestPermissionsParam() {
        return new RequestPermissionsParam(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, null, false, false);
    }

    /**
     * Asks through the host's permission UI (or the default one) and answers whether all were granted.
     */
    public static void doRequestPermissions(final Activity activity, final RequestPermissionsParam param, final OnRequestPermissionsCallback callback) {
        // The host's requester wins; CIRequestPermission only fills in when the host returns none.
        IRequestPermission requestPermission = CTMediaToolsExternalApiProvider.getRequestPermission();
        if (requestPermission == null) {
            requestPermission = new CIRequestPermission();
        }
        requestPermission.doRequestPermissions(activity, param, () -> {
            // With no callback the request still runs; only the answer is dropped.
            if (callback == null) {
                return;
            }
            // granted starts true and each &= folds in one check, so a single denial makes it
            // false: read granted and write denied gives true, then false.
            boolean granted = true;
            for (String permission : param.getRequestPermissions()) {
                granted &= ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED;
            }
            // The answer comes from the system's current grants, not from the requester's own
            // result.
            callback.onPermissionsResult(granted);
        });
    }
}
