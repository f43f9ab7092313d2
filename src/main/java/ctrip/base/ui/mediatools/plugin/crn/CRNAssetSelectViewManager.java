/*
 * React Native view manager for the asset selector view: it creates the view, accepts its JSON
 * parameter prop, exposes a forbiddenScroll command, and sends two direct events back to
 * JavaScript. Setting the crnParamData prop parses the JSON and converts it through
 * HybridAssetSelectUtil. It then installs the resulting selector params with callbacks that turn
 * each click or scroll-direction JSON into a map and dispatch it for this view. String commands go
 * through a generated delegate built around this manager, and dropped views are torn down before
 * the base class handles them.
 */
package ctrip.base.ui.mediatools.plugin.crn;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.common.MapBuilder;
import com.facebook.react.module.annotations.ReactModule;
import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.UIManagerHelper;
import com.facebook.react.uimanager.ViewManagerDelegate;
import com.facebook.react.uimanager.annotations.ReactProp;
import com.facebook.react.uimanager.events.EventDispatcher;
import com.facebook.react.viewmanagers.CRNAssetSelectViewManagerDelegate;
import com.facebook.react.viewmanagers.CRNAssetSelectViewManagerInterface;

import ctrip.base.ui.mediatools.plugin.HybridAssetSelectUtil;
import ctrip.base.ui.mediatools.plugin.model.HybridAssetSelectParams;
import ctrip.base.ui.mediatools.selector.model.CTMediaSelectorParams;
import ctrip.crn.utils.ReactNativeJson;
import ctrip.foundation.ProguardKeep;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

@ReactModule(name = CRNAssetSelectViewManager.NAME)
@ProguardKeep
public class CRNAssetSelectViewManager extends SimpleViewManager<CRNAssetSelectView> implements CRNAssetSelectViewManagerInterface<CRNAssetSelectView> {

    /**
     * Name by which JavaScript refers to this component; both getName and the module annotation
     * use it.
     */
    public static final String NAME = "CRNAssetSelectView";

    /**
     * Each event name also serves as its registration name, so JavaScript receives the event
     * through a prop of the same name.
     */
    private static final String EVENT_ON_SELECT_ASSET_CALLBACK = "onSelectAssetCallback";
    private static final String EVENT_ON_SELECT_ASSET_SCROLL_DIRECTION_CALLBACK = "onSelectAssetScrollDirectionCallback";

    /**
     * Created once per manager around this instance and returned by getDelegate.
     */
    private ViewManagerDelegate<CRNAssetSelectView> mDelegate;

    public CRNAssetSelectViewManager() {
        mDelegate = new CRNAssetSelectViewManagerDelegate<>(this);
    }

    @Override
    protected CRNAssetSelectView createViewInstance(ThemedReactContext reactContext) {
        return new CRNAssetSelectView(reactContext);
    }

    private static final int COMMAND_FORBIDDENSCROLL = 1;

    /**
     * Maps the command name to its numeric id for callers that send commands by number.
     */
    @Override
    public Map<String, Integer> getCommandsMap() {
        Map<String, Integer> map = new HashMap<>();
        map.put("forbiddenScroll", COMMAND_FORBIDDENSCROLL);
        return map;
    }

    @Override
    public void receiveCommand(CRNAssetSelectView view, String commandId, ReadableArray arg) {
        // String command ids go to the delegate, which was built with this manager.
        mDelegate.receiveCommand(view, commandId, arg);
    }

    @Override
    public Map getExportedCustomDirectEventTypeConstants() {
        Map<String, Map<String, String>> eventMap = new HashMap<>();
        eventMap.put(EVENT_ON_SELECT_ASSET_CALLBACK, MapBuilder.of("registrationName", EVENT_ON_SELECT_ASSET_CALLBACK));
        eventMap.put(EVENT_ON_SELECT_ASSET_SCROLL_DIRECTION_CALLBACK, MapBuilder.of("registrationName", EVENT_ON_SELECT_ASSET_SCROLL_DIRECTION_CALLBACK));
        return eventMap;
    }

    //回收
    @Override
    public void onDropViewInstance(CRNAssetSelectView view) {
        if (view != null) {
            view.onDestroy();
        }
        super.onDropViewInstance(view);
    }

    /**
     * Events are sent only when the view's context is a ThemedReactContext, which
     * createViewInstance supplies. If no dispatcher is found for the view's tag, the event is
     * dropped.
     */
    private void sendRNEvent(CRNAssetSelectView view, String eventType, WritableMap params) {
        Context context = view.getContext();
        if (context instanceof ThemedReactContext) {
            ThemedReactContext reactContext = (ThemedReactContext) context;
            int viewId = view.getId();
            OnCRNCallbackEvent callbackEvent = new OnCRNCallbackEvent(UIManagerHelper.getSurfaceId(reactContext), viewId, eventType, params);
            EventDispatcher eventDispatcher = UIManagerHelper.getEventDispatcherForReactTag(reactContext, viewId);
            if (eventDispatcher != null) {
                eventDispatcher.dispatchEvent(callbackEvent);
            }
        }
    }

    @ReactProp(name = "crnParamData")
    @Override
    public void setCrnParamData(CRNAssetSelectView view, String paramsStr) {
        // A null parse result leaves the view untouched. The two callbacks capture this view, so
        // later events are tagged with its id.
        HybridAssetSelectParams assetSelectParams = JSON.parseObject(paramsStr, HybridAssetSelectParams.class);
        if (assetSelectParams != null) {
            CTMediaSelectorParams ctMediaSelectorParams = HybridAssetSelectUtil.convertToCTMediaSelectorParams(assetSelectParams, new HybridAssetSelectUtil.HybridAssetSelectCallback() {
                @Override
                public void onMediaListItemClick(JSONObject jsonObject) {
                    sendRNEvent(view, EVENT_ON_SELECT_ASSET_CALLBACK, ReactNativeJson.convertJsonToMap(jsonObject));
                }
            }, new HybridAssetSelectUtil.HybridAssetSelectScrollDirectionCallback() {
                @Override
                public void onScrollDirectionCallback(JSONObject jsonObject) {
                    sendRNEvent(view, EVENT_ON_SELECT_ASSET_SCROLL_DIRECTION_CALLBACK, ReactNativeJson.convertJsonToMap(jsonObject));
                }
            });
            // Called even when conversion returned null, which happens when the parsed params have
            // no tab list.
            view.setParams(ctMediaSelectorParams);
        }
    }

    @Override
    public void forbiddenScroll(CRNAssetSelectView view, boolean value) {
        // The flag is passed straight to the widget.
        view.forbiddenScroll(value);
    }

    @Override
    public ViewManagerDelegate<CRNAssetSelectView> getDelegate() {
        return mDelegate;
    }

    @Override
    public String getName() {
        return NAME;
    }
}
