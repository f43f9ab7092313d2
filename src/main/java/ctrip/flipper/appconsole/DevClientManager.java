/*
 * A process-wide singleton that records network traffic for a developer client while enabled.
 * addRequestData turns each request into a NetworkClientData and appends it to a bounded queue.
 * updateResponseData later finds the entries with the same request id and fills in their response
 * fields. Header lists are converted to JSON arrays along the way. After each change, every
 * registered listener receives the live queue.
 */
package ctrip.flipper.appconsole;

import android.text.TextUtils;

import ctrip.flipper.format.CTNetworkReporter;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class DevClientManager {

    /**
     * Read once, when the singleton builds its queue, so changing it afterwards does not resize
     * the existing queue.
     */
    public static int MAX_DEV_CLIENT_DATA_COUNT = 200;
    /**
     * Advanced only by getDataSeqID; because it starts at 0, the first id handed out is 1.
     */
    private long seqID = 0;
    private DevClientDataQueue<NetworkClientData> devClientDataQueue = new DevClientDataQueue<>(
            MAX_DEV_CLIENT_DATA_COUNT);

    /**
     * Both addRequestData and updateResponseData return false while this is off, so nothing is
     * recorded until setDevPhoneClientEnable(true).
     */
    private boolean devPhoneClientEnable = false;

    /**
     * Copy-on-write, so notifyDataUpdate can iterate while listeners register or unregister.
     */
    private final List<OnDevClientDataUpdateListener> mOnDataUpdateListenerList = new CopyOnWriteArrayList<>();

    /**
     * Holder idiom: the instance is created on the first getInstance call, and the JVM's class
     * initialisation makes that creation happen once.
     */
    private static class DevClientManagerHolder {
        private static final DevClientManager INSTANCE = new DevClientManager();
    }

    public static DevClientManager getInstance() {
        return DevClientManagerHolder.INSTANCE;
    }

    /**
     * 添加发送请求数据
     */
    public boolean addRequestData(CTNetworkReporter.RequestInfo requestInfo) {
        // Rejects null input and the disabled state before any parsing.
        if (requestInfo == null || !devPhoneClientEnable) {
            return false;
        }
        NetworkClientData networkClientData = parseRequestInfo(requestInfo);
        // Locks the same monitor the queue's synchronized methods use, so adds cannot interleave
        // with the response scan in updateResponseData.
        synchronized (devClientDataQueue) {
            devClientDataQueue.add(networkClientData);
        }
        // Listeners get the shared queue itself, not a copy, on the caller's thread and outside
        // the lock.
        notifyDataUpdate(devClientDataQueue);
        return true;
    }

    public void registerDataUpdateListener(OnDevClientDataUpdateListener listener) {
        if (null == listener) {
            return;
        }
        mOnDataUpdateListenerList.add(listener);
    }

    public void unregisterDataUpdateListener(OnDevClientDataUpdateListener listener) {
        mOnDataUpdateListenerList.remove(listener);
    }

    private void notifyDataUpdate(DevClientDataQueue<NetworkClientData> data) {

        if (null != mOnDataUpdateListenerList && !mOnDataUpdateListenerList.isEmpty()) {

            for (OnDevClientDataUpdateListener updateListener : mOnDataUpdateListenerList) {
                updateListener.onDataUpdate(data);

            }
        }
    }

    /**
     * 收到响应数据
     */
    public boolean updateResponseData(CTNetworkReporter.ResponseInfo responseClientData) {
        // A response needs a non-empty requestId to be matched to its request.
        if (responseClientData == null || TextUtils.isEmpty(responseClientData.requestId)
                || !devPhoneClientEnable) {
            return false;
        }
        boolean isUpdate = false;
        synchronized (devClientDataQueue) {
        // The scan does not stop at the first hit; every entry with the same request id gets the
        // response.
        for (int index = 0; index < devClientDataQueue.size(); index++) {
            try {
                NetworkClientData networkClientData = devClientDataQueue.get(index);
                if (networkClientData != null && responseClientData.requestId.equals(networkClientData.requestID)) {
                    networkClientData.responseClientData = responseClientData;
                    networkClientData.responseHeaders = formatHeader(responseClientData.headers);
                    if (responseClientData.body != null) {
                        // Bodies are always decoded as UTF-8, whatever the headers say.
                        networkClientData.responseBody = new String(responseClientData.body, "utf-8");
                    }
                    isUpdate = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        }
        // Listeners hear only of real matches, but the method still returns true when nothing
        // matched.
        if (isUpdate) {
            notifyDataUpdate(devClientDataQueue);
        }

        return true;
    }

    /**
     * CTNetworkReporter.RequestInfo 解析为NetworkClientData
     */
    public NetworkClientData parseRequestInfo(CTNetworkReporter.RequestInfo requestClientData) {

        // Null input yields null.
        if (requestClientData == null) {
            return null;
        }
        NetworkClientData networkClientData = new NetworkClientData();
        // If decoding throws, the partly filled object is still returned.
        try {
            networkClientData.requestID = requestClientData.requestId;
            networkClientData.requestClientData = requestClientData;
            networkClientData.requestHeaders = formatHeader(requestClientData.headers);
            if (requestClientData.body != null) {
                networkClientData.requestBody = new String(requestClientData.body, "utf-8");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return networkClientData;

    }

    /**
     * Produces [{"name":…,"value":…}, …] in list order. A null header becomes an empty object, so
     * positions still line up with the source list. A null or empty list gives [].
     */
    private JSONArray formatHeader(List<CTNetworkReporter.Header> originHeaders) {
        JSONArray requestHeaders = new JSONArray();
        try {
            if (originHeaders == null || originHeaders.isEmpty()) {
                return requestHeaders;
            }
            for (int i = 0; i < originHeaders.size(); i++) {
                CTNetworkReporter.Header header = originHeaders.get(i);
                JSONObject temp = new JSONObject();
                if (header != null) {
                    temp.put("name", header.name);
                    temp.put("value", header.value);
                }
                requestHeaders.put(temp);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return requestHeaders;
    }

    private void consumeData() {

    }

    public long getDataSeqID() {
        // Pre-increment: the first call returns 1, the second 2.
        seqID++;
        return seqID;
    }

    public DevClientDataQueue<NetworkClientData> getDevClientData() {
        // Returns the live queue shared with addRequestData, not a snapshot.
        return devClientDataQueue;
    }

    public boolean isDevPhoneClientEnable() {
        return devPhoneClientEnable;
    }

    public void setDevPhoneClientEnable(boolean enable) {
        this.devPhoneClientEnable = enable;
    }

    public interface OnDevClientDataUpdateListener {
        /**
         * Receives the whole shared queue, not just the entry that changed.
         */
        void onDataUpdate(DevClientDataQueue<NetworkClientData> data);
    }

}
