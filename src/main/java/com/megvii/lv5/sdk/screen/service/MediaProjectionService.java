/*
 * Android bound service that holds a screen-recording pipeline (media projection, virtual display
 * and MediaRecorder) and, when recording stops, turns the recorded video into part of a liveness
 * session's result. stopScreenRecording releases the recorder, then reads the session through the
 * attached detect callback. Depending on the current step, the detect result, the file key and a
 * video check, it either merges the video with the session's other segments or records a failure
 * code. It then reports the failure, or marks recording done and hands over to the session's
 * result handling. onDestroy runs the same stop first, then tears down the display and the
 * projection.
 */
package com.megvii.lv5.sdk.screen.service;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.hardware.display.VirtualDisplay;
import android.media.MediaRecorder;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Binder;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.megvii.lv5.DetectCallback;
import com.megvii.lv5.DetectResult;
import com.megvii.lv5.EventReporter;
import com.megvii.lv5.EventTracker;
import com.megvii.lv5.LiveDetectSession;
import com.megvii.lv5.LiveDetectSession.DetectCallbackImpl;
import com.megvii.lv5.ScreenFileUtil;
import com.megvii.lv5.VideoMerger;
import com.megvii.lv5.VideoSegment;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.List;

public class MediaProjectionService extends Service {
    public Activity activity;
    public DisplayMetrics displayMetrics;
    public MediaProjectionManager projectionManager;
    public MediaProjection mediaProjection = null;
    public MediaRecorder mediaRecorder;
    /**
     * Read only by stopScreenRecording, where a false value only builds a log string and does not
     * end the method.
     */
    public boolean isMediaRecorderEnabled;
    public boolean isProjectionStopped = false;
    /**
     * Gates stopScreenRecording. It is cleared at the end of a stop, so a second stop returns
     * early.
     */
    public boolean isMediaRecording;
    public final static int DEFAULT_STATE = 0;
    public DetectCallback detectCallback;
    public VirtualDisplay virtualDisplay;
    /**
     * The recorded file that the session's video path is taken from when the recording is kept.
     */
    public java.io.File outputFile;

    /**
     * Always releases the recorder first. When a detect callback is attached, it then decides the
     * session's screen-video outcome. Every path that gets past the two early returns resets
     * outputFile, isMediaRecording and detectCallback, so the next recording starts clean.
     */
    public void stopScreenRecording() {
        if (!isMediaRecorderEnabled) {
            String logMessage = "isMediaRecorderEnable: " + isMediaRecorderEnabled;
        }
        // Returns without resetting the other state. This covers a second call after the recorder
        // was already released at the end of an earlier stop.
        if (mediaRecorder == null) {
            return;
        }
        if (!isMediaRecording) {
            String logMessage = "isMediaRecording: " + isMediaRecording;
            return;
        }
        // stop and release sit in separate try blocks. MediaRecorder.stop can throw, for example
        // when no valid data was recorded, and reset/release must still run so the recorder does
        // not stay held.
        try {
            mediaRecorder.stop();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            mediaRecorder.reset();
            mediaRecorder.release();
        } catch (Exception e) {
            e.printStackTrace();
        }
        mediaRecorder = null;

        if (detectCallback != null) {
            File file = outputFile;
            // Assumes the callback is a DetectCallbackImpl. Any other implementation would make
            // this cast throw ClassCastException.
            DetectCallbackImpl callbackImpl = (DetectCallbackImpl) detectCallback;
            LiveDetectSession session = callbackImpl.session;
            String logMessage = "onSuccess: currentStep = " + session.currentStep;
            // Only the flashing (14), finish (16) and white-balance (17) steps keep the recording
            int step = session.currentStep;
            // Any other step discards the recording: the same state reset as at the end, but no
            // events, merge or result handling.
            if (step != 14 && step != 16 && step != 17) {
                outputFile = null;
                isMediaRecording = false;
                detectCallback = null;
                return;
            }
            DetectResult result = session.getDetectResult();
            // The video is only processed when a detect result exists and a file key is set.
            // Otherwise a failure code is recorded, but only if the session expects the video to
            // be uploaded.
            if (result != null && !TextUtils.isEmpty(session.recordConfig.fileKey)) {
                EventTracker.tag = session.eventTag;
                EventTracker tracker = EventTracker.Holder.INSTANCE;
                EventReporter.report(tracker.createEvent("scrn_video_generate", session.sessionId, session.livenessType));
                session.videoPath = file.toString();
                if (!TextUtils.isEmpty(session.videoPath)) {
                    EventTracker.tag = session.eventTag;
                    EventReporter.report(tracker.createEvent("scrn_video_detect", session.sessionId, session.livenessType));
                    if (session.checkScreenVideo(session.videoPath)) {
                        EventTracker.tag = session.eventTag;
                        EventReporter.report(tracker.createEvent("scrn_video_detect_pass", session.sessionId, session.livenessType));
                        File filesDir = session.context.getFilesDir();
                        File livenessDir = new File(filesDir, "livenessFile");
                        System.currentTimeMillis();
                        // Maps the liveness type to the name passed to the merger. For example,
                        // type 3 gives "flash". Any value other than 1, 2 or 3 leaves the empty
                        // string.
                        String livenessTypeName = "";
                        int livenessType = session.livenessType;
                        if (livenessType == 1) {
                            livenessTypeName = "still";
                        } else if (livenessType == 2) {
                            livenessTypeName = "meglive";
                        } else if (livenessType == 3) {
                            livenessTypeName = "flash";
                        }
                        // The raw recording joins the segment list only when the session will
                        // upload video. Otherwise only the segments collected earlier are merged.
                        if (session.shouldUploadVideo()) {
                            session.livenessFiles.add(new VideoSegment(session.videoPath, "video", "", true));
                        }
                        List<VideoSegment> livenessFiles = session.livenessFiles;
                        if (livenessFiles != null && livenessFiles.size() > 0) {
                            try {
                                // Writes the merged file into a livenessFile folder under the
                                // app's files directory, using the session's file key. Its path
                                // goes into the file result, and the raw recording is then
                                // removed.
                                String absolutePath = VideoMerger.merge(livenessTypeName, session.livenessFiles,
                                        livenessDir.getAbsolutePath(), "screen_file.megvii",
                                        session.recordConfig.fileKey).getAbsolutePath();
                                session.fileResult.setScreenFilePath(absolutePath);
                                ScreenFileUtil.cleanUp(session.videoPath);
                                new File(session.videoPath).delete();
                            } catch (Throwable e) {
                                // FailureType.FaceIDLivenessFailedTypeSaveScreenVideo
                                session.resultCode = 8;
                                EventTracker.tag = session.eventTag;
                                EventReporter.report(EventTracker.Holder.INSTANCE.createEvent("scrn_video_detect_fail", session.sessionId, session.livenessType));
                            }
                        }
                    } else {
                        EventTracker.tag = session.eventTag;
                        EventReporter.report(tracker.createEvent("scrn_video_detect_fail", session.sessionId, session.livenessType));
                        // FailureType.FaceIDLivenessFailedTypeScreenVideoRecord
                        session.resultCode = 5;
                    }
                }
            } else if (session.shouldUploadVideo()) {
                EventTracker.tag = session.eventTag;
                EventReporter.report(EventTracker.Holder.INSTANCE.createEvent("scrn_video_detect_fail", session.sessionId, session.livenessType));
                // FailureType.FaceIDLivenessFailedTypeSaveScreenVideo
                session.resultCode = 8;
            }
            String releasedStr = "onReleased: mDetectResult = " + session.resultCode;
            // 0 is FailureType.FaceIDLivenessFailedTypeNone
            if (session.resultCode != 0) {
                if (session.getDetectResult() != null) {
                    String failedStr = "dostartscreen record: mDetectResult = " + session.resultCode;
                    session.notifyFailure(session.resultCode);
                }
            } else {
                // The done flag is set before handleResult inside resultLock, so code holding the
                // same lock never sees handling without the flag.
                synchronized (session.resultLock) {
                    session.screenRecordDone.set(true);
                    session.handleResult();
                }
            }
        }
        outputFile = null;
        isMediaRecording = false;
        detectCallback = null;
    }

    @Override
    public void onDestroy() {
        // Stops and releases the recorder before the virtual display and projection it records
        // from are torn down.
        stopScreenRecording();
        if (virtualDisplay != null) {
            virtualDisplay.release();
            virtualDisplay = null;
        }
        // isProjectionStopped keeps an already-stopped projection from being stopped again.
        if (mediaProjection != null && !isProjectionStopped) {
            mediaProjection.stop();
            mediaProjection = null;
            isProjectionStopped = false;
        }
        if (projectionManager != null) {
            projectionManager = null;
        }
        // Removes the foreground notification as well as leaving the foreground state.
        stopForeground(true);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {

        return new LocalBinder(this);
    }

    /**
     * Holds the service only weakly, so a binder kept by a client does not keep a destroyed
     * service in memory. Callers must check the reference for null.
     */
    public static class LocalBinder extends Binder {
        public WeakReference<MediaProjectionService> serviceRef;

        public LocalBinder(MediaProjectionService service) {
            serviceRef = new WeakReference<>(service);
        }
    }
}
