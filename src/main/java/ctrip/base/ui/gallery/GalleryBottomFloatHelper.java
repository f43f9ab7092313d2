package ctrip.base.ui.gallery;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;

/**
 * Shows an item's bottom H5 page (ImageItem.bottomWebViewUrl) in the gallery's bottom float area.
 */
public class GalleryBottomFloatHelper {
    private final FrameLayout container;
    private WebView webView;
    private String h5Url;

    public GalleryBottomFloatHelper(FrameLayout container) {
        this.container = container;
    }

    /** An empty URL hides the area; a new URL loads into it. */
    public void setH5Url(String url) {
        if (container == null) {
            return;
        }
        if (TextUtils.isEmpty(url)) {
            container.setVisibility(View.GONE);
            return;
        }
        container.setVisibility(View.VISIBLE);
        if (url.equals(h5Url)) {
            return;
        }
        h5Url = url;
        if (webView == null) {
            webView = new WebView(container.getContext());
            webView.setBackgroundColor(0);
            container.addView(webView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        webView.loadUrl(url);
    }
}
