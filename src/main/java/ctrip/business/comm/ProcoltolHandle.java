/*
 * Builds outgoing SOTP frames and parses incoming ones. getSerialNumber hands out numbers from one
 * counter shared by the whole process, and the caller passes one into buileRequest. buileRequest
 * gathers header fields from the request entity, the foundation config and the cookie extensions
 * for the service. It writes header, newline and body, then puts the payload length in front.
 * buileResponse receives a frame whose length prefix has already been stripped. It splits the
 * frame at the first newline and copies the header fields into a ResponseDataBean.
 */
package ctrip.business.comm;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicLong;

import ctrip.business.BusinessRequestEntity;
import ctrip.business.handle.SerializeWriter;
import ctrip.business.model.header.Extention;
import ctrip.business.util.CommEncodingType;
import ctrip.common.util.AppInfoUtil;
import ctrip.foundation.FoundationLibConfig;

/**
 * The SOTP frame: an 8-digit ASCII length, then a one-line JSON header, a newline, and the body.
 * Request header: service code, token, serial number, trace id, client id, encoding, cookies.
 * Response header: responseCode (0 ok), errorCode, errorInfo, serviceCode, token, messageNumber
 * (the request's serial), clientId, gatewayTime, isLast, extensions [{key, value}].
 */
public class ProcoltolHandle {
    /**
     * Shared by every thread. incrementAndGet gives each caller a distinct value, and the first
     * call returns 1.
     */
    private static final AtomicLong serial = new AtomicLong();

    public static long getSerialNumber() {
        return serial.incrementAndGet();
    }

    public static RequestDataBean buileRequest(String traceId, long serialNumber, String ip, byte[] body, BusinessRequestEntity entity) throws Exception {
        JSONObject head = new JSONObject();
        // A null request bean gives an empty service code, and that same code selects the cookie
        // extensions below.
        String serviceCode = entity.getRequestBean() == null ? "" : entity.getRequestBean().getRealServiceCode();
        head.put("serviceCode", serviceCode);
        head.put("token", entity.getToken());
        head.put("serialNumber", String.valueOf(serialNumber));
        head.put("traceId", traceId);
        head.put("clientId", FoundationLibConfig.getBaseInfoProvider() == null ? "" : FoundationLibConfig.getBaseInfoProvider().getClientID());
        head.put("appVersion", AppInfoUtil.getVersionName(ctrip.foundation.FoundationContextHolder.getContext()));
        CommEncodingType encoding = entity.getCommEncodingType();
        // A null encoding on the entity is sent as "Normal".
        head.put("encoding", encoding == null ? "Normal" : encoding.name());
        head.put("charset", CommConfig.getCharsetByRequestEntity(entity));
        JSONArray ext = new JSONArray();
        // Each extension CookieManager holds for this service code is sent as a {key, value}
        // object.
        for (Extention e : CookieManager.getInstance().getExtentionList(serviceCode)) {
            JSONObject jo = new JSONObject();
            jo.put("key", e.key);
            jo.put("value", e.value);
            ext.add(jo);
        }
        head.put("extensions", ext);
        ByteArrayOutputStream frame = new ByteArrayOutputStream();
        // The header is always written as UTF-8, whatever the charset field says. The newline
        // marks where the header ends, and buileResponse looks for it.
        frame.write(head.toJSONString().getBytes(StandardCharsets.UTF_8));
        frame.write('\n');
        // A null body leaves a frame that is only header plus newline.
        if (body != null) frame.write(body);
        byte[] payload = frame.toByteArray();
        RequestDataBean bean = new RequestDataBean();
        // The prefix counts header, newline and body but not itself, so the result is
        // LENGTH_DIGITS + payload.length bytes. dataHandleType keeps its default of 0.
        bean.totelData = new SerializeWriter(payload.length + CommUtil.LENGTH_DIGITS)
                .writeInt(payload.length, CommUtil.LENGTH_DIGITS).writeBytes(payload).toByteArr();
        return bean;
    }

    /** parses a response frame body (without its length prefix) */
    public static ResponseDataBean buileResponse(byte[] data) throws Exception {
        // If there is no newline, nl stops at data.length, so all the data is taken as header.
        int nl = 0;
        while (nl < data.length && data[nl] != '\n') nl++;
        JSONObject head = JSON.parseObject(new String(data, 0, nl, StandardCharsets.UTF_8));
        // Example: with 10 bytes and the newline at index 6, the body is the 3 bytes from index 7.
        // With no newline, max gives 0 and min keeps the copy offset in range, so the body is
        // empty.
        byte[] body = new byte[Math.max(0, data.length - nl - 1)];
        System.arraycopy(data, Math.min(nl + 1, data.length), body, 0, body.length);
        ResponseDataBean bean = new ResponseDataBean();
        bean.setLength(data.length);
        bean.setHeadData(new String(data, 0, nl, StandardCharsets.UTF_8).getBytes(StandardCharsets.UTF_8));
        bean.setBodyData(body);
        // getIntValue yields 0 for a missing field, so a header without responseCode reads as
        // success.
        bean.setResponseCode(head.getIntValue("responseCode"));
        bean.setErrorCode(head.getIntValue("errorCode"));
        // Missing text fields become "", except messageNumber, which may stay null.
        bean.setErrorInfor(head.getString("errorInfo") == null ? "" : head.getString("errorInfo"));
        bean.setServiceCode(head.getString("serviceCode") == null ? "" : head.getString("serviceCode"));
        bean.setToken(head.getString("token") == null ? "" : head.getString("token"));
        bean.setMessageNumber(head.getString("messageNumber"));
        bean.setClientId(head.getString("clientId") == null ? "" : head.getString("clientId"));
        bean.setGatewayTime(head.getString("gatewayTime") == null ? "" : head.getString("gatewayTime"));
        bean.setIsLast(head.getBooleanValue("isLast"));
        // The encoding code is always set to 1, whatever the header holds.
        bean.setEncodingCode(1);
        ArrayList<Extention> list = new ArrayList<>();
        JSONArray ext = head.getJSONArray("extensions");
        if (ext != null) {
            for (int i = 0; i < ext.size(); i++) {
                JSONObject jo = ext.getJSONObject(i);
                // An entry without key or value gives an Extention holding null.
                list.add(new Extention(jo.getString("key"), jo.getString("value")));
            }
        }
        bean.setResponseHeadExtensionList(list);
        return bean;
    }
}
