/*
 * Base for the push client, with one process-wide instance. getInstance creates it lazily, as the
 * websocket or the XMPP variant depending on the flag set by setScheme. setScheme must run before
 * the first getInstance call, because the choice is fixed once the instance exists. Subclasses
 * provide setup, connection, a listener registry keyed by biz code, logging and start.
 */
package ctrip.android.serverpush;

import android.content.Context;

public abstract class PushServerClient {
	/**
	 * A listener registered under this biz code receives every message, in addition to the
	 * listener for that message's own code.
	 */
	public static final String SERVER_PUSH_GLOBAL_NOTIFY = "universalBizCode_inner";
	private volatile static PushServerClient serverPushClient;

	/**
	 * 使用websocket
	 */
	private static boolean useWebsocket = false;
	/**
	 * 关闭后台ServerPush日志
	 */
	protected static boolean disableBackgroundLog = true;

	/**
	 * Double-checked locking: the volatile field lets later calls skip the lock, and the second
	 * null check inside the lock stops two threads from both creating an instance.
	 */
	public static PushServerClient getInstance() {
		if (serverPushClient != null)
			return serverPushClient;

		synchronized (PushServerClient.class) {
			if (serverPushClient == null) {
				// 延迟创建
				if (useWebsocket) {
					serverPushClient = new PushServerClientWebsocket();
				} else {
					serverPushClient = new PushServerClientXMPP();
				}
			}
			return serverPushClient;
		}
	}

	public static void setScheme(boolean websocketEnabled, boolean disableBackgroundLog) {
		useWebsocket = websocketEnabled;
		// The field is static, so the new value applies to whichever subclass instance exists.
		PushServerClient.disableBackgroundLog = disableBackgroundLog;
	}

	/**
	 * 初始化
	 * 
	 * @param config
	 */
	public abstract void init(PushServerConfig config);

	public abstract void doConnect();

	/**
	 * 不是由业务发起的主动连接，由框架内部发起的连接
	 */
	public abstract void connectIfNeed();

	/**
	 * 发送消息
	 * 
	 * @param serverPushMessage
	 */
	public abstract void sendMessage(ServerPushMessage serverPushMessage);

	/**
	 * 通信级别的日志回调
	 * 
	 * @param logger
	 */
	public abstract void setServerPushLogger(ServerPushLogger logger);

	/**
	 * 通信级别的日志回调
	 * 
	 * @return
	 */
	public abstract ServerPushLogger getServerPushLogger();

	/**
	 * 注册监听
	 * 
	 * @param bizCode
	 * @param pushServerListener
	 */
	public abstract void registerPushServerListener(String bizCode, ServerPushMessageListener pushServerListener);

	/**
	 * 根据bizCode获取对应的回调
	 * 
	 * @param bizCode
	 * @return
	 */
	public abstract ServerPushMessageListener getPushServerListener(String bizCode);

	/**
	 * 移除监听
	 * 
	 * @param bizCode
	 */
	public abstract void removePushServerListener(String bizCode);

	/**
	 * 连接状态
	 * 
	 * @return
	 */
	public abstract boolean isConnected();

	/**
	 * 设置连接信息
	 * 
	 * @param conn
	 */
	public abstract void setPushServerConnection(PushServerConnection conn);

	/**
	 * 启动通信
	 * 
	 * @param applicationContext
	 */
	public abstract void startServerPush(Context applicationContext);

	public abstract PushServerConfig getPushServerConfig();
}
