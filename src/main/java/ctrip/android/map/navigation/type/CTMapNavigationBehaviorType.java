/*
 * Two behaviour kinds, NAVIGATE and POIMARKER, with no attached values.
 */
package ctrip.android.map.navigation.type;

public enum CTMapNavigationBehaviorType {
    NAVIGATE,
    POIMARKER
}
