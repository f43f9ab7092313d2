package ctrip.business.cityselectorv2.data.bean;

import ctrip.foundation.ProguardKeep;

/**
 * Marks the section that holds the located city.
 */
@ProguardKeep
public class CitySelectorLocationModel {
    public boolean hasLocationCity;
}
