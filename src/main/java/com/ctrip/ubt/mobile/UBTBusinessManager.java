/*
 * Passes tracking events from the SDK to callbacks that the app registers, through one shared
 * instance obtained from getInstance. Single-slot listeners are stored by setters and replaced on
 * each set. The trigger methods call them synchronously on the caller's thread. A page-view event
 * goes to the deprecated single listener, then to every listener in a copy-on-write list, then to
 * the usage-statistics callback. Data messages are the one asynchronous path: they are handed to
 * UBTThreadPool and delivered only while openUBTDataMessageListener(true) is in effect. All of
 * this state lives in instance fields, so every caller that uses getInstance shares the same
 * listeners.
 */
package com.ctrip.ubt.mobile;

import com.ctrip.ubt.mobile.common.Message;
import com.ctrip.ubt.mobile.metric.LoadTimeMetric;
import com.ctrip.ubt.mobile.metric.worm.ClientIPModel;
import com.ctrip.ubt.mobile.util.LogCatUtil;
import com.ctrip.ubt.mobile.util.UBTThreadPool;
import com.ctrip.ubt.mobilev2.common.UBTCustomerLogProvider;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class UBTBusinessManager {

    private static final String tag = "UBTBusinessManager";
    private UBTCustomerLogProvider customerLogProvider;
    private IUBTUsageStatisticsCallBack usageStatisticsCallBack;
    private IUBTExtraDataListener sensorCheckListener;   //非线程安全回调，谨慎使用
    private IUBTExtraDataListener clickActionListener;   //非线程安全回调，谨慎使用
    private IUBTExtraKeyDataListener pageViewListener;  //非线程安全回调，谨慎使用
    private IUBTClientIPDataListener clientIPDataListener;
    /**
     * Copy-on-write lets triggerPageViewAction iterate while other threads add or remove
     * listeners, without ConcurrentModificationException; each add or remove copies the backing
     * array.
     */
    private List<IUBTExtraKeyDataListener> iPageViewChangeListenerLists = new CopyOnWriteArrayList<>();

    private List<IUBTDataMessageListener> iUBTDataMessageListenerLists = new CopyOnWriteArrayList<>();
    /**
     * Starts false, so triggerDataMessage delivers nothing until openUBTDataMessageListener(true)
     * is called.
     */
    private boolean openDataMessage = false;

    /**
     * The holder class is initialised on its first access, and JVM class initialisation runs once,
     * so every call returns the same object.
     */
    public static UBTBusinessManager getInstance() {
        return UBTBusinessManagerHolder.INSTANCE;
    }

    /**
     * 注册PageView回调，可以注册多个
     * @param iUBTExtraKeyDataListener
     */
    public void addPageViewChangeListener(IUBTExtraKeyDataListener iUBTExtraKeyDataListener) {
        // Nulls are dropped here, but duplicates are not checked: adding the same listener twice
        // makes it receive each page view twice.
        if(iUBTExtraKeyDataListener == null) {
            return;
        }

        iPageViewChangeListenerLists.add(iUBTExtraKeyDataListener);
    }

    public void removePageViewChangeListener(IUBTExtraKeyDataListener iUBTExtraKeyDataListener) {
        if(iUBTExtraKeyDataListener == null) {
            return;
        }

        // List.remove drops only the first entry equal to the argument, so a listener added twice
        // stays registered once.
        iPageViewChangeListenerLists.remove(iUBTExtraKeyDataListener);
    }

    public String getUBTPersistVid() {
        return LoadTimeMetric.getInstance().getPersistVid();
    }

    @Deprecated
    public void triggerSensorCheck(Map<String, String> data) {
        if (sensorCheckListener != null) {
            this.sensorCheckListener.onResult(data);
        }
    }

    public void triggerClickActionData(Map<String, String> data) {
        if (clickActionListener != null) {
            this.clickActionListener.onResult(data);
        }
    }

    /**
     * Delivery order is pageViewListener, then each list listener in insertion order, then
     * usageStatisticsCallBack, all on the calling thread; exceptions from the first and last
     * propagate to the caller.
     */
    public void triggerPageViewAction(String clientCode, Map<String, String> data) {
        if (pageViewListener != null) {
            this.pageViewListener.onResult(clientCode, data);
        }


        if ((iPageViewChangeListenerLists != null) && (!iPageViewChangeListenerLists.isEmpty())) {
            // One try wraps the whole loop, so an exception from one listener is logged and skips
            // the remaining list listeners for this event, while usageStatisticsCallBack below
            // still runs.
            try {
                for (IUBTExtraKeyDataListener iUBTExtraKeyDataListener :
                        iPageViewChangeListenerLists) {
                    if (iUBTExtraKeyDataListener != null) {
                        iUBTExtraKeyDataListener.onResult(clientCode, data);
                    }
                }
            } catch (Exception e) {
                LogCatUtil.e(tag, "iPageViewChangeListenerLists exception", e);
            }
        }

        if (usageStatisticsCallBack != null) {
            this.usageStatisticsCallBack.pageChangeTrigger(clientCode, data);
        }
    }

    public void triggerClientIPChangeAction(List<ClientIPModel> ipInfo) {
        if (clientIPDataListener != null) {
            this.clientIPDataListener.onResult(ipInfo);
        }
    }

    /**
     * Nulls are ignored and duplicates are kept, so a listener added twice gets each message
     * twice.
     */
    public void addDataMessageListener(IUBTDataMessageListener listener) {
        if (listener == null) {
            return;
        }
        try {
            if (iUBTDataMessageListenerLists != null) {
                iUBTDataMessageListenerLists.add(listener);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void removeDataMessageListener(IUBTDataMessageListener listener) {
        if (listener == null) {
            return;
        }
        try {
            if (iUBTDataMessageListenerLists != null) {
                iUBTDataMessageListenerLists.remove(listener);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns immediately; the same List object is passed to listeners later on a pool thread, so
     * changes the caller makes to it afterwards may be seen by listeners.
     */
    public void triggerDataMessage(final List<Message> message) {
        UBTThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // The flag is read when the task runs, not when triggerDataMessage is called,
                    // so switching it off also stops messages that are already queued.
                    if (openDataMessage) {
                        if (iUBTDataMessageListenerLists != null && !iUBTDataMessageListenerLists.isEmpty()) {
                            for (IUBTDataMessageListener listener :
                                    iUBTDataMessageListenerLists) {
                                if (listener != null) {
                                    listener.onMessage(message);
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    // A listener exception ends delivery of this message to the rest of the list
                    // and is only printed.
                    e.printStackTrace();
                }

            }
        });


    }

    /********************************* setter **********************************/

    public UBTCustomerLogProvider getCustomerLogProvider() {
        return customerLogProvider;
    }

    /**
     * Controls only triggerDataMessage delivery; registration through addDataMessageListener works
     * whether this is on or off.
     */
    public void openUBTDataMessageListener(boolean open) {
        this.openDataMessage = open;
    }

    public void setClickActionListener(IUBTExtraDataListener clickActionListener) {
        this.clickActionListener = clickActionListener;
    }

    public void setClientIPDataListener(IUBTClientIPDataListener clientIPDataListener) {
        this.clientIPDataListener = clientIPDataListener;
    }

    public void setCustomerLogProvider(UBTCustomerLogProvider customerLogProvider) {
        this.customerLogProvider = customerLogProvider;
    }

    @Deprecated
    public void setPageViewListener(IUBTExtraKeyDataListener pageViewListener) {
        this.pageViewListener = pageViewListener;
    }

    @Deprecated
    public void setSensorCheckListener(IUBTExtraDataListener sensorCheckListener) {
        this.sensorCheckListener = sensorCheckListener;
    }


    public void setUsageStatisticsCallBack(
            IUBTUsageStatisticsCallBack usageStatisticsCallBack)
    {
        this.usageStatisticsCallBack = usageStatisticsCallBack;
    }

    /**
     * Holder idiom: INSTANCE is created on the first getInstance call, with no locking needed.
     */
    private static class UBTBusinessManagerHolder {
        private static final UBTBusinessManager INSTANCE = new UBTBusinessManager();
    }

    public interface IUBTExtraDataListener {
        /**
         * onResult
         * @param data 回调数据
         */
        void onResult(Map<String, String> data);
    }

    public interface IUBTExtraKeyDataListener {
        /**
         * onResult
         * @param key 页面对应唯一性ID
         * @param data 回调数据
         */
        void onResult(String key, Map<String, String> data);
    }

    public interface IUBTClientIPDataListener {
        /**
         * onResult
         * @param ipInfo IP信息
         */
        void onResult(List<ClientIPModel> ipInfo);
    }

     /**
      * 使用时长 回调接口(全局)
     */
    public interface IUBTUsageStatisticsCallBack {

        /**
         * appUsageDuration
         */
        void appUsageDuration();

        /**
         * pageChangeTrigger
         * @param clientCode Page Id
         * @param data 回调数据
         */
        void pageChangeTrigger(String clientCode, Map<String, String> data);
    }


    /**
     * Called on a UBTThreadPool thread from triggerDataMessage, and only while the data-message
     * flag is open.
     */
    public interface IUBTDataMessageListener {
        void onMessage(List<Message> message);
    }


}
