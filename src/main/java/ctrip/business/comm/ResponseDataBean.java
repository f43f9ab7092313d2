/*
 * Holds one decoded response: header fields, the raw prefix, head and body bytes, and the header
 * extension list, each filled through its own setter and read back through its getter. Fields keep
 * their defaults until set. responseCode starts as RESPONSE_CODE_FAIL, so a bean whose code is
 * never set reads as a failure. encodingCode decides which charset getCharsetName reports.
 * gatewayTime is stored as text and parsed to a number only on request.
 */
package ctrip.business.comm;

import ctrip.business.model.header.Extention;

import java.util.ArrayList;

/**
 * 应答解包
 *
 */
public class ResponseDataBean {
    /**
     * Values stored in responseCode; the field's initial value is RESPONSE_CODE_FAIL rather than
     * success.
     */
    public static final int RESPONSE_CODE_SUCCESS = 0;
    public static final int RESPONSE_CODE_FAIL = 1;
    public static final int RESPONSE_CODE_REPEAT = 2;//response is repeat
    private int length = 0;
    private int dataHandleType = 0;
    private int version = 0;
    /**
     * Only the value 1 selects UTF-8 in getCharsetName; the default 0 and any other number give
     * GBK.
     */
    private int encodingCode = 0;//0:Gbk|1:Utf8
    private int responseCode = RESPONSE_CODE_FAIL;//0:ok|1:Fail
    private String token = "";
    private String serviceCode = "";
    /**
     * Unlike the other string fields this one starts as null, so getMessageNumber returns null
     * until setMessageNumber is called.
     */
    private String messageNumber;
    private String clientId = "";
    private boolean isLast = false;
    private int errorCode = 0;//异常码
    private String debugInfor = "";//调试信息
    private String errorInfor = "";//错误提示消息
    private String gatewayTime = "";//网关返回时间
    private String gateRegion = "";//网关区域
    /**
     * Stays null until setResponseHeadExtensionList is called; the getter hands back the stored
     * list itself.
     */
    private ArrayList<Extention> responseHeadExtensionList = null;//Extention集合
    private byte[] bodyData = null;//Body数据
    private byte[] headPrefixData = null;//Head前缀数据
    private byte[] headData = null;//Head数据
    /**
     * Starts at -1 rather than 0 and keeps that value until setDataHandleTypeTime is called.
     */
    private long dataHandleTypeTime = -1;

    /**
     * Parses the stored gateway time text; any failure is swallowed and 0 is returned. For
     * example, the default "" gives 0.0, null gives 0.0 (the NullPointerException is caught), and
     * "12.5" gives 12.5.
     */
    public double getGatewayTimeDouble() {
        double gatewayTimeDouble = 0;
        try {
            gatewayTimeDouble = Double.parseDouble(this.gatewayTime);
        } catch (Exception ex) {
        }
        return gatewayTimeDouble;
    }

    /**
     * Returns the stored array reference, so changes made through it show up in this bean.
     */
    public byte[] getBodyData() {
        return bodyData;
    }

    /**
     * Maps encodingCode to a charset name: 1 gives "UTF-8", while 0, 2 or -1 all give "GBK".
     */
    public String getCharsetName() {
        if (encodingCode == 1) {
            return "UTF-8";
        } else {
            return "GBK";
        }
    }

    public String getClientId() {
        return clientId;
    }

    public int getDataHandleType() {
        return dataHandleType;
    }

    public long getDataHandleTypeTime() {
        return dataHandleTypeTime;
    }

    public String getDebugInfor() {
        return debugInfor;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorInfor() {
        return errorInfor;
    }

    public String getGateRegion() {
        return gateRegion;
    }

    public String getGatewayTime() {
        return gatewayTime;
    }

    public byte[] getHeadData() {
        return headData;
    }

    public byte[] getHeadPrefixData() {
        return headPrefixData;
    }

    public int getLength() {
        return length;
    }

    public String getMessageNumber() {
        return messageNumber;
    }

    public int getResponseCode() {
        return responseCode;
    }

    public ArrayList<Extention> getResponseHeadExtensionList() {
        return responseHeadExtensionList;
    }

    public String getServiceCode() {
        return serviceCode;
    }

    public String getToken() {
        return token;
    }

    public int getVersion() {
        return version;
    }

    public boolean isLast() {
        return isLast;
    }

    public void setBodyData(byte[] bodyData) {
        this.bodyData = bodyData;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public void setDataHandleType(int dataHandleType) {
        this.dataHandleType = dataHandleType;
    }

    public void setDataHandleTypeTime(long dataHandleTypeTime) {
        this.dataHandleTypeTime = dataHandleTypeTime;
    }

    public void setDebugInfor(String debugInfor) {
        this.debugInfor = debugInfor;
    }

    public void setEncodingCode(int encodingCode) {
        this.encodingCode = encodingCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public void setErrorInfor(String errorInfor) {
        this.errorInfor = errorInfor;
    }

    public void setGateRegion(String gateRegion) {
        this.gateRegion = gateRegion;
    }

    public void setGatewayTime(String gatewayTime) {
        this.gatewayTime = gatewayTime;
    }

    public void setHeadData(byte[] headData) {
        this.headData = headData;
    }

    public void setHeadPrefixData(byte[] headPrefixData) {
        this.headPrefixData = headPrefixData;
    }

    public void setIsLast(boolean isLast) {
        this.isLast = isLast;
    }

    public void setLength(int length) {
        this.length = length;
    }

    public void setMessageNumber(String messageNumber) {
        this.messageNumber = messageNumber;
    }

    public void setResponseCode(int responseCode) {
        this.responseCode = responseCode;
    }

    public void setResponseHeadExtensionList(ArrayList<Extention> responseHeadExtensionList) {
        this.responseHeadExtensionList = responseHeadExtensionList;
    }

    public void setServiceCode(String serviceCode) {
        this.serviceCode = serviceCode;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setVersion(int version) {
        this.version = version;
    }
}
