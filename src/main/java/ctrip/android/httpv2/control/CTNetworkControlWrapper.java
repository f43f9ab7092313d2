/*
 * Wraps one network request as a runnable, comparable unit so a priority-ordered queue can hold it
 * until a pool thread runs it. Ordering uses the priority value first and creation time second.
 * run stamps the start time, logs how long the task waited in the thread pool and in the control
 * queue, and hands itself to the control callback, which starts the actual work. Completion is
 * recorded once through setFinish, which notifies the finish callback. inQueueTime and
 * threadPoolStart are public and are expected to be set by the enqueuing code before run, since
 * run subtracts them to get its wait times.
 */
package ctrip.android.httpv2.control;

import ctrip.foundation.util.LogUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * <p> 基于线程池装饰一层，增加管控维度
 * （1）排队时间 按优先级、进队顺序排序后出队
 * （2）请求耗时
 */

public class CTNetworkControlWrapper implements Runnable, Comparable<CTNetworkControlWrapper> {

    private static final String TAG = "CTNetworkControlExecutor";
    private RequestControlPriority mPriority = RequestControlPriority.HIGH;
    public long inQueueTime;// 进队时间
    private FINISH_TYPE finishType = FINISH_TYPE.NONE; // 结束类型

    /**
     * Fixed at construction; it breaks priority ties in compareTo and is the base of the
     * controlled time shown in toString.
     */
    private final long createTime = System.currentTimeMillis();

    private long executeTime;// 开始执行时间
    private long finishTime; // 结束时间
    private String requestTag;
    private final CTControlCallback mCallback;
    private String networkUrl;
    public long threadPoolStart;
    private OnTaskFinishCallback finishCallback;
    /**
     * Free-form key/value details gathered through putControlExtInfo, which ignores null keys; the
     * getter returns this same map.
     */
    private final Map<String, String> controlExtInfo = new HashMap<>();

    public CTNetworkControlWrapper(CTControlCallback callback) {
        mCallback = callback;
    }

    @Override
    public void run() {
        executeTime = System.currentTimeMillis();
        LogUtil.d(TAG, "线程池内部等待时间：" + (executeTime - threadPoolStart) + "管控队列等待时间：" + (executeTime - inQueueTime) + " thread:" + Thread.currentThread().getName());
        if (mCallback != null) {
            mCallback.onControlPass(this);
        }
    }

    public void setFinish(FINISH_TYPE type) {
        // Only the first call counts: once finishType is anything other than NONE, later calls
        // keep the original time and type and do not notify again.
        if (isFinished()) {
            return;
        }
        LogUtil.d(TAG, "任务结束，结束类型：" + type + " 任务：" + this);
        this.finishTime = System.currentTimeMillis();
        this.finishType = type;
        if (this.finishCallback != null) {
            this.finishCallback.onFinish(type);
        }
    }


    public boolean isFinished() {
        return this.finishType != FINISH_TYPE.NONE;
    }

    public void putControlExtInfo(String key, String value) {
        if (key == null) {
            return;
        }
        controlExtInfo.put(key, value);
    }

    @Override
    public String toString() {
        return "CTNetworkControlWrapper{" +
                "networkUrl=" + networkUrl +
                ", finishType=" + finishType +
                ", inQueueTime=" + inQueueTime +
                ", createTime=" + createTime +
                ", executeTime=" + executeTime +
                ", finishTime=" + finishTime +
                ", requestTag=" + requestTag +
                ", 被管控耗时=" + (executeTime - createTime) +
                ", mPriority=" + mPriority.getValue() +
                '}';
    }

    public static CTNetworkControlWrapper create(CTControlCallback callback) {
        return new CTNetworkControlWrapper(callback);
    }

    @Override
    public int compareTo(CTNetworkControlWrapper o) {
        // Higher priority values must sort first, so the difference is negated: HIGH (3) against
        // NORMAL (2) gives 1, returned as -1, which puts HIGH ahead. Equal priorities fall back to
        // creation time, with the older task first.
        int compare = this.mPriority.getValue() - o.mPriority.getValue();
        if (compare == 0) {
            return Long.compare(this.createTime, o.createTime);
        } else {
            return -compare;
        }
    }

    public Map<String, String> getControlExtInfo() {
        return controlExtInfo;
    }


    public String getNetworkUrl() {
        return networkUrl;
    }

    public RequestControlPriority getPriority() {
        return mPriority;
    }

    public double getQueueTime() {
        // Seconds between entering the control queue and starting to run; for example, entering at
        // 1000 ms and running at 3500 ms gives 2.5.
        return (executeTime - inQueueTime) / 1000.0;
    }

    public String getRequestTag() {
        return requestTag;
    }

    public void setNetworkUrl(String networkUrl) {
        this.networkUrl = networkUrl;
    }

    protected void setOnFinishCallback(OnTaskFinishCallback callback) {
        finishCallback = callback;
    }

    public void setPriority(RequestControlPriority priority) {
        this.mPriority = priority;
    }

    public void setRequestTag(String requestTag) {
        this.requestTag = requestTag;
    }

    public enum FINISH_TYPE {
        NONE,
        NORMAL,
        TIMEOUT,
        EXCEPTION,
        CANCEL
    }

    // 进入到线程池，开始执行任务时回调
    public interface CTControlCallback {
        void onControlPass(CTNetworkControlWrapper wrapper);
    }

    /**
     * 管控调度完最终任务时回调（无论正常结束还是异常结束）
     */
    public interface OnTaskFinishCallback {
        void onFinish(FINISH_TYPE type);
    }
}
