/*
 * JSON-bound model for one horizontal tab: a title, a selected flag, an optional search model, and
 * the vertical tab models beneath it. Vertical tab titles are built lazily from that list and
 * cached. When showVerticalTabs is false they come back as an empty list.
 */
package ctrip.business.cityselector.data;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 水平选项卡数据结构。
 * 也是协议使用的Model。
 */
public class CTCitySelectorHorizontalModel {
    private List<CTCitySelectorVerticalModel> mCTCitySelectorVerticalModels;
    /**
     * Defaults to true, so vertical tabs are shown when the JSON leaves showVerticalTabs out.
     */
    private boolean showVerticalTabs = true;
    // 冗余字段，方便使用
    private List<String> mVerticalTabs = null;
    private String mTitle;

    private boolean mSelected = false;

    private CTCitySelectorSearchModel mSearchModel;

    @JSONField(name = "verticalModelList")
    public List<CTCitySelectorVerticalModel> getCTCitySelectorVerticalModels() {
        // A null list reads as an immutable empty list, so loops need no null check but cannot add
        // to the result.
        return mCTCitySelectorVerticalModels == null ? Collections.<CTCitySelectorVerticalModel>emptyList() : mCTCitySelectorVerticalModels;
    }

    /**
     * 获取垂直选项卡数据，不可能为Null。如果并不展示垂直选项卡，返回长度为0的空集合。
     */
    @JSONField(serialize = false)  // 非协议字段
    List<String> getVerticalTabs() {
        // Built on the first call and then cached; later calls to setCTCitySelectorVerticalModels
        // or setShowVerticalTabs do not rebuild it. For example, two vertical models titled A and
        // B with tabs shown give [A, B].
        if (mVerticalTabs == null) {
            mVerticalTabs = new ArrayList<>();
            if (showVerticalTabs) {
                for (CTCitySelectorVerticalModel verticalModel : getCTCitySelectorVerticalModels()) {
                    mVerticalTabs.add(verticalModel.getTitle());
                }
            } else {
                // Replaces the list just created with an immutable empty one, so hidden tabs and
                // an empty model list both give size 0.
                mVerticalTabs = Collections.emptyList();
            }

        }
        return mVerticalTabs;
    }

    /**
     * 该水平布局的搜索模型，可能为null
     */
    @JSONField(name = "searchModel")
    public CTCitySelectorSearchModel getSearchModel() {
        return mSearchModel;
    }

    @JSONField(name = "title")
    public String getTitle() {
        return mTitle;
    }

    @JSONField(name = "selected")
    public boolean isSelected() {
        return mSelected;
    }

    @JSONField(name = "showVerticalTabs")
    public boolean isShowVerticalTabs() {
        return showVerticalTabs;
    }

    @JSONField(name = "verticalModelList")
    public void setCTCitySelectorVerticalModels(List<CTCitySelectorVerticalModel> CTCitySelectorVerticalModels) {
        this.mCTCitySelectorVerticalModels = CTCitySelectorVerticalModels;
    }

    @JSONField(name = "searchModel")
    public void setSearchModel(CTCitySelectorSearchModel searchModel) {
        this.mSearchModel = searchModel;
    }

    @JSONField(name = "selected")
    public void setSelected(boolean selected) {
        this.mSelected = selected;
    }

    @JSONField(name = "showVerticalTabs")
    public void setShowVerticalTabs(boolean showVerticalTabs) {
        this.showVerticalTabs = showVerticalTabs;
    }

    @JSONField(name = "title")
    public void setTitle(String title) {
        this.mTitle = title;
    }

}
