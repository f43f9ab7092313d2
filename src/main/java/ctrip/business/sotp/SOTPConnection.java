/*
 * Runs one persistent SOTP socket: it connects with retries, writes task requests and heartbeat
 * frames, matches replies to tasks and fails pending tasks when the socket breaks. The constructor
 * installs the spare parts, takes their executor and submits connect(), so connecting and all
 * writes run on that executor. SOTPConnectionReceiver reports replies and read errors through
 * callbacks, and a Timer thread drives heartbeats. Tasks stay in runningTasks, keyed by serial
 * number, from doServiceWithTaskAsync until finishTask. connectionStatus is reported to the pool
 * through OnConnectivityChange, and recycle() detaches the executor, timer and callbacks.
 */
package ctrip.business.sotp;

import android.text.TextUtils;
import android.util.Log;

import ctrip.business.comm.AbstractConnection;
import ctrip.business.comm.AsyncConnection;
import ctrip.business.comm.CommConfig;
import ctrip.business.comm.CommLogUtil;
import ctrip.business.comm.CookieManager;
import ctrip.business.comm.Executors;
import ctrip.business.comm.NetworkFilter;
import ctrip.business.comm.ProcoltolHandle;
import ctrip.business.comm.ResponseDataBean;
import ctrip.business.comm.SocketFactory;
import ctrip.business.comm.Task;
import ctrip.business.comm.TaskFailEnum;
import ctrip.business.handle.SerializeWriter;
import ctrip.business.heatbeat.HeatBeatData;
import ctrip.business.heatbeat.HeatBeatDataManager;
import ctrip.business.heatbeat.SOTPConnectionHeatBeatSender;
import ctrip.business.ipstrategyv2.AkamaiManager;
import ctrip.business.ipstrategyv2.IPListManager;
import ctrip.business.ipstrategyv2.IPStrategyDispatcher;
import ctrip.foundation.util.StringUtil;

import java.io.OutputStream;
import java.net.Socket;
import java.net.SocketException;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class SOTPConnection extends AbstractConnection {

    /**
     * Within this class BROKEN is set on send, read or heartbeat-write failure, on a server close
     * request and on exhausted retries. CONNECTING is set at each doConnect and CONNECTED in
     * handleConnected. HEATBEATING only arrives through setConnectionStatus.
     */
    public enum ConnectionStatus {
        BROKEN,CONNECTED,CONNECTING,HEATBEATING
    }

    private final static String tag = "SOTPConnection";
    /**
     * Keyed by the task's serial number string, which buildResponse matches against a reply's
     * message number; entries leave through finishTask or the bulk clear in onNetworkFailed.
     */
    private final ConcurrentHashMap<String, Task> runningTasks = new ConcurrentHashMap<String, Task>();
    private final String connectionId;
    private SOTPConnectionPool.OnConnectivityChange connectivityChange;
    ConnectionStatus connectionStatus = ConnectionStatus.CONNECTING;
    private boolean isBindToMobileData = false;
    private String ipFrom = "";

    private SOTPSpareParts spareParts;
    private IPStrategyDispatcher.ServerIPStrategy serverIPStrategy;
    /**
     * Retry counter for connect(): reset to 0 in doConnect and handleConnected, and raised inside
     * each delayed retry. With the limit of 3 a connection makes at most four attempts, 500 ms
     * apart, before it turns BROKEN.
     */
    private int reConnectCount;
    /**
     * When non-empty this IP replaces the strategy's choice in connect(), though the port still
     * comes from the strategy.
     */
    private String specificIP;

    /**
     * Holds at most the last five per-task durations from addToTaskIntervals; getLastNTaskCostTime
     * averages them.
     */
    ConcurrentLinkedQueue<Double> recentTaskIntervals;

    /**
     * Executor taken from the spare parts; recycle() sets it to null, so every user copies it into
     * a local first and treats null as a closed connection.
     */
    private ScheduledThreadPoolExecutor sendRequestQueue;
    private SOTPConnectionReceiver dataReceiver;

    /**
     * Stays -1 until handleConnected first runs; every alive-time computation reports -1 while it
     * is unset.
     */
    private long socketStartTime = -1;//链路开始时间
    private Timer heatBeatTimer;//发送心跳定时器

    public SOTPConnectionHeatBeatSender sotpConnectionHeatBeatSender;

    /**
     * Counts requests handed to this connection, including ones that later fail; it is reported in
     * the disconnect metric.
     */
    long sendRequestCount = 0;
    private AsyncConnection.ConnectionType connectionType;

    /**
     * Set by temporaryIpHandle; while true, a successful send does not start the receiver, and the
     * heartbeat timer starts it instead.
     */
    private boolean connectionIsTemporaryIp = false;//本链路是否正在使用临时IP
    int ipPreferCheckCount = 0;

    /**
     * The socket is not open when the constructor returns: doConnect only queues connect() on the
     * executor, so the instance starts in CONNECTING and callers learn the outcome through the
     * connectivity callbacks.
     */
    public SOTPConnection(final String _connectionId, final SOTPConnectionPool.OnConnectivityChange _connectivityChange,
                          SOTPSpareParts _spareParts, IPStrategyDispatcher.ServerIPStrategy _serverIPStrategy, String specificIP) {
        super();
        CommLogUtil.e(tag, "create connection：" + _connectionId);
        connectivityChange = _connectivityChange;
        serverIPStrategy = _serverIPStrategy;
        lastUseTime = System.currentTimeMillis();
        connectionId = _connectionId;
        spareParts = _spareParts;
        this.specificIP = specificIP;

        recentTaskIntervals = new ConcurrentLinkedQueue<>();

        // install() runs before the executor field is read, and recycle() later calls uninstall()
        // on the same spare parts.
        spareParts.install();
        sendRequestQueue = spareParts.sendRequestQueue;
        dataReceiver = new SOTPConnectionReceiver();
        // Read errors go to onNetworkFailed, which closes the socket and fails every running task;
        // replies go to onReceiveResponse.
        dataReceiver.setReadResponseCallback(new SOTPConnectionReceiver.ReadResponseCallback() {
            @Override
            public void onError(Socket socket, TaskFailEnum errorType, Exception exp) {
                onNetworkFailed(socket, null, errorType, exp);
            }

            @Override
            public void onResponse(byte[] responseData, Socket socket, int protocol, long responseLength) {
                onReceiveResponse(responseData, socket, protocol, responseLength);
            }
        });
        doConnect();
    }

    public interface OriginDataCallback {
        void onSendFinish(boolean success);
    }

    /**
     * Registers the task before queuing its send, so a fast reply can already be matched and a
     * socket failure fails it along with the rest. If the executor is gone, the task is failed at
     * once with DISCONNECT_FAIL, which also removes it again.
     */
    public void doServiceWithTaskAsync(final Task _task) {
        _task.testSteps.add("1");
        CommLogUtil.d(tag, "use" + connectionId + "send request:" + _task.getBusinessCode());
        _task.setConnectionType(this.connectionType);
        _task.setIpForLog(ip);
        _task.setConnection(this);
        _task.setPortForLog(port);

        // Before connect() has created a socket, no connection ID is recorded for the task.
        if(socket != null){
            _task.setConnectionID(""+socket.hashCode());
        }
        sendRequestCount ++;
        runningTasks.put(_task.getSerialNumberString(), _task);

        // Local copy, because recycle() may set the field to null from another thread between the
        // check and the submit.
        ScheduledThreadPoolExecutor sendRequestQueue = this.sendRequestQueue;
        if (sendRequestQueue != null) {
            sendRequestQueue.submit(new Runnable() {
                @Override
                public void run() {
                    _task.testSteps.add("2");
                    boolean success = false;
                    try {
                        requestCount++;
                        success = sendRequest(_task);
                    } catch (Exception e) {
                        // Only a serialization failure is confined to this task; every other
                        // exception goes to handleOtherException, which closes the socket and
                        // fails all running tasks.
                        if(e instanceof SOTPException  && TaskFailEnum.SERIALIZE_REQUEST_FAIL.equals(((SOTPException) e).taskFailEnum)){
                            onRequestFailed(_task, TaskFailEnum.SERIALIZE_REQUEST_FAIL, e);
                        }else {
                            handleOtherException(socket, _task, e);
                        }
                    }
                    CommLogUtil.d(tag, "sendRequest result:" + _task.getServiceCodeDesc() + "," + success + ", socket:"
                            + socket.toString() + "," + _task.getSerialNumberString()+" connectionId "+connectionId);

                    // The receiver is started only after a real write; for a temporary-IP
                    // connection the heartbeat timer starts it.
                    if (success && !connectionIsTemporaryIp) {
                        dataReceiver.startReceiveIfNeed(socket);
                    }
                }
            });
        } else {
            onRequestFailed(_task, TaskFailEnum.DISCONNECT_FAIL, new Exception("connection will close"));
        }
    }

    /**
     * A SocketException, or any exception whose message contains "Socket is closed", is classed
     * EXCEPTION_DISCONNECT, and everything else SEND_DATA_FAIL; both paths close the socket.
     */
    private void handleOtherException(Socket socket,Task task, Exception e){
        TaskFailEnum type = TaskFailEnum.SEND_DATA_FAIL;
        if(e != null && (e instanceof SocketException || (e.getMessage()!=null && e.getMessage().contains("Socket is closed")))){
            type = TaskFailEnum.EXCEPTION_DISCONNECT ;
        }
        onNetworkFailed(socket, task, type, e);
    }

    /**
     * Resets the retry counter and status inside the queued task, so they change on the executor
     * rather than on the caller's thread; with no executor nothing happens.
     */
    private void doConnect() {
        ScheduledThreadPoolExecutor sendRequestQueue = this.sendRequestQueue;
        if (sendRequestQueue != null) {
            sendRequestQueue.submit(new Runnable() {
                @Override
                public void run() {
                    reConnectCount = 0;
                    connectionStatus = ConnectionStatus.CONNECTING;
                    connect();
                }
            });
        }

    }

    /**
     * With the config switch off this returns false and leaves connectionIsTemporaryIp unchanged;
     * otherwise it stores and returns whether IPListManager lists the IP as temporary.
     */
    private boolean temporaryIpHandle(String ip) {
        if (!CommConfig.openTemporaryIPHeartBeat()) {
            return false;
        }
        connectionIsTemporaryIp = IPListManager.getInstance().isTemporaryIp(ip);
        if (connectionIsTemporaryIp) {
            return true;
        }
        return false;
    }

    /**
     * Called after a direct connect and again whenever a reply matches the latest heartbeat, so
     * socketStartTime restarts and the pool is notified each time.
     */
    private void handleConnected(){
        if (AkamaiManager.isAkamaiIP(ip)) {
            connectionType = AsyncConnection.ConnectionType.AKAMAIM;
        } else {
            connectionType = AsyncConnection.ConnectionType.NORMAL;
        }

        socketStartTime = System.currentTimeMillis();
        CommLogUtil.e(tag, "create socket:" + (socket == null ? "Error, socket is null" : handleSocketLog(socket)));
        reConnectCount = 0;
        connectionStatus = ConnectionStatus.CONNECTED;
        SOTPConnectionPool.OnConnectivityChange connectivityChange = this.connectivityChange;
        if (connectivityChange != null) {
            connectivityChange.connectionConnected();
        }
    }

    private void connect() {
        // An open, connected socket makes the call a no-op, so a late retry or a repeated
        // doConnect never replaces a working socket.
        if(socket != null && !socket.isClosed() && socket.isConnected()){
            return ;
        }
        try {
            if (TextUtils.isEmpty(specificIP)) {
                ip = serverIPStrategy.getIPForTask(null, null);
                ipFrom = serverIPStrategy.getIpFrom();
            } else {
                ip = specificIP;
                ipFrom = "specifiedIp";
            }
            port = serverIPStrategy.getPortForTask(null, 0, 2);
            socket = SocketFactory.createSocketWithFilterNetwork(ip, port, null, ipFrom);
            isBindToMobileData = NetworkFilter.networkFilterIsOpen();
            // A temporary IP is not marked connected here: the status stays CONNECTING while the
            // timer with checkAvailable set sends heartbeats until a matching reply calls
            // handleConnected. Other IPs are marked connected at once and get the timer only when
            // heartbeats are enabled.
            if (temporaryIpHandle(ip)) {
                // The Timer runs its first check after 50 ms and then every 5000 ms.
                headBeatHandle(50, true);
            } else {
                updateLastUseTime(hashCode() + "_sockeconnect_" + ip);
                handleConnected();
                if (HeatBeatDataManager.heatBeatEnable()) {
                    headBeatHandle(50, false);
                }
            }
        } catch (Exception e) {
            // 通知业务层失败 重连
            serverIPStrategy.reportTaskResult(ip, port, TaskFailEnum.CONNECTION_FAIL);
            // Trace: the first attempt fails with count 0 and schedules a retry that raises it to
            // 1. Failures at 1 and 2 retry again, and a failure at 3 takes the else branch, so
            // there are four attempts in all.
            if (reConnectCount < 3) {
                reConnectIfNeed();
            } else {
                // Once retries are exhausted, bindToCellularNetWork(true) is called before the
                // status becomes BROKEN and the pool is told through connectionDisConnected.
                SocketFactory.bindToCellularNetWork(true);
                connectionStatus = ConnectionStatus.BROKEN;
                SOTPConnectionPool.OnConnectivityChange connectivityChange = this.connectivityChange;
                if (connectivityChange != null) {
                    connectivityChange.connectionDisConnected();
                }
            }
        }

    }

    /**
     * Schedules the retry 500 ms later on the same executor and raises the counter before
     * connect() so its catch sees the new value. Once recycle() has cleared the executor, no retry
     * runs and no BROKEN state is reported.
     */
    private void reConnectIfNeed() {
        ScheduledThreadPoolExecutor sendRequestQueue = this.sendRequestQueue;
        if (sendRequestQueue != null) {
            sendRequestQueue.schedule(new Runnable() {
                @Override
                public void run() {
                    reConnectCount++;
                    connect();
                }
            }, 500, TimeUnit.MILLISECONDS);

        }
    }

    /**
     * Returns true only when the task reports success after buildRequest and its bytes were
     * written to an existing socket; exceptions are rethrown for doServiceWithTaskAsync to
     * classify.
     */
    private boolean sendRequest(Task task) throws Exception {
        long start = System.currentTimeMillis();
        task.setServerIpFrom(ipFrom);
        task.setSendStartTime(start);

        try {
            task.setRequestCount(task.getRequestCount() + 1);
            task.testSteps.add("4");
            Executors.buildRequest(task);
            // Restarting the clock here makes sendTime cover only the cancel check and the write;
            // if buildRequest throws, start still holds the entry time and sendTime includes the
            // build.
            start = System.currentTimeMillis();

            //让走到发送前面的任务都检查下是否被取消
            if (checkTaskCancel(task)) {
                finishTask(task);
            }

            if (task.isSuccess()) {
                if (socket != null) {
                    // Records whether the network filter was open when this socket was created.
                    task.setForceUseCellular(isBindToMobileData);
                    byte[] data = task.getRequestData();
                    OutputStream os = socket.getOutputStream();
                    os.write(data);
                    os.flush();
                    task.testSteps.add("11");
                    updateLastUseTime(hashCode() + "_sendRequest_" + ip);
                    return true;
                }
            }
            return false;
        } catch (Exception e) {
            throw e;
        } finally {
            // The finally block stamps the send timings on every outcome: true, false or
            // exception.
            task.setSendEndTime(System.currentTimeMillis());
            task.setSendTime(System.currentTimeMillis() - start);
            task.setRequestWaitTime(System.currentTimeMillis());
        }
    }

    /**
     * Queues a heartbeat write on the request executor; when the executor has been cleared,
     * nothing is sent and the callback is never called.
     */
    public void sendHeatBeatData(final HeatBeatData heatBeatData, final OriginDataCallback callback) {
        ScheduledThreadPoolExecutor sendRequestQueue = this.sendRequestQueue;
        if (sendRequestQueue == null) {
            return;
        }
        sendRequestQueue.submit(new Runnable() {
            @Override
            public void run() {
                boolean success = false;
                try {
                    // A closed or unconnected socket sends nothing and reports false to the
                    // callback without failing the connection.
                    if (socket != null &&!socket.isClosed() && socket.isConnected() ) {
                        CommLogUtil.e("SOTPConnection-heatbeat","心跳发送socket:"+socket+";heatBeatId:"+heatBeatData.heatBeatId+";connectionId:"+connectionId);

                        SerializeWriter sb = new SerializeWriter(14);
                        sb.writeInt(6, 8);
                        sb.writeByteArr(heatBeatData.data, 6);
                        OutputStream os = socket.getOutputStream();
                        os.write(sb.toByteArr());
                        os.flush();
                        updateLastUseTime(hashCode() + "_sendHeatBeatData_" + ip);

                        if (CommConfig.connectionPingPongLog) {
                            Map<String, String> extra = new HashMap<>();
                            float aliveTime = socketStartTime == -1 ? -1 : (System.currentTimeMillis()-socketStartTime)/1000f;
                            extra.put("connectionID", ""+socket.hashCode());
                            extra.put("sequence", heatBeatData.heatBeatId+"");

                            CommLogUtil.logMonitor("o_connection_ping", aliveTime, extra);
                        }
                        success = true;
                    }
                } catch (Exception e) {
                    // Passing no task and no error closes the socket and fails every running task
                    // with NO_FAIL, since finishTaskWithError maps a null error to it.
                    onNetworkFailed(socket, null, null, e);
                }
                if (callback != null) {
                    callback.onSendFinish(success);
                }
                CommLogUtil.d("SOTPConnection-heatBeat", (socket==null?"":socket.hashCode())+" 发送心跳成功？"+success+";再次延迟发送:"+HeatBeatDataManager.heatBeatInteval()+";connectionId:"+connectionId);

            }
        });
    }

    /**
     * Compares idle milliseconds with the heartbeat interval. With an interval of 30000 and a last
     * use 20000 ms ago it returns false; at 30000 ms it returns true.
     */
    public boolean needSendHeatBeat() {
        return System.currentTimeMillis() - getLastUseTime() >= HeatBeatDataManager.heatBeatInteval();
    }

    private boolean checkTaskCancel(Task task) {
        if (task == null) {
            throw new NullPointerException("task is null!");
        }
        if (task.isCanceled()) {
            task.testSteps.add("15");
            return true;
        }
        return false;
    }

    /**
     * 任务发生网络异常  setFail
     */
    private void finishTaskWithError(Task task, TaskFailEnum error, Exception exp) {
        if (task == null) {
            return;
        }

        task.setFailType(error == null ? TaskFailEnum.NO_FAIL : error);
        task.setException(exp);
        task.setSocketException(true);

        finishTask(task);
    }

    /**
     * Removes the task by serial number and records the socket's alive seconds, e.g. 2500 ms after
     * handleConnected gives 2.5; before any connect the alive time is left unset.
     */
    private void finishTask(Task task) {
        if (task == null) {
            return;
        }
        runningTasks.remove(task.getSerialNumberString());
        if (socketStartTime != -1) {
            task.setConnectAliveTime((System.currentTimeMillis() - socketStartTime)/1000f);
        }
        task.testSteps.add("14");
        task.setFinish();
    }

    /**
     * Same alive time as a string: "2.5" for 2500 ms, and "-1" while socketStartTime is unset.
     */
    public String getConnectAliveTime() {
        if (socketStartTime != -1) {
            return "" + (System.currentTimeMillis() - socketStartTime) / 1000f;
        }
        return "-1";
    }

    /**
     * 收到响应
     */
    private void onReceiveResponse(byte[] responseData, Socket socket, int protocol, long responseLength) {

        CommLogUtil.e("SOTPConnection", "onReceiveResponse:"+protocol+","+responseLength);
        try {

            // Protocol 6 carries heartbeats: a parsed heartbeat returns early, while one that
            // fails to parse falls through and is handled as an ordinary response.
            if (protocol == 6){//心跳包处理
                HeatBeatData heatBeatData = HeatBeatDataManager.parseHeatBeatData(responseData);
                if (heatBeatData != null) {
                    updateLastUseTime(hashCode() + "_receiveHeatBeatData_" + ip);
                    CommLogUtil.d(tag, "receive heart package："+heatBeatData.heatBeatId+" socket: "+socket);

                    if (CommConfig.connectionPingPongLog){
                        Map<String, String> extra = new HashMap<>();
                        float aliveTime = socketStartTime == -1 ? -1 : (System.currentTimeMillis()-socketStartTime)/1000f;
                        extra.put("connectionID", socket == null ? "" : ""+socket.hashCode());
                        extra.put("sequence", heatBeatData.heatBeatId+"");
                        CommLogUtil.logMonitor("o_connection_pong", aliveTime, extra);
                    }

                    // Only a reply to the most recent heartbeat promotes the connection through
                    // handleConnected; this is how a temporary-IP connection leaves CONNECTING.
                    if (sotpConnectionHeatBeatSender != null && sotpConnectionHeatBeatSender.latestHeatBeatSuccess(heatBeatData.heatBeatId)) {
                        handleConnected();
                    }
                    return ;
                } else {
                    CommLogUtil.e(tag, "receive heart package fail："+socket);
                }
            }
            ResponseDataBean _responseBean = ProcoltolHandle.buileResponse(responseData);
            buildResponse(_responseBean, responseData, socket, protocol, responseLength);
            updateLastUseTime(hashCode() + "_receiveSOTPData_" + ip);
            // checkResetConnection uses this time to reset a connection that has running tasks but
            // no reply for over 5 s.
            lastReceiveResponseTime = System.currentTimeMillis();
        } catch (Exception e) {
            Map<String, String> extra = new HashMap<>();
            float aliveTime = -1;
            if (socket != null) {
                extra.put("connectionID", ""+socket.hashCode());
                extra.put("exception", e.getMessage());
                if (socketStartTime != -1) {
                    aliveTime = (System.currentTimeMillis() - socketStartTime)/1000f;
                }
            }
            extra.put("errorStacktrace", Log.getStackTraceString(e));
            CommLogUtil.logMonitor("o_build_response_error", aliveTime, extra);
            e.printStackTrace();
            CommLogUtil.e("SOTPConnection", "buildResponse Error:" + e.getMessage());
        }
    }

    /**
     * Cookies from the header extensions are applied only for a matched task that is not canceled;
     * errors are swallowed.
     */
    private void updateSOTPServerCookies(ResponseDataBean _responseBean, Task task) {
        try {
            if (_responseBean != null && task != null && !task.isCanceled()) {
                if (_responseBean != null && _responseBean.getResponseHeadExtensionList() != null) {
                    CookieManager.getInstance().updateServerCookies(_responseBean.getResponseHeadExtensionList());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 根据响应包处理业务层数据
     */
    private void buildResponse(ResponseDataBean _responseBean, final byte[] responseData, final Socket socket, int protocol, long responseLength) throws Exception {

        Map<String, String> extra = new HashMap<>();

        boolean serverCloseConnection = false;
        String number = "EMPTY";
        boolean responseWithTask = false;
        if (_responseBean != null) {
            number = _responseBean.getMessageNumber();

            extra.put("gatewayTime", _responseBean.getGatewayTime());
            extra.put("businessCode", _responseBean.getServiceCode());
            extra.put("receiveCostTime", responseLength+"");
            extra.put("responseSize", (responseData == null ? 0 : responseData.length)+"");

            if (number != null) {
                final Task _task = runningTasks.get(number);
                if (_task != null) {
                    responseWithTask = true;
                    updateSOTPServerCookies(_responseBean, _task);
                    _task.testSteps.add("13");
                    try {
                        _task.setResponseLength(protocol);
                        _task.setResponseData(responseData);
                        _task.buildResponse(_responseBean);
                        // Receive time is measured from the end of the send, which sendRequest
                        // stamps in its finally block.
                        _task.setReceiveTime(System.currentTimeMillis() - _task.getSendEndTime());
                        _task.setResponseWaitTime(System.currentTimeMillis());
                        // Recorded before finishing, so the next performance weight already
                        // includes this reply.
                        addToTaskIntervals(_task);

                        _task.setLog(String.format("%s|code:%s",_task.getLog(),_task.getFailTypeCode()));

                        finishTask(_task);
                    } catch (Exception e) {
                        e.printStackTrace();
                        // A failure in any step above still finishes the task, now marked
                        // BUILD_RESPONSE_DATA_FAIL, so it does not stay in runningTasks.
                        _task.setFailType(TaskFailEnum.BUILD_RESPONSE_DATA_FAIL);
                        _task.setException(e);
                        finishTask(_task);
                    }

                }

                // sotp 服务端在同一条链路放了太多tcp请求时，为了平衡返回"connection:close"（Rs中为"x-connection":"close"），
                // 然后客户端移除链路并重置
                serverCloseConnection = serverCloseConnection(_responseBean);
            }
        }

        // The metric carries the serial number, or EMPTY when no response bean was parsed,
        // together with the connection state and the server-close flag.
        if (!responseWithTask) {
            float aliveTime = -1;
            if (socket != null) {
                extra.put("connectionID", ""+socket.hashCode());
                if (socketStartTime != -1) {
                    aliveTime = (System.currentTimeMillis() - socketStartTime)/1000f;
                }
            }
            extra.put("serialNumber", number);
            extra.put("aliveTime", aliveTime+"");
            extra.put("type", tag);
            extra.put("sotpConnectionClose", serverCloseConnection?"1":"0");
            extra.put("connectionStatus", connectionStatus.name());
            CommLogUtil.logMonitor("o_response_without_task", aliveTime, extra);
        }

    }

    public int getRunningTasksCount() {
        return runningTasks.size();
    }

    /**
     * Mean of the stored durations, e.g. 0.4, 0.6 and 0.8 give 0.6; an empty queue gives 0.
     */
    private double getLastNTaskCostTime() {
        double ret = 0;
        int size = recentTaskIntervals.size();
        if (size > 0) {
            for (Double cost : recentTaskIntervals) {
                ret += cost;
            }
            ret = ret / size;
        }

        return ret;
    }

    /**
     * Trace: with no history, 0 or 1 running tasks give 0 or 1, and two or more give
     * Integer.MAX_VALUE. With an average of 0.6 and 3 running tasks the weight is 1.8.
     */
    public double getCurrentPerformanceWeight() {
        double ret = 0;
        try {
            ret = getLastNTaskCostTime();

            //没有历史耗时时，用运行中的任务数作为性能权重

            if(ret ==0 ){
                int count = getRunningTasksCount();
                if(count>=2){
                    return Integer.MAX_VALUE;
                }else{
                    return count;
                }

            }else{
                return ret * getRunningTasksCount();
            }


        } catch (Exception e) {
            CommLogUtil.e(tag, "error when getCurrentPerformanceWeight:" + e.getMessage());
        }
        // Reached only when the calculation above throws; the running-task count then serves as
        // the weight.
        return getRunningTasksCount();
    }

    private void addToTaskIntervals(Task task) {
        try {
            if (task.getStartTimeMills() != 0) {
                // Seconds since the task started minus the response's gatewayTime parsed as a
                // number: started 1500 ms ago with gatewayTime "0.3" gives 1.2. An unparsable or
                // missing gatewayTime throws, and the sample is skipped.
                double duration = (System.currentTimeMillis() - task.getStartTimeMills()) / 1000f - Double.parseDouble( task.getResponseDataBean().getGatewayTime());
                // Polling the oldest entry before adding keeps the queue at five samples.
                if (recentTaskIntervals.size() == 5) {
                    recentTaskIntervals.poll();
                }
                recentTaskIntervals.offer(duration);
            }
        } catch (Exception e) {
            CommLogUtil.e(tag, "error when addToTaskIntervals:" + e.getMessage());
        }

    }

    /**
     * 发生网络异常
     */
    public void onNetworkFailed(Socket socket, Task task, TaskFailEnum error, Exception e) {
        connectionStatus = ConnectionStatus.BROKEN;
        if (socket != null) {
            try {
                socket.close();
            } catch (Exception e1) {
                e1.printStackTrace();
            }

        }

        if (task != null) {
            finishTaskWithError(task, error, e);
        }
        if (socket != null) {
            if (CommLogUtil.isLogOpen()) {
                CommLogUtil.e("SOTPConnection", "onNetworkFailed:" + (socket == null ? "" : socket)
                        + "," + (error == null ? "" : error) + "," + (e == null ? "" : e)+", "+runningTasks.values().size());
            }
            for (Task value : runningTasks.values()) {
                // The identity check skips the task already failed above.
                if (value!=null && task!=value) {
                    finishTaskWithError(value, error, e);
                }
            }

            runningTasks.clear();

            Map<String, String> extra = new HashMap<>();
            extra.put("connectionID", ""+socket.hashCode());
            String errStr = "readByteSize=-1,should be 8";
            // disconnectType is "1" only when the exception message contains the readByteSize
            // text, otherwise "2".
            boolean readByteIsInt = e != null && e.getMessage() != null && e.getMessage().contains(errStr);
            //1表示上述错误，2表示非上述错误
            extra.put("disconnectType", readByteIsInt ? "1" : "2");
            // The address is read through InetAddressPrivacyHook, so it can be the empty string
            // when the privacy check withholds it; "EMPTY" means the socket had no address.
            extra.put("serverIP", socket.getInetAddress() == null ? "EMPTY" : InetAddressPrivacyHook.getHostAddressWithPrivacy(socket.getInetAddress()));
            extra.put("serverPort", socket.getPort()+"");
            extra.put("sendRequestCount", sendRequestCount+"");
            extra.put("error", (error == null ? "UNKNOW" : error)+":"+(e == null ? "NO EXCEPTION:" : e.getMessage()));
            float aliveTime = socketStartTime == -1 ? -1 : (System.currentTimeMillis()-socketStartTime)/1000f;
            extra.put("aliveTime", aliveTime+"");
            extra.put("type", tag);
            CommLogUtil.logMonitor("o_connection_disconnect", aliveTime, extra);

            if (CommLogUtil.isLogOpen()) {
                CommLogUtil.e("SOTPConnection", "clear socket:" + handleSocketLog(socket));
            }
        }
    }

    /**
     * 任务请求失败,任务发送请求前失败
     */
    public void onRequestFailed(Task task, TaskFailEnum error, Exception e) {
        if (task != null) {
            finishTaskWithError(task, error, e);
        }
    }

    /**
     * Asks the strategy for its current choice and compares it case-insensitively with this
     * connection's IP; returns false after recycle() has cleared the strategy.
     */
    public boolean isCurrentIPPrefer() {
        IPStrategyDispatcher.ServerIPStrategy serverIPStrategy = this.serverIPStrategy;
        if (serverIPStrategy == null) {
            return false;
        }
        return StringUtil.equalsIgnoreCase(serverIPStrategy.getIPForTask(null, null),ip);
    }

    @Override
    public void resetConnection() {
        CommLogUtil.e("SOTPConnection", this + "connection be reset");
        connectionStatus = ConnectionStatus.BROKEN;
    }

    //超过5s收不到回包、空闲时间超过阈值或出现过超时且超过5s未使用时，重置链路
    public boolean checkResetConnection() {
        // Needs running tasks and a recorded reply time: e.g. 2 tasks with the last reply 6000 ms
        // ago trigger a reset.
        if(getRunningTasksCount() > 0 && getLastReceiveResponseTime() >-1 && (System.currentTimeMillis() - getLastReceiveResponseTime()) > 5 * 1000 ){
            CommLogUtil.e("SOTPConnection", this + "链接最后一次报文时间超过5秒重置链路");
            return true;
        }

        double timeout = getLastNTaskCostTime();
        int resetSeconds;
        // Trace on the averaged duration: 3500 gives 5 s, 1500 gives 10 s, and anything below
        // 1000, including 0 with no history, gives 20 s. The unused time is then compared in
        // milliseconds.
        if (timeout >= 3000) {
            resetSeconds = 5;
        } else if (timeout < 3000 && timeout >= 1000) {
            resetSeconds = 10;
        } else {
            resetSeconds = 20;
        }
        long unusedTime = (System.currentTimeMillis() - getLastUseTime());
        if (unusedTime >= resetSeconds * 1000) {
            CommLogUtil.e("SOTPConnection", this + "空闲时间超过阈值重置链路：" + resetSeconds);
            return true;
        }


        // hasTimeoutTask comes from the base class; with it set, 5 s of idleness is enough even
        // when the limit above is 20 s.
        if (hasTimeoutTask && unusedTime> 5*1000) {
            CommLogUtil.e("SOTPConnection", this + "链路出现过超时并且限制时间超过5s重置链路");
            return true;
        }

        return false;
    }


    /**
     * Stops the timer first so no heartbeat fires during teardown, then clears the executor so
     * later sends fail with DISCONNECT_FAIL and heartbeat writes are skipped. The socket is not
     * closed here. Call it only once, since spareParts is null afterwards.
     */
    public void recycle() {
        CommLogUtil.e("SOTPConnection", this + "connection be deleted");
        stopHeatBeatTimer();
        isBindToMobileData = false;
        connectivityChange = null;
        serverIPStrategy = null;
        sendRequestQueue = null;
        spareParts.uninstall();
        spareParts = null;
        sotpConnectionHeatBeatSender = null;
    }

    public void stopHeatBeatTimer() {
        if (heatBeatTimer != null) {
            // Timer.cancel discards the scheduled check, and clearing the field lets
            // headBeatHandle start a new timer later.
            heatBeatTimer.cancel();
            heatBeatTimer = null;
        }
    }

    @Override
    public String toString() {
        return "SOTPConnection{" +
                "connectionId='" + connectionId + '\'' +
                ", ip='" + ip + '\'' +
                ", port=" + port +
                ", connectionStatus=" + connectionStatus +
                ", runningTaskCount=" + runningTasks.size() +
                '}';
    }

    /**
     * sotp 服务端在同一条链路放了太多 tcp 请求时，为了平衡，会返回"connection:close"（Rs中为x-connection:close），
     * 然后客户端移除链路并重置
     */
    private boolean serverCloseConnection(ResponseDataBean response) {
        boolean serverCloseConnection = false;
        if (response != null && response.getResponseHeadExtensionList() != null) {
            try {
                String sotpConnectionState = CookieManager.getInstance().getValueFromExtensionList(response.getResponseHeadExtensionList(), "x-connection");
                if ("close".equals(sotpConnectionState)) {
                    resetConnection();
                    serverCloseConnection = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return serverCloseConnection;
    }

    /**
     * Gives the full socket text only when logging is open; otherwise just its hash code.
     */
    private String handleSocketLog(Socket socket) {
        if (socket == null) {
            return "";
        }
        String socketLog;
        if (CommLogUtil.isLogOpen()) {
            socketLog = socket.toString();
        } else {
            socketLog = socket.hashCode()+"";
        }
        return socketLog;
    }

    /**
     * 心跳发送
     *
     * @param firstLoop      心跳延迟
     * @param checkAvailable 是否检查链路可用
     */
    private void headBeatHandle(long firstLoop, final boolean checkAvailable) {
        if (sotpConnectionHeatBeatSender == null) {
            // All three callbacks are empty, so those events cause no action in this class.
            sotpConnectionHeatBeatSender = new SOTPConnectionHeatBeatSender(this, new SOTPConnectionHeatBeatSender.HeatBeatCallBack() {
                @Override
                public void onExceedMaxCount() {

                }

                @Override
                public void onTimeOut() {

                }

                @Override
                public void onBackGroundLongTime() {

                }
            });
        }
        if (heatBeatTimer == null) {
            TimerTask ttask = new TimerTask() {
                @Override
                public void run() {

                    // Each tick does nothing unless needSendHeatBeat() reports that the idle time
                    // has reached the heartbeat interval.
                    if (needSendHeatBeat()) {

                        if (checkAvailable) {
                            // With checkAvailable, CONNECTING sends a heartbeat and starts the
                            // receiver, and HEATBEATING becomes BROKEN and notifies the pool.
                            // CONNECTED sends only while heartbeats are enabled, and BROKEN does
                            // nothing.
                            if (connectionStatus == ConnectionStatus.CONNECTING) {
                                if (sotpConnectionHeatBeatSender != null) {
                                    sotpConnectionHeatBeatSender.sendHeatBeat();
                                    // Needed because sends on a temporary-IP connection do not
                                    // start the receiver.
                                    dataReceiver.startReceiveIfNeed(socket);
                                }
                            } else if (connectionStatus == ConnectionStatus.HEATBEATING) {
                                connectionStatus = ConnectionStatus.BROKEN;
                                if (connectivityChange != null) {
                                    connectivityChange.connectionDisConnected();
                                }
                            } else if (connectionStatus == ConnectionStatus.CONNECTED && HeatBeatDataManager.heatBeatEnable()){
                                if (sotpConnectionHeatBeatSender != null) {
                                    sotpConnectionHeatBeatSender.sendHeatBeat();
                                }
                            }

                        } else {
                            if (sotpConnectionHeatBeatSender != null) {
                                sotpConnectionHeatBeatSender.sendHeatBeat();
                            }
                        }
                    }
                }
            };
            // The Timer runs on its own thread, separate from the executor and the receiver.
            heatBeatTimer = new Timer("HeatBeatTimer");
            heatBeatTimer.schedule(ttask, firstLoop, 5000);
        }
    }

    public ConnectionStatus getConnectionStatus() {
        return connectionStatus;
    }

    public void increaseIPPreferCount() {
        ipPreferCheckCount += 1;
    }

    /**
     * Lets outside code set any state, including HEATBEATING, which the timer turns into BROKEN on
     * its next idle tick when checkAvailable is set.
     */
    public void setConnectionStatus(ConnectionStatus connectionStatus) {
        this.connectionStatus = connectionStatus;
    }
}
