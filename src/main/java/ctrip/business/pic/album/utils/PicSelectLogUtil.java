package ctrip.business.pic.album.utils;

import android.content.Context;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import ctrip.base.ui.mediatools.externalapi.CTMediaToolsLogApiProvider;
import ctrip.business.pic.album.core.AlbumConfig;
import ctrip.business.plugin.InvokFromPlatform;

/**
 * Traces of the album picker: how it was opened, the media permissions it had, the empty state
 * and add-photo button shown for missing permissions, what it handed back, and errors.
 */
public class PicSelectLogUtil {

    private static Map<String, Object> map(Map<String, Object> base) {
        Map<String, Object> map = new HashMap<>();
        if (base != null) {
            map.putAll(base);
        }
        return map;
    }

    public static void logAlbumInitParam(Context context, String params, AlbumConfig.ViewMode viewMode, InvokFromPlatform platform) {
        Map<String, Object> map = new HashMap<>();
        map.put("params", params);
        map.put("viewMode", viewMode != null ? viewMode.name() : "");
        map.put("callFromPlatform", platform != null ? platform.getName() : "");
        map.put("page", context != null ? context.getClass().getSimpleName() : "");
        CTMediaToolsLogApiProvider.logDevTrace("o_album_init_param", map);
    }

    public static void logInitPermissionInfo(Map<String, Object> base, String[] permissions) {
        Map<String, Object> map = map(base);
        map.put("permissions", permissions != null ? Arrays.toString(permissions) : "");
        CTMediaToolsLogApiProvider.logDevTrace("o_album_init_permission", map);
    }

    public static void logResultPermissionDataInfo(Map<String, Object> base, int count, String[] permissions) {
        Map<String, Object> map = map(base);
        map.put("count", count);
        map.put("permissions", permissions != null ? Arrays.toString(permissions) : "");
        CTMediaToolsLogApiProvider.logDevTrace("o_album_result_permission_data", map);
    }

    public static void logShowAddPhotoBtn(Map<String, Object> base) {
        CTMediaToolsLogApiProvider.logTrace("c_album_add_photo_show", map(base));
    }

    public static void logClickAddPhotoBtn(Map<String, Object> base) {
        CTMediaToolsLogApiProvider.logTrace("c_album_add_photo_click", map(base));
    }

    public static void logShowNoPermissionEmptyState(Map<String, Object> base) {
        CTMediaToolsLogApiProvider.logTrace("c_album_no_permission_show", map(base));
    }

    public static void logClickNoPermissionEmptyStateSetting(Map<String, Object> base) {
        CTMediaToolsLogApiProvider.logTrace("c_album_no_permission_setting", map(base));
    }

    public static void logClickNoPermissionEmptyStateTakePhoto(Map<String, Object> base) {
        CTMediaToolsLogApiProvider.logTrace("c_album_no_permission_take_photo", map(base));
    }

    /** What the album handed back: the number of items for a list, else one item. */
    public static void allSelectedCallBackLog(Object result, Map<String, Object> base) {
        Map<String, Object> map = map(base);
        map.put("count", result instanceof Collection ? ((Collection<?>) result).size() : (result != null ? 1 : 0));
        CTMediaToolsLogApiProvider.logDevTrace("o_album_selected_callback", map);
    }

    public static void logError(String type, String message, Map<String, Object> base) {
        Map<String, Object> map = map(base);
        map.put("type", type);
        map.put("message", message);
        CTMediaToolsLogApiProvider.logDevTrace("o_album_error", map);
    }
}
