/*
 * Bridges calendar requests carrying an AddCalendarEventParams to a CtripCalendarEventHelper, and
 * reports each outcome through a SystemCalendarPluginTaskCallback. Add, update and remove first
 * ask for WRITE_CALENDAR through CTPermissionHelper. Each runs its matching Direct method only
 * once a granted entry is found; otherwise the callback's onErro receives a denial message. The
 * existence check skips the permission request and queries the helper at once. Each Direct method
 * builds a fresh helper, passes the selected param fields, and hands the helper's JSONObject to
 * onSuccess unchanged, so no state carries over between calls.
 */
package ctrip.business.plugin.task;

import android.app.Activity;
import android.content.pm.PackageManager;

import ctrip.android.basebusiness.component.systemcalendar.CtripCalendarEventHelper;
import ctrip.android.basebusiness.permission.CTPermissionHelper;
import ctrip.business.plugin.crn.calendar.NativeCalendarModule;

import org.json.JSONObject;

public class SystemCalendarPluginTask {
    /**
     * A new helper is built for every operation; the true flag and the "flutter" tag go to the
     * helper's constructor as they stand.
     */
    private static CtripCalendarEventHelper createCalendarEventHelper(Activity activity) {
        return new CtripCalendarEventHelper(activity, true, "flutter");
    }


    /**
     * The callback may be null, in which case both the success and the denial outcomes are
     * silently dropped.
     */
    public static void addEvent(final Activity activity, final NativeCalendarModule.AddCalendarEventParams params, final SystemCalendarPluginTaskCallback callback) {

        CTPermissionHelper.requestPermissions(activity, new String[]{"android.permission.WRITE_CALENDAR"},
                false, new CTPermissionHelper.CTPermissionCallback() {
                    @Override
                    public void onPermissionCallback(String[] permissions, final CTPermissionHelper.PermissionResult[] result) {
                        // Pairs each returned permission with the result at the same index and
                        // matches WRITE_CALENDAR case-insensitively. The first granted match runs
                        // the add and returns, so the denial below is skipped.
                        if (permissions != null && permissions.length > 0 && result != null && result.length > 0) {
                            for (int i = 0; i < permissions.length; i++) {
                                if ("android.permission.WRITE_CALENDAR".equalsIgnoreCase(permissions[i])
                                        && result[i].grantResult == PackageManager.PERMISSION_GRANTED) {

                                    addEventDirect(activity, params, callback);
                                    return;
                                }
                            }
                        }

                        // Reached on null or empty arrays, or when no granted WRITE_CALENDAR entry
                        // exists. For example, permissions = [WRITE_CALENDAR] with result[0]
                        // denied ends here.
                        if (callback != null) {
                            callback.onErro("Permissions Denied");
                        }
                    }

                    // A failed permission request reports a different message from a plain
                    // refusal, so a caller can tell the two apart.
                    @Override
                    public void onPermissionsError(String errorMessage, String[] failedPermission, CTPermissionHelper.PermissionResult[] result) {
                        if (callback != null) {
                            callback.onErro("Permissions Denied erro");
                        }
                    }
                });

    }


    /**
     * Same permission gate as addEvent, but on a grant it calls updateEventDirect with the full
     * parameter set.
     */
    public static void updateEvent(final Activity activity, final NativeCalendarModule.AddCalendarEventParams params, final SystemCalendarPluginTaskCallback callback) {
        CTPermissionHelper.requestPermissions(activity, new String[]{"android.permission.WRITE_CALENDAR"},
                false, new CTPermissionHelper.CTPermissionCallback() {
                    @Override
                    public void onPermissionCallback(String[] permissions, final CTPermissionHelper.PermissionResult[] result) {
                        if (permissions != null && permissions.length > 0 && result != null && result.length > 0) {
                            for (int i = 0; i < permissions.length; i++) {
                                if ("android.permission.WRITE_CALENDAR".equalsIgnoreCase(permissions[i])
                                        && result[i].grantResult == PackageManager.PERMISSION_GRANTED) {

                                    updateEventDirect(activity, params, callback);
                                    return;
                                }
                            }
                        }

                        if (callback != null) {
                            callback.onErro("Permissions Denied");
                        }
                    }

                    @Override
                    public void onPermissionsError(String errorMessage, String[] failedPermission, CTPermissionHelper.PermissionResult[] result) {
                        if (callback != null) {
                            callback.onErro("Permissions Denied erro");
                        }
                    }
                });
    }


    /**
     * Same gate again; removal reads only title, start and end from params.
     */
    public static void removeEvent(final Activity activity, final NativeCalendarModule.AddCalendarEventParams params, final SystemCalendarPluginTaskCallback callback) {
        CTPermissionHelper.requestPermissions(activity, new String[]{"android.permission.WRITE_CALENDAR"},
                false, new CTPermissionHelper.CTPermissionCallback() {
                    @Override
                    public void onPermissionCallback(String[] permissions, final CTPermissionHelper.PermissionResult[] result) {
                        if (permissions != null && permissions.length > 0 && result != null && result.length > 0) {
                            for (int i = 0; i < permissions.length; i++) {
                                if ("android.permission.WRITE_CALENDAR".equalsIgnoreCase(permissions[i])
                                        && result[i].grantResult == PackageManager.PERMISSION_GRANTED) {

                                    removeEventDirect(activity, params, callback);
                                    return;
                                }
                            }
                        }

                        if (callback != null) {
                            callback.onErro("Permissions Denied");
                        }

                    }

                    @Override
                    public void onPermissionsError(String errorMessage, String[] failedPermission, CTPermissionHelper.PermissionResult[] result) {
                        if (callback != null) {
                            callback.onErro("Permissions Denied erro");
                        }
                    }
                });
    }

    /**
     * Runs the lookup straight away without requesting any permission, unlike the three write
     * operations.
     */
    public static void isEventExist(Activity activity, NativeCalendarModule.AddCalendarEventParams params, SystemCalendarPluginTaskCallback callback) {
        isEventExistedDirect(activity, params, callback);
    }


    /**
     * params must be non-null because its fields are read directly, and all seven event fields are
     * passed in the helper's argument order. The helper's JSON goes to onSuccess without
     * inspection, so whatever the helper encodes in it arrives as a success.
     */
    private static void addEventDirect(Activity activity, NativeCalendarModule.AddCalendarEventParams params, SystemCalendarPluginTaskCallback callback) {
        CtripCalendarEventHelper helper = createCalendarEventHelper(activity);
        JSONObject json = helper.addEvent(params.title, params.desc, params.location, params.start, params.end, params.hasAlarm, params.remindMinutes);
        if (callback != null) {
            callback.onSuccess(json);
        }

    }

    /**
     * Public, so a caller can update without the permission prompt; otherwise it mirrors
     * addEventDirect and forwards the helper's updateEvent result.
     */
    public static void updateEventDirect(Activity activity, NativeCalendarModule.AddCalendarEventParams params, SystemCalendarPluginTaskCallback callback) {
        CtripCalendarEventHelper helper = createCalendarEventHelper(activity);
        JSONObject json = helper.updateEvent(params.title, params.desc, params.location, params.start, params.end, params.hasAlarm, params.remindMinutes);
        if (callback != null) {
            callback.onSuccess(json);
        }

    }

    /**
     * The event is identified by title, start and end only; desc, location and alarm fields play
     * no part.
     */
    private static void removeEventDirect(Activity activity, NativeCalendarModule.AddCalendarEventParams params, SystemCalendarPluginTaskCallback callback) {
        CtripCalendarEventHelper helper = createCalendarEventHelper(activity);
        JSONObject json = helper.removeEvent(params.title, params.start, params.end);
        if (callback != null) {
            callback.onSuccess(json);
        }
    }


    /**
     * Matches by title, start and end, and the answer comes back inside the helper's JSONObject
     * rather than as a boolean.
     */
    private static void isEventExistedDirect(Activity activity, NativeCalendarModule.AddCalendarEventParams params, SystemCalendarPluginTaskCallback callback) {
        CtripCalendarEventHelper helper = createCalendarEventHelper(activity);
        JSONObject json = helper.isCalendarEventExist(params.title, params.start, params.end);
        if (callback != null) {
            callback.onSuccess(json);
        }
    }


    /**
     * The write operations call at most one of these per request; within this class onErro only
     * ever receives the two fixed denial strings.
     */
    public interface SystemCalendarPluginTaskCallback {
        void onSuccess(JSONObject jsonObject);

        void onErro(String erroInfo);
    }


}
