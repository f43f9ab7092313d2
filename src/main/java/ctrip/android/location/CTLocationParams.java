/*
 * Carries the settings of one locating request in final fields, so a built instance never changes.
 * Builder starts from CTLocationManager's defaults for timeout, cache use and city need, with
 * locationType Unsetted and the rest null or false. build copies whatever the builder holds at
 * that moment.
 */
package ctrip.android.location;

/** The settings of one locating request, built with {@link Builder}. */
public class CTLocationParams {
    private final String bizType;
    private final int timeout;
    private final boolean canUseCache;
    private final boolean needCtripCity;
    private final boolean needSequenceLocating;
    private final String customerAlertMessage;
    private final CTLocationType locationType;

    /**
     * Values pass through as given; a Builder reused after build affects only the instances built
     * later.
     */
    private CTLocationParams(Builder b) {
        bizType = b.bizType;
        timeout = b.timeout;
        canUseCache = b.canUseCache;
        needCtripCity = b.needCtripCity;
        needSequenceLocating = b.needSequenceLocating;
        customerAlertMessage = b.customerAlertMessage;
        locationType = b.locationType;
    }

    public String getBizType() { return bizType; }
    public int getTimeout() { return timeout; }
    public boolean getCanUseCache() { return canUseCache; }
    public boolean getNeedCtripCity() { return needCtripCity; }
    public boolean getNeedSequenceLocating() { return needSequenceLocating; }
    public String getCustomerAlertMessage() { return customerAlertMessage; }
    public CTLocationType getLocationType() { return locationType; }

    public static class Builder {
        private String bizType;
        private int timeout = CTLocationManager.DEFAULT_TIMEOUT;
        private boolean canUseCache = CTLocationManager.DEFAULT_USING_CACHE;
        private boolean needCtripCity = CTLocationManager.DEFAULT_NEED_CITY_MODEL;
        private boolean needSequenceLocating;
        private String customerAlertMessage;
        private CTLocationType locationType = CTLocationType.Unsetted;

        public Builder bizType(String v) { bizType = v; return this; }
        /**
         * Any int is kept, so a timeout of 0 or less reaches the request unchanged.
         */
        public Builder timeout(int v) { timeout = v; return this; }
        public Builder canUseCache(boolean v) { canUseCache = v; return this; }
        public Builder needCtripCity(boolean v) { needCtripCity = v; return this; }
        public Builder needSequenceLocating(boolean v) { needSequenceLocating = v; return this; }
        public Builder customerAlertMessage(String v) { customerAlertMessage = v; return this; }
        /**
         * A null type is stored as Unsetted, so getLocationType never returns null.
         */
        public Builder locationType(CTLocationType v) { locationType = v != null ? v : CTLocationType.Unsetted; return this; }

        /**
         * bizType and customerAlertMessage stay null unless set, so callers of their getters
         * should expect null.
         */
        public CTLocationParams build() {
            return new CTLocationParams(this);
        }
    }
}
