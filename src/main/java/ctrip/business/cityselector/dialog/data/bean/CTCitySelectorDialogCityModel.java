/*
 * Holds one city entry for the city selection dialog (a category id, a global id and a name) and
 * can turn itself into a fastjson object.
 */
package ctrip.business.cityselector.dialog.data.bean;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

/**
 * 城市弹窗城市数据模型
 *
 */
public class CTCitySelectorDialogCityModel {

    /**
     * 行政级别ID
     */
    private int geoCategoryId;

    /**
     * ID
     */
    private int globalId;

    /**
     * 名称
     */
    private String name;

    /**
     * fastjson builds the object from the getters, so the keys are geoCategoryId, globalId and
     * name, and a property without a getter does not appear.
     */
    public JSONObject toFastJsonObject() {
        return (JSONObject) JSON.toJSON(this);
    }

    public int getGeoCategoryId() {
        return geoCategoryId;
    }

    public int getGlobalId() {
        return globalId;
    }

    public String getName() {
        return name;
    }

    public void setGeoCategoryId(int geoCategoryId) {
        this.geoCategoryId = geoCategoryId;
    }

    public void setGlobalId(int globalId) {
        this.globalId = globalId;
    }

    public void setName(String name) {
        this.name = name;
    }
}
