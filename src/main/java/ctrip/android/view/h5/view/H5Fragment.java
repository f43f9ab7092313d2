package ctrip.android.view.h5.view;

import android.content.Context;
import android.os.Bundle;
import android.widget.LinearLayout;

import ctrip.android.view.h5.view.history.HistoryPullLayout;

/**
 * The web page fragment under its older name (the deprecated container, pay and the business
 * jobs written against it): the same page as the current fragment.
 */
public class H5Fragment extends ctrip.android.view.h5v2.view.H5Fragment {
    public static final String TAG = "ctrip.android.view.h5.view.H5Fragment";

    /** lets HybridConfig's host show its own page for a load failure */
    public interface IH5FragmentWebChromeClientListener extends ctrip.android.view.h5v2.interfaces.H5FragmentWebChromeClientListener {
    }

    public H5Fragment() {
    }

    /** the page fragment of the context, when it is one of this older name */
    public static H5Fragment getH5Fragment(Context context) {
        ctrip.android.view.h5v2.view.H5Fragment fragment = ctrip.android.view.h5v2.view.H5Fragment.getH5Fragment(context);
        return fragment instanceof H5Fragment ? (H5Fragment) fragment : null;
    }

    public H5Fragment(Bundle bundle) {
        super(bundle);
    }

    /** the page's WebView is the older one (plugins from HybridConfig) and sits in a history widget the page can set up */
    @Override
    protected void addWebView() {
        super.addWebView();
        if (mWebView != null && getContext() != null) {
            if (mWebViewContainer != null) {
                mWebViewContainer.removeView(mWebView);
            }
            mWebView.destroy();
            mWebView = new H5WebView(getContext());
            historyPullLayout = new HistoryPullLayout(getContext());
            historyPullLayout.setContentView(mWebView);
            if (mWebViewContainer != null) {
                mWebViewContainer.addView(historyPullLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
            }
        }
    }
}
