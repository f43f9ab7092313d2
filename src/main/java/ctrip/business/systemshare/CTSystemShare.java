/*
 * Shares or opens a remote or local file through an Android intent, choosing between a browser
 * hand-off and a download-then-share path. doShare first resolves a CTShareMimeType from the file
 * name or URL path, and an unsupported type fails at once. When the remote config flag
 * systemShareOpenBrowser is on and the URL is not a local file, the URL goes to the default
 * browser. Otherwise a progress dialog is shown, CTShareFileDownloader fetches the file, and the
 * local copy is turned into a Uri and launched through an ACTION_SEND chooser or an ACTION_VIEW
 * intent, depending on a second config flag. Each outcome is reported to the caller's callback and
 * logged as a metric tagged with the current share params.
 */
package ctrip.business.systemshare;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.alibaba.fastjson.JSONObject;

import ctrip.android.service.mobileconfig.CtripMobileConfigManager;
import ctrip.common.view.dialog.CtripBaseDialogFragmentV2;
import ctrip.common.view.dialog.CtripDialogExchangeModel;
import ctrip.common.view.dialog.CtripDialogManager;
import ctrip.common.view.dialog.CtripDialogType;
import ctrip.foundation.FoundationLibConfig;
import ctrip.foundation.util.UBTLogUtil;
import ctrip.foundation.util.threadUtils.ThreadUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * 系统分享
 */

public class CTSystemShare {
    /**
     * Host activity: it starts the intents and hosts the loading dialog, and it is checked for
     * finishing or destroyed before the share intent is built.
     */
    private final FragmentActivity mActivity;
    /**
     * Params from the latest doShare call; logShare reads them so each metric carries the file URL
     * and name.
     */
    private CTSystemShareParams mShareParams;
    /**
     * Progress dialog currently tracked, or null; showLoading replaces it and dismissLoading hides
     * it, both on the UI thread.
     */
    private CtripBaseDialogFragmentV2 mLoading;

    /**
     * Outcome passed to OnSystemShareCallback.onResult together with a short message.
     */
    public enum ShareResult {
        Success,
        Fail
    }

    public CTSystemShare(FragmentActivity activity) {
        this.mActivity = activity;
    }

    /**
     * Stores params before anything else so that even the unsupported-type metric includes the
     * file URL and name. The callback may be null; on the download path it is invoked from the
     * downloader's result callback.
     */
    public void doShare(CTSystemShareParams params, final OnSystemShareCallback callback) {
        mShareParams = params;
        CTShareMimeType mimeType = getMimeType(params);
        // A null type covers null params, an empty URL and an unknown extension, so no download is
        // attempted in those cases.
        if (mimeType == null) {
            logShare(null, null, "Not Supported mimeType");
            if (callback != null) callback.onResult(ShareResult.Fail, "Not Supported mimeType");
            return;
        }
        String fileUrl = params.getFileUrl();
        // Local files never go to the browser, even when the config flag is on; they always take
        // the download and share path.
        if (isSystemShareOpenBrowser() &&
                !CTShareFileDownloader.isLocalFile(fileUrl)) {
            boolean isSuccess = openUrlWithDefaultBrowser(fileUrl, mimeType);
            if (callback != null) callback.onResult(isSuccess ? ShareResult.Success : ShareResult.Fail, "open Browser fail");
        } else {
            startDownload(params, mimeType, callback);
        }
    }

    /**
     * Lets callers check before doShare whether the file would be rejected, using the same
     * extension match.
     */
    public static boolean isSupportMimeType(CTSystemShareParams params) {
        return getMimeType(params) != null;
    }

    private static CTShareMimeType getMimeType(CTSystemShareParams params) {
        if (params == null || TextUtils.isEmpty(params.getFileUrl())) {
            return null;
        }
        String fileName = params.getFileName();
        if (TextUtils.isEmpty(fileName)) {
            fileName = Uri.parse(params.getFileUrl()).getPath();
        }
        for (CTShareMimeType type : CTShareMimeType.getAllFileType()) {
            if (fileName != null && fileName.endsWith("." + type.getSuffix())) {
                return type;
            }
        }
        return null;
    }

    /**
     * Shows the loading dialog, then hands the download to CTShareFileDownloader; the dialog is
     * dismissed first thing in the result callback, whatever the outcome.
     */
    private void startDownload(final CTSystemShareParams params, final CTShareMimeType mimeType, final OnSystemShareCallback shareCallback) {
        showLoading();
        CTShareFileDownloader.startDownloadFile(params, mimeType, new CTShareFileDownloader.FileDownloaderCallback() {
            @Override
            public void onDownloadResult(String localPath, String error) {
                dismissLoading();
                // A download counts only when a path is returned and the file exists on disk;
                // otherwise the downloader's error is logged and the caller gets Fail.
                if (!TextUtils.isEmpty(localPath) && new File(localPath).exists()) {
                    boolean result = openSystemShare(localPath, mimeType);
                    if (shareCallback != null) shareCallback.onResult(result ? ShareResult.Success : ShareResult.Fail, !result ? "share fail" : null);
                } else {
                    logShare(null, mimeType, error);
                    if (shareCallback != null) shareCallback.onResult(ShareResult.Fail, "Download file fail");
                }
            }
        });
    }

    /**
     * Returns true once the intent has been handed to openThirdApp, not when a target app is
     * picked; the activity starts only if the positive button is clicked. Exceptions, including
     * one from Uri creation, are caught and their text logged, and the metric is logged on every
     * path.
     */
    private boolean openSystemShare(final String filePath, final CTShareMimeType type) {
        boolean isSuccess = false;
        String error = null;
        Uri uri = null;
        if (type != null) {
            try {
                uri = ShareFileUri.getUriByFilePath(filePath);
                // Starting an activity from a finishing or destroyed activity would fail, so this
                // case is logged as an error instead.
                if (!mActivity.isFinishing() && !mActivity.isDestroyed()) {
                    final Intent intent = getShareFileIntent(type, uri);
                    Map<String, String> monitorData = new HashMap<>();
                    monitorData.put("appName", "pdf浏览");
                    monitorData.put("source", "share");
                    FoundationLibConfig.getBaseInfoProvider().openThirdApp(mActivity, intent, monitorData, new FoundationLibConfig.DialogCallback() {
                        @Override
                        public void onPositiveClick() {
                            mActivity.startActivity(intent);
                        }

                        @Override
                        public void onNegativeClick() {

                        }
                    });
                    isSuccess = true;
                } else {
                    error = "Activity isDestroyed";
                }
            } catch (Exception e) {
                e.printStackTrace();
                error = e.toString();
            }
        }
        logShare(uri, type, error);

        return isSuccess;
    }

    /**
     * The config flag userSystemShareSendFile picks sharing (ACTION_SEND chooser) over opening
     * (ACTION_VIEW); it defaults to sharing.
     */
    private Intent getShareFileIntent(CTShareMimeType type, Uri uri) {
        return userSystemShareSendFile() ? createSendIntent(type, uri) : createOpenIntent(type, uri);
    }

    /**
     * Attaches the file as EXTRA_STREAM and wraps it in a chooser titled with the file suffix,
     * such as pdf.
     */
    private Intent createSendIntent(CTShareMimeType type, Uri uri) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.setType(type.getDataType());
        return Intent.createChooser(intent, type.getSuffix());
    }

    /**
     * NEW_TASK allows the launch outside the current task stack, and the grant flags let the
     * receiving app read and write the content Uri.
     */
    private Intent createOpenIntent(CTShareMimeType type, Uri uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setDataAndType(uri, type.getDataType());
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        return intent;
    }

    /**
     * Success means only that startActivity did not throw; for example, an
     * ActivityNotFoundException when nothing handles the URL is caught and its message logged.
     */
    private boolean openUrlWithDefaultBrowser(String url, CTShareMimeType type) {
        boolean isSuccess = false;
        String error = null;
        try {
            // 打开系统默认浏览器
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.setFlags(intent.getFlags() | Intent.FLAG_ACTIVITY_NEW_TASK);
            mActivity.startActivity(intent);
            isSuccess = true;
        } catch (Exception e) {
            error = e.getMessage();
        }
        logShare(null, type, error);
        return isSuccess;
    }

    /**
     * 打开loading
     */
    private void showLoading() {
        // Runs on the UI thread because fragment transactions need it; an existing dialog is
        // dismissed first so that mLoading tracks one dialog at a time.
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (mActivity != null && mActivity.getSupportFragmentManager() != null) {
                        if (mLoading != null) {
                            mLoading.dismissSelf();
                        }
                        CtripDialogExchangeModel.CtripDialogExchangeModelBuilder builder = new CtripDialogExchangeModel.CtripDialogExchangeModelBuilder(
                                CtripDialogType.PROGRESS, "H5FileShare");
                        builder.setBackable(true).setBussinessCancleable(true).setSpaceable(false);
                        mLoading = CtripDialogManager.showDialogFragment(mActivity.getSupportFragmentManager(), builder.creat(), null, mActivity);
                    }
                } catch (Exception e) {
                    //忽略loading展示时的异常
                }
            }
        });
    }

    /**
     * 隐藏loading
     */
    private void dismissLoading() {
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mLoading != null) {
                    mLoading.dismissSelf();
                }
            }
        });
    }

    /**
     * Hosts call this when the screen goes away so that a still-showing loading dialog is removed.
     */
    public void onDestroy() {
        dismissLoading();
    }

    /**
     * Logs one metric under c_share_init_system with value 0. A null uri becomes an empty string,
     * while a null type or error is stored as a null tag value.
     */
    private void logShare(Uri uri, CTShareMimeType type, String error) {
        Map<String, String> tags = new HashMap<>();
        tags.put("url", uri != null ? uri.toString() : "");
        tags.put("dataType", type != null ? type.getDataType() : null);
        tags.put("errorMsg", error);
        tags.put("userSystemShareSendFile", String.valueOf(userSystemShareSendFile()));
        if (mShareParams != null) {
            tags.put("fileUrl", mShareParams.getFileUrl());
            tags.put("fileName", mShareParams.getFileName());
        }
        UBTLogUtil.logMetric("c_share_init_system", 0f, tags);
    }

    /**
     * Reads the shareConfig category of mobile config as JSON; a missing config or key, or any
     * parse failure, gives false, so the download path is the default.
     */
    private static boolean isSystemShareOpenBrowser() {
        try {
            CtripMobileConfigManager.CtripMobileConfigModel configModel = CtripMobileConfigManager.getMobileConfigModelByCategory("shareConfig");
            if (configModel != null) {
                JSONObject json = JSONObject.parseObject(configModel.configContent);
                if (json.containsKey("systemShareOpenBrowser")) {
                    return json.getBooleanValue("systemShareOpenBrowser");
                }
            }
        } catch (Throwable ex) {
            ex.printStackTrace();
        }
        return false;
    }

    /**
     * Same lookup as isSystemShareOpenBrowser but defaults to true, so ACTION_SEND is used unless
     * config sets the key to false. It is read on each call, so a config change takes effect on
     * the next share or log.
     */
    static boolean userSystemShareSendFile() {
        try {
            CtripMobileConfigManager.CtripMobileConfigModel configModel = CtripMobileConfigManager.getMobileConfigModelByCategory("shareConfig");
            if (configModel != null) {
                JSONObject json = JSONObject.parseObject(configModel.configContent);
                if (json.containsKey("userSystemShareSendFile")) {
                    return json.getBooleanValue("userSystemShareSendFile");
                }
            }
        } catch (Throwable ex) {
            ex.printStackTrace();
        }
        return true;
    }

    public interface OnSystemShareCallback {
        /**
         * @param result {@link ShareResult}
         */
        void onResult(ShareResult result, String msg);
    }
}
