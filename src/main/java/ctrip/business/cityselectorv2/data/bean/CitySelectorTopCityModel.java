package ctrip.business.cityselectorv2.data.bean;

import ctrip.foundation.ProguardKeep;

/**
 * The highlighted city at the top of the selector: a prefix text, the city and a background image.
 */
@ProguardKeep
public class CitySelectorTopCityModel {

    public String prefixText;

    public CitySelectorCityModel cityModel;

    public String bgUrl;
}
