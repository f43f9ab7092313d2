/*
 * Reads length-prefixed frames from one socket at a time on a daemon thread and hands each frame
 * to the callback, then reports a single error when reading stops. startReceiveIfNeed ignores the
 * socket it is already reading. The thread clears that mark on exit, so a later call can start a
 * reader again.
 */
package ctrip.business.sotp;

import java.io.InputStream;
import java.net.Socket;

import ctrip.business.comm.CommUtil;
import ctrip.business.comm.SOTPException;
import ctrip.business.comm.TaskFailEnum;

/** Reads frames from a connection's socket on its own thread until the socket fails. */
public class SOTPConnectionReceiver {
    private static final int READ_BUFFER_LENGTH = 16 * 1024;
    private ReadResponseCallback callback;
    private Socket receivingSocket;

    public interface ReadResponseCallback {
        void onError(Socket socket, TaskFailEnum errorType, Exception exp);

        /** protocol is the frame length (6 = heartbeat); responseLength is the read time in ms */
        void onResponse(byte[] responseData, Socket socket, int protocol, long responseLength);
    }

    public void setReadResponseCallback(ReadResponseCallback callback) {
        this.callback = callback;
    }

    /** starts reading the socket unless it is read already */
    public synchronized void startReceiveIfNeed(final Socket socket) {
        // Checked under the lock, so two calls for one socket start only one reader.
        if (socket == null || socket == receivingSocket) return;
        receivingSocket = socket;
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                Exception error = null;
                try {
                    InputStream in = socket.getInputStream();
                    // The loop ends when the socket is closed between frames or when a read
                    // throws.
                    while (!socket.isClosed()) {
                        // an idle connection waits for its next frame, not the connect-time read timeout
                        socket.setSoTimeout(Integer.MAX_VALUE);
                        long start = System.currentTimeMillis();
                        int length = CommUtil.readLength(in);
                        byte[] data = CommUtil.readData(in, length, READ_BUFFER_LENGTH);
                        // The frame length goes in the protocol argument and the elapsed read time
                        // in responseLength.
                        if (callback != null) callback.onResponse(data, socket, length, System.currentTimeMillis() - start);
                    }
                } catch (Exception e) {
                    error = e;
                }
                synchronized (SOTPConnectionReceiver.this) {
                    // Cleared only if no other socket took over meanwhile, so a newer reader stays
                    // marked.
                    if (receivingSocket == socket) receivingSocket = null;
                }
                // Also used when the loop ended on a closed socket with no exception; in that case
                // onError gets a null exception.
                TaskFailEnum type = TaskFailEnum.RECEIVE_BODY_FAIL;
                if (error instanceof SOTPException) {
                    int code = ((SOTPException) error).code;
                    // For example, code 10001 gives DISCONNECT_FAIL, 10002 gives
                    // RECEIVE_LENGTH_FAIL, and any other code gives EXCEPTION_DISCONNECT.
                    type = code == 10001 ? TaskFailEnum.DISCONNECT_FAIL : code == 10002 ? TaskFailEnum.RECEIVE_LENGTH_FAIL : TaskFailEnum.EXCEPTION_DISCONNECT;
                }
                if (callback != null) callback.onError(socket, type, error);
            }
        }, "sotp-receive");
        // Daemon, so a blocked read does not keep the process alive.
        t.setDaemon(true);
        t.start();
    }
}
