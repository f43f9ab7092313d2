/*
 * Describes one section (anchor) of the city selector's main screen as a fastjson-bound bean,
 * holding a section type, a title, an anchor label, a main and an additional list of city models,
 * header-jump and delete models, and a tab-section model. The section type travels through JSON as
 * an int under the key "type" via setAnchorType/getAnchorType, while the enum-typed accessors are
 * kept out of JSON binding so the two never compete for that key. Getters shield callers from
 * nulls: an unset type reads as SectionCity and an unset city list reads as an empty list.
 * hasLocation hands the raw type to CTCitySelectorUtils to decide whether the section carries
 * user-location data.
 */
package ctrip.business.cityselector.data;

import com.alibaba.fastjson.annotation.JSONField;

import ctrip.business.cityselector.CTCitySelectorUtils;

import java.util.Collections;
import java.util.List;

/**
 * 控件选城主界面的锚点
 */
public class CTCitySelectorAnchorModel {
    /**
     * Each constant carries the integer code used on the JSON wire; no constant uses code 8.
     */
    public enum Type {
        SectionCity(0),                                 // 城市（旅游区域）组
        SectionUserLocationSmall(1),                    // 用户定位信息【小区域】
        SectionUserLocationBig(2),                      // 用户定位信息【大区域】
        SectionCustomPureText(3),                       // 纯文本（热门城市样式）
        SectionCustomImageText(4),                      // 图文展示 （海外城市）
        SectionCustomTwoText(5),                        // 图文展示 （附近城市)
        SectionTips(6),                                 // 提示（最近搜索 tip）
        SectionCustomBigTwoText(7),                     // 图文展示 （周边景点)
        SectionStation(9),                              // 站点（站点选择）
        SectionPureStation(10),                         //纯站点样式
        SectionUserLocationSmallTwoLine(11),            // 用户定位信息【小区域】两行样式
        SectionStartEndText(12),                        //首字母分类，纯文本（热门城市样式）
        SectionImageTextMixWithMore(13),                 //图片在前，标题在后，更多按钮
        SectionSimpleNoticeText(14);                     //简单的提示文案
        /**
         * Wire code returned by getValue and written by getAnchorType.
         */
        private int mValue;

        Type(int value) {
            mValue = value;
        }

        /**
         * Overloads the built-in valueOf(String) to map a wire code to a constant; any code
         * without a case, such as 8 or -1, falls to SectionCity instead of throwing, so valueOf(8)
         * returns SectionCity. A new constant needs a matching case here or it will also decode as
         * SectionCity.
         */
        public static Type valueOf(int value) {
            switch (value) {
                case 0:
                    return SectionCity;
                case 1:
                    return SectionUserLocationSmall;
                case 2:
                    return SectionUserLocationBig;
                case 3:
                    return SectionCustomPureText;
                case 4:
                    return SectionCustomImageText;
                case 5:
                    return SectionCustomTwoText;
                case 6:
                    return SectionTips;
                case 7:
                    return SectionCustomBigTwoText;
                case 9:
                    return SectionStation;
                case 10:
                    return SectionPureStation;
                case 11:
                    return SectionUserLocationSmallTwoLine;
                case 12:
                    return SectionStartEndText;
                case 13:
                    return SectionImageTextMixWithMore;
                case 14:
                    return SectionSimpleNoticeText;
                default:
                    return SectionCity;
            }
        }

        public int getValue() {
            return mValue;
        }
    }

    /**
     * section 类型
     */
    private Type mType;
    /**
     * 标题
     */
    private String mTitle;
    /**
     * 标签名字
     */
    private String mAnchorText;
    /**
     * 是否禁用
     */
    private boolean mInnerDisable;
    /**
     * 城市列表
     */
    private List<CTCitySelectorCityModel> mCTCitySelectorCityModels;
    /**
     * 其他城市列表
     */
    private List<CTCitySelectorCityModel> mAdditionalCTCitySelectorCityModels;
    /**
     * 头部跳转模型
     */
    private CTCitySelectorHeaderJumpModel mHeaderJumpModel;
    /**
     * 清除最近模型
     */
    private CTCitySelectorDeleteModel mDeleteModel;
    /**
     * 用于 tab section 相关
     */
    private CTCitySelectorTabSectionModel tabSectionModel;

    /**
     * fastjson feeds the JSON "type" int through here, so an unknown code is stored as
     * SectionCity.
     */
    @JSONField(name = "type")
    public void setAnchorType(int type) {
        this.mType = Type.valueOf(type);
    }

    /**
     * deserialize = false stops fastjson from treating this enum setter as a second binding for
     * "type", leaving setAnchorType as the only JSON entry point.
     */
    @JSONField(deserialize = false)
    public void setType(Type type) {
        this.mType = type;
    }

    /**
     * Writes SectionCity's code 0 when no type was set, so serializing and reparsing gives the
     * same section type.
     */
    @JSONField(name = "type")
    public int getAnchorType() {
        return (mType == null ? Type.SectionCity : mType).getValue();
    }

    /**
     * serialize = false keeps the enum from being written alongside the int under the same "type"
     * key.
     */
    @JSONField(serialize = false)
    public Type getType() {
        return mType == null ? Type.SectionCity : mType;
    }

    @JSONField(name = "title")
    public void setTitle(String title) {
        this.mTitle = title;
    }

    @JSONField(name = "title")
    public String getTitle() {
        return mTitle;
    }

    @JSONField(name = "anchorText")
    public void setAnchorText(String anchorText) {
        this.mAnchorText = anchorText;
    }

    @JSONField(name = "anchorText")
    public String getAnchorText() {
        return mAnchorText;
    }

    /**
     * The disable flag is set from code and kept out of JSON output.
     */
    @JSONField(serialize = false)
    public boolean isInnerDisable() {
        return mInnerDisable;
    }

    @JSONField(serialize = false)
    public void setInnerDisable(boolean mInnerDisable) {
        this.mInnerDisable = mInnerDisable;
    }

    @JSONField(name = "cityList")
    public void setCTCitySelectorCityModels(List<CTCitySelectorCityModel> ctCitySelectorCityModels) {
        this.mCTCitySelectorCityModels = ctCitySelectorCityModels;
    }

    @JSONField(name = "cityList")
    public List<CTCitySelectorCityModel> getCTCitySelectorCityModels() {
        // When no list was set this returns the shared empty list, so callers must not add to it;
        // that list rejects changes.
        return mCTCitySelectorCityModels == null ? Collections.<CTCitySelectorCityModel>emptyList() : mCTCitySelectorCityModels;
    }

    @JSONField(name = "additionalCityList")
    public void setAdditionalCTCitySelectorCityModels(List<CTCitySelectorCityModel> additionalCTCitySelectorCityModels) {
        this.mAdditionalCTCitySelectorCityModels = additionalCTCitySelectorCityModels;
    }

    @JSONField(name = "additionalCityList")
    public List<CTCitySelectorCityModel> getAdditionalCTCitySelectorCityModels() {
        // Same null handling as the main city list, so iteration needs no null check.
        return mAdditionalCTCitySelectorCityModels == null ? Collections.<CTCitySelectorCityModel>emptyList() : mAdditionalCTCitySelectorCityModels;
    }

    @JSONField(name = "headerJumpModel")
    public void setHeaderJumpModel(CTCitySelectorHeaderJumpModel ctCitySelectorHeaderJumpModel) {
        this.mHeaderJumpModel = ctCitySelectorHeaderJumpModel;
    }

    @JSONField(name = "headerJumpModel")
    public CTCitySelectorHeaderJumpModel getHeaderJumpModel() {
        return mHeaderJumpModel;
    }

    @JSONField(name = "deleteModel")
    public void setDeleteModel(CTCitySelectorDeleteModel ctCitySelectorDeleteModel) {
        this.mDeleteModel = ctCitySelectorDeleteModel;
    }

    @JSONField(name = "deleteModel")
    public CTCitySelectorDeleteModel getDeleteModel() {
        return mDeleteModel;
    }

    public CTCitySelectorTabSectionModel getTabSectionModel() {
        return tabSectionModel;
    }

    public void setTabSectionModel(CTCitySelectorTabSectionModel tabSectionModel) {
        this.tabSectionModel = tabSectionModel;
    }

    /**
     * 存在用户定位数据模型
     *
     * @return 是否为定位类型
     */
    public boolean hasLocation() {
        // Passes the raw field rather than getType, so an unset type reaches isLocationType as
        // null, not as SectionCity.
        return CTCitySelectorUtils.isLocationType(mType);
    }

}
