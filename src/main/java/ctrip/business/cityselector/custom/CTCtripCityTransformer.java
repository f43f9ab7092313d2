package ctrip.business.cityselector.custom;

import ctrip.android.location.CTCtripCity;
import ctrip.android.location.CTGeoAddress;
import ctrip.business.cityselector.data.CTCitySelectorCityModel;

/**
 * Converts a geocoded address and its city data into a selector city model, which may be null.
 */
public interface CTCtripCityTransformer {
    CTCitySelectorCityModel accept(CTGeoAddress address, CTCtripCity city);
}
