/*
 * Pauses a player whose container activity has stayed stopped for 5 seconds, and logs this as
 * incorrect use. intEvent registers application-wide activity callbacks when the remote config
 * allows it, and only events for the container activity, compared by identity, are acted on. A
 * stop clears isActivityDisplayState and posts a delayed message. A resume sets the flag and
 * cancels the message, and a destroy unregisters the callbacks and drops every pending message.
 * onReleaseCall only clears pending messages and leaves the callbacks registered.
 */
package ctrip.base.ui.videoplayer.player.helper;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import ctrip.android.service.mobileconfig.CtripMobileConfigManager;
import ctrip.base.ui.videoplayer.externalapi.VideoPlayerLogApiProvider;
import ctrip.base.ui.videoplayer.player.CTVideoPlayer;
import ctrip.foundation.FoundationContextHolder;

import java.util.Map;

import org.json.JSONObject;

public class CTVideoPlayerLifecycleHelper {
    private final Handler mHandler;
    private final CTVideoPlayer mCTVideoPlayer;
    private final Activity mVideoPlayerContainerActivity;
    private Application.ActivityLifecycleCallbacks lifecycleCallbacks;
    /**
     * Set only by the callbacks. It stays false until the container activity is resumed after
     * registration.
     */
    private boolean isActivityDisplayState;
    /**
     * Same value as the literal 1 used for the delayed message.
     */
    private final int WHAT_DO_PAUSE = 1;

    public CTVideoPlayerLifecycleHelper(CTVideoPlayer ctVideoPlayer, Activity activity) {
        // Uses the looper of the thread that builds the helper. Players set to ignore background
        // actions are never logged or paused here.
        this.mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (CTVideoPlayerLifecycleHelper.this.mCTVideoPlayer != null && CTVideoPlayerLifecycleHelper.this.mCTVideoPlayer.isIgnoreListenInBackgroundAction()) {
                    return;
                }
                // still playing some time after the activity went to background
                if (msg.what == 1 && !CTVideoPlayerLifecycleHelper.this.isActivityDisplayState && CTVideoPlayerLifecycleHelper.this.mCTVideoPlayer != null) {
                    // A force-paused player is skipped unless its state is 3. In state 3 it is
                    // logged and paused anyway.
                    if (CTVideoPlayerLifecycleHelper.this.mCTVideoPlayer.getCurrentState() != 3 && CTVideoPlayerLifecycleHelper.this.mCTVideoPlayer.isForcePauseStatus()) {
                        return;
                    }
                    // Adds error_msg to the map returned by getLogBaseMap before sending the
                    // metric.
                    Map dataMap = CTVideoPlayerLifecycleHelper.this.mCTVideoPlayer.getLogBaseMap();
                    dataMap.put("error_msg", "Background playing");
                    CTVideoPlayerLifecycleHelper.this.incorrectUseLog(dataMap);
                    CTVideoPlayerLifecycleHelper.this.mCTVideoPlayer.switchToBackgroundPause(null);
                }
            }
        };
        this.mCTVideoPlayer = ctVideoPlayer;
        this.mVideoPlayerContainerActivity = activity;
    }

    /**
     * Registers at most once per helper, since initLifecycleCallbacks checks the field. The field
     * stays set after the container is destroyed, so calling this again then does not register
     * anew.
     */
    public void intEvent() {
        if (isOpenBackgroundPauseFromMCD()) {
            initLifecycleCallbacks();
        }
    }

    public void onReleaseCall() {
        this.mHandler.removeCallbacksAndMessages(null);
    }

    private void initLifecycleCallbacks() {
        if (this.lifecycleCallbacks == null) {
            this.lifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
                @Override
                public void onActivityCreated(Activity activity, Bundle bundle) {
                }

                @Override
                public void onActivityPrePaused(Activity activity) {
                }

                @Override
                public void onActivityStarted(Activity activity) {
                }

                @Override
                public void onActivityResumed(Activity activity) {
                    if (CTVideoPlayerLifecycleHelper.this.mVideoPlayerContainerActivity != null && CTVideoPlayerLifecycleHelper.this.mVideoPlayerContainerActivity == activity) {
                        CTVideoPlayerLifecycleHelper.this.isActivityDisplayState = true;
                        CTVideoPlayerLifecycleHelper.this.mHandler.removeMessages(1);
                    }
                }

                @Override
                public void onActivityPaused(Activity activity) {
                }

                @Override
                public void onActivityStopped(Activity activity) {
                    if (CTVideoPlayerLifecycleHelper.this.mVideoPlayerContainerActivity != null && CTVideoPlayerLifecycleHelper.this.mVideoPlayerContainerActivity == activity) {
                        CTVideoPlayerLifecycleHelper.this.isActivityDisplayState = false;
                        CTVideoPlayerLifecycleHelper.this.whenActivityPaused();
                    }
                }

                @Override
                public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
                }

                @Override
                public void onActivityDestroyed(Activity activity) {
                    if (CTVideoPlayerLifecycleHelper.this.mVideoPlayerContainerActivity != null && CTVideoPlayerLifecycleHelper.this.mVideoPlayerContainerActivity == activity) {
                        CTVideoPlayerLifecycleHelper.this.isActivityDisplayState = false;
                        FoundationContextHolder.getApplication().unregisterActivityLifecycleCallbacks(CTVideoPlayerLifecycleHelper.this.lifecycleCallbacks);
                        CTVideoPlayerLifecycleHelper.this.mHandler.removeCallbacksAndMessages(null);
                    }
                }
            };
            FoundationContextHolder.getApplication().registerActivityLifecycleCallbacks(this.lifecycleCallbacks);
        }
    }

    /**
     * Each stop queues another message without removing earlier ones, and a resume removes all of
     * them.
     */
    private void whenActivityPaused() {
        this.mHandler.sendEmptyMessageDelayed(1, 5000L);
    }

    private void incorrectUseLog(Map dataMap) {
        VideoPlayerLogApiProvider.logMetric("o_bbz_video_player_incorrect_use", 0.0f, dataMap);
    }

    /**
     * Defaults to true when there is no config model, or when the content fails to parse or lacks
     * isOpenBackgroundPause. In that last case getBoolean throws and the catch below returns true,
     * so background pausing stays on.
     */
    private boolean isOpenBackgroundPauseFromMCD() {
        try {
            CtripMobileConfigManager.CtripMobileConfigModel configModel = CtripMobileConfigManager.getMobileConfigModelByCategory("VideoPlayerLifecycleConfig");
            if (configModel != null) {
                JSONObject configJsonObj = new JSONObject(configModel.configContent);
                return configJsonObj.getBoolean("isOpenBackgroundPause");
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return true;
        }
    }
}
