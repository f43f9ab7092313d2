/*
 * JSON-bound pair of a city model and a prefix text, read from the keys cityModel and prefixText.
 */
package ctrip.business.cityselector.data;

import com.alibaba.fastjson.annotation.JSONField;

public class CTCitySelectorTopModel {
    private String mPrefixText;
    private CTCitySelectorCityModel mCityModel;

    public CTCitySelectorCityModel getCityModel() {
        return mCityModel;
    }

    public String getPrefixText() {
        return mPrefixText;
    }

    /**
     * Only the setters carry JSON names; the getters' bean names already match these keys.
     */
    @JSONField(name = "cityModel")
    public void setCityModel(CTCitySelectorCityModel cityModel) {
        this.mCityModel = cityModel;
    }

    @JSONField(name = "prefixText")
    public void setPrefixText(String prefixText) {
        this.mPrefixText = prefixText;
    }

}
