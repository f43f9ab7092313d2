/*
 * Shows scanned QR code content in a frameless dialog with jump, copy and cancel buttons. The
 * caller sets the mode and code with setDialogType and setQrCode, then calls show. onCreateView
 * reads both fields once to pick the layout. In URI mode a WebView loads the code only so its page
 * title can fill the title text, with the title reporting loading, failure or the title itself.
 * Every button click ends in dismiss, which removes the fragment by the same tag that show added
 * it with.
 */
package ctrip.common.view.gallery;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import ctrip.android.basebusiness.fragment.CtripFragmentExchangeController;
import ctrip.common.R;
import ctrip.common.hybrid.SSLUtil;
import ctrip.foundation.util.StringUtil;

public class QRScanDialogFragment extends DialogFragment implements View.OnClickListener {
    public static final String EXTRA_QRCODE_CONTENT = "extra_qrcode_content";
    /**
     * Must stay the tag used by both show and dismiss, or dismiss will not find the fragment that
     * show added.
     */
    public static final String FRAGMENT_TAG = "ctrip.common.view.gallery.QRScanDialogFragment";
    public static final String DIALOG_TYPE_URI = "dialog_type_uri";
    public static final String DIALOG_TYPE_PLAIN = "dialog_type_plain";
    /**
     * 二维码内容
     */
    String qrcode;

    Bundle argsBundle;

    WebView webview;
    TextView title_bar;
    TextView title_tv;
    TextView content_tv;
    Button jump_btn;
    Button copy_btn;
    Button cancel_btn;

    /**
     * Defaults to URI mode; a value other than the two constants matches neither branch in
     * onCreateView and leaves the layout's own visibility and text.
     */
    String dialogType = DIALOG_TYPE_URI;

    public QRScanDialogFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.ThemeHolo);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        ViewGroup root = (ViewGroup) inflater.inflate(R.layout.myctrip_qrscan_jump_dialog, null);
        webview = (WebView) root.findViewById(R.id.webview);
        title_bar = (TextView) root.findViewById(R.id.title_bar);
        title_tv = (TextView) root.findViewById(R.id.title_tv);
        content_tv = (TextView) root.findViewById(R.id.content_tv);
        jump_btn = (Button) root.findViewById(R.id.jump_btn);
        copy_btn = (Button) root.findViewById(R.id.copy_btn);
        cancel_btn = (Button) root.findViewById(R.id.cancel_btn);

        jump_btn.setOnClickListener(this);
        copy_btn.setOnClickListener(this);
        cancel_btn.setOnClickListener(this);
        title_bar.setText(String.format("二维码内容"));
        // dialogType is read only here, so setDialogType must run before the view is created; a
        // later change has no effect on the shown view.
        if (DIALOG_TYPE_URI.equals(dialogType)) {
            title_tv.setVisibility(View.VISIBLE);
            jump_btn.setVisibility(View.VISIBLE);
            copy_btn.setText("复制链接");
            // Runs after every view is bound, because the WebView callbacks write into title_tv.
            readTitle();
        } else if (DIALOG_TYPE_PLAIN.equals(dialogType)) {
            title_tv.setVisibility(View.GONE);
            jump_btn.setVisibility(View.GONE);
            copy_btn.setText("复制内容");
            content_tv.setSingleLine(false);
            content_tv.setMaxLines(2);
            content_tv.setEllipsize(TextUtils.TruncateAt.END);
        }

        // A code starting with "/" shows the jump button even in plain mode, because jump opens
        // such paths through openUrl; for example "/page" gets a jump button, "abc" does not.
        if (!StringUtil.isEmpty(qrcode) && qrcode.startsWith("/")) {
            jump_btn.setVisibility(View.VISIBLE);
        }
        content_tv.setText(qrcode);
        return root;
    }

    @Override
    public void onClick(View v) {
        // Buttons are matched by reference to the cached views; cancel matches neither branch and
        // only dismisses.
        if (v == jump_btn) {
            UriUtis.jump(getActivity(), qrcode);
        } else if (v == copy_btn) {
            clip();
        }

        // Reached after every button, so jump and copy also close the dialog.
        dismiss();
    }

    @Override
    public void dismiss() {
        // Removes the fragment by FRAGMENT_TAG through the exchange controller instead of the
        // DialogFragment's own dismissal path.
        CtripFragmentExchangeController.removeFragment(getFragmentManager(), FRAGMENT_TAG);
    }

    public void show(FragmentManager fragmentManager) {
        final FragmentTransaction ft = fragmentManager.beginTransaction();
        ft.add(this, FRAGMENT_TAG);
        // commitAllowingStateLoss lets show run after the host has saved its state without
        // throwing, at the cost that the add may not be restored.
        ft.commitAllowingStateLoss();
    }

    @SuppressWarnings("deprecation")
    private void clip() {
        // Uses the older text ClipboardManager and relies on the fragment being attached so
        // getActivity returns the host.
        ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setText(qrcode);
    }

    /**
     * 读取标题，如果是默认的跳转方式
     */
    private void readTitle() {
        // Puts the page's reported title into title_tv, falling back to "暂无内容" when the title is
        // empty.
        WebChromeClient wvcc = new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                title_tv.setText(TextUtils.isEmpty(title) ? "暂无内容" : title);
            }
        };

        webview.setWebChromeClient(wvcc);

        webview.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Each page load resets the title to the loading text; a later onReceivedTitle or
                // error callback replaces it.
                title_tv.setText("链接内容读取中...");
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                title_tv.setText("链接内容读取失败");
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                // Returning false lets the WebView follow redirects itself, so the title shown
                // comes from the final page.
                return false;
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Shows the failure text before handing the handler to SSLUtil with false.
                title_tv.setText("链接内容读取失败");
                SSLUtil.handleWebViewSSLError(handler, false);
            }

        });

        // The code is loaded as a URL exactly as scanned.
        webview.loadUrl(qrcode);
    }

    public String getDialogType() {
        return dialogType;
    }

    public void setDialogType(String dialogType) {
        this.dialogType = dialogType;
    }

    public void setQrCode(String qrCode) {
        this.qrcode = qrCode;
    }
}
