/*
 * Names the calling platforms; each constant carries a fixed lowercase string that getName
 * returns.
 */
package ctrip.android.map.navigation;

public enum CTMapNavigationCallPlatform {
    CRN("crn"),
    CRN_CRNMAP("crn_crnmap"),
    HYBRID("hybrid"),
    FLUTTER("flutter"),
    NATIVE("native");
    
    private String name;

    CTMapNavigationCallPlatform(String name) {
        this.name = name;
    }

    public String getName() {
        return this.name;
    }
}
