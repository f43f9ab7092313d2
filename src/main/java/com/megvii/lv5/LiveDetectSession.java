/*
 * Runs one liveness session: onPreviewFrame queues camera frames, DetectThread feeds them one at a
 * time to the native detector through DetectorWrapper, and handleDetectResult and handleStepChange
 * react to the reported step by switching thresholds, starting or stopping VideoRecorders, saving
 * stills and sending tracking events. Each recorder's release listener sets a completion flag
 * under stateLock and calls checkDetectFinish, which packs the files once every flag the mode
 * requires is set. finishDetectCode then builds the delta payload and either uploads it, hands it
 * to a remote host, or ends through finishWithCode, which releases the detector and notifies
 * LivenessManager. Native calls lock DetectorWrapper.class and skip a zero handle.
 */
package com.megvii.lv5;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.hardware.display.VirtualDisplay;
import android.media.MediaRecorder;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;

import com.megvii.lv5.lib.jni.MegDataCache;
import com.megvii.lv5.lib.jni.MegDelta;
import com.megvii.lv5.lib.jni.MegLiveDetector;
import com.megvii.lv5.sdk.screen.service.MediaProjectionService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Liveness types: 2 action, 3 flash, 5 action + flash, 7 distance flash.
 * Detect steps: 1 far look mirror, 2 distance move, 3 face align, 4 look mirror, 5 only action,
 * 6 look audio player, 7 action, 8 action failure, 9 action finish, 10 action waiting,
 * 12 light EV, 13 too bright, 14 flashing, 16 finish, 17 white balance.
 * Failure codes: 0 none, 1 timeout, 4 cancel, 5 screen video record, 6 video record, 8 save screen video.
 */
public class LiveDetectSession extends BaseSession implements CameraController.FrameListener,
        CameraController.BrightnessListener, CameraController.MirrorListener, CameraController.HdListener,
        CameraController.ExposureListener {
    private static final String TAG = "FlashDetect";
    private static final String TAG_RECORD = "recordFinish";
    /**
     * Frame size passed as the last two arguments of MegDelta.checkWhite and checkExposure during
     * step 17, next to the preview size of the frame itself.
     */
    public int ftWidth;
    public int ftHeight;
    /**
     * Set by updateFlashSequence to the length of the current color row, or to defaultFlashCount
     * when there is no row; nextFlashColor stops advancing flashColorIndex at this length minus
     * one.
     */
    public int flashSequenceLength;
    public FrameCollector frameCollector;
    /**
     * Held weakly; onPreviewFrame forwards each raw frame to the referent and simply skips
     * forwarding once the reference or its referent is null.
     */
    public WeakReference<DetectResult> frameCallbackRef;
    public SafeDetectBridge mSafeDetectBridge;
    public boolean isVideoEnabled;
    /**
     * Image key to JPEG bytes, filled by saveImage and finishWithCode and passed as-is to
     * LivenessManager.notifyResult at the end of the session.
     */
    public HashMap<String, byte[]> imageMap;
    public RemoteClient remoteClient;
    public SurfaceTexture surfaceTexture;
    /**
     * Set while a detection loop runs; stopDetect clears it, and the thread itself clears it on
     * exit only if it is still the registered thread, so a newer thread is not unregistered.
     */
    public DetectThread detectThread;
    public VideoRecorder liveRecorder;
    public VideoRecorder whiteBalanceRecorder;
    /**
     * Written from outside the detection thread, hence volatile; every frame writer rotates NV21
     * data by (360 - rotation) % 360, so a rotation of 90 gives 270 and a rotation of 0 gives 0.
     */
    public volatile int rotation;
    public VideoRecorder allFramesRecorder;
    public int videoWidth;
    public VideoRecorder jdRecorder;
    public int videoHeight;
    public VideoRecorder moveRecorder;
    public VideoRecorder mode1Recorder;
    public VideoRecorder mode2Recorder;
    public Context context;
    /**
     * Start time used by checkSensorReady: with verticalState 2 the sensor is only consulted
     * during the first 2000 ms after this moment.
     */
    public long lookMirrorStartTime;
    /**
     * Changes which completion flags checkDetectFinish waits for, whether white-balance video is
     * read into the delta, and whether finishDetectCode uploads or finishes directly.
     */
    public boolean isFaceMode;
    /**
     * Frames in one flash pass, computed as flashCheckRepeat * flashSequenceLength + frameOffset;
     * with 3 repeats, 4 colors and offset 1 it is 13, which recordFlashFrame uses to pick snapshot
     * frames and step 14 uses to scale progress.
     */
    public int flashTotal;
    public String videoDir;
    /**
     * Index of the next row to take from flashCheckColorArrays; updateFlashSequence wraps it to 0
     * when it reaches the row count, so rows are used round-robin across retries.
     */
    public int flashRowIndex;
    public String bizToken;
    public String[] currentFlashSequence;
    public LivenessConfig livenessConfig;
    public boolean isMirrorEnabled;
    public String errorCodeInfo;
    public int livenessType;
    public VideoRecorder actionRecorder;
    /**
     * Selects local packing and video saving: 1 enables both, 2 only video saving, 3 only the
     * packed local file; any other value disables both, and both also need a non-empty fileKey.
     */
    public int recordMode;
    public int retryTimes;
    /**
     * Rows of flash colors; only when there are at least two rows does updateFlashSequence switch
     * currentFlashSequence between them.
     */
    public String[][] flashCheckColorArrays;
    /**
     * Number of step-14 frames each flash color is held for before nextFlashColor is asked for the
     * next one.
     */
    public int flashCheckRepeat;
    public String eventProject;
    public boolean isWhiteBalance;
    public DetectConfig detectConfig;
    public boolean isExposureMode;
    /**
     * Minimum count of white-balance or exposure frames before the native check in step 17 starts
     * being evaluated.
     */
    public int whiteBalanceFrameCount;
    /**
     * Scheduled after a successful upload-mode finish; finishDetect and releaseDetector cancel it
     * so the TimeoutTask does not fire once the upload has answered.
     */
    public Timer timeoutTimer;
    /**
     * When whiteBalanceCount reaches exactly this value the white-balance step is treated as
     * passed whatever the native check returned.
     */
    public int whiteBalanceCheckCount;
    /**
     * Serialises releaseDetector's native release; the native handle itself is additionally
     * guarded by the DetectorWrapper class monitor.
     */
    public Object detectorLock = new Object();
    /**
     * Read by checkSensorReady: 1 always consults the sensor at step 4, 2 consults it only within
     * 2000 ms of lookMirrorStartTime, other values skip it.
     */
    public int verticalState = 2;
    /**
     * Shared cap for both upload retry counters; with the post-increment compare a failed upload
     * is resent at most three times after the first attempt (counter values 0, 1 and 2 pass).
     */
    public int maxRetry = 3;
    public int whiteBalanceRetry = 0;
    public int uploadRetry = 0;
    /**
     * Picks the completion-flag set in checkDetectFinish and which recorded video is packed: 0
     * uses the per-type video, 1 the mode-1 video, 2 the mode-2 video.
     */
    public int detectMode = 0;
    /**
     * Together with isDetectSucceeded this gates the success notification in tryFinishLiveness;
     * both must be true, and isFinalNotified keeps the notification to one.
     */
    public boolean isDetectEnded = false;
    public boolean isDetectSucceeded = false;
    public boolean isFinalNotified = false;
    /**
     * Completion flags read together by checkDetectFinish; each is set under stateLock by a
     * listener, by a path that skips its recorder, or by step handling.
     */
    public AtomicBoolean whiteBalanceDone = new AtomicBoolean(false);
    public AtomicBoolean captureDone = new AtomicBoolean(false);
    public AtomicBoolean moveRecordDone = new AtomicBoolean(false);
    public AtomicBoolean screenVideoDone = new AtomicBoolean(false);
    public AtomicBoolean videoJdDone = new AtomicBoolean(false);
    /**
     * Color chosen on the latest step-14 frame, null on frames where no new color was picked;
     * lastFlashColorSent suppresses repeated onFlashColor callbacks for the same color.
     */
    public String lastFlashColor = null;
    public String lastFlashColorSent = null;
    /**
     * Step numbers reported by the detector, volatile because recorder listeners on other threads
     * read currentStep; -1 means no result yet. lastStepReal mirrors lastStep and is compared
     * against currentStep to avoid repeating enter events.
     */
    public volatile int currentStep = -1;
    public volatile int lastStep = -1;
    public volatile int lastStepReal = -1;
    /**
     * Last quality error that produced a tracking event; a new event is sent only when the error
     * differs from this value, so a persisting error is reported once.
     */
    public volatile int qualityErrorType = -1;
    /**
     * Detector result taken on step changes; 0 means pass, and getDetectResultData returns data
     * only in that case.
     */
    public volatile int mDetectResult = -1;
    public boolean isFlashOn = false;
    /**
     * Brightness from onEvLight, passed to every detect call and into buildInfo; an infinite
     * reading is stored as 0.
     */
    public float evLight = 0.0F;
    public boolean isFirstFrame = false;
    public int whiteBalanceCount = 0;
    public boolean isWhiteBalanceOK = false;
    /**
     * Segments merged into the packed liveness file by checkDetectFinish; cleared whenever the
     * flow restarts at step 1 or 4 and by resetDetectState.
     */
    public List<VideoSegment> frameFiles = new ArrayList<>();
    public List<VideoSegment> tempFiles = new ArrayList<>();
    /**
     * Frames shown with the current flash color; reset to 0 when it reaches flashCheckRepeat and
     * by resetFlashState.
     */
    public long flashCount = 0L;
    public String currentFlashColor = "";
    public int flashColorIndex = 0;
    public boolean isFirstFlash = true;
    public boolean isFlashFrame = false;
    /**
     * Index argument given to MegDataCache.setNV21Data by recordActionFrame for cache slot 4.
     */
    public int actionIndex = 10;
    public int lastAction = -1;
    public int lastActionIndex = -1;
    /**
     * Sizes returned by MegDataCache.copyActionData, one per finished action segment, passed to
     * VideoMerger.buildInfo; cleared when the video check fails or a new step 5 starts.
     */
    public List<Integer> actionCacheIndex = new ArrayList<>();
    /**
     * When 0, screen and all-frames recording start on entering step 7; when positive they start
     * earlier, on step 6. Step 2 starts them in either case.
     */
    public double moveDelay = 0.0;
    /**
     * 1 records the action video through actionRecorder; any other value also runs the jd recorder
     * and packs its video for type 2.
     */
    public int actionMode = 1;
    /**
     * When set, all-frames recording is skipped and startMode1Recording may run if detectMode is
     * 1.
     */
    public boolean isMode1 = false;
    public int moveMode = 0;
    public int videoMoveFrame = 0;
    public boolean isActionVideoUpload = true;
    public boolean isLiveVideoUpload = true;
    /**
     * Counts step entries that start mode-1 recording; from the second entry on the previous
     * mode-1 recorder is stopped before a new one is created.
     */
    public AtomicInteger startLookMirrorTimes = new AtomicInteger(0);
    /**
     * When set, checkDetectFinish fails the session with code 6 if the chosen video file is not
     * ready.
     */
    public boolean isLocalVideoCheck;
    public int frameTotal;
    public long mode1FramesCount;
    /**
     * Set true before a frame is taken and false after it is handled; DetectThread skips work
     * while it is true.
     */
    public volatile boolean isFrameBusy;
    /**
     * Last action index reported as best image by the detector, -1 when none; updateBestImage
     * reloads bestImageData only when this changes.
     */
    public int bestImageActionIndex;
    public byte[] bestImageData;
    /**
     * Flash frames written in the current pass; reset to 0 on entering steps 1 and 4 so snapshot
     * positions restart.
     */
    public int flashFrameCount;
    /**
     * Guards the completion flags and checkDetectFinish so a flag set and the all-flags check
     * happen atomically with respect to other listeners.
     */
    public Object stateLock;
    public Object frameLock;
    /**
     * Only when true is a RecordTask built with a recorder and its release listener.
     */
    public boolean isRecordEnabled;
    /**
     * Output paths copied from each recorder's path when that recorder is stopped; empty until
     * then.
     */
    public String livenessVideoPath;
    public String whiteBalanceVideoPath;
    public String extraPath;
    public String jdVideoPath;
    public String actionVideoPath;
    public String moveVideoPath;
    public String allFramesVideoPath;
    public String mode1VideoPath;
    public String mode2VideoPath;
    public AtomicBoolean recordDone;
    public AtomicBoolean actionRecordDone;
    public AtomicBoolean allFramesDone;
    public AtomicBoolean mode1VideoDone;
    public AtomicBoolean mode2VideoDone;
    /**
     * recordLock1 and recordLock2 keep the mode-1 and mode-2 frame writers and their stop methods
     * from touching the recorder field at the same time.
     */
    public Lock recordLock1;
    public Lock recordLock2;
    /**
     * Release listeners passed to RecordTask; each marks its completion flag only when the release
     * happens at the steps it accepts.
     */
    public final FrameBuffer.Listener livenessListener;
    public final FrameBuffer.Listener whiteBalanceListener;
    public final FrameBuffer.Listener jdListener;
    public final FrameBuffer.Listener actionListener;
    public final FrameBuffer.Listener moveListener;
    public final FrameBuffer.Listener allFramesListener;
    /**
     * Set by checkDetectFinish once all required flags are true; later calls return at once, so
     * packing and finishDetectCode run at most once.
     */
    public volatile boolean localOk;

    /**
     * Completes the upload path: cancels the timeout first so it cannot race the answer, then for
     * code 0 with a callback present marks success and tries to notify. Success notification also
     * needs isDetectEnded, set through finishDetectSync or step handling; a failed upload reaches
     * tryFinishLiveness(false), which reports DATA_UPLOAD_FAIL once.
     */
    public static void finishDetect(LiveDetectSession session, int code, boolean success) {
        Timer timer = session.timeoutTimer;
        if (timer != null) {
            timer.cancel();
            session.timeoutTimer = null;
        }
        if (code == 0 && session.getDetectResult() != null) {
            synchronized (session) {
                session.isDetectSucceeded = true;
                session.tryFinishLiveness(success);
            }
        }
    }

    /**
     * Counterpart of finishDetect for the white-balance upload: it marks the detection side as
     * ended, so a success needs both this and finishDetect before tryFinishLiveness notifies.
     */
    public static void finishDetectSync(LiveDetectSession session, int code, boolean success) {
        synchronized (session) {
            session.isDetectEnded = true;
            session.tryFinishLiveness(success);
        }
    }

    /**
     * Runs under stateLock so the recorder field and allFramesDone change atomically with respect
     * to checkDetectFinish.
     */
    public final void startAllFramesRecording() {
        synchronized (stateLock) {
            if (isSaveVideoEnabled() && isVideoEnabled && !isMode1) {
                try {
                    // The file name suffix "all" keeps this recording apart from the other
                    // recorders sharing the same token.
                    VideoRecorder recorder = new VideoRecorder(context, bizToken + "all");
                    allFramesRecorder = recorder;
                    recorder.mode = RecordMode.AllFrames;
                    if (isRecordEnabled) {
                        new RecordTask(recorder, allFramesListener, videoWidth, videoHeight);
                    }
                    allFramesRecorder.start();
                    allFramesRecorder.prepare();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return;
            }
            // When video saving is off or mode 1 is active no all-frames video will arrive, so the
            // flag is set now and checkDetectFinish does not wait for it.
            allFramesDone.set(true);
        }
    }

    public final void startJdRecording() {
        // With actionMode 1 the action recorder supplies the video instead, so the jd recorder is
        // only started for other modes.
        if (actionMode != 1 && isSaveVideoEnabled() && isVideoEnabled) {
            LogUtil.debug(TAG, "startJDRecording...");
            try {
                VideoRecorder recorder = new VideoRecorder(context, bizToken + "jd");
                jdRecorder = recorder;
                recorder.mode = RecordMode.AllFrames;
                recorder.format = livenessConfig.videoFormat;
                if (isRecordEnabled) {
                    new RecordTask(recorder, jdListener, videoWidth, videoHeight);
                }
                jdRecorder.start();
                jdRecorder.prepare();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return;
        }
        // Marks jd video as done immediately when no jd recording is needed.
        synchronized (videoJdDone) {
            videoJdDone.set(true);
        }
    }

    public final void startActionRecording() {
        synchronized (stateLock) {
            // Without action upload no action recorder exists, so the flag is set here to let
            // checkDetectFinish proceed.
            if (!isActionVideoUpload) {
                actionRecordDone.set(true);
                return;
            }
            try {
                VideoRecorder recorder = new VideoRecorder(context, bizToken + "ac");
                actionRecorder = recorder;
                // Batch mode: frames go into MegDataCache through recordActionFrame and reach the
                // recorder only when addCacheData is given a copied size at the end of each
                // action.
                recorder.mode = RecordMode.Batch;
                if (isRecordEnabled) {
                    new RecordTask(recorder, actionListener, videoWidth, videoHeight);
                }
                actionRecorder.start();
                actionRecorder.prepare();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Ends frame processing: mode recorders are stopped first, then the loop flag is cleared, the
     * native detector is told to stop, and the thread is interrupted to wake it from
     * frameQueue.take; the resulting exception ends the loop.
     */
    public void stopDetect() {
        stopMode1Recording();
        stopMode2Recording();
        try {
            DetectThread thread = detectThread;
            if (thread != null) {
                thread.running = false;
                DetectorWrapper wrapper = this.mDetectorWrapper;
                synchronized (DetectorWrapper.class) {
                    if (wrapper.handle != 0L) {
                        MegLiveDetector.getInstance().nativeStopLiveDetect(wrapper.handle);
                    }
                }
                detectThread.interrupt();
                detectThread = null;
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * Only type 5 tracks a best image; the native index is read under the class lock and -1 is
     * used when the handle is already released.
     */
    public void updateBestImage() {
        DetectorWrapper wrapper = this.mDetectorWrapper;
        if (wrapper != null && livenessType == 5) {
            int newImageActionIndex;
            synchronized (DetectorWrapper.class) {
                if (wrapper.handle == 0L) {
                    newImageActionIndex = -1;
                } else {
                    newImageActionIndex = MegLiveDetector.getInstance().getBestImageActionIndex(wrapper.handle);
                }
            }
            if (bestImageActionIndex != newImageActionIndex) {
                bestImageActionIndex = newImageActionIndex;
                // The cache lookup takes the index modulo 10: a native index of 23 gives 3, while
                // -1 gives -1 and is skipped by the check below.
                int index = newImageActionIndex % 10;
                if (index >= 0) {
                    bestImageData = MegDataCache.getActionStepImageBest(index, 4);
                }
            }
        }
    }

    /**
     * Uses the same three conditions as startScreenRecording, so a stop is only sent when a start
     * could have happened; nothing happens if the projection service is gone.
     */
    public void stopScreenRecording() {
        if (isScreenRecordEnabled() && isVideoEnabled && isSaveVideoEnabled()) {
            ScreenRecordManager manager = ScreenRecordManager.Holder.INSTANCE;
            WeakReference<MediaProjectionService> serviceRef = manager.serviceRef;
            if (serviceRef != null && serviceRef.get() != null) {
                manager.serviceRef.get().stopRecording();
            }
        }
    }

    /**
     * Supplies the action types reported in buildInfo: type 2 returns the configured action
     * sequence, type 5 the flash sequence in face mode or a one-element array holding
     * defaultLivenessType, other types null.
     */
    public final int[] getActionStepTypes() {
        int[] types;
        if (livenessType == 2) {
            types = livenessConfig.actionSequences;
        } else if (livenessType == 5) {
            int[] single = new int[1];
            LivenessConfig config = livenessConfig;
            single[0] = config.defaultLivenessType;
            types = isFaceMode ? config.flashSequence : single;
        } else {
            types = null;
        }
        return types;
    }

    /**
     * Called through resetFlashState; with rows present it takes the row at flashRowIndex and
     * advances it, e.g. with 3 rows and index 3 it wraps to row 0 and leaves the index at 1.
     */
    public final void updateFlashSequence() {
        String[][] colorArrays = flashCheckColorArrays;
        if (colorArrays != null && colorArrays.length > 1) {
            if (this.flashRowIndex >= colorArrays.length) {
                this.flashRowIndex = 0;
            }
            int row = this.flashRowIndex;
            this.currentFlashSequence = colorArrays[row];
            this.flashRowIndex = row + 1;
        }
        String[] sequence = this.currentFlashSequence;
        // An empty or missing row falls back to defaultFlashCount, so flashTotal is still defined
        // when no colors are configured.
        flashSequenceLength = sequence != null && sequence.length != 0 ? sequence.length : livenessConfig.defaultFlashCount;
        String logLength = "getFlashNumber: falshSequenceLength = " + flashSequenceLength;
        flashTotal = flashCheckRepeat * flashSequenceLength + livenessConfig.frameOffset;
    }

    /**
     * Returns the white-balance video bytes for the delta; the file is read only if it becomes
     * ready within the polling window and is deleted after reading.
     */
    public final byte[] readWhiteBalanceVideo() {
        boolean empty = TextUtils.isEmpty(whiteBalanceVideoPath);
        byte[] video = null;
        File whiteBalanceFile;
        if (!empty) {
            // The project is set before every report because EventTracker.project is static and
            // other sessions may change it.
            EventTracker.project = eventProject;
            EventTracker tracker = EventTracker.Holder.INSTANCE;
            EventReporter.report(tracker.buildEvent("whitebalance_exposure_video_detect", bizToken, livenessType));
            if (waitForFaceImage(whiteBalanceVideoPath)) {
                EventTracker.project = eventProject;
                EventReporter.report(tracker.buildEvent("whitebalance_exposure_video_detect_pass", bizToken, livenessType));
                whiteBalanceFile = new File(whiteBalanceVideoPath);
            } else {
                EventTracker.project = eventProject;
                EventReporter.report(tracker.buildEvent("whitebalance_exposure_video_detect_fail", bizToken, livenessType));
                whiteBalanceFile = null;
            }
        } else {
            whiteBalanceFile = null;
        }
        if (whiteBalanceFile != null) {
            video = VideoMerger.readBytes(whiteBalanceFile);
            whiteBalanceFile.delete();
        }
        // An empty byte array stands in for a missing or unreadable video so packageDelta always
        // receives a non-null array.
        return video == null ? "".getBytes() : video;
    }

    /**
     * Called from every release listener, onHdImage and stopAllRecordings; it does the final
     * packing only on the first call that finds every required flag set.
     */
    public final void checkDetectFinish() {
        synchronized (stateLock) {
            if (localOk) {
                return;
            }
            String logScreen = "detectFinish: isScreenVideoOK = " + screenVideoDone;
            String logCapture = "detectFinish: isCaptureOK = " + captureDone;
            String logRecord = "detectFinish: isRecordOk = " + recordDone;
            String logAllFrames = "detectFinish: isAllFramesRecordOk = " + allFramesDone;
            String logJd = "detectFinish: isVideoJDOK = " + videoJdDone;
            String logMove = "detectFinish: isMoveRecordOk = " + moveRecordDone;
            String logAction = "detectFinish: isActionRecordOk = " + actionRecordDone;
            String logWhiteBalance = "detectFinish: isVideoWBOK = " + whiteBalanceDone;
            String logMode1 = "detectFinish: isVideoForMode1Ok = " + mode1VideoDone.get();
            String logMode2 = "detectFinish: isVideoForMode2Ok = " + mode2VideoDone.get();
            // Face mode always waits for white-balance video and needs all-frames video only in
            // mode 0; modes 1 and 2 wait for their own mode video instead. A detectMode outside 0
            // to 2 leaves localOk false.
            if (isFaceMode) {
                int mode = detectMode;
                if (mode == 0) {
                    localOk = screenVideoDone.get() && captureDone.get() && recordDone.get() && allFramesDone.get()
                            && videoJdDone.get() && moveRecordDone.get() && actionRecordDone.get()
                            && whiteBalanceDone.get();
                } else if (mode == 1) {
                    localOk = screenVideoDone.get() && captureDone.get() && recordDone.get() && videoJdDone.get()
                            && moveRecordDone.get() && actionRecordDone.get() && whiteBalanceDone.get()
                            && mode1VideoDone.get();
                } else if (mode == 2) {
                    localOk = screenVideoDone.get() && captureDone.get() && recordDone.get() && videoJdDone.get()
                            && moveRecordDone.get() && actionRecordDone.get() && whiteBalanceDone.get()
                            && mode2VideoDone.get();
                }
            } else {
                // Outside face mode all-frames video is always required and white-balance video
                // only when ctxType is 3.
                int mode = detectMode;
                if (mode == 0) {
                    localOk = screenVideoDone.get() && captureDone.get() && recordDone.get() && allFramesDone.get()
                            && videoJdDone.get() && moveRecordDone.get() && actionRecordDone.get();
                } else if (mode == 1) {
                    localOk = screenVideoDone.get() && captureDone.get() && recordDone.get() && allFramesDone.get()
                            && videoJdDone.get() && moveRecordDone.get() && actionRecordDone.get()
                            && mode1VideoDone.get();
                } else if (mode == 2) {
                    localOk = screenVideoDone.get() && captureDone.get() && recordDone.get() && allFramesDone.get()
                            && videoJdDone.get() && moveRecordDone.get() && actionRecordDone.get()
                            && mode2VideoDone.get();
                }
                if (detectConfig.ctxType == 3) {
                    localOk = localOk && whiteBalanceDone.get();
                }
            }
            String logLocal = "detectFinish: localOk = " + localOk;
            // Failures are finished from handleStepChange, so packing here runs only for a
            // detection that passed and still has a callback and wrapper.
            if (localOk && getDetectResult() != null && this.mDetectorWrapper != null) {
                if (mDetectResult == 0) {
                    byte[] bestImage = bestImageData;
                    if (bestImage != null && bestImage.length > 0) {
                        this.mDetectorWrapper.saveBestImage(bestImage, 0, videoWidth, videoHeight, bestImageActionIndex);
                    }
                    // With no fileKey no packed file is produced, but the session still finishes
                    // through finishDetectCode below.
                    if (!TextUtils.isEmpty(detectConfig.fileKey)) {
                        if (isLocalVideoRequired()) {
                            DetectorWrapper wrapper = this.mDetectorWrapper;
                            byte[] farImage = null;
                            byte[] nearImage;
                            if (wrapper == null) {
                                nearImage = null;
                            } else {
                                nearImage = wrapper.getNearImage();
                            }
                            DetectorWrapper farWrapper = this.mDetectorWrapper;
                            if (farWrapper != null) {
                                farImage = farWrapper.getFarImage();
                            }
                            // Expected segment count: the action count for type 2, actionCount
                            // plus 3 for type 5 in face mode (or 4 otherwise), and 3 for other
                            // types.
                            int type = this.livenessType;
                            int length;
                            if (type == 2) {
                                length = livenessConfig.actionSequences.length;
                            } else if (type == 5) {
                                length = (isFaceMode ? livenessConfig.actionCount : 1) + 3;
                            } else {
                                length = 3;
                            }
                            int size = frameFiles.size();
                            // Missing segments are filled by repeating the first one; e.g. an
                            // expected 5 with 2 saved images appends 3 copies of the first image.
                            // An empty list is left empty.
                            if (size < length && size > 0) {
                                int pads = length - size;
                                for (int i = 0; i < pads; i++) {
                                    List<VideoSegment> files = frameFiles;
                                    files.add(files.get(0));
                                }
                            }
                            // Distance flash also packs the far and near images written to files
                            // under the token.
                            if (this.livenessType == 7) {
                                String farPath = videoDir + "/" + bizToken + "far";
                                VideoMerger.saveBytes(farImage, farPath);
                                VideoSegment farSegment = new VideoSegment(farPath, "image", "", false);
                                frameFiles.add(farSegment);
                                String nearPath = videoDir + "/" + bizToken + "near";
                                VideoMerger.saveBytes(nearImage, nearPath);
                                VideoSegment nearSegment = new VideoSegment(nearPath, "image", "", false);
                                frameFiles.add(nearSegment);
                            }
                            String bestPath = videoDir + "/" + bizToken + "be";
                            VideoMerger.saveBytes(nearImage, bestPath);
                            VideoSegment bestSegment = new VideoSegment(bestPath, "image", "", false);
                            frameFiles.add(bestSegment);
                        }
                        // Default is the liveness video; mode 0 swaps in the action or jd video
                        // for type 2 and the all-frames video for types 5 and 7, and modes 1 and 2
                        // use their own video when its path is set. E.g. type 2, mode 0,
                        // actionMode 2 packs jdVideoPath.
                        if (isSaveVideoEnabled() && isVideoEnabled) {
                            String videoPath = this.livenessVideoPath;
                            int mode = detectMode;
                            if (mode == 0) {
                                int type = this.livenessType;
                                if (type == 2) {
                                    if (actionMode == 1) {
                                        videoPath = actionVideoPath;
                                    } else {
                                        videoPath = this.jdVideoPath;
                                    }
                                } else if (type == 5 || type == 7) {
                                    videoPath = allFramesVideoPath;
                                }
                            }
                            if (mode == 1 && !TextUtils.isEmpty(mode1VideoPath)) {
                                videoPath = mode1VideoPath;
                            }
                            if (detectMode == 2 && !TextUtils.isEmpty(mode2VideoPath)) {
                                videoPath = mode2VideoPath;
                            }
                            try {
                                // A missing video fails the session with code 6; localOk is
                                // already true, so later listener calls do not retry the packing.
                                if (isLocalVideoCheck && !ScreenFileUtil.isFileReady(videoPath)) {
                                    EventTracker.project = eventProject;
                                    EventReporter.report(EventTracker.Holder.INSTANCE
                                            .buildEvent("local_video_detect_fail", bizToken, this.livenessType));
                                    finishDetectCode(6);
                                    return;
                                }
                                frameFiles.add(new VideoSegment(videoPath, "video", "", false));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        // Files are merged into liveness_file.megvii under files/livenessFile,
                        // encrypted with fileKey.
                        File filesDir = context.getFilesDir();
                        File folder = new File(filesDir, "livenessFile");
                        long start = System.currentTimeMillis();
                        // File type label chosen by liveness type; any type other than 2, 3, 5 or
                        // 7 keeps the first value.
                        String fileType = "meglive_flash";
                        int type = this.livenessType;
                        if (type == 2) {
                            fileType = "meglive";
                        } else if (type == 3) {
                            fileType = "flash";
                        } else if (type == 5) {
                            fileType = "initiative_flash";
                        } else if (type == 7) {
                            fileType = "distance_flash";
                        }
                        List<VideoSegment> files = frameFiles;
                        if (files != null && files.size() > 0) {
                            File packed = VideoMerger.merge(fileType, frameFiles, folder.getAbsolutePath(),
                                    "liveness_file.megvii", detectConfig.fileKey);
                            if (packed != null) {
                                String path = packed.getAbsolutePath();
                                mDetectResultData.setFilePath(path);
                                // After a successful merge the standalone image files are deleted,
                                // as are the all-frames video and, for actionMode 2, the jd video.
                                for (VideoSegment segment : frameFiles) {
                                    if ("image".equals(segment.type)) {
                                        File image = new File(segment.path);
                                        if (image.exists()) {
                                            image.delete();
                                        }
                                    }
                                }
                                VideoMerger.deleteFile(new File(allFramesVideoPath));
                                if (actionMode == 2 && !TextUtils.isEmpty(this.jdVideoPath)) {
                                    new File(this.jdVideoPath).delete();
                                }
                                LogUtil.debug("RecordFinish", "加密耗时：" + (System.currentTimeMillis() - start));
                            }
                        }
                    }
                    String logResult = "handlelocalinfo: mDetectResult = " + mDetectResult;
                    // mDetectResult is 0 on this path, so this drives the success branch of
                    // finishDetectCode.
                    finishDetectCode(mDetectResult);
                }
            }
        }
    }

    public final boolean isLocalVideoRequired() {
        // Record mode 1 or 3 with a fileKey means images and videos are collected into frameFiles
        // for the packed file.
        int mode = this.recordMode;
        return (mode == 1 || mode == 3) && !TextUtils.isEmpty(detectConfig.fileKey);
    }

    public final boolean isSaveVideoEnabled() {
        String logMode = "isSupportSaveVideo: getLivenessVideo = " + this.recordMode;
        // Record mode 1 or 2 with a fileKey allows saving recorded videos; mode 1 therefore
        // enables both this and local packing.
        int mode = this.recordMode;
        return (mode == 1 || mode == 2) && !TextUtils.isEmpty(detectConfig.fileKey);
    }

    public final boolean isScreenRecordEnabled() {
        // Screen recording is off for mode 0; mode 2 records only when there is no callback yet or
        // projection data exists; other non-zero modes always record.
        int mode = livenessConfig.screenRecordMode;
        return mode != 0 && (mode != 2 || getDetectResult() == null
                || ScreenRecordManager.Holder.INSTANCE.projectionData != null);
    }

    public final boolean isSaveBestImage() {
        // Best images go into imageMap only for ctxType 3 and when the global skip flag is unset.
        return detectConfig.ctxType == 3 && !SdkFlags.skipBestImage;
    }

    /**
     * Reports FACE_INIT_FAIL to the stored callback once: the callback is cleared after use and
     * isDetecting is reset only when a callback was there.
     */
    public void onInitFailed() {
        LivenessManager manager = LivenessManager.Holder.INSTANCE;
        DetectEvent event = DetectEvent.FACE_INIT_FAIL;
        int outsideCode = event.getOutsideCode();
        String message = event.getMessage();
        DetectFinishCallback callback = manager.resultCallback;
        if (callback != null) {
            callback.onFinish(manager.token, outsideCode, message);
            manager.resultCallback = null;
            LivenessManager.isDetecting = false;
        }
    }

    public final void startMode1Recording() {
        String logTimes = "ModeRecording-- startLookMirrorTimes:" + startLookMirrorTimes.get();
        // Mode-1 recording happens only when both the mode-1 switch and detectMode 1 apply; it is
        // started on entering step 1 and, for non-distance types, step 4.
        if (isMode1 && detectMode == 1) {
            if (startLookMirrorTimes.incrementAndGet() > 1) {
                stopMode1Recording();
            }
            try {
                recordLock1.lock();
                VideoRecorder recorder = new VideoRecorder(context, bizToken + "md1");
                mode1Recorder = recorder;
                // The frame count restarts for each new mode-1 recorder; recordMode1Frame
                // increments it under the same lock.
                mode1FramesCount = 0L;
                recorder.mode = RecordMode.AllFrames;
                if (isRecordEnabled) {
                    new RecordTask(recorder, new Mode1RecordListener(), videoWidth, videoHeight);
                }
                mode1Recorder.start();
                mode1Recorder.prepare();
                // The lock is released on both the normal path and after an IOException so
                // recordMode1Frame is not blocked.
                recordLock1.unlock();
            } catch (IOException e) {
                recordLock1.unlock();
            }
        }
    }

    /**
     * Tears down in order: timer, sensor, native detector, bridge, temp files, recorders, camera,
     * then notifyRelease. Everything sits in one Throwable catch, so a failure in one step skips
     * the steps after it.
     */
    public void releaseDetector() {
        try {
            Timer timer = this.timeoutTimer;
            if (timer != null) {
                timer.cancel();
            }
            Class sensorClass = SensorWrapper.getInstance().sensorClass;
            if (sensorClass != null) {
                try {
                    // The sensor class is optional and looked up by reflection; the method name is
                    // used exactly as written.
                    sensorClass.getMethod("releaseSenso").invoke(null);
                } catch (NoSuchMethodException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                }
            }
            synchronized (detectorLock) {
                DetectorWrapper wrapper = this.mDetectorWrapper;
                if (wrapper != null) {
                    synchronized (DetectorWrapper.class) {
                        // Zeroing the handle makes every later native call that checks for 0 skip
                        // the detector.
                        if (wrapper.handle != 0L) {
                            MegLiveDetector.getInstance().nativeRelease(wrapper.handle);
                            wrapper.handle = 0L;
                        }
                    }
                }
            }
            SafeDetectBridge bridge = mSafeDetectBridge;
            if (bridge != null) {
                bridge.release();
            }
            if (SecurityConfig.enabled) {
                SdkHelper.clearTempFiles(context);
            }
            stopJdRecording();
            stopLivenessRecording();
            stopScreenRecording();
            stopWhiteBalanceRecording();
            try {
                mPreviewConfig.controller.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
            notifyRelease(mDetectResult);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * Prepares a new attempt: reshuffles the action or flash sequence, clears collected segments
     * and step tracking, restarts the flash cycle and empties the video folder.
     */
    public void resetDetectState() {
        boolean collectHdImage;
        int[] sequence;
        if (livenessType == 2) {
            LivenessConfig config = livenessConfig;
            collectHdImage = config.collectHdImage;
            sequence = config.actionSequences;
        } else if (livenessType == 5 && isFaceMode && livenessConfig.actionCount > 1) {
            sequence = livenessConfig.flashSequence;
            collectHdImage = false;
        } else {
            collectHdImage = false;
            sequence = null;
        }
        SdkHelper.shuffleActions(sequence, collectHdImage);
        frameFiles.clear();
        tempFiles.clear();
        bestImageActionIndex = -1;
        currentStep = -1;
        lastStep = -1;
        lastAction = -1;
        lastActionIndex = -1;
        // The shuffled sequence is stored back in the config and sent to the detector so both use
        // the same order.
        if (sequence != null) {
            livenessConfig.flashSequence = sequence;
            mDetectorWrapper.setFlashSequence(sequence);
        }
        resetFlashState();
        File videoTemp = new File(videoDir);
        if (videoTemp.exists()) {
            ArrayList<String> processedFiles = new ArrayList<>();
            processedFiles.add(mode2VideoPath);
            if (videoTemp.exists()) {
                if (!videoTemp.isFile()) {
                    // Every file in the folder except the one at mode2VideoPath is deleted; with
                    // the default empty mode2VideoPath all files go.
                    for (File file : videoTemp.listFiles()) {
                        for (int i = 0; i < processedFiles.size(); i++) {
                            if (!processedFiles.get(i).equals(file.getAbsolutePath())) {
                                VideoMerger.deleteFile(file);
                            }
                        }
                    }
                    // The folder is removed only when nothing was kept; mkdir afterwards recreates
                    // it, and does nothing if a kept file left it in place.
                    if (videoTemp.listFiles().length == 0) {
                        videoTemp.delete();
                    }
                } else {
                    videoTemp.delete();
                }
            }
        }
        videoTemp.mkdir();
    }

    public final void setActionBlockConfig() {
        // Only types 2 and 5 run actions, so other types skip the native block configuration.
        if (livenessType != 2 && livenessType != 5) {
            return;
        }
        DetectorWrapper wrapper = this.mDetectorWrapper;
        LivenessConfig config = livenessConfig;
        synchronized (DetectorWrapper.class) {
            if (wrapper.handle != 0L) {
                MegLiveDetector.getInstance().nativeSetActionBlockConfig(wrapper.handle, config.actionBlockMode,
                        config.actionBlockFlag1, config.actionBlockFlag2, config.actionBlockFlag3,
                        config.actionBlockFlag4, config.actionBlockFlag5, config.actionBlockFlag6,
                        config.actionBlockFlag7, config.actionBlockFlag8, config.actionBlockFlag9,
                        config.actionBlockFlag10, config.actionBlockFlag11, config.actionBlockFlag12,
                        config.actionBlockFlag13, config.actionBlockFlag14, false, config.actionBlockFlag16);
            }
        }
    }

    /**
     * Action threshold set, selected on entering steps 5 and 7 and for non-distance types at step
     * 14; like the other sets it fixes the first and fifth values to 0.5 and the seventeenth to
     * 0.99.
     */
    public final void setActionThreshold() {
        LivenessConfig config = livenessConfig;
        mDetectorWrapper.setThresholds(0.5F, config.actionThreshold2, config.actionThreshold3,
                config.actionThreshold4, 0.5F, config.actionThreshold6, config.actionThreshold7,
                config.actionThreshold8, config.actionThreshold9, config.actionThreshold10,
                config.actionThreshold11, config.actionThreshold12, config.actionThreshold13,
                config.actionThreshold14, config.actionThreshold15, config.actionThreshold16, 0.99F,
                config.actionThreshold18, config.actionThreshold19, config.commonThreshold20, config.faceMinSize,
                config.checkMultiFace, config.faceMultiMinSize, config.actionThreshold24,
                config.actionThreshold25, config.actionThreshold26, config.actionThreshold27,
                config.actionThreshold28);
    }

    /**
     * Flash threshold set, selected on entering step 1.
     */
    public final void setFlashThreshold() {
        LivenessConfig config = livenessConfig;
        mDetectorWrapper.setThresholds(0.5F, config.flashThreshold2, config.flashThreshold3,
                config.flashThreshold4, 0.5F, config.flashThreshold6, config.flashThreshold7,
                config.flashThreshold8, config.flashThreshold9, config.flashThreshold10,
                config.flashThreshold11, config.flashThreshold12, config.flashThreshold13,
                config.flashThreshold14, config.flashThreshold15, config.flashThreshold16, 0.99F,
                config.flashThreshold18, config.flashThreshold19, config.flashThreshold20, config.faceMinSize,
                config.checkMultiFace, config.faceMultiMinSize, config.flashThreshold24,
                config.flashThreshold25, config.flashThreshold26, config.flashThreshold27,
                config.flashThreshold28);
    }

    /**
     * Mirror threshold set, selected on entering step 4 for every type except 7, which uses the
     * near-mirror set.
     */
    public final void setMirrorThreshold() {
        String logMinSize = "setThresholdMirror: getFaceMinSize = " + livenessConfig.faceMinSize;
        String logMultiFace = "setThresholdMirror: isCheckMultyFace = " + livenessConfig.checkMultiFace;
        String logMultiMinSize = "setThresholdMirror: getFaceMultyMinSize = " + livenessConfig.faceMultiMinSize;
        LivenessConfig config = livenessConfig;
        mDetectorWrapper.setThresholds(0.5F, config.mirrorThreshold2, config.mirrorThreshold3,
                config.mirrorThreshold4, 0.5F, config.mirrorThreshold6, config.mirrorThreshold7,
                config.mirrorThreshold8, config.mirrorThreshold9, config.mirrorThreshold10,
                config.mirrorThreshold11, config.mirrorThreshold12, config.mirrorThreshold13,
                config.mirrorThreshold14, config.mirrorThreshold15, config.mirrorThreshold16, 0.99F,
                config.mirrorThreshold18, config.mirrorThreshold19, config.commonThreshold20, config.faceMinSize,
                config.checkMultiFace, config.faceMultiMinSize, config.mirrorThreshold24,
                config.mirrorThreshold25, config.mirrorThreshold26, config.mirrorThreshold27,
                config.mirrorThreshold28);
    }

    /**
     * Uploads the white-balance delta; checkLevel is -1 for a failed detection, otherwise 1 or 0
     * from the credit_is_check preference.
     */
    public void uploadWhiteBalance(final String bizNo, final int type, final byte[] delta, final int code) {
        String logLength = "mfxtest autoUploadWhiteBalance: delta len =" + delta.length;
        int isCheck = ((Boolean) ScreenFileUtil.getPreference(context, "credit_is_check", Boolean.FALSE))
                .booleanValue() ? 1 : 0;
        int checkLevel = code != 0 ? -1 : isCheck;
        String logStart = "autoUploadWhiteBalance:  start = " + System.currentTimeMillis();
        UploadManager.getInstance().upload(context, bizNo, bizToken, type, delta, checkLevel,
                detectConfig.uploadTimeout, new UploadCallback() {
                    @Override
                    public void onFailure(int errCode, byte[] response) {
                        "mfxtest autoUploadWhiteBalance onFailure: response=".concat(new String(response));
                        // A non-negative code other than 500 ends the session as failed; negative
                        // codes and 500 are retried up to maxRetry, then also end as failed.
                        if (errCode >= 0 && errCode != 500) {
                            finishDetectSync(LiveDetectSession.this, code, false);
                        } else {
                            LiveDetectSession session = LiveDetectSession.this;
                            if (session.whiteBalanceRetry++ < session.maxRetry) {
                                session.uploadWhiteBalance(bizNo, type, delta, code);
                            } else {
                                finishDetectSync(session, code, false);
                            }
                        }
                    }

                    @Override
                    public void onSuccess(String body) {
                        String logSuccess = "autoUploadWhiteBalance:  success = " + System.currentTimeMillis();
                        String logBody = "mfxtest autoUploadWhiteBalance onSuccess: response=" + body;
                        // Success reports the detection side as ended; success is notified once
                        // finishDetect has also marked the result as succeeded.
                        finishDetectSync(LiveDetectSession.this, code, true);
                    }
                });
    }

    /**
     * Holding recordLock2 for the whole write keeps stopMode2Recording from clearing the recorder
     * between the null check and the write.
     */
    public final void recordMode2Frame(FrameData frameData) {
        recordLock2.lock();
        VideoRecorder recorder = mode2Recorder;
        if (recorder != null) {
            byte[] rotatedData = ScreenFileUtil.rotateNv21(frameData.data, getPreviewWidth(), getPreviewHeight(),
                    (360 - rotation) % 360);
            long presentationTimeUs = frameData.time;
            FrameBuffer buffer = recorder.buffer;
            if (buffer != null) {
                synchronized (buffer.lock) {
                    System.currentTimeMillis();
                    // Frames are only pushed while the buffer is running and not finished;
                    // notifyAll wakes any thread waiting on the buffer lock for new data.
                    if (buffer.running && !buffer.finished) {
                        MegDataCache.setNV21Data(buffer.type.ordinal(), 0, presentationTimeUs, rotatedData);
                        buffer.count++;
                        buffer.lock.notifyAll();
                    }
                }
            }
        }
        recordLock2.unlock();
    }

    /**
     * Whether the detector may treat the device as ready while looking at the mirror.
     */
    public static boolean checkSensorReady(LiveDetectSession session) {
        // A skipped look-mirror step, or any step other than 4, counts as ready without asking the
        // sensor.
        boolean skipLookMirror = session.livenessConfig.skipLookMirror;
        boolean ready = true;
        if (!skipLookMirror) {
            if (session.currentStep == 4) {
                int state = session.verticalState;
                // 1: keep vertical, 2: front vertical
                if (state != 1) {
                    // E.g. verticalState 2 with 2500 ms elapsed returns ready at once, while 1500
                    // ms elapsed falls through to the sensor check.
                    if (state != 2 || System.currentTimeMillis() - session.lookMirrorStartTime > 2000L) {
                        return ready;
                    }
                }
                ready = SensorWrapper.getInstance().isSensorReady(session.context);
            }
        }
        return ready;
    }

    /**
     * Uploads the liveness delta; type is the finish flag from finishDetectCode (1 passed, 2
     * failed), and checkLevel is -1 for failures.
     */
    public void uploadLiveVideo(final String bizNo, final int type, final byte[] delta, final int code) {
        String logLength = "mfxtest autoUpload: delta len =" + delta.length;
        int isCheck = ((Boolean) ScreenFileUtil.getPreference(context, "credit_is_check", Boolean.FALSE))
                .booleanValue() ? 1 : 0;
        int checkLevel = code != 0 ? -1 : isCheck;
        UploadManager.getInstance().upload(context, bizNo, bizToken, type, delta, checkLevel,
                detectConfig.uploadTimeout, new UploadCallback() {
                    @Override
                    public void onFailure(int errCode, byte[] response) {
                        "mfxtest autoUpload onFailure: response=".concat(new String(response));
                        // Non-negative codes other than 500 finish as failed; otherwise only
                        // flag-1 uploads are resent, up to maxRetry times, and anything else
                        // finishes as failed.
                        if (errCode >= 0 && errCode != 500) {
                            finishDetect(LiveDetectSession.this, code, false);
                        } else {
                            LiveDetectSession session = LiveDetectSession.this;
                            if (session.uploadRetry++ < session.maxRetry) {
                                if (type == 1) {
                                    session.uploadLiveVideo(bizNo, type, delta, code);
                                    return;
                                }
                            }
                            finishDetect(session, code, false);
                        }
                    }

                    @Override
                    public void onSuccess(String body) {
                        String logSuccess = "autoUpload: live success = " + System.currentTimeMillis();
                        String logBody = "mfxtest autoUpload onSuccess: response=" + body;
                        // A successful upload cancels the timeout and marks success through
                        // finishDetect.
                        finishDetect(LiveDetectSession.this, code, true);
                    }
                });
    }

    /**
     * Builds the final delta and routes it: the flag is 1 for a pass and 2 for any failure, and
     * each failure code is also sent as its own tracking event.
     */
    public void finishDetectCode(int detectCode) {
        int finishFlag = detectCode != 0 ? 2 : 1;
        if (detectCode != 0) {
            EventTracker.project = eventProject;
            EventTracker tracker = EventTracker.Holder.INSTANCE;
            if (detectCode == 1) {
                EventReporter.report(tracker.buildEvent("fail_detect:time_out", this.bizToken, this.livenessType));
            } else if (detectCode == 5) {
                EventReporter.report(tracker.buildEvent("fail_detect:scrn_video_generate_fail", this.bizToken,
                        this.livenessType));
            } else if (detectCode == 6) {
                EventReporter.report(tracker.buildEvent("fail_detect:local_video_detect_fail", this.bizToken,
                        this.livenessType));
            } else if (detectCode == 8) {
                EventReporter.report(tracker.buildEvent("fail_detect:scrn_video_save_fail", this.bizToken,
                        this.livenessType));
            } else if (detectCode == 4) {
                EventReporter.report(tracker.buildEvent("fail_detect:user_cancel", this.bizToken, this.livenessType));
            } else {
                EventReporter.report(tracker.buildEvent("fail_detect:action_fail", this.bizToken, this.livenessType));
            }
        }
        byte[] deltaByte;
        try {
            // Empty arrays are the defaults so every packageDelta argument is non-null even when a
            // video is missing.
            byte[] video = "".getBytes();
            byte[] actionVideo = "".getBytes();
            byte[] moveVideo = "".getBytes();
            boolean videoReady;
            File videoFile;
            File actionFile;
            File moveFile;
            // Only a passed detection reads videos; the check waits on the action video for type 2
            // and on the liveness video otherwise.
            if (detectCode == 0) {
                EventTracker.project = eventProject;
                EventTracker tracker = EventTracker.Holder.INSTANCE;
                EventReporter.report(tracker.buildEvent("video_detect", this.bizToken, this.livenessType));
                String checkPath;
                if (this.livenessType == 2) {
                    checkPath = this.actionVideoPath;
                } else {
                    checkPath = livenessVideoPath;
                }
                videoReady = waitForFaceImage(checkPath);
                if (!TextUtils.isEmpty(livenessVideoPath)) {
                    videoFile = new File(livenessVideoPath);
                } else {
                    videoFile = null;
                }
                if (!TextUtils.isEmpty(this.actionVideoPath)) {
                    actionFile = new File(this.actionVideoPath);
                } else {
                    actionFile = null;
                }
                if (!TextUtils.isEmpty(moveVideoPath)) {
                    moveFile = new File(moveVideoPath);
                } else {
                    moveFile = null;
                }
                EventTracker.project = eventProject;
                if (videoReady) {
                    EventReporter.report(tracker.buildEvent("video_detect_pass", this.bizToken, this.livenessType));
                } else {
                    EventReporter.report(tracker.buildEvent("video_detect_fail", this.bizToken, this.livenessType));
                }
            } else {
                videoFile = null;
                actionFile = null;
                moveFile = null;
                videoReady = false;
            }
            // When the video is not ready the action cache sizes are dropped so buildInfo does not
            // reference absent segments.
            if (!videoReady) {
                actionCacheIndex.clear();
            }
            int errorCode;
            if (detectCode == 0) {
                errorCode = 0;
            } else {
                // Error code 3002 is used for timeout (code 1) and 3003 for every other failure.
                errorCode = detectCode == 1 ? 3002 : 3003;
            }
            if (SecurityConfig.enabled) {
                SdkHelper.clearTempFiles(this.context);
                Context ctx = this.context;
                boolean usbConnected = false;
                try {
                    // The USB monitor is optional and loaded by reflection; if it is absent
                    // usbConnected stays false.
                    Class monitorClass = Class.forName("com.megvii.safe.UsbMonitorCtrl");
                    usbConnected = (Boolean) monitorClass.getMethod("isUsbConnected", Context.class).invoke(null, ctx);
                } catch (Throwable ignored) {
                    // USB monitor is optional
                }
                // A connected USB adds a CHECK_USB_CONNECT item with detail "1" to the stored
                // security result.
                if (usbConnected) {
                    SecurityCheck checkResult = SecurityConfig.checkResult;
                    if (checkResult != null) {
                        List<SecurityCheck.Item> exec = checkResult.getExec();
                        SecurityCheck.Item item = new SecurityCheck.Item();
                        item.setName("CHECK_USB_CONNECT");
                        ArrayList<String> detail = new ArrayList<>();
                        detail.add("1");
                        item.setDetail(detail);
                        exec.add(item);
                    }
                }
            }
            ArrayList checkItems = new ArrayList<>();
            SafeDetectBridge bridge = mSafeDetectBridge;
            if (bridge != null) {
                List results;
                try {
                    // The bridge's result method is optional; a missing method or a failed call
                    // yields an empty list, and the bridge is released once read.
                    Method method = bridge.getCheckResultMethod;
                    results = method == null ? new ArrayList<>() : (List) method.invoke(bridge.instance, bridge.handle);
                } catch (Throwable t) {
                    results = new ArrayList<>();
                }
                checkItems.addAll(results);
                mSafeDetectBridge.release();
            }
            String info = VideoMerger.buildInfo(detectCode, errorCode, getActionStepTypes(), actionCacheIndex,
                    frameTotal, evLight, currentFlashSequence, flashRowIndex, checkItems);
            // Each video file is read and then deleted, so its bytes exist only in the delta from
            // here on.
            if (videoFile != null) {
                video = VideoMerger.readBytes(videoFile);
                if (video == null) {
                    video = "".getBytes();
                }
                videoFile.delete();
            }
            if (actionFile != null) {
                byte[] temp = VideoMerger.readBytes(actionFile);
                actionVideo = temp == null ? "".getBytes() : temp;
                actionFile.delete();
            }
            if (moveFile != null) {
                byte[] temp = VideoMerger.readBytes(moveFile);
                moveVideo = temp == null ? "".getBytes() : temp;
                moveFile.delete();
            }
            byte[] whiteBalanceVideo = "".getBytes();
            int ctxType;
            // White-balance video is added in face mode or for ctxType 3 and 5; the ctxType read
            // is skipped in face mode.
            if (isFaceMode || (ctxType = this.detectConfig.ctxType) == 3 || ctxType == 5) {
                whiteBalanceVideo = readWhiteBalanceVideo();
            }
            String sessionInfo;
            if (detectCode == 0) {
                // A pass without white balance or exposure reports pass_detect now; with them,
                // outside face mode the cached session info is used, since the white-balance
                // listener builds its own delta.
                if (!isWhiteBalance && !isExposureMode) {
                    EventTracker.project = eventProject;
                    EventReporter.report(EventTracker.Holder.INSTANCE
                            .buildEvent("pass_detect", this.bizToken, this.livenessType));
                    sessionInfo = EventReporter.getSessionInfo();
                } else if (!isFaceMode) {
                    sessionInfo = EventReporter.cachedSessionInfo;
                } else {
                    sessionInfo = EventReporter.getSessionInfo();
                }
            } else {
                sessionInfo = EventReporter.getSessionInfo();
            }
            byte[] hdImage;
            // Takes one captured HD image, if any, and compresses it at the configured quality.
            if (livenessConfig.collectHdImage && remoteImageQueue.size() > 0) {
                byte[] rawImage = remoteImageQueue.take();
                hdImage = VideoMerger.compress(this.context, rawImage, livenessConfig.imageQuality);
            } else {
                hdImage = null;
            }
            byte[] hdImageData = hdImage == null ? "".getBytes() : hdImage;
            int type = this.livenessType;
            // For type 2 the action video is the primary video and the secondary slot is empty;
            // other types put the liveness video first and the action video second.
            byte[] primaryVideo = type == 2 ? actionVideo : video;
            byte[] secondaryVideo = type == 2 ? "".getBytes() : actionVideo;
            DetectorWrapper wrapper = this.mDetectorWrapper;
            boolean success = detectCode == 0;
            PreviewConfig previewConfig = this.mPreviewConfig;
            deltaByte = wrapper.packageDelta(info, success, videoReady, sessionInfo, "", primaryVideo,
                    whiteBalanceVideo, secondaryVideo, moveVideo, hdImageData, previewConfig.cameraFacing,
                    previewConfig.cameraRotation);
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure while building falls back to an empty delta so routing below still runs.
            deltaByte = "".getBytes();
        }
        if (!isFaceMode) {
            DetectConfig config = this.detectConfig;
            // ctxType 0 uploads the delta whatever the result; the outcome arrives through
            // finishDetect.
            if (config.ctxType == 0) {
                uploadLiveVideo(config.bizNo, finishFlag, deltaByte, detectCode);
            }
            if (detectCode != 0) {
                // Base64 flag 0 is DEFAULT; for ctxType 5 a failure is also pushed to the remote
                // client.
                String encoded = Base64.encodeToString(deltaByte, 0);
                if (this.detectConfig.ctxType == 5) {
                    RemoteClient client = remoteClient;
                    if (client != null) {
                        String token = this.bizToken;
                        ResponseCallback callback = new ResponseCallback() {
                            @Override
                            public void onResponse(int statusCode, String response) {}
                        };
                        client.notifyResult(token, 2, encoded, callback);
                    }
                }
                // Failures finish with an empty payload; for ctxType 0 the upload above still runs
                // as well.
                finishWithCode(detectCode, "".getBytes());
            } else {
                DetectConfig resultConfig = this.detectConfig;
                int ctxType = resultConfig.ctxType;
                if (ctxType == 0) {
                    // Waits one upload timeout per round plus a spare round and 10 seconds, in
                    // milliseconds: 2 rounds with a 10 s timeout give (3 * 10 + 10) * 1000 =
                    // 40000.
                    long delay = ((long) (livenessConfig.timeoutRounds + 1) * resultConfig.uploadTimeout + 10L) * 1000L;
                    timeoutTimer = new Timer();
                    TimeoutTask task = new TimeoutTask(this);
                    timeoutTimer.schedule(task, delay);
                } else if (ctxType == 5) {
                    ((DetectHost.RemoteHandler) remoteClient).host.livenessListener.onGetMegliveData(deltaByte);
                    LivenessManager.Holder.INSTANCE.notifyResult(DetectEvent.LIVENESS_FINISH, getDetectResultData(),
                            "".getBytes(), null);
                    releaseDetector();
                } else {
                    finishWithCode(detectCode, deltaByte);
                }
            }
        } else {
            // Face mode never uploads here; the delta is returned only for a pass.
            finishWithCode(detectCode, detectCode != 0 ? "".getBytes() : deltaByte);
        }
    }

    /**
     * Writes a flash frame to the liveness recorder and saves three snapshots of the pass: at
     * frame 1, at flashTotal / 2 and at flashTotal. With flashTotal 13 they are frames 1, 6 and
     * 13.
     */
    public final void recordFlashFrame(byte[] data) {
        if (data == null) {
            return;
        }
        VideoRecorder recorder = liveRecorder;
        if (recorder != null) {
            byte[] rotatedData = ScreenFileUtil.rotateNv21(data, getPreviewWidth(), getPreviewHeight(),
                    (360 - rotation) % 360);
            long presentationTimeUs = System.nanoTime() / 1000L;
            FrameBuffer buffer = recorder.buffer;
            if (buffer != null) {
                synchronized (buffer.lock) {
                    System.currentTimeMillis();
                    if (buffer.running && !buffer.finished) {
                        MegDataCache.setNV21Data(buffer.type.ordinal(), 0, presentationTimeUs, rotatedData);
                        buffer.count++;
                        buffer.lock.notifyAll();
                    }
                }
            }
        }
        int frameCount = flashFrameCount + 1;
        flashFrameCount = frameCount;
        // Because frame 1 is checked first, a flashTotal of 2 or 3 (half equal to 1) yields no
        // middle snapshot.
        if (frameCount == 1) {
            String logFrame = "recordVideo: recordFrame = " + flashFrameCount;
            saveImage(data, getPreviewWidth(), getPreviewHeight(), bizToken + "1", -1, "image_flash1");
        } else {
            int total = this.flashTotal;
            if (frameCount == total / 2) {
                String logFrame = "recordVideo: recordFrame = " + flashFrameCount;
                saveImage(data, getPreviewWidth(), getPreviewHeight(), bizToken + "2", -1, "image_flash2");
            } else if (frameCount == total) {
                String logFrame = "recordVideo: recordFrame = " + flashFrameCount;
                saveImage(data, getPreviewWidth(), getPreviewHeight(), bizToken + "3", -1, "image_flash3");
            }
        }
    }

    /**
     * Move frames are buffered in cache slot 4 at index videoMoveFrame and only reach moveRecorder
     * when the step leaves 3 and copyActionData is called.
     */
    public final void saveMoveFrame(byte[] data) {
        if (!isMoveRecordEnabled()) {
            return;
        }
        String logFrame = "recordMoveVideo: moveVideoFrame = " + videoMoveFrame;
        if (moveRecorder != null) {
            byte[] rotatedData = ScreenFileUtil.rotateNv21(data, getPreviewWidth(), getPreviewHeight(),
                    (360 - rotation) % 360);
            long presentationTimeUs = System.nanoTime() / 1000L;
            MegDataCache.setNV21Data(4, videoMoveFrame, presentationTimeUs, rotatedData);
        }
    }

    /**
     * A success notifies only after both the detection side and the upload side have reported, and
     * releases the detector first; a failure notifies DATA_UPLOAD_FAIL. isFinalNotified ensures a
     * single notification either way.
     */
    public final void tryFinishLiveness(boolean success) {
        if (success) {
            if (isDetectSucceeded && isDetectEnded && !isFinalNotified) {
                isFinalNotified = true;
                releaseDetector();
                LivenessManager.Holder.INSTANCE.notifyResult(DetectEvent.LIVENESS_FINISH, getDetectResultData(),
                        "".getBytes(), null);
            }
        } else if (!isFinalNotified) {
            isFinalNotified = true;
            LivenessManager.Holder.INSTANCE.notifyResult(DetectEvent.DATA_UPLOAD_FAIL, getDetectResultData(),
                    "".getBytes(), null);
        }
    }

    /**
     * Parses the configured JSON array of bad image types; optInt gives 0 for non-integer entries,
     * and a parse error or empty list skips the native call.
     */
    public final void setBadImageTypes(int type) {
        LivenessConfig config = livenessConfig;
        int[] badImageTypes;
        if (!TextUtils.isEmpty(config.badImageTypes)) {
            try {
                JSONArray array = new JSONArray(config.badImageTypes);
                badImageTypes = new int[array.length()];
                for (int i = 0; i < array.length(); i++) {
                    badImageTypes[i] = array.optInt(i);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                badImageTypes = null;
            }
        } else {
            badImageTypes = null;
        }
        if (badImageTypes != null && badImageTypes.length > 0) {
            DetectorWrapper wrapper = this.mDetectorWrapper;
            synchronized (DetectorWrapper.class) {
                if (wrapper.handle != 0L) {
                    MegLiveDetector.getInstance().setBadImageTypeArray(wrapper.handle, type, badImageTypes);
                }
            }
        }
    }

    public final void recordJdFrame(FrameData frameData) {
        try {
            VideoRecorder recorder = jdRecorder;
            // Only frames the detector marked as flash frames go into the jd video.
            if (recorder != null && isFlashFrame) {
                byte[] rotatedData = ScreenFileUtil.rotateNv21(frameData.data, getPreviewWidth(), getPreviewHeight(),
                        (360 - rotation) % 360);
                long presentationTimeUs = frameData.time;
                FrameBuffer buffer = recorder.buffer;
                if (buffer != null) {
                    synchronized (buffer.lock) {
                        System.currentTimeMillis();
                        if (buffer.running && !buffer.finished) {
                            MegDataCache.setNV21Data(buffer.type.ordinal(), 0, presentationTimeUs, rotatedData);
                            buffer.count++;
                            buffer.lock.notifyAll();
                        }
                    }
                }
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * Handles one detector result on the detection thread: state fields update first, then
     * handleStepChange sees the transition, then per-step frame handling follows.
     */
    public void handleDetectResult(DetectFrameResult result, FrameData frameData) {
        if (result == null) {
            return;
        }
        currentStep = result.currentStep;
        isFlashFrame = result.isFlashFrame;
        errorCodeInfo = result.errorCodeInfo;
        // The optional bridge gets the current face rectangle; after release the wrapper's empty
        // rectangle is used instead of a native call.
        if (mSafeDetectBridge != null) {
            DetectorWrapper wrapper = this.mDetectorWrapper;
            int[] rect;
            synchronized (DetectorWrapper.class) {
                if (wrapper.handle == 0L) {
                    rect = wrapper.emptyRect;
                } else {
                    rect = MegLiveDetector.getInstance().getFaceRect(wrapper.handle);
                }
            }
            SafeDetectBridge bridge = mSafeDetectBridge;
            int left = rect[0];
            int top = rect[1];
            int right = rect[2];
            int bottom = rect[3];
            try {
                Method method = bridge.setFaceRectMethod;
                if (method != null) {
                    method.invoke(bridge.instance, bridge.handle, left, top, right, bottom);
                }
            } catch (Throwable ignored) {
                // bridge is optional
            }
        }
        handleStepChange(result, frameData);
        // Updated only after handleStepChange so that call can compare the new step with the
        // previous one.
        lastStep = currentStep;
        lastStepReal = currentStep;
        // Types 5 and 7 record every frame into the all-frames video except during steps 4, 16 and
        // 17.
        if (currentStep != 4 && currentStep != 17 && currentStep != 16) {
            if (this.livenessType == 7 || this.livenessType == 5) {
                recordAllFramesFrame(frameData.data);
            }
        }
        int qualityError = result.qualityErrorType;
        // Steps 1 and 4 skip this chain and fall through to the mirror handling at the end.
        if (currentStep != 4 && currentStep != 1) {
            if (currentStep == 2 || currentStep == 3) {
                saveMoveFrame(frameData.data);
                // No event when face-move errors are ignored, the error is outside 1 to 18, equals
                // 14, or was already reported.
                if (livenessConfig.skipFaceMove || qualityError <= 0 || qualityError > 18 || qualityError == 14
                        || qualityErrorType == qualityError) {
                    return;
                }
                qualityErrorType = qualityError;
                EventTracker.project = eventProject;
                EventReporter.report(EventTracker.Holder.INSTANCE
                        .buildEvent("face_move:face_find", this.bizToken, this.livenessType));
                return;
            }
            if (currentStep == 5 || currentStep == 7) {
                recordActionFrame(frameData);
                int currentIndex = result.currentActionIndex;
                int currentAction = result.currentAction;
                String logAction = "coolor handleDetectResult: currentActionIndex = " + currentIndex
                        + "      , currentAction = " + currentAction + "   lastIndex:" + lastActionIndex
                        + "  lastAction:" + this.lastAction;
                // A changed action index closes the previous action: its best image is refreshed,
                // its cached frames are copied into the action recorder and its last frame is
                // saved.
                if (currentIndex != lastActionIndex) {
                    String logIndex = "update --currentActionIndex:" + currentIndex;
                    if (this.lastAction != -1) {
                        String logLast = "update --lastAction:" + this.lastAction;
                        updateBestImage();
                        // The returned size is both queued on the recorder and kept for buildInfo
                        // so the two stay in step.
                        int cacheSize = MegDataCache.copyActionData();
                        VideoRecorder recorder = this.actionRecorder;
                        if (recorder != null) {
                            recorder.addCacheData(cacheSize);
                        }
                        actionCacheIndex.add(Integer.valueOf(cacheSize));
                        saveImage(frameData.data, getPreviewWidth(), getPreviewHeight(),
                                this.bizToken + lastActionIndex, this.lastAction, "");
                        EventTracker.project = eventProject;
                        int passedAction = this.lastAction;
                        String token = this.bizToken;
                        JSONObject passEvent;
                        try {
                            passEvent = new JSONObject();
                            passEvent.put("event_id", UUID.randomUUID().toString());
                            passEvent.put("type", "track");
                            passEvent.put("project", EventTracker.project);
                            passEvent.put("time", System.currentTimeMillis());
                            passEvent.put("event", EventTracker.eventName("pass", passedAction));
                            JSONObject properties = new JSONObject();
                            properties.put("biz_token", token);
                            properties.put("liveness", 2);
                            properties.put("try_times", 0);
                            properties.put("index", ++EventTracker.index);
                            passEvent.put("properties", properties);
                            EventTracker.lastEvent = "pass";
                        } catch (JSONException e) {
                            e.printStackTrace();
                            passEvent = null;
                        }
                        EventReporter.report(passEvent);
                    }
                    // The callback hears about the new action before the enter event is sent.
                    getDetectResult().onActionChanged(currentIndex, currentAction);
                    EventTracker.project = eventProject;
                    String token = this.bizToken;
                    JSONObject enterEvent = null;
                    try {
                        JSONObject built = new JSONObject();
                        built.put("event_id", UUID.randomUUID().toString());
                        built.put("type", "track");
                        built.put("project", EventTracker.project);
                        built.put("time", System.currentTimeMillis());
                        built.put("event", EventTracker.eventName("enter", currentAction));
                        JSONObject properties = new JSONObject();
                        properties.put("biz_token", token);
                        properties.put("liveness", 2);
                        properties.put("try_times", 0);
                        properties.put("index", ++EventTracker.index);
                        built.put("properties", properties);
                        EventTracker.lastEvent = "enter";
                        enterEvent = built;
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    EventReporter.report(enterEvent);
                    this.lastAction = currentAction;
                    lastActionIndex = currentIndex;
                }
                return;
            }
            if (currentStep == 10) {
                String logQuality = "handleDetectResult: qualityErrorType = " + qualityError;
                // Errors 6 and 7 go to finishDetectCodeMirror first, and the callback gets the
                // error only if that call returns false; other errors always reach the callback.
                if (qualityError != 6 && qualityError != 7
                        || !finishDetectCodeMirror(qualityError, livenessConfig.faceCountMode == 1)) {
                    getDetectResult().onQualityError(qualityError);
                }
                // Buffer-step events cover errors 1 to 16 excluding 14, a narrower range than the
                // mirror steps use.
                if (qualityError > 0 && qualityError <= 16 && qualityError != 14 && qualityErrorType != qualityError) {
                    qualityErrorType = qualityError;
                    EventTracker.project = eventProject;
                    EventReporter.report(EventTracker.Holder.INSTANCE.buildEvent("fail_buffer", this.bizToken,
                            this.livenessType, qualityError, UUID.randomUUID().toString(), errorCodeInfo));
                }
                return;
            }
            if (currentStep == 17) {
                // White-balance frames are ignored until any HD image capture has finished.
                if (!captureDone.get()) {
                    return;
                }
                VideoRecorder recorder = whiteBalanceRecorder;
                if (recorder != null) {
                    byte[] rotatedData = ScreenFileUtil.rotateNv21(frameData.data, getPreviewWidth(),
                            getPreviewHeight(), (360 - rotation) % 360);
                    long presentationTimeUs = frameData.time;
                    FrameBuffer buffer = recorder.buffer;
                    if (buffer != null) {
                        synchronized (buffer.lock) {
                            System.currentTimeMillis();
                            if (buffer.running && !buffer.finished) {
                                MegDataCache.setNV21Data(buffer.type.ordinal(), 0, presentationTimeUs, rotatedData);
                                buffer.count++;
                                buffer.lock.notifyAll();
                            }
                        }
                    }
                }
                if (isWhiteBalance) {
                    PreviewConfig previewConfig = this.mPreviewConfig;
                    // The controller is told the index of each white-balance frame; the native
                    // check runs from frame whiteBalanceFrameCount on, on every later frame.
                    int frameIndex = whiteBalanceCount++;
                    previewConfig.controller.onWhiteBalanceFrame(frameIndex);
                    if (whiteBalanceCount >= this.whiteBalanceFrameCount) {
                        isWhiteBalanceOK = MegDelta.checkWhite(frameData.data, getPreviewWidth(), getPreviewHeight(),
                                ftWidth, ftHeight);
                    }
                } else if (isExposureMode) {
                    PreviewConfig previewConfig = this.mPreviewConfig;
                    int frameIndex = whiteBalanceCount++;
                    previewConfig.controller.onExposureFrame(frameIndex);
                    if (whiteBalanceCount >= this.whiteBalanceFrameCount) {
                        isWhiteBalanceOK = MegDelta.checkExposure(frameData.data, getPreviewWidth(),
                                getPreviewHeight(), ftWidth, ftHeight);
                    }
                }
                // E.g. with a check count of 30 the step passes on the 30th counted frame even if
                // every native check failed.
                if (whiteBalanceCount == whiteBalanceCheckCount) {
                    isWhiteBalanceOK = true;
                }
                if (isWhiteBalanceOK) {
                    if (isWhiteBalance) {
                        EventTracker.project = eventProject;
                        EventTracker tracker = EventTracker.Holder.INSTANCE;
                        EventReporter.report(tracker.buildEvent("pass_whitebalance", this.bizToken, this.livenessType));
                        EventTracker.project = eventProject;
                        EventReporter.report(tracker.buildEvent("pass_whitebalance_frame:" + whiteBalanceCount,
                                this.bizToken, this.livenessType));
                    } else if (isExposureMode) {
                        EventTracker.project = eventProject;
                        EventTracker tracker = EventTracker.Holder.INSTANCE;
                        EventReporter.report(tracker.buildEvent("pass_exposure", this.bizToken, this.livenessType));
                        EventTracker.project = eventProject;
                        EventReporter.report(tracker.buildEvent("pass_exposure_frame:" + whiteBalanceCount,
                                this.bizToken, this.livenessType));
                    }
                    // Detection stops and the recorder is stopped, which stores
                    // whiteBalanceVideoPath for readWhiteBalanceVideo.
                    this.mDetectorWrapper.setDetectEnabled(false);
                    stopWhiteBalanceRecording();
                    if (isWhiteBalance) {
                        this.mPreviewConfig.controller.finishWhiteBalance("auto");
                        return;
                    }
                }
                return;
            }
            if (currentStep == 12) {
                LivenessConfig config = livenessConfig;
                if (!config.flashEnabled) {
                    return;
                }
                // With flash enabled the controller may be asked to run a look-mirror request with
                // this session as listener.
                if (config.requestLookMirror) {
                    this.mPreviewConfig.controller.requestLookMirror(this);
                }
                return;
            }
            if (currentStep == 14) {
                // isFlashOn is true from the previous frame, so the frame captured under that
                // flash is recorded and the flag cleared.
                if (isFlashOn) {
                    isFlashOn = false;
                    recordFlashFrame(frameData.data);
                }
                DetectResult callback = getDetectResult();
                float progress = result.progress;
                int total = this.flashTotal;
                // Progress is stretched by total / (total - 2); with flashTotal 9 a detector
                // progress of 0.7 is shown as 0.7 * 9 / 7 = 0.9.
                callback.onProgress(progress * (total * 1.0F / (total - 2)));
                String color = null;
                // The first frame of a pass picks the first color; later frames pick a new color
                // only when flashCount reaches flashCheckRepeat.
                if (isFirstFlash) {
                    isFirstFlash = false;
                    color = nextFlashColor();
                }
                if ((flashCount += 1L) > 0) {
                    isFlashOn = true;
                } else {
                    isFlashOn = false;
                }
                String logFlash = "doFlashLight: flashIndex = " + flashCount;
                // With flashCheckRepeat 3: frame 1 picks color 0 with count 1, frame 2 picks none,
                // frame 3 reaches 3, resets to 0 and picks color 1.
                if (flashCount == flashCheckRepeat) {
                    flashCount = 0L;
                    color = nextFlashColor();
                }
                lastFlashColor = color;
                // The callback fires only for a newly picked color that differs from the last one
                // sent.
                if (livenessConfig.flashEnabled && color != null && !color.equals(lastFlashColorSent)) {
                    getDetectResult().onFlashColor(lastFlashColor);
                    lastFlashColorSent = lastFlashColor;
                }
                return;
            }
            return;
        }
        // Mirror steps 1 and 4: errors 6 and 7 go to finishDetectCodeMirror, and every error,
        // including 0, goes to the callback.
        if (qualityError == 6 || qualityError == 7) {
            finishDetectCodeMirror(qualityError, livenessConfig.faceCountMode == 1);
        }
        getDetectResult().onQualityError(qualityError);
        if (qualityError > 0 && qualityError <= 18 && qualityError != 14 && qualityErrorType != qualityError) {
            qualityErrorType = qualityError;
            if (isFirstFrame) {
                System.currentTimeMillis();
                isFirstFrame = false;
            }
            String eventName;
            // Distance flash names the event by mirror stage: far for step 1, near otherwise.
            if (this.livenessType == 7) {
                eventName = currentStep == 1 ? "fail_far_mirror" : "fail_near_mirror";
            } else {
                eventName = "fail_mirror";
            }
            EventTracker.project = eventProject;
            EventReporter.report(EventTracker.Holder.INSTANCE.buildEvent(eventName, this.bizToken, this.livenessType,
                    qualityError, UUID.randomUUID().toString(), errorCodeInfo, isMirrorEnabled));
        }
    }

    /**
     * Starts the screen recording through the projection service; when the feature is off or no
     * video is saved, screenVideoDone is set so finishing does not wait.
     */
    public final void startScreenRecording() {
        if (isScreenRecordEnabled() && isVideoEnabled && isSaveVideoEnabled()) {
            ScreenRecordManager manager = ScreenRecordManager.Holder.INSTANCE;
            DetectCallback callback = new DetectCallback() {};
            WeakReference<MediaProjectionService> serviceRef = manager.serviceRef;
            if (serviceRef != null && serviceRef.get() != null) {
                MediaProjectionService service = manager.serviceRef.get();
                String logEnable = "service startRecording: isMediaRecorderEnable = " + service.isMediaRecorderEnable;
                String logRecording = "service startRecording: isMediaRecording = " + service.isMediaRecording;
                service.recordCallback = callback;
                if (service.isMediaRecorderEnable && !service.isMediaRecording) {
                    DisplayMetrics metrics = service.displayMetrics;
                    int widthPixels = metrics.widthPixels;
                    int densityDpi = metrics.densityDpi;
                    int height = VideoMerger.getLivenessConfig(service.getApplicationContext()).screenRecordHeight;
                    int width;
                    // Height 0 or larger than the screen uses the screen size; otherwise width
                    // keeps the screen ratio, e.g. a 1080 by 2340 screen with height 1280 gives
                    // 1280 / (2340 / 1080) = 590.
                    if (height != 0) {
                        int screenHeight = ScreenInfo.height;
                        if (height <= screenHeight) {
                            width = (int) (height / (screenHeight * 1.0F / ScreenInfo.width));
                        } else {
                            width = ScreenInfo.width;
                            height = ScreenInfo.height;
                        }
                    } else {
                        width = ScreenInfo.width;
                        height = ScreenInfo.height;
                    }
                    // the encoder needs an even width
                    int evenWidth = width % 2 != 0 ? width + 1 : width;
                    int recordState = ScreenRecordState.mode;
                    File filesDir = service.getFilesDir();
                    File tempDir = new File(filesDir, ".tempfiles");
                    if (!tempDir.exists()) {
                        tempDir.mkdirs();
                    }
                    String token = VideoMerger.getBizToken(service);
                    // Without a token the current time names the file, so each recording gets its
                    // own name.
                    String prefix = TextUtils.isEmpty(token) ? "" + System.currentTimeMillis() : token;
                    File outputFile = new File(tempDir, prefix + "sc");
                    if (outputFile.exists()) {
                        outputFile.delete();
                    }
                    service.outputFile = !tempDir.canWrite() ? null : outputFile;
                    boolean recordAudio = SdkHelper.hasAudioPermission(service);
                    (service.mediaRecorder = new MediaRecorder()).setVideoSource(2);
                    if (recordAudio) {
                        service.mediaRecorder.setAudioSource(1);
                    }
                    // Output format 2 is MPEG-4 and audio encoder 1 is AMR-NB; these must be set
                    // between the source and the output file.
                    service.mediaRecorder.setOutputFormat(2);
                    if (recordAudio) {
                        service.mediaRecorder.setAudioEncoder(1);
                    }
                    service.mediaRecorder.setOutputFile(service.outputFile.getAbsolutePath());
                    // Video encoder 2 is H.264.
                    service.mediaRecorder.setVideoEncoder(2);
                    service.mediaRecorder.setVideoSize(evenWidth, height);
                    service.mediaRecorder.setVideoFrameRate(30);
                    // Bit rate is width * height * 5; for 590 by 1280 that is 3,776,000 bits per
                    // second.
                    service.mediaRecorder.setVideoEncodingBitRate(evenWidth * 5 * height);
                    service.mediaRecorder.setOnErrorListener(new MediaRecorderErrorListener(service));
                    try {
                        // If prepare fails the recorder is released and the screen video is marked
                        // done so the session can still finish.
                        service.mediaRecorder.prepare();
                    } catch (Exception e) {
                        e.printStackTrace();
                        service.mediaRecorder.release();
                        synchronized (stateLock) {
                            screenVideoDone.set(true);
                        }
                        return;
                    }
                    VirtualDisplay virtualDisplay = service.virtualDisplay;
                    // Flag 16 is auto-mirror; an existing virtual display is reused by pointing it
                    // at the new recorder surface.
                    if (virtualDisplay == null) {
                        service.virtualDisplay = service.mediaProjection.createVirtualDisplay("MediaRecorder",
                                evenWidth, height, densityDpi, 16, service.mediaRecorder.getSurface(), null, null);
                    } else {
                        virtualDisplay.setSurface(service.mediaRecorder.getSurface());
                    }
                    service.mediaRecorder.start();
                    service.isMediaRecording = true;
                }
            }
            return;
        }
        synchronized (stateLock) {
            screenVideoDone.set(true);
        }
    }

    /**
     * Runs only on a step transition; the result is taken here so recorder listeners can read it.
     */
    public void handleStepChange(DetectFrameResult result, FrameData frameData) {
        if (currentStep == lastStep) {
            return;
        }
        String logStep = "handleStepChange: currentStep = " + currentStep + "   , lastStep = " + lastStep;
        mDetectResult = result.detectResult;
        getDetectResult().onStepChanged(currentStep);
        int qualityError = result.qualityErrorType;
        SafeDetectBridge bridge = mSafeDetectBridge;
        if (bridge != null) {
            // The optional bridge is told each new step; a reflection failure is ignored.
            int step = currentStep;
            try {
                Method method = bridge.setStepMethod;
                if (method != null) {
                    method.invoke(bridge.instance, bridge.handle, step);
                }
            } catch (Throwable ignored) {
                // bridge is optional
            }
        }
        // the liveness result is reported on entering white balance, or on finish when no white balance follows
        // or when the detection failed
        boolean reportResult;
        if (currentStep != 17) {
            if (!isWhiteBalance && !isExposureMode && currentStep == 16) {
                reportResult = true;
            } else {
                reportResult = mDetectResult != 0 && currentStep == 16;
            }
        } else {
            reportResult = true;
        }
        if (reportResult) {
            // Success sends a pass event for the last action (type 2) or pass_flash_liveness, then
            // pass_liveness with the detector's quality JSON; type 2 failures send a fail event.
            if (mDetectResult == 0) {
                int type = this.livenessType;
                if (type == 2) {
                    EventTracker.project = eventProject;
                    int passedAction = this.lastAction;
                    String token = this.bizToken;
                    JSONObject passEvent;
                    try {
                        passEvent = new JSONObject();
                        passEvent.put("event_id", UUID.randomUUID().toString());
                        passEvent.put("type", "track");
                        passEvent.put("project", EventTracker.project);
                        passEvent.put("time", System.currentTimeMillis());
                        passEvent.put("event", EventTracker.eventName("pass", passedAction));
                        JSONObject properties = new JSONObject();
                        properties.put("biz_token", token);
                        properties.put("liveness", 2);
                        properties.put("try_times", 0);
                        properties.put("index", ++EventTracker.index);
                        passEvent.put("properties", properties);
                        EventTracker.lastEvent = "pass";
                    } catch (JSONException e) {
                        e.printStackTrace();
                        passEvent = null;
                    }
                    EventReporter.report(passEvent);
                } else {
                    EventTracker.project = eventProject;
                    EventReporter.report(EventTracker.Holder.INSTANCE
                            .buildEvent("pass_flash_liveness", this.bizToken, type));
                }
                EventTracker.project = eventProject;
                String token = this.bizToken;
                int livenessTypeValue = this.livenessType;
                String quality = this.mDetectorWrapper.getLivenessQuality();
                JSONObject livenessEvent;
                if (!EventTracker.disabled) {
                    try {
                        livenessEvent = new JSONObject();
                        livenessEvent.put("type", "track");
                        livenessEvent.put("project", EventTracker.project);
                        livenessEvent.put("event_id", UUID.randomUUID().toString());
                        livenessEvent.put("time", System.currentTimeMillis());
                        livenessEvent.put("event", "pass_liveness");
                        JSONObject properties = new JSONObject();
                        properties.put("liveness", livenessTypeValue);
                        properties.put("biz_token", token);
                        properties.put("try_times", 0);
                        properties.put("index", ++EventTracker.index);
                        properties.put("image_quality_param", new JSONObject(quality));
                        livenessEvent.put("properties", properties);
                        EventTracker.lastEvent = "pass_liveness";
                    } catch (JSONException e) {
                        e.printStackTrace();
                        livenessEvent = null;
                    }
                } else {
                    livenessEvent = null;
                }
                EventReporter.report(livenessEvent);
            } else if (this.livenessType == 2) {
                EventTracker.project = eventProject;
                EventReporter.report(EventTracker.Holder.INSTANCE.buildEvent("fail", this.lastAction, this.bizToken,
                        result.failReason, mDetectResult));
            }
            EventReporter.flush();
        }
        // Step 1 restarts the far mirror stage: coming from any step, the running recordings are
        // stopped, the flash cycle reset and the bridge reset before a new mode-1 recording
        // begins.
        if (currentStep == 1) {
            setFlashThreshold();
            if (lastStep != -1) {
                stopAllFramesRecording();
                stopScreenRecording();
                stopMoveRecording();
                stopLivenessRecording();
                resetFlashState();
                SafeDetectBridge safeBridge = mSafeDetectBridge;
                if (safeBridge != null) {
                    safeBridge.reset();
                }
            }
            startMode1Recording();
            // The step just left names the failure event: near mirror, face move (2 or 3) or flash
            // liveness.
            if (lastStep == 4) {
                EventTracker.project = eventProject;
                EventReporter.report(EventTracker.Holder.INSTANCE.buildEvent("fail_near_mirror", this.bizToken,
                        this.livenessType, qualityError, UUID.randomUUID().toString(), errorCodeInfo, isMirrorEnabled));
            } else if (lastStep == 2) {
                EventTracker.project = eventProject;
                EventReporter.report(EventTracker.Holder.INSTANCE
                        .buildEvent("fail_face_move:face_loss", this.bizToken, this.livenessType));
            } else if (lastStep == 3) {
                EventTracker.project = eventProject;
                EventReporter.report(EventTracker.Holder.INSTANCE
                        .buildEvent("fail_face_move:face_loss", this.bizToken, this.livenessType));
            } else if (lastStep == 14) {
                EventTracker.project = eventProject;
                EventReporter.report(EventTracker.Holder.INSTANCE.buildEvent("fail_liveness", this.bizToken,
                        this.livenessType, qualityError, UUID.randomUUID().toString(), errorCodeInfo, isMirrorEnabled));
            }
            // enter_far_mirror is sent only if it was not the last event and this is a real step
            // change.
            if (!EventTracker.lastEvent.equals("enter_far_mirror") && lastStepReal != currentStep) {
                EventTracker.project = eventProject;
                EventReporter.report(EventTracker.Holder.INSTANCE
                        .buildEvent("enter_far_mirror", this.bizToken, this.livenessType));
            }
            flashFrameCount = 0;
            frameFiles.clear();
            tempFiles.clear();
        } else if (currentStep == 4) {
            isFirstFrame = true;
            this.lastAction = -1;
            lastActionIndex = -1;
            bestImageActionIndex = -1;
            if (this.livenessType == 7) {
                LivenessConfig config = livenessConfig;
                this.mDetectorWrapper.setThresholds(0.5F, config.nearMirrorThreshold2, config.nearMirrorThreshold3,
                        config.nearMirrorThreshold4, 0.5F, config.nearMirrorThreshold6, config.nearMirrorThreshold7,
                        config.nearMirrorThreshold8, config.nearMirrorThreshold9, config.nearMirrorThreshold10,
                        config.nearMirrorThreshold11, config.nearMirrorThreshold12, config.nearMirrorThreshold13,
                        config.nearMirrorThreshold14, config.nearMirrorThreshold15, config.nearMirrorThreshold16,
                        0.99F, config.nearMirrorThreshold18, config.nearMirrorThreshold19,
                        config.nearMirrorThreshold20, config.faceMinSize, config.checkMultiFace,
                        config.faceMultiMinSize);
            } else {
                setMirrorThreshold();
                startMode1Recording();
            }
            // On a type 5 retry the flash sequence is reshuffled and sent to the detector.
            if (lastStep != -1 && this.livenessType == 5) {
                int[] sequence = livenessConfig.flashSequence;
                if (sequence != null && sequence.length > 1) {
                    SdkHelper.shuffleActions(sequence, false);
                    livenessConfig.flashSequence = sequence;
                    this.mDetectorWrapper.setFlashSequence(sequence);
                }
            }
            // Leaving step 3 completes face move: the last move frame is cached, copied into
            // moveRecorder, and the recorder stopped.
            if (lastStep == 3) {
                saveMoveFrame(frameData.data);
                if (moveRecorder != null) {
                    int cacheSize = MegDataCache.copyActionData();
                    String logMove = "handleStepChange: move size = " + cacheSize;
                    moveRecorder.addCacheData(cacheSize);
                }
                stopMoveRecording();
                EventTracker.project = eventProject;
                EventTracker tracker = EventTracker.Holder.INSTANCE;
                EventReporter.report(tracker.buildEvent("pass_face_move", this.bizToken, this.livenessType));
                EventTracker.project = eventProject;
                EventReporter.report(tracker.buildEvent("enter_near_mirror", this.bizToken, this.livenessType));
            } else if (lastStep != -1) {
                stopLivenessRecording();
                stopScreenRecording();
                stopActionRecording();
                if (this.livenessType == 5) {
                    stopAllFramesRecording();
                }
                stopJdRecording();
                SafeDetectBridge safeBridge = mSafeDetectBridge;
                if (safeBridge != null) {
                    safeBridge.reset();
                }
            }
            if (lastStep == 12) {
                EventTracker.project = eventProject;
                EventReporter.report(EventTracker.Holder.INSTANCE.buildEvent("fail_ev", this.bizToken,
                        this.livenessType, qualityError, UUID.randomUUID().toString(), errorCodeInfo, isMirrorEnabled));
            }
            if (lastStep == 14) {
                EventTracker.project = eventProject;
                EventReporter.report(EventTracker.Holder.INSTANCE.buildEvent("fail_liveness", this.bizToken,
                        this.livenessType, qualityError, UUID.randomUUID().toString(), errorCodeInfo, isMirrorEnabled));
            } else if (lastStep == 7) {
                EventTracker.project = eventProject;
                EventReporter.report(EventTracker.Holder.INSTANCE.buildEvent("fail", this.lastAction, this.bizToken,
                        result.failReason, mDetectResult));
            }
            if (!EventTracker.lastEvent.equals("enter_mirror") && lastStepReal != currentStep) {
                EventTracker.project = eventProject;
                EventReporter.report(EventTracker.Holder.INSTANCE
                        .buildEvent("enter_mirror", this.bizToken, this.livenessType));
            }
            // The flash cycle and collected segments restart for the new attempt.
            resetFlashState();
            flashFrameCount = 0;
            frameFiles.clear();
            tempFiles.clear();
        } else if (currentStep == 2) {
            EventTracker.project = eventProject;
            EventTracker tracker = EventTracker.Holder.INSTANCE;
            EventReporter.report(tracker.buildEvent("pass_far_mirror", this.bizToken, this.livenessType));
            EventTracker.project = eventProject;
            EventReporter.report(tracker.buildEvent("enter_face_move", this.bizToken, this.livenessType));
            startAllFramesRecording();
            startScreenRecording();
            if (!isMoveRecordEnabled()) {
                moveRecordDone.set(true);
            } else {
                LogUtil.debug("MegDetecterImpl", "==startMoveRecording...");
                try {
                    VideoRecorder recorder = new VideoRecorder(context, this.bizToken + "mo");
                    moveRecorder = recorder;
                    recorder.mode = RecordMode.Batch;
                    if (this.isRecordEnabled) {
                        new RecordTask(recorder, moveListener, videoWidth, videoHeight);
                    }
                    moveRecorder.start();
                    moveRecorder.prepare();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else if (currentStep == 6) {
            // With a positive moveDelay recording starts at the hint step; step 7 covers the zero
            // case.
            if (moveDelay > 0.0) {
                startScreenRecording();
                startAllFramesRecording();
            }
            EventTracker.project = eventProject;
            EventTracker tracker = EventTracker.Holder.INSTANCE;
            EventReporter.report(tracker.buildEvent("pass_mirror", this.bizToken, this.livenessType,
                    this.mDetectorWrapper.getMirrorQuality()));
            EventTracker.project = eventProject;
            EventReporter.report(tracker.buildEvent("enter_hint", this.bizToken, this.livenessType));
        } else if (currentStep == 7) {
            // The pass event depends on the step left: pass_mirror from 4, pass_hint from 6.
            if (lastStep == 4) {
                EventTracker.project = eventProject;
                String token = this.bizToken;
                int type = this.livenessType;
                String quality = this.mDetectorWrapper.getMirrorQuality();
                JSONObject mirrorEvent;
                if (!EventTracker.disabled) {
                    try {
                        mirrorEvent = new JSONObject();
                        mirrorEvent.put("type", "track");
                        mirrorEvent.put("project", EventTracker.project);
                        mirrorEvent.put("event_id", UUID.randomUUID().toString());
                        mirrorEvent.put("time", System.currentTimeMillis());
                        mirrorEvent.put("event", "pass_mirror");
                        JSONObject properties = new JSONObject();
                        properties.put("liveness", type);
                        properties.put("biz_token", token);
                        properties.put("try_times", 0);
                        properties.put("index", ++EventTracker.index);
                        properties.put("image_quality_param", new JSONObject(quality));
                        mirrorEvent.put("properties", properties);
                        EventTracker.lastEvent = "pass_mirror";
                    } catch (JSONException e) {
                        e.printStackTrace();
                        mirrorEvent = null;
                    }
                } else {
                    mirrorEvent = null;
                }
                EventReporter.report(mirrorEvent);
            } else if (lastStep == 6) {
                EventTracker.project = eventProject;
                EventReporter.report(EventTracker.Holder.INSTANCE
                        .buildEvent("pass_hint", this.bizToken, this.livenessType));
            }
            EventTracker.project = eventProject;
            EventReporter.report(EventTracker.Holder.INSTANCE
                    .buildEvent("enter_liveness", this.bizToken, this.livenessType));
            setActionThreshold();
            startActionRecording();
            if (moveDelay == 0.0) {
                startScreenRecording();
                startAllFramesRecording();
            }
        } else if (currentStep != 9) {
            // Step 10 switches to the wait thresholds; unlike the other sets the fifth value is
            // 0.37.
            if (currentStep == 10) {
                LivenessConfig config = livenessConfig;
                this.mDetectorWrapper.setThresholds(0.5F, config.waitThreshold2, config.waitThreshold3,
                        config.waitThreshold4, 0.37F, config.waitThreshold6, config.waitThreshold7,
                        config.waitThreshold8, config.waitThreshold9, config.waitThreshold10, config.waitThreshold11,
                        config.waitThreshold12, config.waitThreshold13, config.waitThreshold14,
                        config.waitThreshold15, config.waitThreshold16, 0.99F, config.waitThreshold18,
                        config.waitThreshold19, config.commonThreshold20, config.faceMinSize, config.checkMultiFace,
                        config.faceMultiMinSize);
                // Arriving from action steps 7 or 9 closes the last action: pass event, final
                // frame, best image, cache copy and stop of the action recorder.
                if (lastStep != 7 && lastStep != 9) {
                    if (lastStep == 12) {
                        EventTracker.project = eventProject;
                        EventReporter.report(EventTracker.Holder.INSTANCE.buildEvent("fail_ev", this.bizToken,
                                this.livenessType, qualityError, UUID.randomUUID().toString(), errorCodeInfo));
                    }
                } else {
                    EventTracker.project = eventProject;
                    int passedAction = this.lastAction;
                    String token = this.bizToken;
                    JSONObject passEvent;
                    try {
                        passEvent = new JSONObject();
                        passEvent.put("event_id", UUID.randomUUID().toString());
                        passEvent.put("type", "track");
                        passEvent.put("project", EventTracker.project);
                        passEvent.put("time", System.currentTimeMillis());
                        passEvent.put("event", EventTracker.eventName("pass", passedAction));
                        JSONObject properties = new JSONObject();
                        properties.put("biz_token", token);
                        properties.put("liveness", 2);
                        properties.put("try_times", 0);
                        properties.put("index", ++EventTracker.index);
                        passEvent.put("properties", properties);
                        EventTracker.lastEvent = "pass";
                    } catch (JSONException e) {
                        e.printStackTrace();
                        passEvent = null;
                    }
                    EventReporter.report(passEvent);
                    recordActionFrame(frameData);
                    saveImage(frameData.data, getPreviewWidth(), getPreviewHeight(),
                            this.bizToken + "ac" + lastActionIndex, this.lastAction, "");
                    updateBestImage();
                    int cacheSize = MegDataCache.copyActionData();
                    VideoRecorder recorder = this.actionRecorder;
                    if (recorder != null) {
                        recorder.addCacheData(cacheSize);
                    }
                    actionCacheIndex.add(Integer.valueOf(cacheSize));
                    stopActionRecording();
                }
                EventTracker.project = eventProject;
                EventReporter.report(EventTracker.Holder.INSTANCE
                        .buildEvent("enter_buffer", this.bizToken, this.livenessType));
            } else if (currentStep == 17) {
                mDetectResult = result.detectResult;
                if (mDetectResult == 0) {
                    if (this.livenessType == 2) {
                        recordActionFrame(frameData);
                        saveImage(frameData.data, getPreviewWidth(), getPreviewHeight(),
                                this.bizToken + lastActionIndex, this.lastAction, "");
                        if (this.actionRecorder != null) {
                            int cacheSize = MegDataCache.copyActionData();
                            this.actionRecorder.addCacheData(cacheSize);
                            actionCacheIndex.add(Integer.valueOf(cacheSize));
                        }
                    } else {
                        recordFlashFrame(frameData.data);
                        recordAllFramesFrame(frameData.data);
                    }
                    stopAllRecordings();
                    String logCollect = "handleStepChange: mLivenessConfig.isCollecPicture() = "
                            + livenessConfig.collectHdImage;
                    if (livenessConfig.collectHdImage) {
                        EventTracker.project = eventProject;
                        EventReporter.report(EventTracker.Holder.INSTANCE
                                .buildEvent("enter_hd_image", this.bizToken, this.livenessType));
                        mPreviewConfig.controller.requestHdImage(this);
                    } else {
                        if (isWhiteBalance) {
                            EventTracker.project = eventProject;
                            EventReporter.report(EventTracker.Holder.INSTANCE
                                    .buildEvent("enter_whitebalance", this.bizToken, this.livenessType));
                        } else if (isExposureMode) {
                            EventTracker.project = eventProject;
                            EventReporter.report(EventTracker.Holder.INSTANCE
                                    .buildEvent("enter_exposure", this.bizToken, this.livenessType));
                        }
                        startWhiteBalanceRecording();
                    }
                } else {
                    this.mDetectorWrapper.setDetectEnabled(false);
                    isDetectEnded = true;
                    synchronized (stateLock) {
                        whiteBalanceDone.set(true);
                        captureDone.set(true);
                    }
                }
            } else if (currentStep == 5) {
                EventTracker.project = eventProject;
                EventTracker tracker = EventTracker.Holder.INSTANCE;
                EventReporter.report(tracker.buildEvent("pass_mirror", this.bizToken, this.livenessType,
                        this.mDetectorWrapper.getMirrorQuality()));
                EventTracker.project = eventProject;
                EventReporter.report(tracker.buildEvent("enter_liveness", this.bizToken, this.livenessType));
                MegDataCache.clearNV21CacheSize(4);
                actionCacheIndex.clear();
                setActionThreshold();
                startJdRecording();
                startActionRecording();
                startScreenRecording();
            } else if (currentStep == 8) {
                if (this.livenessType == 2) {
                    EventTracker.project = eventProject;
                    EventReporter.report(EventTracker.Holder.INSTANCE.buildEvent("fail", this.lastAction,
                            this.bizToken, result.failReason, mDetectResult));
                }
                // The callback hears of the failed action with its reason and index.
                getDetectResult().onActionFailed(result.failReason, result.currentActionIndex);
            } else if (currentStep == 12) {
                // Pass event depends on type: mirror for 3, buffer for 5, near mirror for 7; other
                // types send none.
                int type = this.livenessType;
                String passEventName = null;
                if (type == 3) {
                    passEventName = "pass_mirror";
                } else if (type == 5) {
                    passEventName = "pass_buffer";
                } else if (type == 7) {
                    passEventName = "pass_near_mirror";
                }
                if (passEventName != null) {
                    EventTracker.project = eventProject;
                    String token = this.bizToken;
                    String quality = this.mDetectorWrapper.getMirrorQuality();
                    JSONObject passEvent;
                    if (!EventTracker.disabled) {
                        try {
                            passEvent = new JSONObject();
                            passEvent.put("type", "track");
                            passEvent.put("project", EventTracker.project);
                            passEvent.put("event_id", UUID.randomUUID().toString());
                            passEvent.put("time", System.currentTimeMillis());
                            passEvent.put("event", passEventName);
                            JSONObject properties = new JSONObject();
                            properties.put("liveness", type);
                            properties.put("biz_token", token);
                            properties.put("try_times", 0);
                            properties.put("index", ++EventTracker.index);
                            properties.put("image_quality_param", new JSONObject(quality));
                            passEvent.put("properties", properties);
                            EventTracker.lastEvent = passEventName;
                        } catch (JSONException e) {
                            e.printStackTrace();
                            passEvent = null;
                        }
                    } else {
                        passEvent = null;
                    }
                    EventReporter.report(passEvent);
                }
                EventTracker.project = eventProject;
                EventReporter.report(EventTracker.Holder.INSTANCE
                        .buildEvent("enter_ev", this.bizToken, this.livenessType));
                getDetectResult().onProgress(0.0F);
            } else if (currentStep == 14) {
                // Coming from step 12, the brightness stage passed and the flash stage begins.
                if (lastStep == 12) {
                    EventTracker.project = eventProject;
                    EventTracker tracker = EventTracker.Holder.INSTANCE;
                    EventReporter.report(tracker.buildEvent("pass_ev", this.bizToken, this.livenessType));
                    int type = this.livenessType;
                    if (type == 3) {
                        EventTracker.project = eventProject;
                        EventReporter.report(tracker.buildEvent("enter_liveness", this.bizToken, type));
                    }
                    EventTracker.project = eventProject;
                    EventReporter.report(tracker.buildEvent("enter_flash_liveness", this.bizToken, this.livenessType));
                }
                if (this.livenessType == 7) {
                    LivenessConfig config = livenessConfig;
                    this.mDetectorWrapper.setThresholds(0.5F, config.distanceFlashThreshold2,
                            config.distanceFlashThreshold3, config.distanceFlashThreshold4, 0.5F,
                            config.distanceFlashThreshold6, config.distanceFlashThreshold7,
                            config.distanceFlashThreshold8, config.distanceFlashThreshold9,
                            config.distanceFlashThreshold10, config.distanceFlashThreshold11,
                            config.distanceFlashThreshold12, config.distanceFlashThreshold13,
                            config.distanceFlashThreshold14, config.distanceFlashThreshold15,
                            config.distanceFlashThreshold16, 0.99F, config.distanceFlashThreshold18,
                            config.distanceFlashThreshold19, config.commonThreshold20, config.faceMinSize,
                            config.checkMultiFace, config.faceMultiMinSize);
                } else {
                    setActionThreshold();
                }
                // Without liveness video upload no recorder is made and its flag is set at once.
                if (!isLiveVideoUpload) {
                    recordDone.set(true);
                } else {
                    try {
                        LogUtil.debug(TAG, "startRecording...");
                        VideoRecorder recorder = liveRecorder = new VideoRecorder(context, this.bizToken);
                        if (this.isRecordEnabled) {
                            new RecordTask(recorder, livenessListener, videoWidth, videoHeight);
                        }
                        liveRecorder.start();
                        liveRecorder.prepare();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if (this.livenessType == 3) {
                    startScreenRecording();
                }
            } else if (currentStep == 13) {
                getDetectResult().onProgress(0.0F);
                EventTracker.project = eventProject;
                EventReporter.report(EventTracker.Holder.INSTANCE
                        .buildEvent("ev_too_high", this.bizToken, this.livenessType));
            } else if (currentStep == 16) {
                mDetectResult = result.detectResult;
                String logDelta = "packageDelta: detectResult=" + result;
                stopDetect();
                if (mDetectResult == 0) {
                    if (livenessConfig.collectHdImage && !isWhiteBalance && !isExposureMode) {
                        EventTracker.project = eventProject;
                        EventReporter.report(EventTracker.Holder.INSTANCE
                                .buildEvent("enter_hd_image", this.bizToken, this.livenessType));
                        mPreviewConfig.controller.requestHdImage(this);
                    }
                    if (!isWhiteBalance && !isExposureMode) {
                        isDetectEnded = true;
                        synchronized (stateLock) {
                            whiteBalanceDone.set(true);
                        }
                        // Without an HD image request there is nothing to capture, so that flag is
                        // set too.
                        if (!livenessConfig.collectHdImage) {
                            synchronized (stateLock) {
                                captureDone.set(true);
                            }
                        }
                        if (this.livenessType == 2) {
                            recordActionFrame(frameData);
                            saveImage(frameData.data, getPreviewWidth(), getPreviewHeight(),
                                    this.bizToken + lastActionIndex, this.lastAction, "");
                            if (this.actionRecorder != null) {
                                int cacheSize = MegDataCache.copyActionData();
                                this.actionRecorder.addCacheData(cacheSize);
                                actionCacheIndex.add(Integer.valueOf(cacheSize));
                            }
                        } else {
                            recordFlashFrame(frameData.data);
                            recordAllFramesFrame(frameData.data);
                        }
                        stopAllRecordings();
                    }
                }
                String logResult = "handleStepChange: mDetectResult = " + mDetectResult;
                // Failures mark capture done and go straight to finishDetectCode.
                if (mDetectResult != 0) {
                    synchronized (stateLock) {
                        captureDone.set(true);
                    }
                    String logFinish = "handleStepChange: mDetectResult = " + mDetectResult;
                    finishDetectCode(mDetectResult);
                }
            }
        }
    }

    public final void finishWithCode(int code, byte[] data) {
        // Unmapped codes stay LIVENESS_FAILURE; type 5 maps 2 and 10 to its own action error and
        // timeout events.
        DetectEvent event = DetectEvent.LIVENESS_FAILURE;
        if (code == 1) {
            event = DetectEvent.LIVENESS_TIME_OUT;
        } else if (code == 0) {
            event = DetectEvent.LIVENESS_FINISH;
        } else if (code == 4) {
            event = DetectEvent.USER_CANCEL;
        } else if (code == 5) {
            event = DetectEvent.SCRN_RECORD_FAIL;
        } else if (code == 6) {
            event = DetectEvent.VIDEO_RECORD_FAIL;
        } else if (code == 8) {
            event = DetectEvent.VIDEO_SAVE_FAIL;
        } else if (this.livenessType == 5) {
            if (code == 2) {
                event = DetectEvent.MEGLIVE_FLASH_ACTION_ERROR;
            } else if (code == 10) {
                event = DetectEvent.MEGLIVE_FLASH_ACTION_TIMEOUT;
            }
        }
        // With best images enabled the near image is stored; type 2 also stores the mirror image
        // and type 7 both mirror images.
        if (isSaveBestImage()) {
            DetectorWrapper wrapper = this.mDetectorWrapper;
            if (wrapper != null) {
                byte[] bestImage = wrapper.getNearImage();
                if (bestImage != null) {
                    imageMap.put("image_best", bestImage);
                }
            }
        }
        boolean saveBestImage = isSaveBestImage();
        byte[] farImage = null;
        if (saveBestImage && this.livenessType == 2) {
            DetectorWrapper wrapper = this.mDetectorWrapper;
            byte[] mirrorImage;
            if (wrapper == null) {
                mirrorImage = null;
            } else {
                synchronized (DetectorWrapper.class) {
                    if (wrapper.handle == 0L) {
                        mirrorImage = null;
                    } else {
                        mirrorImage = MegLiveDetector.getInstance().getActionLookMirrorBest(wrapper.handle);
                    }
                }
            }
            if (mirrorImage != null) {
                imageMap.put("image_mirror", mirrorImage);
            }
        }
        if (isSaveBestImage() && this.livenessType == 7) {
            DetectorWrapper wrapper = this.mDetectorWrapper;
            byte[] nearImage;
            if (wrapper == null) {
                nearImage = null;
            } else {
                nearImage = wrapper.getNearImage();
            }
            DetectorWrapper farWrapper = this.mDetectorWrapper;
            if (farWrapper != null) {
                farImage = farWrapper.getFarImage();
            }
            if (nearImage != null) {
                imageMap.put("image_near_mirror", nearImage);
            }
            if (farImage != null) {
                imageMap.put("image_far_mirror", farImage);
            }
        }
        // The detector is released before notifying, so the receiver sees the session already torn
        // down.
        releaseDetector();
        LivenessManager.Holder.INSTANCE.notifyResult(event, getDetectResultData(), data, imageMap);
    }

    /**
     * Receives the HD image: white balance or exposure recording starts, the image is queued for
     * finishDetectCode, and capture is marked done.
     */
    public void onHdImage(byte[] data) {
        EventTracker.project = eventProject;
        EventTracker tracker = EventTracker.Holder.INSTANCE;
        EventReporter.report(tracker.buildEvent("pass_hd_image", bizToken, livenessType));
        if (isWhiteBalance) {
            EventTracker.project = eventProject;
            EventReporter.report(tracker.buildEvent("enter_whitebalance", bizToken, livenessType));
            startWhiteBalanceRecording();
        } else if (isExposureMode) {
            EventTracker.project = eventProject;
            EventReporter.report(tracker.buildEvent("enter_exposure", bizToken, livenessType));
            startWhiteBalanceRecording();
        }
        remoteImageQueue.offer(data);
        synchronized (stateLock) {
            captureDone.set(true);
            checkDetectFinish();
        }
    }

    public void onEvLight(double brightness) {
        // An infinite reading is stored as 0; a negative one sends a fail_ev event with the second
        // error code.
        if ((evLight = (float) brightness) == Float.POSITIVE_INFINITY) {
            try {
                evLight = 0.0F;
            } catch (Throwable t) {
                t.printStackTrace();
                evLight = 0.0F;
            }
        }
        if (evLight < 0.0F) {
            EventTracker.project = eventProject;
            EventReporter.report(EventTracker.Holder.INSTANCE
                    .buildEvent("fail_ev:" + EventTracker.errorCodes[1], bizToken, livenessType));
        }
        LogUtil.info("onEVCallback", "evLight:" + evLight);
    }

    public final void recordActionFrame(FrameData frameData) {
        String logUpload = "recordActionVideo... isActionVideoUpload = " + isActionVideoUpload;
        // Type 5 always writes; other types write only with action upload on and an action
        // recorder present.
        if (!isActionVideoUpload || actionRecorder == null) {
            if (this.livenessType != 5) {
                return;
            }
        }
        byte[] rotatedData = ScreenFileUtil.rotateNv21(frameData.data, getPreviewWidth(), getPreviewHeight(),
                (360 - rotation) % 360);
        long presentationTimeUs = System.nanoTime() / 1000L;
        MegDataCache.setNV21Data(4, actionIndex, presentationTimeUs, rotatedData);
    }

    /**
     * Saves one frame as JPEG under videoDir and stores it in frameFiles, imageMap or both,
     * depending on local packing and best-image saving.
     */
    public final void saveImage(byte[] data, int width, int height, String fileName, int action, String imageKey) {
        String logStart = "update -- saveImage start --:" + fileName;
        if (!isLocalVideoRequired() && !isSaveBestImage()) {
            return;
        }
        String path = videoDir + "/" + fileName;
        LogUtil.debug(TAG_RECORD, "saveImage :" + path);
        String actionName;
        // Action codes 1 to 4 replace the passed key; any other action keeps the caller's key with
        // an empty action name.
        if (action == 1) {
            actionName = "blink";
            imageKey = "image_blink";
        } else if (action == 2) {
            actionName = "open_mouth";
            imageKey = "image_mouth";
        } else if (action == 3) {
            actionName = "shake";
            imageKey = "image_shake";
        } else if (action == 4) {
            actionName = "nod";
            imageKey = "image_nod";
        } else {
            actionName = "";
        }
        int compensate = (360 - rotation) % 360;
        byte[] rotatedData = ScreenFileUtil.rotateNv21(data, width, height, compensate);
        // A 90 or 270 degree turn swaps the sides, so width takes the preview height; e.g.
        // rotation 90 gives 270 and a portrait image.
        if (compensate == 90 || compensate == 270) {
            PreviewConfig previewConfig = this.mPreviewConfig;
            width = previewConfig.height;
            height = previewConfig.width;
        }
        // Format 17 is NV21, matching the camera preview data.
        YuvImage image = new YuvImage(rotatedData, 17, width, height, null);
        try {
            try (FileOutputStream out = new FileOutputStream(path)) {
                image.compressToJpeg(new Rect(0, 0, width, height), 100, out);
            }
            VideoSegment segment = new VideoSegment(path, "image", actionName, false);
            if (isLocalVideoRequired() && isSaveBestImage()) {
                frameFiles.add(segment);
                byte[] fileData = VideoMerger.readBytes(new File(path));
                imageMap.put(imageKey, fileData);
            } else if (isLocalVideoRequired()) {
                frameFiles.add(segment);
            } else if (isSaveBestImage()) {
                File imageFile = new File(path);
                byte[] fileData = VideoMerger.readBytes(imageFile);
                imageMap.put(imageKey, fileData);
                // Without local packing the image is kept only in imageMap and the file is
                // deleted.
                VideoMerger.deleteFile(imageFile);
            }
        } catch (IOException e) {
        }
    }

    public final void recordAllFramesFrame(byte[] data) {
        if (data == null) {
            return;
        }
        VideoRecorder recorder = allFramesRecorder;
        if (recorder != null) {
            byte[] rotatedData = ScreenFileUtil.rotateNv21(data, getPreviewWidth(), getPreviewHeight(),
                    (360 - rotation) % 360);
            long presentationTimeUs = System.nanoTime() / 1000L;
            FrameBuffer buffer = recorder.buffer;
            if (buffer != null) {
                synchronized (buffer.lock) {
                    System.currentTimeMillis();
                    if (buffer.running && !buffer.finished) {
                        MegDataCache.setNV21Data(buffer.type.ordinal(), 0, presentationTimeUs, rotatedData);
                        buffer.count++;
                        buffer.lock.notifyAll();
                    }
                }
            }
        }
    }

    /**
     * Like recordMode2Frame but under recordLock1, and it also counts frames written to the mode-1
     * recorder.
     */
    public final void recordMode1Frame(FrameData frameData) {
        recordLock1.lock();
        VideoRecorder recorder = mode1Recorder;
        if (recorder != null) {
            byte[] rotatedData = ScreenFileUtil.rotateNv21(frameData.data, getPreviewWidth(), getPreviewHeight(),
                    (360 - rotation) % 360);
            long presentationTimeUs = frameData.time;
            FrameBuffer buffer = recorder.buffer;
            if (buffer != null) {
                synchronized (buffer.lock) {
                    System.currentTimeMillis();
                    if (buffer.running && !buffer.finished) {
                        MegDataCache.setNV21Data(buffer.type.ordinal(), 0, presentationTimeUs, rotatedData);
                        buffer.count++;
                        buffer.lock.notifyAll();
                    }
                }
            }
            mode1FramesCount += 1L;
        }
        recordLock1.unlock();
    }

    public LiveDetectSession() {
        Executors.newSingleThreadExecutor();
        isLocalVideoCheck = false;
        frameTotal = 0;
        mode1FramesCount = 0L;
        isFrameBusy = false;
        bestImageActionIndex = -1;
        bestImageData = null;
        flashFrameCount = 0;
        stateLock = new Object();
        frameLock = new Object();
        isRecordEnabled = true;
        livenessVideoPath = "";
        whiteBalanceVideoPath = "";
        extraPath = "";
        jdVideoPath = "";
        actionVideoPath = "";
        moveVideoPath = "";
        allFramesVideoPath = "";
        mode1VideoPath = "";
        mode2VideoPath = "";
        recordDone = new AtomicBoolean(false);
        actionRecordDone = new AtomicBoolean(false);
        allFramesDone = new AtomicBoolean(false);
        mode1VideoDone = new AtomicBoolean(false);
        mode2VideoDone = new AtomicBoolean(false);
        recordLock1 = new ReentrantLock();
        recordLock2 = new ReentrantLock();
        // Counts the liveness video as done only on steps 16 or 17; releases from retries at other
        // steps are ignored.
        livenessListener = new FrameBuffer.Listener() {
            @Override
            public void onReleased(FrameBuffer buffer) {
                if (buffer instanceof RecordTask) {
                    if (currentStep != 16 && currentStep != 17) {
                        return;
                    }
                    LiveDetectSession session = LiveDetectSession.this;
                    // video_generate is sent only for a pass on the step that ends the flow: 16
                    // without white balance or exposure, 17 with them.
                    if (!session.isWhiteBalance && !session.isExposureMode) {
                        if (session.currentStep == 16 && session.mDetectResult == 0) {
                            EventTracker.project = session.eventProject;
                            EventReporter.report(EventTracker.Holder.INSTANCE
                                    .buildEvent("video_generate", session.bizToken, session.livenessType));
                        }
                    } else if (session.currentStep == 17 && session.mDetectResult == 0) {
                        EventTracker.project = session.eventProject;
                        EventReporter.report(EventTracker.Holder.INSTANCE
                                .buildEvent("video_generate", session.bizToken, session.livenessType));
                    }
                    synchronized (stateLock) {
                        recordDone.set(true);
                        checkDetectFinish();
                    }
                }
            }

            @Override
            public void onCreated(FrameBuffer buffer) {}

            @Override
            public void onStarted(FrameBuffer buffer) {}
        };
        whiteBalanceListener = new FrameBuffer.Listener() {
            @Override
            public void onReleased(FrameBuffer buffer) {
                if (buffer instanceof RecordTask) {
                    String logStart = "onReleased: whitebalance start = " + System.currentTimeMillis();
                    LiveDetectSession session = LiveDetectSession.this;
                    EventTracker.project = session.eventProject;
                    EventTracker tracker = EventTracker.Holder.INSTANCE;
                    EventReporter.report(tracker.buildEvent("whitebalance_exposure_video_generate", session.bizToken,
                            session.livenessType));
                    // Outside face mode with ctxType 0 the white-balance video is packed and
                    // uploaded on its own.
                    if (!session.isFaceMode && session.detectConfig.ctxType == 0) {
                        int code = session.mDetectResult;
                        byte[] delta;
                        try {
                            byte[] video = session.readWhiteBalanceVideo();
                            String info = VideoMerger.getInfo();
                            EventTracker.project = session.eventProject;
                            EventReporter.report(tracker.buildEvent("pass_detect", session.bizToken,
                                    session.livenessType));
                            String sessionInfo = EventReporter.getSessionInfo();
                            DetectorWrapper wrapper = session.mDetectorWrapper;
                            boolean success = code == 0;
                            PreviewConfig previewConfig = session.mPreviewConfig;
                            delta = wrapper.packageDelta(info, success, false, sessionInfo, "", "".getBytes(), video,
                                    "".getBytes(), "".getBytes(), "".getBytes(), previewConfig.cameraFacing,
                                    previewConfig.cameraRotation);
                        } catch (Exception e) {
                            e.printStackTrace();
                            delta = "".getBytes();
                        }
                        session.uploadWhiteBalance(session.detectConfig.bizNo, 1, delta, session.mDetectResult);
                    }
                    boolean faceMode = session.isFaceMode;
                    // Face mode, or ctxType 3 or 5, feeds the flag that checkDetectFinish waits
                    // for.
                    if (faceMode || !faceMode && session.detectConfig.ctxType == 3
                            || !faceMode && session.detectConfig.ctxType == 5) {
                        synchronized (session.stateLock) {
                            whiteBalanceDone.set(true);
                            checkDetectFinish();
                        }
                    }
                }
            }

            @Override
            public void onCreated(FrameBuffer buffer) {}

            @Override
            public void onStarted(FrameBuffer buffer) {}
        };
        jdListener = new FrameBuffer.Listener() {
            @Override
            public void onReleased(FrameBuffer buffer) {
                // jd video counts as done only when released at step 16 or 17.
                if (buffer instanceof RecordTask) {
                    if (currentStep != 16 && currentStep != 17) {
                        return;
                    }
                    synchronized (stateLock) {
                        videoJdDone.set(true);
                        checkDetectFinish();
                    }
                }
            }

            @Override
            public void onCreated(FrameBuffer buffer) {}

            @Override
            public void onStarted(FrameBuffer buffer) {}
        };
        actionListener = new FrameBuffer.Listener() {
            @Override
            public void onReleased(FrameBuffer buffer) {
                String logStep = "onReleased: currentStep = " + currentStep;
                if (buffer instanceof RecordTask) {
                    // Releases at step 4 come from a retry and are ignored.
                    if (currentStep != 4) {
                        synchronized (stateLock) {
                            actionRecordDone.set(true);
                            checkDetectFinish();
                        }
                    }
                }
            }

            @Override
            public void onCreated(FrameBuffer buffer) {}

            @Override
            public void onStarted(FrameBuffer buffer) {}
        };
        moveListener = new FrameBuffer.Listener() {
            @Override
            public void onReleased(FrameBuffer buffer) {
                if (buffer instanceof RecordTask) {
                    // Releases at step 1 come from a restart and are ignored.
                    if (currentStep != 1) {
                        synchronized (stateLock) {
                            moveRecordDone.set(true);
                            checkDetectFinish();
                        }
                    }
                }
            }

            @Override
            public void onCreated(FrameBuffer buffer) {}

            @Override
            public void onStarted(FrameBuffer buffer) {}
        };
        allFramesListener = new FrameBuffer.Listener() {
            @Override
            public void onReleased(FrameBuffer buffer) {
                if (buffer instanceof RecordTask) {
                    // Also accepts step 14, where the all-frames recorder may be stopped during
                    // flashing.
                    if (currentStep != 16 && currentStep != 17 && currentStep != 14) {
                        return;
                    }
                    synchronized (stateLock) {
                        allFramesDone.set(true);
                        checkDetectFinish();
                    }
                }
            }

            @Override
            public void onCreated(FrameBuffer buffer) {}

            @Override
            public void onStarted(FrameBuffer buffer) {}
        };
        localOk = false;
    }

    /**
     * Returns the value it sets; DetectThread calls it around each frame.
     */
    public static boolean setFrameBusy(LiveDetectSession session, boolean busy) {
        session.isFrameBusy = busy;
        return busy;
    }

    /**
     * The recorder and listener are always created here; the caller decides whether white balance
     * applies.
     */
    public final void startWhiteBalanceRecording() {
        LogUtil.debug(TAG, "wb startWbtRecording...");
        try {
            VideoRecorder recorder = whiteBalanceRecorder = new VideoRecorder(context, bizToken + "wb");
            if (isRecordEnabled) {
                new RecordTask(recorder, whiteBalanceListener, videoWidth, videoHeight);
            }
            whiteBalanceRecorder.start();
            whiteBalanceRecorder.prepare();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses the same conditions as startAllFramesRecording, so only a recorder that could have
     * started is stopped.
     */
    public final void stopAllFramesRecording() {
        synchronized (stateLock) {
            if (isSaveVideoEnabled() && isVideoEnabled && !isMode1) {
                try {
                    if (allFramesRecorder != null) {
                        LogUtil.debug("MegDetecterImpl", "all frames stopRecording...");
                        allFramesRecorder.stop();
                        allFramesVideoPath = allFramesRecorder.path;
                        allFramesRecorder = null;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Stops every recorder; when no video is saved checkDetectFinish is also called here in case
     * no listener triggers it.
     */
    public final void stopAllRecordings() {
        stopJdRecording();
        stopLivenessRecording();
        stopActionRecording();
        stopAllFramesRecording();
        stopMode1Recording();
        stopMode2Recording();
        stopScreenRecording();
        if (!isSaveVideoEnabled() || !isVideoEnabled) {
            checkDetectFinish();
        }
    }

    /**
     * Returns true when no jd recording applies, false otherwise.
     */
    public final boolean stopJdRecording() {
        try {
            if (actionMode == 1 || !isSaveVideoEnabled() || !isVideoEnabled) {
                return true;
            }
            if (jdRecorder == null) {
                return false;
            }
            LogUtil.debug(TAG, "stopJDRecording...");
            jdRecorder.stop();
            this.jdVideoPath = jdRecorder.path;
            jdRecorder = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public final void stopMode1Recording() {
        try {
            recordLock1.lock();
            VideoRecorder recorder = mode1Recorder;
            if (recorder != null) {
                recorder.stop();
                // The path is stored before clearing the field so checkDetectFinish can pick it.
                mode1VideoPath = mode1Recorder.path;
                mode1Recorder = null;
                String logFrames = "ModeRecording --mode1Muxer stop --frames:" + mode1FramesCount;
            }
            recordLock1.unlock();
        } catch (Exception e) {
            recordLock1.unlock();
        }
    }

    public final void stopMode2Recording() {
        try {
            recordLock2.lock();
            VideoRecorder recorder = mode2Recorder;
            if (recorder != null) {
                recorder.stop();
                mode2VideoPath = mode2Recorder.path;
                mode2Recorder = null;
            }
            recordLock2.unlock();
        } catch (Exception e) {
            recordLock2.unlock();
        }
    }

    public final void stopMoveRecording() {
        if (!isMoveRecordEnabled()) {
            return;
        }
        try {
            if (moveRecorder != null) {
                LogUtil.debug("MegDetecterImpl", "==stopMoveRecording...");
                moveRecorder.stop();
                moveVideoPath = moveRecorder.path;
                moveRecorder = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void stopLivenessRecording() {
        if (!isLiveVideoUpload) {
            return;
        }
        try {
            if (liveRecorder != null) {
                LogUtil.debug(TAG, "liveness stopRecording...");
                liveRecorder.stop();
                livenessVideoPath = liveRecorder.path;
                liveRecorder = null;
            }
        } catch (Exception e) {
        }
    }

    public final void stopActionRecording() {
        synchronized (stateLock) {
            if (!isActionVideoUpload) {
                return;
            }
            try {
                if (actionRecorder != null) {
                    LogUtil.debug(TAG, "action liveness stopRecording...");
                    actionRecorder.stop();
                    actionVideoPath = actionRecorder.path;
                    actionRecorder = null;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public final void stopWhiteBalanceRecording() {
        try {
            if (whiteBalanceRecorder != null) {
                LogUtil.debug(TAG, "wb stopRecording...");
                whiteBalanceRecorder.stop();
                whiteBalanceVideoPath = whiteBalanceRecorder.path;
                whiteBalanceRecorder = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Polls up to 40 times, 50 ms apart, until the file at the given path is ready.
     */
    public final boolean waitForFaceImage(String path) {
        for (int i = 40; i > 0; i--) {
            try {
                if (ScreenFileUtil.isFileReady(path)) {
                    return true;
                }
                Thread.sleep(50L);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Both getters return 0 without a preview config.
     */
    public int getPreviewHeight() {
        PreviewConfig previewConfig = this.mPreviewConfig;
        if (previewConfig != null) {
            return previewConfig.height;
        }
        return 0;
    }

    public int getPreviewWidth() {
        PreviewConfig previewConfig = this.mPreviewConfig;
        if (previewConfig != null) {
            return previewConfig.width;
        }
        return 0;
    }

    public DetectResultData getDetectResultData() {
        // Only a passed detection exposes its data; failures pass null to the callbacks.
        if (mDetectResult == 0) {
            return mDetectResultData;
        }
        return null;
    }

    /**
     * Only eight flags are cleared; the mode flags and localOk keep their values.
     */
    public final void resetCompletionFlags() {
        synchronized (stateLock) {
            screenVideoDone.set(false);
            captureDone.set(false);
            recordDone.set(false);
            allFramesDone.set(false);
            videoJdDone.set(false);
            moveRecordDone.set(false);
            actionRecordDone.set(false);
            whiteBalanceDone.set(false);
        }
    }

    public final boolean isMoveRecordEnabled() {
        // Move recording needs mode 1 and a positive frame index.
        return moveMode == 1 && videoMoveFrame > 0;
    }

    /**
     * Runs on the camera callback thread: forwards the frame, then queues it for DetectThread.
     */
    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        if (data == null) {
            return;
        }
        try {
            WeakReference<DetectResult> reference = frameCallbackRef;
            if (reference != null) {
                DetectResult callback = reference.get();
                if (callback != null) {
                    PreviewConfig previewConfig = this.mPreviewConfig;
                    callback.onPreviewFrame(data, previewConfig.width, previewConfig.height);
                }
            }
            frameQueue.offer(new FrameData(data));
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    public final void resetFlashState() {
        flashCount = 0L;
        isFirstFlash = true;
        isFlashOn = false;
        flashColorIndex = 0;
        updateFlashSequence();
    }

    public final String nextFlashColor() {
        String[] sequence = this.currentFlashSequence;
        if (sequence != null && sequence.length > 0) {
            // "0x" is replaced with "#"; the index stops at the last color, so a 3-color row
            // yields 0, 1, 2, 2.
            String color = (currentFlashColor = sequence[flashColorIndex]).replace("0x", "#");
            int index = flashColorIndex;
            if (index < flashSequenceLength - 1) {
                index++;
                flashColorIndex = index;
            }
            return color;
        }
        return null;
    }

    public class Mode2RecordListener implements FrameBuffer.Listener {
        @Override
        public void onReleased(FrameBuffer buffer) {
            if (buffer instanceof RecordTask) {
                if (currentStep != 16 && currentStep != 17) {
                    return;
                }
                LiveDetectSession session = LiveDetectSession.this;
                if (!session.isWhiteBalance && !session.isExposureMode) {
                    if (session.currentStep == 16 && session.mDetectResult == 0) {
                        EventTracker.project = session.eventProject;
                        EventReporter.report(EventTracker.Holder.INSTANCE
                                .buildEvent("video_generate", session.bizToken, session.livenessType));
                    }
                } else if (session.currentStep == 17 && session.mDetectResult == 0) {
                    EventTracker.project = session.eventProject;
                    EventReporter.report(EventTracker.Holder.INSTANCE
                            .buildEvent("video_generate", session.bizToken, session.livenessType));
                }
                synchronized (stateLock) {
                    mode2VideoDone.set(true);
                    String logResult = "Mode2Recording - result:" + mode1VideoDone;
                    checkDetectFinish();
                }
            }
        }

        @Override
        public void onCreated(FrameBuffer buffer) {}

        @Override
        public void onStarted(FrameBuffer buffer) {}
    }

    public class Mode1RecordListener implements FrameBuffer.Listener {
        @Override
        public void onReleased(FrameBuffer buffer) {
            if (buffer instanceof RecordTask) {
                if (currentStep != 16 && currentStep != 17) {
                    return;
                }
                LiveDetectSession session = LiveDetectSession.this;
                if (!session.isWhiteBalance && !session.isExposureMode) {
                    if (session.currentStep == 16 && session.mDetectResult == 0) {
                        EventTracker.project = session.eventProject;
                        EventReporter.report(EventTracker.Holder.INSTANCE
                                .buildEvent("video_generate", session.bizToken, session.livenessType));
                    }
                } else if (session.currentStep == 17 && session.mDetectResult == 0) {
                    EventTracker.project = session.eventProject;
                    EventReporter.report(EventTracker.Holder.INSTANCE
                            .buildEvent("video_generate", session.bizToken, session.livenessType));
                }
                synchronized (stateLock) {
                    mode1VideoDone.set(true);
                    String logResult = "ModeRecording - result:" + mode2VideoDone;
                    checkDetectFinish();
                }
            }
        }

        @Override
        public void onCreated(FrameBuffer buffer) {}

        @Override
        public void onStarted(FrameBuffer buffer) {}
    }

    /**
     * Loop runs until running is cleared or an exception, including interruption from stopDetect,
     * ends it.
     */
    public class DetectThread extends Thread {
        public boolean running = false;

        @Override
        public void run() {
            while (running) {
                try {
                    if (!isFrameBusy) {
                        setFrameBusy(LiveDetectSession.this, true);
                        FrameData frameData = frameQueue.take();
                        byte[] data = frameData.data;
                        // Before the first result, enter_mirror is sent unless step 4 was the last
                        // real step.
                        if (currentStep == -1) {
                            if (lastStepReal != 4) {
                                String logStep = "handleStepChange: 2222222     lastStepReal = " + lastStepReal;
                                EventTracker.project = eventProject;
                                EventReporter.report(EventTracker.Holder.INSTANCE
                                        .buildEvent("enter_mirror", bizToken, livenessType));
                            }
                        }
                        long start = System.currentTimeMillis();
                        DetectorWrapper wrapper = mDetectorWrapper;
                        // The frame size comes from PreviewSize, not from mPreviewConfig.
                        int width = PreviewSize.width;
                        int height = PreviewSize.height;
                        int degree = rotation;
                        DetectFrameResult result = wrapper.detect(data, width, height, degree, isFlashOn, evLight,
                                false, checkSensorReady(LiveDetectSession.this));
                        long cost = System.currentTimeMillis() - start;
                        PerfTracker.instance.record(cost);
                        handleDetectResult(result, frameData);
                        setFrameBusy(LiveDetectSession.this, false);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    running = false;
                    break;
                }
            }
            if (LiveDetectSession.this.detectThread == this) {
                LiveDetectSession.this.detectThread = null;
            }
        }
    }
}
