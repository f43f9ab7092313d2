/*
 * Entry of the search history that can be deleted, with title and identity bound from the JSON
 * keys title and identity, plus an internal exposure-log flag.
 */
package ctrip.business.cityselector.data;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * 删除历史搜索模型
 */

public class CTCitySelectorDeleteModel {
    private String mTitle;
    private String mIdentity;
    // 内部字段，标志该数据是否打过曝光Log
    private boolean mInnerHasLogShow;

    public String getIdentity() {
        return mIdentity;
    }

    public String getTitle() {
        return mTitle;
    }

    public boolean innerHasLogShow() {
        return mInnerHasLogShow;
    }


    /**
     * Callers set this once the exposure log for the entry has been sent, so they can check
     * innerHasLogShow to avoid logging it twice.
     */
    @JSONField(serialize = false)
    public void putInnerHasLogShow(boolean hasLogShow) {
        this.mInnerHasLogShow = hasLogShow;
    }

    @JSONField(name = "identity")
    public void setIdentity(String identity) {
        this.mIdentity = identity;
    }

    @JSONField(name = "title")
    public void setTitle(String title) {
        this.mTitle = title;
    }
}
