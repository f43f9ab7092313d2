package ctrip.business.cityselectorv2.data.bean;

import ctrip.foundation.ProguardKeep;

/**
 * Title line of a section.
 */
@ProguardKeep
public class CitySelectorSectionTitleModel {
    public String mainTitle;
}
