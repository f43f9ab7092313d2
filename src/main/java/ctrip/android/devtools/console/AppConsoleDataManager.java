/*
 * Collects UBT analytics messages for the in-app console and fans them out to listeners.
 * openUBTDataInspect switches on UBTBusinessManager's message stream and, at most once per
 * instance, adds a listener. That listener maps each Message to a UbtDataModel with
 * messageToDataModel and passes the batch to addUBTLogData. addUBTLogData appends the batch to a
 * DevClientDataQueue built with MAX_DEV_CLIENT_DATA_COUNT and hands the whole queue to every
 * registered OnDevClientUBTLogDataUpdateListener. disableUBTDataInspect only switches the stream
 * off, so a later open reuses the listener already added.
 */
package ctrip.android.devtools.console;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.ctrip.ubt.mobile.UBTBusinessManager;
import com.ctrip.ubt.mobile.common.Message;
import com.ctrip.ubt.mobile.common.UBTDataType;
import com.ctrip.ubt.mobile.util.TypeConvertUtil;
import com.ctrip.ubt.protobuf.Payload;

import ctrip.android.devtools.console.model.UbtDataModel;
import ctrip.flipper.appconsole.DevClientDataQueue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AppConsoleDataManager {
    /**
     * Read only when the singleton's queue is constructed, so changing it after getInstance has
     * first run does not affect that queue.
     */
    public static int MAX_DEV_CLIENT_DATA_COUNT = 200;
    private DevClientDataQueue<UbtDataModel> ubtLogDataQueue = new DevClientDataQueue<>(MAX_DEV_CLIENT_DATA_COUNT);


    /**
     * A plain list with no deduplication: registering the same listener twice makes it notified
     * twice, and one unregister removes one entry. Listeners must not register or unregister from
     * inside onDataUpdate, because the for-each in notifyUBTLogDataUpdate would then throw
     * ConcurrentModificationException.
     */
    private final List<OnDevClientUBTLogDataUpdateListener> mOnUBTLogDataUpdateListenerList = new ArrayList<OnDevClientUBTLogDataUpdateListener>();
    /**
     * hasOpenDataInspect tracks whether the stream is currently on. hasAddedDataMessageListener
     * stays true once set, so repeated open/disable cycles never add a second message listener.
     */
    private boolean hasOpenDataInspect = false;
    private boolean hasAddedDataMessageListener = false;

    /**
     * Holder idiom: INSTANCE is created on the first getInstance call, and JVM class
     * initialization makes that creation happen only once.
     */
    private static class AppConsoleDataManagerHolder {
        private static final AppConsoleDataManager INSTANCE = new AppConsoleDataManager();
    }

    public static AppConsoleDataManager getInstance() {
        return AppConsoleDataManagerHolder.INSTANCE;
    }


    /**
     * Returns false for a null or empty batch without notifying anyone. Otherwise it appends the
     * batch and notifies with the entire queue, not just the new items. For example, 10 stored
     * entries plus a batch of 3 gives listeners a 13-entry queue.
     */
    public boolean addUBTLogData(List<UbtDataModel> ubtDataModels) {
        if (ubtDataModels == null || ubtDataModels.isEmpty()) {
            return false;
        }
        ubtLogDataQueue.addAll(ubtDataModels);
        notifyUBTLogDataUpdate(ubtLogDataQueue);
        return true;
    }

    /**
     * Exceptions from clear are swallowed, and listeners are not notified, so they keep showing
     * old data until the next addUBTLogData.
     */
    public void clearUbtLogDataQueue() {
        try {
            if (ubtLogDataQueue != null) {
                ubtLogDataQueue.clear();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 注册 UBT 埋点数据更新监听器
     *
     * @param onDevClientUBTLogDataUpdateListener {@link OnDevClientUBTLogDataUpdateListener}
     */
    public void registerUBTLogDataUpdateListener(OnDevClientUBTLogDataUpdateListener onDevClientUBTLogDataUpdateListener) {
        // Null listeners are dropped so that notification never dereferences null.
        if (onDevClientUBTLogDataUpdateListener == null) {
            return;
        }
        mOnUBTLogDataUpdateListenerList.add(onDevClientUBTLogDataUpdateListener);
    }

    public void unregisterUBTLogDataUpdateListener(OnDevClientUBTLogDataUpdateListener onDevClientUBTLogDataUpdateListener) {
        mOnUBTLogDataUpdateListenerList.remove(onDevClientUBTLogDataUpdateListener);
    }

    /**
     * 通知 UBT 埋点数据更新
     *
     * @param UBTLogData 最新的UBT 埋点数据
     */
    private void notifyUBTLogDataUpdate(DevClientDataQueue<UbtDataModel> UBTLogData) {
        if (mOnUBTLogDataUpdateListenerList == null || mOnUBTLogDataUpdateListenerList.isEmpty()) {
            return;
        }
        for (OnDevClientUBTLogDataUpdateListener onDevClientUBTLogDataUpdateListener : mOnUBTLogDataUpdateListenerList) {
            onDevClientUBTLogDataUpdateListener.onDataUpdate(UBTLogData);
        }
    }



    public void openUBTDataInspect() {
        // Repeated opens while already on are no-ops.
        if (hasOpenDataInspect) {
            return;
        }
        UBTBusinessManager.getInstance().openUBTDataMessageListener(true);
        if (!hasAddedDataMessageListener) {
        UBTBusinessManager.getInstance().addDataMessageListener(new UBTBusinessManager.IUBTDataMessageListener() {
            @Override
            public void onMessage(List<Message> list) {
                if (list == null || list.isEmpty()) {
                    return;
                }
                // Messages that map to null are dropped. If every message maps to null, the empty
                // list makes addUBTLogData return false and no listener is called.
                List<UbtDataModel> dataModelList = new ArrayList<>();
                for (int i = 0; i < list.size(); i++) {
                    UbtDataModel model = messageToDataModel(list.get(i));
                    if (model != null) {
                        dataModelList.add(model);
                    }
                }
                addUBTLogData(dataModelList);
            }
        });
        hasAddedDataMessageListener = true;
        }
        hasOpenDataInspect = true;
    }

    /**
     * Leaves the message listener registered and hasAddedDataMessageListener true; only the stream
     * and the open flag are reset.
     */
    public void disableUBTDataInspect() {
        UBTBusinessManager.getInstance().openUBTDataMessageListener(false);
        hasOpenDataInspect = false;
    }


    private UbtDataModel messageToDataModel(Message message) {
        // Null here makes the onMessage loop skip this message.
        if (message == null || message.getPayload() == null) {
            return null;
        }
        UbtDataModel ubtDataModel = new UbtDataModel();
        try {
            Payload payload = message.getPayload();
            // Types are matched by comparing each UBTDataType ordinal with getTypeId, so this
            // depends on the enum's declaration order. An unmatched type id still returns a model,
            // with ubtType and every other field left unset, and that model is added to the queue.
            if (UBTDataType.m_pv.ordinal() == message.getTypeId()) {
                ubtDataModel.ubtType = UBTDataType.m_pv.name();
                // If the payload section for the matched type is null, only ubtType is filled in.
                if (payload.pv != null) {
                    ubtDataModel.ubtKey = payload.pv.page;
                    ubtDataModel.ubtTs = payload.pv.ts;
                    ubtDataModel.pvid = payload.pv.pvid;
                    ubtDataModel.ubtData = TypeConvertUtil.mapFieldEntryToMap(payload.pv.extra_data);
                }
            } else if (UBTDataType.m_metric.ordinal() == message.getTypeId()) {
                ubtDataModel.ubtType = UBTDataType.m_metric.name();
                if (payload.metric != null) {
                    ubtDataModel.ubtKey = payload.metric.metric_name;
                    ubtDataModel.ubtValue = payload.metric.metric_value;
                    ubtDataModel.ubtTs = payload.metric.ts;
                    ubtDataModel.pvid = payload.metric.pvid;
                    ubtDataModel.page = payload.metric.page;
                    ubtDataModel.ubtData = TypeConvertUtil.mapFieldEntryToMap(payload.metric.tags);
                }
            } else if (UBTDataType.m_monitor.ordinal() == message.getTypeId()) {
                ubtDataModel.ubtType = UBTDataType.m_monitor.name();
                if (payload.monitor != null) {
                    ubtDataModel.ubtKey = payload.monitor.metric_name;
                    ubtDataModel.ubtValue = payload.monitor.metric_value;
                    ubtDataModel.ubtTs = payload.monitor.ts;
                    ubtDataModel.pvid = payload.monitor.pvid;
                    ubtDataModel.page = payload.monitor.page;
                    ubtDataModel.ubtData = TypeConvertUtil.mapFieldEntryToMap(payload.monitor.tags);
                }
            } else if (UBTDataType.m_action.ordinal() == message.getTypeId()) {
                ubtDataModel.ubtType = UBTDataType.m_action.name();
                if (payload.action != null) {
                    ubtDataModel.ubtKey = payload.action.action_code;
                    ubtDataModel.ubtTs = payload.action.ts;
                    ubtDataModel.pvid = payload.action.pvid;
                    ubtDataModel.page = payload.action.page;
                    ubtDataModel.ubtData = TypeConvertUtil.mapFieldEntryToMap(payload.action.extra_data);
                }
            } else if (UBTDataType.m_trace.ordinal() == message.getTypeId()) {
                ubtDataModel.ubtType = UBTDataType.m_trace.name();
                if (payload.trace != null) {
                    Map<String, String> tagsMap = TypeConvertUtil.mapFieldEntryToMap(payload.trace.extra_data);
                    ubtDataModel.ubtKey = payload.trace.trace_code;
                    ubtDataModel.ubtTs = payload.trace.ts;
                    ubtDataModel.pvid = payload.trace.pvid;
                    ubtDataModel.page = payload.trace.page;
                    String rawData = TypeConvertUtil.getTraceRawData(tagsMap);
                    // A trace whose raw data contains this path marker is relabelled as
                    // m_devtrace, while its key, time, pvid and page are filled the same way.
                    if (!TextUtils.isEmpty(rawData) && rawData.contains("$.ubt.hermes.topic.classifier")) {
                        ubtDataModel.ubtType = UBTDataType.m_devtrace.name();
                    }

                    Map<String, String> traceDataMap = new HashMap<>();
                    try {
                        if (!TextUtils.isEmpty(rawData)) {
                            // Tries to read the raw data as a flat string map. Parse failures are
                            // swallowed. If the result is null or empty, the raw string is stored
                            // under "data" instead. For example, {"a":"1"} gives {a=1}, while
                            // plain text abc fails to parse and gives {data=abc}.
                            traceDataMap = JSON.parseObject(rawData, new TypeReference<Map<String, String>>() {
                            });
                        }
                    } catch (Throwable throwable) {
                    }
                    if (traceDataMap == null || traceDataMap.isEmpty()) {
                        traceDataMap = new HashMap<>();
                        traceDataMap.put("data", rawData);
                    }
                    ubtDataModel.ubtData = traceDataMap;
                }

            } else if (UBTDataType.m_hybrid.ordinal() == message.getTypeId()) {
                ubtDataModel.ubtType = UBTDataType.m_hybrid.name();
                if (payload.hybrid != null) {
                    // The hybrid common string serves as the key and is also repeated in ubtData
                    // next to the data field.
                    ubtDataModel.ubtKey = payload.hybrid.common;
                    ubtDataModel.ubtTs = payload.hybrid.ts;
                    ubtDataModel.pvid = payload.hybrid.pvid;
                    ubtDataModel.page = payload.hybrid.page;
                    Map<String, String> entityMap = new HashMap<>();
                    entityMap.put("common", payload.hybrid.common);
                    entityMap.put("data", payload.hybrid.data);
                    ubtDataModel.ubtData = entityMap;
                }
            } else if (UBTDataType.m_malfunction.ordinal() == message.getTypeId()) {
                ubtDataModel.ubtType = UBTDataType.m_malfunction.name();
                if (payload.malfunction != null) {
                    ubtDataModel.ubtKey = payload.malfunction.message;
                    ubtDataModel.ubtTs = payload.malfunction.ts;
                    ubtDataModel.pvid = payload.malfunction.pvid;
                    ubtDataModel.page = payload.malfunction.page;
                    ubtDataModel.ubtData = TypeConvertUtil.mapFieldEntryToMap(payload.malfunction.extra_data);
                }
            } else if (UBTDataType.m_exposure.ordinal() == message.getTypeId()) {
                ubtDataModel.ubtType = UBTDataType.m_exposure.name();
                if (payload.exposure != null) {
                    ubtDataModel.ubtKey = payload.exposure.key;
                    ubtDataModel.ubtTs = payload.exposure.ts;
                    ubtDataModel.pvid = payload.exposure.pvid;
                    ubtDataModel.page = payload.exposure.page;
                    Map<String, String> entityMap = new HashMap<>();
                    // Exposure data is exposed under the "message" key rather than "data".
                    entityMap.put("message", payload.exposure.data);
                    ubtDataModel.ubtData = entityMap;
                }
            }

        } catch (Exception e) {
            // An exception part-way through leaves the fields set so far, and that partly filled
            // model is still returned and queued.
            e.printStackTrace();
        }

        return ubtDataModel;
    }

    /**
     * Returns the live queue field itself, so callers see later additions and clears.
     */
    public DevClientDataQueue<UbtDataModel> getUbtLogDataQueue() {
        return ubtLogDataQueue;
    }


    /**
     * 用于监听 UBT 埋点数据的更新 监听器
     */
    public interface OnDevClientUBTLogDataUpdateListener {
        /**
         * Called on every non-empty batch with the whole accumulated queue.
         */
        void onDataUpdate(DevClientDataQueue<UbtDataModel> UBTLogData);
    }
}
