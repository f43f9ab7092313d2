/*
 * Push client built on the ServerPush websocket library. The constructor creates and initialises
 * ServerPush with this object as its event handler. init sets user info, the SSL context and the
 * timeout and reconnect settings from the config, and startServerPush opens the wss connection and
 * subscribes to foreground and background changes. Events come back through the handler methods,
 * which pass messages to listeners by biz code and record trace tags. The flags isFirstStarting,
 * isReconnecting and isBackground are shared across these callbacks and decide which
 * connection-status events are logged.
 */
package ctrip.android.serverpush;

import android.app.Application;
import android.content.Context;

import com.ctrip.serverpush.ServerPush;
import com.ctrip.serverpush.ServerPushEventHandler;
import com.ctrip.serverpush.UserInfo;
import com.ctrip.socket.SSLContextProvider;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class PushServerClientWebsocket extends PushServerClient implements ServerPushEventHandler {
    /**
     * Values written to the status tag of connection-status traces.
     */
    private final static String STATUS_ERROR = "Error";
    private final static String STATUS_CONNECTING = "Connecting";
    private final static String STATUS_RECONNECTING = "Reconnecting";
    private final static String STATUS_SUCCESS = "Success";

    private PushServerConfig pushServerConfig;
    private ServerPushLogger serverPushLogger;
    private ServerPush serverPush;
    /**
     * Updated only by the lifecycle listener added in register. It starts as false, so activity
     * before the first background change is reported as foreground.
     */
    boolean isBackground = false;
    private boolean isReconnecting = false;
    /**
     * True from each start until the first open or reconnect callback, which is then tagged as the
     * first time.
     */
    private boolean isFirstStarting = true;
    private long startConnectingTimestamp = 0;
    private boolean isListenerRegistered = false;
    /**
     * Holds one listener per biz code; ConcurrentHashMap rejects null keys and values with an
     * exception.
     */
    private ConcurrentHashMap<String, ServerPushMessageListener> callbackMap;

    public PushServerClientWebsocket() {
        callbackMap = new ConcurrentHashMap<>();
        serverPush = new ServerPush();
        serverPush.initialize();
        serverPush.setEventHandler(this);
    }

    @Override
    public void init(PushServerConfig config) {
        if (serverPush == null) {
            logError("init: serverPush == null");
            return;
        }

        // The config must be set before startServerPush, which returns early when it is null.
        pushServerConfig = config;

		UserInfo userInfo = new UserInfo();
        userInfo.acid = pushServerConfig.clientId;
		userInfo.resource = pushServerConfig.getResource();
        userInfo.type = "SERVERPUSH";
        System.out.println("[WSK]: ServerPush clientId = " + userInfo.acid);
        serverPush.setUserInfo(userInfo);
        try {
            // A failure to build the SSL context is only logged; setup continues with the
            // remaining settings.
            serverPush.setSSLContext(SSLContextProvider.createDefaultSSLContext());
        } catch (Exception e) {
            logError("init: " + e);
        }
        // websocket参数
        serverPush.setConnectionOpenTimeout(10 * 1000);
        // All values are in milliseconds: 10 s to open, a ping every 30 s and a 30 s ping timeout.
        serverPush.setPingInterval(30 * 1000);
        serverPush.setPingTimeout(30 * 1000);
        // 重连参数
        serverPush.setReconnectDelay(100);
        // The reconnect delay ranges from 100 ms to 15 s, and -1 is passed as the attempt count.
        serverPush.setReconnectDelayMax(15 * 1000);
        serverPush.setReconnectAttempts(-1);
    }

    @Override
    public void doConnect() {

    }

    @Override
    public void connectIfNeed() {

    }

    @Override
    public void sendMessage(ServerPushMessage serverPushMessage) {
        Map<String, String> tags = new HashMap<>();
        tags.put("bizcode", serverPushMessage.bizCode);
        tags.put("message", serverPushMessage.messageData);
        tags.put("type", "websocket");
        logTrace("o_serverpush_send_message", tags);
    }

    @Override
    public void setServerPushLogger(ServerPushLogger logger) {
        serverPushLogger = logger;
    }

    @Override
    public ServerPushLogger getServerPushLogger() {
        return serverPushLogger;
    }

    @Override
    public void registerPushServerListener(String bizCode, ServerPushMessageListener pushServerListener) {
        // Replaces any listener already held for this biz code.
        callbackMap.put(bizCode, pushServerListener);
    }

    @Override
    public ServerPushMessageListener getPushServerListener(String bizCode) {
        return callbackMap.get(bizCode);
    }

    @Override
    public void removePushServerListener(String bizCode) {
        callbackMap.remove(bizCode);
    }

    @Override
    public boolean isConnected() {
        if (serverPush == null) {
            return false;
        }
        return serverPush.opened();
    }

    @Override
    public void setPushServerConnection(PushServerConnection conn) {

    }

    @Override
    public void startServerPush(Context applicationContext) {
        System.out.println("[WSK]: ServerPush startServerPush");
        if (serverPush == null) {
            logError("startServerPush: serverPush == null");
            return;
        }

        if (pushServerConfig == null) {
            logError("startServerPush: pushServerConfig == null");
            return;
        }

        // Each start resets the flags, so the next open or reconnect callback is logged as the
        // first time.
        isFirstStarting = true;
        isReconnecting = false;

        Map<String, String> tags = new HashMap<>();
        tags.put("type", "websocket");
        tags.put("status", STATUS_CONNECTING);
        tags.put("is_background", isBackground ? "1" : "0");
        logTrace("o_serverpush_connection_status", tags);
        
		String uri = "wss://" + pushServerConfig.getWebsocketHost() + "/ws-" + "xmpp";
        System.out.println("[WSK]: ServerPush uri = " + uri);

        // The timestamp is taken right before connect, so the logged elapsed time covers only the
        // connection attempt.
        startConnectingTimestamp = System.currentTimeMillis();
        serverPush.connect(uri);

        // register runs on every start but adds the lifecycle listener only once. The context must
        // be an Application, because register casts it.
        register(applicationContext);
    }

    @Override
    public PushServerConfig getPushServerConfig() {
        return pushServerConfig;
    }

    // ServerPushEventHandler implementations

    @Override
    public void onOpened(ServerPush serverPush) {
        System.out.println("[WSK]: ServerPush 打开成功");

        int isFirstTime = 0;
        long duration = 0;
        // An open ends the current reconnect round, so the next onReconnect is logged again.
        isReconnecting = false;
        if (isFirstStarting) {
            isFirstStarting = false;
            isFirstTime = 1;
            // Only the first open after a start measures its duration; later opens report an
            // elapsed time of 0.
            duration = System.currentTimeMillis() - startConnectingTimestamp;
        }

        // 关闭后台ServerPush，且当前APP是后台状态，则不需要监控后台打开成功
        if (disableBackgroundLog && (isFirstTime == 0) && isBackground) {
            return;
        }

        Map<String, String> tags = new HashMap<>();
        tags.put("type", "websocket");
        tags.put("status", STATUS_SUCCESS);
        tags.put("is_first_time", isFirstTime == 1 ? "1" : "0");
        tags.put("elapsed", String.valueOf(duration));
        tags.put("is_background", isBackground ? "1" : "0");
        logTrace("o_serverpush_connection_status", tags);
    }

    @Override
    public void onClosed(ServerPush serverPush) {
        System.out.println("[WSK]: ServerPush 已经关闭");
    }

    @Override
    public void onReconnect(ServerPush serverPush, int made, int delay, String reason) {
        System.out.println("[WSK]: ServerPush 准备重连: made:" + made + ", delay:" + delay + ", reason:" + reason);
        boolean shouldLog = false;
        int isFirstTime = 0;

        // The first callback after a start uses up isFirstStarting. If that callback is a
        // reconnect, it logs with is_first_time 1, and the later open is not tagged first and
        // reports an elapsed time of 0. Further reconnects log nothing until onOpened clears
        // isReconnecting; the next failure then logs with 0, unless the app is in the background
        // with background logging disabled.
        if (isFirstStarting) {
            isFirstStarting = false;
            shouldLog = true;
            isFirstTime = 1;
        } else if (!isReconnecting && (!disableBackgroundLog || !isBackground)) {
            // 每轮重连只在第一次打日志；关闭后台ServerPush日志时，后台状态不打
            shouldLog = true;
        }
        isReconnecting = true;

        if (shouldLog) {
            Map<String, String> tags = new HashMap<>();
            tags.put("type", "websocket");
            tags.put("status", STATUS_RECONNECTING);
            tags.put("is_first_time", isFirstTime == 1 ? "1" : "0");
            tags.put("message", reason);
            tags.put("is_background", isBackground ? "1" : "0");
            logTrace("o_serverpush_connection_status", tags);
        }
    }

    @Override
    public void onReconnecting(ServerPush serverPush) {
        System.out.println("[WSK]: ServerPush 正在重连");
    }

    @Override
    public void onMessage(ServerPush serverPush, String bizCode, String data) {
        System.out.println("[WSK]: ServerPush 收到消息: bizCode:" + bizCode + ", data:" + data);

        // 构建ServerPush Message
        ServerPushMessage serverPushMessage = new ServerPushMessage();
        serverPushMessage.bizCode = bizCode;
        serverPushMessage.messageData = data;

        // 回调
        ServerPushMessageListener serverPushListener = getPushServerListener(serverPushMessage.bizCode);
        if (serverPushListener != null) {
            serverPushListener.onReceiveMessage(serverPushMessage);
        }

        ServerPushMessageListener serverPushListenerOfGlobal = getPushServerListener(SERVER_PUSH_GLOBAL_NOTIFY);
        if (serverPushListenerOfGlobal != null) {
            serverPushListenerOfGlobal.onReceiveMessage(serverPushMessage);
        }

        Map<String, String> tags = new HashMap<>();
        tags.put("bizcode", serverPushMessage.bizCode);
        tags.put("message", serverPushMessage.messageData);
        tags.put("type", "websocket");
        tags.put("is_background", isBackground ? "1" : "0");
        logTrace("o_serverpush_receive_message", tags);
    }

    @Override
    public void onError(ServerPush serverPush, String error) {
        System.out.println("[WSK]: ServerPush 收到异常消息: error:" + error);
        logError("onError: " + error);
    }

    @Override
    public void onEvent(ServerPush serverPush, String eventName, HashMap<String, String> eventInfo) {
        // Library events are passed on as metrics with a value of 1.0, using the event info as
        // tags.
        logMetric(eventName, eventInfo);
    }

    /**
     * Errors are reported as connection-status traces with status Error, not as a separate event.
     */
    void logError(String errorMsg) {
        Map<String, String> tags = new HashMap<>();
        tags.put("type", "websocket");
        tags.put("status", STATUS_ERROR);
        tags.put("message", errorMsg);
        tags.put("is_background", isBackground ? "1" : "0");
        logTrace("o_serverpush_connection_status", tags);
    }

    /**
     * With no logger set, traces and metrics are dropped without any notice.
     */
    void logTrace(String traceEventName, Map<String, String> tags) {
        if (getServerPushLogger() != null) {
            getServerPushLogger().logTrace(traceEventName, tags);
        }
    }

    void logMetric(String metricName, Map<String, String> tags) {
        if (getServerPushLogger() != null) {
            getServerPushLogger().logMetric(metricName, 1.0, tags);
        }
    }

    void register(Context context) {
        // The guard flag means repeated starts add only one lifecycle listener in total.
        if (isListenerRegistered) {
            return;
        }
        isListenerRegistered = true;
        ApplicationState.init((Application) context).addListener(new ApplicationState.Listener() {
            @Override
            public void onBecameForeground() {
                isBackground = false;
            }

            @Override
            public void onBecameBackground() {
                isBackground = true;
            }
        });
    }
}
