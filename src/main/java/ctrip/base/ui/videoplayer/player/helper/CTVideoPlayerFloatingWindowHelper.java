/*
 * Makes a floating-window player pause the others through the app event center. Each player
 * broadcasts its play or pause state. A player not tagged VIDEO_FLOAT_WINDOW pauses itself when it
 * hears a play event tagged VIDEO_FLOAT_WINDOW. The constructor registers under a random eventId
 * unless the remote config turns this off, which leaves eventId null so release skips
 * unregistering. A static method also broadcasts mute changes on the UI thread.
 */
package ctrip.base.ui.videoplayer.player.helper;

import ctrip.android.basebusiness.eventbus.CtripEventCenter;
import ctrip.base.ui.videoplayer.player.CTVideoPlayer;
import ctrip.base.ui.videoplayer.player.util.CTVideoPlayerMCDConfig;
import ctrip.foundation.util.threadUtils.ThreadUtils;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class CTVideoPlayerFloatingWindowHelper {
    private static final String VIDEO_FLOAT_WINDOW_TAG = "VIDEO_FLOAT_WINDOW";
    private static String CT_PLATFORM_PLAYER_PLAYSTATE_EVENT = "CTPlatformPlayerPlayStateEvent";
    private String eventId;
    private CTVideoPlayer mCTVideoPlayer;

    public CTVideoPlayerFloatingWindowHelper(CTVideoPlayer videoPlayer) {
        this.mCTVideoPlayer = videoPlayer;
        if (!CTVideoPlayerMCDConfig.isMCDCloseMutexObserver()) {
            this.eventId = UUID.randomUUID().toString();
            CtripEventCenter.getInstance().register(this.eventId, CT_PLATFORM_PLAYER_PLAYSTATE_EVENT, new CtripEventCenter.OnInvokeResponseCallback() {
                @Override
                public void invokeResponseCallback(String eventId, JSONObject jsonObject) {
                    CTVideoPlayerFloatingWindowHelper.this.onEventCallback(jsonObject);
                }
            });
        }
    }

    /**
     * optString with a null fallback gives null for a missing key. The pause runs only on a usable
     * player that is not already force-paused or in state 4.
     */
    private void onEventCallback(JSONObject jsonObject) {
        String state = null;
        String tag = null;
        try {
            state = jsonObject.optString("state", null);
            tag = jsonObject.optString("tag", null);
        } catch (Exception e) {
        }
        if (state != null && VIDEO_FLOAT_WINDOW_TAG.equals(tag) && !VIDEO_FLOAT_WINDOW_TAG.equals(this.mCTVideoPlayer.getTag()) && "play".equals(state) && !isPause() && this.mCTVideoPlayer.isPlayerUseable()) {
            this.mCTVideoPlayer.pause();
        }
    }

    private boolean isPause() {
        return this.mCTVideoPlayer.isForcePauseStatus() || this.mCTVideoPlayer.getCurrentState() == 4;
    }

    /**
     * Status "1" sends play, and "-1", "2" and "4" send pause. "0" and "3" send pause only for a
     * force-paused player, and anything else sends nothing. For example, "3" on a force-paused
     * player broadcasts pause with its url and tag.
     */
    public void sentGlobalPlayStateForFloatingWindow(String status, String urlPath) {
        String state = null;
        if ("1".equals(status)) {
            state = "play";
        } else if ("-1".equals(status) || "2".equals(status) || "4".equals(status)) {
            state = "pause";
        } else if (("0".equals(status) || "3".equals(status)) && this.mCTVideoPlayer.isForcePauseStatus()) {
            state = "pause";
        }
        if (state != null) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("state", state);
                jsonObject.put("url", urlPath);
                jsonObject.put("tag", this.mCTVideoPlayer.getTag());
            } catch (JSONException e) {
            }
            CtripEventCenter.getInstance().sendMessage(CT_PLATFORM_PLAYER_PLAYSTATE_EVENT, jsonObject);
        }
    }

    /**
     * Status "2" maps to pause, so listeners hear this player stop before it unregisters.
     */
    public void onReleaseCall(String urlPath) {
        sentGlobalPlayStateForFloatingWindow("2", urlPath);
        if (this.eventId != null) {
            CtripEventCenter.getInstance().unregisterAll(this.eventId);
        }
    }

    public static void setMessageWhenMuteCall(final boolean isMute) {
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("mute", isMute);
                } catch (JSONException e) {
                }
                CtripEventCenter.getInstance().sendMessage("CTVideoPlayerMuteStateChangeEvent", jsonObject);
            }
        });
    }
}
