package ctrip.business.model.header;

import ctrip.foundation.ProguardKeep;

/** One key/value entry of a SOTP header's extension list (server cookies, connection hints). */
@ProguardKeep
public class Extention {
    public String key = "";
    public String value = "";

    public Extention() {
    }

    public Extention(String key, String value) {
        this.key = key;
        this.value = value;
    }
}
