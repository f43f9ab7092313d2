package com.ctrip.im;

/**
 * JNI bridge to the native IM client. Every call takes the handle createIM returned; the native
 * side reports back through IM's private on* methods. The library is not part of this build, so
 * the methods have no Java body.
 */
public class IMImpl {
    public static native String version();

    public native long createIM(String id);

    public native void destroyIM(long self);

    public native void setUserInfo(long self, UserInfo userInfo);

    public native void setReconnectAttempts(long self, int reconnectAttempts);

    public native void setReconnectDelay(long self, int reconnectDelay);

    public native void setReconnectDelayMax(long self, int reconnectDelayMax);

    public native void setConnectionOpenTimeout(long self, int connectionOpenTimeout);

    public native void setPingInterval(long self, int pingInterval);

    public native void setPingTimeout(long self, int pingTimeout);

    public native void registerSupportedMessageType(long self, String[] supportedMessageType);

    public native void connect(long self, String host);

    public native void send(long self, String message);

    public native void close(long self);

    public native boolean opened(long self);
}
