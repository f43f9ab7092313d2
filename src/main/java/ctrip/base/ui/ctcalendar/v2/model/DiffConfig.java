/*
 * Three serializable flags passed along with a redraw of the embedded calendar; each starts out
 * false.
 */
package ctrip.base.ui.ctcalendar.v2.model;

import ctrip.foundation.ProguardKeep;
import java.io.Serializable;

/**
 * Why the embedded calendar redraws.
 */
@ProguardKeep
public class DiffConfig implements Serializable {
    public boolean isCRNView;
    public boolean isFromGlobalRefresh;
    public boolean isMonthChange;
}
