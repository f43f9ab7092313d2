package ctrip.business.cityselectorv2.data.bean;

import ctrip.foundation.ProguardKeep;

/**
 * Text of a section's entry in the side anchor bar (the title is used when it is empty).
 */
@ProguardKeep
public class CitySelectorAnchorModel {
    public String anchorText;
}
