/*
 * Bridges the CRNVideoPlayerView React Native component to the base video player. It creates one
 * CRNCTVideoPlayerView per component, turns the crnParamData JSON prop into a CTVideoPlayerModel
 * and hands it to the view. Player callbacks, mute clicks, buffer progress and cache download
 * success are wrapped as events and routed through sendEvent to the view's event dispatcher, under
 * the names exported in getExportedCustomDirectEventTypeConstants. JS commands enter at
 * receiveCommand, the generated delegate decodes them, and most command methods parse an optional
 * JSON string before calling into the view. Views are released when React drops them.
 */
package ctrip.business.crnviews.videoplayer;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.alibaba.fastjson.JSON;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.WritableNativeMap;
import com.facebook.react.common.MapBuilder;
import com.facebook.react.module.annotations.ReactModule;
import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.UIManagerHelper;
import com.facebook.react.uimanager.ViewManagerDelegate;
import com.facebook.react.uimanager.annotations.ReactProp;
import com.facebook.react.uimanager.events.Event;
import com.facebook.react.uimanager.events.EventDispatcher;
import com.facebook.react.viewmanagers.CRNVideoPlayerViewManagerDelegate;
import com.facebook.react.viewmanagers.CRNVideoPlayerViewManagerInterface;

import ctrip.base.ui.videoplayer.externalapi.VideoPlayerLogApiProvider;
import ctrip.base.ui.videoplayer.player.CTVideoPlayerEvent;
import ctrip.base.ui.videoplayer.player.CTVideoPlayerModel;
import ctrip.base.ui.videoplayer.player.event.CTVideoPlayerMuteClickEvent;
import ctrip.base.ui.videoplayer.player.event.OnVideoPlayerProgressChangedListener;
import ctrip.base.ui.videoplayer.player.util.CTVideoPlayerMCDConfig;
import ctrip.base.ui.videoplayer.preload.download.CTVideoCacheDownloadConfig;
import ctrip.base.ui.videoplayer.preload.download.CTVideoCacheDownloadManager;
import ctrip.business.crnviews.videoplayer.event.OnVideoPlayerCacheResultCallback;
import ctrip.business.crnviews.videoplayer.event.OnVideoPlayerCallbackEvent;
import ctrip.business.crnviews.videoplayer.event.OnVideoPlayerFuncButtonClickEvent;
import ctrip.business.crnviews.videoplayer.event.OnVideoPlayerMuteButtonClickEvent;
import ctrip.business.crnviews.videoplayer.event.OnVideoPlayerPlayOrPauseEvent;
import ctrip.business.crnviews.videoplayer.event.OnVideoPlayerProgressEvent;
import ctrip.business.crnviews.videoplayer.event.OnVideoPlayerStateChangedEvent;
import ctrip.business.crnviews.videoplayer.event.OnVideoPlayerWindowModeChangeEvent;
import ctrip.foundation.ProguardKeep;
import ctrip.foundation.util.JsonUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

@ReactModule(name = CRNVideoPlayerManager.REACT_CLASS)
@ProguardKeep
public class CRNVideoPlayerManager extends SimpleViewManager<CRNCTVideoPlayerView>
        implements CRNVideoPlayerViewManagerInterface<CRNCTVideoPlayerView> {
    /**
     * Generated delegate that maps prop and command names to this class's interface methods;
     * getDelegate exposes it and receiveCommand forwards to it.
     */
    private final ViewManagerDelegate<CRNCTVideoPlayerView> mDelegate;

    /**
     * Used both by the module annotation and by getName, so one constant keeps the registered
     * component name consistent.
     */
    public static final String REACT_CLASS = "CRNVideoPlayerView";

    public CRNVideoPlayerManager() {
        mDelegate = new CRNVideoPlayerViewManagerDelegate<>(this);
    }

    @Override
    protected CRNCTVideoPlayerView createViewInstance(ThemedReactContext reactContext) {
        // The themed context is kept by the view so it can register lifecycle listeners on it
        // later.
        return new CRNCTVideoPlayerView(reactContext);
    }

    @Override
    @ReactProp(name = "crnParamData")
    public void setCrnParamData(final CRNCTVideoPlayerView ctVideoPlayer, String params) {
        // The raw prop is logged before any parsing, with null logged as an empty string. A
        // logging failure is swallowed so it cannot block the update.
        try{
            HashMap<String, String> map = new HashMap<>();
            map.put("param_data", params == null ? "" : params);
            VideoPlayerLogApiProvider.logTrace("o_platform_video_crn_param", map);
        }catch (Exception exception){

        }
        if (params == null) {
            return;
        }
        CRNVideoPlayerModel playerModel = JsonUtils.parse(params, CRNVideoPlayerModel.class);
        // A null parse result ends the update without touching the player.
        if (playerModel == null) {
            return;
        }
        // Either the prop's flag or the global config turns on following host resume and pause.
        // The view's own guard keeps repeated prop updates from adding a second listener.
        if (playerModel.followContainerLifecycle || CTVideoPlayerMCDConfig.followContainerLifecycle()) {
            ctVideoPlayer.addLifecycleListener();
        }
        CTVideoPlayerModel.Builder builder =
                new CTVideoPlayerModel.Builder();
        builder.setVideoUrl(playerModel.videoUrl);
        builder.setCoverImageUrl(playerModel.coverImageUrl);
        builder.setDescribeText(playerModel.describeText);
        builder.setFunctionEntryText(playerModel.functionEntryText);
        builder.setEntrySchemaUrl(playerModel.entrySchemaUrl);
        builder.setBizType(playerModel.bizType);
        builder.setHideLoading(playerModel.isHideLoading);
        builder.setBgColorString(playerModel.bgColorString);
        if (playerModel.isShowWifiTipsEveryTime != null)
            builder.setIsShowWifiTipsEveryTime(playerModel.isShowWifiTipsEveryTime);
        // controlStyle is a string code: "0", "1", "5" and "6" each choose a style, and any other
        // value leaves the builder's style unchanged.
        if (playerModel.controlStyle != null) {
            if ("0".equals(playerModel.controlStyle)) {
                builder.setPlayerControlStyle(CTVideoPlayerModel.PlayerControlStyleEnum.NOMAL_STYLE);
            } else if ("1".equals(playerModel.controlStyle)) {
                builder.setPlayerControlStyle(CTVideoPlayerModel.PlayerControlStyleEnum.NO_VIDEO_TIEM_STYLE);
            } else if ("5".equals(playerModel.controlStyle)) {
                builder.setPlayerControlStyle(CTVideoPlayerModel.PlayerControlStyleEnum.CONTROL_STYLE_SIMPLE);
            } else if ("6".equals(playerModel.controlStyle)) {
                builder.setPlayerControlStyle(CTVideoPlayerModel.PlayerControlStyleEnum.CONTROL_STYLE_BARE);
            }
        }
        // Unlike controlStyle, a present controlStyleInEmbed always calls the setter: "1" gives
        // ONLY_PROGRESS_STYLE, and any other code passes null.
        if (playerModel.controlStyleInEmbed != null) {
            CTVideoPlayerModel.PlayerControlStyleInEmbedEnum playerControlStyleInEmbed = null;
            if ("1".equals(playerModel.controlStyleInEmbed)) {
                playerControlStyleInEmbed = CTVideoPlayerModel.PlayerControlStyleInEmbedEnum.ONLY_PROGRESS_STYLE;
            }
            builder.setPlayerControlStyleInEmbed(playerControlStyleInEmbed);
        }

        if (playerModel.isNotLooping != null)
            builder.setIsNotLooping(playerModel.isNotLooping);
        if (playerModel.isFullScreenEmbed != null)
            builder.setIsFullScreenEmbed(playerModel.isFullScreenEmbed);
        if (playerModel.isShowOperationMenuFirstIn != null)
            builder.setIsShowOperationMenuFirstIn(playerModel.isShowOperationMenuFirstIn);
        if (playerModel.topOffsetY != null)
            builder.setTopOffsetY(playerModel.topOffsetY);
        if(playerModel.isOffsetStatusBarInFullScreenAndroid != null){
            builder.setIsOffsetStatusBarInFullScreen(playerModel.isOffsetStatusBarInFullScreenAndroid);
        }
        // A cacheType of "1" selects ONLINE_CACHE and any other present value selects
        // ONLINE_NO_CACHE. An absent value leaves the builder's default.
        if (playerModel.cacheType != null) {
            CTVideoPlayerModel.CacheTypeEnum cacheTypeEnum = CTVideoPlayerModel.CacheTypeEnum.ONLINE_NO_CACHE;
            if ("1".equals(playerModel.cacheType)) {
                cacheTypeEnum = CTVideoPlayerModel.CacheTypeEnum.ONLINE_CACHE;
            }
            builder.setCacheType(cacheTypeEnum);
        }
        if(playerModel.isHideMuteBtnInEmbed != null){
            builder.setHideMuteBtnInEmbed(playerModel.isHideMuteBtnInEmbed);
        }

        // A funcEntryStyle of "1" selects LEFT and any other present value CENTER.
        if (playerModel.funcEntryStyle != null) {
            CTVideoPlayerModel.FuncEntryStyleEnum funcEntryStyleEnum = CTVideoPlayerModel.FuncEntryStyleEnum.CENTER;
            if ("1".equals(playerModel.funcEntryStyle)) {
                funcEntryStyleEnum = CTVideoPlayerModel.FuncEntryStyleEnum.LEFT;
            }
            builder.setFuncEntryStyle(funcEntryStyleEnum);
        }
        // A code other than "0", "1" or "2" leaves the builder's scaling mode as it was.
        if (playerModel.scalingModeInEmbed != null) {
            //0,保持比例;1,填满屏幕;2,动态填满屏幕
            if ("0".equals(playerModel.scalingModeInEmbed)) {
                builder.setScalingModeInEmbedEnum(CTVideoPlayerModel.ScalingModeInEmbedEnum.ASPECT_FIT);
            } else if ("1".equals(playerModel.scalingModeInEmbed)) {
                builder.setScalingModeInEmbedEnum(CTVideoPlayerModel.ScalingModeInEmbedEnum.ASPECT_FILL);
            } else if ("2".equals(playerModel.scalingModeInEmbed)) {
                builder.setScalingModeInEmbedEnum(CTVideoPlayerModel.ScalingModeInEmbedEnum.ASPECT_DYNAMIC_FILL);
            }
        }
        if (playerModel.isMute != null)
            builder.setIsMute(playerModel.isMute);
        if (playerModel.isLive != null)
            builder.setIsLive(playerModel.isLive);

        if (playerModel.videoLengthUBTExtra != null)
            builder.setVideoLengthUBTExtra(playerModel.videoLengthUBTExtra);
        // logExtra is copied entry by entry into a HashMap<String, Object> for the builder. An
        // empty map is skipped just like a null one.
        if(playerModel.logExtra != null && playerModel.logExtra.size() > 0){
            HashMap<String,Object> map = new HashMap<>();
            for(String key : playerModel.logExtra.keySet()){
                map.put(key, playerModel.logExtra.get(key));
            }
            builder.setLogExtra(map);
        }
        // A coverImageMode of "1" selects SHOW_WHEN_COMPLETED_EMED_ONLY; any other present value
        // passes null.
        if (playerModel.coverImageMode != null) {
            CTVideoPlayerModel.CoverImageModeEnum coverImageModeEnum = null;
            if ("1".equals(playerModel.coverImageMode)) {
                coverImageModeEnum = CTVideoPlayerModel.CoverImageModeEnum.SHOW_WHEN_COMPLETED_EMED_ONLY;
            }
            builder.setCoverImageMode(coverImageModeEnum);
        }
        if (playerModel.autoHiddenTimeInterval != null)
            builder.setAutoHiddenTimeInterval(playerModel.autoHiddenTimeInterval);
        if(playerModel.noUnifiedMute != null){
            builder.setNoUnifiedMute(playerModel.noUnifiedMute);
        }
        if (playerModel.isCustomMute != null) {
            builder.setIsCustomMute(playerModel.isCustomMute);
        }

        if (playerModel.isCustomMute != null) {
            builder.setIsCustomMute(playerModel.isCustomMute);
        }
        // Only keepScreenOnType 1 is mapped, to KEEP_SCREEN_ON_ALWAYS. Other values leave the
        // builder's setting alone.
        if(playerModel.keepScreenOnType != null && playerModel.keepScreenOnType == 1){
            builder.setKeepScreenOnType(CTVideoPlayerModel.KeepScreenOnType.KEEP_SCREEN_ON_ALWAYS);
        }
        if(playerModel.isHideSwitchScreenBtn != null){
            builder.setIsHideSwitchScreenBtn(playerModel.isHideSwitchScreenBtn);
        }
        if(playerModel.isShowRateBtn != null){
            builder.setShowRateBtn(playerModel.isShowRateBtn);
        }
        if(playerModel.isLongTapRate != null){
            builder.setLongTapRate(playerModel.isLongTapRate);
        }
        // rateList and videoMetadata are handed to the builder as parsed, without conversion.
        if(playerModel.rateList != null){
            builder.setRateList(playerModel.rateList);
        }
        if(playerModel.videoMetadata != null){
            builder.setVideoMetadata(playerModel.videoMetadata);
        }
        //播放回调
        builder.setCtVideoPlayerEvent(new CTVideoPlayerEvent() {
            @Override
            public void onFunctionButtonClick() {
                super.onFunctionButtonClick();
                // Each player callback first calls the base implementation, then forwards to JS.
                // The function button sends an empty map as its payload.
                sendEvent(ctVideoPlayer, new OnVideoPlayerFuncButtonClickEvent(
                        UIManagerHelper.getSurfaceId(ctVideoPlayer),
                        ctVideoPlayer.getId(),
                        new WritableNativeMap()));

            }

            @Override
            public void onWindowModeChanged(String windowMode) {
                super.onWindowModeChanged(windowMode);
                // A null window mode or null state is dropped rather than sent to JS.
                if (windowMode != null) {
                    sendEvent(ctVideoPlayer, new OnVideoPlayerWindowModeChangeEvent(
                            UIManagerHelper.getSurfaceId(ctVideoPlayer),
                            ctVideoPlayer.getId(),
                            windowMode));
                }
            }

            @Override
            public void onPlayerStateChanged(String state) {
                super.onPlayerStateChanged(state);
                if (state != null) {
                    sendEvent(ctVideoPlayer, new OnVideoPlayerStateChangedEvent(
                            UIManagerHelper.getSurfaceId(ctVideoPlayer),
                            ctVideoPlayer.getId(),
                            state));
                }
            }

            @Override
            public void onVideoPlayerPlayOrPauseClick(boolean play) {
                super.onVideoPlayerPlayOrPauseClick(play);
                sendEvent(ctVideoPlayer, new OnVideoPlayerPlayOrPauseEvent(
                        UIManagerHelper.getSurfaceId(ctVideoPlayer),
                        ctVideoPlayer.getId(),
                        play));
            }

            @Override
            public void onProgressChanged(long position, long total) {
                super.onProgressChanged(position, total);
                // The player reports milliseconds, and dividing by 1000.0 sends seconds with
                // fractions, so 2500 of 60000 ms goes out as 2.5 of 60.0.
                sendEvent(ctVideoPlayer, new OnVideoPlayerProgressEvent(
                        UIManagerHelper.getSurfaceId(ctVideoPlayer),
                        ctVideoPlayer.getId(),
                        position / 1000.0, total / 1000.0));
            }
        });
        //对应mute按钮点击回调
        ctVideoPlayer.setCTVideoPlayerMuteClickEvent(new CTVideoPlayerMuteClickEvent() {
            @Override
            public void onChanged(boolean isMute) {
                super.onChanged(isMute);
                // Sends the mute state reported by the player, so JS sees the state after the
                // click.
                sendEvent(ctVideoPlayer, new OnVideoPlayerMuteButtonClickEvent(
                        UIManagerHelper.getSurfaceId(ctVideoPlayer),
                        ctVideoPlayer.getId(),
                        isMute));
            }
        });
        //缓存进度回调
        ctVideoPlayer.setVideoPlayerProgressChangedListener(new OnVideoPlayerProgressChangedListener() {
            @Override
            public void onProgressChanged(long current, long total, long bufferedDuration) {
                // Buffer progress goes out as a generic callback named onPlayBufferCallback
                // carrying only bufferedTime in seconds; 1500 ms becomes 1.5. If the put fails,
                // the event is still sent with an empty object.
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("bufferedTime", bufferedDuration / 1000.0);
                } catch (JSONException e) {
                    //Ignore
                }
                sendCallbackEvent(ctVideoPlayer, "onPlayBufferCallback", jsonObject);
            }
        });
        // A cache download is queued on every prop update that has a video URL, whatever the
        // cacheType value. A success is reported to JS as a cache-result event.
        if (playerModel.videoUrl != null) {
        // The URL is trimmed only for the download config. The player model keeps the value as
        // received.
        CTVideoCacheDownloadManager.getInstance().enqueue(new CTVideoCacheDownloadConfig(playerModel.videoUrl.trim()), new CTVideoCacheDownloadManager.OnVideoCacheDownloadCallback() {
            @Override
            public void onSuccess(String filePath) {
                sendEvent(ctVideoPlayer, new OnVideoPlayerCacheResultCallback(
                        UIManagerHelper.getSurfaceId(ctVideoPlayer),
                        ctVideoPlayer.getId(),
                        true));
            }

            @Override
            public void onError() {

            }
        });
        }

        // The model is handed to the view only after the callbacks are set on the builder and the
        // listeners on the view.
        ctVideoPlayer.setPlayerParams(true, builder.build());
    }

    // 此方法变更播放速度
    // 入参: fastjson格式，新建JSONObject时请使用fastjson的，例如我们框架内使用的：com.alibaba.fastjson.JSONObject
    @Override
    public void rate(CRNCTVideoPlayerView view, String rateDictinonaryValue) {
        // The value is parsed with fastjson. speed stays 0 when the object is null, empty or lacks
        // "rate", and only a positive speed reaches the view. So {"rate":1.5} sets 1.5, while
        // {"rate":0} or {} changes nothing.
        com.alibaba.fastjson.JSONObject dic = JSON.parseObject(rateDictinonaryValue);
        float speed = 0;
        if (null != dic && !dic.isEmpty() && dic.containsKey("rate")) {
            speed = dic.getFloat("rate");
        }
        if (speed > 0) {
            view.setSpeed(speed);
        }
    }

    /**
     * Lets several kinds of callback share one event type, told apart by eventName, with a JSON
     * object payload.
     */
    private void sendCallbackEvent(CRNCTVideoPlayerView view, String eventName, JSONObject params) {
        sendEvent(view, new OnVideoPlayerCallbackEvent(UIManagerHelper.getSurfaceId(view),
                view.getId(),
                eventName,
                params));
    }

    private void sendEvent(CRNCTVideoPlayerView view, Event event) {
        // Drops the event when the view or its context is missing, the context is not a
        // ReactContext, or the id is still View.NO_ID (-1) because React has not tagged the view.
        // A missing dispatcher for the tag drops it too.
        if (view == null || view.getContext() == null || !(view.getContext() instanceof ReactContext) || view.getId() == -1) {
            return;
        }
        EventDispatcher eventDispatcher = UIManagerHelper.
                getEventDispatcherForReactTag((ReactContext) view.getContext(), view.getId());
        if (eventDispatcher != null) {
            eventDispatcher.dispatchEvent(event);
        }
    }

    @Nullable
    @Override
    public Map getExportedCustomDirectEventTypeConstants() {
        // Maps each native event name to the JS prop that receives it. MapBuilder.of takes at most
        // seven pairs, so onCallback is built separately and merged in.
        Map map = MapBuilder.of(
                "onFuncButtonClickCallback", MapBuilder.of("registrationName", "onFuncButtonClickCallback"),
                "onWindowModeChangedEvent", MapBuilder.of("registrationName", "onWindowModeChangedEvent"),
                "onVideoPlayerStateChangedEvent", MapBuilder.of("registrationName", "onVideoPlayerStateChangedEvent"),
                "onMuteButtonClickCallback", MapBuilder.of("registrationName", "onMuteButtonClickCallback"),
                "onPlayOrPauseClickCallback", MapBuilder.of("registrationName", "onPlayOrPauseClickCallback"),
                "onPlayProgressClickCallback", MapBuilder.of("registrationName", "onPlayProgressClickCallback"),
                "onVideoPlayerCacheResultCallback", MapBuilder.of("registrationName", "onVideoPlayerCacheResultCallback")
        );
        Map eventMap = MapBuilder.of(
                "onCallback", MapBuilder.of("registrationName", "onCallback")
        );
        map.putAll(eventMap);
        return map;
    }

    @Override
    public void receiveCommand(
            CRNCTVideoPlayerView view,
            String commandId,
            ReadableArray args) {
        // The generated delegate picks the command method by commandId and decodes its arguments.
        mDelegate.receiveCommand(view, commandId, args);
    }

    @Override
    public void play(CRNCTVideoPlayerView view, @Nullable String params) {
        try {
            // With {"ignoreTips":true}, playback starts through ignoreTipsPlay and the method
            // returns. A null or empty string, a false value or a missing key falls through to
            // play(). Malformed JSON or a non-boolean value throws, is caught, and nothing plays.
            if (params != null && params.length() > 0) {
                JSONObject jsonObject = new JSONObject(params);
                if (jsonObject != null && jsonObject.has("ignoreTips")) {
                    boolean ignoreTips = jsonObject.getBoolean("ignoreTips");
                    if (ignoreTips) {
                        view.ignoreTipsPlay();
                        return;
                    }
                }
            }
            view.play();
        } catch (Exception e) {
            //ignore
        }
    }

    @Override
    public void replay(CRNCTVideoPlayerView view, @Nullable String params) {
        view.replay();
    }

    @Override
    public void pause(CRNCTVideoPlayerView view, @Nullable String params) {
        view.pause();
    }

    @Override
    public void release(CRNCTVideoPlayerView view, @Nullable String params) {
        view.release();
    }

    @Override
    public void changeMute(CRNCTVideoPlayerView view, @Nullable String params) {
        try {
            // Needs a boolean "mute"; without it the call does nothing, and malformed JSON or a
            // wrong type is swallowed.
            if (params != null && params.length() > 0) {
                JSONObject jsonObject = new JSONObject(params);
                if (jsonObject != null && jsonObject.has("mute")) {
                    boolean mute = jsonObject.getBoolean("mute");
                    view.setVolumeMute(mute);
                }
            }
        } catch (Exception e) {
            //ignore
        }
    }

    @Override
    public void hideLockMenuInEmbed(CRNCTVideoPlayerView view, @Nullable String params) {
        try {
            // Same parsing rules as changeMute, with a boolean "hide".
            if (params != null && params.length() > 0) {
                JSONObject jsonObject = new JSONObject(params);
                if (jsonObject != null && jsonObject.has("hide")) {
                    boolean hide = jsonObject.getBoolean("hide");
                    view.hideLockMenuInEmbed(hide);
                }
            }
        } catch (Exception e) {
            //ignore
        }
    }

    @Override
    public void exitFullScreen(CRNCTVideoPlayerView view, @Nullable String params) {
        // Leaving full screen is done by switching the view back to embed mode.
        view.enterEmbedMode();
    }

    @Override
    public void enterFullScreen(CRNCTVideoPlayerView view, @Nullable String params) {
        view.enterFullScreen();
    }

    @Override
    public void showProgressInEmbed(CRNCTVideoPlayerView view, @Nullable String params) {
        try {
            // Same parsing rules as changeMute, with a boolean "show".
            if (params != null && params.length() > 0) {
                JSONObject jsonObject = new JSONObject(params);
                if (jsonObject != null && jsonObject.has("show")) {
                    boolean show = jsonObject.getBoolean("show");
                    view.showProgressInEmbed(show);
                }
            }
        } catch (Exception e) {
            //ignore
        }
    }

    @Override
    public void seekto(CRNCTVideoPlayerView view, @Nullable String params) {
        try {
            if (params != null && params.length() > 0) {
                JSONObject jsonObject = new JSONObject(params);
                if (jsonObject != null && jsonObject.has("time")) {
                    double time = jsonObject.getDouble("time");
                    // "time" is in seconds and is converted to milliseconds, truncating toward
                    // zero: 12.3456 gives 12345.
                    view.seekToPosition((long) (time * 1000));
                }
            }
        } catch (Exception e) {
            //ignore
        }
    }

    @Override
    public void onBackPressed(CRNCTVideoPlayerView view, @Nullable String params) {
        view.onBackPressed();
    }

    @Override
    public void switchToBackgroundPause(CRNCTVideoPlayerView view, @Nullable String params) {
        // The same background and foreground switches are used by the view's container lifecycle
        // listener.
        view.switchToBackgroundPause(null);
    }

    @Override
    public void switchToForegroundPlay(CRNCTVideoPlayerView view, @Nullable String params) {
        view.switchToForeground(null);
    }

    @Override
    public void reset(@NonNull CRNCTVideoPlayerView view) {
        view.reset();
    }

    @Override
    public void channelMethod(@NonNull CRNCTVideoPlayerView view, @Nullable String params) {

    }

    @Override
    public void onDropViewInstance(@NonNull CRNCTVideoPlayerView view) {
        if (view != null) {
            // The player is released before the base class drops the view instance.
            view.release();
        }
        super.onDropViewInstance(view);
    }

    @Override
    protected ViewManagerDelegate<CRNCTVideoPlayerView> getDelegate() {
        return mDelegate;
    }

    @NonNull
    @Override
    public String getName() {
        return REACT_CLASS;
    }

}
