/*
 * Sends smack messages over a shared XMPP TCP connection, keeps each unacknowledged message in a
 * queue keyed by stanza id, and reconnects when acknowledgements don't arrive. Each send arms two
 * main-thread timers, an ack timeout after 15 s and a send timeout after 30 s, and
 * sendMessageSuccess clears both. When either timer fires, reconnectInternal starts a background
 * loop that disconnects, reconnects and logs in again with growing delays. trySend resends the
 * queue once; a further call reports every queued message as failed through sendFail and empties
 * the queue.
 */
package ctrip.android.serverpush;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.util.Async;

public class PushServerSender {

    XMPPTCPConnection _xmppTCPConnection;
    /**
     * Single process-wide instance created lazily by getInstance. volatile makes the
     * double-checked creation publish a fully built object.
     */
    private static volatile  PushServerSender pushServerSender = null;
    private Thread reconnectionThread;

    private static final int MAX_TRY_COUNT = 10;
    /**
     * The reconnect loop runs only while this is false. reconnectInternal also reads it to decide
     * whether to start a thread unconditionally.
     */
    boolean isDone = true;
    /**
     * Counts resend rounds since the last success or failure. With RETRY_COUNT 1, one resend is
     * allowed before trySend gives up.
     */
    int sendMessageCount = 0;

    private ConcurrentHashMap<String, org.jivesoftware.smack.packet.Message> messageQuene = new ConcurrentHashMap<>();
    Handler handler;

    private static final int RETRY_COUNT = 1;
    private static final int ACK_MSG_TIMEOUT = 1008;
    private static final int SEND_MSG_TIMEOUT = 1009;
    private static final int VERFIY_TIME = 15;

    private PushServerSender(XMPPTCPConnection _xmppTCPConnection){

        this._xmppTCPConnection = _xmppTCPConnection;
        reconnectionRunnable = new Runnable() {

            /**
             * The random number generator.
             */
            private Random random = new Random();

            /**
             * Returns the next amount of seconds that we should wait until the next
             * reconnection attempt.
             *
             * @param numOfAttempts
             *            the number of previous attempts.
             * @return the next amount of seconds that we should wait.
             */
            private int timeDelay(int numOfAttempts) {
                // Attempts 0 to 4 wait 5 s, attempt 5 waits 15 s, and attempt 6 or later waits 30
                // s. The random bound is max(1, attempts - 8) capped at 8, which is 1 for attempts
                // up to 9, so nextInt adds 0 within the ten-attempt limit.
                int delay;
                if (numOfAttempts >= 6) {
                    // Delay for 30 sec.
                    delay = 30;
                }  else if (numOfAttempts >= 5) {
                    delay = 15;
                } else {
                    // Delay for 5 sec.
                    delay = 5;
                }
                int rndSum = delay
                        + random.nextInt(Math.min(8, Math.max(1, numOfAttempts - 8)));
                return rndSum;
            }

            @Override
            public void run() {
                // The process will try reconnection until the connection succeed,
                // it is cancelled or the attempts run out
                synchronized (PushServerSender.class) {
                    int attempts = 0;
                    // Stops once the connection is up, once isDone is true, or after ten failed
                    // attempts.
                    while (!_xmppTCPConnection.isConnected() && !isDone && attempts < MAX_TRY_COUNT) {
                        //trace log---ReconnectThread
                        Map map = new HashMap();
                        map.put("isConnected", String.valueOf(_xmppTCPConnection.isConnected()));
                        map.put("isDone", String.valueOf(isDone));
                        map.put("attempt", String.valueOf(attempts));
                        log("o_pushserver_reconnect", map);
                        try {

                            // The delay comes before disconnect and connect, so even the first
                            // attempt waits 5 s. An interrupt during the sleep is caught below
                            // like any other failure, and the loop goes on.
                            int time = timeDelay(attempts++);
                            Thread.sleep(time * 1000);
                            _xmppTCPConnection.disconnectExt();
                            _xmppTCPConnection.connect();
                            ServerPushMessage loginMessage = PushServerMessageFactory.createPushLoginMessage();
                            _xmppTCPConnection.sendStanza(loginMessage);
                            attempts = 0;
                            break;
                        } catch (Exception e) {
                            //trace log---HandleReconnectException
                            try {
                                Map errorMap = new HashMap();
                                errorMap.put("e", String.valueOf(e));
                                log("o_pushserver_handle_reconnect_exception", errorMap);
                            } catch (Exception f) {

                            }
                        }
                    }
                }
            }
        };

        // Runs on the main looper, so timeout handling and the reconnectionThread updates it makes
        // happen on the main thread.
        handler = new Handler(Looper.getMainLooper()){
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what){
                    case SEND_MSG_TIMEOUT:
                        // The send timeout interrupts any running reconnect thread and clears the
                        // reference. With no live thread left, reconnectInternal starts a new one.
                        if(reconnectionThread != null){
                            reconnectionThread.interrupt();
                            reconnectionThread = null;
                        }
                        reconnectInternal();
                        break;

                    case ACK_MSG_TIMEOUT:
                        reconnectInternal();
                        break;
                }
            }
        };
    }

    /**
     * Once created, the instance keeps its first connection, and later calls ignore their
     * argument.
     */
    public static PushServerSender getInstance(XMPPTCPConnection xmppTCPConnection){
        if(pushServerSender == null){
            synchronized (PushServerClient.class){
                if(pushServerSender == null){
                    pushServerSender = new PushServerSender(xmppTCPConnection);
                }
            }
        }

        return pushServerSender;
    }

    private final Runnable reconnectionRunnable;

    /**
     * Synchronized so concurrent timeouts or send failures pass this check one at a time. When
     * isDone is false, a thread is started only if none is alive.
     */
    private synchronized void reconnectInternal(){
        // Since there is no thread running, creates a new one to attempt
        // the reconnection.
        if(isDone) {
            reconnectionThread = Async.go(reconnectionRunnable, "reconnect-push-thread");
        }else{
            if(reconnectionThread == null || !reconnectionThread.isAlive()) {
                reconnectionThread = Async.go(reconnectionRunnable, "reconnect-push-thread");
            }
        }
    }

    /**
     * Called with the count at 0, this resends every queued entry and sets the count to 1. Called
     * again before a success resets the count, it reports failure instead.
     */
    final synchronized void trySend(){
        if(sendMessageCount >= RETRY_COUNT){
            sendFail();
            return;
        }

        if(messageQuene != null && messageQuene.size() > 0) {
            sendMessageCount ++;

            for (Map.Entry<String, org.jivesoftware.smack.packet.Message> entry : messageQuene.entrySet()) {
                // sendMessage puts each entry back under the same stanza id, keeping its original
                // send time, and rearms the timers.
                sendMessage(entry.getValue());
            }
        }
    }


    public void sendMessage(org.jivesoftware.smack.packet.Message smackMessage) {
        try {
            // Queued and timed before sending, so a message whose send throws still stays queued
            // for trySend or sendFail.
            putInQuene(smackMessage);

            _xmppTCPConnection.sendStanza(smackMessage);

            //send message log
            HashMap map = new HashMap();
            map.put("msgId", smackMessage.getLocalId());
            map.put("type", smackMessage.getType() != null ? smackMessage.getType().toString() : "");
            map.put("body", smackMessage.toString() + smackMessage.getBody());
            log("o_pushserver_send_message", map);
        } catch (SmackException.NotConnectedException |InterruptedException e) {
            // Connection and interrupt errors trigger a reconnect instead of propagating, and the
            // message stays in the queue.
            reconnectInternal();
        }
    }

    void sendMessageSuccess(org.jivesoftware.smack.packet.Message message){
        boolean isRetry;
        synchronized (this) {
            isRetry = sendMessageCount > 0;
            sendMessageCount = 0;
        }
        String msgId = message.getStanzaId();
        org.jivesoftware.smack.packet.Message removedMessage = messageQuene.remove(msgId);
        // Clearing both timers on any success cancels the pending timeouts for all queued
        // messages, not only this one.
        handler.removeMessages(ACK_MSG_TIMEOUT);
        handler.removeMessages(SEND_MSG_TIMEOUT);
        //log
        HashMap monitorMessage = new HashMap();
        monitorMessage.put("msgId", msgId);
        monitorMessage.put("sendType", "tcp");
        monitorMessage.put("isRetry", isRetry ? "1" : "0");
        long time = 0;
        if(removedMessage != null) {
            monitorMessage.put("type", removedMessage.getType() != null ? removedMessage.getType().toString() : "");
            monitorMessage.put("body", removedMessage.toString() + removedMessage.getBody());
            // Latency is measured from the first send and logged in seconds; for example, 2500 ms
            // becomes 2.5. An unknown stanza id logs 0.
            time = System.currentTimeMillis() - removedMessage.messageSendTime;

        }

        logMonitor("o_pushserver_success", (double)time/1000, monitorMessage);
    }

    /**
     * Cancels only the send timeout, so a pending ack timeout still fires and triggers a
     * reconnect.
     */
    final synchronized void sendFail(){
        handler.removeMessages(SEND_MSG_TIMEOUT);
        boolean isRetry = sendMessageCount > 0;
        sendMessageCount = 0;
        if(messageQuene != null && messageQuene.size() > 0) {
            for (Map.Entry<String, org.jivesoftware.smack.packet.Message> entry : messageQuene.entrySet()) {
                org.jivesoftware.smack.packet.Message message = entry.getValue();

                //log
                HashMap monitorMessage = new HashMap();
                monitorMessage.put("type", "sendfail");
                monitorMessage.put("msgId", message.getStanzaId());
                monitorMessage.put("isRetry", isRetry ? "1" : "0");
                monitorMessage.put("msgType", message.getType() != null ? message.getType().toString() : "");
                monitorMessage.put("body", message.toString() + message.getBody());
                long time = System.currentTimeMillis() - message.messageSendTime;

                logMonitor("o_pushserver_fail", (double)time/1000, monitorMessage);

            }
            messageQuene.clear();
        }

    }

    private void putInQuene(org.jivesoftware.smack.packet.Message smackMessage){
        // 0 marks a message never sent, so a resend keeps the first timestamp and the logged
        // latency covers retries.
        if(smackMessage.messageSendTime == 0) {
            smackMessage.messageSendTime = System.currentTimeMillis();
        }
        messageQuene.put(smackMessage.getStanzaId(), smackMessage);
        // Each queued message posts another ack timeout. The send timeout is posted only if none
        // is pending, so it counts from the oldest unacknowledged send.
        handler.sendEmptyMessageDelayed(ACK_MSG_TIMEOUT,VERFIY_TIME*1000);
        if(!handler.hasMessages(SEND_MSG_TIMEOUT)) {
            handler.sendEmptyMessageDelayed(SEND_MSG_TIMEOUT, VERFIY_TIME*1000*2); //一定时间内，没有发送成功，进行重连
        }
    }

    private void log(String title, Map info){
        if(PushServerClient.getInstance().getServerPushLogger() != null) {
            PushServerClient.getInstance().getServerPushLogger().logTrace(title, info);
        }
    }

    private void logMonitor(String title, Double value, Map<String, String> info){
        if(PushServerClient.getInstance().getServerPushLogger() != null) {
            PushServerClient.getInstance().getServerPushLogger().logMonitor(title, value, info);
        }
    }
}
