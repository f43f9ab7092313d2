/*
 * Wraps a native push-connection client. It creates a native handle through ServerPushImpl, tracks
 * initialization and connection state in Java fields, and passes connection events from its
 * private on-methods to a registered event handler. The intended sequence is initialize, optional
 * configuration, connect, and send once onOpened has set CONNECTED; cleanup ends the sequence and
 * lets initialize run again. Each instance has a random id, which is used both to create the
 * native object and to register its SSL settings with the shared CxxCommunicationManager. The
 * configuration setters, connect and send log an error and return when called out of order.
 */
package com.ctrip.serverpush;

import android.util.Log;

import com.ctrip.socket.BusinessConfig;
import com.ctrip.socket.CxxCommunicationManager;

import java.util.HashMap;
import java.util.UUID;

import javax.net.ssl.SSLContext;

/**
 * serverpush实例
 */

public class ServerPush {
    /**
     * Both states are tracked only on the Java side. netStatus moves in connect, close, cleanup and the
     * onOpened, onClosed and onReconnect callbacks.
     */
    NetStatus netStatus = NetStatus.DISCONNECTED;
    /**
     * Becomes INITIALIZED in initialize and goes back to NOT_INITIALIZED in cleanup; the
     * configuration setters, connect and opened return early unless it is INITIALIZED.
     */
    JNIStatus jNIStatus = JNIStatus.NOT_INITIALIZED;

    private ServerPushEventHandler handler;
    private ServerPushImpl impl;

    /**
     * Handle returned by createServerPush; it is passed to every impl and native call and is set
     * back to 0 by cleanup.
     */
    private long self;

    /**
     * Unique per instance; it names both the native object and the business config registered by
     * setSSLContext.
     */
    private final String id;

    /**
     * 创建ServerPush实例
     */
    public ServerPush() {
        Log.d("ServerPush", "[Wrap] ServerPush: 创建ServerPush对象");
        impl = new ServerPushImpl();
        // Called only for its side effect, and the result is discarded.
        CxxCommunicationManager.getInstance();
        // Produces "ServerPush-" followed by the 36-character text form of a random UUID.
        id = "ServerPush-" + UUID.randomUUID().toString();
        Log.d("ServerPush", String.format("[Wrap] ServerPush: id = %s", id));
    }

    /**
     * 获取ServerPush SDK版本号
     *
     * @return  版本号
     */
    public static String version() {
        return ServerPushImpl.version();
    }

    /**
     * 设置事件接收句柄，消息和事件会回调到该句柄。
     *
     * @param handler 事件接收句柄
     */
    public void setEventHandler(ServerPushEventHandler handler) {
        this.handler = handler;
    }

    /**
     * 初始化JNI组件。除setSSLContext之外的大部分方法需要在JNI组件初始化完毕后才可使用。
     */
    public void initialize() {
        Log.d("ServerPush", "[Wrap] initialize: 初始化JNI组件");
        // A second initialize without a cleanup in between is ignored, so an instance holds at
        // most one native handle at a time.
        if (jNIStatus != JNIStatus.NOT_INITIALIZED) {
            Log.e("ServerPush", "[Wrap] initialize: jNIStatus != JNIStatus.NOT_INITIALIZED");
            return;
        }

        // cleanup nulls impl, so it is recreated here when the instance is initialized again.
        if (impl == null) {
            impl = new ServerPushImpl();
        }
        self = impl.createServerPush(id);
        init(self);

        jNIStatus = JNIStatus.INITIALIZED;
    }

    /**
     * 清除JNI组件并释放资源。
     */
    public void cleanup() {
        Log.d("ServerPush", "[Wrap] cleanup: 清除JNI组件");
        if (jNIStatus != JNIStatus.INITIALIZED) {
            Log.e("ServerPush", "[Wrap] cleanup: jNIStatus != JNIStatus.INITIALIZED");
            return;
        }

        if (impl == null) {
            Log.e("ServerPush", "[Wrap] cleanup: impl == null");
            return;
        }
        // The native object is destroyed, then clean runs, and only then is self zeroed, so both
        // calls receive the handle that initialize produced.
        impl.destroyServerPush(self);

        clean(self);
        self = 0;
        impl = null;

        // Removes the business config that setSSLContext registered under this id.
        CxxCommunicationManager.getInstance().removeBusiness(id);

        // Both states are reset, so the instance can be initialized and connected again.
        netStatus = NetStatus.DISCONNECTED;
        jNIStatus = JNIStatus.NOT_INITIALIZED;
    }

    /**
     * 配置链接上下文信息。
     *
     * @param info 业务逻辑用户信息
     */
    public void setUserInfo(UserInfo info) {
        if (jNIStatus != JNIStatus.INITIALIZED) {
            Log.e("ServerPush", "[Wrap] setUserInfo: jNIStatus != JNIStatus.INITIALIZED");
            return;
        }

        impl.setUserInfo(self, info);
    }

    /**
     * 配置ssl认证。
     *
     * @param ctx ssl上下文信息
     */
    public void setSSLContext(SSLContext ctx) {
        // Needs no native handle, so it can be called before initialize; the config uses this
        // instance's id as its biz type.
        BusinessConfig config = new BusinessConfig.Builder()
                .setBizType(id)
                .setSSLContext(ctx)
                .build();
        CxxCommunicationManager.getInstance().addBusiness(config);
    }

    /**
     * 配置重连的最大尝试次数。
     *
     * @param attempts 重连的最大尝试次数
     */
    public void setReconnectAttempts(int attempts) {
        if (jNIStatus != JNIStatus.INITIALIZED) {
            Log.e("ServerPush", "[Wrap] setReconnectAttempts: jNIStatus != JNIStatus.INITIALIZED");
            return;
        }

        impl.setReconnectAttempts(self, attempts);
    }

    /**
     * 配置重连延迟的初始时间。
     *
     * @param delay 重连延迟
     */
    public void setReconnectDelay(int delay) {
        if (jNIStatus != JNIStatus.INITIALIZED) {
            Log.e("ServerPush", "[Wrap] setReconnectDelay: jNIStatus != JNIStatus.INITIALIZED");
            return;
        }

        impl.setReconnectDelay(self, delay);
    }

    /**
     * 配置重连延迟时间的最大值。
     *
     * @param delayMax 重连延迟最大值
     */
    public void setReconnectDelayMax(int delayMax) {
        if (jNIStatus != JNIStatus.INITIALIZED) {
            Log.e("ServerPush", "[Wrap] setReconnectDelayMax: jNIStatus != JNIStatus.INITIALIZED");
            return;
        }

        impl.setReconnectDelayMax(self, delayMax);
    }

    /**
     * 配置建立连接超时时间。
     *
     * @param timeout 超时时间
     */
    public void setConnectionOpenTimeout(int timeout) {
        if (jNIStatus != JNIStatus.INITIALIZED) {
            Log.e("ServerPush", "[Wrap] setConnectionOpenTimeout: jNIStatus != JNIStatus.INITIALIZED");
            return;
        }

        impl.setConnectionOpenTimeout(self, timeout);
    }

    /**
     * 配置ping心跳包间隔。
     *
     * @param interval 心跳包间隔
     */
    public void setPingInterval(int interval) {
        if (jNIStatus != JNIStatus.INITIALIZED) {
            Log.e("ServerPush", "[Wrap] setPingInterval: jNIStatus != JNIStatus.INITIALIZED");
            return;
        }

        impl.setPingInterval(self, interval);
    }

    /**
     * 配置ping的超时时间。
     *
     * @param timeout ping的超时时间
     */
    public void setPingTimeout(int timeout) {
        if (jNIStatus != JNIStatus.INITIALIZED) {
            Log.e("ServerPush", "[Wrap] setPingTimeout: jNIStatus != JNIStatus.INITIALIZED");
            return;
        }

        impl.setPingTimeout(self, timeout);
    }

    /**
     * 打开连接。
     *
     * @param url 接入点地址
     */
    public void connect(String url) {
        Log.d("ServerPush", "[Wrap] connect");
        if (jNIStatus != JNIStatus.INITIALIZED) {
            Log.e("ServerPush", "[Wrap] connect: jNIStatus != JNIStatus.INITIALIZED");
            return;
        }
        // Only a DISCONNECTED instance may connect; while CONNECTING or CONNECTED the call is
        // dropped.
        if (netStatus != NetStatus.DISCONNECTED) {
            Log.e("ServerPush", "[Wrap] connect: netStatus != NetStatus.DISCONNECTED");
            return;
        }
        Log.d("ServerPush", String.format("[Wrap] connect: %s --> NetStatus.CONNECTING", netStatus));
        // The state changes before the native call, and only onOpened moves it on to CONNECTED.
        netStatus = NetStatus.CONNECTING;

        impl.connect(self, url);
    }

    /**
     * 向连接的对端Server节点发送数据
     *
     * @param msg 待发送的数据
     */
    public void send(String msg) {
        Log.d("ServerPush", "[Wrap] send");
        // Sending checks netStatus alone, so a message sent before onOpened or after a reconnect
        // event is dropped with a log.
        if (netStatus != NetStatus.CONNECTED) {
            Log.e("ServerPush", "[Wrap] send: netStatus != NetStatus.CONNECTED");
            return;
        }

        impl.send(self, msg);
    }

    /**
     * 关闭当前长连接
     */
    public void close() {
        // Checks impl, not jNIStatus, so it returns early only after cleanup has nulled impl.
        if (impl ==  null) {
            Log.e("ServerPush", "[Wrap] close: impl == null");
            return;
        }

        Log.d("ServerPush", "[Wrap] close");
        impl.close(self);
        Log.d("ServerPush", String.format("[Wrap] close: %s --> NetStatus.DISCONNECTED", netStatus.toString()));
        // Marks the connection DISCONNECTED straight away instead of waiting for onClosed, so
        // connect is accepted again immediately.
        netStatus = NetStatus.DISCONNECTED;
    }

    /**
     * 检测当前连接是否处于可用状态
     */
    public boolean opened() {
        if (jNIStatus != JNIStatus.INITIALIZED) {
            Log.e("ServerPush", "jNIStatus != JNIStatus.INITIALIZED");
            return false;
        }

        // Asks the native side for its state instead of reading netStatus.
        return impl.opened(this.self);
    }

    /**
     * 连接上下文回调
     */
    private void onOpened() {
        System.out.println("[Wrap] 打开连接成功");

        Log.d("ServerPush", String.format("[Wrap] onOpened: %s --> NetStatus.CONNECTED", netStatus.toString()));
        // This is the only place that sets CONNECTED, which send requires.
        netStatus = NetStatus.CONNECTED;

        // Until setEventHandler is called, events are only logged.
        if (handler != null) {
            handler.onOpened(this);
        }
    }

    /**
     * 连接上下文回调
     */
    private void onClosed() {
        System.out.println("[Wrap] 连接已关闭");

        Log.d("ServerPush", String.format("[Wrap] onClosed: %s --> NetStatus.DISCONNECTED", netStatus.toString()));
        netStatus = NetStatus.DISCONNECTED;

        if (handler != null) {
            handler.onClosed(this);
        }
    }

    /**
     * 重连事件
     *
     * @param made 重试次数
     * @param delay 下次重试间隔时间
     * @param reason 重连的错误信息
     */
    private void onReconnect(int made, int delay, String reason) {
        Log.d("ServerPush", String.format("[Wrap] 准备重连: made:%d, delay:%d, reason:%s", made, delay, reason));
        Log.d("ServerPush", String.format("[Wrap] onReconnect: %s --> NetStatus.DISCONNECTED", netStatus.toString()));
        // A pending reconnect sets the state back to DISCONNECTED, so send refuses messages until
        // the next onOpened.
        netStatus = NetStatus.DISCONNECTED;

        if (handler != null) {
            handler.onReconnect(this, made, delay, reason);
        }
    }

    /**
     * 正在重连事件
     */
    private void onReconnecting() {
        Log.d("ServerPush", "[Wrap] 正在重连");

        // Unlike onReconnect, this event leaves netStatus unchanged.
        if (handler != null) {
            handler.onReconnecting(this);
        }
    }

    /**
     * 收到业务逻辑上下文消息
     *
     * @param bizCode 业务代码
     * @param data 消息传输的数据
     */
    private void onMessage(String bizCode, String data) {
        Log.d("ServerPush", String.format("[Wrap] 收到消息: bizCode:%s, data:%s", bizCode, data));

        if (handler != null) {
            handler.onMessage(this, bizCode, data);
        }
    }

    /**
     * 发生异常
     */
    private void onError(String error) {
        Log.d("ServerPush", String.format("[Wrap] 收到异常消息: error:%s", error));

        if (handler != null) {
            handler.onError(this, error);
        }
    }

    /**
     * 接收到上报点
     */
    private void onEvent(String name, HashMap<String, String> attrs) {
        Log.d("ServerPush", String.format("[Wrap] 收到埋点数据: name:%s", name));

        if (handler != null) {
            handler.onEvent(this, name, attrs);
        }
    }

    /**
     * Both take the handle from createServerPush; init runs right after it is created and clean
     * runs after destroyServerPush, before the handle is zeroed.
     */
    private native boolean init(long self);
    private native boolean clean(long self);

    public enum NetStatus {
        DISCONNECTED,
        CONNECTING,
        CONNECTED,
        DISCONNECTING
    }

    public enum JNIStatus {
        NOT_INITIALIZED,
        INITIALIZED
    }
}
