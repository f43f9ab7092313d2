/*
 * Builds one tracing record for the face SDK and, when the shared PageTraceLogger is enabled, logs
 * it as soon as it is constructed. The constructor fills fixed header fields, a device id from
 * DeviceInfoCollector2 and a per-install virtual id kept in SharedPreferences. It then builds a
 * CtxData from its arguments and from the VerifyInfo held by FaceVerifyManager, and stores that
 * CtxData as JSON text in ctx. PageTraceLogger.buildParams receives both this object and the
 * CtxData.
 */
package com.lantalio.faceverify.data.info;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.annotation.JSONField;
import com.lantalio.faceverify.trace.PageTraceLogger;
import com.lantalio.faceverify.utils.DeviceInfoCollector2;
import com.lantalio.faceverify.verify.FaceVerifyManager;

import java.io.Serializable;
import java.util.HashMap;
import java.util.UUID;

/**
 * 低灵patrace ，SDK额外打点数据
 */
public class PageTraceParam implements Serializable {

    private static final long serialVersionUID = 1L;

    public String pid;// 操作节点pid；

    public String aid = "11";// app对应id，固定值

    public String an;// 应用名；

    public String curl;// 业务线；

    public String sc = "200";// http状态码；

    public String di;// 设备ID

    /**
     * Set by the field initializer before the constructor body runs, so it marks creation time in
     * epoch milliseconds.
     */
    public String _t = String.valueOf(System.currentTimeMillis()); // 时间戳，毫秒级；

    /**
     * Holds the JSON text of the CtxData built in the constructor rather than the object itself.
     */
    public String ctx;// 需对整个ctx进行json化

    public PageTraceParam(Context cxt, String module, String pid, String reqCode, String ext) {
        super();

        // pid serves both as the operation node and as the business line in curl.
        this.pid = pid;
        curl = pid;
        sc = String.valueOf(200);
        String vdid = "";
        // With a null Context, an stays null and the virtual id stays empty, but the record is
        // still built.
        if (cxt != null) {
            an = "face_" + cxt.getPackageName();
            vdid = getVDid(cxt);
        }
        di = DeviceInfoCollector2.getDeviceInfo(cxt);
        // Arguments are passed by position: pid becomes action, module fills the uid slot and
        // reqCode becomes stcode.
        CtxData ctxData = CtxData.getCtxInfo(pid, vdid, module, reqCode, ext);
        // Serialized with fastjson, so action appears under the key action-type, as its @JSONField
        // annotation sets.
        ctx = JSON.toJSONString(ctxData);

        // Logging depends on the logger's current flag; VerifyInfo.readBundle is one place that
        // sets it.
        if (PageTraceLogger.getInstance().getEnabled()) {
            HashMap<String, String> params = PageTraceLogger.getInstance().buildParams(this, ctxData);
            PageTraceLogger.getInstance().logPageTrace(pid, pid, params);
        }


    }


    /**
     * 获取虚拟id
     */
    private String getVDid(Context cxt) {
        // The private preferences file facesdk holds the id, so it survives restarts until app
        // data is cleared.
        SharedPreferences sp = cxt.getSharedPreferences("facesdk", Context.MODE_PRIVATE);
        String vdid = null;
        if (sp.contains("vdid")) {
            vdid = sp.getString("vdid", "");
        }
        // A missing key and a stored empty string are treated alike, and both lead to a new id.
        if (!TextUtils.isEmpty(vdid)) {
            return vdid;
        }
        // The new id is face_ followed by a random UUID string; apply writes to disk in the
        // background but updates the in-memory preferences at once, so an immediate second call
        // reads the same id.
        vdid = "face_" + UUID.randomUUID();
        sp.edit().putString("vdid", vdid).apply();
        return vdid;
    }

    /**
     * 这里添加ctx；
     */
    public static class CtxData implements Serializable {
        private static final long serialVersionUID = 1L;
        /**
         * 操作节点pid；
         */
        @JSONField(name = "action-type")
        private String action;
        /**
         * 操作时用户uid；
         */
        private String uid;
        /**
         * 操作时用户虚拟id；
         */
        private String vdid;
        /**
         * 平台码，接口返回码
         */
        private String stcode;
        /**
         * 人脸sdk版本号
         */
        private String faceVersion;
        /**
         * 扩展备用
         */
        private String ext;
        /**
         * 平台
         */
        private String platform;
        /**
         * 页面
         */
        private String page;
        /**
         * 渠道
         */
        private String from;
        /**
         * 终端id
         */
        private String clientId;


        /**
         * Fills action, uid, vdid, stcode, version, ext, platform and page unconditionally. from
         * takes the VerifyInfo channel when it is non-empty and otherwise falls back to face_sdk.
         * clientId stays null unless terminalInfoModel carries a non-empty uid. Both checks allow
         * a null VerifyInfo.
         */
        public static CtxData getCtxInfo(String action, String vdid, String uid, String stcode, String ext) {
            CtxData ctxData = new CtxData();
            ctxData.setAction(action);
            ctxData.setUid(uid);
            ctxData.setVdid(vdid);
            ctxData.setStcode(stcode);
            ctxData.setFaceVersion("0.0.39.2");
            ctxData.setExt(ext);
            ctxData.setPlatform("android");
            ctxData.setPage("face_sdk");
            VerifyInfo verifyInfo = FaceVerifyManager.getInstance().getVerifyInfo();
            if (verifyInfo != null && !TextUtils.isEmpty(verifyInfo.channel)) {
                ctxData.setFrom(verifyInfo.channel);
            } else {
                ctxData.setFrom("face_sdk");
            }
            if (verifyInfo != null && verifyInfo.terminalInfoModel != null) {
                if (!TextUtils.isEmpty(verifyInfo.terminalInfoModel.uid)) {
                    ctxData.setClientId(verifyInfo.terminalInfoModel.uid);
                }
            }
            return ctxData;
        }


        public String getAction() {
            return action;
        }

        public void setAction(String action) {
            this.action = action;
        }

        public String getUid() {
            return uid;
        }

        public void setUid(String uid) {
            this.uid = uid;
        }

        public String getVdid() {
            return vdid;
        }

        public void setVdid(String vdid) {
            this.vdid = vdid;
        }

        public String getFaceVersion() {
            return faceVersion;
        }

        public void setFaceVersion(String faceVersion) {
            this.faceVersion = faceVersion;
        }

        public String getExt() {
            return ext;
        }

        public void setExt(String ext) {
            this.ext = ext;
        }

        public String getPlatform() {
            return platform;
        }

        public void setPlatform(String platform) {
            this.platform = platform;
        }

        public String getFrom() {
            return from;
        }

        public void setFrom(String from) {
            this.from = from;
        }

        public String getStcode() {
            return stcode;
        }

        public void setStcode(String stcode) {
            this.stcode = stcode;
        }

        public String getPage() {
            return page;
        }

        public void setPage(String page) {
            this.page = page;
        }

        public String getClientId() {
            return clientId;
        }

        public void setClientId(String clientId) {
            this.clientId = clientId;
        }
    }
}
