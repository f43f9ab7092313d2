package ctrip.base.ui.mediatools.styleimpl.permission;

import ctrip.base.ui.mediatools.externalapi.CTMediaToolsExternalApiProvider;

/**
 * Asks for permissions through the host's permission UI, or through the app's permission helper
 * when the host gives none. The callback fires once the request is over, granted or not.
 */
public class MediaToolsPermissionsManager {

    public static void requestPermissions(Object host, RequestPermissionsParam param, OnRequestPermissionsCallback callback) {
        IRequestPermission requestPermission = CTMediaToolsExternalApiProvider.getRequestPermission();
        if (requestPermission == null) {
            requestPermission = new CIRequestPermission();
        }
        requestPermission.doRequestPermissions(host, param, callback);
    }
}
