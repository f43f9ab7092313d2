/*
 * Hosts a single WebView that loads the URL passed in the launching intent, with a back button and
 * a thin progress bar inserted into the layout. Page start and finish events from
 * FaceWebViewClient show and hide the bar, and onProgressChanged updates it while loading. Back
 * steps through page history before closing the screen. The WebView's history is saved and
 * restored with the activity state instead of the URL being reloaded.
 */
package com.lantalio.faceverify.web;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.lantalio.faceverify.R;

public class WebActivity extends Activity implements WebPageListener {

    private LinearLayout container;
    private ProgressBar progressBar;
    private String url;
    private ImageView backButton;
    private WebView webView;
    public static final int DEFAULT_MODE = WebChromeClient.FileChooserParams.MODE_OPEN;

    /**
     * 加载进度的监听
     */
    public void onProgressChanged(WebView webView, int progress) {
        // Only progress strictly between 0 and 100 shows the bar; for example 45 shows it filled
        // to 45, while 0 or 100 hides it.
        if (progress > 0 && progress < 100) {
            progressBar.setVisibility(View.VISIBLE);
            progressBar.setProgress(progress);
        } else {
            progressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void onBackPressed() {
        // Navigates back within the page history first and closes the activity only when there is
        // nothing to go back to.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = this.getWindow();
        // This must run before setContentView, since window features cannot be requested once
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Layout-fullscreen lets content draw under the transparent status bar; StatusBarUtil then
        // pads the content view by the bar height.
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.TRANSPARENT);
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        StatusBarUtil.setStatusBarColor2(this, Color.parseColor("#FFFFFFFF"));
        // Passing false selects dark status bar icons for the white bar.
        StatusBarUtil.setStatusBarDarkMode(this, false);
        setContentView(R.layout.facelib_layout_activity_web);
        this.container = (LinearLayout) findViewById(R.id.facelib_activity_container);
        this.backButton = (ImageView) findViewById(R.id.facelib_activity_web_back);
        webView = (WebView) findViewById(R.id.facelib_activity_web_view);
        progressBar = new ProgressBar(this, null, android.R.attr.progressBarStyleHorizontal);
        progressBar.setProgressDrawable(new ClipDrawable(new ColorDrawable(0xff1ba9ba), Gravity.LEFT, ClipDrawable.HORIZONTAL));
        // The bar is 2dp tall, converted to pixels with rounding; for example, at a density of 3.0
        // that is 6.5, which is truncated to 6.
        ViewGroup.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, this.getResources().getDisplayMetrics()) + 0.5f));
        progressBar.setLayoutParams(layoutParams);
        progressBar.setIndeterminate(false);
        // Index 1 places the bar directly after the container's first child.
        container.addView(progressBar, 1);


        this.backButton.setOnClickListener(new BackClickListener(this));
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebChromeClient(new ProgressChromeClient(this));
        webView.setWebViewClient(new FaceWebViewClient(this));
        this.url = this.getIntent().getStringExtra("key_web_url");
        // On recreation the URL is not reloaded, because onRestoreInstanceState restores the
        // WebView's saved history instead.
        if (savedInstanceState == null) {
            webView.loadUrl(this.url);
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pausing a visible WebView along with the activity stops its extra background processing
        // until onResume resumes it.
        if (webView != null && webView.getVisibility() == View.VISIBLE)
            webView.onPause();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        webView.restoreState(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (webView != null && webView.getVisibility() == View.VISIBLE)
            webView.onResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        webView.saveState(outState);
    }

    public void onPageStarted(WebView view, String url, Bitmap facicon) {
        progressBar.setVisibility(View.VISIBLE);
    }

    public void onPageFinished(WebView view, String url) {
        progressBar.setVisibility(View.GONE);
    }
}
