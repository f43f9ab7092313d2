package ctrip.business.cityselectorv2.data.bean;

import ctrip.foundation.ProguardKeep;

/**
 * How the selector searches: the default search page, a CRN search page or a native fragment.
 */
@ProguardKeep
public class CitySelectorSearchModel {

    public String hintText;

    public String crnSearchUrl;

    public CitySelectorDefaultSearchPageModel defaultSearchPageModel;

    public transient Class<? extends androidx.fragment.app.Fragment> searchFragmentClz;
}
