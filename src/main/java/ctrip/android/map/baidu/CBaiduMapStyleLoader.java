/*
 * Applies a Baidu custom map style to the Baidu map view this loader was built with, and retries
 * failed loads on the UI thread. setMapCustomStyle first enables custom styling, then
 * setMapCustomStyleInner passes the style ID to the SDK along with a callback. A failure callback
 * schedules another attempt through retry, which rereads the most recently stored config. Success
 * and final failure are each reported as one metric event tagged with the business type and the
 * view kind. The retry count travels through the callback closures rather than a field, so each
 * attempt knows its own number.
 */
package ctrip.android.map.baidu;

import android.text.TextUtils;

import com.baidu.mapapi.map.CustomMapStyleCallBack;
import com.baidu.mapapi.map.MapCustomStyleOptions;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.TextureMapView;

import ctrip.android.map.model.CMapStyleConfig;
import ctrip.foundation.util.UBTLogUtil;
import ctrip.foundation.util.threadUtils.ThreadUtils;

import java.util.HashMap;
import java.util.Map;

public class CBaiduMapStyleLoader {
    /**
     * Highest retry number allowed; since the first attempt is number 0, a style gets at most six
     * load attempts before the failure is logged.
     */
    private static final int MAX_RETRY_COUNT = 5;

    private final MapView mBaiduMapView;
    private final TextureMapView mTextureMapView;
    private final CBaiduMapView mCBaiduMapView;
    /**
     * Config of the latest load attempt. A scheduled retry reloads this one, so a newer
     * setMapCustomStyle call changes what pending retries fetch.
     */
    private CMapStyleConfig mLastMapStyleConfig;

    public CBaiduMapStyleLoader(CBaiduMapView mCBaiduMapView, MapView mBaiduMapView, TextureMapView mTextureMapView) {
        this.mCBaiduMapView = mCBaiduMapView;
        this.mBaiduMapView = mBaiduMapView;
        this.mTextureMapView = mTextureMapView;
    }

    public void setMapCustomStyle(CMapStyleConfig styleConfig) {
        if (styleConfig == null || TextUtils.isEmpty(styleConfig.getBaiduStyle())) {
            return;
        }

        setMapCustomStyleEnable(true); // Ensure enabled before setting style
        // Attempt 0; later attempts come only from the failure callbacks.
        setMapCustomStyleInner(styleConfig, 0);
    }

    private void setMapCustomStyleInner(CMapStyleConfig styleConfig, final int retryCount) {
        // Without a valid owning CBaiduMapView nothing is stored or loaded, which also ends a
        // retry chain with no failure metric.
        if (styleConfig == null || !isBaiduMapValid()) {
            return;
        }
        // Stored before the empty-ID check, so retry reads the config this attempt was given.
        mLastMapStyleConfig = styleConfig;
        String customMapStyleID = styleConfig.getBaiduStyle();
        if (TextUtils.isEmpty(customMapStyleID)) {
            return;
        }

        final MapCustomStyleOptions customStyleOptions = new MapCustomStyleOptions();
        final String customStyleId = customMapStyleID;
        customStyleOptions.customStyleId(customMapStyleID);

        try {
            // The MapView takes precedence; the TextureMapView is styled only when no MapView was
            // supplied.
            if (mBaiduMapView != null) {
                mBaiduMapView.setMapCustomStyle(customStyleOptions, new CustomMapStyleCallBack() {
                    @Override
                    public boolean onCustomMapStyleLoadSuccess(boolean result, String customMapStylePath) {
                        logSuccess(customStyleId, retryCount);
                        return false;
                    }

                    @Override
                    public boolean onCustomMapStyleLoadFailed(int status, String message, String customMapStylePath) {
                        // retry receives the next attempt number. Once it refuses, the failure is
                        // logged with this attempt's number, e.g. 5 for the last allowed attempt.
                        if (!retry(retryCount + 1)) {
                            logFail(status, message, customMapStylePath, customStyleId, retryCount);
                        }
                        return false;
                    }

                    @Override
                    public boolean onPreLoadLastCustomMapStyle(String customMapStylePath) {
                        return false;
                    }
                });
            } else if (mTextureMapView != null) {
                mTextureMapView.setMapCustomStyle(customStyleOptions, new CustomMapStyleCallBack() {
                    @Override
                    public boolean onCustomMapStyleLoadSuccess(boolean result, String customMapStylePath) {
                        logSuccess(customStyleId, retryCount);
                        return false;
                    }

                    @Override
                    public boolean onCustomMapStyleLoadFailed(int status, String message, String customMapStylePath) {
                        if (!retry(retryCount + 1)) {
                            logFail(status, message, customMapStylePath, customStyleId, retryCount);
                        }
                        return false;
                    }

                    @Override
                    public boolean onPreLoadLastCustomMapStyle(String customMapStylePath) {
                        return false;
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Schedules attempt currentRetryCount on the UI thread and returns true, or returns false once
     * the number exceeds MAX_RETRY_COUNT. Attempts 1 and 2 wait 100 ms and attempts 3 to 5 wait
     * 300 ms, so a full chain of failures spends 1100 ms waiting.
     */
    private boolean retry(final int currentRetryCount) {
        if (currentRetryCount > MAX_RETRY_COUNT) {
            return false;
        }
        int delay = currentRetryCount > 2 ? 300 : 100;
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setMapCustomStyleInner(mLastMapStyleConfig, currentRetryCount);
            }
        }, delay);
        return true;
    }

    /**
     * Unlike loading, this toggles styling on both views when both exist, and it swallows SDK
     * exceptions.
     */
    public void setMapCustomStyleEnable(boolean enable) {
        try {
            if (mTextureMapView != null) {
                this.mTextureMapView.setMapCustomStyleEnable(enable);
            }

            if (mBaiduMapView != null) {
                this.mBaiduMapView.setMapCustomStyleEnable(enable);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void logSuccess(String customStyleId, int retryCount) {
        Map<String, Object> paramMap = new HashMap<>();
        paramMap.put("result", "success");
        paramMap.put("bizType", getBizType());
        paramMap.put("mapType", "BaiduMap");
        paramMap.put("customStyleId", customStyleId);
        // Number of retries it took, 0 when the first attempt succeeded.
        paramMap.put("retryCount", retryCount);
        paramMap.put("useTextureMapView", mTextureMapView != null ? "1" : "0");
        UBTLogUtil.logMetric("o_map_customlayer_load", 1, paramMap);
    }

    private void logFail(int status, String message, String customMapStylePath, String customStyleId, int retryCount) {
        Map<String, Object> paramMap = new HashMap<>();
        paramMap.put("result", "fail");
        paramMap.put("bizType", getBizType());
        paramMap.put("mapType", "BaiduMap");
        paramMap.put("message", message);
        paramMap.put("status", String.valueOf(status));
        paramMap.put("customMapStyleID", customStyleId);
        paramMap.put("resultStylePath", customMapStylePath);
        paramMap.put("retryCount", retryCount);
        paramMap.put("useTextureMapView", mTextureMapView != null ? "1" : "0");

        UBTLogUtil.logMetric("o_map_customlayer_load", 0, paramMap);
    }

    private String getBizType() {
        // Empty string when there is no owning view, so metrics still carry a bizType entry.
        return mCBaiduMapView != null ? mCBaiduMapView.getBizType() : "";
    }

    private boolean isBaiduMapValid() {
        return mCBaiduMapView != null ? mCBaiduMapView.isBaiduMapValid() : false;
    }
}
