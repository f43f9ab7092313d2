/*
 * Singleton that decides, for the current activity, whether location access is ready and otherwise
 * shows a guide dialog pointing at system settings or Wi-Fi. The public handle methods test coarse
 * permission plus the location service, pick a dialog type, and report through the caller's
 * listener. Dialogs are built by showGuideDialog on the UI thread, replacing the previously
 * tracked dialog. A timestamp stored under lastProhibitTime suppresses prompts for two days after
 * certain dialogs. initPreLocationHandler hooks CTLocationManager so a no-permission dialog can
 * run before a location request, holding later requests until it closes.
 */
package ctrip.common.hybrid.location;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.provider.Settings;
import android.text.TextUtils;

import androidx.core.content.PermissionChecker;

import ctrip.android.basebusiness.permission.CTPermissionHelper;
import ctrip.android.basebusiness.permission.PermissionUtils;
import ctrip.android.location.CTLocationManager;
import ctrip.android.location.CTLocationType;
import ctrip.android.location.CTLocationUtil;
import ctrip.common.R;
import ctrip.foundation.FoundationContextHolder;
import ctrip.foundation.util.LogUtil;
import ctrip.foundation.util.NetworkStateUtil;
import ctrip.foundation.util.StringUtil;
import ctrip.foundation.util.UBTLogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LocationPermissionHandlerImpl implements ILocationPermissionHandler {

    /**
     * Only coarse permission is checked for the granted path; fine permission matters only in the
     * pre-location hook and in doLocationPermissionCheck.
     */
    private static final String LOCATION_COARSE_PERMISSION = Manifest.permission.ACCESS_COARSE_LOCATION;
    private static final String WIFI = "WIFI";

    /**
     * Two days in milliseconds: 2*24*60*60*1000 = 172,800,000, which fits in int arithmetic before
     * widening to long.
     */
    private static final long RESTRICT_TIME = 2 * 24 * 60 * 60 * 1000;
    private static final int NO_TIME_RESTRICT = 0;
    /**
     * Only this type value enables the two-day check in handleLocationPermissionWithTimeRestrict;
     * any other value, 0 included, skips the check.
     */
    private static final int HAS_TIME_RESTRICT = 1;
    /**
     * Fetched in the static initialiser, so the holder's context must already be set when this
     * class is first used.
     */
    private static SharedPreferences permissionGuardSP = FoundationContextHolder.getContext().
            getSharedPreferences("CTPermissionHelper_Guard", Activity.MODE_PRIVATE);
    /**
     * Declared volatile so the double-checked locking in getInstance publishes a fully constructed
     * object to other threads.
     */
    private static volatile LocationPermissionHandlerImpl handler = null;

    private LocationPermissionHandlerImpl() {
    }

    public static LocationPermissionHandlerImpl getInstance() {
        if (handler == null) {
            synchronized (LocationPermissionHandlerImpl.class) {
                if (handler == null) {
                    handler = new LocationPermissionHandlerImpl();
                }
            }
        }

        return handler;
    }

    /**
     * 引导弹窗按钮枚举
     */
    public enum AlertType {
        // 无WIFI，定位服务未开启（弹窗）
        TYPE_NO_LOCATION_NO_WIFI,
        // 有WIFI，定位权限未开启（弹窗，不需要切换Wifi状态）
        TYPE_NO_LOCATION_WITH_WIFI,
        // 无WIFI，定位精准度较低（点击弹窗中按钮前往wifi设置页）
        TYPE_NO_WIFI_LOW_PRECISION,
        // 无权限
        TYPE_NO_LOCATION_PERMISSION,
    }

    /**
     * 公共定位授权处理
     *
     * @param activity
     * @param showCancelButton
     * @param onHandleLocationPermissionListener
     */
    @Override
    public void handleLocationPermission(Activity activity, boolean showCancelButton, OnHandleLocationPermissionListener onHandleLocationPermissionListener) {
        // An empty customMsg makes showGuideDialog keep the default message for the chosen type.
        handleLocationPermission(activity, showCancelButton, onHandleLocationPermissionListener, "");
    }

    /**
     * A null activity returns without any callback. Ready means coarse permission plus an
     * available location service. Otherwise showCancelButton decides between showing a dialog and
     * reporting onCanceled straight away.
     */
    public void handleLocationPermission(Activity activity, boolean showCancelButton, OnHandleLocationPermissionListener onHandleLocationPermissionListener, String customMsg) {
        if (activity == null) {
            return;
        }
        boolean hasLocationPermission = checkLocationPermissionAndServiceAvailable(activity);
        if (hasLocationPermission) {
            if (onHandleLocationPermissionListener != null) {
                onHandleLocationPermissionListener.onPermissionGranted();
            }
        } else if (showCancelButton) {
            showOpenLocationSettingAlert(activity, onHandleLocationPermissionListener, customMsg);
        } else if (onHandleLocationPermissionListener != null) {
            onHandleLocationPermissionListener.onCanceled();
        }

    }

    /**
     * 公共定位授权处理
     *
     * @param activity
     * @param showCancelButton
     * @param type                               1：有两天的时间限制，两天内不重复弹出，其他：无时间限制
     * @param onHandleLocationPermissionListener
     */
    @Override
    public void handleLocationPermissionWithTimeRestrict(Activity activity, boolean showCancelButton, int type, OnHandleLocationPermissionWithTimeRestrictListener onHandleLocationPermissionListener) {
        handleLocationPermissionWithTimeRestrict(activity, showCancelButton, type, onHandleLocationPermissionListener, "");
    }

    /**
     * Same flow as handleLocationPermission, but when showCancelButton is false no callback is
     * made at all. With type 1, a stamp under two days old yields onWithinTimeRestrict instead of
     * a dialog. Example: a stamp one day old gives onWithinTimeRestrict, while one three days old
     * shows the dialog.
     */
    public void handleLocationPermissionWithTimeRestrict(Activity activity, boolean showCancelButton, int type, OnHandleLocationPermissionWithTimeRestrictListener onHandleLocationPermissionListener, String customMsg) {
        if (activity == null) {
            return;
        }
        boolean hasLocationPermission = checkLocationPermissionAndServiceAvailable(activity);
        if (hasLocationPermission) {
            if (onHandleLocationPermissionListener != null) {
                onHandleLocationPermissionListener.onPermissionGranted();
            }
        } else if (showCancelButton) {
            if (type == HAS_TIME_RESTRICT && canNotShowDialog()) {
                if (onHandleLocationPermissionListener != null) {
                    onHandleLocationPermissionListener.onWithinTimeRestrict();
                }
            } else {
                showOpenLocationSettingAlert(activity, onHandleLocationPermissionListener, customMsg);
            }
        }
    }

    /**
     * Installs the pre-location hook. Each request either proceeds at once, waits in a queue while
     * a guide dialog is up, or opens the no-permission dialog and proceeds once the user answers.
     * Every call installs a new handler object with its own empty queue.
     */
    public static void initPreLocationHandler() {
        CTLocationManager.getInstance().setPreLocationHandler(new CTLocationManager.PreLocationHandler() {
            // Holds chains that arrived while a dialog was showing; doChainProcess releases them
            // after the chain that opened the dialog.
            private List<CTLocationManager.PreLocationHandlerChain> preLocationHandlerChains = new ArrayList<>();
            @Override
            public void beforeLocation(final CTLocationManager.PreLocationHandlerChain chain, String customMsg, CTLocationType ctLocationType, boolean fromB) {
                try {
                    //不能展示弹窗或已有精准定位权限时，直接继续定位
                    if (canNotShowDialog() || PermissionUtils.hasSelfPermissions(
                            FoundationContextHolder.getCurrentActivity(), Manifest.permission.ACCESS_FINE_LOCATION)) {
                        doChainProcess(chain);
                        return;
                    }

                    // A second request while a dialog is open is queued rather than opening
                    // another dialog. It proceeds when the first request's button handler calls
                    // doChainProcess.
                    if (isLocationGuideDialogShowing) {
                        preLocationHandlerChains.add(chain);
                        return;
                    }

                    // Set before showGuideDialog, which may report onCanceled before it returns.
                    // The dialog itself is built later on the UI thread.
                    isLocationGuideDialogShowing = true;
                    getInstance().showGuideDialog(FoundationContextHolder.getCurrentActivity(), AlertType.TYPE_NO_LOCATION_PERMISSION, new LocationPermissionGuideDialog.OnGuideDialogHandleListener() {
                        @Override
                        public void onHandled() {
                            isLocationGuideDialogShowing = false;
                            // The chain proceeds only when the permission check finishes, through
                            // the Runnable. The two-day stamp is written right after the check
                            // starts.
                            getInstance().doLocationPermissionCheck(FoundationContextHolder.getCurrentActivity(), new Runnable() {
                                @Override
                                public void run() {
                                    doChainProcess(chain);
                                }
                            });
                            updateGuideDialogRestrictTime();
                        }

                        @Override
                        public void onCanceled() {
                            // Cancelling also starts the two-day window, so later requests inside
                            // it skip the dialog and proceed directly.
                            isLocationGuideDialogShowing = false;
                            updateGuideDialogRestrictTime();
                            doChainProcess(chain);
                        }
                    }, customMsg);

                } catch (Exception e) {
                    // Any exception clears the flag and lets the request proceed. For example,
                    // showGuideDialog throws when there is no current activity.
                    isLocationGuideDialogShowing = false;
                    doChainProcess(chain);
                }
            }

            // Releases the given chain first, then every queued chain in arrival order, then
            // empties the queue. An exception is logged and stops the loop before clear runs.
            private void doChainProcess(CTLocationManager.PreLocationHandlerChain chain) {
                try {
                    chain.proceed();
                    for (CTLocationManager.PreLocationHandlerChain iterator : preLocationHandlerChains) {
                        iterator.proceed();
                    }
                    preLocationHandlerChains.clear();

                } catch (Exception e) {
                    LogUtil.eWithUBT("error when doChainProcess", e);
                }
            }
        });
    }

    /**
     * Static and shared with the anonymous pre-location handler. It is true from just before a
     * dialog is requested until a button handler or the catch block resets it.
     */
    static boolean isLocationGuideDialogShowing = false;

    /**
     * 判断是否处于禁止弹窗的时间限制内
     *
     * @return true：处于两天内，禁止弹窗，false：超过两天或未记录，可以弹窗
     */
    public static boolean canNotShowDialog() {
        // A missing stamp reads as -1 and allows the dialog. Example: with a stamp at T, now = T +
        // 172,800,000 gives true because the test is <=, and one millisecond later gives false. A
        // stamp later than now gives a negative difference and also returns true.
        long lastProhibitTime = permissionGuardSP.getLong("lastProhibitTime", -1);
        //已经存储了时间戳
        if (lastProhibitTime > 0 && (System.currentTimeMillis() - lastProhibitTime) <= RESTRICT_TIME) {
            return true;
        }
        return false;

    }

    /**
     * 更新上次弹窗时间
     */
    public static void updateGuideDialogRestrictTime() {
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // an immediate canNotShowDialog already sees the new stamp.
        permissionGuardSP.edit().putLong("lastProhibitTime", System.currentTimeMillis()).apply();
    }

    private boolean checkLocationPermissionAndServiceAvailable(final Activity activity) {
        return PermissionUtils.hasSelfPermissions(activity, LOCATION_COARSE_PERMISSION)
                && CTLocationUtil.isLocationServiceAvailable();
    }

    /**
     * The button handler starts the permission check with an empty Runnable and reports onHandled
     * right away, without waiting for the result. Wi-Fi state only chooses which message text is
     * shown.
     */
    private void showOpenLocationSettingAlert(final Activity activity, final OnHandleLocationPermissionListener handleLocationPermissionListener, String customMsg) {
        //弹出引导弹窗，点击后检查权限或跳设置页
        final LocationPermissionGuideDialog.OnGuideDialogHandleListener guideListener = new LocationPermissionGuideDialog.OnGuideDialogHandleListener() {
            @Override
            public void onHandled() {
                doLocationPermissionCheck(activity, new Runnable() {
                    @Override
                    public void run() {
                    }
                });

                if (handleLocationPermissionListener != null) {
                    handleLocationPermissionListener.onHandled();
                }

            }

            @Override
            public void onCanceled() {
                if (handleLocationPermissionListener != null) {
                    handleLocationPermissionListener.onCanceled();
                }
            }
        };

        if (checkWifiState()) {
            showGuideDialog(activity, LocationPermissionHandlerImpl.AlertType.TYPE_NO_LOCATION_WITH_WIFI, guideListener, customMsg);
        } else {
            showGuideDialog(activity, LocationPermissionHandlerImpl.AlertType.TYPE_NO_LOCATION_NO_WIFI, guideListener, customMsg);
        }
    }

    private boolean checkWifiState() {
       // True only when NetworkStateUtil reports exactly "WIFI".
       return StringUtil.equals(NetworkStateUtil.getNetworkTypeInfo(), WIFI);
    }

    /**
     * Ends in one of three ways: app settings when fine permission was requested before and is now
     * denied; settings when the location service is off; otherwise a system request for coarse and
     * fine permission. resultRunnable runs after the settings jump or from either permission
     * callback. Example: with permission denied and the service off, the first branch is taken,
     * and goToAppSetting then opens location-source settings because the service is off.
     */
    private void doLocationPermissionCheck(final Activity activity, final Runnable resultRunnable) {
        //如果系统权限被拒，直接引导去设置
        if (CTPermissionHelper.permissionHasBeenRequested(Manifest.permission.ACCESS_FINE_LOCATION)
                && PermissionChecker.checkSelfPermission(FoundationContextHolder.getCurrentActivity(),
                Manifest.permission.ACCESS_FINE_LOCATION) == PermissionChecker.PERMISSION_DENIED) {
            goToAppSetting(FoundationContextHolder.getCurrentActivity());
            resultRunnable.run();
            return;
        }
        //如果系统定位开关没开，引导去设置
        if (!CTLocationUtil.isLocationServiceAvailable()) {
            goToAppSetting(FoundationContextHolder.getCurrentActivity());
            resultRunnable.run();
            return;
        }
        CTPermissionHelper.requestPermissions(FoundationContextHolder.getCurrentActivity(), new String[]{
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION
        }, false, new CTPermissionHelper.CTPermissionCallback() {
            @Override
            public void onPermissionCallback(String[] inPermissions, CTPermissionHelper.PermissionResult[] results) {
                // Only results[0] is logged. A logging failure is printed and does not keep
                // resultRunnable from running.
                try {
                    if (results != null && results.length > 0) {
                        Map<String, String> dtMap = new HashMap<>();
                        dtMap.put("result", "" + results[0].grantResult);
                        UBTLogUtil.logDevTrace("o_permission_guide_dialog_permission", dtMap);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                resultRunnable.run();
            }

            @Override
            public void onPermissionsError(String requestCode, String[] permissions, CTPermissionHelper.PermissionResult[] results) {
                resultRunnable.run();
            }
        });
    }

    /**
     * Logs the current state, then opens location-source settings when the service is off,
     * otherwise this package's app-details page. Any exception, such as no activity able to handle
     * the intent, is logged and swallowed.
     */
    private static void goToAppSetting(Activity activity) {
        try {
            Map<String, String> dtMap = new HashMap<>();
            boolean locationServiceAvailable = CTLocationUtil.isLocationServiceAvailable();
            boolean permissionHasBeenRequested = CTPermissionHelper.permissionHasBeenRequested(Manifest.permission.ACCESS_FINE_LOCATION);
            int status = PermissionChecker.checkSelfPermission(FoundationContextHolder.getCurrentActivity(),
                    Manifest.permission.ACCESS_FINE_LOCATION);
            dtMap.put("locationServiceAvailable", "" + locationServiceAvailable);
            dtMap.put("hasRequestPermission", "" + permissionHasBeenRequested);
            dtMap.put("locationPermissionResult", "" + status);
            UBTLogUtil.logDevTrace("o_permission_guide_dialog_setting", dtMap);
            if (!locationServiceAvailable) {
                activity.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                return;
            }

            Uri packageUri = Uri.parse("package:" + activity.getPackageName());
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageUri);
            activity.startActivity(intent);
        } catch (Exception e) {
            LogUtil.e("error when go to app setting", e);
        }
    }

    /**
     * 公共低精度定位Wifi处理
     *
     * @param activity
     * @param onHandleLowPrecisionListener
     */
    @Override
    public void handleLowPrecision(Activity activity, OnHandleLowPrecisionListener onHandleLowPrecisionListener) {
        handleLowPrecision(activity, onHandleLowPrecisionListener, "");
    }

    /**
     * A null activity returns without a callback. Off Wi-Fi, the low-precision dialog is shown,
     * and its settings button opens Wi-Fi settings before onHandled. On Wi-Fi, only noNeedOpenWifi
     * is called. This path never writes the two-day stamp.
     */
    public void handleLowPrecision(Activity activity, OnHandleLowPrecisionListener onHandleLowPrecisionListener, String customMsg) {
        if (activity == null) {
            return;
        }
        if (!checkWifiState()) {
            //非wifi状态时弹出弹窗提示定位精度较低
            showGuideDialog(activity, AlertType.TYPE_NO_WIFI_LOW_PRECISION, new LocationPermissionGuideDialog.OnGuideDialogHandleListener() {
                @Override
                public void onHandled() {
                    // 打开系统WIFI设置界面
                    goToWifiSetting(activity);
                    if (onHandleLowPrecisionListener != null) {
                        onHandleLowPrecisionListener.onHandled();
                    }
                }

                @Override
                public void onCanceled() {
                    //取消按钮直接调用onCanceled
                    if (onHandleLowPrecisionListener != null) {
                        onHandleLowPrecisionListener.onCanceled();
                    }
                }
            }, customMsg);
        } else {
            if (onHandleLowPrecisionListener != null) {
                onHandleLowPrecisionListener.noNeedOpenWifi();
            }
        }
    }

    private void goToWifiSetting(Activity activity) {
        //打开系统的WIFI设置界面
        activity.startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
    }

    /**
     * The last dialog shown by showGuideDialog. It is read and replaced only inside that method's
     * UI-thread Runnable, so each new dialog first closes the previous one.
     */
    private LocationPermissionGuideDialog mCurrentLocationPermissionGuideDialog;

    public void showGuideDialog(Activity activity, AlertType type, LocationPermissionGuideDialog.OnGuideDialogHandleListener listener) {
        showGuideDialog(activity, type, listener, "");
    }

    /**
     * Resolves icon and strings from the given activity's resources and optionally replaces the
     * message. It then posts building and showing the dialog to that activity's UI thread.
     */
    public void showGuideDialog(final Activity activity, final AlertType type, LocationPermissionGuideDialog.OnGuideDialogHandleListener listener, String customMsg) {
        int resId;
        String alertTitle;
        String alertMessage;
        switch (type) {
            case TYPE_NO_LOCATION_NO_WIFI:
                resId = R.drawable.location_services;
                alertTitle = activity.getResources().getString(R.string.no_location_alert_title);
                alertMessage = activity.getResources().getString(R.string.no_location_no_wifi_alert_message);
                break;
            case TYPE_NO_LOCATION_WITH_WIFI:
                resId = R.drawable.location_services;
                alertTitle = activity.getResources().getString(R.string.no_location_alert_title);
                alertMessage = activity.getResources().getString(R.string.no_location_with_wifi_alert_message);
                break;
            case TYPE_NO_WIFI_LOW_PRECISION:
                resId = R.drawable.location_wifi;
                alertTitle = activity.getResources().getString(R.string.no_wifi_with_low_location_precision_alert_title);
                alertMessage = activity.getResources().getString(R.string.no_wifi_with_low_location_precision_alert_message);
                break;
            case TYPE_NO_LOCATION_PERMISSION:
                resId = R.drawable.location_services;
                alertTitle = activity.getResources().getString(R.string.no_location_alert_title_no_permission);
                alertMessage = activity.getResources().getString(R.string.no_location_with_wifi_alert_message_no_permission);
                break;
            // Every current AlertType has a case; a constant added without one returns here with
            // no dialog and no callback.
            default:
                return;
        }

        // customMsg replaces only the message; the title always comes from resources.
        if (!TextUtils.isEmpty(customMsg)) {
            alertMessage = customMsg;
        }
        // alertMessage may be reassigned above, so it is copied to a final local for the Runnable.
        final int iconResId = resId;
        final String finalAlertMessage = alertMessage;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The previous dialog is dismissed only while it is showing and its host activity
                // is neither finishing nor destroyed. The dialog's context wraps the activity it
                // was built on, so one getBaseContext call reaches it.
                if (mCurrentLocationPermissionGuideDialog != null) {
                    if (mCurrentLocationPermissionGuideDialog.isShowing()) {
                        Context baseContext = ((ContextWrapper) mCurrentLocationPermissionGuideDialog.getContext()).getBaseContext();
                        if (!(baseContext instanceof Activity)) {
                            mCurrentLocationPermissionGuideDialog.dismiss();
                        } else {
                            Activity dialogActivity = (Activity) baseContext;
                            if (!dialogActivity.isFinishing() && !dialogActivity.isDestroyed()) {
                                mCurrentLocationPermissionGuideDialog.dismiss();
                            }
                        }
                    }
                    // The reference is dropped even when dismiss was skipped, so the old dialog is
                    // no longer tracked.
                    mCurrentLocationPermissionGuideDialog = null;
                }

                // The dialog is hosted by the holder's current activity at run time, which can
                // differ from the activity whose resources supplied the text.
                Activity activity = FoundationContextHolder.getCurrentActivity();
                if (activity != null && !activity.isDestroyed()) {
                    LocationPermissionGuideDialog dialog = (new LocationPermissionGuideDialog.Builder(activity))
                            .setAlertIcon(iconResId)
                            .setAlertTitle(alertTitle)
                            .setAlertMessage(finalAlertMessage)
                            .setOnHandleListener(listener)
                            .create();
                    dialog.show();

                    Map<String, String> dtMap = new HashMap<>();
                    dtMap.put("type", type.name());
                    UBTLogUtil.logDevTrace("o_permission_guide_dialog_show", dtMap);
                    mCurrentLocationPermissionGuideDialog = dialog;
                    // Only the two no-location types stamp the two-day window when shown. The
                    // pre-location dialog stamps on its button presses instead, and the
                    // low-precision dialog never stamps.
                    if (type == AlertType.TYPE_NO_LOCATION_NO_WIFI || type == AlertType.TYPE_NO_LOCATION_WITH_WIFI) {
                        updateGuideDialogRestrictTime();
                    }
                } else if (listener != null) {
                    listener.onCanceled();
                }

            }
        });
    }
}
