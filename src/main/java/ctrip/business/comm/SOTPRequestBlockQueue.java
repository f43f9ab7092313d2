/*
 * Holds back requests while a block flag is set, and resends them through SOTPClient when
 * swipeBlockQueue is called. putIntoBlockQueue stores a request with its callback only if
 * needBlock approves it. Other code sets the flags through the setters. needBlockCid is only
 * stored and returned here. getInstance returns one shared instance created lazily by a holder
 * class.
 */
package ctrip.business.comm;

import android.text.TextUtils;

import ctrip.business.BusinessRequestEntity;
import ctrip.foundation.ProguardKeep;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 如果xxx情况下存在内容安全验证问题，则处于阻塞中，直到满足xxx条件后，可以继续不需要校验
 **/
public class SOTPRequestBlockQueue {

    private List<RequestBlockItem> requestBlockItems;
    private boolean needBlock;
    private boolean needBlockCid;

    public SOTPRequestBlockQueue() {
        // A copy-on-write list lets swipeBlockQueue iterate a snapshot while removing items,
        // without a ConcurrentModificationException.
        requestBlockItems = new CopyOnWriteArrayList<>();
        needBlock = false;
        needBlockCid = false;
    }

    public static SOTPRequestBlockQueue getInstance() {
        return InstanceHolder.instance;
    }

    //校验内容安全
    public boolean needBlock(BusinessRequestEntity requestEntity) {
        // A null request or one without an HTTP service code is held or passed purely according to
        // the flag.
        if (requestEntity == null || TextUtils.isEmpty(requestEntity.getHttpServiceCode())) {
            return needBlock;
        }
        // Service code "18088", compared ignoring case, is never blocked, even while needBlock is
        // true.
        if ("18088".equalsIgnoreCase(requestEntity.getHttpServiceCode())) {
            return false;
        }
        return needBlock;
    }

    /**
     * Returns nothing. When blocking is off the request is simply not stored, so the caller has to
     * check needBlock itself to know whether the request was queued.
     */
    public void putIntoBlockQueue(BusinessRequestEntity requestEntity, SOTPClient.SOTPCallback sotpCallback) {
        //校验内容安全
        if (needBlock(requestEntity)) {
            requestBlockItems.add(new RequestBlockItem(requestEntity, sotpCallback));
        }
    }

    /**
     * Resends every queued request through SOTPClient in insertion order, removing each from the queue as it is sent.
     */
    public void swipeBlockQueue() {
        for (RequestBlockItem requestBlockItem : requestBlockItems) {
            // remove returns true only for the call that actually removes the item. If two sweeps
            // overlap, each queued request is therefore sent once.
            if (requestBlockItems.remove(requestBlockItem)) {
                SOTPClient.getInstance().sendSOTPRequest(requestBlockItem.requestEntity, requestBlockItem.sotpCallback);
            }
        }
    }

    public boolean isNeedBlockCid() {
        return needBlockCid;
    }

    public void setNeedBlock(boolean needBlock) {
        this.needBlock = needBlock;
    }

    public void setNeedBlockCid(boolean needBlockCid) {
        this.needBlockCid = needBlockCid;
    }

    @ProguardKeep
    public static class RequestBlockItem {
        final BusinessRequestEntity requestEntity;
        final SOTPClient.SOTPCallback sotpCallback;

        public RequestBlockItem(BusinessRequestEntity requestEntity, SOTPClient.SOTPCallback sotpCallback) {
            this.requestEntity = requestEntity;
            this.sotpCallback = sotpCallback;
        }
    }

    //lazy init
    private static class InstanceHolder {
        public static final SOTPRequestBlockQueue instance = new SOTPRequestBlockQueue();
    }
}
