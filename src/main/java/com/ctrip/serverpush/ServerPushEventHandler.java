/*
 * Callback contract for a ServerPush instance: each method receives the instance that raised the
 * event, and onReconnect also carries the attempt count, the next delay and the reason.
 */
package com.ctrip.serverpush;

import java.util.HashMap;

/**
 * 处理消息的业务逻辑。SDK接收到消息或者connect有变化等，通过传入的handler，把
 * 所有业务逻辑传给到您的业务逻辑进行处理。
 */
public interface ServerPushEventHandler {
    void onOpened(ServerPush client);
    void onClosed(ServerPush client);
    void onReconnect(ServerPush client, int made, int delay, String reason);
    void onReconnecting(ServerPush client);
    void onMessage(ServerPush client, String bizCode, String data);
    void onError(ServerPush client, String error);
    void onEvent(ServerPush client, String name, HashMap<String, String> attrs);
}
