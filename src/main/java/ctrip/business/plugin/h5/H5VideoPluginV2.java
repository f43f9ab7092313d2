/*
 * Offers the same video controls as H5VideoPlugin, but is built on the h5v2 H5Plugin and
 * H5URLCommand. Page commands can open the player page, read or save the global mute flag, and
 * request or cancel audio focus. Each method parses its command string, delegates to the player or
 * audio manager and prints any exception. Only fetchVideoMute calls back to the page.
 */
package ctrip.business.plugin.h5;

import android.webkit.JavascriptInterface;

import com.alibaba.fastjson.JSONObject;

import ctrip.android.view.h5v2.plugin.H5Plugin;
import ctrip.android.view.h5v2.plugin.H5URLCommand;
import ctrip.base.ui.videoplayer.page.CTVideoPlayerPagerManager;
import ctrip.base.ui.videoplayer.player.util.CTVideoPlayerAudioManager;
import ctrip.business.plugin.model.CTVideoPlayerPagerParams;
import ctrip.foundation.util.threadUtils.ThreadUtils;

import org.json.JSONException;

public class H5VideoPluginV2 extends H5Plugin {
  public String TAG = "VideoPlayer_a";

  @JavascriptInterface
  public void showVideoPlayer(String command) {
    CTVideoPlayerPagerParams model = null;
    try {
      // fastjson binds the re-serialized arguments to CTVideoPlayerPagerParams; any failure leaves
      // model null and nothing opens.
      model = JSONObject.parseObject(new H5URLCommand(command).getArgumentsDict().toString(), CTVideoPlayerPagerParams.class);
    } catch (Exception e) {
      e.printStackTrace();
    }
    if (model != null) {
      final CTVideoPlayerPagerParams finalPageParams = model;
      // Bridge calls arrive on a WebView background thread, so opening the page with the host
      // h5Activity is moved to the UI thread.
      ThreadUtils.runOnUiThread(new Runnable() {
        @Override
        public void run() {
          CTVideoPlayerPagerManager.openCTVideoPlayerActivity(h5Activity, finalPageParams);
        }
      });
    }
  }

  @JavascriptInterface
  public void fetchVideoMute(String command) {
    H5URLCommand urlCommand = new H5URLCommand(command);
    org.json.JSONObject returnJson = new org.json.JSONObject();
    try {
      returnJson.put("isMute", CTVideoPlayerAudioManager.isGlobalMute());
    } catch (JSONException e) {
      e.printStackTrace();
    }
    // The command's callback tag routes the {"isMute": bool} reply back to the page; it is sent
    // even if the put failed.
    callBackToH5(urlCommand.getCallbackTagName(), returnJson);
  }

  @JavascriptInterface
  public void saveGlobaMuteStatus(String command) {
    H5URLCommand urlCommand = new H5URLCommand(command);
    org.json.JSONObject params = urlCommand.getArgumentsDict();
    try {
      // A missing or non-boolean isMute throws here, so the saved mute status is not changed.
      boolean isMute = params.getBoolean("isMute");
      CTVideoPlayerAudioManager.saveGlobaMuteStatus(isMute);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  @JavascriptInterface
  public void audioSessionActive(String command) {
    H5URLCommand urlCommand = new H5URLCommand(command);
    try {
      // If "active" is absent or not boolean, audio focus is neither requested nor cancelled.
      boolean active = urlCommand.getArgumentsDict().getBoolean("active");
      if (active) {
        CTVideoPlayerAudioManager.requestAudioFocus();
      } else {
        CTVideoPlayerAudioManager.cancelAudioFocus();
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
}
