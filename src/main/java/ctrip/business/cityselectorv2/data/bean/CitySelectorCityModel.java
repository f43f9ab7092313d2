/*
 * Holds one selectable city for the city selector, serialized with fastjson, with the transient
 * type and extObject kept out of fastjson output. The create factory builds a model from a geo
 * address and a recommended position. It takes the id, category and name from the position and
 * derives the isMainLand and isHKMoTW flags from the address coordinate.
 */
package ctrip.business.cityselectorv2.data.bean;

import com.alibaba.fastjson.annotation.JSONField;

import ctrip.android.location.CTCoordinate2D;
import ctrip.android.location.CTCountryType;
import ctrip.android.location.CTCtripCity;
import ctrip.android.location.CTGeoAddress;
import ctrip.android.location.CTHMTType;
import ctrip.foundation.ProguardKeep;

@ProguardKeep
public class CitySelectorCityModel {
    //标识普通城市类的type
    public static String SOURCE_TYPE_BASE = "base";
    //标识gs城市数据类的type
    public static String SOURCE_TYPE_GS_DISTRICT = "gs_district";
    public String ext;
    public int isHKMoTW;
    public int isMainLand;
    public String name;
    public String defaultSearchExt;
    public String tagText;
    public String iconImageUrl;
    public int globalId;
    public int geoCategoryId;
    public String sourceType;

    @JSONField(serialize = false)
    public transient Type type = Type.CityDefault;

    @JSONField(serialize = false)
    public transient Object extObject;

    public enum Type {
        CityDefault(0),
        InnerCityLocation(-1);

        private int mValue;

        Type(int value) {
            this.mValue = value;
        }

        /**
         * Maps a stored int back to a Type: -1 gives InnerCityLocation, and every other value,
         * unknown ones included, falls back to CityDefault.
         */
        public static Type valueOf(int value) {
            switch (value) {
                case -1:
                    return InnerCityLocation;
                default:
                    return CityDefault;
            }
        }

        public int getValue() {
            return this.mValue;
        }
    }

    public static CitySelectorCityModel create(CTGeoAddress geoAddress, CTCtripCity.RecommendPosition position) {
        // Returns null when either input is null, so callers must check the result.
        if (null == geoAddress || null == position) {
            return null;
        }
        CitySelectorCityModel model = new CitySelectorCityModel();
        model.globalId = position.geoID;
        model.geoCategoryId = position.geoCategoryID;
        model.name = position.geoCName;
        // Defaults assume mainland, and the checks below only change them when the coordinate says
        // otherwise; a null coordinate, country type or HMTType leaves isMainLand 1 and isHKMoTW
        // 0.
        model.isMainLand = 1;
        model.isHKMoTW = 0;
        if (geoAddress.coordinate != null) {
            if (geoAddress.coordinate.countryType != null) {
                if (geoAddress.coordinate.countryType != CTCountryType.Domestic) {
                    model.isMainLand = 0;
                }
            }
            // Runs after the country check, so a non-NONE HMTType wins: a Domestic country with
            // HMTType other than NONE ends as isMainLand 0 and isHKMoTW 1.
            if (geoAddress.coordinate.HMTType != null
                    && geoAddress.coordinate.HMTType != CTHMTType.NONE) {
                model.isMainLand = 0;
                model.isHKMoTW = 1;
            }
        }
        return model;
    }
}
