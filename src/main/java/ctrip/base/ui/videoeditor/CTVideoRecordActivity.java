/*
 * Records a video with the camera and MediaRecorder, hands the output file path to a callback
 * looked up by request id, then closes the screen. onCreate reads the config from the intent,
 * clamps the minimum and maximum durations, wires the views and starts a device-orientation
 * listener; the camera opens only once the SurfaceView's surface is created. A tap on the record
 * button starts the recorder on the unlocked camera, and a Timer posts a tick every 50 ms to a
 * main-thread Handler that advances the shown time and the progress ring. A second tap after the
 * minimum length, or the recorder reaching its maximum duration, stops and delivers the file.
 * Cancelling, pausing or switching camera during a recording stops without saving and deletes the
 * file.
 */
package ctrip.base.ui.videoeditor;

import android.Manifest;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.ExifInterface;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.OrientationEventListener;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.ctrip.apm.uiwatch.UIWatchIgnore;

import ctrip.android.basebusiness.permission.PermissionListener;
import ctrip.android.basebusiness.permission.PermissionsDispatcher;
import ctrip.android.basebusiness.utils.CtripStatusBarUtil;
import ctrip.android.ctmediatools.R;
import ctrip.base.ui.mediatools.base.CTMediaToolsBaseActivity;
import ctrip.base.ui.mediatools.externalapi.CTMediaToolsExternalApiProvider;
import ctrip.base.ui.mediatools.externalapi.CTMediaToolsLogApiProvider;
import ctrip.base.ui.mediatools.language.MediaToolsLanguageData;
import ctrip.base.ui.mediatools.language.MediaToolsLanguageManager;
import ctrip.base.ui.mediatools.styleimpl.resource.MediaToolsResourceManager;
import ctrip.base.ui.mediatools.util.CTMediaToolsAccessibilityUtil;
import ctrip.base.ui.videoeditor.config.VideoRecordConfig;
import ctrip.base.ui.videoeditor.interfaces.VideoRecordCallBack;
import ctrip.base.ui.videoeditor.model.VideoRecordOrEditInfo;
import ctrip.base.ui.videoeditor.utils.VideoCameraHelper;
import ctrip.base.ui.videoeditor.utils.VideoEditConst;
import ctrip.base.ui.videoeditor.utils.VideoEditDeviceUtil;
import ctrip.base.ui.videoeditor.utils.VideoRecordUtil;
import ctrip.base.ui.videoeditor.view.VideoRecordProgressView;
import ctrip.foundation.FoundationContextHolder;
import ctrip.foundation.util.LogUtil;
import ctrip.foundation.util.threadUtils.ThreadUtils;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 视频录制
 */
@UIWatchIgnore
public class CTVideoRecordActivity extends CTMediaToolsBaseActivity implements SurfaceHolder.Callback, View.OnClickListener, PermissionListener {
    public static final String TAG = "CTVideoRecordActivity";
    /**
     * Upper bound in seconds for the maximum duration, and also the value used when the configured
     * maximum is out of range.
     */
    private static final int VIDEO_RECORD_TIME_MAX_LIMIT = 300;
    private static final int WHAT_VIDEO_RECORD_UPDATE_PROGRESS = 1;

    // 最短时长
    private static final int VIDEO_RECORD_TIME_MIN_DEFAULT = 5;
    /**
     * A configured minimum below this falls back to VIDEO_RECORD_TIME_MIN_DEFAULT.
     */
    private static final int VIDEO_RECORD_TIME_MIN_LIMIT = 1;

    /**
     * When true, the time label shows the seconds remaining up to videoTimeMax instead of the
     * seconds elapsed.
     */
    private boolean isCountDown;
    /**
     * Chooses the public or private output folder and whether the media scanner is notified;
     * getIntentData sets it to false.
     */
    private boolean isSaveVideo;
    private MediaRecorder mRecorder;
    private Camera mCamera;
    private int cameraId; //前后摄像头
    /**
     * Written by the orientation listener and read once per recording in startRecord to choose the
     * orientation hint.
     */
    private int mScreenExifOrientation;
    /**
     * Set to true only after MediaRecorder.start succeeds; onPause and switchCamera check it
     * before stopping without saving.
     */
    private boolean isRecording = false;
    private int videoTimeMin;
    private int videoTimeMax;
    private String videoTimeMinTips;
    private SurfaceView mSurfaceView;
    private OrientationEventListener mScreenOrientationEventListener;
    private View mCancelBtn;
    private View mCameraSwitcher;
    private SurfaceHolder mSurfaceHolder;
    private VideoRecordConfig videoRecordConfig;
    private VideoRecordProgressView recordButton;
    private TextView recordTime;
    private View recordTimeLayout;
    /**
     * Path of the file being recorded; stopRecord either deletes it or delivers it.
     */
    private String mCurrentPath;
    /**
     * A single Timer shared by every recording; stopTiming and onDestroy cancel it.
     */
    private final Timer timer = new Timer();
    private View recordDot;
    private LinearLayout mTopMenu;
    private Camera.Parameters myParameters;
    /**
     * Created lazily on the first progress tick and cancelled and cleared in stopTiming.
     */
    private ObjectAnimator recordDotAnimator = null;

    /**
     * Starts at 720P, is replaced from the config in getIntentData, and setProfile may overwrite
     * it again with a fallback that the device supports.
     */
    private int recordQuality = CamcorderProfile.QUALITY_720P;
    private VideoRecordConfig.RecordQuality qualityConfig;
    private String requestId;

    @Override
    public Map<String, Object> getPageCodeData() {
        return getLogBaseMap();
    }

    /**
     * Returns an empty map when no config was read, so page logs then carry no business fields.
     */
    public Map<String, Object> getLogBaseMap() {
        Map<String, Object> result = new HashMap<>();
        if (videoRecordConfig != null) {
            result.put("biztype", videoRecordConfig.getBiztype());
            result.put("source", videoRecordConfig.getSource());
        }
        return result;
    }

    @Override
    protected Boolean isLightBars() {
        return false;
    }

    /**
     * Counts recorded time in 50 ms ticks, not wall-clock time; it drives the label, the progress
     * ring and the minimum-length check in onClick.
     */
    private int currentRecordMilliseconds;
    //updata the record time and the progress of rocord time
    private final Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Each tick shows the current count first and then adds 50, so the first tick shows
            // 00:00.
            if (msg.what == WHAT_VIDEO_RECORD_UPDATE_PROGRESS) {
                // Rounds to the nearest second: 2450 ms gives 2 and 2500 ms gives 3. With
                // count-down and videoTimeMax 15, a value of 2 shows 00:13.
                int currentSecond = (int) Math.round(currentRecordMilliseconds / 1000.0f);
                recordTimeLayout.setVisibility(View.VISIBLE);
                recordTime.setText(stringForTime(isCountDown ? (videoTimeMax - currentSecond) : currentSecond));
                recordButton.setProgress(currentRecordMilliseconds);
                if (recordDotAnimator == null) {
                    // Makes the dot fade from opaque to transparent and back once per second,
                    // repeating until stopTiming cancels it.
                    recordDotAnimator = ObjectAnimator.ofFloat(recordDot, "alpha", 1.0f, 0, 1.0f).setDuration(1000L);
                    recordDotAnimator.setRepeatCount(ValueAnimator.INFINITE);
                    recordDotAnimator.start();
                }
                currentRecordMilliseconds += 50;
            }
        }
    };

    /**
     * Runs on the Timer's background thread and only posts a message, so every view update happens
     * on the main looper.
     */
    private TimerTask timerTask = new TimerTask() {
        @Override
        public void run() {
            Message message = Message.obtain();
            message.what = WHAT_VIDEO_RECORD_UPDATE_PROGRESS;
            mHandler.sendMessage(message);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_activity_video_record);
        // getIntentData may call finish, but onCreate still goes on to build the views.
        getIntentData();
        initView();
        // Must follow initView, because it reads mSurfaceView.
        initOrientation();
        initListener();
    }

    /**
     * 参数初始化
     */
    private void getIntentData() {
        // Without an intent the durations stay at zero and the quality stays at 720P.
        if (getIntent() == null) return;

        requestId = getIntent().getStringExtra("requestid_key");
        videoRecordConfig = (VideoRecordConfig) getIntent().getSerializableExtra("video_record_config_key");

        // A missing config ends the screen, because the duration limits and the log fields come
        // from it.
        if (videoRecordConfig == null) {
            finish();
            return;
        }

        isCountDown = videoRecordConfig.isCountDown();
        videoRecordConfig.isSaveVideo();
        isSaveVideo = false;
        int timeLimitConfig = videoRecordConfig.getVideoTimeMaxLenth();
        int timeLimitMin = videoRecordConfig.getVideoTimeMinLenth();

        // A minimum of 0 becomes 5, and a minimum of 3 stays 3.
        this.videoTimeMin = timeLimitMin < VIDEO_RECORD_TIME_MIN_LIMIT ? VIDEO_RECORD_TIME_MIN_DEFAULT : timeLimitMin;
        // The maximum must lie within videoTimeMin and 300. With a minimum of 5, a maximum of 60
        // stays 60, while 3 or 400 become 300.
        this.videoTimeMax = (timeLimitConfig >= videoTimeMin && timeLimitConfig <= VIDEO_RECORD_TIME_MAX_LIMIT) ? timeLimitConfig : VIDEO_RECORD_TIME_MAX_LIMIT;
        // Fills the already clamped minimum seconds into the localized toast shown when the user
        // stops too early.
        videoTimeMinTips = String.format(MediaToolsLanguageManager.getLanguageText(MediaToolsLanguageData.getVideoRecordMinData()), videoTimeMin);
        qualityConfig = videoRecordConfig.getRecordQuality();

        // Any other or null quality keeps the 720P default.
        if (qualityConfig == VideoRecordConfig.RecordQuality.QUALITY_480P) {
            recordQuality = CamcorderProfile.QUALITY_480P;
        } else if (qualityConfig == VideoRecordConfig.RecordQuality.QUALITY_720P) {
            recordQuality = CamcorderProfile.QUALITY_720P;
        } else if (qualityConfig == VideoRecordConfig.RecordQuality.QUALITY_1080P) {
            recordQuality = CamcorderProfile.QUALITY_1080P;
        }
    }

    /**
     * init view
     */
    private void initView() {
        mCancelBtn = findViewById(R.id.video_record_cancel_btn);
        CTMediaToolsAccessibilityUtil.setViewContentDescription(mCancelBtn, MediaToolsLanguageManager.getLanguageText(MediaToolsLanguageData.getCloseTextData()));
        CTMediaToolsAccessibilityUtil.setViewAccessibilityButton(mCancelBtn);

        mCameraSwitcher = findViewById(R.id.video_record_camera_switcher);
        CTMediaToolsAccessibilityUtil.setViewAccessibilityButton(mCameraSwitcher);

        ImageView mCancelImg = (ImageView) findViewById(R.id.video_record_cancel_icon);
        mCancelImg.setImageResource(MediaToolsResourceManager.getInstance().getWhiteCloseIconResId(this));

        ImageView mCameraSwitchImg = (ImageView) findViewById(R.id.video_record_camera_switcher_icon);
        mCameraSwitchImg.setImageResource(MediaToolsResourceManager.getInstance().getCameraPositionChangeIconResId(this));

        mSurfaceView = (SurfaceView) findViewById(R.id.video_record_surfaceview);
        recordButton = (VideoRecordProgressView) findViewById(R.id.video_record_start_button);
        CTMediaToolsAccessibilityUtil.setViewContentDescription(recordButton, MediaToolsLanguageManager.getLanguageText(MediaToolsLanguageData.getStartTakeVideoTextData()));
        CTMediaToolsAccessibilityUtil.setViewAccessibilityButton(recordButton);
        recordTime = (TextView) findViewById(R.id.video_record_time);
        recordTimeLayout = findViewById(R.id.video_record_time_layout);
        // The time row stays hidden until the first progress tick makes it visible.
        recordTimeLayout.setVisibility(View.INVISIBLE);
        recordDot = findViewById(R.id.video_record_dot);
        mTopMenu = findViewById(R.id.video_record_top_menu);
        recordDot.setVisibility(View.VISIBLE);
        // The dot is laid out but fully transparent until the tick animator starts fading it.
        recordDot.setAlpha(0.0f);

        // Copies the existing layout params and only adds a top margin equal to the status bar
        // height, so the menu sits below the status bar.
        RelativeLayout.LayoutParams topMenuLayoutPrams = new RelativeLayout.LayoutParams(mTopMenu.getLayoutParams());
        topMenuLayoutPrams.setMargins(0, CtripStatusBarUtil.getStatusBarHeight(this), 0, 0);
        mTopMenu.setLayoutParams(topMenuLayoutPrams);
    }

    /**
     * Init orientation
     */
    private void initOrientation() {
        // Recording starts on the default camera; switchCamera toggles between this id and the
        // front id.
        cameraId = VideoCameraHelper.getDefaultCameraID();
        SurfaceHolder holder = mSurfaceView.getHolder();
        // The callback makes surfaceCreated open the camera once the surface exists.
        holder.addCallback(this);
        holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        mScreenOrientationEventListener = new OrientationEventListener(this) {
            @Override
            public void onOrientationChanged(int orientation) {
                // Maps device rotation in degrees to an Exif constant that startRecord reads: 90
                // gives ROTATE_180 and 270 gives NORMAL. Values from 315 up, below 45, and
                // ORIENTATION_UNKNOWN (-1, device flat) all give ROTATE_90.
                if ((45 <= orientation) && (orientation < 135)) {
                    mScreenExifOrientation = ExifInterface.ORIENTATION_ROTATE_180;
                } else if ((135 <= orientation) && (orientation < 225)) {
                    mScreenExifOrientation = ExifInterface.ORIENTATION_ROTATE_270;
                } else if ((225 <= orientation) && (orientation < 315)) {
                    mScreenExifOrientation = ExifInterface.ORIENTATION_NORMAL;
                } else {
                    mScreenExifOrientation = ExifInterface.ORIENTATION_ROTATE_90;
                }
            }
        };
    }

    /**
     * add listener
     */
    private void initListener() {
        // Enabled here and disabled in onDestroy.
        mScreenOrientationEventListener.enable();
        mCancelBtn.setOnClickListener(this);
        mCameraSwitcher.setOnClickListener(this);
        recordButton.setOnClickListener(this);
    }

    /**
     * format time
     */
    private String stringForTime(int timeSeconds) {
        // For example, 125 seconds gives 02:05. Locale.US keeps the digits ASCII on every device
        // locale.
        int minutes = timeSeconds / 60;
        int seconds = timeSeconds % 60;
        return String.format(Locale.US, "%02d:%02d", minutes, seconds);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.video_record_cancel_btn) {
            // Stops without saving, so any partial file is deleted before the screen closes.
            stopRecord(false);
            finish();
        } else if (view.getId() == R.id.video_record_camera_switcher) {
            // Ignores rapid repeated taps as judged by VideoRecordUtil.
            if (VideoRecordUtil.isDoubleClick()) {
                return;
            }
            switchCamera();
        } else if (view.getId() == R.id.video_record_start_button) {
            if (VideoRecordUtil.isDoubleClick()) {
                return;
            }

            // The button's own recording state decides whether this tap starts or stops.
            if (!recordButton.isRecording()) {
                startRecord();
                recordButton.startRecord();
                //录制中的contentdescription设置成停止录制
                CTMediaToolsAccessibilityUtil.setViewContentDescriptionAsync(recordButton, MediaToolsLanguageManager.getLanguageText(MediaToolsLanguageData.getStopTakeVideoTextData()));
            } else {
                // A one-second minimum becomes 1.5 here; larger minimums are compared as they are.
                float compareTime = videoTimeMin;
                if (videoTimeMin < 1.5f) {
                    compareTime += 0.5f;
                }
                // The integer division drops partial seconds. With a minimum of 5, 4999 ms gives 4
                // and is refused while 5000 ms passes. With a minimum of 1, 1999 ms gives 1, which
                // is below 1.5, so at least 2000 ms is needed.
                if (currentRecordMilliseconds / 1000 < compareTime) {
                    CTMediaToolsExternalApiProvider.showToast(videoTimeMinTips);
                    return;
                }
                stopRecord(true);
                recordButton.stopRecord();
            }
        }
    }

    /**
     * switch camera
     */
    private void switchCamera() {
        // isPermissionGranted may start a permission request and then returns false, so the switch
        // is skipped until the user taps again.
        if (!isPermissionGranted()) {
            CTMediaToolsExternalApiProvider.showToast("没有摄像或者录音权限");
            return;
        }
        // 切换前后摄像头
        int cameraCount = VideoCameraHelper.getAvailableCamerasCount();
        // With fewer than two cameras the tap does nothing.
        if (cameraCount >= 2) {
            //stop camera
            if (mRecorder != null && isRecording) {
                // An active recording is stopped and its file deleted before the camera it uses is
                // released.
                stopRecord(false);
            }
            releaseCamera();

            if (cameraId == VideoCameraHelper.getDefaultCameraID()) {
                cameraId = VideoCameraHelper.getFrontCameraID();
            } else {
                cameraId = VideoCameraHelper.getDefaultCameraID();
            }
            // Reopens the camera on the same surface holder with the toggled id.
            initCamera();
        }
    }

    /**
     * 通知MediaScanner更新媒体库，并回调录制结果
     */
    public void successRecordVideo(String outPutFilePath) {
        // The media scanner is told about the file only for public saves.
        if (isSaveVideo) {
            try {
                Intent scannerIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                Uri uri = Uri.fromFile(new File(outPutFilePath));
                scannerIntent.setData(uri);
                FoundationContextHolder.context.sendBroadcast(scannerIntent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The callback is looked up by the requestId from the intent; if none is registered the
        // path is dropped, but the screen still finishes.
        VideoRecordCallBack videoRecordCallBack = CTVideoEditStartManager.getVideoRecordCallBackById(requestId);
        if (videoRecordCallBack != null) {
            VideoRecordOrEditInfo videoRecordOrEditInfo = new VideoRecordOrEditInfo();
            videoRecordOrEditInfo.setVideoPath(outPutFilePath);
            videoRecordCallBack.onVideoRecordComplete(videoRecordOrEditInfo);
        }
        finish();
    }

    /**
     * Called from surfaceCreated and switchCamera; it needs mSurfaceHolder set, and any failure
     * shows a toast and logs it with the current quality and camera id.
     */
    public void initCamera() {
        try {
            LogUtil.i(TAG, "camera.open");
            mCamera = VideoCameraHelper.getCameraInstance(cameraId);
            // Rotates the preview 90 degrees for the portrait layout.
            mCamera.setDisplayOrientation(90);
            //快门声音
            CameraHooks.cameraEnableShutterSound(mCamera, false);
            myParameters = mCamera.getParameters();
            List<String> modes = myParameters.getSupportedFocusModes();
            // Continuous video focus and stabilization are turned on only when the camera reports
            // support for them.
            if (modes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
                myParameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
            }
            if (myParameters.isVideoStabilizationSupported()) {
                // 视频稳定
                myParameters.setVideoStabilization(true);
            }
            setPreviewSize();
            try {
                // If the parameter set is rejected, the error is ignored and the preview starts
                // with the camera's current parameters.
                mCamera.setParameters(myParameters);
            } catch (Exception e) {
            }
            mCamera.setPreviewDisplay(mSurfaceHolder);
            CameraHooks.cameraStartPreview(mCamera);
            // The description names the camera the next tap will switch to.
            if (cameraId == VideoCameraHelper.getFrontCameraID()) {
                CTMediaToolsAccessibilityUtil.setViewContentDescriptionAsync(mCameraSwitcher, MediaToolsLanguageManager.getLanguageText(MediaToolsLanguageData.getSwitchToRearCameraTextData()));
            } else {
                CTMediaToolsAccessibilityUtil.setViewContentDescriptionAsync(mCameraSwitcher, MediaToolsLanguageManager.getLanguageText(MediaToolsLanguageData.getSwitchToFrontCameraTextData()));
            }
        } catch (Exception e) {
            e.printStackTrace();
            CTMediaToolsExternalApiProvider.showToast("初始化相机错误");
            loadErro(e, "initCamera");
        }
    }

    private void setPreviewSize() {
        List<Camera.Size> sizes = myParameters.getSupportedPreviewSizes();
        // VideoRecordUtil picks one of the supported sizes, and the preview is set to it.
        Camera.Size size = VideoRecordUtil.getPropPreviewSize(this, sizes);
        myParameters.setPreviewSize(size.width, size.height);
    }

    /**
     * 检查并获取相机，麦克风使用权限
     *
     * @return true表示有权限，false表示没有权限
     */
    private boolean isPermissionGranted() {
        //检查并获取相机，麦克风使用权限
        if (ContextCompat.checkSelfPermission(CTVideoRecordActivity.this, Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(CTVideoRecordActivity.this, Manifest.permission.RECORD_AUDIO)
                != PackageManager.PERMISSION_GRANTED) {
            // Request code 100 is the one onRequestPermissionsResult handles; this activity
            // receives the dispatcher's callbacks.
            PermissionsDispatcher.checkPermissions(this, 100, this, new String[]{
                    Manifest.permission.CAMERA,
                    Manifest.permission.RECORD_AUDIO,
            });
            return false;
        }
        return true;
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        mSurfaceHolder = surfaceHolder;
        initCamera();
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
        mSurfaceHolder = surfaceHolder;
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        // Releases only the recorder; the camera is released in onPause or switchCamera.
        mSurfaceView = null;
        mSurfaceHolder = null;
        if (mRecorder != null) {
            mRecorder.release();
            mRecorder = null;
        }
    }

    private void startRecord() {
        // Both runtime permissions and VideoRecordUtil's own camera check must pass; otherwise
        // only a toast is shown.
        if (isPermissionGranted() && VideoRecordUtil.isHasCameraPermission(mCamera)) {
            if (!prepareVideoRecorder()) {  //判断SD卡是否可用
                return;
            }

            // The recorder is reused across recordings; stopRecord resets it back to its initial
            // state.
            if (mRecorder == null) {
                mRecorder = new MediaRecorder();
            }
            //vivo机型额外校验录音权限
            if (VideoEditDeviceUtil.isVivo() && !VideoEditDeviceUtil.isHasRecordPermission()) {
                CTMediaToolsExternalApiProvider.showToast("请打开摄像和录音权限");
                return;
            }

            if (!VideoEditDeviceUtil.canSDWrite(getDirPath())) {
                CTMediaToolsExternalApiProvider.showToast("SD卡不可用，请检查SD卡");
                return;
            }

            // Hidden while recording; stopRecord shows it again.
            mCameraSwitcher.setVisibility(View.GONE);
            try {
                // The camera must be unlocked before MediaRecorder can take it, and the sources
                // must be set before setProfile applies the output format and encoders.
                mCamera.unlock();
                mRecorder.setCamera(mCamera);
                mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
                mRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
                // 设置输出格式和编码
                setProfile();

                mRecorder.setPreviewDisplay(mSurfaceHolder.getSurface());

                // Picks the hint from device rotation and camera: the back camera gets 0, 180, 270
                // or 90 and the front camera the opposite angle. For example, at 90 degrees
                // (ROTATE_180) the back camera gets 180 and the front camera gets 0.
                if (mScreenExifOrientation == ExifInterface.ORIENTATION_NORMAL) {
                    if (cameraId == VideoCameraHelper.getDefaultCameraID()) {
                        mRecorder.setOrientationHint(0);
                    } else {
                        mRecorder.setOrientationHint(180);
                    }
                } else if (mScreenExifOrientation == ExifInterface.ORIENTATION_ROTATE_180) {
                    if (cameraId == VideoCameraHelper.getDefaultCameraID()) {
                        mRecorder.setOrientationHint(180);
                    } else {
                        mRecorder.setOrientationHint(0);
                    }
                } else if (mScreenExifOrientation == ExifInterface.ORIENTATION_ROTATE_270) {
                    if (cameraId == VideoCameraHelper.getDefaultCameraID()) {
                        mRecorder.setOrientationHint(270);
                    } else {
                        mRecorder.setOrientationHint(90);
                    }
                } else {
                    if (cameraId == VideoCameraHelper.getDefaultCameraID()) {
                        mRecorder.setOrientationHint(90);
                    } else {
                        mRecorder.setOrientationHint(270);
                    }
                }

                //设置视频输出
                File videoPath = new File(getDirPath());
                if (!videoPath.exists()) {
                    videoPath.mkdirs();
                }
                // The folder path is joined to the file name with no separator added, followed by
                // a time string from VideoRecordUtil.
                String outputFilePath = getDirPath() + "ctrip_" + VideoRecordUtil.getTimeStr() + ".mp4";
                mRecorder.setOutputFile(outputFilePath);
                this.mCurrentPath = outputFilePath;
                //设置视频录制的最大时长
                mRecorder.setMaxDuration(videoTimeMax * 1000);
                mRecorder.prepare();
                mRecorder.start();
                mRecorder.setOnInfoListener(new MediaRecorder.OnInfoListener() {
                    @Override
                    public void onInfo(MediaRecorder mr, int what, int extra) {
                        // 800 is MediaRecorder's max-duration-reached info code; reaching the
                        // limit saves and delivers the file as if the user had stopped.
                        if (what == 800) { //录制到极限时间自动停止录像
                            stopRecord(true);
                        }
                    }
                });
                // These flags and the timer are set only after start succeeds; an exception skips
                // them and is only logged.
                isRecording = true;
                recordButton.setRecording(true);
                // The total uses the same millisecond unit as the tick counter fed to setProgress.
                recordButton.setmTotalProgress(videoTimeMax * 1000);
                startTiming();
            } catch (Exception e) {
                loadErro(e, "startRecord");
                e.printStackTrace();
            }
        } else {
            CTMediaToolsExternalApiProvider.showToast("请打开摄像和录音权限");
        }
    }

    private String getDirPath() {
        // Public or private folder, depending on isSaveVideo.
        return isSaveVideo ? VideoEditConst.VIDEO_RECORD_FOLDER_PUBLIC : VideoEditConst.VIDEO_RECORD_FOLDER_PRIVATE;
    }

    private boolean prepareVideoRecorder() {
        if (!VideoRecordUtil.isSDCardMounted()) {
            Toast.makeText(this, "SD卡不可用", Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    private void stopRecord(boolean save) {
        // Nothing happens when no recorder exists, for example before the first start or after
        // surfaceDestroyed released it.
        if (mRecorder == null) {
            return;
        }
        mCameraSwitcher.setVisibility(View.VISIBLE);
        String videoPath = mCurrentPath;
        // If stop() fails, the state is still reset and the file is deleted rather than delivered.
        boolean stopFailed = false;
        try {
            mRecorder.stop();
        } catch (Exception e) {
            stopFailed = true;
            loadErro(e, "stopRecord");
            e.printStackTrace();
        }
        // The state and timer are reset even when stop throws.
        isRecording = false;
        recordButton.setRecording(false);
        stopTiming();
        try {
            // Resetting lets the same recorder be set up again for another recording.
            mRecorder.reset();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Without a recorded path there is nothing to delete or deliver.
        if (videoPath == null) {
            return;
        }

        if (!save || stopFailed) {
            VideoRecordUtil.deleteFile(videoPath);
        } else {
            // Drops pending ticks so the label and ring stop advancing once the file is handed
            // off.
            mHandler.removeCallbacksAndMessages(null); //录制完成后移除进度更新消息
            successRecordVideo(videoPath);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Leaving the foreground always ends the screen: an active recording is discarded, the
        // camera is released, and the activity finishes.
        if (mRecorder != null && isRecording) {
            stopRecord(false);
        }
        releaseCamera();
        finish();
    }

    private void releaseCamera() {
        if (mCamera != null) {
            mCamera.setPreviewCallback(null);
            CameraHooks.cameraStopPreview(mCamera);
            mCamera.release();
            mCamera = null;
        }
    }

    private void startTiming() {
        // First tick after 50 ms, then one every 50 ms; any scheduling exception is swallowed.
        if (timer != null) {
            try {
                timer.schedule(timerTask, 50, 50);
            } catch (Exception e) {

            }
        }
    }

    private void stopTiming() {
        if (timer != null) {
            // Clearing the animator means a later tick would build a new one.
            timer.cancel();
        }
        if (recordDotAnimator != null) {
            recordDotAnimator.cancel();
            recordDotAnimator = null;
        }
    }

    @Override
    protected boolean navigationBarTransparent() {
        return true;
    }

    @Override
    public void onShowRequestPermissionRationale(int requestCode, boolean positiveReply, String... permission) {
        // Permissions are requested again only when the user answered the rationale positively.
        if (positiveReply) {
            PermissionsDispatcher.requestPermissions(this, requestCode, permission);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 100: {
                // Finishes if the system reports that a rationale should be shown for any
                // permission in the result.
                for (int index = 0; index < grantResults.length; index++) {
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[index])) {
                        finish();
                    }
                }
                break;
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mScreenOrientationEventListener != null) {
            // Stops the orientation updates, timer, pending ticks and animator, then unregisters
            // the callback so it is not kept after the screen closes.
            mScreenOrientationEventListener.disable();
        }
        if (timer != null) {
            timer.cancel();
        }
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
        if (recordDotAnimator != null) {
            recordDotAnimator.cancel();
        }
        CTVideoEditStartManager.removeVideoRecordCallBackById(requestId);
    }

    @Override
    public boolean needDefaultKeyDown() {
        return true;
    }

    @Override
    public void onPermissionsGranted(int requestCode, int[] grantResult, String... permission) {

    }

    @Override
    public void onPermissionsError(int requestCode, int[] grantResult, String error, String... permission) {

    }

    @Override
    public void onPermissionsDenied(int requestCode, int[] grantResult, String... permission) {

    }

    @Override
    public String getPageCode() {
        // Page code used with getPageCodeData for page logging.
        return "widget_video_take";
    }

    private void setProfile() {
        // Falls back when the device lacks a profile: 1080P goes to 720P, 720P goes to 1080P and
        // 480P goes to 720P. For example, 480P on a device that has only 720P gives 720P.
        if (recordQuality == CamcorderProfile.QUALITY_1080P) {
            if (!CamcorderProfile.hasProfile(cameraId, recordQuality)) {
                recordQuality = CamcorderProfile.QUALITY_720P;
            }
        } else if (recordQuality == CamcorderProfile.QUALITY_720P) {
            if (!CamcorderProfile.hasProfile(cameraId, recordQuality)) {
                recordQuality = CamcorderProfile.QUALITY_1080P;
            }
        } else if (recordQuality == CamcorderProfile.QUALITY_480P) {
            if (!CamcorderProfile.hasProfile(cameraId, recordQuality)) {
                recordQuality = CamcorderProfile.QUALITY_720P;
            }
        }

        // If the fallback is also missing, QUALITY_HIGH is used and logged. The field keeps the
        // chosen value for later recordings and for loadErro.
        if (!CamcorderProfile.hasProfile(cameraId, recordQuality)) {
            // 报错日志
            recordQuality = CamcorderProfile.QUALITY_HIGH;
            loadErro(null, "recordQuality is not hasProfile");
        }
        CamcorderProfile camcorderProfile = CamcorderProfile.get(cameraId, recordQuality);
        if (camcorderProfile != null) {
            // Applies output format, encoders, size and bit rates in one call; a null profile
            // leaves them unset and is only logged.
            mRecorder.setProfile(camcorderProfile);
        } else {
            //记录找不到profile日志
            loadErro(null, "camcorderProfile is null");
        }
    }

    /**
     * Sends a dev trace with the quality config, chosen quality, camera id and error type; the
     * exception fields are added only when e is not null.
     */
    private void loadErro(Exception e, String ctripEditError) {
        Map<String, Object> map = new HashMap<>();
        map.put("qualityConfig", qualityConfig != null ? qualityConfig.toString() : "");
        map.put("recordQuality", recordQuality);
        map.put("cameraId", cameraId);
        map.put("type", ctripEditError);
        if (e != null) {
            map.put("throwable_message", e.getMessage());
            map.put("throwable_class", e.getClass());
            map.put("throwable_stacktrace", ThreadUtils.getStackTraceString(e.getStackTrace()));
        }
        CTMediaToolsLogApiProvider.logDevTrace("o_bbz_video_record_erro", map);
    }
}
