/*
 * Data of a section whose cities are split into tabs; each tab carries a title, a column count and
 * its own city list, and every list starts empty rather than null.
 */
package ctrip.business.cityselector.data;

import ctrip.foundation.ProguardKeep;

import java.util.ArrayList;
import java.util.List;

/**
 * A section whose cities are grouped under tabs.
 */
@ProguardKeep
public class CTCitySelectorTabSectionModel {
    public List<CTCitySelectorTabModel> tabModelList = new ArrayList<>();

    @ProguardKeep
    public static class CTCitySelectorTabModel {
        public String title;
        public int columns;
        public List<CTCitySelectorCityModel> cityList = new ArrayList<>();
    }
}
