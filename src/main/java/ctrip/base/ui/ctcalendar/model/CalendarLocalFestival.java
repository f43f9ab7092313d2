package ctrip.base.ui.ctcalendar.model;

import ctrip.foundation.ProguardKeep;
import java.io.Serializable;
import java.util.List;

/**
 * Local festivals of one business for a country, province or city ("LocalFestival" config).
 */
@ProguardKeep
public class CalendarLocalFestival implements Serializable {
    public String bizType;
    public String countryId;
    public String provinceId;
    public String cityId;
    public List<FestivalInfo> festivalList;
}
