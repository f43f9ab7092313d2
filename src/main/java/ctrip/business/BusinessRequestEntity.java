/*
 * Carries what one business request needs from the caller to the sending layer. That covers the
 * request bean and the class its response is read as, the wire encoding, and the cache config. It
 * also holds the retry, timeout and connection flags, trace ids and free-form log extras. Both
 * getInstance factories create a new object; the three-argument one fills the bean, encoding and
 * response class through the setters. The HTTP service code and operation are worked out from the
 * bean on each call rather than stored, so replacing the bean changes both.
 */
package ctrip.business;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import ctrip.android.httpv2.control.CTNetworkControlWrapper;
import ctrip.business.cache.CacheConfig;
import ctrip.business.util.CommEncodingType;

/** One business request: its bean, encoding, cache and control settings, and trace ids. */
public class BusinessRequestEntity {
    private CtripBusinessBean requestBean;
    private Class<?> responseClass;
    /**
     * Empty rather than null by default, so getToken returns null only if null was set.
     */
    private String token = "";
    /**
     * Null by default; CachePolicy.cacheResponse stores nothing for a request whose config is
     * null.
     */
    private CacheConfig cacheConfig;
    private CommEncodingType commEncodingType = CommEncodingType.None;
    private boolean protocolBuffer;
    private boolean utf8Encoded;
    private boolean shortConn;
    private boolean supportExtention;
    /**
     * Retry is on unless changed.
     */
    private boolean needRetry = true;
    private boolean fromHttp;
    /**
     * Defaults to 15000.
     */
    private long timeoutInterval = 15000;
    private long inQueueTimeMills;
    private String traceID = "";
    private String traceIDV2 = "";
    /**
     * Each entity gets a fresh random UUID when built, so two entities' trip trace ids differ
     * unless one is set by hand.
     */
    private String tripTraceId = UUID.randomUUID().toString();
    private CTNetworkControlWrapper controlTask;
    /**
     * Final and created with the entity, so getLogExtInfo never returns null. putExtInfo writes
     * into the same map the getter exposes, and a repeated key overwrites the earlier value.
     */
    private final Map<String, String> logExtInfo = new HashMap<>();
    /** When set, sent as is instead of the serialised bean. */
    public String requestJsonString;
    public boolean isPreLoad;
    public boolean callbackToMainThread = true;

    /**
     * A new, empty entity on every call; nothing is shared between calls.
     */
    public static BusinessRequestEntity getInstance() {
        return new BusinessRequestEntity();
    }

    /** A request for the bean, encoded as given, whose response is read as responseClass. */
    public static BusinessRequestEntity getInstance(CtripBusinessBean bean, CommEncodingType encodingType, Class<?> responseClass) {
        BusinessRequestEntity entity = new BusinessRequestEntity();
        entity.setRequestBean(bean);
        entity.setCommEncodingType(encodingType);
        entity.setResponseClass(responseClass);
        return entity;
    }

    public CtripBusinessBean getRequestBean() {
        return requestBean;
    }

    public void setRequestBean(CtripBusinessBean requestBean) {
        this.requestBean = requestBean;
    }

    public Class<?> getResponseClass() {
        return responseClass;
    }

    public void setResponseClass(Class<?> responseClass) {
        this.responseClass = responseClass;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public CacheConfig getCacheConfig() {
        return cacheConfig;
    }

    public CommEncodingType getCommEncodingType() {
        return commEncodingType;
    }

    public void setCommEncodingType(CommEncodingType commEncodingType) {
        this.commEncodingType = commEncodingType;
    }

    /**
     * True for the five JSON-based encodings listed; None, the default, and every other encoding
     * give false.
     */
    public boolean isJsonFormatEncode() {
        return commEncodingType == CommEncodingType.Json || commEncodingType == CommEncodingType.SotpJson
                || commEncodingType == CommEncodingType.JsonPB || commEncodingType == CommEncodingType.JsonSotp
                || commEncodingType == CommEncodingType.GraphQL;
    }

    public boolean isProtocolBuffer() {
        return protocolBuffer;
    }

    public void setProtocolBuffer(boolean protocolBuffer) {
        this.protocolBuffer = protocolBuffer;
    }

    public boolean isUTF8Encoded() {
        return utf8Encoded;
    }

    public void setUTF8Encoded(boolean utf8Encoded) {
        this.utf8Encoded = utf8Encoded;
    }

    public void setShortConn(boolean shortConn) {
        this.shortConn = shortConn;
    }

    public boolean isSupportExtention() {
        return supportExtention;
    }

    public void setSupportExtention(boolean supportExtention) {
        this.supportExtention = supportExtention;
    }

    public boolean isNeedRetry() {
        return needRetry;
    }

    public boolean isFromHttp() {
        return fromHttp;
    }

    public long getTimeoutInterval() {
        return timeoutInterval;
    }

    public void setTimeoutInterval(long timeoutInterval) {
        this.timeoutInterval = timeoutInterval;
    }

    public long getInQueueTimeMills() {
        return inQueueTimeMills;
    }

    public void setInQueueTimeMills(long inQueueTimeMills) {
        this.inQueueTimeMills = inQueueTimeMills;
    }

    public String getTraceID() {
        return traceID;
    }

    public void setTraceID(String traceID) {
        this.traceID = traceID;
    }

    public String getTraceIDV2() {
        return traceIDV2;
    }

    public void setTraceIDV2(String traceIDV2) {
        this.traceIDV2 = traceIDV2;
    }

    public String getTripTraceId() {
        return tripTraceId;
    }

    public void setTripTraceId(String tripTraceId) {
        this.tripTraceId = tripTraceId;
    }

    /** The service code of the bean, which names the HTTP service. */
    public String getHttpServiceCode() {
        // Empty string when no bean is set, so this never hands back null for a missing bean.
        return requestBean == null ? "" : requestBean.getRealServiceCode();
    }

    /** The operation of the HTTP service: the bean's class name without its "Request" suffix. */
    public String getHttpOperation() {
        if (requestBean == null) {
            return "";
        }
        String name = requestBean.getClass().getSimpleName();
        // Example: a bean of class FlightSearchRequest gives "FlightSearch", a class named Search
        // keeps its name, and a class named just Request gives an empty string.
        return name.endsWith("Request") ? name.substring(0, name.length() - "Request".length()) : name;
    }

    public CTNetworkControlWrapper getControlTask() {
        return controlTask;
    }

    public void setControlTask(CTNetworkControlWrapper controlTask) {
        this.controlTask = controlTask;
    }

    public Map<String, String> getLogExtInfo() {
        // The live map, not a copy, so a caller's changes show in the entity.
        return logExtInfo;
    }

    public void putExtInfo(String key, String value) {
        logExtInfo.put(key, value);
    }
}
