/*
 * Scroll event passed to onScrollDirectionChanged: whether the list is at its top, plus a
 * direction string. DIRECTION_UP and DIRECTION_DOWN are the defined values, but the constructor
 * accepts any string.
 */
package ctrip.base.ui.mediatools.selector.model;

import ctrip.foundation.ProguardKeep;

@ProguardKeep
public class CTMediaSelectorScrollDirection {
    public boolean isTop;
    public String direction;
    public static final String DIRECTION_UP = "up";
    public static final String DIRECTION_DOWN = "down";

    public CTMediaSelectorScrollDirection(boolean isTop, String direction) {
        this.isTop = isTop;
        this.direction = direction;
    }
}
