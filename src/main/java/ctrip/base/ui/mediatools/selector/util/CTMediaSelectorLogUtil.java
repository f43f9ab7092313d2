/*
 * Builds key-value maps that describe media selector events and sends each one under a fixed event
 * key, through UBTLogUtil trace, UBTLogUtil dev trace or the CTMediaToolsLogApiProvider dev trace.
 * Maps passed in by the caller are copied into a fresh map and never written to, so the order of
 * copying decides which value wins when a key is shared. Item, error and filter dumps serialize
 * model objects with fastjson and swallow serialization failures. The error and filter dumps are
 * sent only while the remote flag from CTMediaSelectorMCDConfigUtil is on.
 */
package ctrip.base.ui.mediatools.selector.util;

import com.alibaba.fastjson.JSON;

import ctrip.base.ui.mediatools.externalapi.CTMediaToolsLogApiProvider;
import ctrip.base.ui.mediatools.selector.model.CTMediaSelectorAlbumInfo;
import ctrip.base.ui.mediatools.selector.model.CTMediaSelectorCallbackLogModel;
import ctrip.base.ui.mediatools.selector.model.CTMediaSelectorMediaInfo;
import ctrip.base.ui.mediatools.selector.model.CTMediaSelectorVideoInfo;
import ctrip.base.ui.mediatools.util.CTMediaToolsPermissionsUtil;
import ctrip.foundation.util.UBTLogUtil;
import ctrip.foundation.util.threadUtils.ThreadUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CTMediaSelectorLogUtil {

    public static void logCall(Map<String, Object> mcdExtd) {
        UBTLogUtil.logTrace("o_img_call", mcdExtd);
    }

    /**
     * Sums up the final selection: a null list logs nothing, and otherwise each item becomes an
     * index/album/path record and the whole set is sent as one JSON string. Keys from mcdExtd are
     * copied first, so count, mediatype and selectInfo replace any keys of the same name in it.
     */
    public static void allSelectedCallBackLog(List<CTMediaSelectorMediaInfo> list, Map<String, Object> mcdExtd) {
        if (list == null) {
            return;
        }
        Map<String, Object> callbackLogMap = new HashMap<>();
        if (mcdExtd != null) {
            callbackLogMap.putAll(mcdExtd);
        }
        List<CTMediaSelectorCallbackLogModel> callbackMediaList = new ArrayList<>();
        // Stays picture unless at least one item is a video: two images and one video give
        // mediatype video and count 3, and an empty list gives picture and count 0.
        String currentMediaType = "picture";
        for (CTMediaSelectorMediaInfo mediaInfo : list) {
            CTMediaSelectorCallbackLogModel logModel = new CTMediaSelectorCallbackLogModel();
            logModel.index = mediaInfo.getIndex();
            logModel.album = mediaInfo.getCurrentAlbum();
            logModel.path = mediaInfo.getOriginalFilePath();
            callbackMediaList.add(logModel);
            if (mediaInfo instanceof CTMediaSelectorVideoInfo) {
                currentMediaType = "video";
            }
        }
        callbackLogMap.put("count", list.size());
        callbackLogMap.put("mediatype", currentMediaType);
        callbackLogMap.put("selectInfo", JSON.toJSONString(callbackMediaList));
        UBTLogUtil.logTrace("o_img_selected_callback", callbackLogMap);
    }

    public static void mediaSelectedCallBackLog(String dataFrom, String callBackDataString) {
        Map<String, Object> callbackLogMap = new HashMap<>();
        callbackLogMap.put("dataFrom", dataFrom);
        callbackLogMap.put("callBackData", callBackDataString);
        CTMediaToolsLogApiProvider.logDevTrace("o_img_selected_callback_data", callbackLogMap);
    }

    /**
     * Extension keys are copied after the permission flags, so an extension key named camera,
     * audio or photo replaces the checked value.
     */
    public static void logInitPermissionInfo(Map<String, Object> mcdExtd, String[] accessPermissions) {
        Map<String, Object> logMap = getPermissionMap(accessPermissions);
        if (mcdExtd != null) {
            logMap.putAll(mcdExtd);
        }
        UBTLogUtil.logTrace("o_asset_selected_permission_info", logMap);
    }

    public static void logResultPermissionDataInfo(Map<String, Object> mcdExtd, int count, String[] accessPermissions) {
        Map<String, Object> logMap = getPermissionMap(accessPermissions);
        if (mcdExtd != null) {
            logMap.putAll(mcdExtd);
        }
        // Count is put last, so it replaces any count key in mcdExtd.
        logMap.put("count", count);
        UBTLogUtil.logTrace("o_asset_selected_data_info", logMap);
    }

    /**
     * Each entry is 1 when checkHasPermissions reports the group as held and 2 otherwise; photo
     * checks the caller's array, while camera and audio check the shared permission lists.
     */
    private static Map<String, Object> getPermissionMap(String[] accessPermissions) {
        Map<String, Object> logMap = new HashMap<>();
        logMap.put("camera", CTMediaToolsPermissionsUtil.checkHasPermissions(CTMediaToolsPermissionsUtil.getOpenCameraPermissions()) ? 1 : 2);
        logMap.put("audio", CTMediaToolsPermissionsUtil.checkHasPermissions(CTMediaToolsPermissionsUtil.getAudioPermissions()) ? 1 : 2);
        logMap.put("photo", CTMediaToolsPermissionsUtil.checkHasPermissions(accessPermissions) ? 1 : 2);
        return logMap;
    }

    /**
     * A mediaInfo that is null or fails to serialize leaves itemDataStr out, but the event is
     * still sent; the click position is recorded under returnCode.
     */
    public static void itemClick(CTMediaSelectorMediaInfo mediaInfo, int position, String behavior) {
        Map<String, Object> logMap = new HashMap<>();
        try {
            if (mediaInfo != null) {
                logMap.put("itemDataStr", JSON.toJSONString(mediaInfo));
            }
        } catch (Exception ignored) {
        }
        logMap.put("imagePickerVersion", "v3");
        logMap.put("behavior", behavior);
        logMap.put("returnCode", position);
        UBTLogUtil.logDevTrace("o_asset_select_item_info", logMap);
    }

    /**
     * Sends nothing unless the remote logErrorData flag is on.
     */
    public static void logErrorData(CTMediaSelectorMediaInfo mediaInfo) {
        if (CTMediaSelectorMCDConfigUtil.logErrorData()) {
            Map<String, Object> logMap = new HashMap<>();
            try {
                if (mediaInfo != null) {
                    logMap.put("itemDataStr", JSON.toJSONString(mediaInfo));
                }
            } catch (Exception ignored) {
            }
            logMap.put("imagePickerVersion", "v3");
            UBTLogUtil.logDevTrace("o_asset_select_error_data", logMap);
        }
    }

    /**
     * Uses the same logErrorData flag as the error dump and tags the payload with dateType Album.
     */
    public static void logFilterData(CTMediaSelectorAlbumInfo albumInfo) {
        if (CTMediaSelectorMCDConfigUtil.logErrorData()) {
            Map<String, Object> logMap = new HashMap<>();
            try {
                if (albumInfo != null) {
                    logMap.put("itemDataStr", JSON.toJSONString(albumInfo));
                }
            } catch (Exception ignored) {
            }
            logMap.put("imagePickerVersion", "v3");
            logMap.put("dateType", "Album");
            UBTLogUtil.logDevTrace("o_asset_select_filter", logMap);
        }
    }

    /**
     * A null throwable leaves out both the stack trace key and the toString key; errorMsg is put
     * even when it is null.
     */
    public static void logTaskError(Throwable throwable, String errorMsg) {
        HashMap<String, Object> logErrorInfo = new HashMap<>();
        if (throwable != null) {
            logErrorInfo.put("throwableStackTrace", ThreadUtils.getStackTraceString(throwable.getStackTrace()));
            logErrorInfo.put("throwable_toString", throwable.toString());
        }
        logErrorInfo.put("errorMsg", errorMsg);
        logErrorInfo.put("imagePickerVersion", "v3");
        UBTLogUtil.logDevTrace("o_img_task_error", logErrorInfo);
    }
}
