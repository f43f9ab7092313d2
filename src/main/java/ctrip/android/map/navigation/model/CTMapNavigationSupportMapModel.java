package ctrip.android.map.navigation.model;

/** An installed map app that can navigate: its key and the name shown for it. */
public class CTMapNavigationSupportMapModel {
    private final String key;
    private final String name;

    public CTMapNavigationSupportMapModel(String key, String name) {
        this.key = key;
        this.name = name;
    }

    public String getKey() {
        return key;
    }

    public String getName() {
        return name;
    }
}
