/*
 * Connects JavaScript loading-indicator calls to native UI. Plain loading is shown on the current
 * CRN host activity, either CRNBaseActivity or CRNBaseActivityV2, while the mask, iconic and
 * iconic V2 loaders are handed to the UI config from CRNConfig. Every show and hide entry point
 * first stamps a timing field on the calling thread and then posts the view work to the UI thread.
 * The two timestamp fields are shared by all loader kinds and each is written at most once per
 * module instance. The first qualifying hide copies both timestamps into the activity's UI-watch
 * entry.
 */
package ctrip.android.reactnative.modules;

import android.app.Activity;

import com.ctrip.apm.uiwatch.CTUIWatch;
import com.ctrip.apm.uiwatch.WatchEntry;
import com.facebook.fbreact.specs.NativeLoadingSpec;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.UiThreadUtil;
import com.facebook.react.module.annotations.ReactModule;

import ctrip.android.reactnative.CRNBaseActivity;
import ctrip.android.reactnative.CRNConfig;
import ctrip.android.reactnative.manager.CRNPluginManager;
import ctrip.android.reactnative.preloadv2.CRNBaseActivityV2;
import ctrip.crn.utils.ReactNativeJson;
import ctrip.foundation.ProguardKeep;

@ReactModule(name = NativeLoadingModule.NAME)
public class NativeLoadingModule extends NativeLoadingSpec {
    /**
     * Name under which JavaScript looks up this module.
     */
    public static final String NAME = "Loading";

    /**
     * Epoch millis of the first show of any loader made while an activity was present; 0 means not
     * yet recorded. Nothing resets it, so later shows keep the first value.
     */
    private long bbzPageStartLoadingTime = 0;
    /**
     * Epoch millis of the first hide that follows a recorded start; 0 means not yet recorded.
     */
    private long bbzPageEndLoadingTime = 0;

    public NativeLoadingModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return NAME;
    }

    @Override
    public void show(ReadableMap paramsMap) {
        final LoadingParams convertedParams = ReactNativeJson.convertToPOJO(paramsMap, LoadingParams.class);
        // If conversion yields null, a default instance is used instead: flags false, tips null
        // and extOffset -1.
        final LoadingParams loadingParams = convertedParams != null ? convertedParams : new LoadingParams();
        // The time is taken before posting to the UI thread, so it marks when JavaScript asked
        // rather than when the view appeared.
        recordStartTime();
        UiThreadUtil.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // The activity is read inside the runnable, so it is whichever activity is current
                // when the UI thread runs; activities of any other type are skipped with no
                // effect.
                Activity currentActivity = getCurrentActivity();
                if (currentActivity instanceof CRNBaseActivity) {
                    ((CRNBaseActivity) currentActivity).showLoading(loadingParams.tips, loadingParams.needOffset, loadingParams.needBack,
                            loadingParams.extOffset);
                } else if (currentActivity instanceof CRNBaseActivityV2) {
                    ((CRNBaseActivityV2) currentActivity).showLoading(loadingParams.tips, loadingParams.needOffset, loadingParams.needBack,
                            loadingParams.extOffset);
                }
            }
        });
    }


    @Override
    public void hide() {
        recordEndTime();
        UiThreadUtil.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                Activity currentActivity = getCurrentActivity();
                // Fallback order is the module's current activity as V1, then the context config's
                // current activity as V1, then the same two checks as V2, and only the first match
                // is hidden. This lets hide reach a host even when the React context's current
                // activity is missing or of another type.
                if (currentActivity instanceof CRNBaseActivity) {
                    ((CRNBaseActivity) currentActivity).hideLoading();
                } else if (CRNConfig.getContextConfig().getCurrentActivity() instanceof CRNBaseActivity) {
                    ((CRNBaseActivity) CRNConfig.getContextConfig().getCurrentActivity()).hideLoading();
                } else if (currentActivity instanceof CRNBaseActivityV2) {
                    ((CRNBaseActivityV2) currentActivity).hideLoading();
                } else if (CRNConfig.getContextConfig().getCurrentActivity() instanceof CRNBaseActivityV2) {
                    ((CRNBaseActivityV2) CRNConfig.getContextConfig().getCurrentActivity()).hideLoading();
                }
            }
        });
    }

    @Override
    public void showMaskLoading(ReadableMap params, final Callback cancelCallback) {
        recordStartTime();
        UiThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Conversion runs on the UI thread; a null result falls back to ProgressParams
                // defaults, cancelable true and empty text.
                ProgressParams progressParams = ReactNativeJson.convertToPOJO(params, ProgressParams.class);
                if (progressParams == null) {
                    progressParams = new ProgressParams();
                }
                Activity currentActivity = getCurrentActivity();
                if (currentActivity != null) {
                    // The back callback answers JavaScript's cancelCallback with a success map;
                    // nothing is shown when there is no current activity.
                    CRNConfig.getUiConfig().showMaskView(currentActivity, progressParams, new OnMaskBackCallback() {
                        @Override
                        public void onBack() {
                            CRNPluginManager.gotoCallback(cancelCallback, CRNPluginManager.buildSuccessMap());
                        }
                    });
                }
            }
        });
    }

    @Override
    public void hideMaskLoading() {
        recordEndTime();
        UiThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (getCurrentActivity() != null) {
                    // Hides the mask by passing empty text and two nulls to the UI config.
                    CRNConfig.getUiConfig().hideMaskView(getCurrentActivity(), "", null, null);
                }
            }
        });
    }

    @Override
    public void showIconicLoading() {
        recordStartTime();
        UiThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (getCurrentActivity() != null) {
                    CRNConfig.getUiConfig().showIconView(getCurrentActivity(), "", null, null);
                }
            }
        });
    }

    @Override
    public void hideIconicLoading() {
        recordEndTime();
        UiThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                CRNConfig.getUiConfig().hideIconView(getCurrentActivity(), "", null, null);
            }
        });
    }

    @Override
    public void showIconicLoadingV2(ReadableMap params, final Callback cancelCallback) {
        recordStartTime();
        UiThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ProgressParams progressParams = ReactNativeJson.convertToPOJO(params, ProgressParams.class);
                if (progressParams == null) {
                    progressParams = new ProgressParams();
                }
                // Uses the same parameter defaults and the same success-map back callback as
                // showMaskLoading.
                CRNConfig.getUiConfig().showIconicLoadingV2(getCurrentActivity(), progressParams, new OnMaskBackCallback() {
                    @Override
                    public void onBack() {
                        CRNPluginManager.gotoCallback(cancelCallback, CRNPluginManager.buildSuccessMap());
                    }
                });
            }
        });
    }

    /**
     * Stores a start only when an activity is present and no start exists yet; any exception is
     * swallowed so timing can never break a loader call.
     */
    private void recordStartTime() {
        try {
            if (getCurrentActivity() != null && bbzPageStartLoadingTime == 0) {
                bbzPageStartLoadingTime = System.currentTimeMillis();
            }
        } catch (Exception e) {}
    }

    private void recordEndTime() {
        try {
            // Requires an activity, a recorded start and no recorded end, so only the first such
            // hide counts. Example: show at 1000, hide at 1500, hide at 1800 leaves end at 1500.
            if (getCurrentActivity() != null && bbzPageStartLoadingTime > 0 && bbzPageEndLoadingTime == 0) {
                bbzPageEndLoadingTime = System.currentTimeMillis();
                // A zero or negative gap leaves the watch entry untouched, but the end stays set,
                // so no later hide tries again.
                if (bbzPageEndLoadingTime - bbzPageStartLoadingTime > 0) {
                    WatchEntry watchEntry = CTUIWatch.getInstance().getWatchEntry(getCurrentActivity());
                    // The entry is filled only when its own start is unset (<= 0), so an existing
                    // value is kept; the source "business" marks these times as coming from this
                    // module.
                    if (watchEntry != null && watchEntry.bbzPageStartLoadingTime() <= 0) {
                        watchEntry.setBbzPageStartLoadingTime(bbzPageStartLoadingTime);
                        watchEntry.setBbzPageEndLoadingTime(bbzPageEndLoadingTime);
                        watchEntry.setBbzPageLoadingSource("business");
                    }
                }
            }
        } catch (Exception e) {}
    }

    @Override
    public void hideIconicLoadingV2() {
        recordEndTime();
        UiThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                CRNConfig.getUiConfig().hideIconicLoadingV2(getCurrentActivity(), "", null, null);
            }
        });
    }

    /**
     * Parameters for show(), converted from the JavaScript map; extOffset starts at -1, which the
     * inline comment marks as unset.
     */
    @ProguardKeep
    public static class LoadingParams {
        public boolean needBack;
        public boolean needOffset;
        public String tips;
        //负数表示未设置值
        public float extOffset = -1;
    }

    /**
     * Parameters for the mask and iconic V2 loaders; cancelable starts true and text starts empty.
     */
    @ProguardKeep
    public static class ProgressParams {
        public boolean cancelable = true;
        public String text = "";
    }

    /**
     * Handed to the UI config's show methods; this module's onBack implementations report success
     * to JavaScript's cancel callback.
     */
    public interface OnMaskBackCallback {
        void onBack();
    }
}
