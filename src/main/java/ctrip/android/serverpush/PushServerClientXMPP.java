/*
 * Holds the push configuration and a per-bizCode listener table, and turns start and reconnect
 * requests into intents that PushServerService handles. init must run before startServerPush or
 * doConnect, which otherwise throw. The live connection is not created here: the service builds it
 * and hands it back through setPushServerConnection. Until then, sending drops the message,
 * isConnected reports false and connectIfNeed does nothing.
 */
package ctrip.android.serverpush;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.concurrent.ConcurrentHashMap;

/**
 * 基于 XMPP 的长连接客户端，通过 PushServerService 建立和重连长连接。
 */
public class PushServerClientXMPP extends PushServerClient {

    private PushServerConfig pushServerConfig;
    private PushServerConnection pushServerConnection;
    private ServerPushLogger serverPushLogger;
    /**
     * Keyed by bizCode. ConcurrentHashMap rejects null keys and values, so registering, removing
     * or looking up with a null bizCode, or registering a null callback, throws
     * NullPointerException.
     */
    private ConcurrentHashMap<String, ServerPushMessageListener> callbackMap = new ConcurrentHashMap<>();


    //预先初始化
    @Override
    public synchronized void init(PushServerConfig config) {
        if (config == null) {
            throw new IllegalArgumentException("Push server configuration can not be initialized with null");
        }

        this.pushServerConfig = config;
    }

    //启动长连接服务，进行初始化连接
    @Override
    public void startServerPush(Context context) {
        checkConfiguration();
        try {
            // The intent uses the configured context, not the method's argument. Any failure to
            // start the service is logged and swallowed, so callers get no signal.
            Intent intent = new Intent(pushServerConfig.context, PushServerService.class);
            intent.setAction(PushServerService.SERVER_PUSH_START_ACTION);
            pushServerConfig.context.startService(intent);
        } catch (Throwable e) {
            Log.e("PushServerClientXMPP", "start push service failed", e);
        }

    }

    //业务调用重新连接
    @Override
    public void doConnect() {
        checkConfiguration();
        try {
            Intent intent = new Intent(pushServerConfig.context, PushServerService.class);
            intent.setAction(PushServerService.SERVER_PUSH_CONNECT_ACTION);
            pushServerConfig.context.startService(intent);
        } catch (Throwable e) {
            Log.e("PushServerClientXMPP", "push service connect request failed", e);
        }

    }

    /**
     * Throws before any intent is built, so calling the start or connect methods ahead of init
     * fails at once instead of reaching a null config.
     */
    private void checkConfiguration() {
        if (pushServerConfig == null) {
            throw new IllegalArgumentException("Push server configuration must be initialized");
        }
    }


    @Override
    public void registerPushServerListener(String bizCode, ServerPushMessageListener callback) {
        callbackMap.put(bizCode, callback);
    }

    @Override
    public void sendMessage(ServerPushMessage message) {
        if (message == null) {
            throw new NullPointerException("message is not null");
        }

        // Copied to a local so a concurrent setPushServerConnection cannot swap it between the
        // null check and the call. With no connection yet, the message is silently dropped.
        PushServerConnection connection = this.pushServerConnection;
        if (connection != null) {
            connection.send(message);
        }
    }

    @Override
    public void removePushServerListener(String bizCode) {

        callbackMap.remove(bizCode);
    }


    @Override
    public ServerPushMessageListener getPushServerListener(String bizCode) {

        return callbackMap.get(bizCode);
    }

    @Override
    public boolean isConnected() {
        PushServerConnection connection = this.pushServerConnection;
        if (connection != null) {
            return connection.isConnected();
        }

        return false;
    }

    @Override
    public void connectIfNeed() {
        PushServerConnection connection = this.pushServerConnection;
        if (connection != null) {
            connection.verify();
        }
    }

    @Override
    public PushServerConfig getPushServerConfig() {
        return pushServerConfig;
    }

    PushServerConnection getPushServerConnection() {
        return pushServerConnection;
    }
    @Override
    public ServerPushLogger getServerPushLogger() {
        return serverPushLogger;
    }
    @Override
    public void setPushServerConnection(PushServerConnection connection) {
        this.pushServerConnection = connection;
    }
    @Override
    public void setServerPushLogger(ServerPushLogger serverPushLogger) {
        this.serverPushLogger = serverPushLogger;
    }
}
