/*
 * Runs one HTTP request for a download call and retries through a RetryPolicy until a response is
 * decoded or the policy rethrows. Subclasses supply the request, the response handling and a
 * thread name. execute renames the current thread for the run and builds a fresh request on every
 * attempt. It refuses to send when Wi-Fi is required but absent, and it logs a metric for each
 * retry and for the final failure.
 */
package ctrip.business.filedownloader;

import ctrip.business.filedownloader.http.HttpRequest;
import ctrip.business.filedownloader.http.HttpResponse;
import ctrip.business.filedownloader.utils.Utils;
import ctrip.foundation.util.LogUtil;
import ctrip.foundation.util.UBTLogUtil;

import java.util.Map;

abstract class BaseHttpTask {

    final DefaultDownloadCall mDownloadCall;

    private final HttpAdapter mHttpAdapter;

    private final RetryPolicy mRetryPolicy;

    final boolean mIsWifiOnly;

    final String mUrl;

    BaseHttpTask(DefaultDownloadCall downloadCall) {
        mDownloadCall = downloadCall;
        mHttpAdapter = downloadCall.getDownloadConfig().getHttpAdapter();
        mIsWifiOnly = downloadCall.getDownloadConfig().isWifiOnly();
        mUrl = downloadCall.getDownloadConfig().getUrl();
        mRetryPolicy = new RetryPolicy();
    }

    void execute() throws HttpException {
        final String currentThreadName = Thread.currentThread().getName();
        // The old name is restored in the finally block, so the thread gets its own name back
        // whether the task succeeds or throws.
        Thread.currentThread().setName(name());
        LogUtil.d(name(), String.format("thread %s start run", name()));
        try {
            while (true) {
                // Called on every pass of the loop, so each attempt sends a newly generated
                // request.
                HttpRequest httpRequest = generateRequest();
                try {
                    if (isReadyToPerformRequest(mIsWifiOnly)) {
                        HttpResponse httpResponse = mHttpAdapter.performRequest(httpRequest);
                        decodeResponse(httpResponse);
                        break;
                    } else {
                        // This error goes through the same retry path as network errors, so a
                        // missing Wi-Fi connection also uses up a retry.
                        throw new HttpException(8, "wifi not connect");
                    }
                } catch (HttpException e) {
                    try {
                        // If retry returns, the loop makes another attempt. If it throws, the
                        // exception is counted as a metric and rethrown, which ends execute.
                        mRetryPolicy.retry(e);
                        Map<String, Object> map = Utils.getActionLogExtraMap(mIsWifiOnly, mUrl);
                        //添加一个retry监控
                        UBTLogUtil.logMetric("c_thread_new_download_retry",1.0, map);
                    } catch (HttpException e2) {
                        Map<String, Object> map = Utils.getActionLogExtraMap(mIsWifiOnly, mUrl);
                        //添加一个exception监控
                        UBTLogUtil.logMetric("c_thread_new_download_exception",1.0, map);
                        throw e2;
                    }
                }
            }
        } finally {
            Thread.currentThread().setName(currentThreadName);
        }

    }

    abstract HttpRequest generateRequest();

    abstract void decodeResponse(HttpResponse httpResponse) throws HttpException;

    abstract String name();

    private static boolean isReadyToPerformRequest(boolean isWifiOnly) {
        // True when Wi-Fi is not required; otherwise it needs an active Wi-Fi connection.
        return !isWifiOnly || Utils.isWifiConnect(FileDownloader.getContext());
    }
}
