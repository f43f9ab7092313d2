/*
 * Caller terminal data as public fields; isOpenPtrace is a primitive, so a missing key reads as
 * false.
 */
package com.lantalio.faceverify.data.info;

import java.io.Serializable;

/**
 * The caller's terminal info (extra "terminalInfo", JSON).
 */
public class TerminalInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    public boolean isOpenPtrace;
    public String pageTraceId;
    public String uid;
    public String clientId;
    public String vid;
    public String pid;
    public String did;
}
