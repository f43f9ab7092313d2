/*
 * Exposes video helpers to React Native as the "VideoPlayer" module: opening the player page,
 * reporting the global mute flag, requesting or releasing audio focus, and starting or cancelling
 * preloads. Incoming maps are converted through ReactNativeJson or parsed from their string form
 * into JSON.
 */
package ctrip.business.plugin.crn.module;

import com.facebook.fbreact.specs.NativeVideoPlayerSpec;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.module.annotations.ReactModule;

import ctrip.android.reactnative.manager.CRNPluginManager;
import ctrip.base.ui.videoplayer.page.CTVideoPlayerPagerManager;
import ctrip.base.ui.videoplayer.player.util.CTVideoPlayerAudioManager;
import ctrip.business.plugin.model.CTVideoPlayerPagerParams;
import ctrip.business.plugin.task.VideoPlayerPluginTask;
import ctrip.crn.utils.ReactNativeJson;
import ctrip.foundation.util.threadUtils.ThreadUtils;

import org.json.JSONException;
import org.json.JSONObject;

@ReactModule(name = NativeVideoPlayerModule.NAME)
public class NativeVideoPlayerModule extends NativeVideoPlayerSpec {
    public static final String NAME = "VideoPlayer";
    public NativeVideoPlayerModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return NAME;
    }

    @Override
    public void showVideoPlayer(ReadableMap params, final Callback callback) {
        // If the conversion yields null, no page opens. The activity is looked up inside the
        // runnable, at the moment it runs on the UI thread.
        final CTVideoPlayerPagerParams videoPagerParams = ReactNativeJson.convertToPOJO(params, CTVideoPlayerPagerParams.class);
        if (null != videoPagerParams) {
            ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                        CTVideoPlayerPagerManager.openCTVideoPlayerActivity(getCurrentActivity(), videoPagerParams);
                }
            });
        }
    }

    @Override
    public void fetchVideoFristFrameImage(ReadableMap params, final Callback callback) {

    }

    @Override
    public void fetchVideoMute(ReadableMap params, final Callback callback) {
        // A null callback returns before the mute flag is read. Otherwise the result is {"isMute":
        // bool}, taken from the global mute flag.
        if (callback == null) {
            return;
        }
        JSONObject result = new JSONObject();
        try {
            result.put("isMute", CTVideoPlayerAudioManager.isGlobalMute());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        CRNPluginManager.gotoCallback(callback, CRNPluginManager.buildSuccessMap(), ReactNativeJson.convertJsonToMap(result));
    }

    @Override
    public void audioSessionActive(ReadableMap params, final Callback callback) {
        try {
            // Requires a boolean "active" key: true requests audio focus and false releases it. A
            // null or unparsable map, a missing key or a non-boolean value throws inside the try
            // and leaves focus unchanged.
            boolean active = getJSONObjectFromReadableMap(params).getBoolean("active");
            if (active) {
                CTVideoPlayerAudioManager.requestAudioFocus();
            } else {
                CTVideoPlayerAudioManager.cancelAudioFocus();
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void startPreload(ReadableMap params, Callback callback) {
        VideoPlayerPluginTask.startPreloadTask(getJSONObjectFromReadableMap(params));
    }

    @Override
    public void cancelAllPreload(ReadableMap params, Callback callback) {
        VideoPlayerPluginTask.cancelAllPreloadTask();
    }

    /**
     * Parses the map's toString() text as JSON. Returns null when the map is null or the text does
     * not parse, so startPreload can pass null on to the preload task.
     */
    private static JSONObject getJSONObjectFromReadableMap(ReadableMap map) {
        try {
            return new JSONObject(map.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
