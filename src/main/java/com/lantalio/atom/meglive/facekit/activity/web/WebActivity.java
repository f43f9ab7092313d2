/*
 * Shows a web page in a full-screen WebView with a back button and a thin progress bar. The URL
 * comes from the launch intent under EXTRA_URL and is loaded only on a fresh start; after
 * recreation the WebView state saved in onSaveInstanceState is restored instead. The clients built
 * by WebClients report loading back through updateProgress, showProgress and hideProgress, and use
 * getContext to reach this activity.
 */
package com.lantalio.atom.meglive.facekit.activity.web;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.lantalio.atom.meglive.facekit.R;
import com.lantalio.atom.meglive.facekit.view.DpUtils;

public class WebActivity extends Activity implements WebClients.WebProgressListener {

    /**
     * Intent extra key for the page URL read in onCreate.
     */
    public static String EXTRA_URL = "key_web_url";


    private LinearLayout container;
    private ImageView backButton;
    private WebView webView;
    private ProgressBar progressBar;
    private String url;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        /*-------------------  同步状态栏颜色 start ------------------------*/
        WindowStyler.setupStatusBar(this);
        WindowStyler.setStatusBarColor(this, Color.parseColor("#FFFFFFFF"));
        WindowStyler.applyStatusBarStyle(this);
        /*------------------- 同步状态栏颜色 end ------------------------*/

        setContentView(R.layout.facelib_layout_activity_web);
        container = (LinearLayout)findViewById(R.id.facelib_activity_container);
        backButton = (ImageView) findViewById(R.id.facelib_activity_web_back);
        webView = (WebView) findViewById(R.id.facelib_activity_web_view);

        // 进度条
        progressBar = new ProgressBar(this, null, android.R.attr.progressBarStyleHorizontal);
        // A left-anchored horizontal ClipDrawable reveals the colour from the left in proportion
        // to progress, giving a flat 2 dp bar.
        Drawable progressDrawable = new ColorDrawable(0xff1ba9ba);
        ClipDrawable clipDrawable = new ClipDrawable(progressDrawable, Gravity.LEFT, ClipDrawable.HORIZONTAL);
        progressBar.setProgressDrawable(clipDrawable);
        int progressHeight = DpUtils.dpToPx(this, 2);
        LinearLayout.LayoutParams progressParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, progressHeight);
        progressBar.setLayoutParams(progressParams);
        progressBar.setIndeterminate(false);
        // Inserted at index 1, so it sits right after the container's first child.
        container.addView(progressBar, 1);

        backButton.setOnClickListener(new BackClickListener(this));
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);

        webView.setWebChromeClient(WebClients.createChromeClient(this));
        webView.setWebViewClient(WebClients.createViewClient(this));
        url = getIntent().getStringExtra(EXTRA_URL);
        // Skip loading on recreation; onRestoreInstanceState restores the page and its history
        // instead.
        if(savedInstanceState == null){
            webView.loadUrl(url);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        webView.restoreState(savedInstanceState);
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        webView.saveState(outState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (webView != null && webView.getVisibility() == View.VISIBLE) {
            webView.onResume();
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        if (webView != null && webView.getVisibility() == View.VISIBLE) {
            webView.onPause();
        }

    }

    @Override
    public void onBackPressed() {
        // Back walks the WebView history first and closes the activity only when there is none
        // left.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            finish();
        }
    }

    @Override
    public final void updateProgress(int progress) {
        // Example: 40 shows the bar at 40; 0 and 100 hide it, so the bar disappears once the page
        // reports completion.
        if(progress > 0 && progress < 100){
            progressBar.setVisibility(View.VISIBLE) ;
            progressBar.setProgress(progress);
        }else{
            progressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public final void showProgress() {
        progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public final void hideProgress() {
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public final Context getContext() {
        // Returns the activity itself as the context the page clients work with.
        return WebActivity.this;
    }

}
