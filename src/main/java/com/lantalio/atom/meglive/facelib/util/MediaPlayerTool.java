/*
 * Plays spoken prompts for the liveness actions through one reusable MediaPlayer. playTipAudio
 * either plays the prompt for the given detection type at once, or first plays a completion sound
 * and chains the prompt after it through a one-shot completion listener. doPlay resets the player,
 * loads a raw resource and starts it once asynchronous preparation finishes; after release every
 * call returns early on the null player.
 */
package com.lantalio.atom.meglive.facelib.util;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;

import com.megvii.livenessdetection.Detector;
import com.lantalio.atom.meglive.facelib.R;

/**
 * 播放音频
 *
 */
public class MediaPlayerTool {

    MediaPlayer mMediaPlayer;
    private Context mContext;

    public MediaPlayerTool(Context context) {
        mContext = context;
        mMediaPlayer = new MediaPlayer();
    }

    public void release() {
        if (mMediaPlayer != null) {
            // The listener is cleared first so no chained prompt is started from this player.
            mMediaPlayer.setOnCompletionListener(null);
            mMediaPlayer.reset();
            mMediaPlayer.release();
            // Nulling the field turns later doPlay, reset and release calls into no-ops.
            mMediaPlayer = null;
        }
    }

    public void reset() {
        if (mMediaPlayer != null) {
            mMediaPlayer.reset();
        }
    }

    /**
     * 播放音频
     *
     */
    public void playTipAudio(boolean allows, Detector.DetectionType detectType) {
        if (allows) {
            int soundRes = getSoundRes(detectType);
            doPlay(soundRes);
        } else {
            doPlay(R.raw.meglive_well_done);
            // The chained prompt starts only when the well-done sound finishes playing.
            doPlayOnComplete(detectType);
        }
    }

    private void doPlayOnComplete(Detector.DetectionType detectType) {
        if (mMediaPlayer != null) {
            mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    // Cleared before replaying so the listener runs once and the prompt itself
                    // does not trigger another chain.
                    mp.setOnCompletionListener(null);
                    int soundRes = getSoundRes(detectType);
                    doPlay(soundRes);
                }
            });
        }
    }

    final void doPlay(int soundRes) {
        if (mMediaPlayer == null || mContext == null) {
            return;
        }
        // Returns the player to the idle state, which setDataSource requires when the player is
        // reused after a previous sound.
        mMediaPlayer.reset();
        AssetFileDescriptor afd = null;
        try {
            afd = mContext.getResources().openRawResourceFd(soundRes);
            mMediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            // Closing right after setDataSource is allowed; the player keeps its own reference to
            // the data.
            afd.close();
            mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    mp.start();
                }
            });
            // Preparation runs in the background and start happens in onPrepared, so this call
            // returns before any sound plays.
            mMediaPlayer.prepareAsync();
        } catch (Exception e) {
            // Any failure, including a -1 resource id, is only logged and nothing plays.
            e.printStackTrace();
        }
    }

    final int getSoundRes(Detector.DetectionType detectType) {
        int soundRes;
        switch (detectType) {
            case MOUTH:
                soundRes = R.raw.meglive_mouth_open;
                break;
            case POS_YAW:
            case POS_YAW_RIGHT:
            case POS_YAW_LEFT:
                soundRes = R.raw.meglive_yaw;
                break;
            case POS_PITCH:
            case POS_PITCH_DOWN:
            case POS_PITCH_UP:
                soundRes = R.raw.meglive_pitch_down;
                break;
            case BLINK:
                soundRes = R.raw.meglive_eye_blink;
                break;
            default:
                // Types without a prompt map to -1, which makes the resource lookup in doPlay
                // throw.
                soundRes = -1;
        }

        return soundRes;
    }
}
