/*
 * Builds one page-trace record from fixed fields, the current verification session and optional
 * extra parameters, and uploads it. buildParams turns trace parameters into the map keys that
 * logPageTrace reads. uploadTrace wraps the record as JSON and hands it to TraceRequestSender for
 * an asynchronous POST. Both public paths catch and drop every exception, so a failed log never
 * reaches the caller.
 */
package com.lantalio.faceverify.trace;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.lantalio.faceverify.config.ServerConfig;
import com.lantalio.faceverify.data.info.CustomDataModel;
import com.lantalio.faceverify.data.info.PageTraceModel;
import com.lantalio.faceverify.data.info.PageTraceParam;
import com.lantalio.faceverify.data.info.PtraceLogRequest;
import com.lantalio.faceverify.data.info.VerifyInfo;
import com.lantalio.faceverify.net.HttpResult;
import com.lantalio.faceverify.net.StringHttpCallback;
import com.lantalio.faceverify.verify.FaceVerifyManager;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.HashMap;
import java.util.TimeZone;

public class PageTraceLogger {

    private static PageTraceLogger instance;
    private boolean enabled = false;

    public void logPageTrace(String devOriKey, String desc, HashMap<String, String> params) {
        try {
            // Session data may be null; each field below is then skipped or given its default.
            VerifyInfo verifyInfo = FaceVerifyManager.getInstance().getVerifyInfo();
            PageTraceModel model = new PageTraceModel();
            model.customKey = "c_pay_qrn_info";
            model.devOriKey = devOriKey;
            model.business = "acme_native";
            model.osName = "Android";
            model.plat = "native";
            model.company = "acme";
            model.pageName = "face_sdk";
            model.logTime = formatLogTime();
            model.logTimeStamp = System.currentTimeMillis();
            model.type = 2;
            model.logType = "2";
            model.faceVersion = "0.0.39.2";
            // An empty description falls back to the key, so the record always has some text.
            if (!TextUtils.isEmpty(desc)) {
                model.desc = desc;
            } else {
                model.desc = devOriKey;
            }
            // Terminal ids are copied only when non-empty, so an empty session value never
            // overwrites the model's field.
            if (verifyInfo != null && verifyInfo.terminalInfoModel != null) {
                if (!TextUtils.isEmpty(verifyInfo.terminalInfoModel.clientId)) {
                    model.cid = verifyInfo.terminalInfoModel.clientId;
                }
                if (!TextUtils.isEmpty(verifyInfo.terminalInfoModel.vid)) {
                    model.vid = verifyInfo.terminalInfoModel.vid;
                }
                if (!TextUtils.isEmpty(verifyInfo.terminalInfoModel.pageTraceId)) {
                    model.pageTraceId = verifyInfo.terminalInfoModel.pageTraceId;
                }
                if (!TextUtils.isEmpty(verifyInfo.terminalInfoModel.uid)) {
                    model.uid = verifyInfo.terminalInfoModel.uid;
                }
                if (!TextUtils.isEmpty(verifyInfo.terminalInfoModel.pid)) {
                    model.pid = verifyInfo.terminalInfoModel.pid;
                }
                if (!TextUtils.isEmpty(verifyInfo.terminalInfoModel.did)) {
                    model.did = verifyInfo.terminalInfoModel.did;
                }
            }
            // The channel becomes the extend key when set; otherwise the fixed SDK page name is
            // used.
            if (verifyInfo != null && !TextUtils.isEmpty(verifyInfo.channel)) {
                model.extendKey = verifyInfo.channel;
            } else {
                model.extendKey = "face_sdk";
            }
            // These keys match those produced by buildParams; the app name fills both the app name
            // and bundle id fields.
            if (params.containsKey("appName")) {
                model.appName = params.get("appName");
                model.bundleID = params.get("appName");
            }
            if (params.containsKey("ext")) {
                model.extend1 = params.get("ext");
            }
            if (params.containsKey("deviceInfo")) {
                model.deviceInfo = params.get("deviceInfo");
            }
            uploadTrace(model, verifyInfo);
        } catch (Exception ignored) {
        }
    }

    public static PageTraceLogger getInstance() {
        if (instance == null) {
            synchronized (PageTraceLogger.class) {
                if (instance == null) {
                    instance = new PageTraceLogger();
                }
            }
        }
        return instance;
    }


    public HashMap<String, String> buildParams(PageTraceParam pageTraceParam, PageTraceParam.CtxData ctxData) {
        HashMap<String, String> map = new HashMap<String, String>();
        // A null context gives an empty map, so logPageTrace then sets none of the optional
        // fields.
        if (ctxData == null) {
            return map;
        }
        if (!TextUtils.isEmpty(pageTraceParam.an)) {
            map.put("appName", pageTraceParam.an);
        }
        if (!TextUtils.isEmpty(ctxData.getExt())) {
            map.put("ext", ctxData.getExt());
        }
        if (!TextUtils.isEmpty(pageTraceParam.di)) {
            map.put("deviceInfo", pageTraceParam.di);
        }
        return map;
    }

    private void uploadTrace(PageTraceModel pageTraceModel, VerifyInfo verifyInfo) {
        try {
            // The test or production endpoint is chosen each time from the server config.
            String url = ServerConfig.getInstance().isTestEnv()
                    ? "http://m.test.example/restapi/soa2/25764/writeTraceLog?subEnv=fat18"
                    : "https://m.api.example/restapi/soa2/25764/writeTraceLog";
            CustomDataModel customDataModel = new CustomDataModel();
            if (verifyInfo != null) {
                customDataModel.setPayToken(verifyInfo.token);
                if (verifyInfo.terminalInfoModel != null && !TextUtils.isEmpty(verifyInfo.terminalInfoModel.uid)) {
                    customDataModel.setUid(verifyInfo.terminalInfoModel.uid);
                }
            }
            customDataModel.setKey(pageTraceModel.devOriKey);
            // The whole model is serialized to a JSON string and stored as one field. The list
            // holding it is serialized again below, so the request carries nested JSON text.
            customDataModel.setCustomData(JSON.toJSONString(pageTraceModel));
            if (!TextUtils.isEmpty(pageTraceModel.pageTraceId)) {
                customDataModel.setPageTraceId(pageTraceModel.pageTraceId);
            }
            PtraceLogRequest request = new PtraceLogRequest();
            request.customDataList = JSON.toJSONString(Collections.singletonList(customDataModel));
            if (verifyInfo != null && verifyInfo.terminalInfoModel != null && !TextUtils.isEmpty(verifyInfo.terminalInfoModel.did)) {
                request.did = verifyInfo.terminalInfoModel.did;
            }
            // Send time in epoch milliseconds as a string, beside the formatted local log time.
            request.time = "" + System.currentTimeMillis();
            request.logTime = formatLogTime();
            if (verifyInfo != null && verifyInfo.terminalInfoModel != null && !TextUtils.isEmpty(verifyInfo.terminalInfoModel.uid)) {
                request.uid = verifyInfo.terminalInfoModel.uid;
            }
            if (verifyInfo != null && verifyInfo.terminalInfoModel != null && !TextUtils.isEmpty(verifyInfo.terminalInfoModel.clientId)) {
                request.clientId = verifyInfo.terminalInfoModel.clientId;
            }
            // The send runs on a worker thread; any exception raised while building the request is
            // caught here.
            TraceRequestSender.send(url, request, new StringHttpCallback() {
                @Override
                public void onSuccess(Object data) {
                    HttpResult httpResult = (HttpResult) data;
                    ServerConfig.getInstance().isTestEnv();
                }

                @Override
                public void onLoaded(Object data) {
                    HttpResult httpResult = (HttpResult) data;
                    if (httpResult != null) {
                        String msg = "sendWriteLog fail" + httpResult.message;
                        ServerConfig.getInstance().isTestEnv();
                    }
                }

                @Override
                public void onFailure(String error) {

                }

                @Override
                public void onError(HttpResult result) {

                }
            });
        } catch (Exception ignored) {
        }
    }

    /**
     * Formats the current time in the device's default zone with millisecond precision, using the
     * pattern above, and returns an empty string if formatting throws.
     */
    private static String formatLogTime() {
        try {
            long now = System.currentTimeMillis();
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
            simpleDateFormat.setTimeZone(TimeZone.getDefault());
            return simpleDateFormat.format(now);
        } catch (Exception ignored) {
            return "";
        }
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean getEnabled() {
        return this.enabled;
    }
}
