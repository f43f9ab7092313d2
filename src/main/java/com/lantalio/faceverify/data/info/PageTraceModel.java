/*
 * Flat serializable record of one page-trace event: ids for user, device, page and session,
 * platform and app fields, a text log time beside a numeric timestamp, and free text. It has no
 * behavior; strings default to null and numbers to zero.
 */
package com.lantalio.faceverify.data.info;

import java.io.Serializable;

/**
 * One page-trace record, sent as JSON inside CustomDataModel.customData.
 */
public class PageTraceModel implements Serializable {

    private static final long serialVersionUID = 1L;

    public String customKey;
    public String devOriKey;
    public String business;
    public String osName;
    public String plat;
    public String company;
    public String pageName;
    public String logTime;
    /**
     * Nothing here keeps logTimeStamp in step with the text logTime.
     */
    public long logTimeStamp;
    public int type;
    public String logType;
    public String faceVersion;
    public String desc;
    public String cid;
    public String vid;
    public String pageTraceId;
    public String uid;
    public String pid;
    public String did;
    public String extendKey;
    public String appName;
    public String bundleID;
    public String extend1;
    public String deviceInfo;
}
