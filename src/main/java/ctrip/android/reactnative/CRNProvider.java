/*
 * Assembles what a CRN host is built from, and the app config from CRNConfig.getContextConfig()
 * can add to every list. Business TurboModules live in a static map in insertion order, keyed by
 * name. They can be registered at any time and are copied out under the same lock whenever a host
 * creates its modules. provideReactPackages returns one package that builds modules for each
 * ReactApplicationContext, followed by any extra packages from the config. providePlugins gives
 * the plugin list, and provideResourceModuleConfig gives the image lookup map.
 */
package ctrip.android.reactnative;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;
import com.lorbetec.views.A11yGroupView.A11yGroupViewManager;
import com.lorbetec.views.LorbeTecView.LorbeTecViewManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ctrip.android.reactnative.modules.NativeABTestModule;
import ctrip.android.reactnative.modules.NativeApplicationModule;
import ctrip.android.reactnative.modules.NativeBaseLocateModule;
import ctrip.android.reactnative.modules.NativeBasePermissionModule;
import ctrip.android.reactnative.modules.NativeBirthdayPickerModule;
import ctrip.android.reactnative.modules.NativeCRNEventModule;
import ctrip.android.reactnative.modules.NativeCRNHTTPClientModule;
import ctrip.android.reactnative.modules.NativeCRNNativeCallModule;
import ctrip.android.reactnative.modules.NativeCRNSSEClientModule;
import ctrip.android.reactnative.modules.NativeCallModule;
import ctrip.android.reactnative.modules.NativeChannelModule;
import ctrip.android.reactnative.modules.NativeLoadingModule;
import ctrip.android.reactnative.modules.NativeLocalLogModule;
import ctrip.android.reactnative.modules.NativeLogModule;
import ctrip.android.reactnative.modules.NativeMobileConfigModule;
import ctrip.android.reactnative.modules.NativeNotificationModule;
import ctrip.android.reactnative.modules.NativePageModule;
import ctrip.android.reactnative.modules.NativeScreenshotFeedbackModule;
import ctrip.android.reactnative.modules.NativeStorageModule;
import ctrip.android.reactnative.modules.NativeTimeModule;
import ctrip.android.reactnative.modules.NativeToastModule;
import ctrip.android.reactnative.modules.NativeUBTModule;
import ctrip.android.reactnative.modules.NativeZipPluginModule;
import ctrip.android.reactnative.plugins.CRNKeepAwakePlugin;
import ctrip.android.reactnative.plugins.CRNPlugin;
import ctrip.android.reactnative.plugins.CRNToolsPlugin;
import ctrip.android.reactnative.views.LoadingViewManager;
import ctrip.android.reactnative.views.flash_list.CellContainerManager;
import ctrip.android.reactnative.views.htmltext.HtmlTextManager;
import ctrip.android.reactnative.views.scroll.QReactScrollableViewManager;
import ctrip.android.reactnative.views.scrollview.CRNScrollParentViewManager;
import ctrip.android.reactnative.views.scrollview.CustomScrollViewManager;
import ctrip.android.reactnative.views.scrollview.ScrollFooterManager;
import ctrip.android.reactnative.views.scrollview.ScrollHeaderManager;
import ctrip.android.reactnative.views.swipeview.SwipeViewManager;
import ctrip.android.reactnative.views.tabbar.CustomerTabBarItemManager;
import ctrip.android.reactnative.views.tabbar.TabBarItemManager;
import ctrip.android.reactnative.views.tabbar.TabBarManager;
import ctrip.business.crnviews.calendar.CRNCtripCalendarManager;
import ctrip.business.crnviews.videoplayer.CRNVideoPlayerManager;
import ctrip.foundation.FoundationContextHolder;

/**
 * What every CRN host is given: the core native modules and view managers, the business
 * TurboModules registered with {@link #registerCRNTurboModule}, and what the app config adds;
 * and the core native plugins.
 */
public class CRNProvider {

    /**
     * Registering a second module under the same name replaces the first, but the entry keeps its
     * original position in the order.
     */
    private static final Map<String, CRNTurboModule> sBusinessTurboModules = new LinkedHashMap<>();

    /**
     * A null module, or one with a null name, is ignored. The map is read each time
     * createNativeModules runs, so a host sees the modules registered by then.
     */
    public static synchronized void registerCRNTurboModule(CRNTurboModule turboModule) {
        if (turboModule != null && turboModule.getName() != null) {
            sBusinessTurboModules.put(turboModule.getName(), turboModule);
        }
    }

    public static synchronized boolean hasRegisterCRNTurboModule(String name) {
        return sBusinessTurboModules.containsKey(name);
    }

    /**
     * The copy is made under the class lock, so createNativeModules iterates a snapshot while
     * other threads may still register.
     */
    private static synchronized List<CRNTurboModule> businessTurboModules() {
        return new ArrayList<>(sBusinessTurboModules.values());
    }

    /**
     * Every call builds new module instances bound to the given context. The list is a mutable
     * ArrayList, so config modules can be appended.
     */
    private static List<NativeModule> coreModules(ReactApplicationContext context) {
        return new ArrayList<NativeModule>(Arrays.asList(
                new NativeABTestModule(context), new NativeApplicationModule(context),
                new NativeBaseLocateModule(context), new NativeBasePermissionModule(context),
                new NativeBirthdayPickerModule(context), new NativeCRNEventModule(context),
                new NativeCRNHTTPClientModule(context), new NativeCRNNativeCallModule(context),
                new NativeCRNSSEClientModule(context), new NativeCallModule(context),
                new NativeChannelModule(context), new NativeLoadingModule(context),
                new NativeLocalLogModule(context), new NativeLogModule(context),
                new NativeMobileConfigModule(context), new NativeNotificationModule(context),
                new NativePageModule(context), new NativeScreenshotFeedbackModule(context),
                new NativeStorageModule(context), new NativeTimeModule(context),
                new NativeToastModule(context), new NativeUBTModule(context),
                new NativeZipPluginModule(context)));
    }

    /**
     * Arrays.asList is fixed-size; copying it into an ArrayList lets createViewManagers append the
     * config's managers.
     */
    private static List<ViewManager> coreViewManagers() {
        return new ArrayList<ViewManager>(Arrays.asList(
                new LoadingViewManager(), new TabBarManager(), new TabBarItemManager(), new CustomerTabBarItemManager(),
                new ScrollHeaderManager(), new ScrollFooterManager(), new CustomScrollViewManager(),
                new CRNScrollParentViewManager(), new SwipeViewManager(), new HtmlTextManager(),
                new QReactScrollableViewManager(), new CellContainerManager(),
                new LorbeTecViewManager(), new A11yGroupViewManager(),
                new CRNCtripCalendarManager(), new CRNVideoPlayerManager()));
    }

    /**
     * One package with every module and view manager of a host. Business TurboModules come
     * first, so where one shares its JS name with a core module ("Location", "Permission") the
     * business one is the module JS gets.
     */
    public static List<ReactPackage> provideReactPackages() {
        List<ReactPackage> packages = new ArrayList<>();
        packages.add(new ReactPackage() {
            @Override
            public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
                List<NativeModule> modules = new ArrayList<>();
                Set<String> names = new HashSet<>();
                // Business modules are added first, so they claim their names before any core or
                // config module.
                for (CRNTurboModule turboModule : businessTurboModules()) {
                    NativeModule module = turboModule.getModule(reactContext);
                    // A business module whose getModule returns null is skipped, and of two
                    // business modules with the same JS name only the first is kept.
                    if (module != null && names.add(module.getName())) {
                        modules.add(module);
                    }
                }
                // Core modules and then config extras pass the same first-name-wins check, so an
                // extra module can't replace a core one that shares its name.
                List<NativeModule> others = coreModules(reactContext);
                if (CRNConfig.getContextConfig() != null && CRNConfig.getContextConfig().getExtNativeModules(reactContext) != null) {
                    others.addAll(CRNConfig.getContextConfig().getExtNativeModules(reactContext));
                }
                for (NativeModule module : others) {
                    if (names.add(module.getName())) {
                        modules.add(module);
                    }
                }
                return modules;
            }

            @Override
            public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
                // View managers get no name check; the config's managers are simply appended after
                // the core ones.
                List<ViewManager> managers = coreViewManagers();
                if (CRNConfig.getContextConfig() != null && CRNConfig.getContextConfig().getExtViewManagers(reactContext) != null) {
                    managers.addAll(CRNConfig.getContextConfig().getExtViewManagers(reactContext));
                }
                return managers;
            }
        });
        // Extra packages come after the combined package, and their modules are not checked
        // against the names collected above.
        if (CRNConfig.getContextConfig() != null && CRNConfig.getContextConfig().getExtReactPackages() != null) {
            packages.addAll(CRNConfig.getContextConfig().getExtReactPackages());
        }
        return packages;
    }

    /** The core plugins and those the app config adds. */
    public static List<CRNPlugin> providePlugins() {
        // Builds a new list on each call: the tools plugin, then keep-awake, then any plugins from
        // the config, in that order.
        List<CRNPlugin> plugins = new ArrayList<>();
        plugins.add(new CRNToolsPlugin());
        plugins.add(new CRNKeepAwakePlugin());
        if (CRNConfig.getContextConfig() != null && CRNConfig.getContextConfig().getExtCRNPlugins() != null) {
            plugins.addAll(CRNConfig.getContextConfig().getExtCRNPlugins());
        }
        return plugins;
    }

    /** Where local images of pages are looked up: module name to the package holding them. */
    public static HashMap<String, String> provideResourceModuleConfig() {
        // Maps "app" to the application's package name, and returns an empty map while no
        // application is held.
        HashMap<String, String> config = new HashMap<>();
        if (FoundationContextHolder.getApplication() != null) {
            config.put("app", FoundationContextHolder.getApplication().getPackageName());
        }
        return config;
    }
}
