/*
 * Java wrapper around a native IM connection. Each public method other than the constructor,
 * version() and opened() is queued on one single-thread executor, so the calls run one at a time
 * in the order they were made. The expected order is setEventHandler, initialize, the
 * configuration setters and setSSLContext, then connect, send once connected, close and finally
 * cleanup. The native side is reached through impl with the handle kept in self. It reports back
 * through the private on* methods, which move netStatus between DISCONNECTED, CONNECTING and
 * CONNECTED and forward each event to the registered IMEventHandler.
 */
package com.ctrip.im;

import android.util.Log;

import com.ctrip.socket.BusinessConfig;
import com.ctrip.socket.CxxCommunicationManager;
import com.ctrip.socket.SSLContextHelper;

import java.util.HashMap;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.SSLContext;

public class IM {

    /**
     * Tasks run strictly in submission order, so a setter queued right after initialize() already
     * sees INITIALIZED when it runs, and callers need not wait.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    public enum JNIStatus {
        NOT_INITIALIZED,
        INITIALIZED
    }

    public enum NetStatus {
        DISCONNECTED,
        CONNECTING,
        CONNECTED,
        DISCONNECTING
    }

    /**
     * Native hooks given the handle from impl.createIM: initialize() calls init after creating the
     * handle, and cleanup() calls clean after impl.destroyIM.
     */
    private native boolean init(long contextPointer);

    private native boolean clean(long contextPointer);

    // 用于标识这个IM对象，通过SSLContextHelper绑定SSLContext。
    private final String id;

    /**
     * cleanup() sets this to null, and close() and cleanup() test for that before touching it.
     */
    private IMImpl impl;
    private IMEventHandler handler;
    /**
     * Native handle returned by impl.createIM(id) and passed to every impl call; cleanup() resets
     * it to 0.
     */
    private long self;

    // 连接状态。
    private NetStatus netStatus = NetStatus.DISCONNECTED;
    // JNI 组件的状态，由 initialize() 和 cleanup() 切换。
    private volatile JNIStatus jNIStatus = JNIStatus.NOT_INITIALIZED;

    /**
     * Each instance gets its own id, "IM-" followed by a random 36-character UUID, so several IM
     * objects keep separate business entries in CxxCommunicationManager.
     */
    public IM() {
        Log.d("IM", "[Wrap] 创建IM对象");
        this.impl = new IMImpl();
        CxxCommunicationManager.getInstance();
        id = "IM-" + UUID.randomUUID().toString();
        Log.d("IM", String.format("[Wrap] id = %s", id));
    }

    /**
     * Static delegation, so it needs no handle and works before initialize().
     */
    public static String version() {
        return IMImpl.version();
    }

    public void setEventHandler(IMEventHandler eventHandler) {
        // The handler is assigned on the executor, so callbacks that arrive before this task has
        // run find null and are skipped.
        executor.execute(() -> {
            this.handler = eventHandler;
        });
    }

    /* -- 初始化和生命周期 -- */

    public void initialize() {
        // Runs only from NOT_INITIALIZED; a repeated call logs and returns. jNIStatus flips last,
        // after the handle exists, init has run and the default SSLContext is bound to id.
        executor.execute(() -> {
            Log.d("IM", "[Wrap] initialize: 初始化JNI组件");
            if (jNIStatus != JNIStatus.NOT_INITIALIZED) {
                Log.e("IM", "[Wrap] initialize: jNIStatus != JNIStatus.NOT_INITIALIZED");
                return;
            }
            self = impl.createIM(id);
            init(self);
            SSLContextHelper.setDefaultSSLContext(id);
            jNIStatus = JNIStatus.INITIALIZED;
        });
    }

    /**
     * IM 对象生命周期结束。
     */
    public void cleanup() {
        // Only from INITIALIZED with impl present; otherwise it logs and does nothing.
        executor.execute(() -> {
            Log.d("IM", "[Wrap] cleanup: 清除JNI组件");
            if (jNIStatus != JNIStatus.INITIALIZED) {
                Log.e("IM", "[Wrap] cleanup: jNIStatus != JNIStatus.INITIALIZED");
                return;
            }
            if (impl == null) {
                Log.e("IM", "[Wrap] cleanup: impl == null");
                return;
            }
            // Uses the same monitor as opened(), so opened() sees either the state from before
            // this teardown or the state after it.
            synchronized (this) {
                impl.destroyIM(self);
                clean(self);
                self = 0;
                impl = null;
                // Drops the BusinessConfig that setSSLContext registered under the same id.
                CxxCommunicationManager.getInstance().removeBusiness(id);
                netStatus = NetStatus.DISCONNECTED;
                jNIStatus = JNIStatus.NOT_INITIALIZED;
            }
        });
    }

    /* -- 连接前准备阶段的接口 -- */

    public void setUserInfo(UserInfo userInfo) {
        executor.execute(() -> {
            // Like every configuration setter below, the value goes to the native side unchanged;
            // before initialize() or after cleanup() it is logged and dropped.
            if (jNIStatus != JNIStatus.INITIALIZED) {
                Log.e("IM", "[Wrap] setUserInfo: jNIStatus != JNIStatus.INITIALIZED");
                return;
            }
            impl.setUserInfo(self, userInfo);
        });
    }

    // 以 id 为业务类型注册 SSLContext。
    public void setSSLContext(SSLContext sslContext) {
        // Unlike the other setters this does not check jNIStatus. It registers a BusinessConfig
        // keyed by id directly with CxxCommunicationManager, and cleanup() removes that key.
        executor.execute(() -> {
            if (sslContext == null) {
                Log.e("IM", "[Wrap] setSSLContext: sslContext is null");
                return;
            }
            BusinessConfig businessConfig = new BusinessConfig.Builder()
                    .setBizType(id)
                    .setSSLContext(sslContext)
                    .build();
            CxxCommunicationManager.getInstance().addBusiness(businessConfig);
        });
    }

    public void setReconnectAttempts(int reconnectAttempts) {
        executor.execute(() -> {
            if (jNIStatus != JNIStatus.INITIALIZED) {
                Log.e("IM", "[Wrap] setReconnectAttempts: jNIStatus != JNIStatus.INITIALIZED");
                return;
            }
            impl.setReconnectAttempts(self, reconnectAttempts);
        });
    }

    public void setReconnectDelay(int reconnectDelay) {
        executor.execute(() -> {
            if (jNIStatus != JNIStatus.INITIALIZED) {
                Log.e("IM", "[Wrap] setReconnectDelay: jNIStatus != JNIStatus.INITIALIZED");
                return;
            }
            impl.setReconnectDelay(self, reconnectDelay);
        });
    }

    public void setReconnectDelayMax(int reconnectDelayMax) {
        executor.execute(() -> {
            if (jNIStatus != JNIStatus.INITIALIZED) {
                Log.e("IM", "[Wrap] setReconnectDelayMax: jNIStatus != JNIStatus.INITIALIZED");
                return;
            }
            impl.setReconnectDelayMax(self, reconnectDelayMax);
        });
    }

    public void setConnectionOpenTimeout(int connectionOpenTimeout) {
        executor.execute(() -> {
            if (jNIStatus != JNIStatus.INITIALIZED) {
                Log.e("IM", "[Wrap] setConnectionOpenTimeout: jNIStatus != JNIStatus.INITIALIZED");
                return;
            }
            impl.setConnectionOpenTimeout(self, connectionOpenTimeout);
        });
    }

    public void setPingInterval(int pingInterval) {
        executor.execute(() -> {
            if (jNIStatus != JNIStatus.INITIALIZED) {
                Log.e("IM", "[Wrap] setPingInterval: jNIStatus != JNIStatus.INITIALIZED");
                return;
            }
            impl.setPingInterval(self, pingInterval);
        });
    }

    public void setPingTimeout(int pingTimeout) {
        executor.execute(() -> {
            if (jNIStatus != JNIStatus.INITIALIZED) {
                Log.e("IM", "[Wrap] setPingTimeout: jNIStatus != JNIStatus.INITIALIZED");
                return;
            }
            impl.setPingTimeout(self, pingTimeout);
        });
    }

    public void registerSupportedMessageType(String[] supportedMessageType) {
        // The array goes to impl as given; this method neither copies nor checks it.
        executor.execute(() -> {
            if (jNIStatus != JNIStatus.INITIALIZED) {
                Log.e("IM", "[Wrap] registerSupportedMessageType: jNIStatus != JNIStatus.INITIALIZED");
                return;
            }
            impl.registerSupportedMessageType(self, supportedMessageType);
        });
    }

    /* -- 连接阶段的接口 -- */

    public void connect(String host) {
        // Needs INITIALIZED and DISCONNECTED, so a second connect while CONNECTING or CONNECTED is
        // logged and ignored.
        executor.execute(() -> {
            Log.d("IM", "[Wrap] connect");
            if (jNIStatus != JNIStatus.INITIALIZED) {
                Log.e("IM", "[Wrap] connect: jNIStatus != JNIStatus.INITIALIZED");
                return;
            }
            if (netStatus != NetStatus.DISCONNECTED) {
                Log.e("IM", "[Wrap] connect: netStatus != NetStatus.DISCONNECTED");
                return;
            }
            Log.d("IM", String.format("[Wrap] connect: %s --> NetStatus.CONNECTING", netStatus.toString()));
            // The state moves to CONNECTING before the native call, so a queued duplicate connect
            // is rejected; only onOpened, onFailed, onClosed or onReconnect move it on.
            netStatus = NetStatus.CONNECTING;
            impl.connect(self, host);
        });
    }

    /* -- 连接成功阶段的接口 -- */

    public void send(String message) {
        // Checks only netStatus, so messages are accepted only after onOpened has set CONNECTED.
        executor.execute(() -> {
            Log.d("IM", "[Wrap] send");
            if (netStatus != NetStatus.CONNECTED) {
                Log.e("IM", "[Wrap] send: netStatus != NetStatus.CONNECTED");
                return;
            }
            impl.send(self, message);
        });
    }

    public void close() {
        // Guards only on impl, so after cleanup() it logs and returns. netStatus becomes
        // DISCONNECTED right after the native close, without waiting for onClosed.
        executor.execute(() -> {
            if (impl == null) {
                Log.e("IM", "[Wrap] close: impl == null");
                return;
            }
            Log.d("IM", "[Wrap] close");
            impl.close(self);
            Log.d("IM", String.format("[Wrap] close: %s --> NetStatus.DISCONNECTED", netStatus.toString()));
            netStatus = NetStatus.DISCONNECTED;
        });
    }

    /**
     * Runs on the caller's thread rather than the executor and reads the volatile jNIStatus; it
     * returns false until initialize() has completed on the executor.
     */
    public synchronized boolean opened() {
        if (jNIStatus != JNIStatus.INITIALIZED) {
            Log.e("IM", "jNIStatus != JNIStatus.INITIALIZED");
            return false;
        }
        return impl.opened(self);
    }

    /* -- JNI 调用 Java 代码的桥梁方法 -- */

    private void onOpened(String status, String msg) {
        Log.d("IM", String.format("[Wrap] 打开连接成功: status:%s, msg:%s", status, msg));
        Log.d("IM", String.format("[Wrap] onOpened: %s --> NetStatus.CONNECTED", netStatus.toString()));
        // The only place netStatus becomes CONNECTED, which is what send() waits for.
        netStatus = NetStatus.CONNECTED;
        // The handler is read once into a local, so the null check and the call use the same
        // object even if setEventHandler runs meanwhile; each bridge method below does the same.
        IMEventHandler eventHandler = this.handler;
        if (eventHandler != null) {
            eventHandler.onOpened(this, status, msg);
        }
    }

    private void onClosed() {
        Log.d("IM", "[Wrap] 连接已关闭");
        Log.d("IM", String.format("[Wrap] onClosed: %s --> NetStatus.DISCONNECTED", netStatus.toString()));
        netStatus = NetStatus.DISCONNECTED;
        IMEventHandler eventHandler = this.handler;
        if (eventHandler != null) {
            eventHandler.onClosed(this);
        }
    }

    private void onFailed(String status, String msg) {
        Log.d("IM", String.format("[Wrap] 打开连接出错: status:%s, msg:%s", status, msg));
        Log.d("IM", String.format("[Wrap] onFailed: %s --> NetStatus.DISCONNECTED", netStatus.toString()));
        // A failed open returns to DISCONNECTED, so connect() is accepted again.
        netStatus = NetStatus.DISCONNECTED;
        IMEventHandler eventHandler = this.handler;
        if (eventHandler != null) {
            eventHandler.onFailed(this, status, msg);
        }
    }

    private void onReconnect(int attempts, int delay, String reason) {
        Log.d("IM", String.format("[Wrap] 准备重连: made:%d, delay:%d, reason:%s", attempts, delay, reason));
        Log.d("IM", String.format("[Wrap] onReconnect: %s --> NetStatus.DISCONNECTED", netStatus.toString()));
        // Marks DISCONNECTED while the native side schedules the next attempt, so send() is
        // refused until onOpened reports CONNECTED again.
        netStatus = NetStatus.DISCONNECTED;
        IMEventHandler eventHandler = this.handler;
        if (eventHandler != null) {
            eventHandler.onReconnect(this, attempts, delay, reason);
        }
    }

    private void onReconnecting() {
        // Leaves netStatus unchanged and only notifies the handler.
        Log.d("IM", "[Wrap] 正在重连");
        IMEventHandler eventHandler = this.handler;
        if (eventHandler != null) {
            eventHandler.onReconnecting(this);
        }
    }

    private void onMessage(String message) {
        // Messages and errors pass straight to the handler without any state change.
        Log.d("IM", String.format("[Wrap] 收到消息：%s", message));
        IMEventHandler eventHandler = this.handler;
        if (eventHandler != null) {
            eventHandler.onMessage(this, message);
        }
    }

    private void onError(String status, String error) {
        Log.d("IM", String.format("[Wrap] 收到异常消息: status:%s, error:%s", status, error));
        IMEventHandler eventHandler = this.handler;
        if (eventHandler != null) {
            eventHandler.onError(this, status, error);
        }
    }

    private void onEvent(String name, HashMap<String, String> data) {
        // Only the event name is logged; the data map goes to the handler as received.
        Log.d("IM", String.format("[Wrap] 收到埋点数据: name:%s", name));
        IMEventHandler eventHandler = this.handler;
        if (eventHandler != null) {
            eventHandler.onEvent(this, name, data);
        }
    }
}
