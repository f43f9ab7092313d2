package ctrip.base.ui.ctcalendar.model;

import ctrip.foundation.ProguardKeep;
import java.io.Serializable;

/**
 * Where the user is, by ids, to pick local festivals.
 */
@ProguardKeep
public class CalendarLocateInfo implements Serializable {
    public String countryId;
    public String provinceId;
    public String cityId;
}
