/*
 * Builds tracking parameters for the multi-image editor and sends one named trace event per user
 * action through CCLogUtil.logTrace. A caller first gets a base map from getLogBase and then
 * passes that same map to the event methods. The methods that take an extra value write it into
 * the caller's map, so that key stays set for every later event sent with the map.
 * showActionModesLog turns a list of editor tabs into the matching tab-shown events.
 */
package ctrip.business.pic.edit.imagesedit.utils;

import android.text.TextUtils;

import ctrip.base.commoncomponent.util.CCLogUtil;
import ctrip.business.pic.edit.CTImageEditMode;
import ctrip.business.pic.edit.imagesedit.model.CTMultipleImagesEditConfig;
import ctrip.business.pic.edit.widget.CTImageEditTabLayout;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MultipleImagesEditLogUtil {

    /**
     * Used as the page code whenever the config is null or its page id is null or empty.
     */
    public static final String DEFAULT_PAGE_CODE = "widget_img_edit";

    //获得pagecode
    public static String getPageCode(CTMultipleImagesEditConfig config) {

        if (config != null && !TextUtils.isEmpty(config.getPageId())) {
            return config.getPageId();
        }

        return DEFAULT_PAGE_CODE;
    }

    //基础日志参数
    public static Map getLogBase(CTMultipleImagesEditConfig config, int count) {
        // Each call returns a new map. The three config keys are present only when config is
        // non-null, while mode, mediatype and count are always set; for example, a null config
        // with count 4 gives {mode=picture, mediatype=picture, count=4}.
        Map map = new HashMap();

        if (config != null) {
            map.put("biztype", config.getBiztype());
            map.put("ext", config.getExt());
            map.put("source", config.getSource());
        }

        map.put("mode", "picture");
        map.put("mediatype", "picture");
        map.put("count", count);

        return map;
    }

    //进入编辑页
    public static void callLog(Map<String, Object> logMap) {
        CCLogUtil.logTrace("o_platform_img_edit_call", logMap);
    }

    //点击下一步
    public static void nextClickLog(Map<String, Object> logMap) {
        CCLogUtil.logTrace("c_platform_img_edit_next", logMap);
    }

    //点击退回
    public static void backClickLog(Map<String, Object> logMap) {
        CCLogUtil.logTrace("c_platform_img_edit_back", logMap);
    }

    //删除
    public static void deleteLog(Map<String, Object> logMap) {
        CCLogUtil.logTrace("c_platform_img_edit_delete", logMap);
    }

    //点击裁剪
    public static void trimClickLog(Map<String, Object> logMap) {
        CCLogUtil.logTrace("c_platform_img_edit_trim", logMap);
    }

    //展示裁剪tab
    public static void trimShowLog(Map<String, Object> logMap) {
        CCLogUtil.logTrace("o_platform_img_edit_trim", logMap);
    }

    //点击裁剪尺寸
    public static void trimSizeClickLog(Map<String, Object> logMap, String trimSize) {
        // logMap must be non-null. The key is added to the caller's map and replaced by the next
        // size click, so it also goes out with later events sent on that map.
        logMap.put("trim_size", trimSize);
        CCLogUtil.logTrace("c_platform_img_edit_trim_size", logMap);
    }

    //点击标签
    public static void locationClickLog(Map<String, Object> logMap) {
        CCLogUtil.logTrace("c_platform_img_edit_location", logMap);
    }

    //展示标签tab
    public static void locationShowLog(Map<String, Object> logMap) {
        CCLogUtil.logTrace("o_platform_img_edit_location", logMap);
    }

    //点击标签删除
    public static void locationDeleteLog(Map<String, Object> logMap) {
        CCLogUtil.logTrace("c_platform_img_edit_location_delete", logMap);
    }

    //点击标签翻转
    public static void locationOverturnLog(Map<String, Object> logMap) {
        CCLogUtil.logTrace("c_platform_img_edit_location_overturn", logMap);
    }

    //点击标签编辑
    public static void locationEditLog(Map<String, Object> logMap) {
        CCLogUtil.logTrace("c_platform_img_edit_location_edit", logMap);
    }

    //展示滤镜tab
    public static void filterShowLog(Map<String, Object> logMap) {
        CCLogUtil.logTrace("o_platform_img_edit_filter", logMap);
    }

    //点击滤镜
    public static void filterClickLog(Map<String, Object> logMap) {
        CCLogUtil.logTrace("c_platform_img_edit_filter", logMap);
    }

    //点击滤镜名
    public static void fliterNameClickLog(Map<String, Object> logMap, String filterName) {
        // This is the same key that fliterApplyallLog writes, so whichever of the two ran last
        // decides filtername in the shared map.
        logMap.put("filtername", filterName);
        CCLogUtil.logTrace("c_platform_img_edit_fliter_name", logMap);
    }

    //所有图片都套用此滤镜
    public static void fliterApplyallLog(Map<String, Object> logMap, String filterName) {
        logMap.put("filtername", filterName);
        CCLogUtil.logTrace("c_platform_img_edit_fliter_applyall", logMap);
    }

    //展示贴纸tab
    public static void stickerShowLog(Map<String, Object> logMap) {
        CCLogUtil.logTrace("o_platform_img_edit_sticker", logMap);
    }

    //点击贴纸
    public static void stickerClickLog(Map<String, Object> logMap) {
        CCLogUtil.logTrace("c_platform_img_edit_sticker", logMap);
    }

    //点击贴纸项
    public static void stickerItemClickLog(Map<String, Object> logMap) {
        // Only the three sticker item events skip a null map; the other event methods pass it on
        // unchecked.
        if (logMap != null) {
            CCLogUtil.logTrace("c_platform_img_edit_sticker_apply", logMap);
        }
    }

    //删除某贴纸
    public static void stickerItemDeleteLog(Map<String, Object> logMap) {
        if (logMap != null) {
            CCLogUtil.logTrace("c_platform_img_edit_sticker_delete", logMap);
        }
    }

    //调整贴纸
    public static void stickerItemAdjustLog(Map<String, Object> logMap) {
        if (logMap != null) {
            CCLogUtil.logTrace("c_platform_img_edit_sticker_adjust", logMap);
        }
    }

    //展示能力tab
    public static void showActionModesLog(Map<String, Object> logMap, List<CTImageEditTabLayout.Model> modes) {
        // Each tab is checked against all four modes, so a list holding the same mode twice sends
        // that event twice, and tabs of any other mode send nothing. A null list sends nothing,
        // but each element must be non-null.
        if (modes != null) {
            for (CTImageEditTabLayout.Model model : modes) {

                if (model.mode == CTImageEditMode.TAG) {
                    MultipleImagesEditLogUtil.locationShowLog(logMap);
                }

                if (model.mode == CTImageEditMode.CLIP) {
                    MultipleImagesEditLogUtil.trimShowLog(logMap);
                }

                if (model.mode == CTImageEditMode.FILTER) {
                    MultipleImagesEditLogUtil.filterShowLog(logMap);
                }

                if (model.mode == CTImageEditMode.STICKER) {
                    MultipleImagesEditLogUtil.stickerShowLog(logMap);
                }
            }
        }
    }


}
