package ctrip.business.share;

import java.io.Serializable;

/** The optional entry at the sheet's top right; shown only when needShow is 1. */
public class CTTopRightModel implements Serializable {
    public int needShow;
    public String title;
    public String icon;
    public String link;
}
