package ctrip.android.reactnative;

import android.app.Activity;
import android.content.Context;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReadableMap;

import org.robolectric.RuntimeEnvironment;

import ctrip.android.reactnative.modules.NativeLoadingModule;
import ctrip.foundation.FoundationContextHolder;

/** Sets up what the app's start gives CRN: the context holder and the container layouts. */
public final class CRNTestApp {
    private CRNTestApp() {
    }

    public static void init() {
        FoundationContextHolder.setApplication(RuntimeEnvironment.getApplication());
        FoundationContextHolder.setContext(RuntimeEnvironment.getApplication());
        CRNConfig.init(CRNConfig.getContextConfig(), new CRNConfig.CRNUIConfig() {
            @Override public int getCRNLoadingViewResId() { return R.layout.rn_loading_view; }
            @Override public int getCRNActivityLayoutResId() { return R.layout.rn_activity_common; }
            @Override public int getCRNFragmentLayoutResId() { return R.layout.rn_base_fragment_view; }
            @Override public String getLoadingText() { return "loading"; }
            @Override public String getLoadingFailedText() { return "failed"; }
            @Override public String getRetryText() { return "retry"; }
            @Override public String getToastPermissionMsg() { return ""; }
            @Override public String getLoadingFailFeedbackText() { return ""; }
            @Override public String getCRNKeyboardInputFinishText() { return "done"; }
            @Override public void onShowError(Context context) { }
            @Override public void showIconView(Activity activity, String moduleName, ReadableMap source, Callback handler) { }
            @Override public void hideIconView(Activity activity, String moduleName, ReadableMap source, Callback handler) { }
            @Override public void showMaskView(Activity activity, NativeLoadingModule.ProgressParams params, NativeLoadingModule.OnMaskBackCallback callback) { }
            @Override public void hideMaskView(Activity activity, String moduleName, ReadableMap source, Callback handler) { }
            @Override public void showIconicLoadingV2(Activity activity, NativeLoadingModule.ProgressParams params, NativeLoadingModule.OnMaskBackCallback callback) { }
            @Override public void hideIconicLoadingV2(Activity activity, String moduleName, ReadableMap source, Callback handler) { }
            @Override public void clearMaskAndDialogs(Activity activity) { }
        }, CRNConfig.getRouterConfig());
    }
}
