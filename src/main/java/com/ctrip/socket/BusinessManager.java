/*
 * Gives one business its own four Android HandlerThreads, for connecting, reading, writing and
 * disconnecting, and opens TCP or TLS sockets with the business's SSLContext. The constructor
 * starts the threads at once, so the getters return live handlers. Work posted to one handler runs
 * in order on that thread, while the four threads run independently of each other. createSocket
 * connects with a fixed timeout and, for TLS, completes the handshake and checks the host before
 * returning.
 */
package com.ctrip.socket;

import android.os.Handler;
import android.os.HandlerThread;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSocket;

public class BusinessManager {
    private final BusinessConfig mConfig;

    private Handler mReadHandler;
    private Handler mWriteHandler;
    private Handler mConnectHandler;
    private Handler mDisconnectHandler;

    public BusinessManager(BusinessConfig config) {
        mConfig = config;
        init();
    }

    public void init() {
        createThread(mConfig.getBizType());
    }

    /**
     * Thread names end in the business type, for example "SocketRead_chat" for bizType "chat".
     * getLooper waits until a started thread has prepared its looper, which is why every start
     * comes before the Handler constructors.
     */
    public void createThread(String bizName) {
        HandlerThread readThread = new HandlerThread("SocketRead_" + bizName);
        HandlerThread writeThread = new HandlerThread("SocketWrite_" + bizName);
        HandlerThread connectThread = new HandlerThread("SocketConnect_" + bizName);
        HandlerThread disconnectThread = new HandlerThread("SocketDisconnect_" + bizName);

        readThread.start();
        writeThread.start();
        connectThread.start();
        disconnectThread.start();

        mReadHandler = new Handler(readThread.getLooper());
        mWriteHandler = new Handler(writeThread.getLooper());
        mConnectHandler = new Handler(connectThread.getLooper());
        mDisconnectHandler = new Handler(disconnectThread.getLooper());
    }

    public Socket createSocket(String ip, int port, boolean secureSocket) throws IOException {
        // create the socket, ssl supported if requested
        Socket socket;
        SSLContext sslContext = mConfig.getSslContext();
        if (secureSocket) {
            if (sslContext != null) {
                socket = sslContext.getSocketFactory().createSocket();
            } else {
                throw new IOException("Create secure socket, but SSLContext is null");
            }
        } else {
            socket = new Socket();
        }

        // connect
        socket.connect(new InetSocketAddress(ip, port), /* timeout = */ 15000);
        if (socket instanceof SSLSocket) {
            verifyHostname((SSLSocket) socket, ip);
        }
        return socket;
    }

    /**
     * Starts the handshake explicitly so the session exists, then checks it with the platform's
     * default hostname verifier against the address string the caller connected to. Any
     * IOException closes the socket before it propagates, so the caller gets either a verified
     * socket or an exception.
     */
    private static void verifyHostname(SSLSocket socket, String host) throws IOException {
        try {
            socket.startHandshake();
            if (!HttpsURLConnection.getDefaultHostnameVerifier().verify(host, socket.getSession())) {
                throw new SSLPeerUnverifiedException("Hostname " + host + " not verified");
            }
        } catch (IOException e) {
            socket.close();
            throw e;
        }
    }

    public Handler getConnectHandler() {
        return mConnectHandler;
    }

    public Handler getDisconnectHandler() {
        return mDisconnectHandler;
    }

    public Handler getReadHandler() {
        return mReadHandler;
    }

    public Handler getWriteHandler() {
        return mWriteHandler;
    }
}
