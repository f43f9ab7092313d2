/*
 * Decouples recording from storage. Callers put messages on an unbounded in-memory queue with
 * offer, and one background loop takes them in FIFO order and writes each one to the database
 * through DBManager. Messages whose save returned false are set aside in saveFailed. The two
 * getAll methods let other code take over the messages that are still queued or that failed to
 * save, for example to send them directly.
 */
package com.ctrip.ubt.mobilev2.collect;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;

import com.ctrip.ubt.mobile.common.Message;
import com.ctrip.ubt.mobile.util.LogCatUtil;
import com.ctrip.ubt.mobile.util.UBTThreadPool;
import com.ctrip.ubt.mobilev2.store.DBManager;

/** Takes new events and saves them to the event database on its own thread. */
public class Collector {
    private static final Collector instance = new Collector();
    private final LinkedBlockingQueue<Message> queue = new LinkedBlockingQueue<>();
    /**
     * Written by the save loop and drained by getAllSaveFailMessage. Each access locks on the list
     * itself.
     */
    private final List<Message> saveFailed = new ArrayList<>();
    /**
     * Set once inside the synchronized startSaveTask. It is volatile so the flag is visible across
     * threads.
     */
    private volatile boolean started;

    public static Collector getInstance() {
        return instance;
    }

    public boolean offer(Message message) {
        return message != null && queue.offer(message);
    }

    /**
     * The check and the set happen under the same lock, so repeated or concurrent calls start only
     * one save loop.
     */
    public synchronized void startSaveTask() {
        if (started) return;
        started = true;
        // The flag true runs the loop on a dedicated daemon thread rather than one of the pool's
        // two workers, which it would otherwise hold forever.
        UBTThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                while (true) {
                    try {
                        // Blocks until a message arrives, so the loop uses no CPU while idle.
                        Message m = queue.take();
                        if (!DBManager.save(m)) {
                            synchronized (saveFailed) {
                                saveFailed.add(m);
                            }
                        }
                    } catch (InterruptedException e) {
                        // An interrupt ends the loop for good; started stays true, so
                        // startSaveTask will not start another one.
                        return;
                    } catch (Throwable t) {
                        // Any other failure is logged and the loop carries on with the next
                        // message. A message taken before the failure is not added to saveFailed.
                        LogCatUtil.e("Collector", "save failed", t);
                    }
                }
            }
        }, true);
    }

    /** takes all events not yet saved */
    public List<Message> getAllQueueMessage() {
        List<Message> list = new ArrayList<>();
        // Removes the queued messages at once, so the save loop will not store them too.
        queue.drainTo(list);
        return list;
    }

    /** takes all events whose save failed */
    public List<Message> getAllSaveFailMessage() {
        synchronized (saveFailed) {
            List<Message> list = new ArrayList<>(saveFailed);
            saveFailed.clear();
            return list;
        }
    }
}
