/*
 * Shared helpers for media queries driven by remote mobile config. The sort order and extra MIME
 * types both come from the "AlbumOrder" config's JSON. Path filters come from a separate config
 * helper and become LIKE patterns. A converter turns MediaStore date strings into milliseconds.
 * Each config reader falls back to a default when its config is missing or cannot be read.
 */
package ctrip.business.pic.album.task;

import android.provider.MediaStore;

import com.alibaba.fastjson.JSONObject;

import ctrip.android.service.mobileconfig.CtripMobileConfigManager;
import ctrip.base.ui.mediatools.selector.util.CTMediaSelectorMCDConfigUtil;
import ctrip.business.pic.album.core.AlbumConfig;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class MediaBaseTask {

    private static final String ORDER_DESC = " desc";

    /**
     * 最后修改时间
     */
    private static final int ORDER_BY_MODIFIED = 0;
    /**
     * 创建时间
     */
    private static final int ORDER_BY_ADDED = 1;
    /**
     * 拍摄时间
     */
    private static final int ORDER_BY_TAKEN = 2;


    /**
     * 获取图片查询的排序方式
     */
    protected String getSortTypeSQL(AlbumConfig config) {
        // Defaults to date_modified desc. sortType 1 picks date_added and 2 picks date_taken; any
        // other value keeps the default. Any exception, such as unparsable JSON, is printed and
        // leaves the default.
        String orderType = MediaStore.Images.Media.DATE_MODIFIED + ORDER_DESC;
        try {
            int orderTypeTemp = ORDER_BY_MODIFIED;
            CtripMobileConfigManager.CtripMobileConfigModel configModel = CtripMobileConfigManager.getMobileConfigModelByCategory("AlbumOrder");
            if (configModel != null) {
                JSONObject jsonObject = JSONObject.parseObject(configModel.configContent);
                orderTypeTemp = jsonObject.getIntValue("sortType");
            }

            if (orderTypeTemp == ORDER_BY_ADDED) {
                // 最后添加时间
                orderType = MediaStore.Images.Media.DATE_ADDED + ORDER_DESC;
            } else if (orderTypeTemp == ORDER_BY_TAKEN) {
                // 拍摄时间
                orderType = MediaStore.Images.Media.DATE_TAKEN + ORDER_DESC;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return orderType;
    }

    /**
     * BU自定义MimeType
     */
    protected List<String> getOtherSupportImageMimeTypesFromMCD() {
        // Starts with an empty list, replaced only when the config holds an
        // otherSupportImageMimeTypes JSON array string. On any exception the list stays as it was
        // and is returned.
        List<String> otherSupportImageMimeTypes = new ArrayList<>();
        try {
            CtripMobileConfigManager.CtripMobileConfigModel configModel = CtripMobileConfigManager.getMobileConfigModelByCategory("AlbumOrder");
            if (configModel != null) {
                JSONObject jsonObject = JSONObject.parseObject(configModel.configContent);
                if (jsonObject != null) {
                    String ims = jsonObject.getString("otherSupportImageMimeTypes");
                    if (ims != null) {
                        otherSupportImageMimeTypes = JSONObject.parseArray(ims, String.class);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return otherSupportImageMimeTypes;
    }


    /**
     * Strings shorter than 13 characters are taken as seconds and multiplied by 1000; longer ones
     * are kept as milliseconds. Example: "42" gives 42000. Null or non-numeric input returns 0.
     */
    public static long timeStrTotimestamp13(String time) {
        try {
            long timeStamp = Long.parseLong(time);
            if (time.length() < 13) {
                timeStamp *= 1000L;
            }
            return timeStamp;
        } catch (Exception e) {
            return 0;
        }
    }


    /**
     * 过滤查询媒体库的敏感文件夹
     */
    protected static String[] getFilterPathArgs() {
        // Wraps each configured path as "%path%", so ImageTask's NOT LIKE clauses match it
        // anywhere in DATA; for example, "tmp" becomes "%tmp%". With no config the result is an
        // empty array, not null.
        String[] filterPath = null;
        Set<String> newSet = new HashSet<>();
        Set<String> filterPathSet = CTMediaSelectorMCDConfigUtil.getIllegalPathsFromMCD();
        if (filterPathSet != null && filterPathSet.size() > 0) {
            for (String str : filterPathSet) {
                String like = "%" + str + "%";
                newSet.add(like);
            }
        }
        filterPath = setToArray(newSet);
        return filterPath;
    }

    /**
     * Returns null only for a null set; an empty set gives an empty array.
     */
    static String[] setToArray(Set<String> set) {
        if (set == null) {
            return null;
        }
        String[] arr = null;
        arr = set.toArray(new String[]{});
        return arr;
    }

}
