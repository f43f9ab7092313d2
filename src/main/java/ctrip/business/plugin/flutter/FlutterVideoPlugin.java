/*
 * Flutter plugin named "TripVideoPlayer" that exposes video controls: opening the player page from
 * JSON parameters, reading and saving the global mute flag, and taking or releasing audio focus.
 * Each method reads its values from the org.json argument and delegates to
 * CTVideoPlayerPagerManager or CTVideoPlayerAudioManager. Exceptions are printed rather than
 * passed back. Only fetchVideoMute answers through the MethodChannel result.
 */
package ctrip.business.plugin.flutter;

import android.app.Activity;

import ctrip.android.flutter.callnative.CTBaseFlutterPlugin;
import ctrip.android.flutter.callnative.CTFlutterPluginMethod;
import ctrip.base.ui.videoplayer.page.CTVideoPlayerPagerManager;
import ctrip.base.ui.videoplayer.player.util.CTVideoPlayerAudioManager;
import ctrip.business.plugin.model.CTVideoPlayerPagerParams;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.MethodChannel;

import org.json.JSONException;
import org.json.JSONObject;

public class FlutterVideoPlugin extends CTBaseFlutterPlugin {

    @CTFlutterPluginMethod
    public void showVideoPlayer(Activity activity,
                                FlutterEngine flutterEngine,
                                JSONObject argument,
                                MethodChannel.Result result) {
        CTVideoPlayerPagerParams model = null;
        // The argument is converted to a string and parsed again by fastjson into
        // CTVideoPlayerPagerParams; on any failure model stays null and no page opens.
        try {
            model = com.alibaba.fastjson.JSONObject.parseObject(argument.toString(), CTVideoPlayerPagerParams.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (model != null) {
            CTVideoPlayerPagerManager.openCTVideoPlayerActivity(activity, model);
        }
    }

    @CTFlutterPluginMethod
    public void fetchVideoMute(Activity activity,
                               FlutterEngine flutterEngine,
                               JSONObject argument,
                               MethodChannel.Result result) {
        // Replies with {"isMute": bool}. When result is null, the mute flag is not even read.
        if (result != null) {
            JSONObject returnJson = new JSONObject();
            try {
                returnJson.put("isMute", CTVideoPlayerAudioManager.isGlobalMute());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            result.success(returnJson);
        }
    }

    @CTFlutterPluginMethod
    public void saveGlobaMuteStatus(Activity activity,
                                    FlutterEngine flutterEngine,
                                    JSONObject argument,
                                    MethodChannel.Result result) {
        try {
            // getBoolean throws if isMute is missing or not boolean; the exception is caught and
            // the save is skipped.
            boolean isMute = argument.getBoolean("isMute");
            CTVideoPlayerAudioManager.saveGlobaMuteStatus(isMute);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @CTFlutterPluginMethod
    public void audioSessionActive(Activity activity,
                                    FlutterEngine flutterEngine,
                                    JSONObject argument,
                                    MethodChannel.Result result) {
        try {
            // A value of true requests audio focus and false cancels it; a missing or non-boolean
            // "active" does neither.
            boolean active = argument.getBoolean("active");
            if (active) {
                CTVideoPlayerAudioManager.requestAudioFocus();
            } else {
                CTVideoPlayerAudioManager.cancelAudioFocus();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String getPluginName() {
        return "TripVideoPlayer";
    }
}
