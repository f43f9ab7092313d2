package ctrip.business.cityselectorv2.data.bean;

import ctrip.foundation.ProguardKeep;

/**
 * Fold state of a city grid section: how many rows stay visible while folded.
 */
@ProguardKeep
public class CitySelectoFoldModel {
    public int cityRowCountWhenFold;
    public boolean isFold = true;
}
