/*
 * A titled column holding an ordered list of city-list sections.
 */
package ctrip.business.cityselectorv2.data.bean;

import ctrip.foundation.ProguardKeep;

import java.util.ArrayList;
import java.util.List;

@ProguardKeep
public class CitySelectorVerticalModel {

    public String title;

    public List<CitySelectorSectionModel> sectionModelList = new ArrayList<>();

}
