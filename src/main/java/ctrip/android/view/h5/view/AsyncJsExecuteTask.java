/*
 * Runnable that passes one JavaScript expression and its result listener to the web view's util
 * event listener when the task runs.
 */
package ctrip.android.view.h5.view;

/**
 * js execute asynchronous task through the util event listener
 */
class AsyncJsExecuteTask implements Runnable {
    final H5WebView webView;
    final String expression;
    final H5WebView.JavaScriptExecuteResultListener resultListener;

    AsyncJsExecuteTask(H5WebView webView, String expression, H5WebView.JavaScriptExecuteResultListener resultListener) {
        this.webView = webView;
        this.expression = expression;
        this.resultListener = resultListener;
    }


    @Override
    public void run() {
        // The listener is read at run time, not at construction; if none is set then, the
        // expression is dropped and the result listener is never called.
        if (webView.mUtilEventListener != null)
            webView.mUtilEventListener.asyncExecuteJS(expression, resultListener);
    }
}
