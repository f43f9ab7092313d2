/*
 * Sends tasks through the SOTP executor, either asynchronously with a finish callback or
 * synchronously by blocking until that callback fires or a timeout passes. On timeout the
 * synchronous path marks the task TIMEOUT_FAIL, flags the task's connection and may reset it. On
 * an exception it records the error as SEND_DATA_FAIL. A reset happens only when the switch
 * provider allows it and the task has run at least 14 seconds, and each reset is logged as a
 * monitor metric.
 */
package ctrip.business.comm;

import ctrip.business.sotp.SOTPExecutor;
import ctrip.foundation.util.UBTLogPrivateUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class AsyncExecutors {

    private static boolean waitForTaskFinish(Task task) throws InterruptedException {
        // resultHolder starts at -1 and becomes 1 only inside onFinish, so the return value tells
        // a finished task apart from an expired wait.
        final CountDownLatch latch = new CountDownLatch(1);
        final ValueHolder<Integer> resultHolder = new ValueHolder<Integer>();
        resultHolder.value = -1;
        long time = System.currentTimeMillis();
        doServiceWithAsyncSocketAsync(task, new Task.OnTaskFinishCallback() {
            @Override
            public void onFinish() {
                resultHolder.value = 1;
                latch.countDown();
            }
        });
        // Waits for the request entity's timeout, or 15000 ms when there is no entity. await
        // returns on expiry without throwing, so the holder reports the outcome.
        long waitTime = task.getRequestEntity() == null ? 15000 : task.getRequestEntity().getTimeoutInterval();
        latch.await(waitTime, TimeUnit.MILLISECONDS);
        CommLogUtil.e("AsyncConnetion", task.getSerialNumberString() + ":time cost:" + (System.currentTimeMillis() - time));
        return resultHolder.value == 1 ? true : false;
    }

    public static void doServiceWithAsyncSocketSync(Task task) {
        try {
            boolean isResponse = waitForTaskFinish(task);

            if (!isResponse) {
                CommLogUtil.e("AsyncConnetion", task.getSerialNumberString() + ":time out");
                task.setFailType(TaskFailEnum.TIMEOUT_FAIL);
                if (task.getConnection() != null) {
                    task.getConnection().setHasTimeoutTask(true);
                }
                // Must run after TIMEOUT_FAIL is set, because resetConnectionIfNeed checks that
                // fail type.
                resetConnectionIfNeed(task);
            }
        } catch (Exception e) {
            e.printStackTrace();
            task.setException(e);
            task.setFailType(TaskFailEnum.SEND_DATA_FAIL);
        }
    }

    public static void doServiceWithAsyncSocketAsync(Task task, final Task.OnTaskFinishCallback callback) {
        //使用sotpv3发送请求
        SOTPExecutor.getInstance().sendTask(task, callback);
        CommLogUtil.d("AsyncConnection", "use sotpv3");
    }


    private static class ValueHolder<T> {
        public T value = null;
    }

    public static void resetConnection() {

    }


    public static void resetConnectionIfNeed(Task task) {
        if (CommConfig.getInstance().getSOTPSwitchProvider() != null &&
                CommConfig.getInstance().getSOTPSwitchProvider().resetConnectionWhenTimeOut() &&
                task.getFailType() == TaskFailEnum.TIMEOUT_FAIL && System.currentTimeMillis() - task.getStartTimeMills() >= 14 * 1000) {
            AbstractConnection ac = task.getConnection();
            if (ac != null) {
                ac.resetConnection();
                Map<String, String> metricTags = new HashMap<>();
                metricTags.put("connectionID", task.getConnectionID());
                // ip and port are read directly from the connection's protected fields, which
                // works because both classes share a package.
                metricTags.put("ip", ac.ip + "");
                metricTags.put("port", ac.port + "");
                CommLogUtil.e("AsyncConnection", "o_reset_connection_when_timeout");
                UBTLogPrivateUtil.logMonitor("o_reset_connection_when_timeout", 1, metricTags);
            }
        }
    }
}
