/*
 * Static helpers over two Android services, each reached through FoundationContextHolder's
 * context, which is looked up again on every call. SharedPreferences holds the mute switch, and
 * AudioManager grants transient audio focus. Without a context, isGlobalMute answers false, a save
 * is dropped, and focus is neither requested nor abandoned.
 */
package ctrip.base.ui.videoplayer.player.util;

import android.content.Context;
import android.media.AudioManager;

import ctrip.foundation.FoundationContextHolder;

/**
 * The app-wide mute switch of the video players (kept in preferences) and the audio focus a
 * playing video holds.
 */
public class CTVideoPlayerAudioManager {
    private static final String SP_NAME = "ct_video_player";
    private static final String KEY_GLOBAL_MUTE = "global_mute";
    /**
     * One shared listener instance, so that abandonAudioFocus names the same listener the request
     * registered. Focus changes themselves are ignored.
     */
    private static final AudioManager.OnAudioFocusChangeListener FOCUS_LISTENER = focusChange -> {
    };

    public static boolean isGlobalMute() {
        Context context = FoundationContextHolder.getContext();
        // A switch that was never saved reads false, meaning sound on.
        return context != null && context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).getBoolean(KEY_GLOBAL_MUTE, false);
    }

    public static void saveGlobaMuteStatus(boolean isMute) {
        Context context = FoundationContextHolder.getContext();
        if (context != null) {
            // apply writes to disk in the background, but isGlobalMute sees the new value at once.
            context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).edit().putBoolean(KEY_GLOBAL_MUTE, isMute).apply();
        }
    }

    private static AudioManager audioManager() {
        Context context = FoundationContextHolder.getContext();
        return context == null ? null : (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    /**
     * Other apps' audio pauses while a video plays with sound.
     */
    public static boolean requestAudioFocus() {
        AudioManager manager = audioManager();
        // Transient gain on the music stream. The answer is false when no AudioManager exists or
        // the request is not granted.
        return manager != null && manager.requestAudioFocus(FOCUS_LISTENER, AudioManager.STREAM_MUSIC,
                AudioManager.AUDIOFOCUS_GAIN_TRANSIENT) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
    }

    public static void cancelAudioFocus() {
        AudioManager manager = audioManager();
        if (manager != null) {
            manager.abandonAudioFocus(FOCUS_LISTENER);
        }
    }
}
