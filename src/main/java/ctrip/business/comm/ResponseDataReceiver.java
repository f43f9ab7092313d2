/*
 * Reads length-prefixed responses from a socket on a background thread and hands each one to a
 * callback. startReceiveIfNeed submits one ReceiverRunnable per distinct socket to a cached thread
 * pool. Each runnable loops: it reads a length, then that much data, and calls onResponse. The
 * loop stops when the socket is closed or disconnected, or when a read throws. At that point
 * onError is called once, with a failure type mapped from the exception.
 */
package ctrip.business.comm;

import java.io.InputStream;
import java.net.Socket;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ResponseDataReceiver {
    /**
     * A cached pool creates threads on demand, so every new socket gets its own reader thread; a
     * reader started earlier keeps running until its own socket ends.
     */
    private ExecutorService readResponseQueue = Executors.newCachedThreadPool();
    private static final int READ_BUFFER_LENGTH = 1024;

    private Socket readSocket;
    private ReadResponseCallback readResponseCallback;

    private ReceiverRunnable currentReceiveRunnable;

    public ResponseDataReceiver(ReadResponseCallback readResponseCallback) {
        this.readResponseCallback = readResponseCallback;
    }

    /**
     * @param dataSocket 应答的数据流
     */
    public void startReceiveIfNeed(Socket dataSocket) {
        // The check is by reference: passing the same socket again starts no second reader. A
        // different socket replaces readSocket, but the earlier runnable is not stopped here.
        if (readSocket != dataSocket) {
            CommLogUtil.e("AsyncConnetion", "startReceive newRunnable");
            readSocket = dataSocket;
            currentReceiveRunnable = new ReceiverRunnable(dataSocket);
            readResponseQueue.submit(currentReceiveRunnable);
        }
    }

    /**
     * 数据应答数据流异常回调
     *
     * @param socket 异常的数据流
     * @param ex     异常实例
     */
    private void invokeError(Socket socket, Exception ex) {
        // Maps the exception to a failure type. The default is RECEIVE_BODY_FAIL. For a
        // SOTPException, code 10001 gives DISCONNECT_FAIL, 10002 gives RECEIVE_LENGTH_FAIL and
        // 10003 gives EXCEPTION_DISCONNECT. Any other code, a non-SOTP exception or null keeps the
        // default. Exceptions thrown by the callback are caught and printed so they do not escape
        // the reader thread.
        try {
            if (readResponseCallback != null) {
                TaskFailEnum lastFailureType = TaskFailEnum.RECEIVE_BODY_FAIL;
                if (ex != null && ex instanceof SOTPException) {
                    SOTPException error = (SOTPException) ex;
                    switch (error.code) {
                        case 10001:
                            lastFailureType = TaskFailEnum.DISCONNECT_FAIL;
                            break;
                        case 10002:
                            lastFailureType = TaskFailEnum.RECEIVE_LENGTH_FAIL;
                            break;
                        case 10003:
                            lastFailureType = TaskFailEnum.EXCEPTION_DISCONNECT;
                            break;
                    }
                }
                readResponseCallback.onError(socket, lastFailureType, ex);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Catching here keeps an exception thrown by onResponse from reaching the read loop, so the
     * loop goes on to the next response.
     */
    private void invokeResponse(byte[] data, Socket socket, int nLength, long cost) {
        try {
            if (readResponseCallback != null) {
                readResponseCallback.onResponse(data, socket, nLength, cost);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * 数据应答接受Socket数据流实体类
     *
     */
    class ReceiverRunnable implements Runnable {
        final Socket socket;
        Exception exception;

        /**
         * @param socket socket
         */
        public ReceiverRunnable(Socket socket) {
            this.socket = socket;
        }

        @Override
        public void run() {
            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
            // Checked before every read, so a socket closed from elsewhere ends the loop at the
            // next iteration.
            while (socket != null && socket.isConnected() && !socket.isClosed()) {
                try {
                    // Integer.MAX_VALUE milliseconds (about 24.8 days) makes the read wait for the
                    // next response almost indefinitely. This replaces any shorter read timeout
                    // set when the socket was created.
                    socket.setSoTimeout(Integer.MAX_VALUE);
                    // The timing starts before the length read, so the reported cost includes any
                    // idle wait before the response began to arrive.
                    long start = System.currentTimeMillis();
                    InputStream input = socket.getInputStream();
                    // The length header is read first; it tells readData how many bytes make up
                    // this response, with READ_BUFFER_LENGTH passed as the chunk size.
                    int nLength = CommUtil.readLength(input);
                    byte[] data = CommUtil.readData(input, nLength, READ_BUFFER_LENGTH);
                    invokeResponse(data, socket, nLength, System.currentTimeMillis() - start);
                    CommLogUtil.e("AsyncConnetion", "receiveData finish:" + nLength);
                } catch (Exception ex) {
                    exception = ex;
                    CommLogUtil.e("AsyncConnetion", "receiveData exception:" + ex.getMessage());
                    ex.printStackTrace();
                    // Leaving the loop on the first exception means onError is reported exactly
                    // once below, not once per failed read.
                    break;
                }
            }
            // Runs after both an exception and a normal exit. After a normal exit, exception is
            // still null and the default failure type is reported.
            invokeError(socket, exception);
        }
    }

    public interface ReadResponseCallback {

        void onResponse(byte[] data, Socket socket, int nLength, long cost);

        void onError(Socket socket, TaskFailEnum lastFailureType, Exception ex);
    }
}
