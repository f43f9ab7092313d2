/*
 * Watches an executor for stalls and reports its state to a dev trace. Request handlers label the
 * services they run through setBlockedService and addRunningService, both via getBlockedService.
 * logSendServiceStatus is then polled and keeps lastCompleteCount and reCompleteCount between
 * calls, to notice when completed tasks stop growing while tasks wait. It logs only on such a
 * stall, and for the SOTP_RESPONSE_HANDLE pool type it also widens a pool already at its maximum
 * size.
 */
package ctrip.business.comm;

import android.text.TextUtils;

import ctrip.business.BusinessRequestEntity;
import ctrip.business.CtripBusinessBean;
import ctrip.foundation.FoundationContextHolder;
import ctrip.common.util.AppInfoUtil;
import ctrip.foundation.util.LogUtil;
import ctrip.foundation.util.UBTLogUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ThreadPoolExecutor;

public class ThreadPoolEvent {
    private ExecutorService executorService;
    /**
     * Labels of recently started requests, created with a limit of 10; reported as runningService
     * only for SOTP_RESPONSE_HANDLE pools.
     */
    private SotpLimitedQueue<String> runningServiceList = new SotpLimitedQueue<>(10);
    /**
     * Label of the latest request passed to setBlockedService; stays empty until then.
     */
    private String blockedService = "";
    /* thread pool queue */
    private long lastCompleteCount = 0;//最近一次检查时已完成任务数
    private int reCompleteCount = 0;//线程池的任务完成计数不变次数
    private String sendServiceQueueVersion = "";
    private ThreadPoolTypeEnum poolTypeEnum;
    public ThreadPoolEvent(ExecutorService pool,ThreadPoolTypeEnum typeEnum){
        this.executorService =  pool;
        this.poolTypeEnum=typeEnum;
    }

    public void setBlockedService(BusinessRequestEntity entity) {
        blockedService = getBlockedService(entity);
    }
    public void addRunningService(BusinessRequestEntity entity){
        runningServiceList.add(getBlockedService(entity));
    }

    //记录线程池等待队列中的任务数，最大线程池数等信息，报告至日志不频繁
    public void logSendServiceStatus() {
        if (executorService == null) {//未设置线程池
            return;
        }
        // Reports only from the main process; other processes return before the stall counters are
        // touched.
        if (!AppInfoUtil.isMainProcess(FoundationContextHolder.getContext())) {//非主进程
            return;
        }
        try {
            ThreadPoolExecutor pool = (ThreadPoolExecutor) executorService;
            if (pool == null || pool.getQueue() == null) {
                return;
            }
            int waitQueueSize = pool.getQueue().size();
            int maximumPoolSize = pool.getMaximumPoolSize();
            // Only queue sizes that are nonzero multiples of 5 go on. For example, 10 passes while
            // 12 or 3 return, which thins out reports and limits how often the stall counters
            // advance.
            if (waitQueueSize < 5 || waitQueueSize % 5 != 0) {
                //未达到一定程度的等待线程，无需报告，也无需处理
                return;
            }
            int activeCount = pool.getActiveCount();
            long completedTaskCount = pool.getCompletedTaskCount();
            long totallyCount = pool.getTaskCount();
            long currentThreadCount = pool.getPoolSize();
            boolean isCleanQueue = false;
            // A stall needs five further qualifying calls with an unchanged completed count, after
            // one call that set the baseline. With 100 completed each time, the first call stores
            // 100, the next five raise reCompleteCount to 5, and the fifth resets it and reports.
            // A completed count of 0 never counts as stalled, and any change restarts counting
            // from the new value.
            if (completedTaskCount == lastCompleteCount && lastCompleteCount != 0) {//已完成任务数5次无增长
                reCompleteCount++;
                if (reCompleteCount >= 5) {
                    reCompleteCount = 0;
                    isCleanQueue = true;
                }
            } else {
                reCompleteCount = 0;
                lastCompleteCount = completedTaskCount;
            }
            if (!isCleanQueue) {
                return;
            }


            boolean enlargeCorePoolSize = false;
            if (ThreadPoolTypeEnum.SOTP_RESPONSE_HANDLE.equals(poolTypeEnum)) {
                //线程数已达最大线程数
                if (currentThreadCount == maximumPoolSize && currentThreadCount > 0) {
                    enlargeCorePoolSize = true;
                    pool.setMaximumPoolSize(maximumPoolSize + 2);//临时处理：增加2个核心、最大线程数防死锁
                    pool.setCorePoolSize(maximumPoolSize + 2);
                }
            }


            Map<String, String> data = new HashMap<>();
            data.put("waitQueueSize", "" + waitQueueSize);
            data.put("activeCount", "" + activeCount);//正在执行线程数
            data.put("completedTaskCount", "" + completedTaskCount); //已完成任务数
            data.put("totallyCount", "" + totallyCount); //所有任务数
            data.put("isCleanQueue", isCleanQueue ? "1" : "0");
            data.put("blockedService", blockedService);//可能阻塞的Service
            data.put("threadPoolType", poolTypeEnum == null ? "" : poolTypeEnum.name());
            data.put("hasUsingOldSendService", "0");
            data.put("sendServiceQueueVersion", sendServiceQueueVersion);
            if (ThreadPoolTypeEnum.SOTP_RESPONSE_HANDLE.equals(poolTypeEnum)) {
                data.put("currentThreadCount", currentThreadCount + "");//当前线程数
                data.put("maximumThreadCount", maximumPoolSize + "");//最大线程数
                data.put("runningService", runningServiceList.getQueueString());
                data.put("enlargeCorePoolSize", enlargeCorePoolSize ? "1" : "0");
            }
            UBTLogUtil.logDevTrace("app_sotp_threadpool_status", data);
        } catch (Throwable e) {
            LogUtil.e("SOTPClient", "logSendServiceStatus exception", e);
        }
    }

    /**
     * 获取当前线程池的线程总数
     *
     * @return 线程池中当前的线程数,异常情况下返回-1
     */
    public int getThreadPoolThreadCount() {
        // Returns -1 when no executor was given or when it is not a ThreadPoolExecutor, whose cast
        // failure is caught below.
        if (executorService == null) {
            return -1;
        }
        ThreadPoolExecutor threadPoolExecutor;
        try {
            threadPoolExecutor = (ThreadPoolExecutor) executorService;
            if (threadPoolExecutor == null) {
                return -1;
            }
            return threadPoolExecutor.getPoolSize();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * Builds the label from the request bean's real service code. It falls back to
     * httpServiceCode/httpOperation when that code is empty, when there is no bean, or when it
     * equals the literal 95000001 in any case; a null entity gives an empty string.
     */
    private String getBlockedService(BusinessRequestEntity entity) {
        String blockedService = "";
        if (entity != null) {
            CtripBusinessBean requestBean = entity.getRequestBean();
            if (requestBean != null) {
                blockedService = requestBean.getRealServiceCode();
                if ("95000001".equalsIgnoreCase(blockedService)) {
                    blockedService = entity.getHttpServiceCode() + "/" + entity.getHttpOperation();
                }
            }
            if (TextUtils.isEmpty(blockedService)) {
                blockedService = entity.getHttpServiceCode() + "/" + entity.getHttpOperation();
            }
        }
        return blockedService;
    }

    public void setSendServiceQueueVersion(String queueVersion) {
        sendServiceQueueVersion = queueVersion;
    }
}
