/*
 * Holds the source string for the default search page.
 */
package ctrip.business.cityselectorv2.data.bean;

import ctrip.foundation.ProguardKeep;

@ProguardKeep
public class CitySelectorDefaultSearchPageModel {
    public String source;
}
