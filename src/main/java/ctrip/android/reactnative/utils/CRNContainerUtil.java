/*
 * Finds the React Native runtime objects (ReactHostImpl and ReactInstanceManager), the CRNURL, the
 * product name and the error callback for an Activity or Fragment, and sets the status bar text
 * color for a container. The overloads typed on CRNBaseActivity, CRNBaseActivityV2,
 * CRNBaseFragment or CRNBaseFragmentV2 read straight from the fragment. The generic Activity and
 * Fragment overloads first dispatch with instanceof. The Activity ones then fall back to a hosted
 * CRNBaseFragment and after that to a CRNBaseFragmentV2. findReactInstance goes further and
 * searches the support fragment tree for the host whose current React context is the given one.
 * Lookups that find no CRN container return null, except getProductName, which returns an empty
 * string.
 */
package ctrip.android.reactnative.utils;

import android.app.Activity;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.facebook.react.ReactInstanceManager;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.runtime.ReactHostImpl;

import ctrip.android.basebusiness.activity.CtripBaseActivity;
import ctrip.android.basebusiness.utils.CtripStatusBarUtil;
import ctrip.android.reactnative.CRNBaseActivity;
import ctrip.android.reactnative.CRNBaseFragment;
import ctrip.android.reactnative.CRNURL;
import ctrip.android.reactnative.handler.ICRNErrorNotify;
import ctrip.android.reactnative.preloadv2.CRNBaseActivityV2;
import ctrip.android.reactnative.preloadv2.CRNBaseFragmentV2;
import ctrip.foundation.ProguardKeep;

public class CRNContainerUtil {
    public static final String NEED_WHITE_STATUSBAR_TEXT_COLOR_STATUS = "whiteStatusbarTextColorStatus";
    // CRNBaseActivity  begin---
    // 获取 ReactHost
    @ProguardKeep
    public static ReactHostImpl getReactInstance(CRNBaseActivity activity) {
        if (activity == null) {
            return null;
        }
        // The React host lives on the hosted fragment, not on the activity, so the activity is
        // only used to find that fragment; if no fragment is found the result is null.
        CRNBaseFragment fragment = CRNBaseFragment.getCRNBaseFragment(activity);
        return fragment != null ? fragment.getReactInstance() : null;
    }

    // 获取 ReactInstanceManager
    @ProguardKeep
    public static ReactInstanceManager getReactInstanceManager(CRNBaseActivity activity) {
        if (activity == null) {
            return null;
        }
        CRNBaseFragment fragment = CRNBaseFragment.getCRNBaseFragment(activity);
        return fragment != null ? fragment.getReactInstanceManager() : null;
    }
    // CRNBaseActivity  end---

    // CRNBaseActivityV2  begin---
    @ProguardKeep
    public static ReactHostImpl getReactInstance(CRNBaseActivityV2 activity) {
        if (activity == null) {
            return null;
        }
        // This mirrors the CRNBaseActivity path but uses the V2 fragment lookup, so a V2 activity
        // is never matched against a V1 fragment.
        CRNBaseFragmentV2 fragment = CRNBaseFragmentV2.getCRNBaseFragment(activity);
        return fragment != null ? fragment.getReactInstance() : null;
    }

    @ProguardKeep
    public static ReactInstanceManager getReactInstanceManager(CRNBaseActivityV2 activity) {
        if (activity == null) {
            return null;
        }
        CRNBaseFragmentV2 fragment = CRNBaseFragmentV2.getCRNBaseFragment(activity);
        return fragment != null ? fragment.getReactInstanceManager() : null;
    }
    // CRNBaseActivityV2  end---

    // begin --- Activity为容器的ReactHost接口
    @ProguardKeep
    public static ReactHostImpl getReactInstance(Activity activity) {
        // The order of checks matters: typed containers first, then a V1 fragment, then a V2
        // fragment. An activity hosting both kinds therefore returns the V1 fragment's host.
        if (activity instanceof CRNBaseActivity) {
            return getReactInstance((CRNBaseActivity) activity);
        }
        if (activity instanceof CRNBaseActivityV2) {
            return getReactInstance((CRNBaseActivityV2) activity);
        }
        CRNBaseFragment fragment = CRNBaseFragment.getCRNBaseFragment(activity);
        if (fragment != null) {
            return fragment.getReactInstance();
        }
        CRNBaseFragmentV2 fragmentV2 = CRNBaseFragmentV2.getCRNBaseFragment(activity);
        if (fragmentV2 != null) {
            return fragmentV2.getReactInstance();
        }
        return null;
    }

    // 获取 ReactInstanceManager
    @ProguardKeep
    public static ReactInstanceManager getReactInstanceManager(Activity activity) {
        // This keeps the same dispatch chain as getReactInstance(Activity); a new container type
        // has to be added to both chains in the same order.
        if (activity instanceof CRNBaseActivity) {
            return getReactInstanceManager((CRNBaseActivity) activity);
        }
        if (activity instanceof CRNBaseActivityV2) {
            return getReactInstanceManager((CRNBaseActivityV2) activity);
        }
        CRNBaseFragment fragment = CRNBaseFragment.getCRNBaseFragment(activity);
        if (fragment != null) {
            return fragment.getReactInstanceManager();
        }
        CRNBaseFragmentV2 fragmentV2 = CRNBaseFragmentV2.getCRNBaseFragment(activity);
        if (fragmentV2 != null) {
            return fragmentV2.getReactInstanceManager();
        }
        return null;
    }

    @ProguardKeep
    public static ReactHostImpl findReactInstance(Activity activity, ReactApplicationContext context) {
        // Only a FragmentActivity exposes a support FragmentManager, so the context match applies
        // only there. A plain Activity or a null context falls back to the first host found by
        // getReactInstance(Activity). Example: two CRN fragments where the context belongs to the
        // second one; the search returns the second host, while the fallback would return
        // whichever fragment getCRNBaseFragment finds.
        if (context != null && activity instanceof FragmentActivity) {
            ReactHostImpl reactInstanceManager = findInstanceHostMatchReactContext(
                    ((FragmentActivity) activity).getSupportFragmentManager(), context);
            if (reactInstanceManager != null) {
                return reactInstanceManager;
            } else {
                return getReactInstance(activity);
            }
        } else {
            return getReactInstance(activity);
        }
    }

    /**
     * Depth-first search over each fragment's own host, or, if the fragment is not a CRN
     * container, over its child fragments. The contexts are compared by identity, so only that
     * exact context instance matches. A CRN fragment whose context differs is skipped without its
     * children being searched. An empty fragment list gives null.
     */
    private static ReactHostImpl findInstanceHostMatchReactContext(FragmentManager fragmentManager, ReactContext context) {
        for (Fragment fragment : fragmentManager.getFragments()) {
            ReactHostImpl reactInstance = getReactInstance(fragment);
            if (reactInstance == null) {
                // A host returned from the children already matched the context, so the check
                // below passes it straight through.
                reactInstance = findInstanceHostMatchReactContext(fragment.getChildFragmentManager(), context);
            }
            if (reactInstance != null && reactInstance.getCurrentReactContext() == context) {
                return reactInstance;
            }
        }
        return null;
    }

    /**
     * Same recursive identity search as findInstanceHostMatchReactContext, but over
     * ReactInstanceManager values from the generic Fragment overload.
     */
    private static ReactInstanceManager findInstanceMatchReactContext(FragmentManager fragmentManager, ReactContext context) {
        for (Fragment fragment : fragmentManager.getFragments()) {
            ReactInstanceManager reactInstance = getReactInstanceManager(fragment);
            if (reactInstance == null) {
                reactInstance = findInstanceMatchReactContext(fragment.getChildFragmentManager(), context);
            }
            if (reactInstance != null && reactInstance.getCurrentReactContext() == context) {
                return reactInstance;
            }
        }
        return null;
    }
    // end --- Activity为容器的ReactHost接口

    // Fragment----------------------------------------------------------------
    @ProguardKeep
    public static ReactHostImpl getReactInstance(CRNBaseFragment fragment) {
        // The null guard lets the generic Fragment overloads and other callers pass a fragment
        // that may be null and get null back.
        if (fragment == null) {
            return null;
        }
        return fragment.getReactInstance();
    }

    @ProguardKeep
    public static ReactInstanceManager getReactInstanceManager(CRNBaseFragment fragment) {
        if (fragment == null) {
            return null;
        }
        return fragment.getReactInstanceManager();
    }

    // CRNBaseFragmentV2----------------------------------------------------------------
    @ProguardKeep
    public static ReactHostImpl getReactInstance(CRNBaseFragmentV2 fragment) {
        // V2 counterpart of the CRNBaseFragment accessor; null gives null.
        if (fragment == null) {
            return null;
        }
        return fragment.getReactInstance();
    }

    @ProguardKeep
    public static ReactInstanceManager getReactInstanceManager(CRNBaseFragmentV2 fragment) {
        if (fragment == null) {
            return null;
        }
        return fragment.getReactInstanceManager();
    }

    // Activity + Fragment----------------------------------------------------------------
    // 获取 ReactInstanceManager
    @ProguardKeep
    public static ReactInstanceManager getReactInstanceManager(Fragment fragment) {
        // A null fragment or one that is not a CRN container falls through both instanceof checks
        // and yields null.
        if (fragment instanceof CRNBaseFragment) {
            return getReactInstanceManager((CRNBaseFragment) fragment);
        }
        if (fragment instanceof CRNBaseFragmentV2) {
            return getReactInstanceManager((CRNBaseFragmentV2) fragment);
        }
        return null;
    }
    // 获取 ReactHost
    @ProguardKeep
    public static ReactHostImpl getReactInstance(Fragment fragment) {
        if (fragment instanceof CRNBaseFragment) {
            return getReactInstance((CRNBaseFragment) fragment);
        }
        if (fragment instanceof CRNBaseFragmentV2) {
            return getReactInstance((CRNBaseFragmentV2) fragment);
        }
        return null;
    }

    // Activity + Fragment----------------------------------------------------------------
    @ProguardKeep
    public static boolean isCRNActivityContainer(Activity activity) {
        // A null activity fails both instanceof checks and yields false.
        if (activity instanceof CRNBaseActivity || activity instanceof CRNBaseActivityV2) {
            return true;
        } else {
            return false;
        }
    }

    @ProguardKeep
    public static boolean isCRNFragmentContainer(Fragment fragment) {
        // Same rule for fragments: only the two CRN fragment base types count, and null gives
        // false.
        if (fragment instanceof CRNBaseFragment || fragment instanceof CRNBaseFragmentV2) {
            return true;
        } else {
            return false;
        }
    }

    @ProguardKeep
    public static String getProductName(Activity activity) {
        // Typed containers take the product name from their own CRNURL; a missing URL gives ""
        // instead of null.
        if (activity instanceof CRNBaseActivity) {
            CRNURL crnurl = ((CRNBaseActivity) activity).getCRNURL();
            return crnurl != null ? crnurl.getProductName() : "";
        }
        if (activity instanceof CRNBaseActivityV2) {
            CRNURL crnurl = ((CRNBaseActivityV2) activity).getCRNURL();
            return crnurl != null ? crnurl.getProductName() : "";
        }
        // Other activities use the product name recorded in the hosted instance's info, and return
        // "" when there is no host or no info.
        ReactHostImpl reactInstance = getReactInstance(activity);
        if (reactInstance != null && reactInstance.getCRNInstanceInfo() != null) {
            return reactInstance.getCRNInstanceInfo().inUseProductName;
        }
        return "";
    }

    @ProguardKeep
    public static CRNURL getBusinessCRNURL(Activity activity) {
        // Same lookup order as getReactInstance(Activity), but here each container returns its own
        // CRNURL.
        if (activity instanceof CRNBaseActivity) {
            return ((CRNBaseActivity) activity).getCRNURL();
        }
        if (activity instanceof CRNBaseActivityV2) {
            return ((CRNBaseActivityV2) activity).getCRNURL();
        }
        CRNBaseFragment fragment = CRNBaseFragment.getCRNBaseFragment(activity);
        if (fragment != null) {
            return fragment.getCRNURL();
        }
        CRNBaseFragmentV2 fragmentV2 = CRNBaseFragmentV2.getCRNBaseFragment(activity);
        if (fragmentV2 != null) {
            return fragmentV2.getCRNURL();
        }
        return null;
    }

    @ProguardKeep
    public static ICRNErrorNotify getCRNErrorNotifyCallback(Activity activity) {
        // An activity that implements ICRNErrorNotify takes priority, even if it is not a CRN
        // container. Otherwise the hosted V1 fragment, then the V2 fragment, serves as the
        // callback itself.
        if (activity instanceof ICRNErrorNotify) {
            return (ICRNErrorNotify) activity;
        }
        CRNBaseFragment fragment = CRNBaseFragment.getCRNBaseFragment(activity);
        if (fragment != null) {
            return fragment;
        }
        CRNBaseFragmentV2 fragmentV2 = CRNBaseFragmentV2.getCRNBaseFragment(activity);
        if (fragmentV2 != null) {
            return fragmentV2;
        }
        return null;
    }

    /**
     * 根据 barText 或状态值设置 H5 容器状态栏文字颜色
     */
    @ProguardKeep
    public static void updateH5ContainerStatusBar(String barText, CtripBaseActivity baseActivity, int whiteStatusbarTextColorStatus) {
        // An empty barText returns before whiteStatusbarTextColorStatus is looked at, so a status
        // value alone never changes the bar. Destroyed or finishing activities are also left
        // alone.
        if (TextUtils.isEmpty(barText) || baseActivity == null || baseActivity.isDestroyed() || baseActivity.isFinishing()) {
            return;
        }
        // Black text means a white title bar setup with light mode on, the same calls as status
        // -1.
        if (CRNURL.isContainerBlackStatusBarText(barText)) {
            // Failures are swallowed so styling can never crash the page. If the second call
            // throws, the first one may already have been applied.
            try {
                CtripStatusBarUtil.setStatusBarForWhiteTitleBar(baseActivity);
                CtripStatusBarUtil.setStatusBarLightMode(baseActivity, true);
            } catch (Throwable e) {
            }
        } else if (CRNURL.isContainerWhiteStatusBarText(barText)) {
            // White text means the default status bar color with light mode off, the same calls as
            // status 1.
            try {
                CtripStatusBarUtil.setDefaultStatusBarColor(baseActivity);
                CtripStatusBarUtil.setStatusBarLightMode(baseActivity, false);
            } catch (Throwable e) {
            }
        } else {
            // barText matched neither keyword, so the int status decides. 0 leaves the bar
            // untouched, and any value outside 0, 1 and -1 also does nothing; for example, status
            // 2 makes no change.
            if (whiteStatusbarTextColorStatus == 0) {
                //未设置过状态
            } else if (whiteStatusbarTextColorStatus == 1) {
                // 需要使用默认状态栏
                try {
                    CtripStatusBarUtil.setDefaultStatusBarColor(baseActivity);
                    CtripStatusBarUtil.setStatusBarLightMode(baseActivity, false);
                } catch (Throwable e) {
                }
            } else if (whiteStatusbarTextColorStatus == -1) {
                // 需要使用白色状态栏
                try {
                    // 设置标题栏字体黑色
                    CtripStatusBarUtil.setStatusBarForWhiteTitleBar(baseActivity);
                    CtripStatusBarUtil.setStatusBarLightMode(baseActivity, true);
                } catch (Throwable e) {
                }
            }
        }
    }
}
