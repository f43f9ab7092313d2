/*
 * Holds the inputs and server-provided settings for one face verification. readBundle loads the
 * caller's Bundle, passes the server address to ServerConfig, and switches PageTraceLogger on or
 * off from the terminalInfo JSON. It always leaves terminalInfoModel non-null. readFetchInitData
 * later overlays values from the server's init response, which may change the detect mode,
 * hide-tips flag, face token and face data.
 */
package com.lantalio.faceverify.data.info;

import android.os.Bundle;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.lantalio.faceverify.config.ServerConfig;
import com.lantalio.faceverify.data.res.ProtocolResult;
import com.lantalio.faceverify.data.res.TencentParam;
import com.lantalio.faceverify.trace.PageTraceLogger;
import com.lantalio.faceverify.utils.PageTracer;

import java.util.List;

public class VerifyInfo {

    public String checkFaceUrl;// 域名地址

    public String token;

    public String detectMode;

    public String hideTips;// 是否隐藏提示帧

    public String faceToken;// 人脸数据token

    public String channel;// 请求来源渠道

    public String faceData;// 人脸质量检测返回的所有人脸数据

    public TencentParam tencentParam;// 云人脸参数

    public boolean closeVertical;// 收集页是否关闭垂直检测

    public String collectTip;// 收集页提示信息

    // 是否动态加载云人脸核身so库，默认不动态加载
    public boolean isDynamicLoadTencentSo = false;
    public List<String> sdkSupportChannels;// SDK支持的活体渠道

    public String terminalInfo; // 人脸sdk一些扩展信息

    public TerminalInfo terminalInfoModel;

    public static final String MODE_DETECT_DEFAULT = "0";

    public static final String MODE_DETECT_PHOTO = "1";
    /**
     * 当前是否为拍照检测模式
     */
    public boolean isPhotoMode() {
        // Any value other than "1", including null, counts as default mode.
        return MODE_DETECT_PHOTO.equals(detectMode);
    }

    // 调用人脸核身是否传了必要的参数
    public boolean isValid() {
        // Only the token is required; every other field may be empty.
        return !TextUtils.isEmpty(token);
    }

    /**
     * 人脸核身sdk外部接口调用参数
     */
    public void readBundle(Bundle bundle) {
        // A null Bundle leaves every field untouched, including the tracing flag.
        if (bundle == null) {
            return;
        }
        checkFaceUrl = bundle.getString("checkFaceUrl");
        if (TextUtils.isEmpty(checkFaceUrl)) {
            checkFaceUrl = "https://face.example";
        }
        // Photo mode is forced here whatever the Bundle holds; only readFetchInitData can switch
        // it to default.
        detectMode = MODE_DETECT_PHOTO;
        token = bundle.getString("token");
        hideTips = bundle.getString("hideTips");
        faceToken = bundle.getString("faceToken");
        faceData = bundle.getString("faceData");
        terminalInfo = bundle.getString("terminalInfo");
        isDynamicLoadTencentSo = bundle.getBoolean("isDynamicLoadTencentSo", false);

        // Tracing is switched off first, so it stays off unless terminalInfo parses and asks for
        // it.
        PageTraceLogger.getInstance().setEnabled(false);
        if (!TextUtils.isEmpty(terminalInfo)) {
            try {
                terminalInfoModel = JSON.parseObject(terminalInfo, TerminalInfo.class);
                if (terminalInfoModel != null) {
                    PageTraceLogger.getInstance().setEnabled(terminalInfoModel.isOpenPtrace);

                }
            } catch (Exception e) {
                // do nothing
            }
        }
        // From here on terminalInfoModel is never null, including when parsing failed.
        if (terminalInfoModel == null) {
            terminalInfoModel = new TerminalInfo();
        }

        // Runs only when tracing is on and no pageTraceId was passed in. The id is read by
        // reflection from a static getter, and any failure leaves an empty string.
        if (terminalInfoModel != null && TextUtils.isEmpty(terminalInfoModel.pageTraceId) && terminalInfoModel.isOpenPtrace) {
            // 为pay用的，人脸核身 sdk 不需要关注
            String res = "";
            try {
                // pageTraceId is a Kotlin @JvmStatic property: read through its static getter.
                Object value = Class.forName("ctrip.android.pay.foundation.http.PayHttpServerHelper")
                        .getDeclaredMethod("getPageTraceId").invoke(null);
                if (value != null) {
                    res = value.toString();
                }
            } catch (Exception e) {
                // do nothing
            }
            terminalInfoModel.pageTraceId = res;
        }

        sdkSupportChannels = bundle.getStringArrayList("sdkSupportChannels");
        ServerConfig.getInstance().setServerUrl(checkFaceUrl);
        int logLevel = PageTracer.logLevel;
        if (ServerConfig.getInstance().isTestEnv()) {
            String msg = "-----------token = " + token +
                    "\n----------------faceToken = " + faceToken +
                    "\n-----------------faceData = " + faceData;
        }
    }

    /**
     * 客户端请求人脸相关数据
     */
    public void readFetchInitData(ProtocolResult.ResultData resultData) {
        // channel is overwritten even when the response omits it, in which case PageTraceParam
        // falls back to face_sdk.
        channel = resultData.checkChannel;
        // Token and data are replaced only as a pair, so a response carrying just one of them
        // keeps both Bundle values.
        if (!TextUtils.isEmpty(resultData.faceToken) && !TextUtils.isEmpty(resultData.faceData)) {
            faceToken = resultData.faceToken;
            faceData = resultData.faceData;
        }
        tencentParam = resultData.faceResp;
        // faceId takes the response token even when the pair check above kept the earlier
        // faceToken.
        if (tencentParam != null)
            tencentParam.faceId = resultData.faceToken;
        if (!TextUtils.isEmpty(resultData.needCheck)) {
            // For example, needCheck "false" gives photo mode "1", "true" or any other text gives
            // default "0", and an empty value keeps the current mode.
            detectMode = "false".equalsIgnoreCase(resultData.needCheck) ? MODE_DETECT_PHOTO : MODE_DETECT_DEFAULT;
        }
        if (!TextUtils.isEmpty(resultData.hideTips)) {
            hideTips = resultData.hideTips;
        }
        closeVertical = resultData.closeVertical;
        collectTip = resultData.collectTip;
    }

    public boolean shouldHideTips() {
        // The comparison is case-insensitive, so "TRUE" hides tips, while null or any other text
        // shows them.
        return "true".equalsIgnoreCase(hideTips);
    }

}
