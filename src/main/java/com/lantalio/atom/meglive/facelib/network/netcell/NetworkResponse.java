package com.lantalio.atom.meglive.facelib.network.netcell;

/**
 * One finished request: its key, the body text and the HTTP code (0 when it failed).
 */
public class NetworkResponse {
    public String key;
    public String result;
    public int code;
}
