package ctrip.business.plugin;

/**
 * The platform a media or calendar call came from, named in the call logs.
 */
public enum CalendarInvokFromPlatform {
    CRN("CRN"), FLUTTER("Flutter"), HYBRID("Hybrid");

    private final String name;

    CalendarInvokFromPlatform(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
