/*
 * Keeps one TCP socket open to a push server and drives it through a synchronized state machine
 * with four states: idle, connected, ready and closing. A reader thread polls every 100 ms. Once
 * the socket and both streams exist, it reads frames made of a 0xFFFF marker, a two-byte length
 * and a body, decodes them and feeds the result into handleState. Outgoing frames are posted to a
 * looper on a separate writer thread, and each connect attempt runs on its own short-lived thread.
 * Login timeout, heartbeat timeout and reconnect are AlarmManager broadcasts, which the nested
 * receiver turns back into handleState calls on the instance that PushService returns.
 */
package ctrip.android.pushsdk.connect;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;

import ctrip.android.pushsdk.PushConfig;
import ctrip.android.pushsdk.PushLog;
import ctrip.android.pushsdk.PushSDK;
import ctrip.android.pushsdk.PushService;
import ctrip.android.pushsdk.UBTHelper;
import ctrip.android.pushsdk.utils.NetStatusUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.UnknownHostException;

/**
 * The NewApi suppression covers AlarmManager.setExact, which the alarm helpers call without an API
 * level check.
 */
@SuppressLint("NewApi")
public class LongConnection {

    /**
     * IDLE means no connection is in use. CONNECTED means TCP is up and a login reply is awaited.
     * READY means login was answered and heartbeats flow. CLOSING is entered only inside
     * handleState and is left in the same call, because each transition into it immediately
     * handles MSG_CLOSE_CONNECTION, which sets IDLE.
     */
    public static final int STATE_IDLE = 1;
    public static final int STATE_CONNECTED = 2;
    public static final int STATE_READY = 3;
    public static final int STATE_CLOSING = 4;
    private static final int MINUTE = 60 * 1000;
    /**
     * Bounds only the connect call; reads on the socket use no timeout.
     */
    private static final int SOCKET_TIMEOUT = 10 * 1000;
    private static final int HEARTBEAT_RESPONSE_TIMEOUT = 6 * MINUTE;
    /**
     * Default heartbeat interval of 180000 ms; a login response may replace it, and closeSocket
     * restores it.
     */
    private static final int DEFAULT_HEARTBEAT_INTERVAL = 3 * MINUTE;
    /**
     * Both intervals are static, so every instance shares them. RECONNECT_INTERVAL is the delay
     * the next reconnect alarm will use; it grows after each close and is set back to
     * INIT_RECONNECT_INTERVAL on login and on stop.
     */
    private static int INIT_RECONNECT_INTERVAL;
    private static int RECONNECT_INTERVAL;

    private Context context;

    /**
     * Set by the connect thread and read by the reader and writer threads; isConnected requires
     * the socket and both streams to be non-null.
     */
    private Socket socket;
    private BufferedOutputStream outputStream;
    private DataInputStream inputStream;

    private Thread readThread;
    private Thread writeThread;

    /**
     * Assigned on the writer thread. Other threads reach writeHandler only after ensureInitReady
     * has seen writeLooperReady, and that volatile flag is written after the handler.
     */
    private Looper writeLooper;
    private Handler writeHandler;
    /**
     * The only message code the writer's handler acts on; obj carries a complete frame from
     * getPackageBytes.
     */
    private static final int SEND_TO_SERVER = 0x1002;

    private ServiceCallback connectCallback;

    /**
     * Each alarm pairs its own action with its own request code, so it can be replaced or
     * cancelled without touching the other two.
     */
    private static final String ACTION_LOGIN_TIMEOUT = "ctrip.android.pushsdk.ACTION_LOGIN_TIMEOUT";
    private static final int LOGIN_TIMEOUT_REQ_CODE = 1;
    private static final String ACTION_RESPONSE_TIMEOUT = "ctrip.android.pushsdk.ACTION_RESPONSE_TIMEOUT";
    private static final int RESPONSE_TIMEOUT_REQ_CODE = 2;
    private static final String ACTION_RECONNECT = "ctrip.android.pushsdk.ACTION_RECONNECT";
    private static final int RECONNECT_REQ_CODE = 3;

    /**
     * Codes passed to handleState; each state acts only on the codes listed in its branch and
     * silently drops the rest.
     */
    private static final int MSG_BUILD_CONNECTION = 0;
    private static final int MSG_CONNECTION_SUCCESS = 1;
    private static final int MSG_CLOSE_CONNECTION = 2;
    private static final int MSG_LOGIN_REQUEST = 3;
    private static final int MSG_LOGIN_RESPONSE = 4;
    private static final int MSG_LOGIN_TIMEOUT = 5;
    private static final int MSG_HEARTBEAT_REQUEST = 6;
    private static final int MSG_HEARTBEAT_RESPONSE = 7;
    private static final int MSG_HEARTBEAT_CHECK = 8;
    private static final int MSG_RECEIVE_PUSH = 9;
    private static final int MSG_ACT_PUSH = 10;
    private static final int MSG_ERROR_OCCURED = 0xFF;

    /**
     * The two ready flags gate ensureInitReady; isBuildConnecton marks a connect attempt that is
     * still running on its thread.
     */
    private volatile boolean writeLooperReady = false;
    private volatile boolean readThreadReady = false;
    private volatile boolean isBuildConnecton = false;


    private int heartbeatInterval = DEFAULT_HEARTBEAT_INTERVAL;

    private int connState = STATE_IDLE;
    /**
     * Holds a ConnectivityManager type constant for the network in use; -1 means none has been
     * chosen yet.
     */
    private int curNetworkType = -1;
    /**
     * Wall-clock milliseconds when the reader last finished a frame; it stays 0 until the first
     * frame, and checkNetwork skips its staleness test while it is 0.
     */
    private long lastResponseTime;

    /**
     * Starts both worker threads and returns without waiting for them; every method that needs
     * them calls ensureInitReady first.
     */
    public LongConnection(Context context, ServiceCallback connectCallback) {
        this.context = context;
        this.connectCallback = connectCallback;
        readThread = new Thread(new Runnable() {
            @Override
            public void run() {
                PushLog.d("connection", "启动读取线程");
                // listen only returns when an interrupt lands in its sleep, which ends this
                // thread.
                listen();
            }
        }, "pushread");
        readThread.start();
        writeThread = new Thread(new Runnable() {
            @Override
            public void run() {
                PushLog.d("connection", "启动写入线程");
                // prepare must run before myLooper and the Handler, which bind to this thread's
                // queue. Messages are then handled one at a time here, so frames reach the socket
                // in the order they were posted.
                Looper.prepare();
                writeLooper = Looper.myLooper();
                writeHandler = new Handler(writeLooper) {
                    @Override
                    public void handleMessage(Message msg) {
                        // process incoming messages here
                        if (msg.what == SEND_TO_SERVER) {
                            byte[] data = (byte[]) msg.obj;
                            send(data);
                        }
                    }
                };
                // Written after writeHandler is assigned, so a thread that reads true through this
                // volatile flag also sees the handler.
                writeLooperReady = true;
                // Blocks and dispatches messages until writeLooper.quit() is called.
                Looper.loop();
            }
        }, "pushwrite");
        writeThread.start();
        PushLog.d("connection", "LongConnection构造完成");
    }

    /**
     * Schedules the login-timeout broadcast one minute ahead on the elapsed-realtime clock.
     * ELAPSED_REALTIME does not wake a sleeping device, so the alarm can fire later than that.
     * Exceptions are printed and ignored, which leaves the login unbounded.
     */
    private void setMsgLoginTimeout() {
        try {
            PushLog.d("Alarm", "开始设置*登录超时*闹钟");
            Intent alarm = new Intent();
            alarm.setPackage(context.getPackageName());
            alarm.setAction(ACTION_LOGIN_TIMEOUT);
            PendingIntent alarmIntent = null;
            alarmIntent = getCancelPendingIntent(context, LOGIN_TIMEOUT_REQ_CODE, alarm);
            if (alarmIntent != null) {
                AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                alarmManager.setExact(AlarmManager.ELAPSED_REALTIME,
                        SystemClock.elapsedRealtime() + MINUTE, alarmIntent);
                PushLog.d("Alarm", "*登录超时*闹钟已设置：" + 1L + "分钟后检查！");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * AlarmManager.cancel matches alarms by Intent.filterEquals, so a freshly built PendingIntent
     * with the same package and action cancels the alarm set earlier; failures are printed and
     * ignored.
     */
    private void resetMsgLoginTimeout() {
        try {
            PushLog.d("Alarm", "#取消#设置*登录超时*闹钟");
            Intent alarm = new Intent();
            alarm.setPackage(context.getPackageName());
            alarm.setAction(ACTION_LOGIN_TIMEOUT);
            PendingIntent alarmIntent = null;
            alarmIntent = PendingIntent.getBroadcast(context, LOGIN_TIMEOUT_REQ_CODE, alarm,
                    PendingIntent.FLAG_CANCEL_CURRENT);
            if (alarmIntent != null) {
                AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                alarmManager.cancel(alarmIntent);
            }
            PushLog.d("Alarm", "*登录超时*闹钟已#取消#");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same scheme as the login timeout, but for the heartbeat reply: if no reply cancels this
     * within about a minute, the receiver posts MSG_HEARTBEAT_CHECK and the READY branch closes
     * the connection.
     */
    private void setMsgResponseTimeout() {
        try {
            PushLog.d("Alarm", "开始设置*心跳超时*闹钟");
            Intent alarm = new Intent();
            alarm.setPackage(context.getPackageName());
            alarm.setAction(ACTION_RESPONSE_TIMEOUT);
            PendingIntent alarmIntent = getCancelPendingIntent(context, RESPONSE_TIMEOUT_REQ_CODE, alarm);
            if (alarmIntent != null) {
                AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                alarmManager.setExact(AlarmManager.ELAPSED_REALTIME,
                        SystemClock.elapsedRealtime() + MINUTE, alarmIntent);
                PushLog.d("Alarm", "*心跳超时*闹钟已设置：" + 1L + "分钟后检查！");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Called before each heartbeat is sent, on each reply, and on every close or stop, so at most
     * one reply alarm is pending.
     */
    private void resetMsgResponseTimeout() {
        try {
            PushLog.d("Alarm", "#取消#设置*心跳超时*闹钟");
            Intent alarm = new Intent();
            alarm.setPackage(context.getPackageName());
            alarm.setAction(ACTION_RESPONSE_TIMEOUT);
            PendingIntent alarmIntent = null;
            alarmIntent = PendingIntent.getBroadcast(context, RESPONSE_TIMEOUT_REQ_CODE, alarm, PendingIntent.FLAG_CANCEL_CURRENT);
            if (alarmIntent != null) {
                AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                alarmManager.cancel(alarmIntent);
                PushLog.d("Alarm", "*心跳超时*闹钟已#取消#");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Takes the delay from RECONNECT_INTERVAL and maps 0 to 5000 ms. handleState grows
     * RECONNECT_INTERVAL only after calling this, so each alarm uses the value left by the
     * previous close. Exceptions are swallowed without a log.
     */
    private void setMsgReconnect() {
        try {
            PushLog.d("Alarm", "开始设置*重连接*闹钟");
            // For example, 0 gives a 5000 ms delay and 60000 gives 60000 ms; the log then prints 5
            // and 60 seconds.
            long interval = RECONNECT_INTERVAL == 0 ? 5 * 1000 : RECONNECT_INTERVAL;
            Intent alarm = new Intent();
            alarm.setPackage(context.getPackageName());
            alarm.setAction(ACTION_RECONNECT);
            PendingIntent alarmIntent = getCancelPendingIntent(context, RECONNECT_REQ_CODE, alarm);
            if (alarmIntent != null) {
                AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                alarmManager.setExact(AlarmManager.ELAPSED_REALTIME,
                        SystemClock.elapsedRealtime() + interval, alarmIntent);
                PushLog.d("Alarm", "*重连接*闹钟已设置：" + interval / 1000 + "秒后重连！");
            }
        } catch (Exception e) {

        }
    }

    /**
     * handleState calls this whenever a build starts, succeeds or fails while idle, so an older
     * reconnect alarm does not start another attempt after this one.
     */
    private void resetMsgReconnect() {
        try {
            PushLog.d("Alarm", "#取消#设置*重连接*闹钟");
            Intent alarm = new Intent();
            alarm.setPackage(context.getPackageName());
            alarm.setAction(ACTION_RECONNECT);
            PendingIntent alarmIntent = null;
            alarmIntent = PendingIntent.getBroadcast(context, RECONNECT_REQ_CODE, alarm, PendingIntent.FLAG_CANCEL_CURRENT);
            if (alarmIntent != null) {
                AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                alarmManager.cancel(alarmIntent);
                PushLog.d("Alarm", "*重连接*闹钟已#取消#");
            }
        } catch (Exception e) {

        }
    }

    /**
     * Single synchronized entry for state changes. It is called from the reader, the writer's
     * send, the connect thread, the alarm receiver and checkNetwork. Transitions call handleState
     * again on the same thread, which the reentrant monitor allows. The close branch sleeps 100 ms
     * while holding the lock, so callers on other threads wait at least that long.
     */
    private synchronized void handleState(int msg, Object payload) {
        switch (connState) {
            case STATE_IDLE:
                switch (msg) {
                    case MSG_BUILD_CONNECTION:
                        resetMsgReconnect();
                        PushLog.d("connection", "状态：空闲。消息：建立连接");
                        // Returns at once; the outcome arrives later as MSG_CONNECTION_SUCCESS or
                        // MSG_ERROR_OCCURED from the connect thread, which is handled while still
                        // IDLE.
                        buildConnection();
                        break;
                    case MSG_CONNECTION_SUCCESS:
                        resetMsgReconnect();
                        PushLog.d("connection", "状态：空闲。消息：连接成功");
                        connState = STATE_CONNECTED;
                        handleState(MSG_LOGIN_REQUEST, null);
                        break;
                    // A failed connect goes through CLOSING so that the one close path schedules
                    // the next reconnect alarm and grows the backoff.
                    case MSG_ERROR_OCCURED:
                        PushLog.d("connection", "状态：空闲。消息：错误。建立连接失败，关闭连接。");
                        resetMsgReconnect();
                        connState = STATE_CLOSING;
                        handleState(MSG_CLOSE_CONNECTION, null);
                        UBTHelper.traceHeartbeat("F");
                        break;
                    default:
                        break;
                }
                break;
            case STATE_CONNECTED:
                switch (msg) {
                    case MSG_LOGIN_REQUEST:
                        PushLog.d("connection", "状态：连接已建立。消息：发送注册包。");
                        // The login frame carries the ACID from PushConfig and is only queued
                        // here; the one-minute login alarm bounds the wait for MSG_LOGIN_RESPONSE.
                        sendLoginRequest(PushConfig.getACID(PushSDK.getContext()));
                        setMsgLoginTimeout();
                        break;
                    case MSG_LOGIN_RESPONSE:
                        PushLog.d("connection", "状态：连接已建立。消息：注册成功。");
                        // A successful login puts the backoff back at its initial value, so the
                        // next run of failures starts the reconnect sequence from the beginning.
                        RECONNECT_INTERVAL = INIT_RECONNECT_INTERVAL;
                        resetMsgLoginTimeout();
                        handleLoginResponse((LoginResponse) payload);
                        // connState must already be READY before the recursive call, because only
                        // the READY branch acts on MSG_HEARTBEAT_REQUEST.
                        connState = STATE_READY;
                        handleState(MSG_HEARTBEAT_REQUEST, null);
                        // Runs after heartbeatInterval has been taken from the login response; a
                        // null callback is skipped.
                        if (connectCallback != null) {
                            connectCallback.resetHeartBeatAlarm();
                        }
                        break;
                    case MSG_LOGIN_TIMEOUT:
                        PushLog.d("connection", "状态：连接已建立。消息：注册超时。准备关闭连接。");
                        connState = STATE_CLOSING;
                        handleState(MSG_CLOSE_CONNECTION, null);
                        break;
                    case MSG_ERROR_OCCURED:
                        resetMsgLoginTimeout();
                        PushLog.d("connection", "状态：连接已建立。消息：错误。关闭连接。");
                        connState = STATE_CLOSING;
                        handleState(MSG_CLOSE_CONNECTION, null);
                        break;
                    default:
                        break;
                }
                break;
            case STATE_READY:
                switch (msg) {
                    case MSG_HEARTBEAT_REQUEST:
                        PushLog.d("connection", "状态：READY。消息：发送心跳包。");
                        // Clearing before sending and setting after means only the newest
                        // heartbeat is timed; a reply to any heartbeat cancels that alarm.
                        resetMsgResponseTimeout();
                        sendHeartbeat();
                        setMsgResponseTimeout();
                        break;
                    case MSG_HEARTBEAT_RESPONSE:
                        PushLog.d("connection", "状态：READY。消息：收到心跳回包。");
                        resetMsgResponseTimeout();
                        UBTHelper.traceHeartbeat("T");
                        break;
                    // Delivered by the response-timeout alarm, so reaching it means no reply
                    // arrived after the last heartbeat was sent.
                    case MSG_HEARTBEAT_CHECK:
                        PushLog.d("connection", "状态：READY。消息：心跳包超时。连接不稳定，准备关闭。");
                        resetMsgResponseTimeout();
                        connState = STATE_CLOSING;
                        handleState(MSG_CLOSE_CONNECTION, null);
                        UBTHelper.traceHeartbeat("F");
                        break;
                    // Queued for every service-6 frame, including ones whose ACID did not match
                    // and were never broadcast.
                    case MSG_ACT_PUSH:
                        PushMessage act_msg = (PushMessage) payload;
                        PushLog.d("connection", "状态：READY。消息：发送Push信息响应包。msgID=" + act_msg.mid);
                        sendPushMsgAct(act_msg.acid, act_msg.mid);
                        break;
                    case MSG_RECEIVE_PUSH:
                        PushLog.d("connection", "状态：READY。消息：收到Push信息。");
                        PushMessage msgObject = (PushMessage) payload;
                        onPushMsgArrived(msgObject);
                        break;
                    case MSG_ERROR_OCCURED:
                        PushLog.d("connection", "状态：READY。消息：错误。准备关闭连接。");
                        connState = STATE_CLOSING;
                        handleState(MSG_CLOSE_CONNECTION, null);
                        break;
                    default:
                        break;
                }
                break;
            case STATE_CLOSING:
                // Only MSG_CLOSE_CONNECTION is handled here; any other code arriving while closing
                // is ignored.
                if (msg == MSG_CLOSE_CONNECTION) {
                    PushLog.d("connection", "状态：关闭连接。消息：关闭连接。" + RECONNECT_INTERVAL / 1000 / 60 + "分钟后重新连接。");
                    // closeSocket hands the streams to a background thread; the pause below delays
                    // the return to IDLE and the new alarm by 100 ms.
                    closeSocket();
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {

                        e.printStackTrace();
                    }
                    connState = STATE_IDLE;
                    resetMsgResponseTimeout();
                    resetMsgLoginTimeout();
                    setMsgReconnect();
                    // Backoff trace: 0 becomes 60000, then 120000, then 240000, and then stays at
                    // min(480000, 240000) = 240000. With the 5 s default above, successive alarms
                    // fire after 5 s, 1, 2, 4, 4 minutes.
                    RECONNECT_INTERVAL = RECONNECT_INTERVAL == 0 ? MINUTE :
                            Math.min(2 * RECONNECT_INTERVAL, 4 * MINUTE);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Waits for the worker threads, then asks the state machine to build; if the state is not
     * IDLE, the request is dropped.
     */
    private void startConnection() {
        PushLog.d("connection", "启动长连接");
        ensureInitReady();
        handleState(MSG_BUILD_CONNECTION, null);
    }

    /**
     * Unlike the close branch of handleState, this schedules no reconnect alarm; the caller
     * decides whether to start again.
     */
    private void stopConnection() {
        PushLog.d("connection", "关闭长连接，重置状态机。");
        ensureInitReady();
        resetMainLooper();
        closeSocket();
    }

    /**
     * Cancels all three alarms, forces IDLE and restores the backoff. It runs outside
     * handleState's lock.
     */
    private void resetMainLooper() {
        ensureInitReady();
        resetMsgResponseTimeout();
        resetMsgLoginTimeout();
        resetMsgReconnect();
        connState = STATE_IDLE;
        RECONNECT_INTERVAL = INIT_RECONNECT_INTERVAL;
    }

    /**
     * Busy-waits in one-second steps until both worker threads have signalled, blocking the
     * caller's thread. An interrupt is printed and the wait goes on.
     */
    private void ensureInitReady() {
        while (!readThreadReady || !writeLooperReady) {
            PushLog.d("connection", "初始化还没完成.readThreadReady:" + readThreadReady +
                    ".writeLooperReady:" + writeLooperReady);
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Runs on the connect thread. Resolves the server address, connects with a 10 s timeout and
     * opens buffered streams. Each failure reports MSG_ERROR_OCCURED and clears isBuildConnecton
     * before returning; success reports MSG_CONNECTION_SUCCESS. The reader picks up the new fields
     * on its next 100 ms poll.
     */
    private void doBuildConnection() {
        isBuildConnecton = true;
        PushLog.d("connection", "开始建立连接");
        ensureInitReady();
        InetSocketAddress serverAddr;
        try {
            String serverIPStr = PushConfig.getServerIP(PushSDK.getContext());
            InetAddress iadd;
            // Addresses listed in PushConfig.TEST_PUSH_IP are resolved directly. For any other
            // host, all its addresses are resolved and handed to PushConfig.checkServerIp, and the
            // string that returns is resolved again.
            if (PushConfig.TEST_PUSH_IP.contains(serverIPStr)) {
                iadd = InetAddress.getByName(serverIPStr);
            } else {
                iadd = InetAddress.getByName(PushConfig.checkServerIp(InetAddress.getAllByName(serverIPStr)));
            }

            serverAddr = new InetSocketAddress(iadd, PushConfig.getServerPort(PushSDK.getContext()));
            PushLog.d("connection", "连接服务器：" + serverAddr.toString());
        } catch (UnknownHostException e) {
            PushLog.d("connection", "DNS解析异常。建立连接失败。");
            e.printStackTrace();
            handleState(MSG_ERROR_OCCURED, null);
            isBuildConnecton = false;
            return;
        } catch (Throwable e) {
            PushLog.d("connection", "获取网络地址异常。建立连接失败。");
            e.printStackTrace();
            handleState(MSG_ERROR_OCCURED, null);
            isBuildConnecton = false;
            return;
        }

        try {
            socket = new Socket();
            socket.connect(serverAddr, SOCKET_TIMEOUT);
            // Zero disables the read timeout: the reader blocks until data, end of stream or
            // close, and liveness is judged by the heartbeat alarms instead.
            socket.setSoTimeout(0);

        } catch (Throwable e) {
            PushLog.d("connection", "连接服务器失败。");
            e.printStackTrace();
            handleState(MSG_ERROR_OCCURED, null);
            isBuildConnecton = false;
            return;
        }

        try {
            // Until both stream fields are set, isConnected stays false, so the reader and send
            // treat the socket as absent.
            outputStream = new BufferedOutputStream(socket.getOutputStream());
            inputStream = new DataInputStream(new BufferedInputStream(socket.getInputStream()));

        } catch (Exception e) {
            e.printStackTrace();
            PushLog.d("connection", "获取读取写入流失败");
            handleState(MSG_ERROR_OCCURED, null);
            isBuildConnecton = false;
            return;
        }

        PushLog.d("connection", "连接成功！");
        handleState(MSG_CONNECTION_SUCCESS, null);
        isBuildConnecton = false;
    }

    /**
     * Starts one thread per attempt, unless a running attempt has set isBuildConnecton; a skipped
     * call does not schedule a retry.
     */
    private void buildConnection() {
        if (isBuildConnecton) {
            PushLog.d("connection", "连接正在构造中，本次不做连接");
            return;
        }

        Thread tempThread = new Thread(new Runnable() {
            @Override
            public void run() {
                PushLog.d("connection", "开始构造连接线程");
                doBuildConnection();
            }
        }, "buildConnection");

        tempThread.start();
    }

    /**
     * Captures the current socket and streams, then closes them on a new thread so a caller
     * holding handleState's lock does not block on close. Each field is cleared only if it still
     * holds the captured object, so a connection built in the meantime keeps its own streams.
     */
    private void closeSocket() {
        try {
            PushLog.d("connection", "关闭连接");
            ensureInitReady();
            heartbeatInterval = DEFAULT_HEARTBEAT_INTERVAL;
            final Socket oldSocket = socket;
            final DataInputStream oldInputStream = inputStream;
            final BufferedOutputStream oldOutputStream = outputStream;
            Thread tempThread = new Thread(new Runnable() {

                @Override
                public void run() {
                    // Closing a socket's stream closes the socket too, so a reader blocked on it
                    // gets an exception and reports MSG_ERROR_OCCURED.
                    if (oldInputStream != null) {
                        try {
                            oldInputStream.close();
                        } catch (Exception e) {

                        }
                        if (inputStream == oldInputStream)
                            inputStream = null;
                    }
                    if (oldOutputStream != null) {
                        try {
                            oldOutputStream.close();
                        } catch (Exception e) {

                        }
                        if (outputStream == oldOutputStream)
                            outputStream = null;
                    }
                    try {
                        if (oldSocket != null)
                            oldSocket.close();
                    } catch (Exception e) {
                        if (socket == oldSocket)
                            socket = null;
                    }
                }
            });

            tempThread.start();

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Closes the socket, interrupts both threads and quits the writer's looper, which discards
     * frames still queued. The reader ends when the interrupt reaches its 100 ms sleep.
     */
    public void destroyConnection() {
        PushLog.d("connection", "销毁连接");
        closeSocket();
        readThread.interrupt();
        writeThread.interrupt();
        readThreadReady = false;
        writeLooperReady = false;
        writeLooper.quit();
        PushLog.d("connection", "销毁Looper");
        PushLog.d("connection", "销毁receiver");
    }

    /**
     * Reader loop. A frame is a 0xFFFF short, a signed two-byte length, then that many body bytes,
     * matching getPackageBytes. pack keeps the body buffer between the header and body reads. It
     * is reset after each frame, on every error and whenever the socket is absent, so the next
     * read always starts at a header.
     */
    private void listen() {
        BasePackage request = null;
        byte[] pack = null;
        short len;
        while (true) {
            // Set on every pass; ensureInitReady only needs it to become true once.
            readThreadReady = true;
            try {
                // The sleep doubles as the exit point: an interrupt arriving here ends the thread.
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
                return;
            }
            if (!isConnected()) {
                pack = null;
                continue;
            }
            PushLog.d("connection", "listen() 开始新一轮监听");
            try {
                if (pack == null) {
                    short flag = inputStream.readShort();
                    PushLog.d("connection", "readShort读到数据");
                    // (short) 0xFFFF is -1. Any other value means the stream is out of step, and
                    // the IOException path closes the connection.
                    if (flag != (short) 0xFFFF) {
                        PushLog.d("connection", "读取到头部不为FFFF");
                        throw new IOException("读取到头部不为FFFF");
                    }
                    len = (short) inputStream.readShort();
                    PushLog.d("connection", "读取包头，长度：" + len);
                    // For example, header bytes FF FF 00 05 give len 5 and a five-byte body buffer
                    // for readFully to fill.
                    pack = new byte[len];
                }

                if (pack != null) {
                    inputStream.readFully(pack);
                    PushLog.d("connection", "readFully读到数据");
                    PushLog.d("connection", "解析response包体");
                    // decodePackage may return null, which handleResponse ignores;
                    // lastResponseTime is still updated because a whole frame arrived.
                    request = ProtocolHandler.decodePackage(pack);
                    handleResponse(request);
                    lastResponseTime = System.currentTimeMillis();
                    request = null;
                    pack = null;
                }
            } catch (IOException e) {
                PushLog.d("connection", "读取socket异常");
                e.printStackTrace();
                handleState(MSG_ERROR_OCCURED, null);
                pack = null;
            } catch (ProtocolException e) {
                PushLog.d("connection", "解析response异常");
                e.printStackTrace();
                handleState(MSG_ERROR_OCCURED, null);
                pack = null;
            } catch (Exception e) {
                PushLog.d("connection", "读取socket异常");
                e.printStackTrace();
                handleState(MSG_ERROR_OCCURED, null);
                pack = null;
            }
        }
    }

    /**
     * Routes a decoded package by its service number; numbers other than 2, 4 and 6 are dropped.
     */
    private void handleResponse(BasePackage data) {
        if (null == data)
            return;
        switch (data.service) {
            // heartbeat response
            case 4:
                handleState(MSG_HEARTBEAT_RESPONSE, null);
                break;
            // login response
            case 2:
                handleState(MSG_LOGIN_RESPONSE, data);
                break;
            // push message
            case 6:
                // The cast relies on decodePackage producing a PushMessage for service 6.
                PushMessage pushmsg = (PushMessage) data;
                // only deliver messages addressed to this client; acknowledge every message
                if (PushConfig.getACID(PushSDK.getContext()) != null)
                    if (PushConfig.getACID(PushSDK.getContext()).equals(pushmsg.acid)) {
                        handleState(MSG_RECEIVE_PUSH, pushmsg);
                    }
                handleState(MSG_ACT_PUSH, pushmsg);
                break;
            default:
                break;
        }
    }

    /**
     * This and the two other send helpers only queue a frame for the writer thread and return
     * before any byte is written; send drops the frame if the socket is gone by then.
     */
    private void sendPushMsgAct(String acid, String msgId) {
        PushLog.d("connection", "发送push确认");
        byte[] pack = getPackageBytes(ProtocolHandler.encodePushMsgAct(acid, msgId));
        Message msg = writeHandler.obtainMessage(SEND_TO_SERVER, pack);
        writeHandler.sendMessage(msg);
    }

    private void sendLoginRequest(String ACIDStr) {
        PushLog.d("connection", "发送注册包");
        byte[] pack = getPackageBytes(ProtocolHandler.encodeLoginRequest(ACIDStr));
        Message msg = writeHandler.obtainMessage(SEND_TO_SERVER, pack);
        writeHandler.sendMessage(msg);
    }

    private void handleLoginResponse(LoginResponse data) {
        // keepAliveIntelval is in seconds, and 0 or less keeps the current interval. For example,
        // 240 gives 240000 ms, logged as 4 minutes.
        if (data.keepAliveIntelval > 0) {
            heartbeatInterval = data.keepAliveIntelval * 1000;
            PushLog.d("connection", "服务器下发心跳间隔为：" + heartbeatInterval / (60 * 1000) + "分钟");
        }
    }

    private void sendHeartbeat() {
        PushLog.d("connection", "发送心跳包");
        byte[] pack = getPackageBytes(ProtocolHandler.encodeHeartBeatRequest());
        Message msg = writeHandler.obtainMessage(SEND_TO_SERVER, pack);
        writeHandler.sendMessage(msg);
    }

    /**
     * Runs on the writer thread. Frames are dropped silently when data is null or the socket is
     * not connected; a write or flush failure reports MSG_ERROR_OCCURED.
     */
    private void send(byte[] data) {
        if (data == null || !isConnected()) {
            return;
        }
        PushLog.d("connection", "写入线程发送数据，data length = " + data.length);
        try {
            outputStream.write(data);
            // BufferedOutputStream holds small frames in its buffer, so without the flush a
            // heartbeat could sit unsent.
            outputStream.flush();
        } catch (Exception e) {
            PushLog.d("connection", "写入socket异常");
            e.printStackTrace();
            handleState(MSG_ERROR_OCCURED, null);
        }
    }

    /**
     * Requires an open, connected socket and both streams; any exception while checking counts as
     * not connected.
     */
    private boolean isConnected() {
        try {
            return socket != null && !socket.isClosed() && socket.isConnected() &&
                    inputStream != null && outputStream != null;
        } catch (Exception e) {
            PushLog.d("connection", "获取socket实例异常");
        }
        return false;
    }

    /**
     * Turns each alarm action into a handleState code on the instance from
     * PushService.getLongConnection(), and drops the alarm when that is null. handleState's lock
     * and its 100 ms close pause are taken on the receiving thread.
     */
    public static class AlarmConnectionReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            PushLog.d("connection", "AlarmReceiver received an action : " + intent.getAction());
            if (intent.getAction().equals(ACTION_LOGIN_TIMEOUT)) {
                PushLog.d("connection", "登录超时");
                PushLog.d("Alarm", "*登录超时*闹钟响起");
                if (PushService.getLongConnection() != null)
                    PushService.getLongConnection().handleState(MSG_LOGIN_TIMEOUT, null);
            } else if (intent.getAction().equals(ACTION_RESPONSE_TIMEOUT)) {
                PushLog.d("connection", "心跳超时");
                PushLog.d("Alarm", "*心跳超时*闹钟响起");
                if (PushService.getLongConnection() != null)
                    PushService.getLongConnection().handleState(MSG_HEARTBEAT_CHECK, null);
            } else if (intent.getAction().equals(ACTION_RECONNECT)) {
                PushLog.d("connection", "开始重连接");
                PushLog.d("Alarm", "*重连接*闹钟响起");
                if (PushService.getLongConnection() != null)
                    PushService.getLongConnection().handleState(MSG_BUILD_CONNECTION, null);
            }
        }
    }

    /**
     * Runs three checks in order, and each returns once it acts: replies gone stale, Wi-Fi
     * preferred over other networks, then the health of the recorded network. It blocks until the
     * worker threads are ready.
     */
    public void checkNetwork() {
        PushLog.d("connection", "开始检测网络状态");
        ensureInitReady();
        //1、检查是否断开。若断开，直接关闭
        if (lastResponseTime != 0 && System.currentTimeMillis() - lastResponseTime > heartbeatInterval * 2 && connState == STATE_READY) {
            PushLog.d("connection", "上次回包已经是" + (System.currentTimeMillis() - lastResponseTime) / 60000 + "分钟之前，主动断开。");
            stopConnection();
            if (NetStatusUtil.isNetworkAvailable(context)) {
                PushLog.d("connection", "找到可用网络，重续前缘。");
                startConnection();
            } else {
                PushLog.d("connection", "毫无可用网络，断就断了。");
                UBTHelper.traceHeartbeat("F");
            }
            return;
        }
        ConnectivityManager connManager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        // 2、如果当前是wifi，检查是否当前是wifi，否则切换
        if (NetStatusUtil.isWifiAvailable(context)) {
            PushLog.d("connection", "wifi网络正常。");
            // Switching to Wi-Fi from any other type, including -1, stops and restarts. Staying on
            // Wi-Fi only sends a heartbeat, and only when READY.
            if (curNetworkType != ConnectivityManager.TYPE_WIFI) {
                PushLog.d("connection", "当前使用网络" + networkType2Name(curNetworkType) + "，发现wifi，切换至wifi网络。");
                curNetworkType = ConnectivityManager.TYPE_WIFI;
                stopConnection();
                startConnection();
            } else {
                PushLog.d("connection", "当前已经是WIFI，不做重连。");
                if (connState == STATE_READY) {
                    PushLog.d("connection", "尝试发个心跳包。");
                    handleState(MSG_HEARTBEAT_REQUEST, null);
                }
            }
            return;
        }

        // 3、如果网络有变化，切换网络
        NetworkInfo cur_info = connManager.getNetworkInfo(curNetworkType);
        PushLog.d("connection", "检查当前使用网络状态：" + cur_info);
        // A null result, or a network that is unavailable or not connected, leads to the rebuild
        // branch.
        if (cur_info != null && cur_info.isAvailable() && cur_info.isConnected()) {
            PushLog.d("connection", "当前网络(" + networkType2Name(curNetworkType) + ")状态未发生变化，不做重连。");
            if (connState == STATE_READY) {
                PushLog.d("connection", "尝试发个心跳包。");
                handleState(MSG_HEARTBEAT_REQUEST, null);
            }
        } else {
            PushLog.d("connection", "当前使用网络(" + networkType2Name(curNetworkType) + ")已失效，主动断开连接。");
            stopConnection();
            curNetworkType = -1;
            PushLog.d("connection", "当前没有使用网络，重新寻找可用网络");
            NetworkInfo activeInfo = connManager.getActiveNetworkInfo();
            if (activeInfo == null) {
                PushLog.d("connection", "无可用网络，连接暂停");
                UBTHelper.traceHeartbeat("F");
            } else {
                PushLog.d("connection", "发现可用网络(" + networkType2Name(NetworkInfoTypeHook.getNetworkType(activeInfo)) + ")，重新连接" + activeInfo);
                // NetworkInfoTypeHook returns the real type only when the privacy check answers
                // listen or inject; otherwise it returns -1, the same value stored here for no
                // network.
                curNetworkType = NetworkInfoTypeHook.getNetworkType(activeInfo);
                startConnection();
            }
        }
    }


    /**
     * Builds the frame that listen parses: two 0xFF bytes, the body length as a short, then the
     * UTF-8 body. For example, "abc" gives FF FF 00 03 followed by its three bytes, seven bytes in
     * all.
     */
    private static byte[] getPackageBytes(String requestBody) {
        byte[] body = null;
        try {
            body = requestBody.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            body = requestBody.getBytes();
        }
        ByteArrayOutputStream bout = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bout);
        try {
            out.writeByte(0xFF);
            out.writeByte(0xFF);
            out.writeShort((short) body.length);
            out.write(body);
            out.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bout.toByteArray();
    }

    /**
     * Used only for log text; -1 prints NONE, and an unlisted type prints its number, so 17 gives
     * "17".
     */
    private static String networkType2Name(int type) {
        switch (type) {
            case ConnectivityManager.TYPE_MOBILE:
                return "MOBILE";
            case ConnectivityManager.TYPE_MOBILE_DUN:
                return "MOBILE_DUN";
            case ConnectivityManager.TYPE_WIFI:
                return "WIFI";
            case ConnectivityManager.TYPE_WIMAX:
                return "WIMAX";
            case ConnectivityManager.TYPE_MOBILE_HIPRI:
                return "MOBILE_HIPRI";
            case ConnectivityManager.TYPE_MOBILE_MMS:
                return "MOBILE_MMS";
            case ConnectivityManager.TYPE_MOBILE_SUPL:
                return "MOBILE_SUPL";
            case ConnectivityManager.TYPE_BLUETOOTH:
                return "BLUETOOTH";
            case ConnectivityManager.TYPE_DUMMY:
                return "DUMMY";
            case ConnectivityManager.TYPE_ETHERNET:
                return "ETHERNET";
            case -1:
                return "NONE";
            default:
                return Integer.toString(type);
        }
    }

    /**
     * Rebroadcasts the push fields as extras, with setPackage limiting delivery to receivers in
     * this app's own package.
     */
    private void onPushMsgArrived(PushMessage msgObject) {
        PushLog.d("PushService", "Nimbus收到推送：" + msgObject.mid);
        Intent messageIntent = new Intent();
        messageIntent.setPackage(context.getPackageName());
        messageIntent.setAction("ctrip.android.pushsdk.RECEIVE_MESSAGE");
        messageIntent.putExtra("PARAM_PUSH_MSG_ACID", msgObject.acid);
        messageIntent.putExtra("PARAM_PUSH_MSG_MID", msgObject.mid);
        messageIntent.putExtra("PARAM_PUSH_MSG_EXPIRED", msgObject.expired);
        messageIntent.putExtra("PARAM_PUSH_MSG_TITLE", msgObject.title);
        messageIntent.putExtra("PARAM_PUSH_MSG_BODY", msgObject.body);
        messageIntent.putExtra("PARAM_PUSH_MSG_EXT", msgObject.extension);
        context.sendBroadcast(messageIntent);
    }

    /**
     * When Build.BOARD matches the one name checked, FLAG_UPDATE_CURRENT keeps any existing
     * PendingIntent, and its alarm stays until setExact replaces it. On other boards,
     * FLAG_CANCEL_CURRENT makes a new PendingIntent, and any alarm matching the intent is
     * cancelled first. In both cases the caller schedules on the returned object.
     */
    private PendingIntent getCancelPendingIntent(Context context, int requestCode, Intent intent) {
        if ("samsung".equalsIgnoreCase(android.os.Build.BOARD)) {//处理在三星手机上涵盖的操作;
            return PendingIntent.getBroadcast(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        } else {
            PendingIntent alarmIntent = PendingIntent.getBroadcast(context, requestCode, intent, PendingIntent.FLAG_CANCEL_CURRENT);
            if (alarmIntent != null) {
                AlarmManager am = (AlarmManager) (this.context.getSystemService(Context.ALARM_SERVICE));
                am.cancel(alarmIntent);
            }
            return alarmIntent;
        }
    }

    /**
     * Milliseconds; it reflects the login response until closeSocket resets it to the default.
     */
    public int getHeartbeatInterval() {
        return heartbeatInterval;
    }

    //上一次回包时间
    public long getLastResponseTime() {
        // Wall-clock milliseconds, 0 until the reader finishes its first frame.
        return lastResponseTime;
    }
}
