package ctrip.business.cityselectorv2.data.bean;

import ctrip.foundation.ProguardKeep;

/**
 * The "clear" action of a section (e.g. clearing the search history), named by its identity.
 */
@ProguardKeep
public class CitySelectorClearModel {
    public String identity;
}
