package ctrip.business.cityselectorv2.data.bean;

import ctrip.foundation.ProguardKeep;

import java.util.ArrayList;
import java.util.List;

/**
 * The root data of the city selector (v2), as the CRN module and the data loader hand it in.
 */
@ProguardKeep
public class CitySelectorModel {

    public CitySelectorTopCityModel topCityModel;

    /**
     * Hot cities shown above the tabs; may be null.
     */
    public CitySelectorVerticalModel tabTopCityListModel;

    public List<CitySelectorHorizontalModel> horizontalModelList = new ArrayList<>();
}
