/*
 * Root JSON model of the city selector: the horizontal tab models, of which at most the first
 * three are kept, and whether horizontal tabs are shown. Horizontal tab titles are built lazily
 * from those models, one title each in order, and cached. They are empty when the tabs are hidden.
 */
package ctrip.business.cityselector.data;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 城市选择的根数据结构。也是协议使用的Model。
 */

public class CTCitySelectorModel {
    /**
     * 水平选项卡下的数据模型，也可以说是第二级数据的结构。
     */
    private List<CTCitySelectorHorizontalModel> mCTCitySelectorHorizontalModels;

    // 需要不需要显示水平的选项卡。默认显示。
    private boolean showHorizontalTabs = true;

    // 冗余字段，方便使用
    private List<String> mHorizontalTabs = null;

    @JSONField(name = "horizontalModelList")
    public List<CTCitySelectorHorizontalModel> getCTCitySelectorHorizontalModels() {
        // 这里我们判空并且返回emptyList，主要是简化其他代码的判空，逻辑流畅。
        return mCTCitySelectorHorizontalModels == null ? Collections.<CTCitySelectorHorizontalModel>emptyList() : mCTCitySelectorHorizontalModels;
    }

    /**
     * 获取水平选项卡数据。不可能为Null。
     */
    @JSONField(serialize = false)   // 非协议字段
    List<String> getHorizontalTabs() {
        // Filled once and never rebuilt, so it reflects the list and flag as they stood on the
        // first call.
        if (mHorizontalTabs == null) {
            mHorizontalTabs = new ArrayList<>();
            if (showHorizontalTabs) {
                // 需要展示水平的选项卡。那么使用数据构建。
                for (CTCitySelectorHorizontalModel horizontalModel : getCTCitySelectorHorizontalModels()) {
                    // A null title is added as is, keeping titles aligned with model positions.
                    mHorizontalTabs.add(horizontalModel.getTitle());
                }
            } else {
                // 如果并不展示水平选择卡，需要保持内容为空。与垂直一致
                mHorizontalTabs = Collections.emptyList();
            }

        }
        return mHorizontalTabs;
    }

    /**
     * 是否需要展示水平的选项卡。如果为false，不需要展示水平选项卡。
     *
     * @return true代表需要展示、false不需要展示。
     */
    @JSONField(name = "showHorizontalTabs")
    public boolean isShowHorizontalTabs() {
        return showHorizontalTabs;
    }


    // 最多保留前3个水平选项卡
    @JSONField(name = "horizontalModelList")
    public void setCTCitySelectorHorizontalModels(List<CTCitySelectorHorizontalModel> CTCitySelectorHorizontalModels) {
        // A null list, or one with three or fewer models, is stored unchanged; a null list later
        // reads as empty through the getter.
        if (CTCitySelectorHorizontalModels != null && CTCitySelectorHorizontalModels.size() > 3) {
            // subList returns a view backed by the incoming list, not a copy. For example, five
            // models in leaves the first three visible here, and later changes to the source list
            // show through.
            mCTCitySelectorHorizontalModels = CTCitySelectorHorizontalModels.subList(0, 3);
        } else {
            mCTCitySelectorHorizontalModels = CTCitySelectorHorizontalModels;
        }
    }

    @JSONField(name = "showHorizontalTabs")
    public void setShowHorizontalTabs(boolean showHorizontalTabs) {
        this.showHorizontalTabs = showHorizontalTabs;
    }
}
