/*
 * Builds the read, write, camera and recording permission lists for the media tools. It also sorts
 * the grant state into full, partial or no access, which covers Android's option to grant only
 * user-selected photos and videos. When both the device and the target SDK are at API 34 or above,
 * picker lists include the user-selected permission; checkMediaPermissionStatus strips it to test
 * full access, then checks it alone for partial access. Version checks come from
 * CTMediaToolsTargetSDKAdapterUtil and grant checks use the held application context. The
 * permanent-refusal check needs an Activity to ask whether a rationale would be shown.
 */
package ctrip.base.ui.mediatools.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;

import androidx.core.app.ActivityCompat;
import androidx.core.content.PermissionChecker;

import ctrip.foundation.FoundationContextHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * 权限工具类
 * 专门适配部分权限的场景
 */
public class CTMediaToolsPermissionsUtilV2 {

    /**
     * 选择器读取的媒体类型
     */
    public enum PickerType {
        //图片
        IMAGE,
        //视频
        VIDEO,
        //图片和视频都读取
        ALL,
    }

    //权限允许状态
    public enum PermissionStatus {
        //全量的图片或者视频
        ALL_AGREE,
        //部分的图片和视频
        PART_AGREE,
        //没有权限
        NO_PERMISSION,
    }

    //仅可以访问用户选择的照片或者视频的权限
    private static final String READ_MEDIA_VISUAL_USER_SELECTED = "android.permission.READ_MEDIA_VISUAL_USER_SELECTED";

    /**
     * 获取打开图片选择器的读取权限
     */
    public static String[] getOpenMediaPickerImagePermissions(PickerType pickerType) {
        // There are three tiers. When both the device and the target SDK reach 34, the
        // user-selected permission is added to a list chosen by picker type. At 33, both image and
        // video permissions are returned whatever pickerType is. Below that, only external storage
        // read is requested.
        if (CTMediaToolsTargetSDKAdapterUtil.isSDKAndTargetSdkVersionAbove34()) {
            if (pickerType == PickerType.IMAGE) {
                //读取图片
                return new String[]{
                        Manifest.permission.READ_MEDIA_IMAGES,
                        READ_MEDIA_VISUAL_USER_SELECTED
                };
            } else if (pickerType == PickerType.VIDEO) {
                return new String[]{
                        Manifest.permission.READ_MEDIA_VIDEO,
                        READ_MEDIA_VISUAL_USER_SELECTED
                };
            } else {
                // ALL, and also a null pickerType, land here and get both media permissions.
                return new String[]{
                        Manifest.permission.READ_MEDIA_IMAGES,
                        Manifest.permission.READ_MEDIA_VIDEO,
                        READ_MEDIA_VISUAL_USER_SELECTED
                };
            }
        } else if (CTMediaToolsTargetSDKAdapterUtil.isSDKAndTargetSdkVersionAbove33()) {
            return new String[]{
                    Manifest.permission.READ_MEDIA_IMAGES,
                    Manifest.permission.READ_MEDIA_VIDEO};
        } else {
            return new String[]{
                    Manifest.permission.READ_EXTERNAL_STORAGE};
        }
    }

    //是否有查看权限
    public static boolean hasQueryPermission(PermissionStatus permissionStatus) {
        // Partial access counts as well, so this returns true for both ALL_AGREE and PART_AGREE.
        if (permissionStatus == PermissionStatus.ALL_AGREE || permissionStatus == PermissionStatus.PART_AGREE) {
            return true;
        }
        return false;
    }


    /**
     * 检查图片的权限状态
     */
    public static PermissionStatus checkMediaPermissionStatus(String[] permissions) {
        if (permissions == null) {
            return PermissionStatus.NO_PERMISSION;
        }
        if (CTMediaToolsTargetSDKAdapterUtil.isSDKAndTargetSdkVersionAbove34()) {
            // Example: for {IMAGES, VIDEO, USER_SELECTED} where only USER_SELECTED is granted, the
            // stripped {IMAGES, VIDEO} fails and the next check gives PART_AGREE. An input holding
            // only the user-selected permission strips to an empty array, which
            // checkHasPermissions accepts.
            if (checkHasPermissions(removeVisualPermission(permissions))) {
                //有全部权限
                return PermissionStatus.ALL_AGREE;
            }
            if (checkHasPermission(READ_MEDIA_VISUAL_USER_SELECTED)) {
                //有部分权限
                return PermissionStatus.PART_AGREE;
            }
            return PermissionStatus.NO_PERMISSION;

        } else {
            // Below API 34 the partial permission is not considered, so the result is either full
            // access or none.
            if (checkHasPermissions(permissions)) {
                //有全部权限
                return PermissionStatus.ALL_AGREE;
            }
            return PermissionStatus.NO_PERMISSION;
        }
    }


    /**
     * 检查是否已经没权限无法申请了，比如权限被永久拒绝
     * 可通过判断是否已被授予权限和下次是否弹窗进行区分
     */
    public static boolean checkMediaPermissionPermanentRefusal(Activity activity, String[] permissions) {
        //入参无效直接跳过
        if (permissions == null) {
            return false;
        }
        try {
            //只做媒体资源的判断，比如相册和文件
            final String[] mediaPermissions = removeVisualPermission(permissions);
            // A permission counts as permanently refused when it is denied and no rationale would
            // be shown, and the first such permission returns true. Android also reports no
            // rationale before a permission is first requested. The user-selected permission is
            // skipped, so denying only that one never reports refusal.
            for (String permission : mediaPermissions) {
                //遍历所有已经申请的权限
                if (PermissionChecker.checkSelfPermission(activity, permission) == PermissionChecker.PERMISSION_DENIED
                        && !ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                    //当有个一个已拒绝，且用户选择了「拒绝且不再提示」，则标记为不能弹窗
                    return true;
                }
            }

        } catch (Exception e) {
        }
        // Also reached after any exception in the loop, since the catch swallows it.
        return false;
    }


    //返回去掉部分访问权限后的权限列表
    private static String[] removeVisualPermission(final String[] permission) {
        // A null input yields an empty array. The remaining entries keep their order, and null
        // entries pass through.
        if (permission == null) {
            return new String[]{};
        }
        final List<String> result = new ArrayList<>();
        for (String s : permission) {
            if (!READ_MEDIA_VISUAL_USER_SELECTED.equals(s)) {
                //除了部分访问权限的都添加
                result.add(s);
            }
        }
        return result.toArray(new String[]{});
    }


    /**
     * 获取打开相册的读取权限
     */
    public static String[] getOpenReadFilePermissions() {
        if (CTMediaToolsTargetSDKAdapterUtil.isSDKAndTargetSdkVersionAbove33()) {
            return new String[]{
                    Manifest.permission.READ_MEDIA_IMAGES,
                    Manifest.permission.READ_MEDIA_VIDEO};
        } else {
            return new String[]{
                    Manifest.permission.READ_EXTERNAL_STORAGE};
        }
    }

    /**
     * 获取打开相册的写入权限
     */
    public static String[] getOpenWriteFilePermissions() {
        // At the 33 tier this returns the same media read permissions as
        // getOpenReadFilePermissions; WRITE_EXTERNAL_STORAGE is returned only below it.
        if (CTMediaToolsTargetSDKAdapterUtil.isSDKAndTargetSdkVersionAbove33()) {
            return new String[]{
                    Manifest.permission.READ_MEDIA_IMAGES,
                    Manifest.permission.READ_MEDIA_VIDEO};
        } else {
            return new String[]{
                    Manifest.permission.WRITE_EXTERNAL_STORAGE};
        }
    }


    /**
     * 打开相机的权限
     */
    public static String[] getOpenCameraPermissions() {
        return new String[]{
                Manifest.permission.CAMERA};
    }

    /**
     * 打开视频的权限
     */
    public static String[] getOpenVideoRecordPermissions() {
        // Video recording needs both camera and microphone access.
        return new String[]{
                Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO
        };
    }

    public static String[] getAudioPermissions() {
        return new String[]{
                Manifest.permission.RECORD_AUDIO
        };
    }

    /**
     * A null array returns false, an empty array returns true, and the first missing permission
     * stops the loop.
     */
    public static boolean checkHasPermissions(String[] permissions) {
        if (null == permissions) {
            return false;
        }
        for (String permission : permissions) {
            if (!checkHasPermission(permission)) {
                return false;
            }
        }

        return true;
    }

    public static boolean checkHasPermission(String permission) {
        Context context = FoundationContextHolder.getContext();
        if (context == null || permission == null) {
            return false;
        }

        return PermissionChecker.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Copies a and then b into a new array. A null argument throws NullPointerException when its
     * length is read.
     */
    public static String[] concatPermissionsArray(String[] a, String[] b) {
        String[] c = new String[a.length + b.length];
        System.arraycopy(a, 0, c, 0, a.length);
        System.arraycopy(b, 0, c, a.length, b.length);
        return c;
    }


    /**
     * 进入设置权限页面
     */
    public static void goSettingPermissions(Context context) {
        if (null == context) {
            return;
        }
        Intent mIntent = new Intent();
        // Opens this app's details page in system settings, identified by the package: URI built
        // from the context's package name.
        mIntent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        mIntent.setData(Uri.parse("package:" + context.getPackageName()));
        // FLAG_ACTIVITY_NEW_TASK lets a non-Activity context, such as the application, start the
        // settings screen.
        mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(mIntent);
    }
}
