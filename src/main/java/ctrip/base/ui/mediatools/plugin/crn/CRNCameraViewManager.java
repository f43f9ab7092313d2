/*
 * Bridges a native camera view into React Native. The camera settings arrive as one JSON string
 * prop and are parsed into CTCameraParams. Commands sent from JS by name are forwarded to the
 * delegate, which calls the command methods below, and each of those passes its parsed argument to
 * the view. createViewInstance attaches four callbacks to each new view, and each one turns a
 * camera result into a direct event through sendRNEvent, aimed at that view's tag.
 * onDropViewInstance releases the view before the base class's own drop handling.
 */
package ctrip.base.ui.mediatools.plugin.crn;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeMap;
import com.facebook.react.common.MapBuilder;
import com.facebook.react.module.annotations.ReactModule;
import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.UIManagerHelper;
import com.facebook.react.uimanager.ViewManagerDelegate;
import com.facebook.react.uimanager.annotations.ReactProp;
import com.facebook.react.uimanager.events.EventDispatcher;
import com.facebook.react.viewmanagers.CRNCameraViewManagerDelegate;
import com.facebook.react.viewmanagers.CRNCameraViewManagerInterface;

import ctrip.base.ui.mediatools.camera.CTCameraParams;
import ctrip.base.ui.mediatools.camera.CameraActionSupportModel;
import ctrip.base.ui.mediatools.camera.CameraFacing;
import ctrip.base.ui.mediatools.camera.CameraFlashMode;
import ctrip.base.ui.mediatools.camera.TakePhotoCallbackInfo;
import ctrip.base.ui.mediatools.camera.callbck.OnCameraActionSupportCallback;
import ctrip.base.ui.mediatools.camera.callbck.OnCameraPositionChangedCallback;
import ctrip.base.ui.mediatools.camera.callbck.OnFlashStateChangedCallback;
import ctrip.base.ui.mediatools.camera.callbck.TakePhotoCallback;
import ctrip.base.ui.mediatools.plugin.HybridCameraUtil;
import ctrip.base.ui.mediatools.plugin.HybridParseUtil;
import ctrip.crn.utils.ReactNativeJson;
import ctrip.foundation.ProguardKeep;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

@ReactModule(name = CRNCameraViewManager.NAME)
@ProguardKeep
public class CRNCameraViewManager extends SimpleViewManager<CRNCameraView> implements CRNCameraViewManagerInterface<CRNCameraView> {
    public static final String NAME = "CRNCameraView";
    /**
     * Built around this manager in the constructor; receiveCommand hands string-named commands to
     * it, and it calls back into the interface methods such as takePhoto and switchFlash.
     */
    private final ViewManagerDelegate<CRNCameraView> mDelegate;
    private static final String EVENT_ON_TAKE_PHOTO_CALLBACK = "onTakePhotoCallback";
    private static final String EVENT_ON_CAMERA_ACTION_SUPPORT_CALLBACK = "onCameraActionSupportCallback";
    private static final String EVENT_ON_CAMERA_POSITION_CHANGED_CALLBACK = "onCameraPositionChangedCallback";
    private static final String EVENT_ON_FLASH_STATE_CHANGED_CALLBACK = "onFlashStateChangedCallback";
    /**
     * Integer ids published by getCommandsMap; each command needs its own distinct value.
     */
    private static final int COMMAND_TAKEPHOTO_ID = 0;
    private static final int COMMAND_SWITCHFLASH_ID = 1;
    private static final int COMMAND_SWITCHCAMERA_ID = 2;
    private static final int COMMAND_VIEWAPPEAR_ID = 3;
    private static final int COMMAND_VIEWDISAPPEAR_ID = 4;

    public CRNCameraViewManager() {
        this.mDelegate = new CRNCameraViewManagerDelegate<>(this);
    }

    @ReactProp(name = "crnParamData")
    public void setCrnParamData(CRNCameraView view, String crnParamData) {
        // The whole camera config comes in as a single JSON string, which fastjson maps onto
        // CTCameraParams fields before the view receives it.
        CTCameraParams ctCameraParams = JSON.parseObject(crnParamData, CTCameraParams.class);
        view.setParams(ctCameraParams);
    }

    @Override
    public void takePhoto(CRNCameraView view, String json) {
        // The json argument is ignored; the photo result comes back later as an
        // onTakePhotoCallback event from the callback set in createViewInstance.
        view.takePhoto();
    }

    @Override
    public void switchFlash(CRNCameraView view, String json) {
        // The mode stays null when the payload cannot be parsed or has no "state" key, and the
        // view receives that null. For example, {"state":1} resolves through
        // getCameraFlashModeByState(1).
        CameraFlashMode cameraFlashMode = null;
        JSONObject data = HybridParseUtil.convertJSONObject(json);
        if (data != null && data.has("state"))
            cameraFlashMode = CameraFlashMode.getCameraFlashModeByState(data.optInt("state"));
        view.switchFlash(cameraFlashMode);
    }

    @Override
    public void switchCamera(CRNCameraView view, String json) {
        // Works like switchFlash: {"position":1} resolves through getCameraFacingBgPosition(1),
        // and a missing key or unparsable json passes null to the view.
        CameraFacing cameraFacing = null;
        JSONObject data = HybridParseUtil.convertJSONObject(json);
        if (data != null && data.has("position"))
            cameraFacing = CameraFacing.getCameraFacingBgPosition(data.optInt("position"));
        view.switchCamera(cameraFacing);
    }

    @Override
    public void viewAppear(CRNCameraView view, String json) {
        // JS visibility signals drive the camera lifecycle: viewAppear maps to onResume, and
        // viewDisappear below maps to onStop.
        view.onResume();
    }

    @Override
    public void viewDisappear(CRNCameraView view, String json) {
        view.onStop();
    }

    @Override
    public String getName() {
        return NAME;
    }

    @Override    //注册reactMethod可以调用的方法
    public Map<String, Integer> getCommandsMap() {
        // Double-brace initialisation builds a fresh anonymous HashMap subclass on every call; its
        // keys are the command names JS uses and its values are the ids above.
        return new HashMap<String, Integer>() {{
            put("takePhoto", COMMAND_TAKEPHOTO_ID);
            put("switchFlash", COMMAND_SWITCHFLASH_ID);
            put("switchCamera", COMMAND_SWITCHCAMERA_ID);
            put("viewAppear", COMMAND_VIEWAPPEAR_ID);
            put("viewDisappear", COMMAND_VIEWDISAPPEAR_ID);
        }};
    }

    @Override
    public void receiveCommand(CRNCameraView root, String commandId, ReadableArray args) {
        // The commandId arrives as a string name, not an integer id, and the delegate picks the
        // matching method.
        mDelegate.receiveCommand(root, commandId, args);
    }

    @Override
    public Map getExportedCustomDirectEventTypeConstants() {
        // Each event is registered as a direct event whose registrationName is the same as its
        // name, so a JS prop with that name, e.g. onTakePhotoCallback, receives it.
        return MapBuilder.of(
                EVENT_ON_TAKE_PHOTO_CALLBACK, MapBuilder.of("registrationName", EVENT_ON_TAKE_PHOTO_CALLBACK),
                EVENT_ON_CAMERA_ACTION_SUPPORT_CALLBACK, MapBuilder.of("registrationName", EVENT_ON_CAMERA_ACTION_SUPPORT_CALLBACK),
                EVENT_ON_CAMERA_POSITION_CHANGED_CALLBACK, MapBuilder.of("registrationName", EVENT_ON_CAMERA_POSITION_CHANGED_CALLBACK),
                EVENT_ON_FLASH_STATE_CHANGED_CALLBACK, MapBuilder.of("registrationName", EVENT_ON_FLASH_STATE_CHANGED_CALLBACK));
    }

    @Override
    protected CRNCameraView createViewInstance(ThemedReactContext reactContext) {
        CRNCameraView cameraView = new CRNCameraView(reactContext);
        // Each callback captures cameraView, so sendRNEvent addresses the event to that view's tag
        // and surface.
        cameraView.setOnCameraActionSupportCallback(new OnCameraActionSupportCallback() {
            @Override
            public void onCameraActionSupportResult(CameraActionSupportModel cameraActionSupport) {
                // The support model goes first to a JSONObject and then to a WritableMap that JS
                // can read.
                sendRNEvent(cameraView, EVENT_ON_CAMERA_ACTION_SUPPORT_CALLBACK, ReactNativeJson.convertJsonToMap(HybridCameraUtil.convertJSONObject(cameraActionSupport)));
            }
        });
        cameraView.setOnCameraPositionChangedCallback(new OnCameraPositionChangedCallback() {
            @Override
            public void onCameraPositionChanged(CameraFacing cameraFacing) {
                WritableNativeMap map = null;
                // A null facing leaves map null, so no event is sent; otherwise the payload is
                // {"position": n}.
                if (cameraFacing != null) {
                    map = new WritableNativeMap();
                    map.putInt("position", cameraFacing.getPosition());
                }
                if (map != null)
                    sendRNEvent(cameraView, EVENT_ON_CAMERA_POSITION_CHANGED_CALLBACK, map);
            }
        });
        cameraView.setOnFlashStateChangedCallback(new OnFlashStateChangedCallback() {
            @Override
            public void onFlashStateChanged(CameraFlashMode flashMode) {
                WritableNativeMap map = null;
                // Same pattern as the position callback: a null mode sends nothing, otherwise the
                // payload is {"state": n}.
                if (flashMode != null) {
                    map = new WritableNativeMap();
                    map.putInt("state", flashMode.getState());
                }
                if (map != null)
                    sendRNEvent(cameraView, EVENT_ON_FLASH_STATE_CHANGED_CALLBACK, map);
            }
        });
        cameraView.setTakePhotoCallback(new TakePhotoCallback() {
            @Override
            public void onTakePictureResult(TakePhotoCallbackInfo takePhotoCallbackInfo) {
                // The photo info is converted to a JSON result and then to a WritableMap before it
                // is dispatched.
                sendRNEvent(cameraView, EVENT_ON_TAKE_PHOTO_CALLBACK, ReactNativeJson.convertJsonToMap(HybridCameraUtil.toCameraTakePhotoResult(takePhotoCallbackInfo)));
            }
        });
        return cameraView;
    }

    @Override
    public void onDropViewInstance(CRNCameraView cameraView) {
        // Releases the camera's resources before the base class finishes dropping the view.
        if (cameraView != null)
            cameraView.release();
        super.onDropViewInstance(cameraView);
    }

    // 发送RN事件
    private void sendRNEvent(CRNCameraView cameraView, String event, WritableMap data) {
        // Events are sent only when the view's context is a ThemedReactContext; any other context
        // drops them silently. The surface id comes from the context, the dispatcher is looked up
        // by the view tag, and the event is also dropped when no dispatcher is found.
        Context context = cameraView.getContext();
        if (context instanceof ThemedReactContext) {
            ThemedReactContext reactContext = (ThemedReactContext) context;
            int surfaceId = UIManagerHelper.getSurfaceId(reactContext);
            int viewId = cameraView.getId();
            OnCRNCallbackEvent crnCallbackEvent = new OnCRNCallbackEvent(surfaceId, viewId, event, data);
            EventDispatcher eventDispatcher = UIManagerHelper.getEventDispatcherForReactTag(reactContext, viewId);
            if (eventDispatcher != null)
                eventDispatcher.dispatchEvent(crnCallbackEvent);
        }
    }
}
