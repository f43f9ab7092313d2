/*
 * Runs a camera-based face liveness check and reports every outcome as a JSON string. preDetect
 * prepares the scaffold. A granted permission starts an authorization task, and its result in
 * doWarrantyResult builds the detector and reports back through PreCallBack. startDetect starts
 * the preview with this presenter as the frame receiver. Each frame goes to the Detector, whose
 * listener callbacks filter occlusion and quality, step through the requested actions, and finally
 * either save images or send a check-face request. mLivenessStatus, the step counters and
 * isFinishing are shared by the UI, background and network callbacks. isFinishing stops them all
 * once onDestroy runs.
 */
package com.lantalio.atom.meglive.facelib.liveness;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.TextureView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.megvii.livenessdetection.DetectionConfig;
import com.megvii.livenessdetection.DetectionFrame;
import com.megvii.livenessdetection.Detector;
import com.megvii.livenessdetection.FaceQualityManager;
import com.megvii.livenessdetection.bean.FaceIDDataStruct;
import com.megvii.livenessdetection.bean.FaceInfo;
import com.lantalio.atom.meglive.facelib.R;
import com.lantalio.atom.meglive.facelib.camera.CameraUtil;
import com.lantalio.atom.meglive.facelib.constact.LivenessStatus;
import com.lantalio.atom.meglive.facelib.network.LivenessRequest;
import com.lantalio.atom.meglive.facelib.network.model.CheckFaceResult;
import com.lantalio.atom.meglive.facelib.network.model.FaceImageData;
import com.lantalio.atom.meglive.facelib.network.netcell.NetworkResponse;
import com.lantalio.atom.meglive.facelib.network.netcell.TaskPatchCallBack;
import com.lantalio.atom.meglive.facelib.util.CommonUtil;
import com.lantalio.atom.meglive.facelib.util.DataHolder;
import com.lantalio.atom.meglive.facelib.util.FaceLibLog;
import com.lantalio.atom.meglive.facelib.util.OnPermissionListener;
import com.lantalio.atom.meglive.facelib.util.SensorTool;
import com.lantalio.atom.meglive.facelib.util.SimpleDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Frames arrive through Camera.PreviewCallback and detector results through
 * Detector.DetectionListener. Network replies come through the inherited TaskPatchCallBack
 * methods.
 */
public class LivenessPresenter extends TaskPatchCallBack implements Camera.PreviewCallback, Detector.DetectionListener, OnPermissionListener {

    /**
     * Key sent with the check-face request and compared with the response key, so
     * onMsgSearchComplete only handles this request's reply.
     */
    private static final String CHECK_FACE = "CheckFaceResult";
    private static final String TAG = "LivenessPresenter";
    /**
     * Gives access to the camera, sensor, action controller, request and UI helper. It is final
     * and created in the constructor.
     */
    private final PresenterScaffold mPresenterScaff;
    // 接口状态
    private LivenessStatus mLivenessStatus = LivenessStatus.NONE;
    // 上下文
    private Context mContext;
    // 控制
    private FaceWarrantyTask mFaceWarrantyTask;// 授权校验
    /**
     * Started only after the last action when shouldUploadImages is true. It is kept so onDestroy
     * can cancel it.
     */
    private ImageSaveTask mImageSaveTask;// 图片保存
    /**
     * Supplies the action list, titles, hints and failure prompts. It is assigned only when
     * prepare succeeds in preDetect, and the detection methods use it without null checks.
     */
    private com.lantalio.atom.meglive.facelib.liveness.DetectionUIHelper mDetectionUIHelper;
    // 回调
    private PreCallBack mPreCallBack;
    /**
     * Set in startDetect. Results reach the caller only through this callback.
     */
    DetectCallback mDetectionCallback;
    // 传参
    LivenessRequest mRequest;
    // 检测变量
    private Detector mDetector;
    /**
     * Built in initDetector and fed only with frames that pass the occlusion check.
     */
    private FaceQualityManager mFaceQualityManager;
    /**
     * Index into the UI helper's action list. Reaching getActionCount ends the action phase.
     */
    private int mDetectActionStep = 0;
    /**
     * mFailNum counts detector failures of the current action. mRetryNum caps interrupt retries at
     * one. mFailFrame throttles prompts during frame filtering.
     */
    private int mFailNum = 0, mRetryNum = 0, mFailFrame = 0;
    /**
     * Time of the last onPause. onResume uses it to decide whether the interrupt dialog may offer
     * a retry.
     */
    private long pauseTime = 0;
    /**
     * True between onPause and onResume. A warranty result that arrives while paused ends pre-init
     * with code 19.
     */
    private boolean pageOnPause = false;
    /**
     * Set only in onDestroy. The async callbacks check it and return early once it is set.
     */
    private boolean isFinishing = false;

    // 弹窗
    private SimpleDialog mSimpleDialog;
    /**
     * Pending occlusion and quality codes. They are logged as one comma-joined list after 50
     * entries, or flushed by handleResult.
     */
    private List<Integer> mErrorList = new ArrayList<>();//日志上报

    /**
     * Throws IllegalArgumentException when the builder or its context is null. The scaffold
     * receives this presenter as its listener.
     */
    LivenessPresenter(Builder builder) {
        if (builder == null || builder.context == null) {
            throw new IllegalArgumentException("Builder cannot be null");
        }
        mContext = builder.context;
        mPresenterScaff = new PresenterScaffold(builder, this);
    }

    /**
     * Runs only while the status is NONE, so repeat calls and a null callback are ignored. The
     * status moves to PRE_INIT before onPreStart, so a call made from inside that callback is
     * ignored too. The request and UI helper stay null if prepare returns false.
     */
    public void preDetect(PreCallBack callBack) {
        if (callBack == null) {
            return;
        }
        if (mLivenessStatus != LivenessStatus.NONE) {
            return;
        }
        mLivenessStatus = LivenessStatus.PRE_INIT;
        mPreCallBack = callBack;
        mPreCallBack.onPreStart();
        if (mPresenterScaff.prepare(mPreCallBack)) {
            mRequest = mPresenterScaff.getRequest();
            mDetectionUIHelper = mPresenterScaff.getUIHelper();
        }
    }

    private Activity getActivity() {
        return mPresenterScaff.getActivity();
    }

    /**
     * Runs the task on a new single-thread executor. shutdown right after submitting still lets
     * the task run, then lets the thread end. WarrantyCallback is given this presenter.
     */
    private void megliveWarranty() {
        mFaceWarrantyTask = new FaceWarrantyTask(mContext, new WarrantyCallback(this));
        ExecutorService executor = Executors.newSingleThreadExecutor();
        mFaceWarrantyTask.executeOnExecutor(executor);
        executor.shutdown();
    }

    /**
     * After destroy the result is ignored. While paused it reports code 19. If granted and the
     * camera is ready, initDetector runs. If the camera is not ready it reports code 8, and if
     * authorization is denied it reports code 3. Each failure passes through handleResult, which
     * sets DETECT_END.
     */
    final void doWarrantyResult(boolean granted) {
        if (isFinishing) {
            return;
        }
        if (pageOnPause) {
            if (mPreCallBack != null) {
                mPreCallBack.onPreFinish(false, handleResult("19", "初始化异常"));
            }
            return;
        }
        if (granted) {
            if (mPresenterScaff.isCameraReady()) {
                initDetector();
            } else {
                FaceLibLog.log(mContext, "FaceSDK_Camera_Error");
                String error = mContext.getString(R.string.facelib_error_camera_failed);
                if (mPreCallBack != null) {
                    mPreCallBack.onPreFinish(false, handleResult("8", error));
                }
            }
        } else {
            if (mPreCallBack != null) {
                mPreCallBack.onPreFinish(false, handleResult("3", "授权没通过"));
            }
        }
    }

    public Camera getCamera() {
        return mPresenterScaff.getCameraHelper().getCamera();
    }

    /**
     * onDetectStart fires before any check, so the callback always sees the start before any
     * finish. The detector must already exist from initDetector. If it is missing or starting the
     * preview throws, the result is failure code 4.
     */
    public void startDetect(DetectCallback callback) {
        if (isFinishing || callback == null) {
            return;
        }
        mDetectionCallback = callback;
        mDetectionCallback.onDetectStart();
        if (mDetector != null) {
            mDetector.setDetectionListener(this);
            try {
                FaceLibLog.log(mContext, "FaceSDK_PreDetect_Start");
                mLivenessStatus = LivenessStatus.PRE_DETECT;
                mPresenterScaff.getCameraHelper().startPreview(mPresenterScaff.getTextureView(), this);
                return;
            } catch (Exception ignored) {
            }
        }
        onDetectFailed("");
    }

    /**
     * The init result decides onPreFinish: true with a null result, or false with code 4. The
     * model comes from CommonUtil.readModel.
     */
    private void initDetector() {
        mFaceQualityManager = new FaceQualityManager(0.5f, 0.5f);
        mFaceQualityManager.faceMaxSizeRatioThreshold = 0.55f;
        DetectionConfig config = new DetectionConfig.Builder().build();
        mDetector = new Detector(mContext, config);
        boolean initialized = mDetector.init(mContext, CommonUtil.readModel(mContext), "");
        if (!initialized) {
            if (mPreCallBack != null) {
                mPreCallBack.onPreFinish(false, handleResult("4", mContext.getString(R.string.facelib_detection_failed)));
            }
        } else {
            if (mPreCallBack != null) {
                mPreCallBack.onPreFinish(true, null);
            }
        }
    }

    /**
     * A null or empty message is replaced by the generic detection-failed text. The result is
     * always code 4 with no data.
     */
    final void onDetectFailed(String error) {
        if (TextUtils.isEmpty(error)) {
            error = mContext.getString(R.string.facelib_detection_failed);
        }
        onDetectFinish("4", error, null);
    }

    /**
     * The orientation passed on is 360 minus the camera angle; for example, an angle of 90 gives
     * 270. mContext must be an Activity for the cast. Any exception here, including that cast,
     * ends detection as failed.
     */
    @Override
    public void onPreviewFrame(final byte[] nv21, Camera camera) {
        try {
            Camera.Size size = camera.getParameters().getPreviewSize();
            int orientation = 360 - CameraUtil.getCameraAngle((Activity) mContext);
            mDetector.doDetection(nv21, size.width, size.height, orientation);
        } catch (Exception e) {
            onDetectFailed("");
        }
    }

    // Detection 回调
    @Override
    public Detector.DetectionType onDetectionSuccess(DetectionFrame detectionResult) {
        // Called when the current action passes. Once destroyed it returns DONE so the detector
        // stops. Otherwise it logs the finished step, resets the action controller and fail count,
        // and advances the step. With 3 actions, step 2 passing makes the step 3, which is not
        // below 3. The preview then stops, and images are saved or a checkFace request is sent.
        if (isFinishing) {
            return Detector.DetectionType.DONE;
        }
        JSONObject jsonObject = new JSONObject();
        // Logs the step index from before the increment, which is the action that just finished.
        jsonObject.put("step", mDetectionUIHelper.getActionType(mDetectActionStep).ordinal());
        FaceLibLog.log(mContext, "FaceSDK_Action_End", jsonObject.toJSONString());
        mPresenterScaff.getActionController().reset();
        mFailNum = 0;
        mDetectActionStep += 1;
        if (mDetectActionStep >= mDetectionUIHelper.getActionCount()) {
            mPresenterScaff.getCameraHelper().stopPreview();
            if (mPresenterScaff.shouldUploadImages()) {
                handleImageData();
            } else {
                mRequest.checkType = "checkFace";
                requestCheckFace();
            }
        } else {
            changeType(mDetectionUIHelper.getActionType(mDetectActionStep));
        }
        // Tells the detector which action to look for next; DONE stops detection.
        return mDetectActionStep >= mDetectionUIHelper.getActionCount() ?
                Detector.DetectionType.DONE : mDetectionUIHelper.getActionType(mDetectActionStep);
    }

    /**
     * Uses the same executor pattern as megliveWarranty. The task reads captured data from the
     * detector, and the callback is given this presenter.
     */
    private void handleImageData() {
        mImageSaveTask = new ImageSaveTask(mContext, mDetector, new ImageSaveCallback(this));
        ExecutorService executor = Executors.newSingleThreadExecutor();
        mImageSaveTask.executeOnExecutor(executor);
        executor.shutdown();
    }

    /**
     * The first three failures of an action reset it and rebind the callback, so the user can try
     * the same action again. The fourth failure maps the failure type to a code and reports
     * livingIdenFail. It then finishes immediately without waiting for the reply. For example, a
     * fourth failure with TIMEOUT gives "12", and unlisted types give "4".
     */
    @Override
    public void onDetectionFailed(Detector.DetectionFailedType detectionFailedType) {
        if (isFinishing) {
            return;
        }
        String errorCode = "4";
        mFailNum += 1;
        if (mFailNum <= 3) {
            mDetector.resetAction();
            mDetectionUIHelper.bindCallback(mDetectionCallback);
        } else {
            switch (detectionFailedType) {
                case ACTIONBLEND:
                    errorCode = "10";
                    break;
                case NOTVIDEO:
                    errorCode = "11";
                    break;
                case TIMEOUT:
                    errorCode = "12";
                    break;
                case FACELOSTNOTCONTINUOUS:
                    errorCode = "13";
                    break;
                case TOOMANYFACELOST:
                    errorCode = "14";
                    break;
                case FACENOTCONTINUOUS:
                    errorCode = "15";
                    break;
                case MASK:
                    errorCode = "16";
                    break;
                default:
                    errorCode = "4";
                    break;
            }
            String error = mDetectionUIHelper.getFailurePrompt(detectionFailedType);
            // With this checkType, requestCheckFace builds the actions from the image map and
            // onMsgSearchComplete ignores the reply.
            mRequest.checkType = "livingIdenFail";
            mRequest.buildErrorCode(detectionFailedType);
            requestCheckFace();
            onDetectFinish(errorCode, error, null);
        }
    }

    /**
     * Called for each analysed frame. When the phone is vertical, or the sensor is faulty so the
     * tilt cannot be judged, the frame goes through occlusion and quality filtering. Otherwise the
     * user is told to hold the phone upright, together with the current action hint.
     */
    @Override
    public void onFrameDetected(long faceId, DetectionFrame frame) {
        SensorTool sensor = mPresenterScaff.getSensorTool();
        if (sensor.isVertical() || sensor.isSensorFault()) {
            faceOcclusion(frame);
        } else {
            Detector.DetectionType detectionType = mDetector.getCurDetectType();
            String inFrameHint = mContext.getString(R.string.facelib_keep_phone_vertical);
            String actionHint = mDetectionUIHelper.getActionHint(detectionType);
            if (mDetectionCallback != null) {
                mDetectionCallback.onPromptStepChange(inFrameHint, actionHint, detectionType);
            }
        }
    }

    /**
     * Reached only for frames that pass both filters. In the action phase it resets the prompt to
     * the current action hint. Otherwise pre-detection has just ended: the session starts and
     * changeType enters the first action and sets DETECT_ACTION.
     */
    private void handleStepStart() {
        if (mLivenessStatus == LivenessStatus.DETECT_ACTION) {
            onPromptChange("");
        } else {
            FaceLibLog.log(mContext, "FaceSDK_PreDetect_End");
            initDetectSession();
            if (mDetectionUIHelper.getActionCount() > 0) {
                changeType(mDetectionUIHelper.getActionType(0));
            }
        }
    }

    /**
     * Loads the actions from the request, resets the step and the detector, and sets the detector
     * to the first action. It runs before changeType so the detector and the UI show the same
     * action.
     */
    private void initDetectSession() {
        mDetectionUIHelper.setActions(mRequest.actions);
        mDetectActionStep = 0;
        mDetector.reset();
        if (mDetectionUIHelper.getActionCount() > 0) {
            mDetector.changeDetectionType(mDetectionUIHelper.getActionType(0));
        }
    }

    // 遮挡过滤
    private void faceOcclusion(DetectionFrame detectionResult) {
        // Counts every frame, including null ones. A left eye, right eye or mouth score above 0.5
        // counts as occlusion. A prompt and log entry appear only when the counter exceeds 10, and
        // the counter then resets. That gives at most one prompt every 11 frames. Frames without
        // occlusion go to the quality manager.
        mFailFrame += 1;
        if (detectionResult != null) {
            FaceInfo faceInfo = detectionResult.getFaceInfo();
            if (faceInfo != null && (faceInfo.eyeLeftOcclusion > 0.5 || faceInfo.eyeRightOcclusion > 0.5 || faceInfo.mouthOcclusion > 0.5)) { // 有遮挡
                if (mFailFrame > 10) {
                    mFailFrame = 0;
                    // The eyes give 11 and the mouth gives 12. If both are covered, the mouth
                    // check runs last, so the code is 12.
                    int error = -1;
                    if (faceInfo.eyeLeftOcclusion > 0.5 || faceInfo.eyeRightOcclusion > 0.5) {
                        error = 11;
                    }
                    if (faceInfo.mouthOcclusion > 0.5) {
                        error = 12;
                    }
                    addFaceErrorLog(error, 50);
                    onPromptChange(mDetectionUIHelper.getOcclusionPrompt(faceInfo));
                }
                return;
            } else { // 质量检测
                faceInfoChecker(mFaceQualityManager.feedFrame(detectionResult));
            }
        }
    }

    // 质量检测
    private void faceInfoChecker(List<FaceQualityManager.FaceQualityErrorType> errorTypeList) {
        // Only the first quality error is prompted. This method shares mFailFrame with the
        // occlusion filter, so the same 11-frame throttle applies. A null or empty list means the
        // frame is good and goes to handleStepStart.
        if (errorTypeList != null && errorTypeList.size() != 0) {
            FaceQualityManager.FaceQualityErrorType errorType = errorTypeList.get(0);
            String error = mDetectionUIHelper.getQualityPrompt(errorType);
            if (mFailFrame > 10) {
                mFailFrame = 0;
                addFaceErrorLog(errorType.ordinal(), 50);
                onPromptChange(error);
            }
        } else {
            handleStepStart();
        }
    }

    // 日志上报
    private void addFaceErrorLog(int errorType, int num) {
        // Codes of zero or below are not stored. handleResult passes -1 only to flush, and a
        // quality error whose ordinal is 0 is dropped here.
        if (errorType > 0) {
            mErrorList.add(errorType);
        }
        // A non-empty string means the list reached the threshold, so it is cleared and logged.
        // With num 50 the flush happens at 50 codes. With num 1 any pending codes are flushed, and
        // an empty list logs nothing.
        String mStr = getTypeString(num);
        if (!TextUtils.isEmpty(mStr)) {
            mErrorList.clear();
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("errorList", mStr);
            FaceLibLog.log(mContext, "FaceSDK_Detection", jsonObject.toString());
        }
    }

    /**
     * Joins the codes with commas; for example [11,12,3] becomes "11,12,3". Below the threshold it
     * returns "", which the caller treats as nothing to log.
     */
    private String getTypeString(int num) {
        if (mErrorList.size() >= num) {
            StringBuilder sb = new StringBuilder();
            for (int errorType : mErrorList) {
                if (sb.length() != 0) {
                    sb.append(",");
                }
                sb.append(errorType);
            }
            return sb.toString();
        }
        return "";
    }

    /**
     * An empty prompt falls back to the current action hint. In the action phase, the title shows
     * the action title and the prompt goes in-frame. Before that, the prompt fills the title slot
     * and the in-frame text is empty.
     */
    private void onPromptChange(String errPrompt) {
        Detector.DetectionType detectionType = mDetector.getCurDetectType();
        if (TextUtils.isEmpty(errPrompt)) {
            errPrompt = mDetectionUIHelper.getActionHint(detectionType);
        }
        boolean inAction = LivenessStatus.DETECT_ACTION == mLivenessStatus;
        String inFrame = inAction ? errPrompt : "";
        String titlePrompt = inAction ? mDetectionUIHelper.getActionTitle(detectionType) : errPrompt;
        if (mDetectionCallback != null) {
            mDetectionCallback.onPromptStepChange(titlePrompt, inFrame, detectionType);
        }
    }

    /**
     * Sets DETECT_ACTION, so later good frames only refresh prompts. The tip-audio flag is true
     * only for the first action, step 0.
     */
    private void changeType(Detector.DetectionType type) {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("step", type.ordinal());
        mLivenessStatus = LivenessStatus.DETECT_ACTION;
        FaceLibLog.log(mContext, "FaceSDK_Action_Start", jsonObject.toJSONString());
        if (mDetectionCallback != null) {
            mDetectionCallback.onPromptStepChange(mDetectionUIHelper.getActionTitle(type), mDetectionUIHelper.getActionHint(type), type);
            mDetectionUIHelper.bindCallback(mDetectionCallback);
        }
        mPresenterScaff.getActionController().playTipAudio(mDetectActionStep == 0, type);
    }

    /**
     * Does nothing when images are saved instead. Delta and base64 images come from the detector
     * when its data exists. For checkFace the actions gain a "best,env," prefix and underscores
     * become commas; for example "blink_nod" becomes "best,env,blink,nod".
     */
    private void requestCheckFace() {
        if (mPresenterScaff.shouldUploadImages()) {
            return;
        }
        FaceIDDataStruct checkData = mDetector.getFaceIDDataStruct();
        HashMap dataMap = null;
        if (checkData != null) {
            mRequest.delta = checkData.delta;
            dataMap = (HashMap) checkData.images;
            mRequest.images = CommonUtil.buildImageBase64(dataMap);
        }
        if ("checkFace".equals(mRequest.checkType)) {
            mDetectionUIHelper.prepareIdentity();
            if (mDetectionCallback != null) {
                mDetectionCallback.onIdentityStart();
            }
            mRequest.actions = "best,env," + mRequest.actions.replaceAll("_", ",");
        } else if ("livingIdenFail".equals(mRequest.checkType)) {
            mRequest.buildRequestActions(dataMap);
        }
        mRequest.startRequest(this, CHECK_FACE);
    }

    @Override
    public void onNetStart(String key) {
    }

    /**
     * Only the CHECK_FACE reply for checkFace is handled. A reply that parses to null finishes
     * with code 6. Otherwise the server's code, message and data are passed through.
     */
    @Override
    public void onMsgSearchComplete(NetworkResponse result) {
        if (isFinishing) {
            return;
        }
        if (result.key.equals(CHECK_FACE)) {
            if ("checkFace".equals(mRequest.checkType)) {
                CheckFaceResult checkFaceResult = JSON.parseObject(result.result, CheckFaceResult.class);
                if (checkFaceResult != null) {
                    onDetectFinish(checkFaceResult.returnCode, checkFaceResult.returnMessage, checkFaceResult.data);
                } else {
                    onDetectFinish("6", "服务器异常", null);
                }
            }
        }
    }

    /**
     * Shows a dialog with retry and cancel buttons. The retry listener receives the failed
     * response.
     */
    @Override
    public void onNetError(final NetworkResponse result) {
        if (isFinishing) {
            return;
        }
        getSimpleDialog().setMessage(mContext.getString(R.string.facelib_error_network)).setPositiveButton(mContext.getString(R.string.facelib_dialog_retry), new RetryClickListener(this, result)).setNegativeButton(mContext.getString(R.string.facelib_dialog_cancel), new CancelClickListener(this)).show(getActivity().getFragmentManager());
    }

    /**
     * Dismisses any earlier dialog before creating a new one, so only one dialog from this
     * presenter is tracked at a time.
     */
    private SimpleDialog getSimpleDialog() {
        if (mSimpleDialog != null) {
            mSimpleDialog.dismissAllowingStateLoss();
            mSimpleDialog = null;
        }
        mSimpleDialog = new SimpleDialog();
        return mSimpleDialog;
    }

    @Override
    public void onNetEnd(NetworkResponse result) {
    }

    final void onDetectFinish(String returnCode, String returnMessage, CheckFaceResult.ResultData data) {
        onDetectFinish(returnCode, returnMessage, data, null);
    }

    /**
     * Without a detection callback, for example before startDetect, the result is built but
     * delivered to no one.
     */
    final void onDetectFinish(String returnCode, String returnMessage, CheckFaceResult.ResultData data, List<FaceImageData> imageList) {
        if (mDetectionCallback != null) {
            mDetectionCallback.onDetectFinish(handleResult(returnCode, returnMessage, data, imageList));
        }
    }

    String handleResult(String returnCode, String returnMessage) {
        return handleResult(returnCode, returnMessage, null, null);
    }

    /**
     * Ends the session: DETECT_END stops onResume from showing the interrupt dialog, and pending
     * error codes are flushed. With an image list, the images are stored in DataHolder.
     * faceDataClazz then names the DataHolder class plus "_getFaceImage", and an empty ResultData
     * is created if needed.
     */
    private String handleResult(String returnCode, String returnMessage, CheckFaceResult.ResultData data, List<FaceImageData> imageList) {
        mLivenessStatus = LivenessStatus.DETECT_END;
        addFaceErrorLog(-1, 1);
        CheckFaceResult result = new CheckFaceResult();
        result.returnCode = returnCode;
        result.returnMessage = returnMessage;
        if (data != null) {
            result.data = data;
        }
        if (imageList != null) {
            DataHolder.getInstance().saveFaceImage(mPresenterScaff.getContext(), imageList);
            if (null == data) {
                data = new CheckFaceResult.ResultData();
            }
            data.faceDataClazz = DataHolder.class.getName() + "_getFaceImage";
            result.data = data;
        }
        return JSON.toJSONString(result);
    }

    /**
     * Forwarded to the scaffold, which handles the permission flow.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (mPresenterScaff != null) {
            mPresenterScaff.handlePermissionResult(requestCode, permissions, grantResults);
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (mPresenterScaff != null) {
            mPresenterScaff.handleActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Logs the close and returns a code 8 result, which also sets DETECT_END. Camera failure uses
     * the same code with a different message.
     */
    public String onBackPressed() {
        FaceLibLog.log(mContext, "FaceSDK_Close");
        return handleResult("8", "用户取消");
    }

    /**
     * Shows the interrupt dialog only when returning from a pause at PRE_DETECT or later, by enum
     * order, and before the end. Retry is allowed if the pause lasted under 600000 ms, which is
     * ten minutes.
     */
    public void onResume() {
        if (pageOnPause && mLivenessStatus.ordinal() >= LivenessStatus.PRE_DETECT.ordinal() && LivenessStatus.DETECT_END != mLivenessStatus) {
            showInterruptDialog((System.currentTimeMillis() - pauseTime) < 10 * 60 * 1000);
        }
        pageOnPause = false;
    }

    /**
     * The scaffold pauses first, then the flag and time are recorded for onResume.
     */
    public void onPause() {
        mPresenterScaff.onPause();
        pageOnPause = true;
        pauseTime = System.currentTimeMillis();
    }

    /**
     * Retry is offered once: mRetryNum 0 allows it and becomes 1, and later interruptions offer
     * only exit. Only the negative button is set.
     */
    private void showInterruptDialog(boolean canRetry) {
        canRetry = (canRetry && mRetryNum <= 0);
        if (canRetry) {
            mRetryNum += 1;
        }
        String message, button;
        if (canRetry) {
            message = mContext.getString(R.string.facelib_error_detect_break_retry);
            button = mContext.getString(R.string.facelib_dialog_retry);
        } else {
            message = mContext.getString(R.string.facelib_error_detect_break_exit);
            button = mContext.getString(R.string.facelib_dialog_exit);
        }
        getSimpleDialog().setMessage(message).setNegativeButton(button, new InterruptDialogListener(this, canRetry)).show(getActivity().getFragmentManager());
    }

    /**
     * Restarts the preview after an interruption. In the action phase, the fail count and the
     * current action are reset. If the camera is not ready or an exception is thrown, it finishes
     * with code 4.
     */
    final void retryDetector() {
        try {
            if (mPresenterScaff.isCameraReady()) {
                mPresenterScaff.getCameraHelper().startPreview(mPresenterScaff.getTextureView(), this);
                if (mLivenessStatus == LivenessStatus.DETECT_ACTION) {
                    mFailNum = 0;
                    mDetector.resetAction();
                    mDetectionUIHelper.bindCallback(mDetectionCallback);
                }
            } else {
                onDetectFailed("识别中断");
            }
        } catch (Exception ignored) {
            onDetectFailed("识别中断");
        }
    }

    /**
     * isFinishing is set first so callbacks arriving during teardown return early. Then the
     * detector is released and the background tasks are cancelled.
     */
    public void onDestroy() {
        isFinishing = true;
        mPresenterScaff.onDestroy();
        if (mDetector != null) {
            mDetector.release();
        }
        // 销毁时取消后台任务
        if (mFaceWarrantyTask != null) {
            mFaceWarrantyTask.cancel();
        }
        if (mImageSaveTask != null) {
            mImageSaveTask.cancel();
        }
    }

    public static String getVersion() {
        return "1.1.13_rx";
    }

    /**
     * A granted permission starts the authorization step.
     */
    @Override
    public void onPermissionSuccess() {
        megliveWarranty();
    }

    /**
     * A refused permission calls only onCancel. No result JSON is built and the status stays
     * PRE_INIT.
     */
    @Override
    public void onPermissionCancel() {
        if (mPreCallBack != null) {
            mPreCallBack.onCancel();
        }
    }

    /**
     * Fluent setters collect the inputs. build passes them to the constructor, which requires a
     * context. isDebug defaults to true.
     */
    public static class Builder {

        public Context context;
        public TextureView textureView;
        public Bundle bundle;
        public boolean isDebug = true;

        public Builder with(Context activity) {
            this.context = activity;
            return this;
        }

        public Builder view(TextureView textureView) {
            this.textureView = textureView;
            return this;
        }

        public Builder params(Bundle bundle) {
            this.bundle = bundle;
            return this;
        }

        public Builder isDebugEnv(boolean isDebug) {
            this.isDebug = isDebug;
            return this;
        }

        public LivenessPresenter build() {
            return new LivenessPresenter(this);
        }
    }
}
