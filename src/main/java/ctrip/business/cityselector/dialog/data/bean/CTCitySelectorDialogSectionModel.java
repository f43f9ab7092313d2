/*
 * Describes one section of the city selection dialog: a title, an anchor text, a list of city
 * models and a layout type that is either linear or grid. The JSON key "type" carries the layout
 * as an integer, which the anchor-type accessors map to and from Type.
 */
package ctrip.business.cityselector.dialog.data.bean;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

/**
 * 城市选择弹窗Section数据模型
 *
 */
public class CTCitySelectorDialogSectionModel {

    /**
     * 类型
     */
    private Type type = Type.CITY_LINEAR_LAYOUT;

    /**
     * 标题
     */
    private String title;

    /**
     * 锚点
     */
    private String anchorText;

    /**
     * Any integer other than 1 becomes CITY_LINEAR_LAYOUT; for example, 7 is read as linear and
     * written back as 0.
     */
    @JSONField(name = "type")
    public void setAnchorType(int anchorType) {
        type = Type.valueOf(anchorType);
    }

    @JSONField(name = "type")
    public int getAnchorType() {
        // Falls back to the linear value 0 when setType(null) has cleared the field.
        return (type != null ? type : Type.CITY_LINEAR_LAYOUT).getValue();
    }

    /**
     * 城市列表
     */
    private List<CTCitySelectorDialogCityModel> cityList;

    public String getAnchorText() {
        return anchorText;
    }

    public List<CTCitySelectorDialogCityModel> getCityList() {
        return cityList;
    }

    public String getTitle() {
        return title;
    }

    public Type getType() {
        return type;
    }

    public void setAnchorText(String anchorText) {
        this.anchorText = anchorText;
    }

    public void setCityList(List<CTCitySelectorDialogCityModel> cityList) {
        this.cityList = cityList;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setType(Type type) {
        this.type = type;
    }

    public static class Type {
        public static final Type CITY_LINEAR_LAYOUT = new Type(0);//线性布局
        public static final Type CITY_GRID_LAYOUT = new Type(1);//网格布局

        private int value;

        public Type(int value) {
            this.value = value;
        }


        /**
         * Only 0 and 1 have named constants, and every other value, negative ones included, yields
         * the linear default.
         */
        public static Type valueOf(int type) {
            switch (type) {
                case 0:
                    return CITY_LINEAR_LAYOUT;
                case 1:
                    return CITY_GRID_LAYOUT;
            }
            return CITY_LINEAR_LAYOUT;
        }

        public int getValue() {
            return value;
        }
    }
}
