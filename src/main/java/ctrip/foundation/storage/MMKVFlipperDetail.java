package ctrip.foundation.storage;

/** One stored key and value of a domain, as the dev console lists it. */
public class MMKVFlipperDetail {
    public String domain;
    public String key;
    public String value;

    public MMKVFlipperDetail(String domain, String key, String value) {
        this.domain = domain;
        this.key = key;
        this.value = value;
    }
}
