/*
 * Public string constants for the driving, transit and walking navigation modes.
 */
package ctrip.android.map.navigation.type;

public class CTMapNavigationMode {
    public static final String NAVIGATE_MODE_DRIV = "driving";
    public static final String NAVIGATE_MODE_TRANS = "transit";
    public static final String NAVIGATE_MODE_WALK = "walking";
}
