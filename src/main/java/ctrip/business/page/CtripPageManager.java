/*
 * Keeps a process-wide registry from page name to a callback holder, and when a page is popped it
 * delivers a JSON result to whichever side registered that name. Each registration method stores a
 * fresh holder with at most one field set, replacing any earlier entry for the same name.
 * popPageWithCallback reads that holder and chooses a web view callback, a bus event to the React
 * Native side, or a native listener. Entries stay until removePageCallback is called, so a page
 * can be answered more than once.
 */
package ctrip.business.page;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.facebook.react.bridge.WritableNativeMap;

import ctrip.android.basebusiness.activity.ActivityStack;
import ctrip.android.bus.Bus;
import ctrip.android.reactnative.IPageManager;
import ctrip.android.view.h5v2.view.H5Container;
import ctrip.crn.utils.ReactNativeJson;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class CtripPageManager implements IPageManager {
    /**
     * Created lazily by instance(); all registrations share the one map held by this instance.
     */
    private static CtripPageManager mPageHandler;
    // TO save Which pages need callback;
    // Native: mPopPageCallback; Hybrid: mHybridCallback; CRN: mCRNFunction
    private Map<String, PageCallbackParam> mRegisterPageWithCallback = new HashMap<>();

    private CtripPageManager() {
    }

    public static CtripPageManager instance() {
        if (mPageHandler == null) {
            mPageHandler = new CtripPageManager();
        }
        return mPageHandler;
    }

    /**
     * Registers the name with a null holder. popPageWithCallback returns early for such names, so
     * this only replaces any earlier registration with one that answers nothing.
     */
    public void addNativePage(String pageName) {
        if (!TextUtils.isEmpty(pageName)) {
            mRegisterPageWithCallback.put(pageName, null);
        }
    }

    public void addNativePage(String pageName, OnPopPageCallback mPopPageCallback) {
        if (!TextUtils.isEmpty(pageName)) {
            PageCallbackParam param = new PageCallbackParam();
            param.mPopPageCallback = mPopPageCallback;
            mRegisterPageWithCallback.put(pageName, param);
        }
    }

    /**
     * Both the name and the callback must be non-empty, otherwise nothing is stored and any
     * existing entry is kept.
     */
    public void addHybridPageCallback(String pageName, String mHybridCallback) {
        if (!TextUtils.isEmpty(pageName) && !TextUtils.isEmpty(mHybridCallback)) {
            PageCallbackParam param = new PageCallbackParam();
            param.mHybridCallback = mHybridCallback;
            mRegisterPageWithCallback.put(pageName, param);
        }
    }

    /**
     * Only the name is checked here. An empty function string is still stored and routes pops to
     * the React Native branch, because that branch tests for null, not emptiness.
     */
    public void addCRNPageCallback(String pageName, String mCRNFunction) {
        if (!TextUtils.isEmpty(pageName)) {
            PageCallbackParam param = new PageCallbackParam();
            param.mCRNFunction = mCRNFunction;
            mRegisterPageWithCallback.put(pageName, param);
        }
    }

    /**
     * Removing an empty or unregistered name does nothing.
     */
    public void removePageCallback(String pageName) {
        if (!TextUtils.isEmpty(pageName)) {
            if (mRegisterPageWithCallback.containsKey(pageName)) {
                mRegisterPageWithCallback.remove(pageName);
            }
        }
    }

    @Override
    public void popPageWithCallback(ActivityStack.ActivityProxy proxy, String pageName, JSONObject jsonObject) {
        // The proxy must also be an Activity because it is cast to Context for the fragment lookup
        // and the bus call; otherwise the pop is ignored.
        if (proxy != null && !TextUtils.isEmpty(pageName) && proxy instanceof Activity) {
            PageCallbackParam param = mRegisterPageWithCallback.get(pageName);
            if (param == null) {
                return;
            }
            // Branches are tried in the order hybrid, CRN, native. Each registration builds a new
            // holder, so only one of these fields can be non-null.
            if (param.mHybridCallback != null) {
                // Hybrid
                if (proxy instanceof H5Container) {
                    // H5Container activities use the v2 fragment and its JS holder; any other
                    // Activity uses the older H5 fragment API. A missing fragment or web view
                    // drops the result without notice.
                    ctrip.android.view.h5v2.view.H5Fragment fragment = ctrip.android.view.h5v2.view.H5Fragment.getH5Fragment((Context) proxy);
                    if (fragment != null && fragment.mWebView != null) {
                        fragment.mWebView.getLoadJsHolder().eventCallBackToH5(param.mHybridCallback, null, jsonObject);
                    }
                } else {
                    ctrip.android.view.h5.view.H5Fragment fragment = ctrip.android.view.h5.view.H5Fragment.getH5Fragment((Context) proxy);
                    if (fragment != null && fragment.mWebView != null) {
                        fragment.mWebView.callBackToH5(param.mHybridCallback, jsonObject);
                    }
                }
            } else if (param.mCRNFunction != null) {
                // CRN
                WritableNativeMap dataMap = (jsonObject != null) ? ReactNativeJson.convertJsonToMap(jsonObject) : null;
                // A null JSON object or a null conversion result still yields an empty map, so
                // pageName can always be added.
                if (dataMap == null) {
                    dataMap = new WritableNativeMap();
                }
                if (!TextUtils.isEmpty(pageName)) {
                    dataMap.putString("pageName", pageName);
                }
                // The event carries the converted data plus pageName, and the proxy is passed both
                // as the Context and as an argument.
                Bus.callData((Context) proxy, "reactnative/crnPageEvent", proxy, dataMap);
            } else if (param.mPopPageCallback != null) {
                // Native
                param.mPopPageCallback.popPageWithParamters(jsonObject);
            }
        }
    }

    /**
     * Holder for one registration. Its fields are public so the manager fills them directly.
     */
    private static class PageCallbackParam {
        public OnPopPageCallback mPopPageCallback;
        public String mHybridCallback;
        public String mCRNFunction;
    }
}
