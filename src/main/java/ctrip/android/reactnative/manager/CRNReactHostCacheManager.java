package ctrip.android.reactnative.manager;

import android.text.TextUtils;

import com.facebook.react.runtime.ReactHostImpl;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import ctrip.android.reactnative.CRNConfig;
import ctrip.android.reactnative.CRNURL;
import ctrip.crn.instance.CRNInstanceInfo;
import ctrip.crn.instance.CRNInstanceState;
import ctrip.crn.instance.JSExecutorType;

/**
 * Keeps released hosts of the products the reuse config lists, so a page of the same product can
 * take one again; every other released host is destroyed.
 */
public class CRNReactHostCacheManager {

    /** The mobile config "CRNReuseInstaceSwitch": whether released hosts are kept, and for which products. */
    public static class ReuseInstanceConfig {
        public boolean enable;
        public List<String> productList;
    }

    private static final List<ReactHostImpl> sCachedHosts = new ArrayList<>();

    private static boolean isReusable(ReactHostImpl reactHost) {
        ReuseInstanceConfig config = CRNConfig.getContextConfig() == null ? null : CRNConfig.getContextConfig().getReuseInstanceConfig();
        CRNInstanceInfo info = reactHost.getCRNInstanceInfo();
        return config != null && config.enable && config.productList != null && info != null
                && info.instanceState != CRNInstanceState.Error && config.productList.contains(info.inUseProductName);
    }

    /** Keeps the host for reuse when its product may reuse hosts; else destroys it. */
    public static void releaseReactInstance(ReactHostImpl reactHost) {
        if (reactHost == null) {
            return;
        }
        if (isReusable(reactHost)) {
            synchronized (sCachedHosts) {
                if (!sCachedHosts.contains(reactHost)) {
                    sCachedHosts.add(reactHost);
                }
            }
            return;
        }
        synchronized (sCachedHosts) {
            sCachedHosts.remove(reactHost);
        }
        if (reactHost.getCRNInstanceInfo() != null) {
            reactHost.getCRNInstanceInfo().instanceState = CRNInstanceState.Dirty;
        }
        reactHost.onHostDestroy();
        reactHost.destroy("release", null);
    }

    /** A kept host for the page's product and executor; removed from the cache unless onlyCheck. */
    public static ReactHostImpl getInstanceIfExist(CRNURL crnurl, JSExecutorType jsExecutorType, boolean onlyCheck) {
        if (crnurl == null || TextUtils.isEmpty(crnurl.getProductName())) {
            return null;
        }
        synchronized (sCachedHosts) {
            Iterator<ReactHostImpl> iterator = sCachedHosts.iterator();
            while (iterator.hasNext()) {
                ReactHostImpl host = iterator.next();
                CRNInstanceInfo info = host.getCRNInstanceInfo();
                if (info != null && info.jsExecutorType == jsExecutorType && crnurl.getProductName().equals(info.inUseProductName)) {
                    if (!onlyCheck) {
                        iterator.remove();
                    }
                    return host;
                }
            }
        }
        return null;
    }
}
