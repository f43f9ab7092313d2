package ctrip.android.pay.view.otherpay;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * The WebView of the pay web pages (bank WAP pages).
 */
public class PayWebView extends WebView {

    public PayWebView(Context context) {
        super(context);
    }

    public PayWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
