package ctrip.android.view.h5.plugin;

import ctrip.android.basebusiness.activity.CtripBaseActivity;
import ctrip.android.view.h5.view.H5Fragment;
import ctrip.android.view.h5.view.H5WebView;

/**
 * Base of the older JS bridge plugins (listed by HybridConfig): the same bridge plugin, which may
 * be made for its WebView before the page attaches it.
 */
public class H5Plugin extends ctrip.android.view.h5v2.plugin.H5Plugin {
    /** the page's container: the older one (and pay's built on it) or the current one */
    public CtripBaseActivity h5Activity;

    public H5Plugin() {
    }

    public H5Plugin(H5WebView webView) {
        mWebView = webView;
        if (webView != null) {
            mContext = webView.getContext();
        }
    }

    public H5Plugin(H5Fragment h5Fragment) {
        this.h5Fragment = h5Fragment;
        parentActivity = h5Fragment != null ? h5Fragment.getActivity() : null;
        mContext = parentActivity;
        if (parentActivity instanceof CtripBaseActivity) {
            h5Activity = (CtripBaseActivity) parentActivity;
        }
    }

    @Override
    public void setAttachedView(Object pageContext, ctrip.android.view.h5v2.view.H5WebView webView) {
        super.setAttachedView(pageContext, webView);
        h5Activity = parentActivity instanceof CtripBaseActivity ? (CtripBaseActivity) parentActivity : null;
    }

    @Override
    public void clear() {
        super.clear();
        h5Activity = null;
    }

    /** the call being answered, under the older command type the older plugins set and read */
    protected H5URLCommand urlCommand;

    /** the call being answered, as the older listener interfaces take it */
    @Override
    public H5URLCommand getUrlCommand() {
        if (urlCommand != null) {
            return urlCommand;
        }
        ctrip.android.view.h5v2.plugin.H5URLCommand command = super.getUrlCommand();
        return command == null || command instanceof H5URLCommand ? (H5URLCommand) command : new H5URLCommand(command);
    }

    /** HybridConfig's host registers the plugin's listeners on the page's fragment ... */
    public void init(H5Fragment h5Fragment) {
    }

    /** ... and on its WebView */
    public void init(H5WebView webView) {
    }
}
