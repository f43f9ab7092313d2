/*
 * Holds a boolean outcome together with an error string.
 */
package com.ctrip.im;

public class Result {
    public boolean value;
    public String error;

    public Result(boolean value, String error) {
        this.value = value;
        this.error = error;
    }
}
