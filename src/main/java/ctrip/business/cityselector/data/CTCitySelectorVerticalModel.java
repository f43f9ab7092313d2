/*
 * JSON-bound model for one vertical tab: its title, a selected flag, whether anchor tabs are
 * shown, and its anchor models. The anchor list getter turns null into an empty list, so callers
 * can iterate without checks.
 */
package ctrip.business.cityselector.data;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.Collections;
import java.util.List;

/**
 * 垂直选项卡数据结构。
 * 也是协议使用的Model。
 */
public class CTCitySelectorVerticalModel {
    private List<CTCitySelectorAnchorModel> mCTCitySelectorAnchorModels;

    private String mTitle;

    /**
     * Anchor tabs stay hidden unless the JSON sets showAnchorTabs to true.
     */
    private boolean mIsShowAnchorTabs = false;

    private boolean mSelected = false;

    @JSONField(name = "anchorModelList")
    public List<CTCitySelectorAnchorModel> getCTCitySelectorAnchorModels() {
        // The list returned for null is immutable, so adding to it throws. Code that needs to add
        // must first set a list through the setter.
        return mCTCitySelectorAnchorModels == null ? Collections.<CTCitySelectorAnchorModel>emptyList() : mCTCitySelectorAnchorModels;
    }

    @JSONField(name = "title")
    public String getTitle() {
        return mTitle;
    }

    @JSONField(name = "selected")
    public boolean isSelected() {
        return mSelected;
    }

    @JSONField(name = "showAnchorTabs")
    public boolean isShowAnchorTabs() {
        return mIsShowAnchorTabs;
    }

    @JSONField(name = "anchorModelList")
    public void setCTCitySelectorAnchorModels(List<CTCitySelectorAnchorModel> CTCitySelectorAnchorModels) {
        this.mCTCitySelectorAnchorModels = CTCitySelectorAnchorModels;
    }

    @JSONField(name = "selected")
    public void setSelected(boolean selected) {
        this.mSelected = selected;
    }

    @JSONField(name = "showAnchorTabs")
    public void setShowAnchorTabs(boolean showAnchorTabs) {
        this.mIsShowAnchorTabs = showAnchorTabs;
    }

    @JSONField(name = "title")
    public void setTitle(String title) {
        this.mTitle = title;
    }

}
