/*
 * Holds one jump URL string, set and read through a plain getter and setter pair.
 */
package ctrip.base.ui.sidetoolbox.model;

import ctrip.foundation.ProguardKeep;

@ProguardKeep
public class CTSideToolBoxCustomerServiceModel {

    private String mJumpUrl;

    public String getJumpUrl() {
        return mJumpUrl;
    }

    public void setJumpUrl(String jumpUrl) {
        mJumpUrl = jumpUrl;
    }
}
