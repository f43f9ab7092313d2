/*
 * Public, unvalidated fields of the trace-log request; customDataList is held as one string, not a
 * typed list.
 */
package com.lantalio.faceverify.data.info;

import java.io.Serializable;

/**
 * Body of writeTraceLog.
 */
public class PtraceLogRequest implements Serializable {

    private static final long serialVersionUID = 1L;

    public String customDataList;
    public String did;
    public String time;
    public String logTime;
    public String uid;
    public String clientId;
}
