package ctrip.base.ui.imageeditor.multipleedit.model;

import java.io.Serializable;

/**
 * A filter applied to an image and its strength from 0 to 1.
 */
public class CTImageFilterModel implements Serializable {
    private String filterName;
    private float strength = 1f;

    public String getFilterName() {
        return filterName;
    }

    public void setFilterName(String filterName) {
        this.filterName = filterName;
    }

    public float getStrength() {
        return strength;
    }

    public void setStrength(float strength) {
        this.strength = strength;
    }
}
