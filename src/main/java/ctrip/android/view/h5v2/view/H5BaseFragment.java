package ctrip.android.view.h5v2.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import ctrip.android.view.h5.R;
import ctrip.android.view.h5.view.history.HistoryPullLayout;
import ctrip.android.view.loading.CtripLoadingLayout;
import ctrip.common.view.dialog.CtripHandleDialogFragmentEventBase;
import ctrip.foundation.util.LogUtil;

/**
 * What every web page fragment holds: its root view, its WebView, the URL it loads and the
 * activity it is attached to.
 */
public class H5BaseFragment extends Fragment {
    public View contentV;
    public H5WebView mWebView;
    public String loadURL;
    public Activity currentActivity;
    protected CtripHandleDialogFragmentEventBase mDialogFragmentEventHandler;
    /** the page handles the back key itself (set by the share and nav bar plugins) */
    public boolean isUseH5Back;
    /** the debug console's output, when one is shown */
    public TextView consoleText;
    /** the page's pending file choice, answered from the picker's result */
    public ValueCallback<Uri> uploadMessage;
    public ValueCallback<Uri[]> uploadMessageAboveL;
    protected ctrip.android.view.h5.interfaces.H5UtilEventListener utilEventListener;
    protected ctrip.android.view.h5.interfaces.H5NavEventListener navEventListener;
    /** the page's history widget, around its WebView (the older fragment adds one) */
    protected HistoryPullLayout historyPullLayout;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof Activity) {
            currentActivity = (Activity) context;
        }
    }

    public void setUtilEventListener(ctrip.android.view.h5.interfaces.H5UtilEventListener listener) {
        utilEventListener = listener;
    }

    public void setNavEventListener(ctrip.android.view.h5.interfaces.H5NavEventListener listener) {
        navEventListener = listener;
    }

    /** a page subclass may take a URL the page navigates to itself (true: not loaded) */
    public boolean shouldOverrideUrlLoadingForSubClass(String url) {
        return false;
    }

    public HistoryPullLayout getHistoryPullLayout() {
        return historyPullLayout;
    }

    /** a new load of the page starts: the error view goes and the WebView shows again */
    public void reload() {
        if (contentV == null) {
            return;
        }
        View loading = contentV.findViewById(R.id.promotion_loading_content);
        if (loading instanceof CtripLoadingLayout) {
            ((CtripLoadingLayout) loading).hideError();
        }
        View container = contentV.findViewById(R.id.h5_webview_container);
        if (container != null) {
            container.setVisibility(View.VISIBLE);
        }
        if (mWebView != null) {
            mWebView.setVisibility(View.VISIBLE);
        }
    }

    /** in builds with the debug log on, a corner button shows the page's URL */
    protected void addDebugTool() {
        if (!LogUtil.xlgEnabled() || !(contentV instanceof ViewGroup) || getContext() == null) {
            return;
        }
        TextView button = new TextView(getContext());
        button.setText("URL");
        button.setTextColor(0xFFFFFFFF);
        button.setBackgroundColor(0x99000000);
        button.setPadding(16, 8, 16, 8);
        button.setOnClickListener(v -> new AlertDialog.Builder(v.getContext())
                .setMessage(mWebView != null && mWebView.getUrl() != null ? mWebView.getUrl() : String.valueOf(loadURL))
                .setPositiveButton("确定", null).show());
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.BOTTOM | Gravity.RIGHT;
        ((ViewGroup) contentV).addView(button, lp);
    }
}
