/*
 * Request model for initialising password authentication. It holds public fields with getters and
 * setters that only read or write them, so callers may set fields directly with the same effect.
 */
package ctrip.android.pay.verifycomponent.http.model;

import ctrip.android.pay.business.http.model.PayDeviceInformation;
import ctrip.android.pay.foundation.http.model.PayHttpBaseRequest;
import ctrip.android.pay.foundation.http.model.RequestHead;

/**
 * 初始化密码鉴权请求
 */
public class InitPwdAuthRequestType extends PayHttpBaseRequest {
    /**
     * If the base class is Serializable, changing this value makes instances serialised under the
     * old one fail to deserialise.
     */
    private static final long serialVersionUID = 1L;
    public String requestId;
    public PayDeviceInformation deviceInfo;
    public String keyGuid;
    public String token;
    public String source;
    public String sourceToken;//来源侧的凭证，比如sourceAppId=1015,这里就放A凭证.
    /**
     * A boxed Integer, like authType, so null means the value was never set; the getters return it
     * without unboxing.
     */
    public Integer fingerPrintType;
    public String needConvertUid;//是否通过UidToken入参换取真实UID，需要就传值1否则不传
    public String sendMsgChannel;
    public Integer authType;//认证类型，短期验证方式返回0，闪付卡校验密码返回1，默认为0

    public Integer getAuthType() {
        return authType;
    }

    public void setAuthType(Integer authType) {
        this.authType = authType;
    }

    public PayDeviceInformation getDeviceInfo() {
        return deviceInfo;
    }

    public void setDeviceInfo(PayDeviceInformation deviceInfo) {
        this.deviceInfo = deviceInfo;
    }

    public Integer getFingerPrintType() {
        return fingerPrintType;
    }

    public void setFingerPrintType(Integer fingerPrintType) {
        this.fingerPrintType = fingerPrintType;
    }

    /**
     * Reads and writes the requestHead field inherited from PayHttpBaseRequest; no default head is
     * created here.
     */
    @Override
    public RequestHead getRequestHead() {
        return requestHead;
    }

    @Override
    public void setRequestHead(RequestHead requestHead) {
        this.requestHead = requestHead;
    }

    public String getKeyGuid() {
        return keyGuid;
    }

    public void setKeyGuid(String keyGuid) {
        this.keyGuid = keyGuid;
    }

    public String getNeedConvertUid() {
        return needConvertUid;
    }

    public void setNeedConvertUid(String needConvertUid) {
        this.needConvertUid = needConvertUid;
    }

    public String getRequestId() {
        return requestId;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    public String getSendMsgChannel() {
        return sendMsgChannel;
    }

    public void setSendMsgChannel(String sendMsgChannel) {
        this.sendMsgChannel = sendMsgChannel;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getSourceToken() {
        return sourceToken;
    }

    public void setSourceToken(String sourceToken) {
        this.sourceToken = sourceToken;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
