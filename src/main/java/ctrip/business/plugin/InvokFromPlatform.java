package ctrip.business.plugin;

/**
 * The platform a media or calendar call came from, named in the call logs.
 */
public enum InvokFromPlatform {
    CRN("CRN"), FLUTTER("Flutter"), HYBRID("Hybrid"), NATIVE("Native");

    private final String name;

    InvokFromPlatform(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
