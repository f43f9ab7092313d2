/*
 * In-memory buffer between callers of addUBTEvent and the database. enqueue puts records in a
 * bounded LinkedBlockingQueue, and one background task, started by the first enqueue, blocks for
 * records, drains them in batches and saves each through BillDBManager.saveBillItems. When the
 * queue is nearly full, a record is saved by a separate pool task instead.
 */
package com.ctrip.ubt.mobile.bill.store;

import com.ctrip.ubt.mobile.bill.BillModel;
import com.ctrip.ubt.mobile.util.LogCatUtil;
import com.ctrip.ubt.mobile.util.UBTThreadPool;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;

public class BillQueue {

    private static final String LOG_TAG = "BillQueue";

    /**
     * Set true by enqueue when it submits the worker, and by the worker while it runs.
     */
    private static volatile boolean isRunning = false;

    /**
     * Capacity MAX + 1, i.e. 301. MAX is a compile-time constant, so being declared below does not
     * affect this initializer.
     */
    private LinkedBlockingQueue<BillModel> mCacheList = new LinkedBlockingQueue<>(MAX + 1);

    private static final int MAX = 300;

    public static BillQueue getInstance() {
        return BillQueueHolder.INSTANCE;
    }

    private static class BillQueueHolder {
        static final BillQueue INSTANCE = new BillQueue();
    }

    public void enqueue(BillModel msg) {
        // Double-checked under the lock so that only one save task is submitted.
        if (!isRunning) {
            synchronized (this) {
                if (!isRunning) {
                    isRunning = true;
                    UBTThreadPool.executeHighPriority(new BillSaveTask(), Thread.NORM_PRIORITY + 2);
                    LogCatUtil.i(LOG_TAG, "enqueue is runing:" + isRunning);
                }
            }
        }

        if (msg != null) {
            // The queue takes records while it holds fewer than 299; after that, each new record
            // is saved to the database on its own pool thread.
            if (mCacheList.size() < (MAX - 1)) {
                mCacheList.offer(msg);
            } else {
                UBTThreadPool.execute(new Runnable() {
                    @Override
                    public void run() {
                        BillDBManager.getInstance().saveBillItems(msg);
                    }
                });
                LogCatUtil.i(LOG_TAG, "localQueue overflow,then save to db.");
            }
        }
    }

    private class BillSaveTask implements Runnable {
        @Override
        public void run() {
            try {
                // Does not spin when idle, because each pass blocks in take() until a record
                // arrives; an exception ends the task.
                while (true) {
                    isRunning = true;
                    List<BillModel> itemList = getAllBillQueueMessage();
                    if (itemList != null && itemList.size() > 0) {
                        for (int i = 0; i < itemList.size(); i++) {
                            BillModel msg = itemList.get(i);
                            BillDBManager.getInstance().saveBillItems(msg);
                        }
                    }
                }
            } catch (Exception e) {
                LogCatUtil.e(LOG_TAG, e.getMessage(), e);
            }
        }
    }

    private List<BillModel> getAllBillQueueMessage() {
        List<BillModel> billQueueList = new ArrayList<>(MAX + 1);
        try {
            // Blocks until a record is available; if interrupted, null is returned and the
            // caller's pass saves nothing.
            BillModel tempItem = mCacheList.take();
            if (tempItem != null) {
                billQueueList.add(tempItem);
            }
        } catch (InterruptedException e) {
            return null;
        }
        if (!mCacheList.isEmpty()) {
            // Takes up to 301 more waiting records into the same batch without blocking.
            mCacheList.drainTo(billQueueList, MAX + 1);
        }
        return billQueueList;
    }
}
