/*
 * Keeps per-tab new-content markers for the sticker panel so a tab gets a red dot when its marker
 * has grown since it was last saved. saveNewFlagVersionData writes the markers of all tabs as one
 * JSON string under key_sticker_last_tab_flag_data through GuideTipsUtil. handleNewStickerData
 * reads that string back, compares it with freshly loaded tabs and sets the red-dot flag on both
 * the tab and the whole model. Each save replaces the whole stored map, so a tab missing from the
 * saved model loses its entry.
 */
package ctrip.base.ui.imageeditor.multipleedit.guide;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;

import ctrip.base.ui.imageeditor.multipleedit.stickerv2.model.StickerGroupModel;
import ctrip.base.ui.imageeditor.multipleedit.stickerv2.model.StickerModel;

import java.util.List;

/**
 * 文件描述：
 *      存储逻辑：tab的type + title 含唯一标识，标识比上次记录的大则显示tab的小红点
 */
public class StickerNewFlagUtil {


    public static void saveNewFlagVersionData(StickerModel model) {
        if (model == null || model.getTabs() == null) {
            return;
        }
        List<StickerGroupModel> tabs = model.getTabs();
        JSONObject jsonMap = new JSONObject();
        for (StickerGroupModel tab : tabs) {
            String key = getKey(tab);
            // Tabs without a type or a marker are left out; markers are stored as the raw strings
            // the tabs carry.
            if (TextUtils.isEmpty(key) || TextUtils.isEmpty(tab.getNewFlag())) {
                continue;
            }
            jsonMap.put(key, tab.getNewFlag());
        }
        GuideTipsUtil.put("key_sticker_last_tab_flag_data", jsonMap.toJSONString());
    }

    private static String getKey(StickerGroupModel tab) {
        if (tab == null || TextUtils.isEmpty(tab.getType())) {
            return null;
        }
        // A tab of type "1" titled "Hot" gets the key "1_Hot"; a null title is concatenated as
        // "null", giving "1_null".
        return tab.getType() + "_" + tab.getTitle();
    }


    public static void handleNewStickerData(StickerModel model) {
        if (!StickerClickGuidePopupWindow.hasShow() || model == null || model.getTabs() == null) {
            return;
        }
        try {
            String oldJsonStr = GuideTipsUtil.getValue("key_sticker_last_tab_flag_data");
            JSONObject oldJson = JSONObject.parseObject(oldJsonStr);
            // With nothing stored yet, no dots are marked at all; isStickerLastTabLocalFlagIsEmpty
            // lets callers detect that first-run case.
            if (oldJson == null) {
                return;
            }
            List<StickerGroupModel> tabs = model.getTabs();
            for (StickerGroupModel tab : tabs) {
                String key = getKey(tab);
                if (TextUtils.isEmpty(key) || TextUtils.isEmpty(tab.getNewFlag())) {
                    continue;
                }
                Long oldValue = null;
                Long newValue = null;
                try {
                    // getLong yields null when the key is absent, while a non-numeric marker makes
                    // parseLong throw, and that tab is skipped.
                    oldValue = oldJson.getLong(key);
                    newValue = Long.parseLong(tab.getNewFlag());
                } catch (Exception e) {
                    e.printStackTrace();
                    continue;
                }
                // Stored {"1_Hot": 5} with a new marker "7" gives 7 > 5, so a dot is shown; an
                // equal or smaller marker shows none, and a tab with no stored entry always gets
                // one.
                boolean isShowTabNewRed = (oldValue == null && newValue != null) || ((oldValue != null && newValue != null && newValue > oldValue));
                if (isShowTabNewRed) {
                    tab.setInnerShowNewRedDot(true);
                    model.setInnerShowNewRedDot(true);
                }
            }
        } catch (Exception e) {

        }
    }

    /**
     * Returns true when no map is parsed or the map has no entries, and false if parsing throws.
     */
    public static boolean isStickerLastTabLocalFlagIsEmpty() {
        try {
            String oldJsonStr = GuideTipsUtil.getValue("key_sticker_last_tab_flag_data");
            JSONObject oldJson = JSONObject.parseObject(oldJsonStr);
            return oldJson == null || oldJson.isEmpty();
        } catch (Exception e) {
            return false;
        }
    }
}
