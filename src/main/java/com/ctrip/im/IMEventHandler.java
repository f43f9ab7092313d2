/*
 * Callbacks for a connection's life cycle: opening, closing, failure, reconnect scheduling and
 * progress, incoming messages, errors, and named events with string data.
 */
package com.ctrip.im;

import java.util.HashMap;

/**
 * Events IM forwards from the native client.
 */
public interface IMEventHandler {
    void onOpened(IM im, String status, String msg);

    void onClosed(IM im);

    void onFailed(IM im, String status, String msg);

    void onReconnect(IM im, int attempts, int delay, String reason);

    void onReconnecting(IM im);

    void onMessage(IM im, String message);

    void onError(IM im, String status, String error);

    void onEvent(IM im, String name, HashMap<String, String> data);
}
