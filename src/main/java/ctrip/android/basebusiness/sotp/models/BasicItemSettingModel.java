package ctrip.android.basebusiness.sotp.models;

import java.io.Serializable;

/** One typed value of a list the server sends (e.g. a user icon). */
public class BasicItemSettingModel implements Serializable {
    public int itemType;
    public String itemValue = "";
}
