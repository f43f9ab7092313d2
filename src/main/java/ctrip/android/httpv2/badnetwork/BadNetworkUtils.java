/*
 * Defers a task until the device reports a network connection, polling on background threads; the
 * task runs at most once. It runs immediately if the network is up, otherwise after a later check
 * succeeds or once the retry limit is passed.
 */
package ctrip.android.httpv2.badnetwork;

import ctrip.foundation.util.LogUtil;
import ctrip.foundation.util.NetworkStateUtil;
import ctrip.foundation.util.threadUtils.ThreadUtils;

public class BadNetworkUtils {

  public static void doUntilNetworkAvailable(final Runnable work, final int retryCount,final long defaultNetworkAvailableRetryDelay, final boolean isEnableSlowCall, final String url) {


    ThreadUtils.runOnBackgroundThread(new Runnable() {
      @Override
      public void run() {
        if(NetworkStateUtil.checkNetworkState()){
          work.run();
        } else {
          // This runnable reschedules itself, so retryIndex carries across attempts. With
          // retryCount 2, the third delayed check runs the work even without a network; -1 polls
          // indefinitely.
          ThreadUtils.runOnBackgroundThread(new Runnable() {
            int retryIndex = 0;


            @Override
            public void run() {
              //retryCount 如果是-1 就是不停的试
              if (retryCount != -1) {
                retryIndex++;
              }
              if(NetworkStateUtil.checkNetworkState()){
                work.run();
              } else {
                if (retryCount != -1 && retryIndex > retryCount) {
                  work.run();
                } else {
                  if (LogUtil.xlgEnabled()) {
                    LogUtil.e("CTHTTPClient-NetworkWrapper", "无网络，等待重试，重试次数:" + retryIndex + ", url:" + url);
                  }
                  ThreadUtils.runOnBackgroundThread(this, defaultNetworkAvailableRetryDelay);
                }
              }
            }
          }, defaultNetworkAvailableRetryDelay);
        }

      }
    });

  }
}
