package ctrip.business.comm;

/** The SOTP thread pools whose load is reported. */
public enum ThreadPoolTypeEnum {
    SOTP_SEND_NEW, SOTP_RESPONSE_HANDLE, SOTP_RESPONSE_HANDLE_v3
}
