/*
 * Pairs one string key with one string value. The public fields and the getter/setter pairs use
 * the same storage, so a write through either style is seen by the other.
 */
package ctrip.android.pay.foundation.http.model;

import java.io.Serializable;

import ctrip.android.pay.foundation.util.MoreObjects;

/**
 * A key and its value, as the pay services send lists of settings.
 */
public class KeyValueItem implements Serializable {
    private static final long serialVersionUID = 1L;

    public String key;
    public String value;

    /**
     * The empty constructor leaves both key and value null until a setter or a direct field write
     * fills them.
     */
    public KeyValueItem() {
    }

    public KeyValueItem(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this).add("key", key).add("value", value).toString();
    }
}
