/*
 * Opens the image editor activity after debouncing rapid calls and validating the config, and
 * passes state to the editor by key rather than inside the Intent. The config is stored in
 * CTImageEditDataHolder under the "tag" extra. An optional callback is stored in a static map
 * under the "intent_id_key" extra, where the editor side can look it up with getCallbackByIntentId
 * and drop it with removeCallbackByIntentId.
 */
package ctrip.business.pic.edit;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import androidx.fragment.app.Fragment;

import ctrip.business.pic.edit.data.CTImageEditImageModel;

import java.util.ArrayList;
import java.util.HashMap;

public class CTImageEditManger {

    /**
     * Avoid repeated button clicks
     */
    private static long sLastClickTime = -1;

    /**
     * image edit callback maps
     */
    private static final HashMap<String, ImageEditCallback> callbackHashMap = new HashMap<>();

    @Deprecated
    public static void open(Activity activity, CTImageEditConfig config) {
        if (activity == null) {
            return;
        }
        Intent intent = tryGetIntent(activity, config, null);
        if (intent != null) {
            activity.startActivityForResult(intent, config.getResultCode());
        }
    }

    @Deprecated
    public static void open(Fragment fragment, CTImageEditConfig config) {
        if (fragment == null) {
            return;
        }
        // A fragment that is not attached has no context; tryGetIntent then returns null and
        // nothing starts.
        Intent intent = tryGetIntent(fragment.getContext(), config, null);
        if (intent != null) {
            fragment.startActivityForResult(intent, config.getResultCode());
        }
    }

    public static void openImageEdit(Activity activity, CTImageEditConfig config, ImageEditCallback callback){
        // A null activity is caught inside tryGetIntent, which returns null for a null context.
        Intent intent = tryGetIntent(activity, config, callback);
        if (intent != null) {
            activity.startActivityForResult(intent, config.getResultCode());
        }
    }

    /**
     * check it's legal to call image Edit
     *
     * @return the intent to start the editor, or null if it may not be opened
     */
    private static Intent tryGetIntent(Context context, CTImageEditConfig config,ImageEditCallback callback) {
        if (context == null) {
            return null;
        }
        // sLastClickTime starts at -1, so the first call sees a large positive gap and is allowed.
        // For example, a launch at 10,000 ms followed by another at 10,300 ms gives a gap of 300,
        // which is under 500, so the second call returns null.
        long elapsedTime = SystemClock.elapsedRealtime() - sLastClickTime;
        if (elapsedTime < 500 && elapsedTime > 0) {
            return null;
        }

        if (config == null) {
            return null;
        }
        if (config.isLegalConfig()) {
            // Set only when the config passes, so a rejected config does not start a new 500 ms
            // window.
            sLastClickTime = SystemClock.elapsedRealtime();
            String tag = "tag" + System.currentTimeMillis();

            //put data to holder
            CTImageEditDataHolder.put(tag, config);

            String intentId = String.valueOf(System.currentTimeMillis());

            //put callback to map
            if (callback != null){
                callbackHashMap.put(intentId,callback);
            }

            Intent target = new Intent(context, CTImageEditActivity.class);
            target.putExtra("intent_id_key", intentId);
            target.putExtra("tag", tag);
            return target;
        }
        return null;
    }

    static ImageEditCallback getCallbackByIntentId(String Id){
        if (Id != null){
            return callbackHashMap.get(Id);
        }
        return null;
    }

    static void removeCallbackByIntentId(String Id){
        if (Id != null){
            callbackHashMap.remove(Id);
        }
    }

    public interface ImageEditCallback{
        void onResult(ArrayList<CTImageEditImageModel> list);
        void onCancel();
    }
}
