/*
 * A process-wide singleton that holds requests and their callbacks while blocking is switched on.
 * `putIntoBlockQueue` stores a pair only when `needBlock` says so, and `swipeBlockQueue` later
 * sends the stored pairs through `CTHTTPClient`. The flag is changed only by `setNeedBlock`.
 */
package ctrip.android.httpv2;

import android.text.TextUtils;

import ctrip.foundation.ProguardKeep;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class CTHTTPRequestBlockQueue {
    private boolean needBlock = false;
    /**
     * Holder-class idiom: the instance is created on the first call to `getInstance`.
     */
    private static class InstanceHolder {
        public static final CTHTTPRequestBlockQueue instance = new CTHTTPRequestBlockQueue();
    }

    public static CTHTTPRequestBlockQueue getInstance() {
        return InstanceHolder.instance;
    }

    @ProguardKeep
    public static class RequestBlockItem{
        CTHTTPRequest request;
        CTHTTPCallback callback;

        public RequestBlockItem(CTHTTPRequest request, CTHTTPCallback callback) {
            this.request = request;
            this.callback = callback;
        }
    }
    private List<RequestBlockItem> requestBlockItems = new CopyOnWriteArrayList<>();

    /**
     * Rebuilt on every call. URLs are matched by exact string equality, so only a URL equal to
     * "18088/GetAppConfig.json" is exempt.
     */
    private List<String> getDefaultBlockWhiteList(){
        List<String> defaultBlockWhiteList = new ArrayList<>();
        defaultBlockWhiteList.add("18088/GetAppConfig.json");
        return defaultBlockWhiteList;
    }
    /**
     * A null request or empty URL skips the whitelist and returns the flag as is.
     */
    public boolean needBlock(CTHTTPRequest request) {
        if (request == null || TextUtils.isEmpty(request.getUrl())){
            return this.needBlock;
        }
        List<String> defaultWhiteList = getDefaultBlockWhiteList();
        if (defaultWhiteList != null && defaultWhiteList.size() > 0){
            if (defaultWhiteList.contains(request.getUrl())){
                return false;
            }
        }
        return this.needBlock;
    }

    /**
     * When blocking does not apply, the pair is not stored, and this method does not send it
     * either.
     */
    public void putIntoBlockQueue(CTHTTPRequest request, CTHTTPCallback callback) {
        if (needBlock(request)) {
            requestBlockItems.add(new RequestBlockItem(request, callback));
        }
    }

    /**
     * Sends queued items through CTHTTPClient in the order they were added, removing each from
     * the queue as it is sent. needBlock is left unchanged.
     */
    public void swipeBlockQueue() {
        // A `CopyOnWriteArrayList` iterates over a snapshot, so removing items inside the loop
        // does not throw. Only a call whose `remove` succeeds sends the item, so an item already
        // removed elsewhere is not sent twice.
        for (RequestBlockItem requestBlockItem : requestBlockItems) {
            if (requestBlockItems.remove(requestBlockItem)) {
                CTHTTPClient.getInstance().sendRequest(requestBlockItem.request, requestBlockItem.callback);
            }
        }
    }

    public void setNeedBlock(boolean needBlock) {
        this.needBlock = needBlock;
    }
}
