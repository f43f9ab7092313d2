/*
 * Lets JS drive the page's container, keep a list of registered page names, and run the render
 * check. Most calls go through onContainer, which posts to the UI thread and reads the current
 * activity there, not at call time. It passes that activity to a ContainerAction along with its
 * typed container, so each action picks what the container supports. registerPage also tags the
 * current activity in ActivityStack, which popToPage later searches by that name. The render-check
 * calls first parse their params into a PageRenderInfo on the calling thread and then drive
 * CTUIWatch on the UI thread.
 */
package ctrip.android.reactnative.modules;

import android.app.Activity;
import android.text.TextUtils;

import com.ctrip.apm.uiwatch.CTUIWatch;
import com.facebook.fbreact.specs.NativePageModuleSpec;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.UiThreadUtil;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.module.annotations.ReactModule;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import ctrip.android.basebusiness.activity.ActivityStack;
import ctrip.android.reactnative.CRNBaseActivity;
import ctrip.android.reactnative.CRNConfig;
import ctrip.android.reactnative.manager.CRNPluginManager;
import ctrip.android.reactnative.preloadv2.CRNBaseActivityV2;
import ctrip.crn.utils.ReactNativeJson;

/**
 * "Page": the page's container as JS drives it: back and pop, back handling, the registered page
 * names, the page name, reload, and the render check of the page.
 */
@ReactModule(name = NativePageModule.NAME)
public class NativePageModule extends NativePageModuleSpec {
    public static final String NAME = "Page";

    /** What the page says about its render check: the screen edges to leave out, and extra info. */
    public static class PageRenderInfo {
        /**
         * Stays -1 unless params carry a non-null number under this key; toRenderInfo passes it to
         * startWatch unchanged.
         */
        public float edgeIgnoreTop = -1;
        public float edgeIgnoreBottom = -1;
        public boolean disableAutoRenderCheck;
        public Map<String, String> extInfo;
    }

    /**
     * Holds names in insertion order with no empty names or duplicates; every read and write locks
     * the list itself.
     */
    private final List<String> mRegisteredPages = new ArrayList<>();
    /**
     * Volatile so a value written on one thread is seen by isPreRendering on another.
     */
    private volatile boolean mPreRendering;

    public NativePageModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return NAME;
    }

    public void setPreRendering(boolean preRendering) {
        mPreRendering = preRendering;
    }

    public boolean isPreRendering() {
        return mPreRendering;
    }

    /**
     * The current activity is read when the runnable runs; if there is none, the action is dropped
     * without notice. CRNBaseActivityV2 is tested first, so an activity that is both kinds takes
     * the V2 branch.
     */
    private void onContainer(final ContainerAction action) {
        UiThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Activity activity = getCurrentActivity();
                if (activity instanceof CRNBaseActivityV2) {
                    action.run(activity, (CRNBaseActivityV2) activity, null);
                } else if (activity instanceof CRNBaseActivity) {
                    action.run(activity, null, (CRNBaseActivity) activity);
                } else if (activity != null) {
                    action.run(activity, null, null);
                }
            }
        });
    }

    private interface ContainerAction {
        /**
         * activity is never null here, and at most one of containerV2 and container is non-null.
         */
        void run(Activity activity, CRNBaseActivityV2 containerV2, CRNBaseActivity container);
    }

    @Override
    public void back(ReadableMap params) {
        onContainer(new ContainerAction() {
            @Override
            public void run(Activity activity, CRNBaseActivityV2 containerV2, CRNBaseActivity container) {
                // params are not read; whatever activity is current when the runnable runs is
                // finished.
                activity.finish();
            }
        });
    }

    @Override
    public void pop() {
        // pop behaves exactly like back with no params.
        back(null);
    }

    @Override
    public void goHome() {
        onContainer(new ContainerAction() {
            @Override
            public void run(Activity activity, CRNBaseActivityV2 containerV2, CRNBaseActivity container) {
                CRNConfig.getRouterConfig().gotoHome(activity);
            }
        });
    }

    /** Goes back to the page registered under pageName, handing it options.info. */
    @Override
    public void popToPage(final String pageName, final ReadableMap options) {
        onContainer(new ContainerAction() {
            @Override
            public void run(Activity activity, CRNBaseActivityV2 containerV2, CRNBaseActivity container) {
                // Checked inside the runnable, so an empty name still posts to the UI thread and
                // then does nothing.
                if (TextUtils.isEmpty(pageName)) {
                    return;
                }
                // info is null unless options has a non-null "info" entry; that null is then
                // passed to both callbacks below.
                JSONObject info = options != null && options.hasKey("info") && !options.isNull("info")
                        ? ReactNativeJson.convertMapToJson(options.getMap("info")) : null;
                ActivityStack.ActivityProxy proxy = ActivityStack.goBack(activity, pageName);
                // Neither callback runs when ActivityStack.goBack returns no proxy.
                if (proxy != null) {
                    proxy.onPopBack(pageName, info);
                    CRNConfig.getRouterConfig().getPageManager().popPageWithCallback(proxy, pageName, info);
                }
            }
        });
    }

    @Override
    public void enableJSHandleBackEvent(final boolean enable) {
        onContainer(new ContainerAction() {
            @Override
            public void run(Activity activity, CRNBaseActivityV2 containerV2, CRNBaseActivity container) {
                // A V2 container keeps the flag itself, while a legacy container hands it to its
                // fragment. For any other activity the call does nothing.
                if (containerV2 != null) {
                    containerV2.enableJSHandleBackEvent(enable);
                } else if (container != null && container.getCRNBaseFragment() != null) {
                    container.getCRNBaseFragment().enableJSHandleBackEvent(enable);
                }
            }
        });
    }

    @Override
    public void disableDefaultBack() {
        // Turns JS back handling on; only enableJSHandleBackEvent(false) turns it off again.
        enableJSHandleBackEvent(true);
    }

    @Override
    public void disableNativeDragBack() {
        setDragBack(false);
    }

    @Override
    public void enableNativeDragBack() {
        setDragBack(true);
    }

    private void setDragBack(final boolean enable) {
        onContainer(new ContainerAction() {
            @Override
            public void run(Activity activity, CRNBaseActivityV2 containerV2, CRNBaseActivity container) {
                // Drag back can be switched only on the V2 container; on any other activity both
                // calls do nothing.
                if (containerV2 != null) {
                    containerV2.setDragBackEnable(enable);
                }
            }
        });
    }

    @Override
    public void registerPage(String name, Callback callback) {
        synchronized (mRegisteredPages) {
            // The check and the add share the lock, so two calls with the same name add it only
            // once.
            if (!TextUtils.isEmpty(name) && !mRegisteredPages.contains(name)) {
                mRegisteredPages.add(name);
            }
        }
        // popToPage finds the page in ActivityStack by this name
        if (!TextUtils.isEmpty(name)) {
            ActivityStack.setActivityID(getCurrentActivity(), name);
        }
        // Success is reported even when the name was empty and nothing was recorded.
        CRNPluginManager.gotoCallback(callback, CRNPluginManager.buildSuccessMap());
    }

    @Override
    public void getRegisteredPageList(Callback callback) {
        // The callback gets the success map followed by the same array the sync call returns.
        CRNPluginManager.gotoCallback(callback, CRNPluginManager.buildSuccessMap(), getRegisteredPageListSync());
    }

    @Override
    public WritableArray getRegisteredPageListSync() {
        WritableArray pages = Arguments.createArray();
        // The copy is taken under the lock, so a concurrent registerPage cannot change the list
        // while it is iterated.
        synchronized (mRegisteredPages) {
            for (String page : mRegisteredPages) {
                pages.pushString(page);
            }
        }
        return pages;
    }

    @Override
    public WritableMap createPageViewIdentity() {
        WritableMap map = Arguments.createMap();
        // A new random id on every call; the module keeps no copy of it.
        map.putString("pageViewIdentity", UUID.randomUUID().toString());
        return map;
    }

    @Override
    public void setPageName(final ReadableMap viewInfo) {
        if (viewInfo == null || !viewInfo.hasKey("pageName")) {
            return;
        }
        // Read before the hop to the UI thread, so the runnable captures only the string and not
        // the map.
        final String pageName = viewInfo.getString("pageName");
        onContainer(new ContainerAction() {
            @Override
            public void run(Activity activity, CRNBaseActivityV2 containerV2, CRNBaseActivity container) {
                if (containerV2 != null) {
                    // Only the V2 container records the name, but CTUIWatch gets it as the page id
                    // for any activity.
                    containerV2.setCurrentRNPageName(pageName);
                }
                CTUIWatch.getInstance().setPageID(activity, pageName);
            }
        });
    }

    @Override
    public void reload(ReadableMap params) {
        onContainer(new ContainerAction() {
            @Override
            public void run(Activity activity, CRNBaseActivityV2 containerV2, CRNBaseActivity container) {
                // Only a V2 container with a fragment reloads, and fromRestore is passed as false.
                // The fragment's reloadReactInstanceWhenError releases the current instance and
                // starts a new one for the same address.
                if (containerV2 != null && containerV2.getCRNBaseFragment() != null) {
                    containerV2.getCRNBaseFragment().reloadReactInstanceWhenError(false);
                }
            }
        });
    }

    @Override
    public void pageDidMount(ReadableMap params) {
    }

    @Override
    public void pageWillUnmount(ReadableMap params) {
    }

    @Override
    public void pageDidDisappear(ReadableMap params) {
    }

    /** Starts the render check of the page, with the edges it leaves out. */
    @Override
    public void startCheckPageRender(final ReadableMap params) {
        // Parsed before posting, so the map is not read on the UI thread.
        final PageRenderInfo info = toRenderInfo(params);
        onContainer(new ContainerAction() {
            @Override
            public void run(Activity activity, CRNBaseActivityV2 containerV2, CRNBaseActivity container) {
                if (info.extInfo != null) {
                    CTUIWatch.getInstance().setExtPageUserInfo(activity, info.extInfo);
                }
                // With no params, startWatch gets false and -1 for both edges.
                CTUIWatch.getInstance().startWatch(activity, info.disableAutoRenderCheck, 0, info.edgeIgnoreTop, info.edgeIgnoreBottom, null, null);
            }
        });
    }

    @Override
    public void finishCustomRenderCheck(final boolean isPassed, final ReadableMap params) {
        final PageRenderInfo info = toRenderInfo(params);
        onContainer(new ContainerAction() {
            @Override
            public void run(Activity activity, CRNBaseActivityV2 containerV2, CRNBaseActivity container) {
                // extInfo is null unless params held a map under "userInfo".
                CTUIWatch.getInstance().customWatchEnd(activity, isPassed, info.extInfo);
            }
        });
    }

    @Override
    public void stopRenderCheck(final ReadableMap params) {
        final PageRenderInfo info = toRenderInfo(params);
        onContainer(new ContainerAction() {
            @Override
            public void run(Activity activity, CRNBaseActivityV2 containerV2, CRNBaseActivity container) {
                CTUIWatch.getInstance().customWatchStop(activity, info.extInfo);
            }
        });
    }

    @Override
    public void disableRenderCheck() {
        onContainer(new ContainerAction() {
            @Override
            public void run(Activity activity, CRNBaseActivityV2 containerV2, CRNBaseActivity container) {
                CTUIWatch.getInstance().enableWatch(activity, false);
            }
        });
    }

    /**
     * Null params give all the defaults. For example, {edgeIgnoreTop: 44, userInfo: {a: "1"}}
     * gives a top edge of 44.0f, a bottom edge of -1, auto check left on, and extInfo {a=1}.
     */
    private static PageRenderInfo toRenderInfo(ReadableMap params) {
        PageRenderInfo info = new PageRenderInfo();
        if (params == null) {
            return info;
        }
        if (params.hasKey("edgeIgnoreTop") && !params.isNull("edgeIgnoreTop")) {
            info.edgeIgnoreTop = (float) params.getDouble("edgeIgnoreTop");
        }
        if (params.hasKey("edgeIgnoreBottom") && !params.isNull("edgeIgnoreBottom")) {
            info.edgeIgnoreBottom = (float) params.getDouble("edgeIgnoreBottom");
        }
        // The JS key is "disableAutoCheckRender" even though the field is named
        // disableAutoRenderCheck.
        if (params.hasKey("disableAutoCheckRender") && !params.isNull("disableAutoCheckRender")) {
            info.disableAutoRenderCheck = params.getBoolean("disableAutoCheckRender");
        }
        // A "userInfo" entry of any other type, such as a string, is ignored. The map's contents
        // are copied into a new HashMap.
        if (params.hasKey("userInfo") && params.getType("userInfo") == com.facebook.react.bridge.ReadableType.Map) {
            info.extInfo = new HashMap<>(ReactNativeJson.toStringHashMap(params.getMap("userInfo")));
        }
        return info;
    }
}
