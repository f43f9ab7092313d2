/*
 * One titled, selectable tab holding an ordered list of vertical models.
 */
package ctrip.business.cityselectorv2.data.bean;

import ctrip.foundation.ProguardKeep;

import java.util.ArrayList;
import java.util.List;

@ProguardKeep
public class CitySelectorHorizontalModel {

    public String title;

    public boolean isSelected;

    public List<CitySelectorVerticalModel> verticalModelList = new ArrayList<>();
}
