/*
 * Starts a face-liveness detection run in a fixed order: it checks the caller's config, loads the
 * native libraries and the face model, checks the device, camera permission and network, gets a
 * license and a server config, and then builds and starts the detection session. A single shared
 * instance holds all run state; the static initialized flag, tested and set under initLock, keeps
 * a second start from running while one is active. The normal path is startDetection, then
 * requestLicenseAndConfig (or grantAccess for live mode 3), then onGetLicenseSuccess or
 * onAuthAndConfigSuccess, then applyLivenessConfig, then initSession. Most failures end in
 * notifyResult, which reports once through resultCallback and then drops it. Events pile up in
 * EventReporter along the way and are uploaded inside cancel deltas. Server settings are saved
 * through ScreenFileUtil keys that initSession reads back.
 */
package com.megvii.lv5;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;

import com.megvii.lv5.lib.jni.MegAuth;
import com.megvii.lv5.lib.jni.MegDelta;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;
import java.util.concurrent.LinkedBlockingDeque;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LivenessManager {
    /**
     * Marks a run as in progress; startDetection sets it under initLock, notifyResult clears it
     * for any code other than REQUEST_FREQUENTLY and LIVENESS_FINISH, and finishDetection clears
     * it once a finalCallback has been called, so a successful init leaves it true until detection
     * finishes.
     */
    public static volatile boolean initialized;
    /**
     * Monitor for the test-and-set of initialized in startDetection, so two threads starting at
     * once cannot both pass the check.
     */
    public static volatile Object initLock = new Object();

    /**
     * Exactly one of privateConfig and liveConfig is set by startDetection, depending on the
     * subtype of the config passed in; baseConfig keeps the same object as its common type.
     */
    public PrivateConfig privateConfig;
    public LiveConfig liveConfig;
    public BaseConfig baseConfig;
    /**
     * True when the caller passed a PrivateConfig; it picks between the caller-controlled
     * (private) and hosted (live) code paths and decides whether cancel deltas are sent.
     */
    public boolean isPrivateMode;
    /**
     * Only built in live mode 3: it walks the primary host and then the extra hosts, and
     * grantAccess moves to the next one on each request error.
     */
    public IpChecker ipChecker;

    public Context context;
    public DetectCallback detectCallback;
    public ResultCallback resultCallback;
    public ConfigCallback configCallback;
    /**
     * Called once by finishDetection and then nulled, so any later finishDetection call does not
     * report again.
     */
    public DetectFinishCallback finalCallback;
    /**
     * Created for each request that waits on a caller or network-client response;
     * cancelTimeoutTimer cancels it and sets it back to null.
     */
    public Timer timeoutTimer = null;

    /**
     * Filled from liveness_config.encrypt_liveness_video_key in applyLivenessConfig; initSession
     * copies it into sessionParams.bizToken.
     */
    public String encryptVideoKey = "";
    public LiveDetectSession sessionData = null;

    /**
     * Copied from the config only after the network check passes, so fail events and callbacks
     * raised before that point carry the previous run's token, or null on the first run.
     */
    public String bizToken;
    /**
     * One shared params object for all runs; initSession rewrites its fields and hands the same
     * object to the new session.
     */
    public SessionParams sessionParams = new SessionParams();
    public NetworkClient networkClient;
    /**
     * Taken from the decrypted license response's api_key field; initSession passes it on as the
     * detector key.
     */
    public String apiKey;
    /**
     * Long-lived timer that carries the mode-5 timeout task; cancelTimeoutTimer does not touch it,
     * so the mode-5 response handler stops that task through timeoutTask.cancel().
     */
    public Timer timer = new Timer();
    /**
     * Overwritten before each license request from the active config; it is turned into
     * milliseconds when the timeout task is scheduled, e.g. 30 gives 30000 ms.
     */
    public int timeoutSeconds = 30;
    /**
     * Number of failed live-mode license requests in this run; startDetection resets it to 0 and
     * handleLicenseResponse compares it with the config's retry limit.
     */
    public int retryCount = 0;
    /**
     * Set from liveness_config.liveness_type and used as the type field of the start_detect and
     * failed_upload events.
     */
    public int livenessType = 0;

    /**
     * Holder-class idiom: the JVM builds the instance during class initialization, which happens
     * once on the first getInstance call, so concurrent first calls still get the same object.
     */
    public static final class InstanceHolder {
        public static final LivenessManager instance = new LivenessManager();
    }

    /**
     * Returns the one process-wide manager; all run state lives on this object and on static
     * fields, so a second run reuses the first run's fields unless they are overwritten.
     */
    public static LivenessManager getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * Checks the arguments and the device, then starts the license and config request on success.
     * Every failure after the initialized check is reported through notifyResult or notifyFailure,
     * which clears the flag again. Null callbacks make it return with no report at all, because
     * there is nowhere to send one.
     */
    public void startDetection(Context context, BaseConfig baseConfig, DetectCallback detectCallback,
                               ResultCallback resultCallback, ConfigCallback configCallback) {
        if (detectCallback == null || resultCallback == null) {
            return;
        }
        // The callbacks are stored before the initialized check, so a start that is rejected as
        // too frequent still replaces the running run's callbacks with its own.
        this.detectCallback = detectCallback;
        this.resultCallback = resultCallback;
        // When a run is already active, the error goes straight to resultCallback instead of
        // through notifyResult, because notifyResult would clear initialized, fire fail events and
        // send a cancel delta for the active run.
        if (context == null) {
            if (initialized) {
                resultCallback.onInitResult(bizToken, ErrorCode.ILLEGAL_PARAMETER.getOutsideCode(), String.format(ErrorCode.ILLEGAL_PARAMETER.getMessage(),"Context"));
                return;
            }
            notifyResult(ErrorCode.ILLEGAL_PARAMETER.getOutsideCode(), String.format(ErrorCode.ILLEGAL_PARAMETER.getMessage(),"Context"));
            return;
        }
        this.context = context;
        if (baseConfig == null) {
            if (initialized) {
                resultCallback.onInitResult(bizToken, ErrorCode.ILLEGAL_PARAMETER.getOutsideCode(), String.format(ErrorCode.ILLEGAL_PARAMETER.getMessage(),"MegLiveDetectPrivateConfig"));
                return;
            }
            notifyResult(ErrorCode.ILLEGAL_PARAMETER.getOutsideCode(), String.format(ErrorCode.ILLEGAL_PARAMETER.getMessage(),"MegLiveDetectPrivateConfig"));
            return;
        }

        // Test-and-set under the lock: a second start while initialized is true goes to
        // checkRequestFrequency, which reports REQUEST_FREQUENTLY and leaves the running run in
        // place.
        synchronized (initLock){
            if(initialized) {
                checkRequestFrequency(baseConfig);
                return;
            }
            initialized = true; //在此标记正在初始化
        }

        // The config subtype decides the mode for the rest of the run; isPrivateMode, liveConfig
        // and privateConfig are all read later without checking the type again.
        if (baseConfig instanceof LiveConfig) {
            isPrivateMode = false;
            liveConfig = (LiveConfig) baseConfig;
        } else if (baseConfig instanceof PrivateConfig) {
            isPrivateMode = true;
            privateConfig = (PrivateConfig) baseConfig;
        }
        this.baseConfig = baseConfig;
        // Tries the libraries bundled with the app first; only live mode can fall back to absolute
        // paths given in liveConfig, and private mode fails at once with LOAD_LIB_FAILED.
        try {
            System.loadLibrary("megface_v5");
            System.loadLibrary("faceidlivenessv5");
        } catch (UnsatisfiedLinkError | Exception e) {
            if(isPrivateMode) {
                notifyFailure(ErrorCode.LOAD_LIB_FAILED);
                return;
            } else {
                try {
                    //加载指定路径库
                    if(TextUtils.isEmpty(liveConfig.megfaceLib) || TextUtils.isEmpty(liveConfig.faceLib)) {
                        notifyFailure(ErrorCode.LOAD_LIB_FAILED);
                        return;
                    }

                    // The order of the two loads depends on whether the megfaceLib path contains
                    // "megface": if it does, that path loads first, otherwise faceLib loads first.
                    // Both paths must be non-empty, checked just above.
                    if(liveConfig.megfaceLib.contains("megface")) {
                        System.load(liveConfig.megfaceLib);
                        System.load(liveConfig.faceLib);
                    } else {
                        System.load(liveConfig.faceLib);
                        System.load(liveConfig.megfaceLib);
                    }

                } catch (Throwable e1) {
                    notifyFailure(ErrorCode.LOAD_LIB_FAILED);
                    return;
                }
            }
        }
        // Reset before any license request so that the retry limit in handleLicenseResponse counts
        // only this run's failures.
        retryCount = 0;

        // Makes the private config's action count agree with its action sequence. For Meglive, a
        // sequence {1,2} with no count sets the count to 2, a count of 3 with that sequence is
        // rejected as configItem, and no sequence and no count give the default 3.
        // Initiative_Flash follows the same rules with a default of 1. A sequence that fails
        // LicenseUtils.isValidSequence is rejected in both cases.
        if (isPrivateMode) {
            ConfigItem configItem = privateConfig.getConfigItem();
            if(privateConfig.livenessType == DetectionMode.Initiative_Flash) {
                Integer actionCount = configItem.initiativeActionCount;
                int[] seq = configItem.initiativeSequence;
                if(seq != null && seq.length > 0) {
                    if(!LicenseUtils.isValidSequence(seq)) {
                        notifyResult(ErrorCode.ILLEGAL_PARAMETER.getOutsideCode(), String.format(ErrorCode.ILLEGAL_PARAMETER.getMessage(),"configItem"));
                        return;
                    }
                    if(actionCount != null && actionCount != 0) {
                        if(actionCount != seq.length) {
                            notifyResult(ErrorCode.ILLEGAL_PARAMETER.getOutsideCode(), String.format(ErrorCode.ILLEGAL_PARAMETER.getMessage(),"configItem"));
                            return;
                        }
                    } else {
                        configItem.setFlashActionCount(seq.length);
                    }
                } else {
                    if(actionCount == null || actionCount == 0) {
                        configItem.setFlashActionCount(1);
                    }
                }
            } else if (privateConfig.livenessType == DetectionMode.Meglive) {
                Integer actionCount = configItem.actionCount;
                int[] seq = configItem.actionSequence;
                if(seq != null && seq.length > 0) {
                    if(!LicenseUtils.isValidSequence(seq)) {
                        notifyResult(ErrorCode.ILLEGAL_PARAMETER.getOutsideCode(), String.format(ErrorCode.ILLEGAL_PARAMETER.getMessage(),"configItem"));
                        return;
                    }
                    if(actionCount != null && actionCount != 0) {
                        if(actionCount != seq.length) {
                            notifyResult(ErrorCode.ILLEGAL_PARAMETER.getOutsideCode(), String.format(ErrorCode.ILLEGAL_PARAMETER.getMessage(),"configItem"));
                            return;
                        }
                    } else {
                        configItem.setActionCount(seq.length);
                    }
                } else {
                    if(actionCount == null || actionCount == 0) {
                        configItem.setActionCount(3);
                    }
                }
            }
            // Private mode 1 posts the request to privateConfig.url itself, so it needs the url;
            // mode 2 hands the request to the caller's configCallback, so it needs that callback.
            // Any other mode value is rejected.
            if (privateConfig.mode == 1) {
                if(TextUtils.isEmpty(privateConfig.url)) {
                    notifyResult(ErrorCode.ILLEGAL_PARAMETER.getOutsideCode(), String.format(ErrorCode.ILLEGAL_PARAMETER.getMessage(),"MegLiveDetectPrivateConfig:url"));
                    return;
                }
            } else if (privateConfig.mode == 2) {
                if(configCallback == null) {
                    notifyResult(ErrorCode.ILLEGAL_PARAMETER.getOutsideCode(), String.format(ErrorCode.ILLEGAL_PARAMETER.getMessage(),"getConfigCallback"));
                    return;
                } else {
                    this.configCallback = configCallback;
                }
            } else {
                notifyResult(ErrorCode.ILLEGAL_PARAMETER.getOutsideCode(), String.format(ErrorCode.ILLEGAL_PARAMETER.getMessage(),"MegLiveDetectPrivateConfig:mode"));
                return;
            }
        } else {
            // Live mode needs a bizToken. It needs a host starting with "http" unless mode is 5,
            // where traffic goes through networkClient. Only modes 0, 3 and 5 are accepted, and
            // mode 3 also needs configData, which grantAccess applies before it contacts any host.
            if (TextUtils.isEmpty(liveConfig.bizToken)) {
                notifyResult(ErrorCode.ILLEGAL_PARAMETER.getOutsideCode(), String.format(ErrorCode.ILLEGAL_PARAMETER.getMessage(),"MegLiveDetectConfig:bizToken"));
                return;
            }

            if (liveConfig.mode != 5 && (TextUtils.isEmpty(liveConfig.host) || !liveConfig.host.startsWith("http"))) {
                notifyResult(ErrorCode.ILLEGAL_PARAMETER.getOutsideCode(), String.format(ErrorCode.ILLEGAL_PARAMETER.getMessage(),"MegLiveDetectConfig:host"));
                return;
            }

            if (liveConfig.mode != 0 && liveConfig.mode != 3 && liveConfig.mode != 5) {
                notifyResult(ErrorCode.ILLEGAL_PARAMETER.getOutsideCode(), String.format(ErrorCode.ILLEGAL_PARAMETER.getMessage(),"MegLiveDetectConfig:mode"));
                return;
            }
            if (liveConfig.mode == 3) {
                if(TextUtils.isEmpty(liveConfig.configData)) {
                    notifyResult(ErrorCode.ILLEGAL_PARAMETER.getOutsideCode(), String.format(ErrorCode.ILLEGAL_PARAMETER.getMessage(),"MegLiveDetectConfig:configData"));
                    return;
                }
            }
        }

        // An explicit modelPath is loaded from file; otherwise the model is read from the raw
        // resource named faceidmodel. Either way a load that LicenseUtils.loadModel reports as
        // failed ends the run with ILLEGAL_PARAMETER.
        if (!TextUtils.isEmpty(this.baseConfig.modelPath)) {
            if (!LicenseUtils.loadModel(context, this.baseConfig.modelPath, null)) {
                notifyResult(ErrorCode.ILLEGAL_PARAMETER.getOutsideCode(), String.format(ErrorCode.ILLEGAL_PARAMETER.getMessage(),"MegLiveDetectConfig:modelPath"));
                return;
            }
        } else {
            // The resource id is looked up in ResourceHelper.packageName, but the stream is opened
            // through the caller's context resources, so the two must resolve to the same resource
            // table.
            int identifier = ResourceHelper.getInstance(context).context.getResources()
                    .getIdentifier("faceidmodel", "raw", ResourceHelper.packageName);
            byte[] R_raw_faceidmodel = null;
            InputStream inputStream = null;
            // Copies the resource in 1024-byte chunks until read returns -1. A read error is only
            // printed, and the array then stays null when it is handed to loadModel.
            try{
                inputStream = context.getResources().openRawResource(identifier);
                ByteArrayOutputStream output = new ByteArrayOutputStream();
                byte[] buffer = new byte[1024];
                int count;
                while ((count = inputStream.read(buffer)) != -1) {
                    output.write(buffer, 0, count);
                }
                output.close();
                R_raw_faceidmodel = output.toByteArray();
            } catch (Throwable e) {
                e.printStackTrace();
            } finally {
                try{
                    if(inputStream != null) {
                        inputStream.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (!LicenseUtils.loadModel(context, null, R_raw_faceidmodel)) {
                notifyResult(ErrorCode.ILLEGAL_PARAMETER.getOutsideCode(), String.format(ErrorCode.ILLEGAL_PARAMETER.getMessage(),"faceidmodel"));
                return;
            }
        }

        // verticalShooting is accepted only as 1, 2 or 3; 0 and 4 are rejected.
        if (this.baseConfig.verticalShooting <= 0 || this.baseConfig.verticalShooting >= 4) {
            notifyResult(ErrorCode.ILLEGAL_PARAMETER.getOutsideCode(), String.format(ErrorCode.ILLEGAL_PARAMETER.getMessage(),"MegLiveDetectConfig:verticalDetection"));
            return;
        }

        // suggestVolume must lie in 0..100 inclusive.
        if (this.baseConfig.suggestVolume < 0 || this.baseConfig.suggestVolume > 100) {
            notifyResult(ErrorCode.ILLEGAL_PARAMETER.getOutsideCode(), String.format(ErrorCode.ILLEGAL_PARAMETER.getMessage(),"MegLiveDetectConfig:suggestVolume"));
            return;
        }

        // The device must report both a camera and a front camera before the library's own device
        // check and the runtime CAMERA permission are tested.
        PackageManager packageManager = context.getPackageManager();
        if(!(packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA) && packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_FRONT))){
            notifyFailure(ErrorCode.DEVICE_NOT_SUPPORT);
            return;
        }

        if(!LicenseUtils.isDeviceSupported()) {
            notifyFailure(ErrorCode.DEVICE_NOT_SUPPORT);
            return;
        }

        // Context.checkSelfPermission is only available from API 23, so this path expects a device
        // at that level or newer.
        if(context.checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            notifyFailure(ErrorCode.NO_CAMERA_PERMISSION);
            return;
        }

        // The first network found in CONNECTED state starts the init path and returns; if there is
        // none, or the array is null, the run fails with NETWORK_ERROR.
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo[] info = cm.getAllNetworkInfo();
        if (info != null) {
            for (int i=0;i<info.length;i++) {
                if (info[i].getState() == NetworkInfo.State.CONNECTED) {
                    // bizToken is copied here, so every event built below and every later callback
                    // carries this run's token.
                    bizToken = this.baseConfig.bizToken;
                    // Clears the previous run's init events under the EventReporter class lock,
                    // the same lock other code uses to read them, before the first event of this
                    // run is added.
                    EventReporter.lastInitEvents = "";
                    synchronized (EventReporter.class) {
                        EventReporter.initEvents = new JSONArray();
                    }
                    EventBuilder.sdkName = "liveness-sdk";
                    EventBuilder builder = EventBuilder.Holder.instance;
                    Context appContext = this.context;
                    String token = this.bizToken;
                    // Restarts the event counter: eventIndex goes from 0 to 1, the device-info
                    // event is stamped with index 1, and the index == 0 branch cannot trigger
                    // here.
                    EventBuilder.indexWrapped = false;
                    EventBuilder.eventIndex = 0;
                    Map<String, Object> items = new RequestHeaders(appContext).getDeviceInfo(token);
                    EventBuilder.sdkName = "liveness-sdk";
                    int index = EventBuilder.eventIndex + 1;
                    items.put("index", index);
                    EventBuilder.sdkName = "liveness-sdk";
                    if (index == 0) {
                        EventBuilder.indexWrapped = false;
                    }
                    EventBuilder.eventIndex = index;
                    EventReporter.addInitEvent(builder.build(items));
                    EventBuilder.sdkName = "liveness-sdk";
                    EventReporter.addInitEvent(builder.build("start_init", this.bizToken, 4));
                    EventBuilder.sdkName = "liveness-sdk";
                    EventReporter.addInitEvent(builder.build("start_get_license_and_config", baseConfig.bizToken, 4));

                    // The native license store goes in the app's files directory as tmp_data;
                    // context was checked earlier, so the empty-string fallback is not reached on
                    // this path.
                    String tmp_data = "";
                    if (this.context != null) {
                        File files = this.context.getFilesDir();
                        File tempFile = new File(files, "tmp_data");
                        tmp_data = tempFile.getAbsolutePath();
                    }
                    MegAuth.nativeSetLicencePath(tmp_data);

                    // Constant.IS_PRIVATE is a global copy of the mode that later code reads
                    // instead of isPrivateMode; the native side is told 0 for private and 1 for
                    // cloud.
                    if (this.baseConfig instanceof LiveConfig) {
                        Constant.IS_PRIVATE = false;
                    }else if (this.baseConfig instanceof PrivateConfig) {
                        Constant.IS_PRIVATE = true;
                    }
                    MegAuth.nativeSetCloudPubkey(Constant.IS_PRIVATE ? 0 : 1);

                    // InitRunnable runs on its own thread at the same time as the license request
                    // below; nothing here waits for it.
                    new Thread(new InitRunnable(this)).start();

                    // Live mode 3 skips the license request: it lists the primary host first, then
                    // the extra hosts, and starts grantAccess with the first one. All other modes
                    // go through requestLicenseAndConfig.
                    if (isPrivateMode || liveConfig.mode != 3) {
                        requestLicenseAndConfig();
                    } else {
                        ArrayList<String> ips = new ArrayList<>();
                        ips.add(liveConfig.host);
                        List<String> hosts = liveConfig.hosts;
                        if(hosts != null && hosts.size() > 0) {
                            ips.addAll(liveConfig.hosts);
                        }
                        ipChecker = new IpChecker(ips);
                        if(ipChecker.hasNext()) {
                            grantAccess(liveConfig, ipChecker.next());
                        }
                    }
                    return;
                }
            }
        }
        notifyFailure(ErrorCode.NETWORK_ERROR);
    }

    /**
     * Ends a run. An upload failure first logs failed_upload and sends a cancel delta. With a
     * finalCallback, live mode gets onSaveImages first, then both modes get onDetectFinish with
     * the image_best bytes, or an empty array when there are no saved images. After that the
     * callback is dropped and initialized is cleared. Without a finalCallback nothing is reported
     * and initialized stays as it was.
     */
    public void finishDetection(ErrorCode errorCode, DetectResult detectResult, byte[] encodeData, HashMap<String, byte[]> saveImage) {
        if(errorCode == ErrorCode.DATA_UPLOAD_FAIL) {
            EventBuilder.sdkName = "liveness-sdk";
            EventReporter.addInitEvent(EventBuilder.Holder.instance.build("failed_upload", bizToken, livenessType));
            sendCancelDelta();
        }
        if (finalCallback != null) {
            if(!isPrivateMode) {
                if(saveImage != null) {
                    finalCallback.onSaveImages(saveImage);
                }
            }
            if(saveImage != null) {
                byte[] image_data = saveImage.get("image_best");
                //回调结果
                finalCallback.onDetectFinish(errorCode.getOutsideCode(), errorCode.getMessage(), detectResult, encodeData, image_data);
            } else {
                finalCallback.onDetectFinish(errorCode.getOutsideCode(), errorCode.getMessage(), detectResult, encodeData, "".getBytes());
            }
            finalCallback = null;
            initialized = false;
        }
    }

    public Context getContext() {
        return context;
    }

    /**
     * The first argument is the isUpdateLicense flag passed in by handleGrantError. A value of 0
     * means the cached license was still valid, so a grant failure is ignored and the session
     * starts with that license; e.g. flag 0 with status 500 calls initSession, while flag 1 with
     * the same status reports INTERNAL_ERROR.
     */
    public final void notifyFailure(int outsideCode, ErrorCode errorCode) {
        if (outsideCode == 0) {
            initSession(apiKey);
        } else {
            notifyResult(errorCode.getOutsideCode(), errorCode.getMessage());
        }
    }

    /**
     * Reports the error's own outside code and message without a format argument, so messages with
     * a placeholder reach the caller unfilled.
     */
    public void notifyFailure(ErrorCode errorCode) {
        notifyResult(errorCode.getOutsideCode(), errorCode.getMessage());
    }

    /**
     * Handles a start that arrives while a run is active. Mode is 0 for a LiveConfig and 1 for a
     * PrivateConfig. It always ends by reporting REQUEST_FREQUENTLY, which notifyResult passes to
     * the new caller's resultCallback without clearing initialized or the callback.
     */
    public final void checkRequestFrequency(BaseConfig baseConfig) {
        LiveConfig currentConfig;
        int mode;
        if (baseConfig instanceof LiveConfig) {
            mode = 0;
            currentConfig = (LiveConfig) baseConfig;
        } else if (baseConfig instanceof PrivateConfig) {
            mode = 1;
            currentConfig = null;
        } else {
            mode = 0;
            currentConfig = null;
        }

        // The request-event log is rebuilt for private configs, and for live configs that carry a
        // non-empty bizToken different from the running one together with a host. The events are a
        // device-info record with index 0, start_init, and fail_init:REQUEST_FREQUENTLY.
        if (mode != 0 || (!TextUtils.isEmpty(baseConfig.bizToken) && !baseConfig.bizToken.equals(this.bizToken)
                && !TextUtils.isEmpty(currentConfig.host))) {

            synchronized (EventReporter.class) {
                EventReporter.requestEvents = new JSONArray();
            }
            EventReporter.lastRequestEvents = "";

            Map<String, Object> items = new RequestHeaders(context).getDeviceInfo(baseConfig.bizToken);
            items.put("index", 0);
            EventBuilder.sdkName = "liveness-sdk";
            EventBuilder builder = EventBuilder.Holder.instance;
            EventReporter.addRequestEvent(builder.build(items));
            EventBuilder.sdkName = "liveness-sdk";
            EventReporter.addRequestEvent(builder.build("start_init", baseConfig.bizToken, 4, 1));
            EventBuilder.sdkName = "liveness-sdk";
            EventReporter.addRequestEvent(builder.build("fail_init:REQUEST_FREQUENTLY", baseConfig.bizToken, 4, 2));
        }

        // A cancel delta for the rejected live request is sent only when cancel reporting is on
        // and the running live run is not mode 3. Its mode decides the route: mode 5 sends through
        // networkClient, while the others upload to the rejected request's host and token.
        if (mode == 0 && context != null && liveConfig != null && currentConfig != null && currentConfig.host != null && currentConfig.bizToken != null) {
            ServerConfig config = VideoMerger.loadServerConfig(context);
            if (liveConfig.mode != 3 && config.cancelReportMode != 0) {
                String msg = VideoMerger.buildMessage(4, 3003, null, null, 0, 0.0f, null, 0, null);
                String events;
                // The events are read under the EventReporter class lock; an empty log is replaced
                // by an empty JSON array and lastRequestEvents keeps whatever was sent.
                synchronized (EventReporter.class) {
                    if (EventReporter.requestEvents != null && EventReporter.requestEvents.length() > 0) {
                        events = EventReporter.requestEvents.toString();
                        EventReporter.lastRequestEvents = events;
                    } else {
                        events = new JSONArray().toString();
                    }
                }
                byte[] encodeData = MegDelta.getDeltaWithoutVideo(events, msg, "");
                if (liveConfig.mode == 5) {
                    String encrypt = Base64.encodeToString(encodeData, Base64.DEFAULT);
                    if (networkClient != null) {
                        ((NetworkBridge.Client) networkClient).send(bizToken, 2, encrypt, new ResultRelay(this));
                    }
                } else {
                    RequestManager.getInstance().uploadDelta(context, currentConfig.host, currentConfig.bizToken, 2, encodeData, null);
                }
            }
        }
        notifyFailure(ErrorCode.REQUEST_FREQUENTLY);
    }

    /**
     * Reporting path with three cases. REQUEST_FREQUENTLY is passed on and keeps both the callback
     * and initialized. LIVENESS_FINISH logs pass_init. Any other code clears initialized, logs
     * fail_init with the message, and in live mode sends a cancel delta unless the libraries
     * failed to load, since the delta is built by the native MegDelta code. The last two cases
     * report once and then null resultCallback, so later reports are dropped.
     */
    public void notifyResult(int outsideCode, String message) {
        if (outsideCode == ErrorCode.REQUEST_FREQUENTLY.getOutsideCode()) {
            if (resultCallback != null) {
                resultCallback.onInitResult(bizToken, outsideCode, message);
            }
            return;
        } else if(outsideCode == ErrorCode.LIVENESS_FINISH.getOutsideCode()) {
            EventBuilder.sdkName = "liveness-sdk";
            EventReporter.addInitEvent(EventBuilder.Holder.instance.build("pass_init", bizToken, 4));
        } else {
            initialized = false;
            EventBuilder.sdkName = "liveness-sdk";
            EventReporter.addInitEvent(EventBuilder.Holder.instance.build("fail_init:" + message, bizToken, 4));

            if(!isPrivateMode && outsideCode != ErrorCode.LOAD_LIB_FAILED.getOutsideCode()) {
                sendCancelDelta();
            }
        }

        if (resultCallback != null) {
            resultCallback.onInitResult(bizToken, outsideCode, message);
            resultCallback = null;
        }
    }

    /**
     * Uploads the init events as a cancel delta. It needs live mode, a context, a live host and a
     * bizToken. It is skipped when the stored server config has cancelReportMode 0, or when the
     * run is mode 3.
     */
    public final void sendCancelDelta() {
        if(!isPrivateMode && context != null && (liveConfig != null && liveConfig.host != null && bizToken != null)) {
            ServerConfig config = VideoMerger.loadServerConfig(context);
            if (liveConfig.mode != 3 && config.cancelReportMode != 0) {

                FailureType type = FailureType.FaceIDLivenessFailedTypeCancel;
                String msg = VideoMerger.buildMessage(4, 3003, null, null, 0, 0.0f, null, 0, null);
                byte[] encodeData = MegDelta.getDeltaWithoutVideo(EventReporter.getInitEvents(), msg, "");


                // Mode 5 sends the Base64 delta through networkClient with request type 2 and
                // ignores the reply; the other live modes upload the raw bytes to liveConfig.host.
                if (liveConfig.mode == 5) {
                    String encrypt = Base64.encodeToString(encodeData, Base64.DEFAULT);
                    if (networkClient != null) {
                        ((NetworkBridge.Client) networkClient).send(bizToken, 2, encrypt, new ResponseCallback() {
                            @Override
                            public void onResponse(int code, String response) {
                            }
                        });
                    }
                    return;
                }
                RequestManager.getInstance().uploadDelta(context, liveConfig.host, bizToken, 2, encodeData, null);
            } 
        }
    }

    /**
     * Builds one encrypted license-and-config request and sends it by the route the mode calls
     * for: networkClient for live mode 5, an HTTP request for private mode 1 and for the other
     * live modes, or the caller's configCallback for private mode 2. Success goes to
     * onGetLicenseSuccess or onAuthAndConfigSuccess; errors go to handleLicenseResponse,
     * handleLicenseResult or onLicenseError.
     */
    public final void requestLicenseAndConfig() {
        // The preferences file name and VideoMerger.privateMode are switched before anything is
        // stored, so private and cloud runs keep their stored settings in separate files.
        ScreenFileUtil.prefsName = (VideoMerger.privateMode = Constant.IS_PRIVATE) ? "meglive_data_pe" : "meglive_data";
        // Asks the server for a new license only when the stored license has no time left:
        // remaining time above 0 gives 0, otherwise 1.
        final int isUpdateLicense = LicenseUtils.getRemainingTime(context) > 0 ? 0 : 1;

        final String authMsg = MegAuth.nativeGetContext(UUID.randomUUID().toString(), "MegLiveStill 3.0.0A");
        // A new key is made for each request and captured by the response handlers, because the
        // server's encrypted result is decoded with this same key.
        final String key = LicenseUtils.generateKey();
        final String data = buildRequestData(baseConfig, key, isUpdateLicense, authMsg);
        timeoutSeconds = isPrivateMode ? privateConfig.timeoutSeconds : liveConfig.timeoutSeconds;
        // Live mode 5 needs a networkClient. The timeout task and the response race each other:
        // TimerTask.cancel() returns true only if the task has not run yet, so a response that
        // arrives after the timeout has reported NETWORK_TIME_OUT is ignored, and an earlier
        // response stops the timeout.
        if (!isPrivateMode && liveConfig != null && liveConfig.mode == 5) {
            if (networkClient != null) {
                cancelTimeoutTimer();
                timeoutTimer = new Timer();
                final TimerTask timeoutTask = new TimerTask() {
                    @Override
                    public void run() {
                        cancelTimeoutTimer();
                        notifyFailure(ErrorCode.NETWORK_TIME_OUT);
                    }
                };
                timer.schedule(timeoutTask, timeoutSeconds * 1000L);
                ((NetworkBridge.Client) networkClient).send(bizToken, 1, data, new ResponseCallback() {
                    @Override
                    public void onResponse(int code, String response) {
                        if (!timeoutTask.cancel()) {
                            return;
                        }
                        cancelTimeoutTimer();
                        try{
                            // The mode-5 reply already holds the encoded result, so it goes
                            // straight to onAuthAndConfigSuccess; a reply without "result" is
                            // treated as an error body.
                            JSONObject responseData = new JSONObject(response);
                            String result = responseData.optString("result");
                            if(!TextUtils.isEmpty(result)) {
                                onAuthAndConfigSuccess(result, key);
                            } else {
                                onLicenseError(response);
                            }
                        } catch (Throwable e) {
                            notifyResult(ErrorCode.LIVENESS_UNKNOWN_ERROR.getOutsideCode(), String.format(ErrorCode.LIVENESS_UNKNOWN_ERROR.getMessage(),VideoMerger.stackTrace(e)));
                        }
                    }
                });
            } else {
                notifyFailure(ErrorCode.ILLEGAL_PARAMETER);
            }
        } else {
            if(data != null) {
                if (Constant.IS_PRIVATE) {
                    // Private mode 1 posts a JSON body of biz_token (or "default-token" when
                    // empty) and data to privateConfig.url through the shared RequestDispatcher,
                    // whose timeout is set to 2000 ms before the request is queued.
                    if (privateConfig.mode == 1) {
                        RequestManager requestManager = RequestManager.getInstance();
                        Context appContext = context;
                        String url = privateConfig.url;
                        String token = privateConfig.bizToken;
                        RequestListener listener = new RequestListener() {
                            @Override
                            public void onSuccess(String responseBody) {
                                onGetLicenseSuccess(responseBody, key);
                            }

                            @Override
                            public void onError(int statusCode, byte[] content) {
                                handleLicenseResponse(LivenessManager.this, statusCode, content);
                            }
                        };
                        JSONObject requestBody = new JSONObject();
                        try {
                            requestBody.put("biz_token", ScreenFileUtil.isEmpty(token) ? "default-token" : token);
                            requestBody.put("data", data);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        HashMap<String, String> headers = new HashMap<>();
                        headers.put("User-Agent", new RequestHeaders(appContext).getUserAgent());
                        PrivateConfigRequest request = new PrivateConfigRequest(requestManager, url, requestBody,
                                new PrivateResponseListener(requestManager, listener),
                                new PrivateErrorListener(requestManager, listener), headers);
                        RequestDispatcher.getInstance(appContext).timeoutMs = 2000;
                        RequestDispatcher.getInstance(appContext).add(request);
                    } else if (privateConfig.mode == 2) {
                        timeoutTimer = new Timer();
                        final TimerTask timeoutTask = new TimerTask() {
                            @Override
                            public void run() {
                                cancelTimeoutTimer();
                                notifyFailure(ErrorCode.NETWORK_TIME_OUT);
                            }
                        };
                        timeoutTimer.schedule(timeoutTask, timeoutSeconds * 1000L);
                        configCallback.requestConfig(data, new JsonCallback() {
                            @Override
                            public void onResult(String result) {
                                if (!timeoutTask.cancel()) {
                                    return;
                                }
                                try {
                                    cancelTimeoutTimer();
                                    JSONObject requestData = new JSONObject(result);

                                    JSONObject respondData = requestData.optJSONObject("data");
                                    if(respondData != null) {
                                        // With a null fallback, a JSON null under "result" comes
                                        // back as the text "null", so both that text and an empty
                                        // value are treated as a failed reply and mapped through
                                        // handleLicenseResult as status 400.
                                        String encodeResult = respondData.optString("result", null);
                                        if (!"null".equals(encodeResult) && !TextUtils.isEmpty(encodeResult)) {
                                            // The whole "data" object is handed on, and
                                            // onGetLicenseSuccess then reads its "result" field
                                            // again.
                                            onGetLicenseSuccess(respondData.toString(), key);
                                        } else {
                                            handleLicenseResult(400, respondData.toString().getBytes());
                                        }
                                    } else {
                                        notifyResult(ErrorCode.ILLEGAL_PARAMETER.getOutsideCode(), String.format(ErrorCode.ILLEGAL_PARAMETER.getMessage(), "data_is_null"));
                                    }
                                } catch (Throwable e) {
                                    notifyResult(ErrorCode.ILLEGAL_PARAMETER.getOutsideCode(), String.format(ErrorCode.ILLEGAL_PARAMETER.getMessage(),"response_exception:" + result));
                                }
                            }
                        });
                    } else {
                        notifyResult(ErrorCode.ILLEGAL_PARAMETER.getOutsideCode(), String.format(ErrorCode.ILLEGAL_PARAMETER.getMessage(),"request_data_is_null"));
                    }
                } else {
                    // The default live path posts form fields to host plus the license path. A
                    // requestTimeout of 0 or less is replaced by 10 and written back into the
                    // config, then turned into milliseconds, e.g. 10 gives 10000 ms.
                    RequestManager requestManager = RequestManager.getInstance();
                    Context appContext = context;
                    LiveConfig config = liveConfig;
                    String host = config.host;
                    String token = config.bizToken;
                    if (config.requestTimeout <= 0) {
                        config.requestTimeout = 10;
                    }
                    int requestTimeout = config.requestTimeout;
                    RequestListener listener = new RequestListener() {
                        @Override
                        public void onSuccess(String responseBody) {
                            onGetLicenseSuccess(responseBody, key);
                        }

                        @Override
                        public void onError(int statusCode, byte[] content) {
                            handleLicenseResponse(LivenessManager.this, statusCode, content);
                        }
                    };
                    HashMap<String, String> params = new HashMap<>();
                    if (token != null) {
                        params.put("biz_token", token);
                    }
                    params.put("data", data);
                    HashMap<String, String> headers = new HashMap<>();
                    headers.put("User-Agent", new RequestHeaders(appContext).getUserAgent());
                    requestManager.post(appContext, host + "/faceid/v5/sdk/internal/get_license_and_config",
                            requestTimeout * 1000, params, headers, listener);
                }
            }
        }
    }

    /**
     * Decodes and applies an encrypted result. It returns true once the config is applied:
     * directly for live mode 3, which installs its license later in grantAccess, or after the
     * license and session are set up in the other modes. It returns false after reporting any
     * failure. Any exception, including a bizToken shorter than 32 characters in mode 3, is
     * reported as LIVENESS_UNKNOWN_ERROR with the stack trace.
     */
    public final boolean onAuthAndConfigSuccess(String response, String key) {
        try{
            String encodeResult = response;
            if (encodeResult == null || "".equals(encodeResult)) {
                notifyResult(ErrorCode.ILLEGAL_PARAMETER.getOutsideCode(), String.format(ErrorCode.ILLEGAL_PARAMETER.getMessage(),"response_result_is_null"));
                return false;
            }
            byte[] encodeResultBytes = Base64.decode(encodeResult, Base64.DEFAULT);
            //密钥
            String encryptKey = key;
            // Live mode 3 ignores the key passed in and derives one from the first 32 characters
            // of bizToken: each character is XORed with 1 and used, modulo 62, as an index into
            // the alphabet below. For example, 'a' (97) becomes 96, and 96 % 62 = 34 picks 'y'.
            if(!Constant.IS_PRIVATE && liveConfig.mode == 3) {
                //密钥处理
                String config_delta = bizToken.substring(0, 32);
                StringBuilder finalKeyString = new StringBuilder(config_delta);
                for (int i = 0; i < 32; i++) {
                    char sourceChar = finalKeyString.charAt(i);
                    int sourceInt = (int) sourceChar;
                    int resultInt = sourceInt ^ 1;
                    char keyChar = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNWPQRSTUVWXYZ".charAt(resultInt % 62);
                    finalKeyString.setCharAt(i, keyChar);
                }
                encryptKey = finalKeyString.toString();
            }
            // The native decoder is told whether this is private mode along with the key; the
            // result must be JSON text or the outer catch reports an unknown error.
            byte[] encodeBytes = MegDelta.decodeParameter(Constant.IS_PRIVATE, encryptKey, encodeResultBytes);
            String decryptResult = new String(encodeBytes);
            JSONObject resultObject = new JSONObject(decryptResult);

            String licenseBase64 = resultObject.optString("license");
            int isUpdateLicense = 1;
            // Private mode always installs the license it receives; cloud mode does so only when
            // the server sends is_update_license as 1, which is also the value used when the field
            // is missing.
            if(Constant.IS_PRIVATE) {
                isUpdateLicense = 1;
            } else {
                isUpdateLicense = resultObject.optInt("is_update_license", 1);
            }
            String apkname = resultObject.optString("bundle_id", "");
            apiKey = resultObject.optString("api_key", "");
            // The bundle id is stored, and the current time is stored under a key equal to that
            // bundle id, so a missing bundle_id stores the time under an empty key.
            ScreenFileUtil.put(context, "megvii_liveness_bundle_id", apkname);
            long currentTimeMills = System.currentTimeMillis();
            ScreenFileUtil.put(context, apkname, Long.valueOf(currentTimeMills));

            // option_code is stored even when absent, as 0, so a value left by an earlier run
            // cannot carry over.
            int option_code = 0;
            if(resultObject.has("option_code")){
                option_code  = resultObject.optInt("option_code",0);
                ScreenFileUtil.put(context, "megvii_liveness_option_code", Integer.valueOf(option_code));
            } else {
                ScreenFileUtil.put(context, "megvii_liveness_option_code", Integer.valueOf(0));
            }

            if(!applyLivenessConfig(resultObject)) return false;

            ScreenFileUtil.put(context, "megvii_liveness_bizToken", bizToken);
            EventBuilder.sdkName = "liveness-sdk";
            EventReporter.addInitEvent(EventBuilder.Holder.instance.build("start_detect", this.bizToken, livenessType));

            // Live mode 3 stops here with true: its config came from configData, and grantAccess
            // installs the license from its own grant_access reply.
            if (!Constant.IS_PRIVATE && liveConfig.mode != 0 && liveConfig.mode != 5) {
                return true;
            }
            if(isUpdateLicense == 1) {
                int code = MegAuth.nativeSetLicence(licenseBase64);
                if (code != 0) {
                    String message = getLicenseErrorMessage(code);
                    notifyResult(ErrorCode.AUTHENTICATION_FAIL.getOutsideCode(), String.format(ErrorCode.AUTHENTICATION_FAIL.getMessage(),message));
                    return false;
                }
            }
            // The native expiry comes in seconds and is stored in milliseconds, e.g. 1000 becomes
            // 1000000; getRemainingTime then reads the stored value, so an expired license fails
            // before initSession.
            long expireTime = MegAuth.nativeGetExpireTime("MegLiveStill 3.0.0A");
            ScreenFileUtil.put(context, "megvii_liveness_expiretime", Long.valueOf(expireTime * 1000L));

            if(LicenseUtils.getRemainingTime(context) <= 0) {
                notifyResult(ErrorCode.AUTHENTICATION_FAIL.getOutsideCode(), String.format(ErrorCode.AUTHENTICATION_FAIL.getMessage(),"expire"));
                return false;
            }

            initSession(apiKey);
        } catch (Throwable e) {
            e.printStackTrace();
            notifyResult(ErrorCode.LIVENESS_UNKNOWN_ERROR.getOutsideCode(), String.format(ErrorCode.LIVENESS_UNKNOWN_ERROR.getMessage(),VideoMerger.stackTrace(e)));
            return false;
        }
        return true;
    }

    /**
     * Builds the JSON body for both license requests, encrypts it with MegDelta.encodeDelta and
     * returns it as Base64 without line breaks. It returns null on a JSONException; grantAccess
     * reports that as request_data_is_null.
     */
    public final String buildRequestData(BaseConfig currentConfig, String keyString, final int mIsUpdateLicense, String currentContext){
        JSONObject paramJsonObject = new JSONObject();
        try {
            paramJsonObject.put("biz_token",TextUtils.isEmpty(currentConfig.bizToken) ? "default-token" : currentConfig.bizToken);
            paramJsonObject.put("auth_msg",currentContext);
            paramJsonObject.put("version","MegLiveStill 5.7.21.10A");
            paramJsonObject.put("bundle_id",context.getPackageName());
            paramJsonObject.put("key",keyString);
            paramJsonObject.put("is_update_license",mIsUpdateLicense);
            paramJsonObject.put("os","android");
            JSONObject deviceModelObject = new JSONObject();
            deviceModelObject.put("model", Build.MODEL);
            deviceModelObject.put("version", Build.VERSION.RELEASE);
            // The cloud server gets the device model as a JSON string, while the private server
            // gets it as a nested object.
            paramJsonObject.put("model", !Constant.IS_PRIVATE ? deviceModelObject.toString() : deviceModelObject);
            if (Constant.IS_PRIVATE) {
                JSONObject configData = new JSONObject();
                configData.put("liveness_type", privateConfig.livenessType.getIndex());
                // Chooses the fields by the ordinal of the detection mode: 0 sends action timeout,
                // count and optional sequence; 1 sends flash timeout and color count; 3 sends the
                // distance and flash values; 2 sends action and flash values plus the optional
                // initiative sequence.
                switch (privateConfig.livenessType.ordinal()){
                    case 0:
                        configData.put("liveness_timeout", privateConfig.getConfigItem().livenessTimeout);
                        configData.put("liveness_action_count", privateConfig.getConfigItem().actionCount);

                        if(privateConfig.getConfigItem().actionSequence != null && privateConfig.getConfigItem().actionSequence.length > 0) {
                            JSONArray jsonArray = new JSONArray();
                            for(int i=0;i<privateConfig.getConfigItem().actionSequence.length;i++){
                                jsonArray.put(privateConfig.getConfigItem().actionSequence[i]);
                            }
                            configData.put("meglive_sequence", jsonArray);
                        }
                        break;
                    case 1:
                        configData.put("flash_liveness_timeout", privateConfig.getConfigItem().flashTimeout);
                        configData.put("flash_color_count", privateConfig.getConfigItem().flashColorCount);
                        break;
                    case 3:
                        configData.put("distance_liveness_timeout", privateConfig.getConfigItem().distanceTimeout);
                        configData.put("flash_liveness_timeout", privateConfig.getConfigItem().distanceFlashTimeout);
                        configData.put("flash_color_count", privateConfig.getConfigItem().distanceFlashColorCount);
                        break;
                    case 2:
                        configData.put("liveness_timeout", privateConfig.getConfigItem().initiativeTimeout);
                        // intValue() unboxes the initiative action count, so it must be non-null
                        // by this point.
                        configData.put("liveness_action_count", privateConfig.getConfigItem().initiativeActionCount.intValue());
                        configData.put("flash_liveness_timeout", privateConfig.getConfigItem().initiativeFlashTimeout);
                        configData.put("flash_color_count", privateConfig.getConfigItem().initiativeFlashColorCount);

                        if(privateConfig.getConfigItem().initiativeSequence != null && privateConfig.getConfigItem().initiativeSequence.length > 0) {
                            JSONArray jsonArray = new JSONArray();
                            for(int i=0;i<privateConfig.getConfigItem().initiativeSequence.length;i++){
                                jsonArray.put(privateConfig.getConfigItem().initiativeSequence[i]);
                            }
                            configData.put("meglive_sequence", jsonArray);
                        }
                        break;
                }

                // Every type except Meglive also sends its flash-light flag as 1 or 0.
                if (privateConfig.livenessType != DetectionMode.Meglive) {
                    configData.put("flash_light", privateConfig.getConfigItem().flashLight?1:0);
                }
                configData.put("is_landscape", privateConfig.isLandscape?1:0);

                // Each optional setting is sent only when its feature flag is enabled, so the
                // server's defaults apply to the rest.
                if(privateConfig.features.verticalShootingEnabled) {
                    configData.put("vertical_shooting", privateConfig.verticalShooting);
                }
                if(privateConfig.features.changeVoiceEnabled) {
                    configData.put("liveness_change_voice", privateConfig.voiceChange?1:0);
                }
                if(privateConfig.features.voiceLowestEnabled) {
                    configData.put("voice_lowest", privateConfig.suggestVolume);
                }
                if(privateConfig.features.noVoiceEnabled) {
                    configData.put("no_voice", privateConfig.noVoice?1:0);
                }
                if(privateConfig.features.showLogoEnabled) {
                    configData.put("show_logo", privateConfig.showLogo?1:0);
                }

                configData.put("screen_capture_disable", privateConfig.screenCaptureDisabled?1:0);
                configData.put("log_unencrypt", privateConfig.logUnencrypted?1:0);
                paramJsonObject.put("config", configData);

            } else {
                // The cloud request also carries the app signature, the language when set, a root
                // flag packed as a JSON string, the did_v2 id and the orientation; its config
                // object is sent as a string, not as nested JSON.
                String apkSignature = ScreenFileUtil.getSignature(context, context.getPackageName());
                paramJsonObject.put("apk_signature", apkSignature);
                if (!TextUtils.isEmpty(currentConfig.language)) {
                    paramJsonObject.put("language",currentConfig.language);
                }
                boolean root = ScreenFileUtil.isRooted(context);
                int is_root = root ? 1 : 0;
                JSONObject riskData = new JSONObject();
                riskData.put("is_root", is_root);
                paramJsonObject.put("init_device_risk", riskData.toString());
                paramJsonObject.put("did_v2", DeviceIdUtil.getDidV2(context));
                paramJsonObject.put("is_landscape", currentConfig.isLandscape?1:0);
                JSONObject configData = new JSONObject();
                    if (currentConfig.features.verticalShootingEnabled) {
                        configData.put("vertical_shooting", currentConfig.verticalShooting);
                    }
                    if (currentConfig.features.changeVoiceEnabled) {
                        configData.put("liveness_change_voice", currentConfig.voiceChange?1:0);
                    }
                    if (currentConfig.features.voiceLowestEnabled) {
                        configData.put("voice_lowest", currentConfig.suggestVolume);
                    }
                    if (currentConfig.features.noVoiceEnabled) {
                        configData.put("no_voice", currentConfig.noVoice?1:0);
                    }
                    if (currentConfig.features.showLogoEnabled) {
                        configData.put("show_logo", currentConfig.showLogo?1:0);
                    }

                paramJsonObject.put("config", configData.toString());
            }

            // A device id is created once as a random UUID, saved, and reused in later requests.
            String deviceId = VideoMerger.getDeviceId(context);
            if(TextUtils.isEmpty(deviceId)) {
                deviceId = UUID.randomUUID().toString();
                VideoMerger.saveDeviceId(context, deviceId);
            }
            paramJsonObject.put("did", deviceId);
            paramJsonObject.put("sdk_internal_version", "4");
            paramJsonObject.put("sdk_version_number", "57912");
            byte[] encryptByte = MegDelta.encodeDelta(paramJsonObject.toString().getBytes());
            return Base64.encodeToString(encryptByte, Base64.NO_WRAP);
        } catch (JSONException e) {
        }
        return null;
    }

    /**
     * Live mode retries the license request until the failure count reaches the config's
     * retryCount, with 2 used when that is 0 or less. With 2, the first error makes the count 1
     * and sends the request again, and the second error makes it 2 and the error is mapped.
     * Private mode maps the first error without retrying.
     */
    public static void handleLicenseResponse(LivenessManager manager, int statusCode, byte[] responseBody) {
        try {
            if (Constant.IS_PRIVATE) {
                manager.handleLicenseResult(statusCode, responseBody);
            } else {
                int count = ++manager.retryCount;
                LiveConfig config = manager.liveConfig;
                if (config.retryCount <= 0) {
                    config.retryCount = 2;
                }
                if (count < config.retryCount) {
                    manager.requestLicenseAndConfig();
                    return;
                }
                manager.handleLicenseResult(statusCode, responseBody);
            }
        } catch (Throwable e) {
            // If mapping the error throws, the catch repeats the retry counting only when
            // Constant.IS_PRIVATE is set; otherwise it goes straight to LIVENESS_UNKNOWN_ERROR
            // with the stack trace.
            if (Constant.IS_PRIVATE) {
                int count = ++manager.retryCount;
                LiveConfig config = manager.liveConfig;
                if (config.retryCount <= 0) {
                    config.retryCount = 2;
                }
                if (count < config.retryCount) {
                    manager.requestLicenseAndConfig();
                    return;
                }
            }
            e.printStackTrace();
            manager.notifyResult(ErrorCode.LIVENESS_UNKNOWN_ERROR.getOutsideCode(),
                    String.format(ErrorCode.LIVENESS_UNKNOWN_ERROR.getMessage(),VideoMerger.stackTrace(e)));
        }
    }

    /**
     * Maps the final grant_access error once no hosts are left. A 400 is mapped by its error text.
     * Any other status goes to notifyFailure with the run's isUpdateLicense flag, so a still-valid
     * cached license lets the session start anyway; -1001 maps to NETWORK_TIME_OUT and everything
     * else to INTERNAL_ERROR.
     */
    public static void handleGrantError(LivenessManager manager, int statusCode, byte[] responseBody, int isUpdateLicense) {
        if (statusCode == 400) {
            try{
                String errorMessage = new JSONObject(new String(responseBody)).optString("error", "");
                if ("BAD_ARGUMENTS: biz_token".equals(errorMessage)) {
                    manager.notifyFailure(ErrorCode.BIZ_TOKEN_DENIED);
                } else if ("BAD_ARGUMENTS: bundle_id".equals(errorMessage) || "BAD_ARGUMENTS: auth_msg".equals(errorMessage)) {
                    manager.notifyFailure(ErrorCode.INVALID_BUNDLE_ID);
                } else {
                    manager.notifyResult(ErrorCode.ILLEGAL_PARAMETER.getOutsideCode(), String.format(ErrorCode.ILLEGAL_PARAMETER.getMessage(),"request_data_error"));
                }
            } catch (Throwable e) {
                manager.notifyResult(ErrorCode.LIVENESS_UNKNOWN_ERROR.getOutsideCode(), String.format(ErrorCode.LIVENESS_UNKNOWN_ERROR.getMessage(),VideoMerger.stackTrace(e)));
            }
        } else {
            manager.notifyFailure(isUpdateLicense, statusCode == -1001 ? ErrorCode.NETWORK_TIME_OUT : ErrorCode.INTERNAL_ERROR);
        }
    }

    /**
     * Maps a license error to a result and logs a fail_get_license_and_config event first. A 400
     * body must be JSON with an error field: a bad biz_token gives BIZ_TOKEN_DENIED, a bad
     * bundle_id or auth_msg gives INVALID_BUNDLE_ID, and other text gives request_data_error.
     * -1001 gives NETWORK_TIME_OUT, and every other status, negative or positive, gives
     * INTERNAL_ERROR.
     */
    public final void handleLicenseResult(int statusCode, byte[] responseBody) {
        if (statusCode == 400) {
            try{
                String message = new String(responseBody);
                JSONObject body = new JSONObject(message);
                String errorMessage = body.optString("error", "");
                EventBuilder.sdkName = "liveness-sdk";
                EventReporter.addInitEvent(EventBuilder.Holder.instance.build("fail_get_license_and_config:" + errorMessage, bizToken, 4));
                if ("BAD_ARGUMENTS: biz_token".equals(errorMessage)) {
                    notifyFailure(ErrorCode.BIZ_TOKEN_DENIED);
                } else if ("BAD_ARGUMENTS: bundle_id".equals(errorMessage) || "BAD_ARGUMENTS: auth_msg".equals(errorMessage)) {
                    notifyFailure(ErrorCode.INVALID_BUNDLE_ID);
                } else {
                    notifyResult(ErrorCode.ILLEGAL_PARAMETER.getOutsideCode(), String.format(ErrorCode.ILLEGAL_PARAMETER.getMessage(),"request_data_error"));
                }
            } catch (Throwable e) {
                e.printStackTrace();
                notifyResult(ErrorCode.LIVENESS_UNKNOWN_ERROR.getOutsideCode(),String.format(ErrorCode.LIVENESS_UNKNOWN_ERROR.getMessage(),VideoMerger.stackTrace(e)));
            }
        } else {
            if (statusCode < 0) {
                if (statusCode == -1001) {
                    EventBuilder.sdkName = "liveness-sdk";
                    EventReporter.addInitEvent(EventBuilder.Holder.instance.build("fail_get_license_and_config:" + ErrorCode.NETWORK_TIME_OUT.getMessage(), bizToken, 4));
                    notifyFailure(ErrorCode.NETWORK_TIME_OUT);
                    return;
                }
                EventBuilder.sdkName = "liveness-sdk";
                EventReporter.addInitEvent(EventBuilder.Holder.instance.build("fail_get_license_and_config:" + ErrorCode.INTERNAL_ERROR.getMessage(), bizToken, 4));
                notifyResult(ErrorCode.INTERNAL_ERROR.getOutsideCode(), ErrorCode.INTERNAL_ERROR.getMessage());
                return;
            }
            EventBuilder.sdkName = "liveness-sdk";
            EventReporter.addInitEvent(EventBuilder.Holder.instance.build("fail_get_license_and_config:" + ErrorCode.INTERNAL_ERROR.getMessage(), bizToken, 4));
            notifyResult(ErrorCode.INTERNAL_ERROR.getOutsideCode(), ErrorCode.INTERNAL_ERROR.getMessage());
        }
    }

    /**
     * Turns a native license status code into the detail text for AUTHENTICATION_FAIL; an unknown
     * code gives an empty detail.
     */
    public final String getLicenseErrorMessage(int code) {
        if (code == 1) {
            return "illegal_param";
        }
        if (code == 2) {
            return "illegal_handle";
        }
        if (code == 3) {
            return "illegal_index";
        }
        if (code == 101) {
            return "expire";
        }
        if (code == 102) {
            return "bundleid_error";
        }
        if (code == 103) {
            return "license_error";
        }
        if (code == 104) {
            return "model_error";
        }
        if (code == -1) {
            return "algo_error";
        }
        if (code == 201) {
            return "opengl_context_error";
        }
        return "";
    }

    /**
     * Mode-3 path. It applies the local configData first, then posts to host plus the grant_access
     * path with a 2000 ms timeout to get the license. A request error moves on to the next host
     * from ipChecker, and each retry runs this whole method again, so the preference clearing and
     * config step repeat for every host tried.
     */
    public final void grantAccess(BaseConfig currentConfig, String host) {
        final int mIsUpdateLicense = LicenseUtils.getRemainingTime(context) > 0 ? 0 : 1;
        String currentContext = MegAuth.nativeGetContext(UUID.randomUUID().toString(), "MegLiveStill 3.0.0A");
        final String keyString = LicenseUtils.generateKey();

        final String data = buildRequestData(currentConfig, keyString, mIsUpdateLicense, currentContext);
        if(data != null) {
            if (context != null) {
                // Clears the preference file named by the current prefsName before it switches to
                // the cloud file, so each grant attempt starts from empty stored settings.
                SharedPreferences aa = context.getSharedPreferences(ScreenFileUtil.prefsName, 0);
                SharedPreferences.Editor editor = aa.edit();
                editor.clear();
                editor.commit();
            }
            VideoMerger.privateMode = false;
            ScreenFileUtil.prefsName = "meglive_data";
            // onAuthAndConfigSuccess gets a null key because mode 3 derives its key from bizToken;
            // it stores the config and returns true without touching the license, and a false
            // return means a failure has already been reported.
            if(!onAuthAndConfigSuccess(liveConfig.configData, null)) return;
            RequestManager requestManager = RequestManager.getInstance();
            Context appContext = context;
            String token = currentConfig.bizToken;
            RequestListener listener = new RequestListener() {
                @Override
                public void onSuccess(String responseBody) {
                    String license;
                    int isUpdateLicense;
                    try {
                        // The grant reply is decoded with this call's own keyString, not the
                        // bizToken-derived key used for configData.
                        byte[] resultBytes = Base64.decode(new JSONObject(responseBody).optString("result"), Base64.DEFAULT);
                        byte[] decoded = MegDelta.decodeParameter(false, keyString, resultBytes);
                        String decryptResult = new String(decoded);
                        JSONObject resultObject = new JSONObject(decryptResult);
                        license = resultObject.optString("license");
                        isUpdateLicense = resultObject.optInt("is_update_license", 1);
                    } catch (JSONException e) {
                        notifyResult(ErrorCode.ILLEGAL_PARAMETER.getOutsideCode(), String.format(ErrorCode.ILLEGAL_PARAMETER.getMessage(), "jsonexception_200"));
                        return;
                    }
                    // When the server asks for an update, the license is installed; then the
                    // expiry is stored in milliseconds and checked, and the session starts only if
                    // time is left.
                    if (isUpdateLicense == 1) {
                        int code = MegAuth.nativeSetLicence(license);
                        if (code != 0) {
                            notifyResult(ErrorCode.AUTHENTICATION_FAIL.getOutsideCode(), String.format(ErrorCode.AUTHENTICATION_FAIL.getMessage(), getLicenseErrorMessage(code)));
                            return;
                        }
                    }
                    long expireTime = MegAuth.nativeGetExpireTime("MegLiveStill 3.0.0A");
                    ScreenFileUtil.put(context, "megvii_liveness_expiretime", Long.valueOf(expireTime * 1000L));
                    if (LicenseUtils.getRemainingTime(context) <= 0) {
                        notifyResult(ErrorCode.AUTHENTICATION_FAIL.getOutsideCode(), String.format(ErrorCode.AUTHENTICATION_FAIL.getMessage(), "expire"));
                        return;
                    }
                    initSession(apiKey);
                }

                @Override
                public void onError(int statusCode, byte[] content) {
                    // Another host is tried whenever one is left, even when the error handling
                    // itself throws; only after the last host fails is the error mapped.
                    try {
                        if (ipChecker.hasNext()) {
                            grantAccess(liveConfig, ipChecker.next());
                        } else {
                            handleGrantError(LivenessManager.this, statusCode, content, mIsUpdateLicense);
                        }
                    } catch (Throwable e) {
                        if (ipChecker.hasNext()) {
                            grantAccess(liveConfig, ipChecker.next());
                        } else {
                            notifyResult(ErrorCode.LIVENESS_UNKNOWN_ERROR.getOutsideCode(), String.format(ErrorCode.LIVENESS_UNKNOWN_ERROR.getMessage(), VideoMerger.stackTrace(e)));
                        }
                    }
                }
            };
            Logger.debug("grantAccess", "bizToken = " + token);
            Logger.debug("grantAccess", "data = " + data);
            String url = host + "/faceid/v5/sdk/internal/grant_access";
            Logger.debug("grantAccess", "URL = " + url);
            HashMap<String, String> params = new HashMap<>();
            params.put("biz_token", token);
            params.put("data", data);
            HashMap<String, String> headers = new HashMap<>();
            headers.put("User-Agent", new RequestHeaders(appContext).getUserAgent());
            requestManager.post(appContext, host + "/faceid/v5/sdk/internal/grant_access", 2000, params, headers, listener);
        } else {
            notifyResult(ErrorCode.ILLEGAL_PARAMETER.getOutsideCode(), String.format(ErrorCode.ILLEGAL_PARAMETER.getMessage(),"request_data_is_null"));
        }
    }

    /**
     * Logs success_get_license_and_config, then passes the response's "result" field on to
     * onAuthAndConfigSuccess. A body that is not JSON is reported as LIVENESS_UNKNOWN_ERROR.
     */
    public final void onGetLicenseSuccess(String responseBody, String key) {
        EventBuilder.sdkName = "liveness-sdk";
        EventReporter.addInitEvent(EventBuilder.Holder.instance.build("success_get_license_and_config", bizToken, 4));
        try {
            String encodeResult = new JSONObject(responseBody).optString("result");
            onAuthAndConfigSuccess(encodeResult, key);
        } catch (Throwable e) {
            notifyResult(ErrorCode.LIVENESS_UNKNOWN_ERROR.getOutsideCode(), String.format(ErrorCode.LIVENESS_UNKNOWN_ERROR.getMessage(),VideoMerger.stackTrace(e)));
        }
    }

    /**
     * Maps a mode-5 error reply by its error text. BAD_ARGUMENTS and MISSING_ARGUMENTS report the
     * part after the first colon, e.g. "BAD_ARGUMENTS: biz_token" gives " biz_token" with its
     * leading space. Text without a colon throws when it is split, and that is reported as an
     * unknown error.
     */
    public final void onLicenseError(String data) {
        try{
            JSONObject dataObj = new JSONObject(new String(data));
            String errorMessage = dataObj.optString("error", "");
            EventBuilder.sdkName = "liveness-sdk";
            EventReporter.addInitEvent(EventBuilder.Holder.instance.build("fail_get_license_and_config:" + errorMessage, bizToken, 4));
            if (errorMessage.contains("BAD_ARGUMENTS")) {
                errorMessage = errorMessage.split(":")[1];
                notifyResult(ErrorCode.ILLEGAL_PARAMETER.getOutsideCode(), String.format(ErrorCode.ILLEGAL_PARAMETER.getMessage(),errorMessage));
            } else if (errorMessage.contains("MISSING_ARGUMENTS")) {
                notifyResult(ErrorCode.ILLEGAL_PARAMETER.getOutsideCode(), String.format(ErrorCode.ILLEGAL_PARAMETER.getMessage(),errorMessage.split(":")[1]));
            } else if (errorMessage.equals("API_NOT_FOUND")) {
                notifyResult(ErrorCode.ILLEGAL_PARAMETER.getOutsideCode(), "API_NOT_FOUND");
            } else if (errorMessage.equals("INTERNAL_ERROR")) {
                notifyResult(ErrorCode.ILLEGAL_PARAMETER.getOutsideCode(), "INTERNAL_ERROR");
            } else {
                notifyResult(ErrorCode.ILLEGAL_PARAMETER.getOutsideCode(), String.format(ErrorCode.ILLEGAL_PARAMETER.getMessage(),"request_data_error"));
            }

        } catch (Throwable e) {
            e.printStackTrace();
            notifyResult(ErrorCode.LIVENESS_UNKNOWN_ERROR.getOutsideCode(), String.format(ErrorCode.LIVENESS_UNKNOWN_ERROR.getMessage(),VideoMerger.stackTrace(e)));
        }
    }

    /**
     * Applies the server's liveness_config and returns false after reporting ILLEGAL_PARAMETER
     * when it is missing. Private mode also checks the server's choice against the local config:
     * type 2 must keep the local action count, and type 5 must return an action queue as long as
     * the initiative action count. Most settings are then stored through ScreenFileUtil for
     * initSession to read.
     */
    public final boolean applyLivenessConfig(JSONObject resultObject) throws JSONException {
        if (resultObject.has("liveness_config")) {
            JSONObject livenessConfig = resultObject.getJSONObject("liveness_config");
            if (Constant.IS_PRIVATE) {
                PrivateConfig config = privateConfig;
                int type = livenessConfig.optInt("liveness_type");
                if (type == 2) {
                    int actionCount = livenessConfig.optInt("liveness_action_count");
                    if (config.getConfigItem().actionCount.intValue() != actionCount) {
                        notifyResult(ErrorCode.ILLEGAL_PARAMETER.getOutsideCode(), String.format(ErrorCode.ILLEGAL_PARAMETER.getMessage(), "INCORRECT_ACTION_SEQUENCE"));
                        return false;
                    }
                } else if (type == 5) {
                    JSONArray actionQueue = livenessConfig.optJSONArray("liveness_action_queue");
                    int queueLength = actionQueue != null ? actionQueue.length() : 0;
                    if (config.getConfigItem().initiativeActionCount.intValue() != queueLength) {
                        notifyResult(ErrorCode.ILLEGAL_PARAMETER.getOutsideCode(), String.format(ErrorCode.ILLEGAL_PARAMETER.getMessage(), "INCORRECT_ACTION_SEQUENCE"));
                        return false;
                    }
                }
            }
            JSONObject riskConfig;
            // The server's device risk config is stored in encoded form; when it is absent, null
            // is passed on to the risk check.
            if (livenessConfig.has("device_risk_config")) {
                riskConfig = livenessConfig.optJSONObject("device_risk_config");
                ScreenFileUtil.put(context, "megvii_risk_config_v5", ScreenFileUtil.encode(riskConfig.toString()).toString());
            } else {
                riskConfig = null;
            }
            final JSONObject deviceRiskConfig = riskConfig;
            // device risk check runs in the background
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        JSONObject defaultRiskConfig;
                        // Cloud mode parses a default risk config that ships embedded in the class
                        // and is decoded by MegDelta.decodeParameter; private mode passes null as
                        // the default.
                        if (!Constant.IS_PRIVATE) {
                            byte[] decoded = MegDelta.decodeParameter(false, "",
                                    Base64.decode("ylUdkOBgdDjcrqhoE6R7TMmNgP91cssN36XJaP9T33C1RwDHMeofFaqQjn/xZvrUtl0XBVDQD4gb\nh4zAYTzXMhXSYkNWnLgbzqSgf4JDo2IX0osR2WjUjbV8Flhl5jFJvevWzMXJeC75QwTrChdTqhqs\nzfqCGRmx4cWVWKArALkaBnzfivi4u2fLouK1uAxuAmucopjr+iMZ9XL+d6pyCGsKWcn2w9O4B4YS\n8yHJFhtgC4NUBoV34LoP8UiQqw7LbhPTpOgbn3Iq9HI2v9yZsq5WKfkfawEP32rf7QlGiAv+5xbK\n51UwiRfUU6EBObyHl94CchudmuHF9SMfmEKFUYE4YddRcOJvKfpe2g42zhtRwx1gk23867EBsmAe\nHfM6MURsn4rBI950ItUEcYBvFh7KGnQA6qlamxjImWkKa4d8Z8EVoJXegj7ROUJDLO5Ss/fRRP6U\ncx9t/vdYH+LzCJSw9RNjl7tBn3Je7+IEtbta9z+ChJHCun4AhShe7ijW2W4BHGW3zusPjk4gpIKS\nu89yuP692amL1LusZKYKw637/F0mfW5aA9xvSBWrYnFpKST688P7axNNXzaCS+2dcfyqJ4XDH87I\nSjOINr593UMS6K9AYRfY9UFiursk/8m3w+5AQxmvxzg7elUCrbYVXhAlJFj4AhSFJREpiPupsoxH\nUmraN8AyTUCQAd+fPkb6452kpy/MrMf32mN2pMYbcBwbM48JTlbkegKxenHqbnD0d2Rw7sxpv3hb\nIoxRGVCl+vsBuCpiGIntc9eXcy+DYsYpuWExHgT+ZDPN8nZDsX8YYw15JzI4PGWIabmD+9in9Pz7\nYWQnX451p1ReBko0/AWVmiC1T4NXI+hwmEqToGKO4otS7aHeUJDLW2OFXm6S5f1yPw2LCPqiFNFF\nIgVyoYS/DvzQa7/W1CdRfjgSLO/HkGwbjUxYMwSFZhyBnKdbRyuc3IJaDJaY9VHhiQ8qIZCnzI0M\nc5qtsO3F0A2IgbQ7+hL4VN09OWmSIpgmNxkfLmnOTT8AwT1cdbI0l91GFoer3l7HKU6uJysEHPnx\ncAjMdLzyLR/iertdnSgwtqRjF6GF1GiWPJsOWQrE42Wo6CfVE19GIYwUobt2fgK8jm4T/suIwPff\nY3mOEEgmiYhibTTRkESNqL8m3ieck6WL2NHx8EDL403NxDXeIwSy424puoEPtQ9MEhSFnKU4xngI\nzCgfQ8Tf8PdF58OPhZ8jMr4s5nF4EiKE1JNKIbxjxV3R1JwENR5GL2EwWd6iSEzFBvj3ftdUlYWG\nS8ciyyeb5Y8AI+AI553P38EUiI/yDEdgovd1QhhevLO71IWyDoMgD3zoq3KMRkXLJG09ahCogMDi\ntdJuXXwxxSlfb9I+pN7QctIT89+aQ3kn/fmu+bjOeC4iQ3i6KqO87drM7VA7/j7C0XhHuDrD2VWu\nAF+76mukKvvsnVvtn3NG+GfMoj5yLWMz+HStRdoebdkKsoMW/QoFp1CIzT/D6FAJVvc10Kq1vzjV\n0AV3cDvL1WiRqMpdP5gP9cdfr3w5CwtCu1m7jlgS1lhWmEtsPl1jCHc4kJGh5NXvSwVunr+GuLEn\nqzT3Ay0VQ1h8y1WvPplfPckuVJXqhWlIk1PhRSz9t4QRWglBpEwvtT1W0UTkyKHmbalgOiDZv2fE\nXJ3DW0ud5nknrwBgSjne37PJKAhOsHPvSqW+fglbaFgfZ4U2DWGbkccGL9vDtmaV+7Tv8aaorOyF\nJIoyOGGELhGmpGFVY22VA9tEM/aE3BqlDJojqTijEErn9Ubjlt+JmGb2YBtFpZLItFX6a9MIk6Vl\nPxOqbFNi0B33kI0//uIUuQIlPD0UxI/hiqpHxEQSVXiuVQScOndiXLndl+S9s0dw8pboek/zgOfD\nkTKRKTtpu7ytZnAUcDczZCaCLPp4FsiHYhPHSil9awnq/0Hgimt22aS3HhHDwxERYpV9j9MCcLcs\n3BTWNU8Do/6D7zNf1JpQZgfp28dYMv8+wFf0vweJHyM9QWSVtTfJnxyiVA5GNqK+1+OeFm0MuUDZ\nzEiJLtZ8RTQxeRKd78hN7A6SE0XkWQlVkdd0PtDfkSgN4PYP5u3VHl9iaXI3Ggk/5pc8JxXpBn2d\nlfFMjUXccsQcz/oO68vC1FwQKGMP6eAyfutcHQwT4xnLJ3f7GFepR/RZlUMY5kw1LZC3LVo7BAt+\nPdofq+4WqNj8fK1SDryJ5lOtnsk9636MIof9BMbcTrOVZZcCnwDWqqMNadhblvI+u2Fn/bbkk8ZR\ntajqQxeQjTlIk/Qn0sqW7ohmq9R1Va0x8VJUbpdOqpDX5pUSqjvmG4A/pLafljN15GLGDIJAOrF5\naqLNLCCWIDRt/Vq8CQ/Zb3noD/XXRaxp1i9dRuV4aKnqsiGIPJ18p1Ypc7w6XBjbqSyXlEAwkZDp\nD0fs+Aw+bnRf0mV5RcxfcSwq8XR8EkP3GyFBbYULjMU3I5s925n7MXFOvdA7A7BuQJS/kcOwnV2W\nA435RdPTRCKcAu7N2mFYqJqSynw9PkYZiHvyerdGH/SIIEk2klRgacFR6RMX7WmkzlqNA9CJiUJJ\nNVFHf33/Iaco5BGLeHzaAbXqE50UPur6qDm8X3SffJzg7OfCPROsn7rDLrerh3MEAMAwBHKO8OWP\n/9Drg3zMU+Ci8gAvd7xwN5jkJvsWnijGvq+iQFGruW1Nz5TYJBQBzvYNM68Sy7VkQX2w7paV6bgl\nTqPmWoY9Rw28x5d3tc33Ll8uBOf8DTlJhsmooSp0EDCGzrVDdAhikRdg1MEcvdxnGTo/QQUziicu\nDs7qVKu4siD3xAIFulArUPevhblLdzFZK6hLrvndDaVGJHKTQ3BEC+FfUSxcBru9Zs+q68v+vr3Q\nHojbe/4mpSxiO/Txb3CfjOxgkmHXAT8+AZnqsLtXt4GGriJK2qhYCqQnqrd2c7UA8NHswhs5y3VI\nofRJgdsm3i+I3X07dVWQA9kPUUWAuLrp7NYI0WM8G8CYbVIM7PiFOqnVonN8DLHf2KLr3FrI10Cq\nF8R1YkDyRrYtynn4aDDmEveoEiJkzK2d1srth/kMlT19HZ8wBcshB7wqGaK4iqTcYc2TAtrHIFrb\nkOiba0MltrD2a6FN3L56mAaC9sdE9GgddswyMxPslJKf4vYiUrEJM9ak2iIGStQNARgz5GZbgqHi\nztKxBehXNVip51QIvG4Nd+W9DMLisN3TZ+RiNhGD+8UT0YiBj6wyi2zly7VjvZZfCcj1ppTMlhr0\nwkot+arkI5m9h7DLKeZiwE08J4ZgsQUHKgsBvOvoP2fI2hSGDflo2MkPMGZvQX24ImlILgqOXyaX\nShJIUKW0UDieWhVmL93wlLTMUBwdsfewaivCyJKQKfscIREn1SB/oRFuE6P/hDOX/ZnbdyC/Nlsr\nERhW5vy/l5HSkT2kUE25JQP8Nl1Xqpq5l+karPIbn8Gzm5Uhh+QK20h2YSRKGPZBnBnVEDAVMKou\n9yaGyHzmC4QWCGD+KyoDyy+M6nr+A7kE7gwLs8WA2qhIXLAXWeD90DlltyuC5sVH2l2zTxiYvlCe\ngC4jJDZ8NNgV5AW08ZTikX1hry9T51ed8ml5SwN2LITtnLE0NqioPnLWcerNGNKmVjL/u4+cltmg\nsz4C0u1s/0wGVpPjBJ7rOu+L63X4TTk/eo74MMDOojgQsVbT1PyC/sODp/ah312gqNF3EpzhYaho\nJyjniKIjtput42zIYaB5V1FiiF+PtVpsHGz68ufnpL0Efgu8qomYWR7ZMxpkoPE0/bTyrhpnYNeO\nKvDvw+I6jmPSrghVuCfISNXuTTgkIOuXzM7+LSXvePREoxGdNRbUchxzd+dzCwvTUI3Z9mn7fwe6\n5Y5ue7uWu628QVcE3h12wUu/Hr7qmGHxGo5yNHuENl3XfTrw5eQJYfE6ryK+/NQbjl0sp2e4RV+d\nKfBIIrr5nOIZ7QqjFyqxP5Aqb48PhENq+SpL5YCaK9fZ5wkR7XBbUeXzLPmOtlGLUiM8KCACtcSh\nz8qOOy4Z7KhVe3vY03v2vlRKXqKyw4z/S609Tw4bbFvcdFb03MR4uC8xtMCHUpvFiSeFtdrumPbj\nccz5aZmyOkNIh5Ji4/yqJBwI/sGs4RxsrUZd/U7JQ5p91iZlXeXjmPGCax7t8iW9QMFnHCQmd6QZ\nmwPkhEcfyC7m2QgnzJrLW7cNlmBosh05ES1q5i0TwQhiKDOlPso2OPQ/+snTe6/ix9ogmpIPsWSe\nBvYWzGSre9mB2N8JgVupxZgebcwqjBtEyjyrxh3icjusg/k2AbESdy+3QS+4YEkk7sMBRhVmplrS\nRAFxxUus7iU+7HDDbF5nfGkxWo+gUNEX9ekV4nx1fn2h7BBR56noiSDtc+uIYRMSlXavQrFuNu85\nBH1KGiqwyuqPjE++pzr4Q0DQhUyxCHkApwrjzCb2IB3RdV0EG0MInJtSAiAPqP557BcmhFnJOgwj\n0LFt6J3U49jy9v64ox0E5WIzGLQla1jH0E71LGsitpxRme3YVRVmS1kMmc4GKYJqGCuyVBEx5mmg\nQY8nd9StpNP+3ZXt7L393AgKYZ1TMlpCehh2hDtwrtnkyITS/O88IbfFC/LnhpOcU82Ux1NZBF+k\negJhybklZfVgJ27pSIN0W7t0IWKujXNFOcUbBb2/x+cA7ip0DnRajd3Um8O3MJ5AZ+9nagLo1LDa\nEfsXxvomwfY5cSB91/M6AOjlGwjQ8YE89a8bh/2lNaOoqIe1XmLnsgZLd10ho4gwOtFkW6aU15rj\nypgbIlfPSZADZ/3ohVei8JF4V+OtPCz42ZPwE7kl3EJcLhhYUeoPnU20RPdlmtYblrLyct8MveJy\nMRDwoWLH0ZQi0t+g08O86Ic11sY53HYP1s0wspgGbYOFrapJy+9oHE3zIyd5E1bUdVpEGIds4Kuj\n0uUL2HKZXa2jNc9RhIuNAWiemFtt/WFZqOSuBlikQmGLxZRYqN7UcB1t3JtwI5qW7wQ//RLTWcCa\n7G46d4MhXlcZ6/M4qLuu1zZBocxgPkcxG8LgugkF3bh/bwhEGW3gH7fbfn1CSnY6+BXe418KrB7q\nnkD+EsY0qK1gRHQB3MBdEat+4h6niMV5tOTKnXYWQaE5NCHTqWN/fYYzdUVWTCmJ1XjSIS8EqKlm\nkz/8fWKQo2kgttyqrFPXgbTl+3WzSIQCyIs6zzER/00ZUmw6Y4FGhBWvULSyXm9cbg/DiUxYYXs4\n7YQfpxNB4CDm+5NRFJHGblpvOxXJD647MpBHwdnrEiXdtax6l6SN6NRyXOyCpfqwAU/rb/0kQXrt\nTCebSuMJwUc4clpgoUiFXCOfwfIna7ltowHrXmjZuGvusC2HUl5dqzhXNLSaRWKYGdP37B7qdAIL\nkTyZfui8BCn6HZ/cTgjMVdVwRujQs6gmJGF5bhNY0h5V2sC/hdeyEZt4dWyPE+vwM/loG+kQNTMW\nfmOhK/8mhSAm5UiPQkeK+Xz9gh5v7Arbnc723uGQH0A04/YYpdLVIr5uua20zYtLKDKwUTtMmpVX\n5/+8fStIFNgXTtMw776GB7BOjQtAsk/wz7SgW1cEHuZiI+pqA8GUyJpJxhT+SAridLOuxgLSYAJP\nDDU9Zqn2QPZOtPhGSomnRTPmvBxvW6uobes8Zg4biUXSSpCx6fFAhP46k6Ft9maWSTBtTGtaWhv7\n/x984FpLfea/6T4YMue++cYpDVv0zPPvhAvGIWaYMtuoMRipJH9myRI/IAKKIVE4VHmHDocRQbzC\ny8nJ3uUZk+DGiwDuSrtOf4gsvdRx0VeajqNrZ2JfCeyygg0XDPgLtz6Fr/ldXYin9Ypf84zBqoTJ\nv2kx6dFO4aToIvql2oA1KahBMmnUJgveRnejMmVeWKa+3FPEWP+1bU9cSrwIZUNVnpBp1u69nVeb\nK8glwgT90Y5NIBtxdeZqu6xj4n8STDaUPkfUXN3XDvuqTdLFk76WEK4jMf0/qZ2S9UMEBKVU3L4+\n1CSjea0sCvTqgmy9W/70Foxj/PHXwCQrWqJ+BuLYlE1q4FWJtFwJqTh5o7l8KfjJNeEBJIM+rBUx\nzCYHzj77+SNH9IRoI9sMaIjlUq4SE6MT2/JWSuGLCTG2ka0PaiNtMH/mYd57gc3hZ8LfoR1Z3pzi\n/5RYm/lnxjR3+7IhkpwpkcoBATIttmfnhfMLI8swFFFEYmffluqxsqm0+L0uq95xdFuJeKTcSMuX\nSnIG3GcbMVzHrfcuGpmYR/Jp6r2gseKOBZUuvJ1u+cbceIzaJ+tM4BJJpSWTK+4IelZsUrwXYuBV\nZVsbIXgdAgM8TsQnDrevJ0Jk9DDBpftxR14Y0p20hPYr1HHenjIPPWFWBNH+MfLSs0JSL61btmMv\nhc7RIV3hBudJvrrKILeA9XgwEH4bn3i8LygR4VE6hm5rYxS/x0A073xPDUCju6y4q/nrsxxOYSJZ\nCoTT3rAM75hg67WOPat1KUXYG3fGFF9TZA1kd8DOKauM1IOMT2ftRg/yMfzKpAeaMfy9xInCoLN3\nvJ9u1BSHtntYzSwPFTwVnuwNovtv2IDSKnASzoDjdsgrcuwhDT0NTmmxnHmVKHoYRJZe7EZFD19F\nnMQvGa1BHPc2yo/uX8GLsxKY4V91wxZX3YUKYEcGknnZn1QTBBZU9RDZrWqJvPhP4zjVsGMjUVPT\n+S2vw19/WLaFSQLYWIvFBt5Fkd8u8p1g56Syb5rQcQ1HLEl1RIRz2Q=="
                                            .getBytes(), Base64.DEFAULT));
                            defaultRiskConfig = new JSONObject(new String(decoded));
                        } else {
                            defaultRiskConfig = null;
                        }
                        RiskConfig parsedConfig = DeviceFlags.parseRiskConfig(defaultRiskConfig, deviceRiskConfig, false);
                        DeviceFlags.riskResult = DeviceFlags.checkRisk(context, parsedConfig);
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
            }).start();
            if (livenessConfig.has("liveness_type")) {
                livenessType = livenessConfig.optInt("liveness_type");
            }
            // White balance and exposure are each turned on only when their new_*_open field is 1.
            // Their info objects are saved as JSON text, or as an empty string when absent, which
            // initSession reads as "use the defaults".
            if (livenessConfig.has("new_whitebalance_open")) {
                int whiteBalanceOpen = livenessConfig.optInt("new_whitebalance_open", 0);
                ScreenFileUtil.put(context, "white_balance_status", Boolean.valueOf(whiteBalanceOpen == 1));
            } else {
                ScreenFileUtil.put(context, "white_balance_status", Boolean.FALSE);
            }
            String whiteBalanceInfo;
            if (livenessConfig.has("white_balance")) {
                whiteBalanceInfo = livenessConfig.optJSONObject("white_balance").toString();
            } else {
                whiteBalanceInfo = "";
            }
            ScreenFileUtil.put(context, "white_balance_info", whiteBalanceInfo);
            if (livenessConfig.has("new_exposure_open")) {
                int exposureOpen = livenessConfig.optInt("new_exposure_open", 0);
                ScreenFileUtil.put(context, "exposure_status", Boolean.valueOf(exposureOpen == 1));
            } else {
                ScreenFileUtil.put(context, "exposure_status", Boolean.FALSE);
            }
            String exposureInfo;
            if (livenessConfig.has("exposure")) {
                exposureInfo = livenessConfig.optJSONObject("exposure").toString();
            } else {
                exposureInfo = "";
            }
            ScreenFileUtil.put(context, "exposure_info", exposureInfo);
            // The video key falls back to an empty string, and the whole liveness_config is also
            // stored as JSON text.
            encryptVideoKey = livenessConfig.optString("encrypt_liveness_video_key", "");
            ScreenFileUtil.put(context, "megvii_liveness_config", livenessConfig.toString());
            return true;
        }
        notifyResult(ErrorCode.ILLEGAL_PARAMETER.getOutsideCode(), String.format(ErrorCode.ILLEGAL_PARAMETER.getMessage(), "configData"));
        return false;
    }

    /**
     * Reads the field into a local first, so the null check and the cancel act on the same Timer;
     * this method is called from both timer tasks and response threads.
     */
    public final void cancelTimeoutTimer() {
        Timer current = timeoutTimer;
        if (current != null) {
            current.cancel();
            timeoutTimer = null;
        }
    }

    /**
     * Builds a new LiveDetectSession from the stored server config and the caller's config,
     * creates the native detector and opens the camera. It also pre-sets the stage-ready flags
     * under sessionData.lock, which the session reads later. It replaces any earlier sessionData.
     */
    public final void initSession(String key) {
        // The session's bizToken field is given the video encryption key from liveness_config, not
        // the request's biz token.
        sessionParams.bizToken = encryptVideoKey;
        sessionParams.key = key;
        sessionParams.licenseType = baseConfig.licenseType;
        if (!Constant.IS_PRIVATE) {
            // A negative session timeout becomes 5, while 0 is kept as it is.
            sessionParams.timeout = liveConfig.sessionTimeout < 0 ? 5 : liveConfig.sessionTimeout;
            sessionParams.host = liveConfig.host;
            sessionParams.mode = liveConfig.mode;
        }

        sessionData = new LiveDetectSession();
        sessionData.networkClient = networkClient;
        sessionData.sessionContext = new SessionContext(context);
        // Both queues have a capacity of one, so the session passes at most one pending item in
        // each direction.
        sessionData.inputQueue = new LinkedBlockingDeque<>(1);
        sessionData.outputQueue = new LinkedBlockingDeque<>(1);
        sessionData.frameBuffer = new DetectResult();
        sessionData.appContext = context;
        sessionData.extraParams = new HashMap<>();
        File files = context.getFilesDir();
        // The .tempfiles video directory is deleted and created again, so each session starts with
        // an empty directory.
        File tempFile = new File(files, ".tempfiles");
        if (tempFile.exists()) {
            VideoMerger.deleteDir(tempFile);
        }
        tempFile.mkdirs();
        sessionData.init();
        sessionData.isPrivate = Constant.IS_PRIVATE;
        sessionData.sessionParams = InstanceHolder.instance.sessionParams;
        sessionData.videoPath = tempFile.getAbsolutePath();

        sessionData.sessionContext.session = sessionData;
        sessionData.settings = VideoMerger.loadSettings(context);
        sessionData.serverConfig = VideoMerger.loadServerConfig(context);
        sessionData.storageMode = sessionData.serverConfig.storageMode;
        sessionData.recordVideo = sessionData.isPrivate || sessionData.serverConfig.recordVideo;
        sessionData.recordAudio = sessionData.isPrivate || sessionData.serverConfig.recordAudio;
        sessionData.videoMode = sessionData.serverConfig.cameraMode;
        sessionData.audioMode = sessionData.serverConfig.audioMode;
        // The condition holds exactly when videoMode is 0: for 0 the first part is true as well,
        // and for 1 or 2 the final check fails, so only mode 0 marks the video stage ready at this
        // point.
        if ((sessionData.videoMode != 1 || sessionData.audioMode <= 0) && sessionData.videoMode == 0) {
            synchronized (sessionData.lock) {
                sessionData.videoStageReady.set(true);
            }
        }
        sessionData.networkMode = sessionData.serverConfig.networkMode;
        sessionData.faceMode = sessionData.serverConfig.faceMode;
        // Liveness type 7 forces face mode 3 whatever the server config says.
        if (sessionData.serverConfig.livenessType == 7) {
            sessionData.faceMode = 3;
        }
        sessionData.frameTimeout = sessionData.serverConfig.frameTimeout;
        sessionData.faceMinSize = sessionData.serverConfig.faceMinSize;
        sessionData.livenessType = sessionData.serverConfig.livenessType;
        sessionData.sdkVersion = sessionData.serverConfig.sdkVersion;
        sessionData.orientation = sessionData.serverConfig.orientation;
        sessionData.startDelay = sessionData.serverConfig.startDelay;
        sessionData.detectTimeout = sessionData.serverConfig.detectTimeout;
        sessionData.version = "liveness-sdk";
        sessionData.initFlags();
        sessionData.whiteBalance = VideoMerger.isWhiteBalance(context);
        sessionData.exposure = VideoMerger.isOpenExposure(context);
        // The frame sequence is the second element of frame_sequence, taken from the white-balance
        // info when white balance is on and from the exposure info otherwise; e.g. [5,12] gives
        // 12. A missing value, missing info or bad JSON keeps the default 10.
        int framSequence = 10;
        if (sessionData.whiteBalance) {
            String data = (String) ScreenFileUtil.get(context, "white_balance_info", "");
            if (!TextUtils.isEmpty(data)) {
                try {
                    JSONObject infoJson = new JSONObject(data);
                    JSONArray json = infoJson.getJSONArray("frame_sequence");
                    framSequence = json.optInt(1, 10);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } else {
            String exposureInfo = (String) ScreenFileUtil.get(context, "exposure_info", "");
            if (!TextUtils.isEmpty(exposureInfo)) {
                try {
                    JSONObject infoJson = new JSONObject(exposureInfo);
                    JSONArray json = infoJson.getJSONArray("frame_sequence");
                    framSequence = json.optInt(1, 10);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        sessionData.frameSequence = framSequence;

        // all_frame defaults to 25 with white balance and 20 with exposure, both when the info is
        // missing and when the field is absent.
        int threshold = 25;
        int allFrame = 25;

        if (sessionData.whiteBalance) {
            String mWriteExposureInfo = (String) ScreenFileUtil.get(context, "white_balance_info", "");
            if (!TextUtils.isEmpty(mWriteExposureInfo)) {
                try {
                    JSONObject object = new JSONObject(mWriteExposureInfo);
                    allFrame = object.optInt("all_frame", 25);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } else {
            allFrame = 20;
            String mWriteExposureInfo = (String) ScreenFileUtil.get(context, "exposure_info", "");
            if (!TextUtils.isEmpty(mWriteExposureInfo)) {
                try {
                    JSONObject object = new JSONObject(mWriteExposureInfo);
                    allFrame = object.optInt("all_frame", 20);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        sessionData.allFrameCount = allFrame;

        // trend comes from the same info object as the other values, with 0 as the default.
        int trend = 0;

        if (sessionData.whiteBalance) {
            String mWriteExposureInfo = (String) ScreenFileUtil.get(context, "white_balance_info", "");
            if (!TextUtils.isEmpty(mWriteExposureInfo)) {
                try {
                    JSONObject object = new JSONObject(mWriteExposureInfo);
                    trend = object.optInt("trend", 0);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } else {
            String mWriteExposureInfo = (String) ScreenFileUtil.get(context, "exposure_info", "");
            if (!TextUtils.isEmpty(mWriteExposureInfo)) {
                try {
                    JSONObject object = new JSONObject(mWriteExposureInfo);
                    trend = object.optInt("trend", 0);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        sessionData.trend = trend;

        // The threshold default depends on the branch and on whether info exists: white balance
        // gives 25 with no info but 10 when the info lacks a threshold, while exposure gives 30 in
        // both cases.
        if (sessionData.whiteBalance) {
            String mWriteExposureInfo = (String) ScreenFileUtil.get(context, "white_balance_info", "");
            if (!TextUtils.isEmpty(mWriteExposureInfo)) {
                try {
                    JSONObject object = new JSONObject(mWriteExposureInfo);
                    threshold = object.optInt("threshold", 10);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } else {
            String mWriteExposureInfo = (String) ScreenFileUtil.get(context, "exposure_info", "");
            threshold = 30;
            if (!TextUtils.isEmpty(mWriteExposureInfo)) {
                try {
                    JSONObject object = new JSONObject(mWriteExposureInfo);
                    threshold = object.optInt("threshold", 30);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        sessionData.threshold = threshold;

        // Only audio play mode 2 keeps a play time. A positive licenseType, read here as
        // milliseconds, replaces the server value, e.g. 4500 gives 4, and a server action count
        // above 1 sets it back to 0. Every other mode gives 0.
        int audioTime = sessionData.sessionParams.licenseType;
        int audioPlayTime = sessionData.serverConfig.audioPlayTime;
        int mode = sessionData.serverConfig.audioPlayMode;
        if (mode == 2) {
            if (audioTime > 0) {
                audioPlayTime = audioTime / 1000;
            }
            if (sessionData.serverConfig.actionCount > 1) {
                audioPlayTime = 0;
            }
        } else {
            audioPlayTime = 0;
        }
        sessionData.audioPlayTime = audioPlayTime;

        sessionData.hasPermission = ScreenFileUtil.hasStoragePermission(context);
        sessionData.fallbackEnabled = sessionData.serverConfig.fallbackEnabled;
        int[] seq = sessionData.getSequence();
        // Liveness type 5 always uses one color; the other types use the server's color count.
        int colorCount = sessionData.livenessType == 5 ? 1 : sessionData.serverConfig.colorCount;

        // The native detector must be loaded before NativeDetector is built; init gets the
        // liveness type by index into LiveType, so the server's type must be a valid ordinal.
        DetectorLoader.instance.load();
        sessionData.detector = new NativeDetector();
        boolean ret = sessionData.detector.init(//算法初始化
                LiveType.values()[sessionData.livenessType],
                sessionData.audioPlayTime,
                sessionData.faceMinSize,
                colorCount,
                sessionData.serverConfig.actionTimeout,
                sessionData.serverConfig.actionCount,
                seq,
                sessionData.serverConfig.qualityCheckEnabled,
                VideoMerger.loadResource(context, ResourceType.RECT),
                VideoMerger.loadResource(context, ResourceType.LMK),
                VideoMerger.loadResource(context, ResourceType.ACTION),
                sessionData.sessionParams.key,
                VideoMerger.getDeviceId(context),
                sessionData.orientation,
                sessionData.startTime,
                sessionData.detectTimeout,
                sessionData.serverConfig.blurThreshold,
                sessionData.serverConfig.brightnessThreshold,
                sessionData.serverConfig.yawThreshold,
                sessionData.serverConfig.pitchThreshold,
                sessionData.serverConfig.eyeThreshold,
                sessionData.serverConfig.mouthThreshold,
                "",
                sessionData.serverConfig.occlusionThreshold,
                !sessionData.serverConfig.stableCheckDisabled,
                sessionData.serverConfig.integrityThreshold,
                sessionData.serverConfig.faceCenterThreshold,
                sessionData.serverConfig.minFaceRatio,
                sessionData.serverConfig.maxFaceRatio,
                sessionData.serverConfig.faceTrackFrames,
                sessionData.serverConfig.minFaceFrames,
                sessionData.serverConfig.lightCheckEnabled,
                sessionData.isPrivate);

        // Supplement flash is taken from the server config only for types 7 and 3 and is forced
        // off for the others.
        sessionData.detector.setSupplementFlash((sessionData.livenessType == 7 || sessionData.livenessType == 3) ? sessionData.serverConfig.supplementFlash : false);

        SoundConfig sconfig = sessionData.serverConfig.soundConfig;
        sessionData.detector.setSoundConfig(sconfig);

        int volume = sessionData.serverConfig.volume;
        sessionData.detector.setVolume(volume);

        // With neither white balance nor exposure on, the exposure stage is skipped and marked
        // ready; otherwise the detector's exposure handling is turned on.
        if (!sessionData.whiteBalance && !sessionData.exposure) {
            sessionData.exposureSkipped = true;
            synchronized (sessionData.lock) {
                sessionData.exposureStageReady.set(true);
            }
        } else {
            sessionData.detector.setExposureEnabled(true);
        }

        if (!sessionData.serverConfig.qualityCheckEnabled) {
            synchronized (sessionData.lock) {
                sessionData.qualityStageReady.set(true);
            }
        }
        // Type 2 with record mode 2 turns recording off and sets the storage mode to 0. Otherwise
        // any non-zero storage mode turns recording on. A missing storage permission then turns
        // both off whatever was chosen.
        sessionData.recordMode = sessionData.serverConfig.recordMode;
        if (sessionData.livenessType == 2) {
            if (sessionData.recordMode == 2) {
                sessionData.storageMode = 0;
                sessionData.needRecord = false;
            } else {
                if (sessionData.storageMode != 0) {
                    sessionData.needRecord = true;
                }
            }
        } else {
            if (sessionData.storageMode != 0) {
                sessionData.needRecord = true;
            }
        }

        if (!sessionData.hasPermission) {
            sessionData.needRecord = false;
            sessionData.storageMode = 0;
        }

        // The record stage starts ready unless this is type 2 with a record mode other than 1.
        if (sessionData.recordMode == 1 || sessionData.livenessType != 2) {
            synchronized (sessionData.lock) {
                sessionData.recordStageReady.set(true);
            }
        }

        // The recorder is set up before the distance or action flow starts; type 7 starts the
        // distance flow and all other types start the action flow.
        sessionData.initRecorder();

        if (sessionData.livenessType == 7) {
            sessionData.startDistance();
        } else {
            sessionData.startAction();
        }
        // The video size follows the camera context, and width and height are swapped when the
        // server asks, e.g. 640x480 becomes 480 wide by 640 high.
        sessionData.videoWidth = sessionData.sessionContext.width;
        sessionData.videoHeight = sessionData.sessionContext.height;
        if (sessionData.serverConfig.swapVideoSize) {
            sessionData.videoHeight = sessionData.sessionContext.width;
            sessionData.videoWidth = sessionData.sessionContext.height;
        }

        sessionData.setRotation(sessionData.serverConfig.rotation);

        // Marks as ready the stages each liveness type starts with: type 2 gets flash, video and
        // action; type 5 gets video; type 3 gets flash, video and distance; type 7 gets distance.
        if (sessionData.livenessType == 2) {
            synchronized (sessionData.lock) {
                sessionData.flashStageReady.set(true);
                sessionData.videoStageReady.set(true);
                sessionData.actionStageReady.set(true);
            }
        } else {
            if (sessionData.livenessType == 5) {
                synchronized (sessionData.lock) {
                    sessionData.videoStageReady.set(true);
                }
            } else {
                if (sessionData.livenessType == 3) {
                    synchronized (sessionData.lock) {
                        sessionData.flashStageReady.set(true);
                        sessionData.videoStageReady.set(true);
                        sessionData.distanceStageReady.set(true);
                    }
                } else if (sessionData.livenessType == 7) {
                    synchronized (sessionData.lock) {
                        sessionData.distanceStageReady.set(true);
                    }
                }
            }
        }

        ServerConfig config = sessionData.serverConfig;
        StatusInfo info = new StatusInfo();
        info.livenessMode = DetectionMode.valueOf(sessionData.livenessType);
        float sc = config.faceScale;
        ShowMode showMode = ShowMode.values()[sessionData.faceMode];

        sessionData.statusInfo = info;
        // A camera open failure is only printed, so the session goes on and the failure shows up
        // later, in the session.
        try {
            sessionData.sessionContext.camera.open(sessionData.sessionContext.cameraId, sessionData.sessionContext.contextRef.get().getApplicationContext(), sessionData.sessionContext.session);
        } catch (Exception e) {
            e.printStackTrace();
        }

        config = sessionData.serverConfig;
        // Sensor monitoring is reached by reflection through OrientationHelper's Method handles:
        // init gets the context, the two enable flags and the interval, then start gets the
        // listener. A missing method is skipped, and any invoke error is swallowed.
        if(config.motionDetectEnabled || config.lightDetectEnabled) {
            int ref = config.sensorInterval;
            Context appContext = sessionData.appContext;
            OrientationHelper helper = new OrientationHelper(appContext);
            sessionData.orientationHelper = helper;
            try {
                Method initMethod = helper.initMethod;
                if (initMethod != null) {
                    initMethod.invoke(helper.target, appContext, config.lightDetectEnabled, config.motionDetectEnabled, ref);
                }
            } catch (Throwable e) {}
            OrientationHelper current = sessionData.orientationHelper;
            try {
                Method startMethod = current.startMethod;
                if (startMethod != null) {
                    startMethod.invoke(current.target, current.listener);
                }
            } catch (Throwable e) {}
        }
        // The USB monitor class is looked up by name at runtime, so a build without it throws
        // ClassNotFoundException, which is swallowed, and the session starts without it.
        if(DeviceFlags.usbMonitorEnabled) {
            Context appContext = sessionData.appContext;
            try {
                Class.forName("com.megvii.safe.UsbMonitorCtrl").getMethod("startMonitoring", Context.class)
                        .invoke(null, appContext);
            } catch (Throwable e) {}
        }
    }

}
