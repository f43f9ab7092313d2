/*
 * Gates the three startScan overloads of the Bluetooth LE scanner through the privacy manager,
 * which returns an action for the class name and the method name. Each overload sends the same two
 * names, so one rule covers all three and cannot tell them apart. Only the PendingIntent overload
 * returns a value, so only it has an inject path that replays a cached result. The two callback
 * overloads either run the real scan or do nothing.
 */
package com.ctrip.infosec.firewall.v2.sdk.aop.android.bluetooth.le;

import android.app.PendingIntent;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanSettings;
import android.util.Log;

import com.ctrip.infosec.firewall.v2.sdk.PrivacyManager;
import com.ctrip.infosec.firewall.v2.sdk.base.FwBaseContext;
import com.ctrip.infosec.firewall.v2.sdk.enums.ActionType;
import com.ctrip.infosec.firewall.v2.sdk.util.CacheProvider;
import com.knightboost.lancet.api.Origin;
import com.knightboost.lancet.api.annotations.Proxy;
import com.knightboost.lancet.api.annotations.TargetClass;
import com.knightboost.lancet.api.annotations.Weaver;

import java.util.List;
import java.util.Objects;

@Weaver
public class BluetoothLeScannerHook {
    private static final String TAG = "BluetoothLeScannerHook";
    private static final String className = "android.bluetooth.le.BluetoothLeScanner";
    private static final String startScan = "startScan";
    /**
     * 开始扫描
     *
     * @param filters
     * @param settings
     * @param callbackIntent
     */

    @Proxy(startScan)
    @TargetClass(className)
    public int startScan(List<ScanFilter> filters, ScanSettings settings, PendingIntent callbackIntent) {
        // An action other than listen or inject falls through to the final branch, which returns 0
        // without starting a scan.
        ActionType action = PrivacyManager.getInstance().checkPrivacyV2(FwBaseContext.getContext(), className, startScan);

        if (ActionType.listen.equals(action)) {
            return Origin.<Integer>call();
        }
        if (ActionType.inject.equals(action)) {

            // Inject reuses a cached result keyed by the callback intent, as
            // "android.bluetooth.le.BluetoothLeScanner:startScan:<intent hash>". The real scan only
            // runs on a cache miss: an equal intent gets the stored result, another intent scans.
            String cacheKey = className + ":" + startScan + ":" + Objects.hashCode(callbackIntent);
            String injectValue = CacheProvider.instance().get(cacheKey);
            if (injectValue == null) {
                try {
                    injectValue = String.valueOf(((Integer) Origin.<Integer>call()).intValue());
                } catch (Exception e) {
                    Log.e(TAG, e.toString());
                    // A failed real call is reported as an internal scan failure and is not cached.
                    return ScanCallback.SCAN_FAILED_INTERNAL_ERROR;
                }
                // Only a successful real call reaches this line, so only real results are stored.
                CacheProvider.instance().set(cacheKey, injectValue, 60);
            }
            return (Integer.parseInt(injectValue));

        } else {
            // A blocked call returns 0 without scanning.
            return 0;
        }
    }

    @Proxy(startScan)
    @TargetClass(className)
    public void startScan(ScanCallback callback) {
        // On inject or any other action the real scan is not started, and the callback receives
        // neither results nor a failure.
        ActionType action = PrivacyManager.getInstance().checkPrivacyV2(FwBaseContext.getContext(), className, startScan);
        if (ActionType.listen.equals(action)) {
            Origin.callVoid();
        }
    }

    @Proxy(startScan)
    @TargetClass(className)
    public void startScan(List<ScanFilter> filters, ScanSettings settings, ScanCallback callback) {
        // This check uses the same names as the other overloads, so this callback variant follows
        // the same rule.
        ActionType action = PrivacyManager.getInstance().checkPrivacyV2(FwBaseContext.getContext(), className, startScan);
        if (ActionType.listen.equals(action)) {
            Origin.callVoid();
        }
    }
}
