package ctrip.business.performance.config;

/**
 * Turns on the back-event monitor (back press to page finish); it has no settings of its own.
 */
public class CTMonitorBackEventConfig {

    private CTMonitorBackEventConfig() {
    }

    public static class Builder {
        public CTMonitorBackEventConfig build() {
            return new CTMonitorBackEventConfig();
        }
    }
}
