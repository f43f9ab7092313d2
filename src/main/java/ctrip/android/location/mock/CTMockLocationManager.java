/*
 * Keeps a process-wide mock switch and a selected failure name stored as a string.
 * getLocationFailTypeList supplies the names that setCurrentFailType expects, and
 * getCurrentLocationFailType turns the stored name back into a CTLocationFailType.
 */
package ctrip.android.location.mock;

import android.text.TextUtils;

import ctrip.android.location.CTLocation;

import java.util.ArrayList;
import java.util.List;

/**
 <p>
 定位结果模拟类
 </p>
 */

public class CTMockLocationManager {
    private static final String tag = "CTMockLocationManager";

    private boolean enableMock = false;
    /**
     * Empty until set, so getCurrentLocationFailType returns null by default.
     */
    private String currentFailType = "";

    private static class CTMockLocationManagerHolder{
        private static final CTMockLocationManager INSTANCE = new CTMockLocationManager();
    }

    public static CTMockLocationManager getInstance(){
        return CTMockLocationManagerHolder.INSTANCE;
    }

    /**
     * Starts with the "NoFail" entry, then lists every CTLocationFailType name in declaration
     * order.
     */
    public List<String> getLocationFailTypeList() {
        List<String> typeNameList = new ArrayList<>();
        typeNameList.add("NoFail");
        for (CTLocation.CTLocationFailType type : CTLocation.CTLocationFailType.values()) {
            typeNameList.add(type.name());
        }
        return typeNameList;
    }

    /**
     * Returns null for an empty name, for "NoFail", or for a name that matches no constant
     * exactly; for example, "CTLocationFailTypeTimeout" returns that constant.
     */
    public CTLocation.CTLocationFailType getCurrentLocationFailType(){
        if(!TextUtils.isEmpty(currentFailType) && !"NoFail".equals(currentFailType)){
            for (CTLocation.CTLocationFailType fail : CTLocation.CTLocationFailType.values()) {
                if (fail.name().equals(currentFailType)) {
                    return fail;
                }
            }
        }
        return null;
    }

    public String getCurrentFailType() {
        return currentFailType;
    }

    public boolean isEnableMock() {
        return enableMock;
    }

    public void setCurrentFailType(String currentFailType) {
        this.currentFailType = currentFailType;
    }

    public void setEnableMock(boolean enableMock) {
        this.enableMock = enableMock;
    }
}
