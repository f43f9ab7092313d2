/*
 * Static registry that links a launch of SystemImagePickerHoldActivity to the callback waiting for
 * its result. startSystemImagePicker stores the callback under a new intent id and passes that id
 * in the intent. The activity later looks the callback up by id, invokes it, and removes the
 * entry.
 */
package ctrip.business.pic.album.systemalbum;

import android.app.Activity;
import android.content.Intent;

import ctrip.android.basebusiness.activity.CtripBaseActivity;
import ctrip.business.pic.album.core.AlbumConfig;
import ctrip.business.pic.album.model.ImagePickerImageInfo;

import java.util.HashMap;
import java.util.Map;

class SystemImagePickerManager {

    /**
     * Entries live until removeCameraCallback runs for their id; an unanswered launch keeps its
     * callback here.
     */
    private final static HashMap<String, SystemImagePickerCallback> systemImagePickerCallbacksMap = new HashMap<>();

    static void startSystemImagePicker(Activity activity, AlbumConfig config, SystemImagePickerCallback callback) {
        // A null activity or callback returns without registering or launching anything.
        if (activity == null || callback == null) {
            return;
        }
        // The id is the current time in milliseconds, so two starts in the same millisecond share
        // an id and the second callback replaces the first.
        String intentId = String.valueOf(System.currentTimeMillis());
        systemImagePickerCallbacksMap.put(intentId, callback);
        Intent intent = new Intent(activity, SystemImagePickerHoldActivity.class);
        intent.putExtra(SystemImagePickerManager.INTENT_ID_KEY, intentId);
        intent.putExtra("AlbumConfig", config);
        if (activity instanceof CtripBaseActivity) {
            ((CtripBaseActivity) activity).ignoreDefaultAnim(true);
        }
        activity.startActivity(intent);
    }

    static SystemImagePickerCallback getCallbackByIntentId(String intentId) {
        SystemImagePickerCallback callback = null;
        if (intentId != null) {
            callback = systemImagePickerCallbacksMap.get(intentId);
        }
        return callback;
    }

    static void removeCameraCallback(String intentId) {
        if (intentId != null) {
            // Null ids are ignored; removing an absent id does nothing.
            systemImagePickerCallbacksMap.remove(intentId);
        }
    }

    final static String INTENT_ID_KEY = "intent_id_key";

    /**
     * onResult receives the built record plus the log map; onCancel is called when no record could
     * be produced.
     */
    interface SystemImagePickerCallback {

        void onResult(ImagePickerImageInfo imageInfo, Map<String, Object> baseLog);

        void onCancel();
    }
}
