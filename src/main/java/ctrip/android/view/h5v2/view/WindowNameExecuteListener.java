/*
 * Logs a window.name script's result at error level. It keeps the ImplWebViewClient it was built
 * with, but its callback does not use it.
 */
package ctrip.android.view.h5v2.view;

import ctrip.android.view.h5v2.plugin.interfaces.JavaScriptExecuteResultListener;
import ctrip.foundation.util.LogUtil;

/**
 * window.name 执行结果打印
 */
class WindowNameExecuteListener implements JavaScriptExecuteResultListener {
    final ImplWebViewClient owner;

    WindowNameExecuteListener(ImplWebViewClient client) {
        owner = client;
    }

    @Override
    public void onResult(String value) {
        LogUtil.e("windowName- js execute:" + value);
    }
}
