/*
 * Works out whether the media picker may read the device's images and videos (all, part or none)
 * and passes that status to the media list fragment, on first open and on every resume.
 * initRequestPermission either reports the current status at once or asks the system through
 * MediaToolsPermissionsManager; a result that is no-permission and permanently refused opens a
 * non-cancelable dialog offering settings or acknowledgement. Every report goes through
 * onMediaPermissionResultFilter, which updates the add-more button and the partial-access tip
 * before calling the fragment. mLastPermissionStatus is shared by the request callbacks and
 * onResume, so a resume re-reports only when something changed.
 * isBackFromDialogGoSettingPermissions carries the dialog's settings tap over to the next
 * onResume.
 */
package ctrip.business.pic.album.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import ctrip.android.ctmediatools.R;
import ctrip.base.ui.mediatools.language.MediaToolsLanguageData;
import ctrip.base.ui.mediatools.language.MediaToolsLanguageManager;
import ctrip.base.ui.mediatools.styleimpl.permission.MediaToolsPermissionsManager;
import ctrip.base.ui.mediatools.styleimpl.permission.OnRequestPermissionsCallback;
import ctrip.base.ui.mediatools.styleimpl.permission.RequestPermissionsParam;
import ctrip.base.ui.mediatools.util.CTMediaToolsPermissionsUtilV2;
import ctrip.base.ui.mediatools.util.CTMediaToolsPermissionsUtilV2.PermissionStatus;
import ctrip.base.ui.mediatools.util.CTMediaToolsTargetSDKAdapterUtil;
import ctrip.base.ui.mediatools.widget.CTMediaPermissionTip;
import ctrip.business.pic.album.utils.PicSelectLogUtil;
import ctrip.business.pic.album.widget.PicSelectAddMoreButtonWidget;
import ctrip.foundation.FoundationContextHolder;
import ctrip.foundation.util.threadUtils.ThreadUtils;

import java.util.HashMap;
import java.util.Map;

public class SelectMediaPermissionsHelper {
    private final Activity mActivity;
    private final String[] mPickerPermission;
    private final SelectMediaListFragment mMediaListFragment;
    /**
     * Last status reported to the fragment; null until initRequestPermission runs, and the
     * baseline onResume compares against to notice changes made outside this screen.
     */
    private PermissionStatus mLastPermissionStatus = null;
    /**
     * Set when the settings button of the refusal dialog is tapped and cleared on the next
     * onResume, so it affects exactly one resume.
     */
    private boolean isBackFromDialogGoSettingPermissions;
    /**
     * Kept so a new refusal dialog can replace an open one, and so onResume can close it once
     * access has been granted.
     */
    private AlertDialog mCustomPermissionDialog;

    public SelectMediaPermissionsHelper(SelectMediaListFragment mediaListFragment) {
        mMediaListFragment = mediaListFragment;
        mActivity = mediaListFragment.getActivity();
        // Computed once for PickerType.ALL; when it is null, initRequestPermission, onResume and
        // showAddMoreButtonWidgetIfNeed all return without doing anything.
        mPickerPermission = CTMediaToolsPermissionsUtilV2.getOpenMediaPickerImagePermissions(CTMediaToolsPermissionsUtilV2.PickerType.ALL);
    }

    public void initRequestPermission() {
        if (mPickerPermission == null || mMediaListFragment == null) {
            return;
        }
        // Snapshot taken before branching so the fast path can report it directly and onResume has
        // a baseline even if the system request never returns.
        mLastPermissionStatus = CTMediaToolsPermissionsUtilV2.checkMediaPermissionStatus(mPickerPermission);
        PicSelectLogUtil.logInitPermissionInfo(getLogBaseMap(), mPickerPermission);
        // targetSdk>=34，设备系统>=34  有部分权限并且系统弹窗弹出过了 直接走成功回调
        // 否则未弹出过系统弹窗、未判断是否拒绝过，直接请求系统弹窗
        if (CTMediaToolsTargetSDKAdapterUtil.isSDKAndTargetSdkVersionAbove34() && CTMediaToolsPermissionsUtilV2.hasQueryPermission(mLastPermissionStatus) && CTMediaPermissionTip.hasShowSystemPermissionDialog
                //全部已同意走原逻辑 直接走成功回调
                || mLastPermissionStatus == PermissionStatus.ALL_AGREE) {
            // Because && binds tighter than ||, the condition reads as (API 34 level device and
            // target, some query access, system dialog already shown) OR everything granted.
            // Example: ALL_AGREE on an older device skips the request; NO_PERMISSION on any device
            // always goes to the request branch.
            onMediaPermissionResultFilter(mLastPermissionStatus);
        } else {
            // The callback does not trust a result value; it re-reads the real status after the
            // system dialog closes.
            MediaToolsPermissionsManager.requestPermissions(mMediaListFragment, new RequestPermissionsParam(mPickerPermission, null, false, true), new OnRequestPermissionsCallback() {
                @Override
                public void onRequestPermissionsResult() {
                    // 标记已经弹出过系统弹窗
                    CTMediaPermissionTip.hasShowSystemPermissionDialog = true;
                    // 系统权限弹窗结果回来
                    SelectMediaPermissionsHelper.this.mLastPermissionStatus = CTMediaToolsPermissionsUtilV2.checkMediaPermissionStatus(SelectMediaPermissionsHelper.this.mPickerPermission);
                    // 未同意且拒绝过
                    if (SelectMediaPermissionsHelper.this.mLastPermissionStatus == PermissionStatus.NO_PERMISSION && CTMediaToolsPermissionsUtilV2.checkMediaPermissionPermanentRefusal(SelectMediaPermissionsHelper.this.mActivity, SelectMediaPermissionsHelper.this.mPickerPermission)) {
                        // Posted with ThreadUtils.runOnUiThread so the dialog is built and shown
                        // on the UI thread whatever thread delivers the permission callback.
                        ThreadUtils.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // 弹窗提示用户授予权限
                                if (SelectMediaPermissionsHelper.this.mActivity != null) {
                                    // Closes any earlier refusal dialog first, so repeated
                                    // callbacks never stack two dialogs.
                                    dismissCustomPermissionDialog();
                                    // The title formats the app label from getCurrentAppName into
                                    // the localized text; the message depends on the API 34 check;
                                    // setCancelable(false) forces the user to pick one of the two
                                    // buttons.
                                    mCustomPermissionDialog = new AlertDialog.Builder(SelectMediaPermissionsHelper.this.mActivity).setTitle(String.format(MediaToolsLanguageManager.getLanguageText(MediaToolsLanguageData.getUseAlbumTipsTitleTextData()), getCurrentAppName())).setMessage(MediaToolsLanguageManager.getLanguageText(CTMediaToolsTargetSDKAdapterUtil.isSDKAndTargetSdkVersionAbove34() ? MediaToolsLanguageData.getUseAlbumImagevideoTipsTitleMessageData() : MediaToolsLanguageData.getUseAlbumStorageTipsTitleMessageData())).setPositiveButton(MediaToolsLanguageManager.getLanguageText(MediaToolsLanguageData.getGoSettingTextData()), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            CTMediaToolsPermissionsUtilV2.goSettingPermissions(SelectMediaPermissionsHelper.this.mActivity);
                                            // Marks the trip to settings so the next onResume
                                            // re-reports even if the status is still
                                            // NO_PERMISSION.
                                            isBackFromDialogGoSettingPermissions = true;
                                        }
                                    }).setNegativeButton(MediaToolsLanguageManager.getLanguageText(MediaToolsLanguageData.getKnowTextData()), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            // The acknowledge button reports the stored refusal
                                            // status, so the fragment can show its no-permission
                                            // state.
                                            SelectMediaPermissionsHelper.this.onMediaPermissionResultFilter(SelectMediaPermissionsHelper.this.mLastPermissionStatus);
                                        }
                                    }).setCancelable(false).create();
                                    mCustomPermissionDialog.show();
                                }
                            }
                        });
                    } else {
                        // Any other outcome (granted, partial, or refused but not permanently) is
                        // reported straight away without a dialog.
                        onMediaPermissionResultFilter(SelectMediaPermissionsHelper.this.mLastPermissionStatus);
                    }
                }
            });
        }
    }

    private void dismissCustomPermissionDialog() {
        if (mCustomPermissionDialog != null && mCustomPermissionDialog.isShowing()) {
            mCustomPermissionDialog.dismiss();
        }
    }

    /**
     * Fixed order: button, then tip, then the fragment's own result handling; with no fragment
     * nothing is updated.
     */
    private void onMediaPermissionResultFilter(PermissionStatus permissionStatus) {
        if (mMediaListFragment != null) {
            // 是否显示添加照片控件
            showAddMoreButtonWidgetIfNeed(permissionStatus);
            // 部分授权下需要显示提示
            showMediaPermissionTipIfNeed(permissionStatus);
            // 走授权结果
            mMediaListFragment.onMediaPermissionResult(permissionStatus);
        }
    }

    /**
     * Re-checks the status on every resume, because the user may have changed access in system
     * settings while away.
     */
    public void onResume() {
        if (mPickerPermission == null || mMediaListFragment == null) {
            return;
        }
        // 刷新界面并处理 如果从拒绝弹窗  请求系统权限弹窗返回进来
        PermissionStatus newPermissionStatus = CTMediaToolsPermissionsUtilV2.checkMediaPermissionStatus(mPickerPermission);

        // 1 状态是从没有权限改变到 部分授权 重新全部刷新
        // 2 状态是没有权限，但界面不是没有权限的界面
        boolean modifyPermissionStatus = isBackFromDialogGoSettingPermissions && newPermissionStatus == PermissionStatus.NO_PERMISSION && !mMediaListFragment.isShowingEmptyStateWidget();

        // Cleared before the comparison so a later ordinary resume does not force another report.
        isBackFromDialogGoSettingPermissions = false;

        // Re-reports on any change, or on a forced refresh. Example: back from settings still
        // NO_PERMISSION while the list is not showing its empty state gives modifyPermissionStatus
        // true, so the empty state gets shown; PART_AGREE changing to ALL_AGREE re-reports through
        // the first test.
        if (mLastPermissionStatus != newPermissionStatus || modifyPermissionStatus) {
            mLastPermissionStatus = newPermissionStatus;
            onMediaPermissionResultFilter(newPermissionStatus);
        }
        // 权限处理 如果从其他界面  可能仅仅修改过权限  列表可能会影响到
        if (CTMediaToolsPermissionsUtilV2.hasQueryPermission(mLastPermissionStatus)) {
            // Once some access is present, a leftover refusal dialog is closed.
            dismissCustomPermissionDialog();
        }
    }

    private void showAddMoreButtonWidgetIfNeed(PermissionStatus permissionStatus) {
        if (mPickerPermission == null || mMediaListFragment == null) {
            return;
        }
        // 没传 不需要显示
        PicSelectAddMoreButtonWidget picSelectAddMoreButtonWidget = mMediaListFragment.getPicSelectAddMoreButtonWidget();
        if (picSelectAddMoreButtonWidget == null) {
            return;
        }
        // 部分权限显示添加更多
        if (permissionStatus == PermissionStatus.PART_AGREE) {
            // Each PART_AGREE report sets this listener again, replacing the old one; a tap
            // requests access again, then re-reads and re-reports the status the same way as the
            // first request.
            picSelectAddMoreButtonWidget.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // 点击添加图片按钮埋点
                    PicSelectLogUtil.logClickAddPhotoBtn(getLogBaseMap());
                    // 调起系统授权弹窗
                    MediaToolsPermissionsManager.requestPermissions(mMediaListFragment, new RequestPermissionsParam(mPickerPermission, null, false, true), new OnRequestPermissionsCallback() {
                        @Override
                        public void onRequestPermissionsResult() {
                            // 系统权限弹窗结果回来 标记已经弹出过系统弹窗
                            CTMediaPermissionTip.hasShowSystemPermissionDialog = true;
                            mLastPermissionStatus = CTMediaToolsPermissionsUtilV2.checkMediaPermissionStatus(mPickerPermission);
                            onMediaPermissionResultFilter(mLastPermissionStatus);
                        }
                    });
                }
            });
            picSelectAddMoreButtonWidget.setVisibility(View.VISIBLE);
            PicSelectLogUtil.logShowAddPhotoBtn(getLogBaseMap());
            // The list's bottom margin equals the button's margin plus its height, so the visible
            // button does not cover the last row.
            mMediaListFragment.setListContentMarginBottom(picSelectAddMoreButtonWidget.getContext().getResources().getDimensionPixelOffset(R.dimen.common_pic_select_add_more_margin_bottom) + picSelectAddMoreButtonWidget.getContext().getResources().getDimensionPixelOffset(R.dimen.common_pic_select_add_more_height));
        } else {
            // Any status other than PART_AGREE hides the button and gives the list its full height
            // back.
            picSelectAddMoreButtonWidget.setVisibility(View.GONE);
            mMediaListFragment.setListContentMarginBottom(0);
        }
    }

    private void showMediaPermissionTipIfNeed(PermissionStatus permissionStatus) {
        if (mMediaListFragment == null) {
            return;
        }
        // The partial-access tip is updated only on API 34 level device and target, and only when
        // the fragment provides one.
        if (CTMediaToolsTargetSDKAdapterUtil.isSDKAndTargetSdkVersionAbove34() && mMediaListFragment.getMediaPermissionTip() != null) {
            mMediaListFragment.getMediaPermissionTip().checkPermissionsStatus(permissionStatus, getLogBaseMap());
        }
    }

    /**
     * Reads the app label from PackageManager; any Throwable or a null label yields an empty
     * string, so callers never get null.
     */
    private static String getCurrentAppName() {
        String currentAppName = null;
        try {
            PackageManager pm = FoundationContextHolder.context.getPackageManager();
            ApplicationInfo ai = pm.getApplicationInfo(FoundationContextHolder.context.getPackageName(), PackageManager.GET_META_DATA);
            CharSequence chSequence = ai.loadLabel(FoundationContextHolder.context.getPackageManager());
            if (chSequence != null) {
                currentAppName = chSequence.toString();
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
        if (currentAppName == null) {
            currentAppName = "";
        }
        return currentAppName;
    }

    private Map<String, Object> getLogBaseMap() {
        // Falls back to a new empty map, so log calls always get a map even without a fragment.
        return mMediaListFragment != null ? mMediaListFragment.getLogBaseMap() : new HashMap<>();
    }

    public String[] getPickerPermission() {
        return mPickerPermission;
    }
}
