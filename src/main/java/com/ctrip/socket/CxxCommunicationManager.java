/*
 * Bridges native socket objects to Java sockets. Native code registers a socket through init to
 * get an integer token, then asks for connect, read, write, shutdown and deinit by that token, and
 * results come back through the native callback methods. Each request is looked up by token,
 * routed to the token's business, and posted to one of that business's four handler threads, which
 * does the blocking I/O. Results are then handed to a per-token single-thread executor, so
 * callbacks for one socket run one at a time in the order they were queued. A result is delivered
 * only while the token is still in mSocketMap; the final deinit callback is the one exception.
 */
package com.ctrip.socket;

import android.util.Log;

import java.io.IOException;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

public class CxxCommunicationManager {
    /**
     * The singleton is built during class initialization, so initJNI runs once, when the class is
     * first used.
     */
    private static final CxxCommunicationManager instance = new CxxCommunicationManager();
    private static final int CODE_SUCCESS = 0;
    private static final int CODE_NOT_CONNECT = -1;
    private static final int CODE_READ_ERROR = -200;
    private static final int CODE_WRITE_ERROR = -300;
    private static final int CODE_SHUTDOWN_ERROR = -400;
    private static final int ERROR_CODE_TOKEN_NOT_FOUND = -1;
    private static final int ERROR_CODE_BIZTYPE_NOT_FOUND = -2;

    /**
     * incrementAndGet makes the first token 1, the next 2, and so on.
     */
    private final AtomicInteger mTokenProvider = new AtomicInteger(0);
    private final Map<String, BusinessManager> mBusinessMap = new ConcurrentHashMap<>();
    private final Map<Integer, ConnectSocket> mSocketMap = new ConcurrentHashMap<>();
    /**
     * Holds one single-thread executor per live token. An entry is removed only in deinit or
     * callbackDeinitWithCheck, and after that later callbacks for the token are dropped because
     * the lookup returns null.
     */
    private final Map<Integer, ExecutorService> mCallbackExecutorMap = new ConcurrentHashMap<>();

    private CxxCommunicationManager() {
        initJNI();
    }

    private static void checkNotNull(Object object, String hint) {
        if (object == null) {
            throw new IllegalStateException(hint);
        }
    }

    public void addBusiness(BusinessConfig config) {
        // A second config with the same business type replaces the earlier entry.
        // ConcurrentHashMap rejects a null key, so a config built without a business type throws
        // NullPointerException here, after its four threads have already started.
        mBusinessMap.put(config.getBizType(), new BusinessManager(config));
    }

    /**
     * Sockets whose bizType is removed stay in mSocketMap. Later connect, read, write and shutdown
     * requests for them only report ERROR_CODE_BIZTYPE_NOT_FOUND through onError.
     */
    public void removeBusiness(String bizType) {
        mBusinessMap.remove(bizType);
    }

    /**
     * Per-token record. socket is null until realConnect succeeds, and it stays null if the
     * connection fails.
     */
    public static class ConnectSocket {
        public Socket socket;
        public String bizType;
        // pointer to the native socket object
        public long cppSocket;
        public int token;
    }

    /**
     * The validity check runs inside the task rather than before queueing, so a deinit that
     * removes the token while this task waits in the executor causes the result to be dropped.
     */
    private void callbackConnectWithCheck(int token, long cppSocket, int errorCode, String reason) {
        ExecutorService callbackExecutor = getCallbackExecutorService(token);
        if (callbackExecutor == null)
            return;
        callbackExecutor.execute(() -> {
            if (isTokenValid(token))
                callbackConnect(token, cppSocket, errorCode, reason);
        });
    }

    private void callbackWriteWithCheck(int token, long cppSocket, int errorCode, String reason) {
        ExecutorService callbackExecutor = getCallbackExecutorService(token);
        if (callbackExecutor == null)
            return;
        callbackExecutor.execute(() -> {
            if (isTokenValid(token))
                callbackWrite(token, cppSocket, errorCode, reason);
        });
    }

    private void callbackReadWithCheck(int token, long cppSocket, int readSize, byte[] data, int errorCode, String reason) {
        ExecutorService callbackExecutor = getCallbackExecutorService(token);
        if (callbackExecutor == null)
            return;
        callbackExecutor.execute(() -> {
            if (isTokenValid(token))
                callbackRead(token, cppSocket, readSize, data, errorCode, reason);
        });
    }

    private void callbackShutdownWithCheck(int token, long cppSocket, int errorCode, String reason) {
        ExecutorService callbackExecutor = getCallbackExecutorService(token);
        if (callbackExecutor == null)
            return;
        callbackExecutor.execute(() -> {
            if (isTokenValid(token))
                callbackShutdown(token, cppSocket, errorCode, reason);
        });
    }

    /**
     * Takes the executor out of the map first, so later lookups for this token find none. It then
     * queues the deinit callback behind any pending results, which fail their isTokenValid check,
     * and shuts the executor down. shutdown still runs tasks already queued, so callbackDeinit is
     * delivered even though the token is no longer valid.
     */
    private void callbackDeinitWithCheck(int token, long cppSocket) {
        Log.d("Socket", "callbackDeinitWithCheck");
        ExecutorService executorService = getCallbackExecutorService(token);
        if (executorService == null) {
            Log.e("Socket", "Fatal: callbackExecutor == null");
            return;
        }
        mCallbackExecutorMap.remove(token);
        executorService.execute(() -> {
            Log.d("Socket", "callbackDeinitWithCheck - callbackDeinitWithCheck.execute");
            callbackDeinit(token, cppSocket);
        });
        executorService.shutdown();
    }

    /**
     * Maps the outcome to a connect code: null is success (0), UnknownHostException gives -101,
     * and any other IOException, including a failed hostname check, gives -100.
     */
    private void handleConnectResult(int token, long cppSocket, IOException ex) {
        if (ex == null) {
            callbackConnectWithCheck(token, cppSocket, CODE_SUCCESS, "success");
        } else if (ex instanceof UnknownHostException) {
            callbackConnectWithCheck(token, cppSocket, -101, ex.getMessage());
        } else {
            callbackConnectWithCheck(token, cppSocket, -100, ex.getMessage());
        }
    }

    // JNI Interface start

    /**
     * name: onError
     * signature: (ILjava/lang/String;)V
     */
    public native void onError(int code, String reason);

    /**
     * name: callbackConnect
     * signature: (IJILjava/lang/String;)V
     */
    public native void callbackConnect(int token, long cppSocket, int errorCode, String reason);

    /**
     * name: callbackWrite
     * signature: (IJILjava/lang/String;)V
     */
    public native void callbackWrite(int token, long cppSocket, int errorCode, String reason);

    /**
     * name: callbackRead
     * signature: (IJI[BILjava/lang/String;)V
     */
    public native void callbackRead(int token, long cppSocket, int readSize, byte[] data, int errorCode, String reason);

    /**
     * name: callbackShutdown
     * signature: (IJILjava/lang/String;)V
     */
    public native void callbackShutdown(int token, long cppSocket, int errorCode, String reason);

    /**
     * name: callbackDeinit
     * signature: (IJ)V
     */
    public native void callbackDeinit(int token, long cppSocket);

    /**
     * name: initJNI
     * signature: ()V
     */
    public native void initJNI();

    // JNI Interface end


    // JNI Entries start

    private int init(long /*cpp ptr*/cppSocket, String bizType) {
        Log.d("Socket", "------------------");
        Log.d("Socket", "- init");
        Log.d("Socket", "------------------");

        // The token, the record and the executor are all registered before returning, so native
        // code can issue requests with the token right away.
        int token = mTokenProvider.incrementAndGet();

        ConnectSocket connectSocket = new ConnectSocket();
        connectSocket.bizType = bizType;
        connectSocket.cppSocket = cppSocket;
        connectSocket.token = token;
        mSocketMap.put(token, connectSocket);
        mCallbackExecutorMap.put(token, Executors.newSingleThreadExecutor());
        return token;
    }

    /**
     * Returns 3 when the token is unknown. Returns 4 when its business is missing, and in that
     * case the executor is shut down here with no callbackDeinit. Otherwise it returns 0, and
     * callbackDeinit arrives later from the disconnect thread.
     */
    private int deinit(int token) {
        Log.d("Socket", "------------------");
        Log.d("Socket", "- deinit");
        Log.d("Socket", "------------------");

        ConnectSocket connectSocket = getConnectSocket(token);
        if (connectSocket == null) {
            return 3;
        }
        BusinessManager businessManager = getBusinessManagerByToken(token);
        // Removing the record before posting makes every result still waiting in the executor fail
        // its isTokenValid check.
        mSocketMap.remove(token);
        if (businessManager == null) {
            ExecutorService callbackExecutor = mCallbackExecutorMap.remove(token);
            if (callbackExecutor != null) {
                callbackExecutor.shutdown();
            }
            return 4;
        }
        // Posting to the disconnect thread places the deinit behind any shutdown already posted
        // for this token, so a pending close runs first.
        businessManager.getDisconnectHandler().post(() -> callbackDeinitWithCheck(token, connectSocket.cppSocket));
        return 0;
    }

    private void connect(int token, String ip, int port, boolean sslEnable) {
        BusinessManager businessManager = getBusinessManagerByToken(token);
        if (businessManager == null)
            return;
        // Only the token is captured here. realConnect looks the record up again on the connect
        // thread, so a deinit that lands first turns the connect into an onError report with no
        // connect callback.
        businessManager.getConnectHandler().post(() -> realConnect(token, ip, port, sslEnable));
    }

    private void write(int token, byte[] data, int expectedWriteSize) {
        ConnectSocket connectSocket = getConnectSocket(token);
        if (connectSocket == null) {
            return;
        }

        BusinessManager businessManager = getBusinessManager(connectSocket.bizType);
        if (businessManager == null)
            return;

        // The record is captured now, so the write still runs after a deinit, though its result is
        // then discarded.
        businessManager.getWriteHandler().post(() ->  realWrite(token, connectSocket, data, expectedWriteSize));
    }

    private void read(int token, int readSize, int bufferSize) {
        ConnectSocket connectSocket = getConnectSocket(token);
        if (connectSocket == null) {
            return;
        }

        BusinessManager businessManager = getBusinessManager(connectSocket.bizType);
        if (businessManager == null)
            return;

        businessManager.getReadHandler().post(() -> realRead(token, connectSocket, readSize, bufferSize));
    }

    private void shutdown(int token) {
        ConnectSocket connectSocket = getConnectSocket(token);
        if (connectSocket == null) {
            return;
        }
        BusinessManager businessManager = getBusinessManager(connectSocket.bizType);
        if (businessManager == null)
            return;

        // Closing happens on the disconnect thread, apart from the read thread. A close can
        // therefore run while a read on the same socket is still blocked, and the blocked read
        // then fails with an exception reported as CODE_READ_ERROR.
        businessManager.getDisconnectHandler().post(() -> realShutdown(token, connectSocket));
    }

    // JNI Entries end

    private void realConnect(int token, String ip, int port, boolean sslEnable) {
        ConnectSocket connectSocket = getConnectSocket(token);
        if (connectSocket == null) {
            return;
        }

        BusinessManager businessManager = getBusinessManager(connectSocket.bizType);
        if (businessManager == null)
            return;

        try {
            // createSocket blocks here for the connect timeout plus any handshake, which holds up
            // connects of other sockets in the same business.
            connectSocket.socket = businessManager.createSocket(ip, port, sslEnable);
            handleConnectResult(token, connectSocket.cppSocket, null);
        } catch (IOException ex) {
            handleConnectResult(token, connectSocket.cppSocket, ex);
        }
    }

    private void realWrite(int token, ConnectSocket connectSocket, byte[] data, int expectedWriteSize) {
        long cppSocket = connectSocket.cppSocket;
        if (connectSocket.token != token) {
            callbackWriteWithCheck(token, cppSocket, CODE_NOT_CONNECT, "no connect");
            return;
        }

        try {
            // The first expectedWriteSize bytes of data are written in one call, and the success
            // callback follows only after write returns.
            connectSocket.socket.getOutputStream().write(data, 0, expectedWriteSize);
            callbackWriteWithCheck(token, cppSocket, CODE_SUCCESS, "success");
        } catch (IOException ex) {
            callbackWriteWithCheck(token, cppSocket, CODE_WRITE_ERROR, ex.getMessage());
        }
    }

    private void realRead(int token, ConnectSocket connectSocket, int readSize, int bufferSize) {
        long cppSocket = connectSocket.cppSocket;
        if (connectSocket.token != token) {
            callbackReadWithCheck(token, cppSocket, 0, null, CODE_NOT_CONNECT, "no connect");
            return;
        }

        try {
            // The buffer has bufferSize bytes and each read may fill any of the remaining space,
            // so more than readSize bytes can arrive. With readSize 4 and bufferSize 16, a first
            // read of 10 bytes ends the loop and reports 10. If the stream ends after 3 bytes,
            // read returns -1, and 3 bytes are reported with "not enough data".
            byte[] data = new byte[bufferSize];
            int totalReadSize = 0;
            while (totalReadSize < readSize) {
                int singleReadSize = connectSocket.socket.getInputStream().read(data, totalReadSize, bufferSize - totalReadSize);
                if (singleReadSize == -1) {
                    break;
                }
                totalReadSize += singleReadSize;
            }
            if (totalReadSize >= readSize) {
                callbackReadWithCheck(token, cppSocket, totalReadSize, data, CODE_SUCCESS, "success");
            } else {
                callbackReadWithCheck(token, cppSocket, totalReadSize, data, CODE_READ_ERROR, "not enough data");
            }
        } catch (IOException ex) {
            // An exception discards any bytes already read and reports size 0 with a null array.
            callbackReadWithCheck(token, cppSocket, 0, null, CODE_READ_ERROR, ex.getMessage());
        }
    }

    private void realShutdown(int token, ConnectSocket connectSocket) {
        long cppSocket = connectSocket.cppSocket;
        if (connectSocket.token != token) {
            callbackShutdownWithCheck(token, cppSocket, CODE_NOT_CONNECT, "no connect");
            return;
        }
        try {
            // socket is null when the connection never succeeded, and shutdown then reports
            // success without closing anything.
            if (connectSocket.socket != null) {
                connectSocket.socket.close();
            }
            callbackShutdownWithCheck(token, cppSocket, CODE_SUCCESS, "success");
        } catch (Exception ex) {
            callbackShutdownWithCheck(token, cppSocket, CODE_SHUTDOWN_ERROR, ex.getMessage());
        }
    }

    /**
     * A missing entry is reported to native code through onError and returned as null. Callers
     * other than deinit then just return, so the requested operation produces no per-socket
     * callback.
     */
    private BusinessManager getBusinessManager(String bizType) {
        BusinessManager manager = mBusinessMap.get(bizType);
        if (manager == null) {
            onError(ERROR_CODE_BIZTYPE_NOT_FOUND, String.format("%s BusinessManager is null", bizType));
        }
        return manager;
    }

    private ConnectSocket getConnectSocket(int token) {
        ConnectSocket socket = mSocketMap.get(token);
        if (socket == null) {
            onError(ERROR_CODE_TOKEN_NOT_FOUND, String.format("%d connectSocket is null", token));
        }
        return socket;
    }

    private BusinessManager getBusinessManagerByToken(int token) {
        ConnectSocket socket = getConnectSocket(token);
        if (socket == null) {
            return null;
        }
        return getBusinessManager(socket.bizType);
    }

    private ExecutorService getCallbackExecutorService(int token) {
        return mCallbackExecutorMap.get(token);
    }

    /**
     * A token is valid while its record is still in mSocketMap, that is, until deinit has run for
     * it.
     */
    private boolean isTokenValid(int token) {
        return mSocketMap.containsKey(token);
    }

    public static CxxCommunicationManager getInstance() {
        return instance;
    }
}
