package com.ctrip.serverpush;

/**
 * JNI bridge to the native server push client. Every call takes the handle createServerPush
 * returned; the native side reports back through ServerPush's private on* methods. The library is
 * not part of this build, so the methods have no Java body.
 */
public class ServerPushImpl {
    public static native String version();

    public native long createServerPush(String id);

    public native void destroyServerPush(long self);

    public native void setUserInfo(long self, UserInfo info);

    public native void setReconnectAttempts(long self, int attempts);

    public native void setReconnectDelay(long self, int delay);

    public native void setReconnectDelayMax(long self, int delayMax);

    public native void setConnectionOpenTimeout(long self, int timeout);

    public native void setPingInterval(long self, int interval);

    public native void setPingTimeout(long self, int timeout);

    public native void connect(long self, String url);

    public native void send(long self, String msg);

    public native void close(long self);

    public native boolean opened(long self);
}
