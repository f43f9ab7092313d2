/*
 * Runs the push connection as a started and bound Android service. A single static LongConnection
 * is shared with the PushThread helper. onStartCommand dispatches on the intent action; most
 * branches create the connection if needed, ask it to check the network, and reschedule the
 * heartbeat. On API 26 and above the heartbeat is a message that PushThread reposts after the
 * connection's interval. Below that, exact AlarmManager alarms deliver HEARTBEAT_ACTION again and
 * push the 20-minute WAKEUP_ACTION alarm forward. A wakeup holds a wake lock until the connection
 * has been silent for a few seconds, and stopPushService tears all of this down.
 */
package ctrip.android.pushsdk;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.os.RemoteException;
import android.os.SystemClock;
import android.text.TextUtils;

import ctrip.android.pushsdk.connect.LongConnection;
import ctrip.android.pushsdk.connect.ServiceCallback;
import ctrip.android.pushsdk.daemon.DeviceTypeManager;

import java.util.List;

public class PushService extends Service implements ServiceCallback {
    public static final String HEARTBEAT_ACTION = "ctrip.android.pushsdk.heartbeat";
    private static boolean isInited = false;
    public static final String START_ACTION = "ctrip.android.pushsdk.push.start";
    public static final String STOP_ACTION = "ctrip.android.pushsdk.push.stop";
    public static final String WAKEUP_ACTION = "ctrip.android.pushsdk.wakeup";
    public static final String WEAKUP_FORM_APP_ACTION = "ctrip.android.view.pushsdk.PushService";
    /**
     * Static, so the service and PushThread share one connection, and it outlives a single service
     * instance within the process. It stays null until one of the two verify methods creates it.
     */
    private static LongConnection longConnection = null;
    private static final int WAKEUP_REQ_CODE = 9527;
    private static final int HEARTBEAT_REQ_CODE = 7259;
    /**
     * 1,200,000 ms is 20 minutes and 120,000 ms is 2 minutes. The alarm code repeats these values
     * as literals instead of reading the constants.
     */
    private static final long WAKEUP_INTERVAL = 1200000;
    private static final long HEARTBEAT_INTERVAL = 120000;
    private static final long KEEP_AWAKE_TIME = 120000;
    /**
     * Counted in seconds. The wake lock is released once the connection's last response is at
     * least this old.
     */
    private static final long NO_MSG_RELEASE_SECOND = 5;
    private static final int MINUTE = 60000;
    private static final int PUSH_THREAD_HEART_BEAT = 1;
    private PowerManager.WakeLock wakeLock = null;
    private Thread checkReleaseLockThread = null;
    /**
     * Binder returned from onBind. Only registerApp, enableLog and setServerConfig have effect:
     * each stores its arguments through PushConfig. The other three methods return without doing
     * anything.
     */
    private final PushInterface.Stub serviceStub = new PushInterface.Stub() {
        @Override
        public void registerApp(String clientNo, String accesscode) throws RemoteException {
            PushConfig.setACID(PushService.this, accesscode);
            PushConfig.setAppID(PushService.this, clientNo);
        }

        @Override
        public void enableLog(boolean enable) throws RemoteException {
            PushConfig.setEnableLog(PushService.this, enable);
        }

        @Override
        public void setEnv(int env, String ip, String tcpPort, String client) throws RemoteException {
        }

        @Override
        public void registerNotification(String packageName, String title, String activityClsName) {
        }

        @Override
        public void setServerConfig(String ip, int port) throws RemoteException {
            PushConfig.setServerIP(PushService.this, ip);
            PushConfig.setServerPort(PushService.this, port);
        }

        @Override
        public void reportApp(String acId, String appId) throws RemoteException {
        }
    };
    /**
     * Created at most once by setAlarmHeartbeat on API 26 and above. stopPushThread clears it, so
     * the next heartbeat request starts a new thread.
     */
    public static PushThread sPushThread = null;

    @Override
    public void onCreate() {
        PushSDK.setContext(this);
        PushConfig.getAppID(this);
        PushLog.d("PushService", "PushService.onCreate()");
        UBTHelper.initUBTFromParameters();
        super.onCreate();
    }

    /**
     * Builds the same intent action and request code each time, so cancel removes any earlier
     * wakeup alarm before setExact schedules a new one. Example: a heartbeat every 2 minutes keeps
     * moving this alarm 20 minutes ahead, so it fires only after heartbeats have stopped for 20
     * minutes. Failures are swallowed.
     */
    private void setAlarmWakeup() {
        try {
            PushLog.d("Alarm", "开始设置*唤醒*闹钟");
            Intent intent = new Intent(this, (Class<?>) PushService.class);
            intent.setAction(WAKEUP_ACTION);
            PendingIntent operation = PendingIntent.getService(this, 9527, intent, 268435456);
            AlarmManager manager = (AlarmManager) getSystemService("alarm");
            manager.cancel(operation);
            manager.setExact(2, SystemClock.elapsedRealtime() + 1200000, operation);
            PushLog.d("Alarm", "*唤醒*闹钟已设置：20分钟后启动！");
        } catch (Exception ignored) {
        }
    }

    /**
     * On API 26 and above no alarm is used. The first call starts PushThread, whose looper setup
     * runs the first heartbeat, and later calls run a heartbeat at once through sendHeartBeat.
     * That branch never moves the wakeup alarm.
     */
    private void setAlarmHeartbeat() {
        if (Build.VERSION.SDK_INT >= 26) {
            if (sPushThread == null) {
                sPushThread = new PushThread(this);
                sPushThread.start();
                return;
            } else {
                sPushThread.sendHeartBeat();
                return;
            }
        }
        try {
            PushLog.d("Alarm", "开始设置*心跳*闹钟");
            Intent intent = new Intent(this, (Class<?>) PushService.class);
            intent.setAction(HEARTBEAT_ACTION);
            PendingIntent operation = PendingIntent.getService(this, 7259, intent, 268435456);
            AlarmManager manager = (AlarmManager) getSystemService("alarm");
            manager.cancel(operation);
            // A server interval that is zero or negative, or a missing connection, falls back to 2
            // minutes. Example: getHeartbeatInterval returns 300000, so the log shows 5 minutes
            // and the alarm fires 5 minutes later.
            long heartbeatIntervalMs = 0;
            if (longConnection != null) {
                heartbeatIntervalMs = longConnection.getHeartbeatInterval();
            }
            if (heartbeatIntervalMs <= 0) {
                heartbeatIntervalMs = 120000;
            } else {
                PushLog.d("Alarm", "使用服务器心跳间隔：" + (longConnection.getHeartbeatInterval() / 60000) + "分钟");
            }
            manager.setExact(3, SystemClock.elapsedRealtime() + heartbeatIntervalMs, operation);
            PushLog.d("Alarm", "*心跳*闹钟已设置：" + (heartbeatIntervalMs / 60000) + "分钟后启动！");
            PushLog.d("Alarm", "顺便推迟*唤醒*闹钟至：20分钟后启动！");
            PushLog.d("PushService", "设置*唤醒*闹钟，20分钟后启动一次。");
            setAlarmWakeup();
        } catch (Exception ignored) {
        }
    }

    @Override
    public boolean onUnbind(Intent intent) {
        PushLog.d("PushService", "PushService.onUnbind()");
        return super.onUnbind(intent);
    }

    @Override
    public void onDestroy() {
        PushLog.d("PushService", "PushService.onDestroy()");
        stopPushService();
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        PushLog.d("PushService", "PushService.onStartCommand()");
        if (intent != null && WAKEUP_ACTION.equals(intent.getAction())) {
            try {
                PushLog.d("Wakeup", "*唤醒*闹钟响起");
                PushLog.d("PushService", "Service被闹钟唤醒！持续2分钟！");
                // The lock is created once and is not reference-counted, so a single release frees
                // it however many wakeups acquired it. The 2-minute timeout on acquire frees it
                // even if the checker thread never does.
                if (this.wakeLock == null) {
                    PowerManager pm = (PowerManager) getSystemService("power");
                    this.wakeLock = pm.newWakeLock(1, "ctrip:wakelocktag");
                    this.wakeLock.setReferenceCounted(false);
                }
                this.wakeLock.acquire(120000L);
                PushLog.d("connection", "*唤醒*闹钟响起，要求检测网络状态");
                PushLog.d("Alarm", "*唤醒*闹钟响起");
                VerifyLongConnection();
                // Releases the wake lock once the connection has been quiet for a few seconds
                this.checkReleaseLockThread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            PushLog.d("PushService", "唤醒锁先睡" + PushService.NO_MSG_RELEASE_SECOND + "秒");
                            Thread.sleep(PushService.NO_MSG_RELEASE_SECOND * 1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        // Polls every 2 seconds. Example: a last response 3 s ago means sleep and
                        // check again; at 5 s or more the lock is released. If the connection has
                        // become null, the loop exits without releasing, and the acquire timeout
                        // frees the lock instead.
                        while (true) {
                            LongConnection connection = PushService.longConnection;
                            if (connection == null) {
                                return;
                            }
                            // Integer division truncates, so a gap of 4.9 seconds counts as 4 and
                            // keeps the loop going.
                            long timeInterval = (System.currentTimeMillis() - connection.getLastResponseTime()) / 1000;
                            PushLog.d("PushService", "检查LongConnection最后回包时间:" + timeInterval + "秒前");
                            if (timeInterval >= PushService.NO_MSG_RELEASE_SECOND) {
                                PushLog.d("PushService", "释放CPU锁");
                                if (PushService.this.wakeLock != null && PushService.this.wakeLock.isHeld()) {
                                    PushService.this.wakeLock.release();
                                    PushLog.d("PushService", "释放成功，进入休眠");
                                }
                                PushLog.d("PushService", "退出检查循环");
                                return;
                            }
                            try {
                                Thread.sleep(2000L);
                            } catch (InterruptedException e2) {
                                e2.printStackTrace();
                            }
                        }
                    }
                }, "checkReleaseLock");
                this.checkReleaseLockThread.start();
                PushLog.d("PushService", "设置*心跳*闹钟，2分钟后唤醒一次。");
                setAlarmHeartbeat();
                PushLog.d("Wakeup", "*唤醒*闹钟结束");
            } catch (Exception ignored) {
            }
        }
        if (intent != null && START_ACTION.equals(intent.getAction())) {
            PushLog.d("PushService", "PushService，收到启动命令，启动服务。");
            VerifyLongConnection();
            PushLog.d("PushService", "设置*心跳*闹钟，2分钟后唤醒一次。");
            setAlarmHeartbeat();
            VerifyDaemonProcess();
        }
        if (intent != null && STOP_ACTION.equals(intent.getAction())) {
            PushLog.d("PushService", "PushService，收到停止命令，终止服务。");
            stopPushService();
            return 2;
        }
        if (intent != null && ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
            PushLog.d("connection", "网络状态变更，要求检测网络状态");
            VerifyLongConnection();
        }
        if (intent != null && HEARTBEAT_ACTION.equals(intent.getAction())) {
            PushLog.d("Alarm", "PushService收到*心跳*命令，启动服务。");
            PushLog.d("PushService", "PushService收到*心跳*命令，启动服务。");
            VerifyLongConnection();
            PushLog.d("PushService", "设置*心跳*闹钟，2分钟后唤醒一次。");
            setAlarmHeartbeat();
        }
        // An intent with no action is taken to come from the daemon process, and only this branch
        // records a daemon trace.
        if (intent != null && intent.getAction() == null) {
            PushLog.d("Daemon", "PushService由守护进程启动。");
            PushLog.d("PushService", "PushService由守护进程启动。");
            VerifyLongConnection();
            PushLog.d("PushService", "设置*心跳*闹钟，2分钟后唤醒一次。");
            setAlarmHeartbeat();
            VerifyDaemonProcess();
            UBTHelper.traceDaemon();
        }
        if (intent == null) {
            PushLog.d("PushService", "PushService，被系统启动。");
            VerifyLongConnection();
            PushLog.d("PushService", "设置*心跳*闹钟，2分钟后唤醒一次。");
            setAlarmHeartbeat();
            VerifyDaemonProcess();
        }
        // traceWakeUpForm receives isInited before it is set below, so the first command in a
        // process reports false and later ones report true. A missing source extra is reported as
        // an empty string.
        if (intent != null && WEAKUP_FORM_APP_ACTION.equals(intent.getAction())) {
            String formSource = intent.getStringExtra("source");
            VerifyLongConnection();
            PushLog.d("PushService", "设置*心跳*闹钟，2分钟后唤醒一次。");
            setAlarmHeartbeat();
            VerifyDaemonProcess();
            if (TextUtils.isEmpty(formSource)) {
                PushLog.d("PushService", "source is null");
                formSource = "";
            } else {
                PushLog.d("PushService", "PushService，被+" + formSource + "启动。");
            }
            UBTHelper.traceWakeUpForm(isInited, formSource);
        }
        // Static, so the flag stays true for later service instances in the same process.
        isInited = true;
        super.onStartCommand(intent, flags, startId);
        return 1;
    }

    /**
     * Passes the service itself as the callback, so a resetHeartBeatAlarm from the connection
     * reaches setAlarmHeartbeat. A connection created earlier by PushThread keeps that thread's
     * callback instead.
     */
    private void VerifyLongConnection() {
        if (longConnection == null) {
            longConnection = new LongConnection(getApplicationContext(), this);
            PushLog.d("PushService", "PushService，创建LongConnection对象。");
        }
        PushLog.d("PushService", "PushService，检测网络状态。");
        longConnection.checkNetwork();
    }

    /**
     * The result of the device check is ignored here.
     */
    private void VerifyDaemonProcess() {
        DeviceTypeManager.IsDeviceAllowedDaemonProccess();
    }

    /**
     * The connection is destroyed and nulled first, so the wake-lock checker and later verify
     * calls see null. The held wake lock is then released, and stopSelf is called before the
     * process scan. sPushThread is not cancelled here. Any exception ends the method silently.
     */
    private void stopPushService() {
        try {
            if (longConnection != null) {
                longConnection.destroyConnection();
            }
            longConnection = null;
            if (this.wakeLock != null && this.wakeLock.isHeld()) {
                this.wakeLock.release();
            }
            stopSelf();
            ActivityManager am = (ActivityManager) getSystemService("activity");
            // Goes through the privacy proxy. When that returns an empty list, nothing is killed.
            List<ActivityManager.RunningAppProcessInfo> plist = ActivityManagerHook.getRunningAppProcesses(am);
            String processName = getPackageName();
            // Kill the separate push process of this package
            for (ActivityManager.RunningAppProcessInfo process : plist) {
                // Matches processes named after this package with the ":pushsdk.v1" suffix, which
                // can include the process running this code.
                if (process.processName.startsWith(processName) && process.processName.endsWith(":pushsdk.v1")) {
                    android.os.Process.killProcess(process.pid);
                }
            }
        } catch (Exception ignored) {
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        PushLog.d("PushService", "PushService.onBind()");
        return this.serviceStub;
    }

    /**
     * Called by a LongConnection created with this service as its callback, and starts the next
     * heartbeat at once.
     */
    @Override
    public void resetHeartBeatAlarm() {
        setAlarmHeartbeat();
    }

    /**
     * HandlerThread that keeps one pending message with what equal to 1, and handles each message
     * by running heartBeat again. A heartbeat cycle repeats until cancel is seen.
     */
    public static class PushThread extends HandlerThread {
        private Context mContext;
        private Handler mHandler;
        private volatile boolean mIsCancel;

        /**
         * Keeps the application context, not the service, so the thread can outlive the service
         * instance. The name carries the start time in milliseconds.
         */
        PushThread(PushService pushService) {
            super("PushThread_" + System.currentTimeMillis());
            this.mIsCancel = false;
            this.mContext = pushService.getApplicationContext();
        }

        /**
         * The first heartbeat runs here on the new thread. mHandler does not exist until that
         * first heartbeat creates it.
         */
        @Override
        protected void onLooperPrepared() {
            super.onLooperPrepared();
            PushLog.d("PushService", getName() + " : onLooperPrepared");
            heartBeat();
        }

        /**
         * Does nothing before the first heartbeat has created mHandler. Otherwise it drops the
         * pending delayed message and queues an immediate one, which restarts the countdown.
         */
        void sendHeartBeat() {
            Handler handler = this.mHandler;
            if (handler != null) {
                handler.removeMessages(1);
                this.mHandler.sendEmptyMessage(1);
            }
        }

        /**
         * Each run checks the cancel flag, verifies the connection, reads its interval (2 minutes
         * when there is no connection) and schedules the next run. removeMessages keeps a single
         * pending message. Any Throwable ends the cycle without rescheduling. Example: an interval
         * of 120000 queues the next run 2 minutes later.
         */
        private void heartBeat() {
            try {
                if (this.mIsCancel) {
                    quitSafely();
                    return;
                }
                PushLog.d("PushService", getName() + " : sendHeatBeat");
                verifyLongConnection(this.mContext);
                long interval = PushService.HEARTBEAT_INTERVAL;
                if (PushService.longConnection != null) {
                    interval = PushService.longConnection.getHeartbeatInterval();
                }
                PushLog.d("PushService", getName() + " : heart beat interval " + interval + " ms");
                if (this.mHandler == null) {
                    this.mHandler = new Handler(getLooper()) {
                        @Override
                        public void handleMessage(Message msg) {
                            super.handleMessage(msg);
                            if (msg.what == 1) {
                                PushThread.this.heartBeat();
                            }
                        }
                    };
                } else {
                    this.mHandler.removeMessages(1);
                }
                this.mHandler.sendEmptyMessageDelayed(1, interval);
            } catch (Throwable th) {
            }
        }

        /**
         * The callback calls heartBeat directly on whatever thread the connection uses, not
         * through mHandler.
         */
        private void verifyLongConnection(Context context) {
            if (PushService.longConnection == null) {
                PushService.longConnection = new LongConnection(context, new ServiceCallback() {
                    @Override
                    public void resetHeartBeatAlarm() {
                        PushLog.d("PushService", PushThread.this.getName() + " : resetHeartBeatAlarm");
                        PushThread.this.heartBeat();
                    }
                });
                PushLog.d("PushService", "PushService，创建LongConnection对象。");
            }
            PushLog.d("PushService", "PushService，检测网络状态。");
            PushService.longConnection.checkNetwork();
        }

        /**
         * Takes effect only when heartBeat next runs, and then quitSafely stops the looper.
         */
        void cancel() {
            this.mIsCancel = true;
        }
    }

    /**
     * The old thread quits at its next heartbeat. Clearing the reference lets setAlarmHeartbeat
     * start a fresh thread.
     */
    public static void stopPushThread() {
        if (sPushThread != null) {
            sPushThread.cancel();
            sPushThread = null;
        }
    }

    /**
     * Returns null before any verify call and after stopPushService.
     */
    public static LongConnection getLongConnection() {
        return longConnection;
    }
}
