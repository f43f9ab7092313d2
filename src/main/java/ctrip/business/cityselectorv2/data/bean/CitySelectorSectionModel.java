/*
 * Describes one section of the city list: its cities, optional anchor, location, clear, fold and
 * title models, and a layout Type. The Type field is transient, and its int form goes through
 * getAnchorType and setAnchorType under the JSON name "type", so fastjson reads and writes a
 * number.
 */
package ctrip.business.cityselectorv2.data.bean;

import com.alibaba.fastjson.annotation.JSONField;

import ctrip.foundation.ProguardKeep;

import java.util.ArrayList;
import java.util.List;

@ProguardKeep
public class CitySelectorSectionModel {

    public List<CitySelectorCityModel> cityList = new ArrayList<>();

    public CitySelectorAnchorModel anchorModel;

    public CitySelectorLocationModel locationModel;

    public CitySelectorClearModel clearModel;

    public CitySelectoFoldModel foldModel;

    public CitySelectorSectionTitleModel titleModel;

    public transient Type type;

    @JSONField(name = "type")
    public void setAnchorType(int anchorType) {
        this.type = Type.valueOf(anchorType);
    }

    @JSONField(name = "type")
    public int getAnchorType() {
        // A null type is written as SectionGridCity, value 0.
        return (null == type ? Type.SectionGridCity : type).getValue();
    }

    public enum Type {
        SectionGridCity(0),
        SectionLinearCity(1);

        private int mValue;

        Type(int value) {
            this.mValue = value;
        }

        /**
         * Only 1 maps to SectionLinearCity, and 0 or any unknown value maps to SectionGridCity, so
         * reading 7 and writing it back yields 0.
         */
        public static Type valueOf(int value) {
            switch (value) {
                case 1:
                    return SectionLinearCity;
                default:
                    return SectionGridCity;
            }
        }

        public int getValue() {
            return this.mValue;
        }
    }

}
