/*
 * Sets a received title in the container's centre title only when that title is still empty and
 * the text does not start with "http" or "file". For a file choice it tries the business config's
 * chooser, then its image chooser for image accept types, and otherwise the system GET_CONTENT
 * chooser under request code 10000. In the last case the page's callback waits in
 * uploadMessageAboveL until handleFileChooser answers it, so the host must route that activity
 * result there. onStop leaves full-screen video.
 */
package ctrip.android.view.h5v2.view.impl;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import ctrip.android.view.h5v2.HybridConfigV2;
import ctrip.android.view.h5v2.view.H5Fragment;
import ctrip.android.view.h5v2.view.H5WebView;
import ctrip.android.view.h5v2.view.VideoEnabledWebChromeClient;

/**
 * The page's chrome: its title in the container's title bar, full-screen video, and file choosing
 * (the host's chooser first, else the system picker, answered in handleFileChooser).
 */
public class ImplH5ChromeClient extends VideoEnabledWebChromeClient {
    public static final int FILE_CHOOSER_REQUEST_CODE = 10000;
    private final Activity activity;
    private final H5Fragment h5Fragment;
    private ValueCallback<Uri[]> uploadMessageAboveL;

    public ImplH5ChromeClient(View activityNonVideoView, ViewGroup activityVideoView, View loadingView, H5WebView webView, Activity activity, H5Fragment h5Fragment) {
        super(activityNonVideoView, activityVideoView, loadingView, webView);
        this.activity = activity;
        this.h5Fragment = h5Fragment;
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        super.onReceivedTitle(view, title);
        // A title already in the bar, whether set by the container or received earlier, is kept.
        if (h5Fragment != null && h5Fragment.mCenterTitle != null && !TextUtils.isEmpty(title)
                && TextUtils.isEmpty(h5Fragment.mCenterTitle.getText()) && !title.startsWith("http") && !title.startsWith("file")) {
            h5Fragment.mCenterTitle.setText(title);
        }
    }

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
        HybridConfigV2.HybridBusinessConfig config = HybridConfigV2.getHybridBusinessConfig();
        if (config != null && config.onShowFileChooser(activity, webView, filePathCallback, fileChooserParams)) {
            return true;
        }
        // A choice still pending is answered with null, as a cancel, before the new callback
        // replaces it, so the earlier request does not stay open.
        if (uploadMessageAboveL != null) {
            uploadMessageAboveL.onReceiveValue(null);
        }
        uploadMessageAboveL = filePathCallback;
        String[] types = fileChooserParams != null ? fileChooserParams.getAcceptTypes() : null;
        if (config != null && types != null && types.length > 0 && types[0] != null && types[0].startsWith("image")) {
            config.openImageChooser(activity, filePathCallback);
            uploadMessageAboveL = null;
            return true;
        }
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("*/*");
        // While the fragment is added it starts the chooser, so the result comes back through the
        // fragment; otherwise it comes back through the activity.
        if (h5Fragment != null && h5Fragment.isAdded()) {
            h5Fragment.startActivityForResult(Intent.createChooser(intent, "选择文件"), FILE_CHOOSER_REQUEST_CODE);
        } else if (activity != null) {
            activity.startActivityForResult(Intent.createChooser(intent, "选择文件"), FILE_CHOOSER_REQUEST_CODE);
        }
        // True is returned even when neither could start the chooser; the callback then stays
        // stored until the next chooser request replaces it.
        return true;
    }

    /** hands the picked file (or nothing, on cancel) to the page that asked */
    public void handleFileChooser(int requestCode, int resultCode, Intent data) {
        if (requestCode != FILE_CHOOSER_REQUEST_CODE || uploadMessageAboveL == null) {
            return;
        }
        Uri[] results = null;
        // Only the single URI from data.getData() is passed on; a cancel or a result without data
        // answers null.
        if (resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
            results = new Uri[]{data.getData()};
        }
        uploadMessageAboveL.onReceiveValue(results);
        // Clearing the callback makes each request answered at most once.
        uploadMessageAboveL = null;
    }

    public void onStop() {
        if (isVideoFullscreen()) {
            onHideCustomView();
        }
    }
}
