package ctrip.android.reactnative.manager;

import android.app.Activity;
import android.text.TextUtils;

import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.runtime.ReactHostImpl;

import java.io.File;
import java.util.HashMap;
import java.util.List;

import ctrip.android.pkg.PackageInstallManager;
import ctrip.android.pkg.util.PackageUtil;
import ctrip.android.reactnative.CRNURL;
import ctrip.android.reactnative.preloadv2.CRNBaseActivityV2;
import ctrip.android.reactnative.utils.CRNLogUtil;
import ctrip.crn.instance.CRNInstanceInfo;
import ctrip.crn.instance.CRNInstanceState;
import ctrip.foundation.FoundationContextHolder;
import ctrip.foundation.util.FileUtil;

/** Static helpers over CRN hosts and the packages their pages use. */
public class CRNInstanceManager {

    static {
        CRNInitializer.doInitializeOnce();
    }

    /** Sends an event to the page JS of the host; false when it has no running context. */
    public static boolean emitDeviceEventMessage(ReactHostImpl reactHost, String eventName, WritableMap data) {
        if (reactHost == null) {
            return false;
        }
        ReactContext context = reactHost.getCurrentReactContext();
        if (context == null) {
            return false;
        }
        try {
            context.emitDeviceEvent(eventName, data);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /** Whether the host has loaded and is ready for a page. */
    public static boolean isReactInstanceReady(ReactHostImpl reactHost) {
        CRNInstanceInfo info = reactHost == null ? null : reactHost.getCRNInstanceInfo();
        return info != null && info.instanceState == CRNInstanceState.Ready && reactHost.getCurrentReactContext() != null;
    }

    /** Whether the activity, or the current one when null, is a CRN page container. */
    public static boolean hasCRNPage(Activity activity) {
        Activity target = activity != null ? activity : FoundationContextHolder.getCurrentActivity();
        return target instanceof ctrip.android.reactnative.CRNBaseActivity || target instanceof CRNBaseActivityV2;
    }

    /** Whether an open CRN page is running on the product's package. */
    public static boolean isProductInUse(String productName) {
        Activity activity = FoundationContextHolder.getCurrentActivity();
        CRNURL crnurl = null;
        if (activity instanceof CRNBaseActivityV2) {
            crnurl = ((CRNBaseActivityV2) activity).mCRNURL;
        } else if (activity instanceof ctrip.android.reactnative.CRNBaseActivity) {
            crnurl = ((ctrip.android.reactnative.CRNBaseActivity) activity).getCRNURL();
        }
        return crnurl != null && !TextUtils.isEmpty(productName) && productName.equalsIgnoreCase(crnurl.getProductName());
    }

    /** Installs the built-in packages the page depends on that have no work directory; true if any was installed. */
    public static boolean installDependencyPackagesIfNeed(CRNURL crnurl) {
        if (crnurl == null) {
            return false;
        }
        boolean installed = false;
        List<String> dependencies = crnurl.getDependencyPackagesList();
        for (String productName : dependencies) {
            if (!PackageUtil.isExistWorkDirForProduct(productName)) {
                PackageInstallManager.installPackageForProduct(productName);
                installed = true;
            }
        }
        return installed;
    }

    /** Deletes a business package's work directory after a fatal load error, so it installs again. */
    public static void deleteBusinessWorkDirWhenFatalError(String reason, String productName, ReactHostImpl reactHost) {
        if (TextUtils.isEmpty(productName)) {
            return;
        }
        FileUtil.delDir(CRNURL.getRNBundleWorkPathByModuleName(productName));
        HashMap<String, Object> extra = new HashMap<>();
        extra.put("reason", reason);
        extra.put("productName", productName);
        if (reactHost != null) {
            CRNLogUtil.logCRNMetrics(reactHost, null, CRNLogUtil.kCRNLogFatalError, 1, extra);
        }
    }

    /** Makes sure the common package is installed in its work directory; with force it is installed again. */
    public static void checkAndInstallCommonJS(boolean force) {
        if (force || !new File(CRNURL.COMMON_BUNDLE_PATH).exists()) {
            PackageInstallManager.installPackageForProduct("rn_common");
        }
    }

    /** Prepares a business page before it opens: the common package and the packages the URL depends on. */
    public static void preloadReactInstanceBusiness(CRNURL crnurl) {
        if (crnurl == null || TextUtils.isEmpty(crnurl.getProductName())) {
            return;
        }
        checkAndInstallCommonJS(false);
        installDependencyPackagesIfNeed(crnurl);
        if (!PackageUtil.isExistWorkDirForProduct(crnurl.getProductName())) {
            PackageInstallManager.installPackageForProduct(crnurl.getProductName());
        }
    }

    /** Installs the common package again for a performance test, then runs the continuation. */
    public static void fetchAndReplacePerformRNCommon(Runnable continuation) {
        checkAndInstallCommonJS(true);
        if (continuation != null) {
            continuation.run();
        }
    }
}
