package ctrip.android.view.h5.view;

import android.content.Context;
import android.util.AttributeSet;

import java.util.ArrayList;
import java.util.List;

import ctrip.android.view.h5.HybridConfig;
import ctrip.android.view.h5.interfaces.H5HyAppEventListener;
import ctrip.android.view.h5.interfaces.H5LocateEventListener;
import ctrip.android.view.h5.interfaces.H5NavEventListener;
import ctrip.android.view.h5.interfaces.H5UtilEventListener;
import ctrip.android.view.h5.plugin.H5Plugin;

/**
 * The WebView of the deprecated container: the current WebView, whose plugins come from
 * HybridConfig (when the app configured it) instead of HybridConfigV2.
 */
public class H5WebView extends ctrip.android.view.h5v2.view.H5WebView {
    public interface JavaScriptExecuteResultListener {
        void onResult(String result);
    }

    /** what HybridConfig's host hears of page loading */
    public interface IH5WebViewClientListener extends ctrip.android.view.h5v2.interfaces.H5WebViewClientListener {
    }

    H5UtilEventListener mUtilEventListener;
    H5NavEventListener mNavEventListener;
    private final List<H5Plugin> configPlugins = new ArrayList<>();

    public H5WebView(Context context) {
        super(context);
    }

    public H5WebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** the page's plugins are the ones HybridConfig lists, when the app configured it (its host adds their JS names) */
    @Override
    public void addPluginAttachedViewAndInit(Object pageContext, ctrip.android.view.h5v2.view.H5WebView webView) {
        HybridConfig.HybridBusinessConfig config = HybridConfig.getHybridBusinessConfig();
        if (config == null) {
            super.addPluginAttachedViewAndInit(pageContext, webView);
            return;
        }
        pluginList.clear();
        configPlugins.clear();
        config.addPlugins(pageContext, this, configPlugins);
    }

    /** binds the plugins HybridConfig listed to the page (their JS names are already added) */
    public void addPluginAttachedView(Object pageContext, H5WebView webView) {
        for (H5Plugin plugin : configPlugins) {
            if (plugin != null) {
                plugin.setAttachedView(pageContext, webView);
                if (!pluginList.contains(plugin)) {
                    pluginList.add(plugin);
                }
            }
        }
    }

    /** an older calendar plugin listens through the page's calendar listener */
    public void setCalendarEventListener(final ctrip.android.view.h5.interfaces.H5CalendarEventListener listener) {
        setCalendarEventListener(listener == null ? null : new ctrip.android.view.h5v2.plugin.interfaces.event.H5CalendarEventListener() {
            public void onActivityDestroyed() {
                listener.onActivityDestroyed();
            }

            public void addCalendarAfterPermission(ctrip.android.view.h5v2.plugin.H5URLCommand command) {
                listener.addCalendarAfterPermission(older(command));
            }

            public ctrip.android.view.h5v2.plugin.H5URLCommand getUrlCommand() {
                return listener.getUrlCommand();
            }
        });
    }

    /** an older util plugin also listens through the page's util listener */
    public void setUtilEventListener(final H5UtilEventListener listener) {
        mUtilEventListener = listener;
        setUtilEventListener(listener == null ? null : new ctrip.android.view.h5v2.plugin.interfaces.event.H5UtilEventListener() {
            public void startLiveNessFromCallback(ctrip.android.view.h5v2.plugin.H5URLCommand command, boolean enableModifyTip) {
                listener.startLiveNessFromCallback(older(command), enableModifyTip);
            }

            public void startScanQRCode(ctrip.android.view.h5v2.plugin.H5URLCommand command) {
                listener.startScanQRCode(older(command));
            }

            public void crossPackageJumpUrl(String url) {
                listener.crossPackageJumpUrl(url);
            }

            public void callPhoneAfterPermission(ctrip.android.view.h5v2.plugin.H5URLCommand command) {
                listener.callPhoneAfterPermission(older(command));
            }

            public ctrip.android.view.h5v2.plugin.H5URLCommand getUrlCommand() {
                return listener.getUrlCommand();
            }
        });
    }

    public void setNavEventListener(H5NavEventListener listener) {
        mNavEventListener = listener;
    }

    /** an older locate plugin listens through the page's locate listener */
    public void setLocateEventListener(final H5LocateEventListener listener) {
        setLocateEventListener(listener == null ? null : new ctrip.android.view.h5v2.plugin.interfaces.event.H5LocateEventListener() {
            public void startLocate(ctrip.android.view.h5v2.plugin.H5URLCommand command) {
                listener.startLocate(older(command));
            }

            public ctrip.android.view.h5v2.plugin.H5URLCommand getUrlCommand() {
                return listener.getUrlCommand();
            }
        });
    }

    /** an older HyApp plugin listens through the page's HyApp listener */
    public void setHyAppEventListener(final H5HyAppEventListener listener) {
        setHyAppEventListener(listener == null ? null : new ctrip.android.view.h5v2.plugin.interfaces.hy.H5HyAppEventListener() {
            public void getDeviceInfoByFragment(ctrip.android.view.h5v2.plugin.H5URLCommand command) {
                listener.getDeviceInfoByFragment(older(command));
            }

            public ctrip.android.view.h5v2.plugin.H5URLCommand getUrlCommand() {
                return listener.getUrlCommand();
            }
        });
    }

    /** a command as the older listeners take it */
    private static ctrip.android.view.h5.plugin.H5URLCommand older(ctrip.android.view.h5v2.plugin.H5URLCommand command) {
        return command == null || command instanceof ctrip.android.view.h5.plugin.H5URLCommand
                ? (ctrip.android.view.h5.plugin.H5URLCommand) command : new ctrip.android.view.h5.plugin.H5URLCommand(command);
    }
}
