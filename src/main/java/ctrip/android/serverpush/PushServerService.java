/*
 * Service that owns the live push connection. A start intent builds a new connection from the
 * client's config, registers it with the client and connects it off the calling thread. A connect
 * intent asks the existing connection to reconnect. Each incoming message goes to the listener
 * registered for its bizCode, then to the universal listener, then to the logger.
 */
package ctrip.android.serverpush;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import java.util.HashMap;

public class PushServerService extends Service{
    public static final String SERVER_PUSH_START_ACTION = "SERVER_PUSH_START_ACTION";
    public static final String SERVER_PUSH_CONNECT_ACTION = "SERVER_PUSH_CONNECT_ACTION";
    private PushServerConnection pushServerConnection;
    private boolean isAliveStrategyRegistered = false;



    @Override
    public IBinder onBind(Intent intent) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public void onCreate() {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        if(intent != null && SERVER_PUSH_START_ACTION.equals(intent.getAction())) {
            pushServerConnection = new PushServerConnection(PushServerClient.getInstance().getPushServerConfig());
            pushServerConnection.setMessageReceive(new PushServerConnection.MessageReceive() {
                @Override
                public void notify(ServerPushMessage message) {
                    notifyMessageReceive(message);
                }
            });
            PushServerClient.getInstance().setPushServerConnection(pushServerConnection);
            // The flag is set before the async task runs, so the keep-alive strategy is registered
            // once per service instance even if start arrives again. Later starts still replace
            // the connection.
            final boolean registerAliveStrategy = !isAliveStrategyRegistered;
            isAliveStrategyRegistered = true;
            ConnectionExcuteService.instance.runOn(new Runnable() {
                @Override
                public void run() {
                    // The runnable reads the field when it runs, so if another start replaced the
                    // connection in between, the newer one is connected.
                    pushServerConnection.connect();
                    //启动alive机制
                    if (registerAliveStrategy) {
                        new PushServerAliveStrategy().register(PushServerService.this.getApplicationContext(), pushServerConnection);
                    }
                }
            });

        }else if(intent != null && SERVER_PUSH_CONNECT_ACTION.equals(intent.getAction())) {
            // A connect request before any start is ignored, since there is no connection to
            // reconnect.
            if(pushServerConnection != null){
                ConnectionExcuteService.instance.runOn(new Runnable() {
                    @Override
                    public void run() {
                        pushServerConnection.reconnect();
                    }
                });
            }
        }

        // Not sticky: if the process is killed, the system does not recreate the service until a
        // new intent arrives.
        return START_NOT_STICKY;
    }

    private void notifyMessageReceive(ServerPushMessage message){
        // Both the bizCode listener and the universal listener receive each message. A null
        // bizCode makes the ConcurrentHashMap lookup throw.
        ServerPushMessageListener listener = PushServerClient.getInstance().getPushServerListener(message.bizCode);
        if(listener != null) {
            listener.onReceiveMessage(message);
        }

        ServerPushMessageListener universalListener = PushServerClient.getInstance().getPushServerListener("universalBizCode_inner");
        if(universalListener != null) {
            universalListener.onReceiveMessage(message);
        }

        if(PushServerClient.getInstance().getServerPushLogger() != null) {
            PushServerClient.getInstance().getServerPushLogger().logCat("serverpush", message.messageData);
            HashMap info = new HashMap();
            info.put("bizcode", message.bizCode);
            info.put("message", message.messageData);
            info.put("type", "xmpp");
            PushServerClient.getInstance().getServerPushLogger().logTrace("o_serverpush_receive_message", info);
        }
    }
}
