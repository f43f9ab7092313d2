/*
 * Static setup shared by the Robolectric tests. init() fills the process-wide state that CRN code
 * reads at run time, and startHost() builds and starts a React host. init() has to run before any
 * container, module or view manager is created. Each call hands the bus a new, empty host map, so
 * the tests register their bus hosts after calling it.
 */
package ctrip.android.reactnative;

import android.app.Activity;
import android.content.Context;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReadableMap;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import android.app.Application;
import android.content.ComponentName;

import java.util.HashMap;
import java.util.Map;

import ctrip.android.bus.BusManager;
import ctrip.android.bus.BusObject;
import ctrip.android.bus.BusObjectProvider;
import ctrip.android.hermesv2.HermesService;
import ctrip.crn.instance.CRNInstanceInfo;

import com.facebook.react.ReactPackage;
import com.facebook.react.ReactPackageTurboModuleManagerDelegate;
import com.facebook.react.bridge.JSBundleLoader;
import com.facebook.react.fabric.ComponentFactory;
import com.facebook.react.fabric.ReactNativeConfig;
import com.facebook.react.runtime.BindingsInstaller;
import com.facebook.react.runtime.JSRuntimeFactory;
import com.facebook.react.runtime.ReactHostDelegate;
import com.facebook.react.runtime.ReactHostImpl;
import com.facebook.react.runtime.hermes.HermesInstance;
import com.trip.crn.modules.CRNCoreTurboModuleManagerDelegate;

import ctrip.android.reactnative.modules.NativeLoadingModule;
import ctrip.foundation.BaseInfoProvider;
import ctrip.foundation.FoundationContextHolder;
import ctrip.foundation.FoundationLibConfig;
import ctrip.foundation.util.EncodeUtil;

/**
 * Sets up what the app's start gives CRN: the context holder, the data key (EncodeUtil), a bus that finds registered hosts,
 * the Hermes compile service and the container layouts.
 */
public final class CRNTestApp {
    /**
     * No instances; everything it sets up lives in static holders.
     */
    private CRNTestApp() {
    }

    public static void init() {
        Application app = RuntimeEnvironment.getApplication();
        // The application and the context are both the Robolectric application.
        FoundationContextHolder.setApplication(app);
        FoundationContextHolder.setContext(app);
        EncodeUtil.setInfo(true, app);
        // The appId and version passed here are the values the Application module test reads back.
        // The BaseInfoProvider gives empty user credentials and the fixed client id "test-client".
        FoundationLibConfig.init(app, "5107", app.getPackageName(), "4.0.5", "873.006", "32", "", "8892", new BaseInfoProvider() {
            @Override public String getUserSAuth() { return ""; }
            @Override public String getUserId() { return ""; }
            @Override public String getUserAuth() { return ""; }
            @Override public String getClientID() { return "test-client"; }
        });
        // A real HermesService created by Robolectric. Its binder is registered, so bindService
        // for this component name connects to it in-process.
        HermesService hermes = Robolectric.buildService(HermesService.class).create().get();
        org.robolectric.Shadows.shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, HermesService.class), hermes.onBind(null));
        // Maps host name to bus object; registering the same host again replaces the earlier
        // object, as HashMap.put does.
        final Map<String, BusObject> hosts = new HashMap<>();
        BusManager.init(new BusObjectProvider() {
            // register reports success every time, even when it replaces an entry.
            @Override public boolean register(BusObject obj) { hosts.put(obj.getHost(), obj); return true; }
            @Override public BusObject findBusObject(String host) { return hosts.get(host); }
            // Both async lookups answer synchronously on the calling thread and ignore the
            // download flag; an unknown host passes null to the callback.
            @Override public void asyncFindBusObject(android.content.Context c, String host, BusManager.AsyncBusObjectCallback cb) { cb.onFindBusObject(hosts.get(host)); }
            @Override public void asyncFindBusObject(android.content.Context c, String host, boolean download, BusManager.AsyncBusObjectCallback cb) { cb.onFindBusObject(hosts.get(host)); }
        });
        // Keeps the current context and router configs and replaces only the UI config. Its texts
        // "loading", "failed", "retry" and "done" are the values the container and view tests
        // assert.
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
            // The remaining hooks do nothing, so masks, icons and error views never appear in
            // tests.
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

    /**
     * A started host as CRNInstanceManagerV2 makes it: CRNProvider's packages behind the CRN
     * TurboModule manager, with instance info.
     */
    public static ReactHostImpl startHost() {
        // The delegate gives an empty main module path, CRNProvider's packages, a file loader on
        // the common bundle path, a Hermes runtime and the CRN TurboModule builder. Exceptions
        // passed to handleInstanceException are dropped.
        ReactHostImpl host = new ReactHostImpl(RuntimeEnvironment.getApplication(), new ReactHostDelegate() {
            @Override public String getJsMainModulePath() { return ""; }
            @Override public BindingsInstaller getBindingsInstaller() { return null; }
            @Override public java.util.List<ReactPackage> getReactPackages() { return CRNProvider.provideReactPackages(); }
            @Override public JSBundleLoader getJsBundleLoader() { return JSBundleLoader.createFileLoader(CRNURL.COMMON_BUNDLE_PATH); }
            @Override public JSRuntimeFactory getJsRuntimeFactory() { return new HermesInstance(); }
            @Override public ReactPackageTurboModuleManagerDelegate.Builder getTurboModuleManagerDelegateBuilder() { return new CRNCoreTurboModuleManagerDelegate.Builder(); }
            @Override public void handleInstanceException(Exception error) { }
            @Override public ReactNativeConfig getReactNativeConfig() { return ReactNativeConfig.DEFAULT_CONFIG; }
        }, new ComponentFactory(), false, false, null);
        host.setCRNInstanceInfo(new CRNInstanceInfo());
        host.start();
        // Callers read getCurrentReactContext() right after this returns, and the view and gateway
        // tests use that context to look up modules.
        return host;
    }
}
