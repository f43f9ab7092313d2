/*
 * Asks the user, through a two-button dialog, to confirm picking contacts from the address book,
 * and stores a confirmation in key-value storage so later calls skip the dialog and run the
 * primary callback directly. Cancelling stores nothing, so the dialog appears again on the next
 * call. The two log methods record contact-picker calls and results as metrics tagged with the
 * calling platform.
 */
package ctrip.business.util;

import android.content.Context;

import ctrip.android.basecupui.dialog.CtripUIDialog;
import ctrip.android.basecupui.dialog.CtripUIDialogConfig;
import ctrip.android.basecupui.dialog.IBaseDialogInterface;
import ctrip.foundation.storage.CTKVStorage;
import ctrip.foundation.util.UBTLogUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class ContactPermissionUtil {
    private static final String CONTACT_PERMISSION_KEY = "contact_permission_key";
    private static final String CONTACT_SHARE_PREFERENCE_NAME = "ctrip_save_content_permission";

    /**
     * Does nothing for a null context; both callbacks are optional and null ones are skipped.
     */
    public static void showPermissionDialog(Context context, final IBaseDialogInterface.IbuttonOnClickListener primaryCallback, final IBaseDialogInterface.IbuttonOnClickListener minorCallback) {
        if (context == null) {
            return;
        }
        // Defaults to false, so the first call on a device shows the dialog.
        boolean cachePermission = CTKVStorage.getInstance().getBoolean(CONTACT_SHARE_PREFERENCE_NAME, CONTACT_PERMISSION_KEY, false);
        if (cachePermission) {
            if (primaryCallback != null) {
                primaryCallback.onClick();
            }
            return;
        }
        CtripUIDialogConfig dialogBuilder = new CtripUIDialogConfig(CtripUIDialogConfig.CtripUIDialogType.TITLE_TEXT_TWOCHOICE_HORIZONTAL);
        dialogBuilder.setTitle("请确认");
        dialogBuilder.setText("需要从通讯录中选取联系人以便输入");
        dialogBuilder.setPrimaryBtnText("确定");
        dialogBuilder.setMinorBtn0Text("取消");
        dialogBuilder.setPrimaryBtnClickListener(new IBaseDialogInterface.IbuttonOnClickListener() {
            @Override
            public void onClick() {
                //用户点击确认，记录已授权
                CTKVStorage.getInstance().setBoolean(CONTACT_SHARE_PREFERENCE_NAME, CONTACT_PERMISSION_KEY, true);
                if (primaryCallback != null) {
                    primaryCallback.onClick();
                }
            }
        });
        dialogBuilder.setMinorBtn0ClickListener(new IBaseDialogInterface.IbuttonOnClickListener() {
            @Override
            public void onClick() {
                if (minorCallback != null) {
                    minorCallback.onClick();
                }
            }
        });

        CtripUIDialog dialog = new CtripUIDialog(context, dialogBuilder);
        dialog.show();
    }

    public static void logCall(String fromPlatform) {
        Map<String, Object> tags = new HashMap<>();
        tags.put("fromPlatform", fromPlatform);
        UBTLogUtil.logMetric("o_platform_contact_pv", 0, tags);
    }

    /**
     * Fields from info are added after fromPlatform, so a key named fromPlatform in info replaces
     * the tag.
     */
    public static void logCallBack(JSONObject info, String fromPlatform) {
        Map<String, Object> tags = new HashMap<>();
        tags.put("fromPlatform", fromPlatform);
        tags.putAll(jsonToMap(info));
        UBTLogUtil.logMetric("o_platform_contact_callback", 0, tags);
    }

    /**
     * Flattens one level of the JSON object, storing each value as its String.valueOf text, so
     * nested objects become their JSON text. A null json gives an empty map.
     */
    private static Map<String, Object> jsonToMap(JSONObject json) {
        Map<String, Object> retMap = new HashMap<>();
        try {
            if (json != null) {
                Iterator<String> keys = json.keys();
                while(keys.hasNext()){
                    String key = keys.next();
                    Object value = json.opt(key);
                    retMap.put(key, String.valueOf(value));
                }
            }
        } catch (Exception e) {
        }
        return retMap;
    }
}
