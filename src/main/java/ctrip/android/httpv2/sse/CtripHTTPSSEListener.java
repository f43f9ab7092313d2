package ctrip.android.httpv2.sse;

/** Receives the stages of a server-sent-events stream. */
public interface CtripHTTPSSEListener {
    void onOpen(CtripHTTPSSEResponse response);

    void onEvent(CtripHTTPSSEResponse response);

    void onClosed(CtripHTTPSSEResponse response);

    void onFailure(CtripHTTPSSEResponse response);
}
