package ctrip.android.httpv2;

/** Last known state of a request, reported with its metric. */
public enum CTHTTPRequestStatus {
    unknown, send, cancel, success, fail
}
