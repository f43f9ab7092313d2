package ctrip.base.ui.ctcalendar.model;

import ctrip.foundation.ProguardKeep;
import java.io.Serializable;

/**
 * The texts over the confirm button: three key/value pairs and a description.
 */
@ProguardKeep
public class ConfirmTopInfoModel implements Serializable {
    public String key1;
    public String key2;
    public String key3;
    public String value1;
    public String value2;
    public String value3;
    public String value3Default;
    public String describe;
    public int describeColor;
    public boolean isShowWeekName;
    public boolean isShowVertical;
    public int multipleSelectedCount;
}
