/*
 * Counts heartbeats sent since the last matching answer and raises callbacks when too many go
 * unanswered or a send fails. Both public methods share the counter under the instance lock. Ids
 * come from an atomic counter starting at 1.
 */
package ctrip.business.heatbeat;

import java.util.concurrent.atomic.AtomicInteger;

import ctrip.business.sotp.SOTPConnection;

/** Sends heartbeats on a connection and tracks which one was answered last. */
public class SOTPConnectionHeatBeatSender {
    private static final int MAX_UNANSWERED = 3;
    private final SOTPConnection connection;
    private final HeatBeatCallBack callBack;
    private final AtomicInteger nextId = new AtomicInteger();
    private volatile int lastSentId = -1;
    private int unanswered;

    public interface HeatBeatCallBack {
        void onExceedMaxCount();

        void onTimeOut();

        void onBackGroundLongTime();
    }

    public SOTPConnectionHeatBeatSender(SOTPConnection connection, HeatBeatCallBack callBack) {
        this.connection = connection;
        this.callBack = callBack;
    }

    public synchronized void sendHeatBeat() {
        // The count rises before sending. Three heartbeats go out unanswered, and the fourth call
        // sends nothing, resets the count and reports onExceedMaxCount.
        if (++unanswered > MAX_UNANSWERED) {
            unanswered = 0;
            if (callBack != null) callBack.onExceedMaxCount();
            return;
        }
        final HeatBeatData data = new HeatBeatData(nextId.incrementAndGet());
        lastSentId = data.heatBeatId;
        connection.sendHeatBeatData(data, new SOTPConnection.OriginDataCallback() {
            @Override
            public void onSendFinish(boolean success) {
                // A failed send reports onTimeOut but still counts as unanswered.
                if (!success && callBack != null) callBack.onTimeOut();
            }
        });
    }

    /** the answer to the latest heartbeat arrived */
    public synchronized boolean latestHeatBeatSuccess(int heatBeatId) {
        // Only the answer to the most recent heartbeat resets the count. An answer to an older id
        // returns false and leaves the count as it is.
        if (heatBeatId == lastSentId) {
            unanswered = 0;
            return true;
        }
        return false;
    }
}
