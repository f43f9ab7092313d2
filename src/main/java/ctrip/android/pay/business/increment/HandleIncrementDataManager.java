/*
 * Requests extended data from the server on the main thread. The transport depends on the pay init
 * settings: the SOTP client or the HTTP service. Both are given the same server and local versions
 * and the caller's callback. The nested main-looper handler reaches its manager only through a
 * weak reference.
 */
package ctrip.android.pay.business.increment;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import ctrip.android.pay.business.http.service.PayBusinessHttp;
import ctrip.android.pay.business.server.PayBusinessSOTPClient;
import ctrip.android.pay.foundation.init.CtripPayInit;

import java.lang.ref.WeakReference;

public class HandleIncrementDataManager {

    public static final int UPDATE_BANK_CARD_DATA_TO_DB = 0x00010;


    private Handler mHandler = null;

    public HandleIncrementDataManager() {
    }

    /**
     * Bound to the main looper. It keeps the manager weakly, so queued messages do not keep the
     * manager alive.
     */
    private static class handler extends Handler {

        private WeakReference<HandleIncrementDataManager> weakReference = null;

        public handler(HandleIncrementDataManager manager) {
            super(Looper.getMainLooper());
            weakReference = new WeakReference<>(manager);
        }

        @Override
        public void handleMessage(Message msg) {

            HandleIncrementDataManager manager = weakReference.get();
            // The manager may already have been garbage collected, in which case the message is
            // dropped.
            if (manager == null) {
                return;
            }

            int what = msg.what;

            /**
             * 所有的处理结束后，清除消息
             */
            manager.mHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * 在主线程请求扩展数据
     */
    public void handleExtendData(final int serverVersion, final int localVersion, final IncrementDataCallback callback) {
        // A fresh main-looper handler is used for each call, so the request is posted to the main
        // thread even when called from it; it runs on a later loop pass.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // When CtripPayInit.isHTTP() is false the request goes over SOTP, otherwise over
                // HTTP, with identical arguments.
                if (!CtripPayInit.isHTTP()) {
                    PayBusinessSOTPClient.INSTANCE.sendGeExtendDataSearch(serverVersion, localVersion, callback);
                } else {
                    PayBusinessHttp.INSTANCE.sendGetExtendDataRequest(serverVersion, localVersion, callback);
                }
            }
        });
    }

}
