/*
 * Serializable bean with a getter and setter for each of its five text fields: payment token, user
 * id, key, custom data and page trace id.
 */
package com.lantalio.faceverify.data.info;

import java.io.Serializable;

/**
 * One entry of PtraceLogRequest.customDataList.
 */
public class CustomDataModel implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * No constructor sets these, so every field stays null until its setter is called.
     */
    private String payToken;
    private String uid;
    private String key;
    private String customData;
    private String pageTraceId;

    public String getPayToken() {
        return payToken;
    }

    public void setPayToken(String payToken) {
        this.payToken = payToken;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getCustomData() {
        return customData;
    }

    public void setCustomData(String customData) {
        this.customData = customData;
    }

    public String getPageTraceId() {
        return pageTraceId;
    }

    public void setPageTraceId(String pageTraceId) {
        this.pageTraceId = pageTraceId;
    }
}
