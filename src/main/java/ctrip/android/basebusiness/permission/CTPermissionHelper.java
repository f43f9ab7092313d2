/*
 * Requests and checks Android runtime permissions for an Activity or Fragment host, and reports
 * one result per permission through CTPermissionCallback. Each public entry point runs its work on
 * the main looper, either at once or after posting it through ThreadUtils.post. A request first
 * validates the host and returns at once if nothing is denied. It may show a go-to-settings
 * dialog, then adds a headless PermissionInnerFragment and asks the system through it; that
 * fragment's onRequestPermissionsResult builds the final results. A private SharedPreferences file
 * marks every permission ever requested, and PermissionUtils keeps the sorted denied and unshowed
 * lists between calls.
 */
package ctrip.android.basebusiness.permission;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.PermissionChecker;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import ctrip.android.basebusiness.task.TaskUtil;
import ctrip.android.basebusiness.permission.dialog.CTPermissionTipInfoMode;
import ctrip.foundation.FoundationContextHolder;
import ctrip.foundation.util.LogUtil;
import ctrip.foundation.util.StringUtil;
import ctrip.foundation.util.UBTLogUtil;
import ctrip.foundation.util.threadUtils.ThreadUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * All state here is static, so the tip settings, the MIUI cache and the preference markers are
 * shared by every caller in the process.
 */
public class CTPermissionHelper {
    private static final String TAG = "CTPermissionHelper";
    /**
     * Passed with every system request and checked again in onRequestPermissionsResult; results
     * that carry any other code are ignored.
     */
    private static final int PERMISSION_REQUEST_CODE = 1992;
    /**
     * Tag under which each PermissionInnerFragment is added to its fragment manager.
     */
    private static final String PERMISSION_REQUEST_TAG = "CTPermissionHelper_RequestPermission";
    /**
     * Name of the preferences file whose keys are permission names already requested once.
     */
    private static final String PERMISSIONSPNAME = "permission_config";
    /**
     * Cache for isBeyondMIUI11: null means not yet detected, "MIUI" means version 11 or higher,
     * and an empty string means anything else.
     */
    private static String osType;

    /**
     * In every call this class makes, onPermissionsError receives null results;
     * onPermissionCallback receives arrays whose indices line up with the permissions array.
     */
    public interface CTPermissionCallback {
        void onPermissionsError(String message, String[] permissions, PermissionResult[] permissionResults);

        void onPermissionCallback(String[] permissions, PermissionResult[] permissionResults);
    }

    /**
     * Result for one permission, stored at the same index as that permission in the callback's
     * array.
     */
    public static class PermissionResult {
        public PermissionResult(int grantResult, boolean foreverDenied) {
            this.grantResult = grantResult;
            this.foreverDenied = foreverDenied;
        }

        /**
         * Either PackageManager.PERMISSION_GRANTED or PERMISSION_DENIED from the check and
         * shortcut paths, or the raw grant value the system returned to the fragment.
         */
        public int grantResult;
        /**
         * Set to true only in PermissionInnerFragment, when the permission was denied and the
         * system would no longer show a rationale; the check and all-granted paths always leave it
         * false.
         */
        public boolean foreverDenied;
    }

    /**
     * 请求权限
     *
     * @param requestHost        调用fragment所在的activity，类型是FragmentActivity
     * @param permissions        需要请求的权限，参看Android.Manifest.permission
     * @param isShowDialog       当权限是用户禁止且不再提示的情况，是否弹框提示
     * @param permissionCallback 权限请求的结果回调
     */
    public static void requestPermissions(final Activity requestHost, final String[] permissions, final boolean isShowDialog,
                                          final CTPermissionCallback permissionCallback) {
        // Runs doRequest directly on the main looper; from any other thread the call is posted
        // through ThreadUtils.post, so the callback arrives only after this method has returned.
        if (Looper.getMainLooper() == Looper.myLooper()) {
            doRequest(requestHost, permissions, isShowDialog, permissionCallback);
        } else {
            final Activity requestHost1 = requestHost;
            ThreadUtils.post(new Runnable() {
                @Override
                public void run() {
                    doRequest(requestHost1, permissions, isShowDialog, permissionCallback);
                }
            });
        }
    }

    /**
     * Off by default, so showPermissionTip shows nothing until a caller turns it on.
     */
    private static boolean permissionTipDialogEnable = false;
    /**
     * Holds its own copy of the caller's entries, so later changes to the caller's list do not
     * reach it.
     */
    private static final List<CTPermissionTipInfoMode> permissionTipInfoModes = new ArrayList<>();

    /** Whether a request shows the reason text set with setCTPermissionTipInfoMode. */
    public static void setPermissionTipDialogEnable(boolean enable) {
        permissionTipDialogEnable = enable;
    }

    /** The reason text shown, per kind of permission, while the system asks for it. */
    public static void setCTPermissionTipInfoMode(List<CTPermissionTipInfoMode> modes) {
        // Clears before copying, so passing null or an empty list removes every tip.
        permissionTipInfoModes.clear();
        if (modes != null) {
            permissionTipInfoModes.addAll(modes);
        }
    }

    /**
     * Shorthand for the full overload with isShowDialog false, so the go-to-settings dialog never
     * appears.
     */
    public static void requestPermissions(Activity requestHost, String[] permissions, CTPermissionCallback permissionCallback) {
        requestPermissions(requestHost, permissions, false, permissionCallback);
    }

    public static void requestPermissionsByFragment(Fragment requestHost, String[] permissions, CTPermissionCallback permissionCallback) {
        requestPermissionsByFragment(requestHost, permissions, false, permissionCallback);
    }

    /**
     * Shows at most one toast per request, and only when tips are enabled.
     */
    private static void showPermissionTip(String[] permissions) {
        if (!permissionTipDialogEnable || permissions == null) {
            return;
        }
        // Modes form the outer loop, so list order decides priority: with modes [A for CAMERA, B
        // for LOCATION] and a request for [LOCATION, CAMERA], A's text is shown.
        for (CTPermissionTipInfoMode mode : permissionTipInfoModes) {
            for (String permission : permissions) {
                if (mode.matches(permission)) {
                    ctrip.android.basebusiness.utils.CommonUtil.showToast(mode.getDetailContent());
                    return;
                }
            }
        }
    }

    /**
     * 查询权限
     *
     * @param requestHost        调用fragment所在的activity，类型是FragmentActivity
     * @param permissions        需要请求的权限，参看Android.Manifest.permission
     * @param permissionCallback 权限请求的结果回调
     */
    public static void checkPermissions(final Activity requestHost, final String[] permissions,
                                        final CTPermissionCallback permissionCallback) {
        // Only reads the current status and never shows a system prompt; the thread handling
        // matches requestPermissions.
        if (Looper.getMainLooper() == Looper.myLooper()) {
            checkPermission(requestHost, permissions, permissionCallback);
        } else {
            final Activity requestHost1 = requestHost;
            ThreadUtils.post(new Runnable() {
                @Override
                public void run() {
                    checkPermission(requestHost1, permissions, permissionCallback);
                }
            });
        }
    }

    /**
     * 查询权限
     *
     * @param requestHost        调用fragment所在的fragment，类型是Fragment
     * @param permissions        需要请求的权限，参看Android.Manifest.permission
     * @param permissionCallback 权限请求的结果回调
     */
    public static void checkPermissionsByFragment(final Fragment requestHost, final String[] permissions,
                                                  final CTPermissionCallback permissionCallback) {
        // Same as checkPermissions, but takes a Fragment and resolves its activity on the main
        // looper.
        if (Looper.getMainLooper() == Looper.myLooper()) {
            checkPermissionByFragment(requestHost, permissions, permissionCallback);
        } else {
            final Fragment requestHost1 = requestHost;
            ThreadUtils.post(new Runnable() {
                @Override
                public void run() {
                    checkPermissionByFragment(requestHost1, permissions, permissionCallback);
                }
            });
        }
    }

    /**
     * 请求权限
     *
     * @param requestHost        调用fragment所在的fragment，类型是Fragment
     * @param permissions        需要请求的权限，参看Android.Manifest.permission
     * @param isShowDialog       当权限是用户禁止且不再提示的情况，是否弹框提示
     * @param permissionCallback 权限请求的结果回调
     */
    public static void requestPermissionsByFragment(final Fragment requestHost, final String[] permissions, final boolean isShowDialog,
                                                    final CTPermissionCallback permissionCallback) {
        // Same threading as the Activity overload; the work ends in doRequestInChildFragment.
        if (Looper.getMainLooper() == Looper.myLooper()) {
            doRequestByFragment(requestHost, permissions, isShowDialog, permissionCallback);
        } else {
            final Fragment requestHost1 = requestHost;
            ThreadUtils.post(new Runnable() {
                @Override
                public void run() {
                    doRequestByFragment(requestHost1, permissions, isShowDialog, permissionCallback);
                }
            });
        }
    }

    /**
     * Guards against a null fragment only; a fragment without an activity passes null on, and
     * checkPermission reports it as a null host.
     */
    private static void checkPermissionByFragment(Fragment requestHost, String[] permissions,
                                                  CTPermissionCallback permissionCallback) {
        try {
            if (null == requestHost) {
                if (null != permissionCallback) {
                    permissionCallback.onPermissionsError("requestHost is null", permissions, null);
                }
                return;
            }
            // A permission check does not depend on the fragment, so the host activity is enough.
            checkPermission(requestHost.getActivity(), permissions, permissionCallback);
        } catch (Exception e) {
            e.printStackTrace();

            // ubt
            Map<String, String> data = new HashMap<>();
            data.put("status", "checkPermissionByFragment");
            data.put("message", e.getMessage());
            data.put("stacktrace", TaskUtil.getStackTrace(e, 10));
            UBTLogUtil.logDevTrace("o_permission_exception", data);
        }

    }

    /**
     * Validates in a fixed order (permissions, then host, then host type), and each failure
     * reports a distinct message before anything is checked.
     */
    private static void checkPermission(Activity requestHost, String[] permissions,
                                        CTPermissionCallback permissionCallback) {
        try {
            if (permissions == null || permissions.length == 0) {
                if (null != permissionCallback) {
                    permissionCallback.onPermissionsError("permissions is null or length == 0", permissions, null);
                }
                return;
            }
            // A destroyed activity is treated the same as a missing one.
            if (null == requestHost || requestHost.isDestroyed()) {
                if (null != permissionCallback) {
                    permissionCallback.onPermissionsError("requestHost is null", permissions, null);
                }
                return;
            }

            if (!(requestHost instanceof FragmentActivity)) {
                if (null != permissionCallback) {
                    permissionCallback.onPermissionsError("CTPermissionHelper need FragmentActivity", permissions, null);
                }
                throw new RuntimeException("CTPermissionHelper need FragmentActivity");
            }
            PermissionResult[] permissionResults = new PermissionResult[permissions.length];
            for (int i = 0; i < permissions.length; i++) {
                // PermissionChecker can return values other than GRANTED and DENIED, such as an
                // app-op denial; every non-granted value becomes PERMISSION_DENIED, and
                // foreverDenied stays false because no rationale check is made here.
                int status = PermissionChecker.checkSelfPermission(requestHost, permissions[i]);
                if (status == PackageManager.PERMISSION_GRANTED) {
                    permissionResults[i] = new PermissionResult(PackageManager.PERMISSION_GRANTED, false);
                } else {
                    permissionResults[i] = new PermissionResult(PackageManager.PERMISSION_DENIED, false);
                }

            }
            if (null != permissionCallback) {
                permissionCallback.onPermissionCallback(permissions, permissionResults);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Runs on the main looper. Validates like checkPermission, returns all-granted at once when
     * possible, may show the settings dialog, then asks the system through a
     * PermissionInnerFragment attached to the activity.
     */
    private static void doRequest(final Activity requestHost, final String[] permissions, final boolean isShowDialog,
                                  final CTPermissionCallback permissionCallback) {
        try {
            if (permissions == null || permissions.length == 0) {
                if (null != permissionCallback) {
                    permissionCallback.onPermissionsError("permissions is null or length == 0", permissions, null);
                }
                return;
            }
            if (null == requestHost || requestHost.isDestroyed()) {
                if (null != permissionCallback) {
                    permissionCallback.onPermissionsError("requestHost is null", permissions, null);
                }
                return;
            }

            if (!(requestHost instanceof FragmentActivity)) {
                if (null != permissionCallback) {
                    permissionCallback.onPermissionsError("CTPermissionHelper need FragmentActivity",
                            permissions, null);
                }
                throw new RuntimeException("CTPermissionHelper need FragmentActivity");
            }

            // Fills the static granted and denied lists that the following PermissionUtils getters
            // read back, so this call must come before them.
            PermissionUtils.sortGrantedAndDeniedPermissions(requestHost, permissions);
            // Nothing is denied: the callback gets GRANTED for every permission right away, with
            // no fragment added, no preference marker written and no status log.
            if (PermissionUtils.getDeniedPermissions().size() < 1) {
                if (null != permissionCallback && permissions != null) {
                    PermissionResult[] permissionResults = new PermissionResult[permissions.length];
                    for (int i = 0; i < permissions.length; i++) {
                        permissionResults[i] = new PermissionResult(PackageManager.PERMISSION_GRANTED, false);
                    }
                    permissionCallback.onPermissionCallback(permissions, permissionResults);
                }
                return;
            }

            List<String> deniedPermissionsList = PermissionUtils.getDeniedPermissions();
            String[] deniedPermissions = deniedPermissionsList.toArray(new String[deniedPermissionsList.size()]);
            if (deniedPermissions.length > 0) {
                // Only denied permissions are sorted for the unshowed list; granted ones cannot be
                // in it.
                PermissionUtils.sortUnshowPermission(requestHost, deniedPermissions);
            }

            if (PermissionUtils.getUnshowedPermissions().size() > 0) {
                //权限请求被禁且不再提醒了
                List<String> temp = PermissionUtils.getUnshowedPermissions();
                int size = PermissionUtils.getUnshowedPermissions().size();
                // Scans every unshowed permission and sets the flag if any of them has a
                // preference marker.
                boolean hasBeenRequested = false;
                for (int i = 0; i < size; i++) {
                    String tempPer = PermissionUtils.getUnshowedPermissions().get(i);
                    SharedPreferences sp = getSP();
                    if (sp != null) {
                        // A marker exists only if an earlier request asked for this permission,
                        // which separates a permission refused before from one never asked for.
                        if (sp.contains(tempPer)) {
                            hasBeenRequested = true;
                        }
                    }
                }

                // The dialog is shown beside the request, not instead of it; execution continues
                // to the system request below.
                if (isShowDialog && hasBeenRequested) {
                    StringBuilder messageBuilder = getUnShowPermissionsMessage(temp);
                    showMessageGotoSetting(messageBuilder.toString(), requestHost);
                }
            }

            // The callback and activity must be set before the request, because the fragment reads
            // both when the result arrives.
            PermissionInnerFragment fragment = new PermissionInnerFragment();
            fragment.setPermissionCallback(permissionCallback);
            fragment.setFragmentActivity((FragmentActivity) requestHost);
            FragmentManager manager = ((FragmentActivity) requestHost).getSupportFragmentManager();
            manager.beginTransaction().add(fragment, PERMISSION_REQUEST_TAG).commitAllowingStateLoss();
            // Runs the add now, so the fragment is attached before requestPermissions is called on
            // it; Fragment.requestPermissions throws if the fragment has no host.
            manager.executePendingTransactions();
            // Marks every requested permission, including those already granted, before the
            // outcome is known; later requests use these marks in the hasBeenRequested scan.
            for (String permission : permissions) {
                SharedPreferences sp = getSP();
                if (sp != null) {
                    sp.edit().putString(permission, "1").apply();
                }
            }
            showPermissionTip(permissions);
            // On MIUI 11 or higher the array sent to the system is twice as long, with the
            // permissions followed by their reason texts.
            fragment.requestPermissions(handlePermissionsForMIUI(permissions), PERMISSION_REQUEST_CODE);
        } catch (Exception e) {
            // Any exception above, including a failure inside the fragment transaction, ends in
            // this error callback and a dev trace tagged "doRequest".
            if (null != permissionCallback) {
                permissionCallback.onPermissionsError("doRequest error", permissions, null);
            }

            e.printStackTrace();

            // ubt
            Map<String, String> data = new HashMap<>();
            data.put("status", "doRequest");
            data.put("message", e.getMessage());
            data.put("stacktrace", TaskUtil.getStackTrace(e, 10));
            UBTLogUtil.logDevTrace("o_permission_exception", data);
        }
    }

    /**
     * 为了适配小米权限
     */
    private static String[] handlePermissionsForMIUI(String[] permissions) {
        if (!isBeyondMIUI11()) {
            return permissions;
        }
        // Example: [CAMERA, X] becomes [CAMERA, X, the camera reason, ""], so the reason at index
        // n + i belongs to the permission at index i.
        List<String> originPermissionList = Arrays.asList(permissions);
        List<String> originReasonList = new ArrayList<>(permissions.length);
        List<String> originList = new ArrayList<>(permissions.length * 2);
        if (originPermissionList.size() > 0) {
            for (String permission : originPermissionList) {
                switch (permission) {
                    case Manifest.permission.CALL_PHONE:
                        originReasonList.add("用于快速拨打电话实现快速联系客服");
                        break;

                    case Manifest.permission.READ_CONTACTS:
                        originReasonList.add("用于选择通讯录中的出行人或好友推荐");
                        break;

                    case Manifest.permission.READ_EXTERNAL_STORAGE:
                        originReasonList.add("用于读取外部存储器的图片实现上传功能");
                        break;

                    case Manifest.permission.WRITE_EXTERNAL_STORAGE:
                        originReasonList.add("用于写入外置存储器扩展数据存储空间");
                        break;

                    case Manifest.permission.RECORD_AUDIO:
                        originReasonList.add("用于基于语音的旅行服务快速搜索、客服语音沟通等功能");
                        break;

                    case Manifest.permission.CAMERA:
                        originReasonList.add("用于完成拍摄、二维码扫描及人脸识别");
                        break;

                    case Manifest.permission.WRITE_CALENDAR:
                        originReasonList.add("用于开启出行前的日历提醒");
                        break;

                    case Manifest.permission.READ_PHONE_STATE:
                        originReasonList.add("用于保障安全及补偿GPS定位数据");
                        break;

                    case Manifest.permission.ACCESS_COARSE_LOCATION:
                    // Coarse and fine location share one reason text.
                    case Manifest.permission.ACCESS_FINE_LOCATION:
                        originReasonList.add("用于基于地理位置推荐附近相关旅行服务");
                        break;
                    default:
                        // An unknown permission still adds an empty entry, which keeps the reasons
                        // aligned by index with the permissions.
                        originReasonList.add("");
                        break;
                }
            }
            originList.addAll(originPermissionList);
            originList.addAll(originReasonList);
            permissions = originList.toArray(new String[originList.size()]);
        }
        return permissions;
    }


    /**
     * Detects MIUI once and caches the answer in osType; later calls only compare the cached
     * string.
     */
    private static boolean isBeyondMIUI11() {
        try {
            if (osType == null) {
                // Reads the MIUI version name through the getprop shell command; on other systems
                // this is usually empty, and the method returns false.
                String prop = getSystemProperty("ro.miui.ui.version.name");
                if (!StringUtil.emptyOrNull(prop) && prop.length() > 1) {
                    // Drops the first character and parses the rest: "V12" gives 12 and returns
                    // true, while "V10" gives 10 and caches an empty string.
                    int majorVersion = Integer.parseInt(prop.substring(1));
                    if (majorVersion >= 11) {
                        osType = "MIUI";
                        return true;
                    }
                }
                osType = "";
            } else {
                return "MIUI".equals(osType);
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return false;
    }

    /**
     * Starts a getprop process for the property and returns the first line of its output; an
     * IOException gives null, and so does empty output, since readLine returns null at end of
     * stream.
     */
    private static String getSystemProperty(String propName) {
        String line;
        BufferedReader input = null;
        try {
            java.lang.Process p = Runtime.getRuntime().exec("getprop " + propName);

            input = new BufferedReader(new InputStreamReader(p.getInputStream()),
                    1024);

            line = input.readLine();
            input.close();
        } catch (IOException ex) {
            LogUtil.i(TAG, "Exception while closing InputStream" + ex);
            return null;
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                    LogUtil.i(TAG, "Exception while closing InputStream" + e);
                }
            }
        }
        return line;
    }

    /**
     * Fragment version of doRequest. It checks isDetached instead of isDestroyed, resolves the
     * host activity for status checks, rationale and dialogs, and adds the inner fragment to the
     * host's child fragment manager.
     */
    private static void doRequestInChildFragment(final Fragment requestHost, final String[] permissions, final boolean isShowDialog,
                                                 final CTPermissionCallback permissionCallback) {
        try {
            if (permissions == null || permissions.length == 0) {
                if (null != permissionCallback) {
                    permissionCallback.onPermissionsError("permissions is null or length == 0", permissions, null);
                }
                return;
            }
            if (null == requestHost || requestHost.isDetached()) {
                if (null != permissionCallback) {
                    permissionCallback.onPermissionsError("requestHost is null", permissions, null);
                }
                return;
            }

            // The activity is needed below for the permission sort, the dialog and the fragment's
            // rationale checks.
            if (null == requestHost.getActivity()) {
                if (null != permissionCallback) {
                    permissionCallback.onPermissionsError("CTPermissionHelper need FragmentActivity", permissions, null);
                }
                throw new RuntimeException("CTPermissionHelper need FragmentActivity");
            }
            PermissionUtils.sortGrantedAndDeniedPermissions(requestHost.getActivity(), permissions);
            if (PermissionUtils.getDeniedPermissions().size() < 1) {
                if (null != permissionCallback && permissions != null) {
                    PermissionResult[] permissionResults = new PermissionResult[permissions.length];
                    for (int i = 0; i < permissions.length; i++) {
                        permissionResults[i] = new PermissionResult(PackageManager.PERMISSION_GRANTED, false);
                    }
                    // Unlike the Activity path, the all-granted shortcut here also records a
                    // status log.
                    logPermissionStatus(permissions, permissionResults);
                    permissionCallback.onPermissionCallback(permissions, permissionResults);
                }
                return;
            }

            List<String> deniedPermissionsList = PermissionUtils.getDeniedPermissions();
            String[] deniedPermissions = deniedPermissionsList.toArray(new String[deniedPermissionsList.size()]);
            if (deniedPermissions.length > 0) {
                PermissionUtils.sortUnshowPermission(requestHost.getActivity(), deniedPermissions);
            }

            if (PermissionUtils.getUnshowedPermissions().size() > 0) {
                //权限请求被禁且不再提醒了
                List<String> temp = PermissionUtils.getUnshowedPermissions();
                int size = PermissionUtils.getUnshowedPermissions().size();
                boolean hasBeenRequested = false;
                for (int i = 0; i < size; i++) {
                    String tempPer = PermissionUtils.getUnshowedPermissions().get(i);
                    SharedPreferences sp = getSP();
                    if (sp != null) {
                        if (sp.contains(tempPer)) {
                            hasBeenRequested = true;
                        }
                    }
                }

                if (isShowDialog && hasBeenRequested) {
                    StringBuilder messageBuilder = getUnShowPermissionsMessage(temp);
                    showMessageGotoSetting(messageBuilder.toString(), requestHost.getActivity());
                }
            }

            PermissionInnerFragment fragment = new PermissionInnerFragment();
            fragment.setPermissionCallback(permissionCallback);
            fragment.setFragmentActivity(requestHost.getActivity());
            // Using the child fragment manager ties the inner fragment to the host fragment's
            // lifecycle instead of the activity's.
            FragmentManager manager = requestHost.getChildFragmentManager();
            manager.beginTransaction().add(fragment, PERMISSION_REQUEST_TAG).commitAllowingStateLoss();
            manager.executePendingTransactions();
            for (String permission : permissions) {
                SharedPreferences sp = getSP();
                if (sp != null) {
                    sp.edit().putString(permission, "1").apply();
                }
            }
            showPermissionTip(permissions);
            fragment.requestPermissions(handlePermissionsForMIUI(permissions), PERMISSION_REQUEST_CODE);
        } catch (Exception e) {
            e.printStackTrace();

            // ubt
            Map<String, String> data = new HashMap<>();
            data.put("status", "doRequestInChildFragment");
            data.put("message", e.getMessage());
            data.put("stacktrace", TaskUtil.getStackTrace(e, 10));
            UBTLogUtil.logDevTrace("o_permission_exception", data);

            // Here the dev trace is sent before the error callback; the message differs from
            // doRequest so the two paths can be told apart.
            if (null != permissionCallback) {
                permissionCallback.onPermissionsError("do request child error", permissions, null);
            }
        }
    }

    /**
     * Checks only for a null fragment and then hands everything else to doRequestInChildFragment.
     */
    private static void doRequestByFragment(Fragment requestHost, String[] permissions, boolean isShowDialog,
                                            CTPermissionCallback permissionCallback) {
        try {
            if (null == requestHost) {
                if (null != permissionCallback) {
                    permissionCallback.onPermissionsError("requestHost is null", permissions, null);
                }
                return;
            }

            doRequestInChildFragment(requestHost, permissions, isShowDialog, permissionCallback);

        } catch (Exception e) {
            e.printStackTrace();

            // ubt
            Map<String, String> data = new HashMap<>();
            data.put("status", "doRequestByFragment");
            data.put("message", e.getMessage());
            data.put("stacktrace", TaskUtil.getStackTrace(e, 10));
            UBTLogUtil.logDevTrace("o_permission_exception", data);
        }

    }

    /**
     * Builds the text for the go-to-settings dialog: a fixed prefix, one label per group of
     * unshowed permissions, and a fixed suffix pointing to the system settings page.
     */
    private static StringBuilder getUnShowPermissionsMessage(List<String> temp) {
        StringBuilder messageBuilder = new StringBuilder("您已关闭了");
        // A single permission gets its label followed by a space; a permission that matches no
        // group adds no label, leaving only the prefix and suffix.
        if (temp.size() == 1) {
            String tempPer = temp.get(0);
            // Matching uses substrings in a fixed order, so the first branch that matches decides
            // the group.
            if (tempPer.contains("CALENDAR")) {
                messageBuilder.append("日历 ");
            } else if (tempPer.contains("CAMERA")) {
                messageBuilder.append("相机 ");
            } else if (tempPer.contains("CONTACTS") || tempPer.equals("android.permission.GET_ACCOUNTS")) {
                messageBuilder.append("通讯录 ");
            } else if (tempPer.contains("LOCATION")) {
                messageBuilder.append("定位 ");
            } else if (tempPer.equals("android.permission.RECORD_AUDIO")) {
                messageBuilder.append("耳麦 ");
            } else if (tempPer.contains("PHONE") || tempPer.contains("CALL_LOG") || tempPer.contains("ADD_VOICEMAIL") ||
                    tempPer.contains("USE_SIP") || tempPer.contains("PROCESS_OUTGOING_CALLS")) {
                messageBuilder.append("电话 ");
            } else if (tempPer.contains("BODY_SENSORS")) {
                messageBuilder.append("身体传感 ");
            } else if (tempPer.contains("SMS") || tempPer.contains("RECEIVE_WAP_PUSH") ||
                    tempPer.contains("RECEIVE_MMS") || tempPer.contains("READ_CELL_BROADCASTS")) {
                messageBuilder.append("短信 ");
            } else if (tempPer.contains("STORAGE")) {
                messageBuilder.append("手机存储 ");
            }
        } else {
            // One flag per group keeps a label from appearing twice when several permissions of
            // one group are listed.
            boolean hasGetCalendarPermission = false;
            boolean hasGetCameraPermission = false;
            boolean hasGetContactsPermission = false;
            boolean hasGetLocationPermission = false;
            boolean hasGetRecordPermission = false;
            boolean hasGetTelephonesPermission = false;
            boolean hasGetBodySensorsPermission = false;
            boolean hasGetSMSPermission = false;
            boolean hasGetStoragePermission = false;
            int size = temp.size();
            for (int i = 0; i < size; i++) {
                String tempPer = temp.get(i);
                if (tempPer.contains("CALENDAR")) {
                    if (!hasGetCalendarPermission) {
                        messageBuilder.append("日历");
                        hasGetCalendarPermission = true;
                    }
                } else if (tempPer.contains("CAMERA")) {
                    if (!hasGetCameraPermission) {
                        messageBuilder.append("相机");
                        hasGetCameraPermission = true;
                    }
                } else if (tempPer.contains("CONTACTS") || tempPer.equals("android.permission.GET_ACCOUNTS")) {
                    if (!hasGetContactsPermission) {
                        messageBuilder.append("通讯录");
                        hasGetContactsPermission = true;
                    }
                } else if (tempPer.contains("LOCATION")) {
                    if (!hasGetLocationPermission) {
                        messageBuilder.append("定位");
                        hasGetLocationPermission = true;
                    }
                } else if (tempPer.equals("android.permission.RECORD_AUDIO")) {
                    if (!hasGetRecordPermission) {
                        messageBuilder.append("耳麦");
                        hasGetRecordPermission = true;
                    }
                } else if (tempPer.contains("PHONE") || tempPer.contains("CALL_LOG") || tempPer.contains("ADD_VOICEMAIL") ||
                        tempPer.contains("USE_SIP") || tempPer.contains("PROCESS_OUTGOING_CALLS")) {
                    if (!hasGetTelephonesPermission) {
                        messageBuilder.append("电话");
                        hasGetTelephonesPermission = true;
                    }
                } else if (tempPer.contains("BODY_SENSORS")) {
                    if (!hasGetBodySensorsPermission) {
                        messageBuilder.append("身体传感");
                        hasGetBodySensorsPermission = true;
                    }
                } else if (tempPer.contains("SMS") || tempPer.contains("RECEIVE_WAP_PUSH") ||
                        tempPer.contains("RECEIVE_MMS") || tempPer.contains("READ_CELL_BROADCASTS")) {
                    if (!hasGetSMSPermission) {
                        messageBuilder.append("短信");
                        hasGetSMSPermission = true;
                    }
                } else if (tempPer.contains("STORAGE")) {
                    if (!hasGetStoragePermission) {
                        messageBuilder.append("手机存储");
                        hasGetStoragePermission = true;
                    }
                }
                // Commas are placed by position in the list, after every entry but the last.
                if (i < size - 1) {
                    messageBuilder.append(",");
                }
            }
        }
        return messageBuilder.append("访问权限，为了保证功能的正常使用，请前往系统设置页面开启");
    }

    /**
     * Does nothing without a PermissionConfig implementation or an activity; the dialog itself is
     * drawn by that implementation.
     */
    private static void showMessageGotoSetting(String message, final Activity activity) {
        PermissionConfig.PermissionConfigInterface config = PermissionConfig.instance().getPermissionConfigInterface();
        if (config == null || activity == null) {
            return;
        }
        // The first listener opens the app's system settings page; the second only closes the
        // dialog.
        config.showPermissionDialog(message, activity, new android.content.DialogInterface.OnClickListener() {
            @Override
            public void onClick(android.content.DialogInterface dialog, int which) {
                gotoPermissionSetting(activity);
            }
        }, new android.content.DialogInterface.OnClickListener() {
            @Override
            public void onClick(android.content.DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
    }

    private static void gotoPermissionSetting(Activity activity) {
        // Targets this app's page in system settings, where the user can turn refused permissions
        // back on.
        Uri packageUri = Uri.parse("package:" + activity.getPackageName());
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageUri);
        activity.startActivity(intent);
    }

    /**
     * Headless fragment that exists only to receive onRequestPermissionsResult for the request
     * started on it; the helper sets its callback and activity before asking.
     */
    public static class PermissionInnerFragment extends Fragment {
        CTPermissionCallback callback;
        FragmentActivity fragmentActivity;

        public void setFragmentActivity(FragmentActivity activity) {
            this.fragmentActivity = activity;
        }

        @Override
        public void onRequestPermissionsResult(int requestCode,
                                               @NonNull String[] permissions, @NonNull int[] grantResults) {
            try {
                // Results for other request codes, or results when no callback is set, are dropped
                // without any callback.
                if (requestCode == PERMISSION_REQUEST_CODE && callback != null && permissions != null) {
                    PermissionResult[] permissionResults = new PermissionResult[permissions.length];
                    for (int i = 0; i < permissions.length; i++) {
                        boolean foreverDenied = false;
                        // Forever denied means denied with no rationale to show, as checked
                        // against the stored activity; a grant never counts as forever denied.
                        if (grantResults[i] == PackageManager.PERMISSION_DENIED &&
                                !ActivityCompat.shouldShowRequestPermissionRationale(fragmentActivity, permissions[i])) {
                            foreverDenied = true;
                        }
                        permissionResults[i] = new PermissionResult(grantResults[i], foreverDenied);
                    }
                    // The status is logged before the caller is told, so the log exists even if
                    // the callback throws into the catch below.
                    logPermissionStatus(permissions, permissionResults);
                    callback.onPermissionCallback(permissions, permissionResults);
                }
            } catch (Exception e) {
                e.printStackTrace();
                Map<String, String> data = new HashMap<>();
                data.put("status", "fragmentResult");
                data.put("message", e.getMessage());
                data.put("stacktrace", TaskUtil.getStackTrace(e, 10));
                UBTLogUtil.logDevTrace("o_permission_exception", data);
            }

        }

        public void setPermissionCallback(CTPermissionCallback callback) {
            this.callback = callback;
        }
    }


    /**
     * Opens the private preferences file that holds the requested-permission markers, using the
     * context held by FoundationContextHolder.
     */
    private static SharedPreferences getSP() {
        Context context = FoundationContextHolder.getContext();
        return context.getSharedPreferences(PERMISSIONSPNAME, Context.MODE_PRIVATE);
    }

    /**
     * True once any request path in this class has asked for the permission; the marker is never
     * removed here.
     */
    public static boolean permissionHasBeenRequested(String permission) {
        SharedPreferences sp = getSP();
        return sp.contains(permission);
    }


    /**
     * Sends one dev trace with comma-joined lists, for example [A, B] with A granted and B denied
     * forever gives permissions "A,B", granted "A", denied "B" and foreverDenied "B".
     */
    private static void logPermissionStatus(String[] permissions, PermissionResult[] permissionResults) {
        if (permissions == null || permissions.length <= 0 || permissionResults == null) {
            return;
        }
        StringBuilder permissionsSb = new StringBuilder();
        StringBuilder grantedSb = new StringBuilder();
        StringBuilder deniedSb = new StringBuilder();
        StringBuilder foreverDeniedSb = new StringBuilder();
        for (int i = 0; i < permissions.length; i++) {
            permissionsSb.append(permissions[i] + ",");
            // Any result other than PERMISSION_DENIED is counted as granted.
            if (permissionResults[i].grantResult == PackageManager.PERMISSION_DENIED) {
                deniedSb.append(permissions[i] + ",");
            } else {
                grantedSb.append(permissions[i] + ",");
            }
            if (permissionResults[i].foreverDenied) {
                foreverDeniedSb.append(permissions[i] + ",");
            }
        }
        Map<String, String> data = new HashMap<>();
        data.put("permissions", fotmatLogString(permissionsSb.toString()));
        data.put("granted", fotmatLogString(grantedSb.toString()));
        data.put("denied", fotmatLogString(deniedSb.toString()));
        data.put("foreverDenied", fotmatLogString(foreverDeniedSb.toString()));
        UBTLogUtil.logDevTrace("o_permission_request_status", data);
    }

    /**
     * Strips the trailing comma left by the builders, turning "A,B," into "A,B"; an empty list
     * gives an empty string.
     */
    private static String fotmatLogString(String data) {
        if (!StringUtil.isEmpty(data) && data.endsWith(",")) {
            return data.substring(0, data.length() - 1);
        }
        return "";
    }
}
