package ctrip.android.view.h5v2.util;

import android.net.Uri;
import android.webkit.WebView;

/**
 * A WebView shows no PDF itself: an online PDF opens in the PDF viewer page of the "pdfviewer"
 * hybrid package, which gets the file's URL.
 */
public class H5PdfUtil {
    public static String genPDFRequestUrl(String pdfUrl) {
        return H5V2UrlUtil.getHybridModuleURL("pdfviewer") + "index.html?file=" + Uri.encode(pdfUrl);
    }

    /** fits the document to the screen width */
    public static void autoScalePdf(WebView webView) {
        if (webView != null) {
            webView.getSettings().setUseWideViewPort(true);
            webView.getSettings().setLoadWithOverviewMode(true);
        }
    }
}
