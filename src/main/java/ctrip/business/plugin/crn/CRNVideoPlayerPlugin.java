/*
 * Lets React Native drive the video player through the plugin named VideoPlayer. It can open the
 * player page, read the global mute flag, take or release audio focus, and start or cancel
 * preloads. Every method gets the calling activity, a key, a parameter map and a callback, and
 * only fetchVideoMute replies through the callback. Parameter maps become JSON by parsing the
 * map's text form, and parse failures are logged, not thrown.
 */
package ctrip.business.plugin.crn;

import android.app.Activity;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReadableMap;

import ctrip.android.reactnative.manager.CRNPluginManager;
import ctrip.android.reactnative.plugins.CRNPlugin;
import ctrip.android.reactnative.plugins.CRNPluginMethod;
import ctrip.base.ui.videoplayer.page.CTVideoPlayerPagerManager;
import ctrip.base.ui.videoplayer.player.util.CTVideoPlayerAudioManager;
import ctrip.business.plugin.model.CTVideoPlayerPagerParams;
import ctrip.business.plugin.task.VideoPlayerPluginTask;
import ctrip.crn.utils.ReactNativeJson;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * CRN plugin for the video player
 */
public class CRNVideoPlayerPlugin implements CRNPlugin, Serializable {

    /**
     * Opens the video player page
     */
    @CRNPluginMethod(value = "showVideoPlayer")
    public void showVideoPlayer(Activity activity, String key, ReadableMap rnParams, Callback callback) {
        // When conversion yields null, no page opens and the caller is not told, because the
        // callback is never invoked here.
        CTVideoPlayerPagerParams params = ReactNativeJson.convertToPOJO(rnParams, CTVideoPlayerPagerParams.class);
        if (params != null) CTVideoPlayerPagerManager.openCTVideoPlayerActivity(activity, params);
    }


    /**
     * Reports whether video playback is globally muted
     */
    @CRNPluginMethod(value = "fetchVideoMute")
    public void fetchVideoMute(Activity activity, String key, ReadableMap rnParams, Callback callback) {
        // Without a callback the mute flag is not read at all. The reply pairs a success map with
        // an object such as {"isMute": true}; if the put fails, the empty object is still sent.
        if (callback != null) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("isMute", CTVideoPlayerAudioManager.isGlobalMute());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            CRNPluginManager.gotoCallback(callback, CRNPluginManager.buildSuccessMap("fetchVideoMute"), ReactNativeJson.convertJsonToMap(jsonObject));
        }
    }

    /**
     * Requests or abandons audio focus
     */
    @CRNPluginMethod(value = "audioSessionActive")
    public void audioSessionActive(Activity activity, String key, ReadableMap rnParams, Callback callback) {

        // A missing or non-boolean "active" key, or a null object from a failed parse, throws into
        // the catch below, so neither focus call runs.
        try {
            JSONObject requestParams = getJSONObjectFromReadableMap(rnParams);
            boolean isActive = requestParams.getBoolean("active");
            if (isActive) {
                CTVideoPlayerAudioManager.requestAudioFocus();
            } else {
                CTVideoPlayerAudioManager.cancelAudioFocus();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts a preload task
     */
    @CRNPluginMethod(value = "startPreload")
    public void startPreload(Activity activity, String key, ReadableMap rnParams, Callback callback) {
        // requestParams is null when parsing fails and is passed on without a check.
        JSONObject requestParams = getJSONObjectFromReadableMap(rnParams);
        VideoPlayerPluginTask.startPreloadTask(requestParams);
    }

    /**
     * Cancels all preload tasks
     */
    @CRNPluginMethod(value = "cancelAllPreload")
    public void cancelAllPreload(Activity activity, String key, ReadableMap rnParams, Callback callback) {
        VideoPlayerPluginTask.cancelAllPreloadTask();
    }

    @Override
    public String getPluginName() {
        // Name reported for this plugin; the method names in the annotations are grouped under it.
        return "VideoPlayer";
    }

    /**
     * Parses the map's toString() text, its JSON form. Any failure, including a null map, is logged
     * and returns null.
     */
    private static JSONObject getJSONObjectFromReadableMap(ReadableMap readableMap) {
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(readableMap.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonObject;
    }
}
