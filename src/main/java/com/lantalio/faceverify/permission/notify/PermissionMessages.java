/*
 * Turns a list of Android permission names into one explanatory text, one line per kind of
 * permission. A static map holds each supported permission's description. buildMessage walks the
 * list in order, collapses the location, storage and calendar pairs to one line each, and skips
 * names its switch does not cover.
 */
package com.lantalio.faceverify.permission.notify;

import java.util.HashMap;
import java.util.List;

/**
 * 权限消息构建工具类，根据权限列表构建用户友好的权限说明
 */
class PermissionMessages {
    /**
     * Filled only by the static block below. Both names in each location, storage and calendar
     * pair map to the same text, so either name gives the same line.
     */
    private static final HashMap<String, String> permissionDescriptions = new HashMap<>();

    static {
        permissionDescriptions.put("android.permission.ACCESS_FINE_LOCATION", "申请位置权限为了向您提供基于您位置信息附近的优质出行资源及相关产品");
        permissionDescriptions.put("android.permission.ACCESS_COARSE_LOCATION", "申请位置权限为了向您提供基于您位置信息附近的优质出行资源及相关产品");
        permissionDescriptions.put("android.permission.WRITE_EXTERNAL_STORAGE", "申请存储权限为了帮助您发布信息，下载及上传图文信息");
        permissionDescriptions.put("android.permission.READ_EXTERNAL_STORAGE", "申请存储权限为了帮助您发布信息，下载及上传图文信息");
        permissionDescriptions.put("android.permission.READ_CONTACTS", "申请通讯录权限为了在页面快速填写您选择的联系人信息");
        permissionDescriptions.put("android.permission.RECORD_AUDIO", "申请麦克风权限为了用于完成客服语音咨询功能");
        permissionDescriptions.put("android.permission.CAMERA", "当您使用人脸识别、头像设置、图片扫码及身份证上传功能时，需要您开通相机权限以便实时拍摄并上传图片");
        permissionDescriptions.put("android.permission.WRITE_CALENDAR", "申请日历权限为了用于开启出行前的日历提醒");
        permissionDescriptions.put("android.permission.READ_CALENDAR", "申请日历权限为了用于开启出行前的日历提醒");
        permissionDescriptions.put("android.permission.GET_ACCOUNTS", "申请已知账户权限为了帮助您的应用添加关联账号");
    }

    /**
     * 根据权限列表构建用户友好的权限说明消息
     */
    static String buildMessage(List<String> permissions) {
        // Null or empty input yields an empty string.
        if (permissions == null || permissions.isEmpty()) {
            return "";
        }

        StringBuilder sb = new StringBuilder();
        // Each flag lets a pair contribute only one line; e.g. FINE then COARSE location gives the
        // location text once.
        boolean locationDescribed = false;
        boolean storageDescribed = false;
        boolean calendarDescribed = false;

        for (String permission : permissions) {
            // A null element makes this string switch throw NullPointerException.
            switch (permission) {
                case "android.permission.ACCESS_FINE_LOCATION":
                case "android.permission.ACCESS_COARSE_LOCATION":
                    if (!locationDescribed) {
                        sb.append(permissionDescriptions.get(permission)).append("\n");
                        locationDescribed = true;
                    }
                    break;
                case "android.permission.READ_EXTERNAL_STORAGE":
                case "android.permission.WRITE_EXTERNAL_STORAGE":
                    if (!storageDescribed) {
                        sb.append(permissionDescriptions.get(permission)).append("\n");
                        storageDescribed = true;
                    }
                    break;
                case "android.permission.READ_CALENDAR":
                case "android.permission.WRITE_CALENDAR":
                    if (!calendarDescribed) {
                        sb.append(permissionDescriptions.get(permission)).append("\n");
                        calendarDescribed = true;
                    }
                    break;
                // These names have no pair and no flag, so a name repeated in the list is
                // described again.
                case "android.permission.CAMERA":
                case "android.permission.GET_ACCOUNTS":
                case "android.permission.RECORD_AUDIO":
                case "android.permission.READ_CONTACTS":
                    sb.append(permissionDescriptions.get(permission)).append("\n");
                    break;
                default:
                    // 未知权限不显示说明
                    break;
            }
        }

        // 移除末尾的换行符
        if (sb.length() > 2) {
            // Any appended description is longer than two characters, so this drops the single
            // trailing newline; e.g. CAMERA plus READ_CALENDAR gives the two texts joined by one
            // newline. With no match the buffer is empty and returned as is.
            return sb.substring(0, sb.length() - 1);
        } else {
            return sb.toString();
        }
    }
}
