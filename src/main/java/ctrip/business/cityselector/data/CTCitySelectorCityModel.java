/*
 * Carries one selectable city (ids, Chinese and English names, region flags, display texts and
 * images) between JSON, Android parcels and the selector screen. Instances come from fastjson bean
 * binding keyed by the @JSONField names, from create(String, Activity) with its own mapping for
 * records tagged as coming from the selector, or from create(CTGeoAddress, RecommendPosition),
 * which builds one from a location result. writeToParcel and the Parcel constructor must keep the
 * same field order, and the parcel covers only part of the state: sourceType, extraShowType, the
 * icon, hint, search-ext and end-name fields and isRecommendCity are not carried across it.
 * toFastJsonObject reuses the same JSON mapping for outgoing data.
 */
package ctrip.business.cityselector.data;

import android.app.Activity;
import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.annotation.JSONField;

import ctrip.android.location.CTCoordinate2D;
import ctrip.android.location.CTCountryType;
import ctrip.android.location.CTCtripCity;
import ctrip.android.location.CTGeoAddress;
import ctrip.android.location.CTHMTType;
import ctrip.business.basecomponent.BaseComponent;
import ctrip.business.cityselector.CTCitySelectorActivity;

/**
 * 每一个城市的数据
 */
public class CTCitySelectorCityModel implements Parcelable {

    /**
     * id
     */
    private int mGlobalId;
    /**
     * geoCategoryId
     */
    private int mGeoCategoryId;
    /**
     * name
     */
    private String mName;
    /**
     * fullName 用于定位
     */
    private String mFullName;
    /**
     * eName
     */
    private String mEName;
    /**
     * eFullName
     */
    private String mEFullName;
    /**
     * 是否中国港澳台地区（0不是，1是）
     */
    private int mIsHKMoTW;
    /**
     * 是否大陆城市
     */
    private int mIsMainLand;
    /**
     * 如果这是一个标签（Tag），则这里是标签文本，否则为空
     */
    private String mTagText;
    /**
     * 是否热门城市字段
     */
    private boolean mIsHotCity;
    /**
     * 封面图片
     */
    private String mCityImageUrl;
    /**
     * 用于来源区分
     */
    private String mSourceType;
    /**
     * 扩展信息
     */
    private String mExtension;
    /**
     * 第二行说明文本
     */
    private String mSecondLineText;
    /**
     * 额外类型，用于定制样式
     */
    private int mExtraShowType;

    /**
     * Excluded from JSON in both directions and absent from the parcel; only the location-based
     * create sets it.
     */
    @JSONField(deserialize = false, serialize = false)
    public transient boolean isRecommendCity = false;

    /**
     * 转为 fastjson 对象
     *
     * @return json object
     */
    public JSONObject toFastJsonObject() {
        // JSON.toJSON on this bean builds a JSONObject from its getters using the @JSONField
        // names; the cast holds because a bean always converts to an object, never to an array or
        // a primitive.
        return (JSONObject) JSON.toJSON(this);
    }

    @Override
    public String toString() {
        return "CTCitySelectorCityModel{" +
                "mGlobalId=" + mGlobalId +
                ", mGeoCategoryId=" + mGeoCategoryId +
                ", mName='" + mName + '\'' +
                ", mFullName='" + mFullName + '\'' +
                ", mEName='" + mEName + '\'' +
                ", mEFullName='" + mEFullName + '\'' +
                ", mIsHKMoTW=" + mIsHKMoTW +
                ", mIsMainLand=" + mIsMainLand +
                ", mTagText='" + mTagText + '\'' +
                ", mIsHotCity=" + mIsHotCity +
                ", mCityImageUrl='" + mCityImageUrl + '\'' +
                ", mSourceType='" + mSourceType + '\'' +
                ", mExtension='" + mExtension + '\'' +
                ", mSecondLineText='" + mSecondLineText + '\'' +
                ", mExtraShowType='" + mExtraShowType + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so the content flags are 0.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Parcels are read by position, so this write order must match the Parcel constructor's
        // read order exactly; adding a field means adding it at the same spot in both.
        dest.writeInt(this.mGlobalId);
        dest.writeInt(this.mGeoCategoryId);
        dest.writeString(this.mName);
        dest.writeString(this.mFullName);
        dest.writeString(this.mEName);
        dest.writeString(this.mEFullName);
        dest.writeInt(this.mIsHKMoTW);
        dest.writeInt(this.mIsMainLand);
        dest.writeString(this.mTagText);
        // The boolean goes out as one byte, 1 or 0, and is read back as "not 0".
        dest.writeByte(this.mIsHotCity ? (byte) 1 : (byte) 0);
        dest.writeString(this.mCityImageUrl);
        dest.writeString(this.mExtension);
        dest.writeString(this.mSecondLineText);
    }

    public CTCitySelectorCityModel() {
    }

    /**
     * Reads in the same order writeToParcel wrote; fields it never writes stay at their defaults
     * (null or 0) after unparceling.
     */
    protected CTCitySelectorCityModel(Parcel in) {
        this.mGlobalId = in.readInt();
        this.mGeoCategoryId = in.readInt();
        this.mName = in.readString();
        this.mFullName = in.readString();
        this.mEName = in.readString();
        this.mEFullName = in.readString();
        this.mIsHKMoTW = in.readInt();
        this.mIsMainLand = in.readInt();
        this.mTagText = in.readString();
        this.mIsHotCity = in.readByte() != 0;
        this.mCityImageUrl = in.readString();
        this.mExtension = in.readString();
        this.mSecondLineText = in.readString();
    }

    /**
     * Android finds this static field by name to rebuild instances and arrays from a parcel.
     */
    public static final Creator<CTCitySelectorCityModel> CREATOR = new Creator<CTCitySelectorCityModel>() {
        @Override
        public CTCitySelectorCityModel createFromParcel(Parcel source) {
            return new CTCitySelectorCityModel(source);
        }

        @Override
        public CTCitySelectorCityModel[] newArray(int size) {
            return new CTCitySelectorCityModel[size];
        }
    };

    /**
     * Chooses between a hand mapping and plain bean binding. The hand mapping applies only when
     * the activity is the selector's own activity and the JSON "source" is "city_selector". For
     * example, {"source":"city_selector","name":"A","districtId":2,"ext":"e"}, read while
     * isHtlTransformer() is false, yields globalId 2, geoCategoryId 6, a sourceType from
     * getCityGsType and defaultSearchExt "e".
     */
    public static CTCitySelectorCityModel create(String json, Activity activity) {
        JSONObject jsonObject = JSONObject.parseObject(json);
        // Calling equals on the literal means a missing "source" key gives false instead of an
        // exception.
        if (activity instanceof CTCitySelectorActivity && "city_selector".equals(jsonObject.getString("source"))) {
            CTCitySelectorCityModel citySelectorCityModel = new CTCitySelectorCityModel();
            citySelectorCityModel.setName(jsonObject.getString("name"));
            if (((CTCitySelectorActivity) activity).isHtlTransformer()) {
                // getIntValue gives 0 when the key is absent, so a record without baseId gets
                // globalId 0.
                citySelectorCityModel.setGlobalId(jsonObject.getIntValue("baseId"));
                citySelectorCityModel.setGeoCategoryId(jsonObject.getIntValue("geoCategoryId"));
                citySelectorCityModel.setSourceType(BaseComponent.getConfig().getCityMappingModule().getCityBaseType());
            } else {
                citySelectorCityModel.setGlobalId(jsonObject.getIntValue("districtId"));
                // On this path the category is always 6 and is not read from the JSON.
                citySelectorCityModel.setGeoCategoryId(6);
                citySelectorCityModel.setSourceType(BaseComponent.getConfig().getCityMappingModule().getCityGsType());
            }
            citySelectorCityModel.setDefaultSearchExt(jsonObject.getString("ext"));
            return citySelectorCityModel;
        } else {
            // Every other record binds through the annotated setters; keys with no matching setter
            // are ignored.
            return JSON.parseObject(json, CTCitySelectorCityModel.class);
        }
    }

    /**
     * 由定位地址与推荐位置创建城市数据
     * @param location 定位地址
     * @param position Ctrip 城市
     * @return 自定义的城市数据结构
     */
    public static CTCitySelectorCityModel create(CTGeoAddress location, CTCtripCity.RecommendPosition position) {
        // Returns null when either input is missing, so callers must check the result.
        if (location == null || position == null) {
            return null;
        }
        CTCitySelectorCityModel citySelectorCityModel = new CTCitySelectorCityModel();
        citySelectorCityModel.setGlobalId(position.geoID);
        citySelectorCityModel.setGeoCategoryId(position.geoCategoryID);
        citySelectorCityModel.setName(position.geoCName);
        citySelectorCityModel.setFullName(location.detailAddress);
        citySelectorCityModel.setEName(position.geoEName);
        // The English full name reuses the short English name, while the Chinese full name comes
        // from the address text.
        citySelectorCityModel.setEFullName(position.geoEName);
        // Starts as mainland and not Hong Kong/Macau/Taiwan; the coordinate checks below may
        // override this.
        citySelectorCityModel.setIsMainLand(1);
        citySelectorCityModel.setIsHKMoTW(0);
        CTCoordinate2D coordinate2D = location.coordinate;
        if (coordinate2D != null) {
            // A non-domestic country type clears the mainland flag; a null country type leaves the
            // default in place.
            if (coordinate2D.countryType != null && coordinate2D.countryType != CTCountryType.Domestic) {
                citySelectorCityModel.setIsMainLand(0);
            }
            // An HMT type other than NONE sets isHKMoTW to 1 and forces isMainLand to 0 whatever
            // the country type, so the two flags never both end up 1 here.
            if (coordinate2D.HMTType != null && coordinate2D.HMTType != CTHMTType.NONE) {
                citySelectorCityModel.setIsHKMoTW(1);
                citySelectorCityModel.setIsMainLand(0);
            }
        }
        // True only for the exact reasons "hottest" or "nearest"; a null reason gives false.
        citySelectorCityModel.isRecommendCity = "hottest".equals(position.recReason) || "nearest".equals(position.recReason);
        return citySelectorCityModel;
    }

    public String getCityIconUrl() {
        return cityIconUrl;
    }

    public void setCityIconUrl(String cityIconUrl) {
        this.cityIconUrl = cityIconUrl;
    }

    private String cityIconUrl;

    public String getHintText() {
        return hintText;
    }

    public void setHintText(String hintText) {
        this.hintText = hintText;
    }

    public String getHintImageUrl() {
        return hintImageUrl;
    }

    public void setHintImageUrl(String hintImageUrl) {
        this.hintImageUrl = hintImageUrl;
    }

    /**
     * Filled from the "ext" key when create(String, Activity) takes its hand-mapped path.
     */
    public String getDefaultSearchExt() {
        return defaultSearchExt;
    }

    public void setDefaultSearchExt(String ext) {
        this.defaultSearchExt = ext;
    }

    private String defaultSearchExt;
    private String hintText;
    private String hintImageUrl;

    /**
     * Each annotated setter/getter pair shares one key so that parsing and serializing round-trip.
     */
    @JSONField(name = "globalId")
    public void setGlobalId(int globalId) {
        this.mGlobalId = globalId;
    }

    @JSONField(name = "globalId")
    public int getGlobalId() {
        return mGlobalId;
    }

    @JSONField(name = "geoCategoryId")
    public void setGeoCategoryId(int geoCategoryId) {
        this.mGeoCategoryId = geoCategoryId;
    }

    @JSONField(name = "geoCategoryId")
    public int getGeoCategoryId() {
        return mGeoCategoryId;
    }

    @JSONField(name = "name")
    public void setName(String name) {
        this.mName = name;
    }

    @JSONField(name = "name")
    public String getName() {
        return mName;
    }

    @JSONField(name = "fullName")
    public void setFullName(String fullName) {
        this.mFullName = fullName;
    }

    @JSONField(name = "fullName")
    public String getFullName() {
        return mFullName;
    }

    @JSONField(name = "eName")
    public void setEName(String eName) {
        this.mEName = eName;
    }

    @JSONField(name = "eName")
    public String getEName() {
        return mEName;
    }

    @JSONField(name = "eFullName")
    public void setEFullName(String eFullName) {
        this.mEFullName = eFullName;
    }

    @JSONField(name = "eFullName")
    public String getEFullName() {
        return mEFullName;
    }

    /**
     * The JSON key is spelled "isHkMoTw", which differs in case from the accessor names.
     */
    @JSONField(name = "isHkMoTw")
    public void setIsHKMoTW(int isHKMoTW) {
        this.mIsHKMoTW = isHKMoTW;
    }

    @JSONField(name = "isHkMoTw")
    public int getIsHKMoTW() {
        return mIsHKMoTW;
    }

    @JSONField(name = "isMainLand")
    public void setIsMainLand(int isMainLand) {
        this.mIsMainLand = isMainLand;
    }

    @JSONField(name = "isMainLand")
    public int getIsMainLand() {
        return mIsMainLand;
    }

    @JSONField(name = "tagText")
    public void setTagText(String tagText) {
        this.mTagText = tagText;
    }

    @JSONField(name = "tagText")
    public String getTagText() {
        return mTagText;
    }

    /**
     * The explicit name keeps the key "isHotCity"; default bean naming for isHotCity()/setHotCity
     * would produce "hotCity".
     */
    @JSONField(name = "isHotCity")
    public boolean isHotCity() {
        return mIsHotCity;
    }

    @JSONField(name = "isHotCity")
    public void setHotCity(boolean hotCity) {
        mIsHotCity = hotCity;
    }

    @JSONField(name = "cityImageUrl")
    public String getCityImageUrl() {
        return mCityImageUrl;
    }

    @JSONField(name = "cityImageUrl")
    public void setCityImageUrl(String cityImageUrl) {
        this.mCityImageUrl = cityImageUrl;
    }

    @JSONField(name = "sourceType")
    public String getSourceType() {
        return mSourceType;
    }

    @JSONField(name = "sourceType")
    public void setSourceType(String sourceType) {
        this.mSourceType = sourceType;
    }

    @JSONField(name = "extension")
    public String getExtension() {
        return mExtension;
    }

    @JSONField(name = "extension")
    public void setExtension(String extension) {
        this.mExtension = extension;
    }

    @JSONField(name = "secondLineText")
    public void setSecondLineText(String secondLineText) {
        this.mSecondLineText = secondLineText;
    }

    @JSONField(name = "secondLineText")
    public String getSecondLineText() {
        return mSecondLineText;
    }

    @JSONField(name = "extraShowType")
    public int getExtraShowType() {
        return mExtraShowType;
    }

    @JSONField(name = "extraShowType")
    public void setExtraShowType(int extraShowType) {
        this.mExtraShowType = extraShowType;
    }



    /**
     * endName and endEName carry no annotation, so they bind as "endName" and "endEName", and
     * neither is parceled.
     */
    private String endName;

    public String getEndEName() {
        return endEName;
    }

    public void setEndEName(String endEName) {
        this.endEName = endEName;
    }

    private String endEName;


    public String getEndName() {
        return endName;
    }

    public void setEndName(String endName) {
        this.endName = endName;
    }
}
