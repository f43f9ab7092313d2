package ctrip.android.http;

import android.os.HandlerThread;

/** Looper thread on which the HTTP client's timeout messages run. */
public class CtripHTTPThread extends HandlerThread {
    public CtripHTTPThread(String name) {
        super(name);
    }
}
