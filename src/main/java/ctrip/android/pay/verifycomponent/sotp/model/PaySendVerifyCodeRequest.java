/*
 * Request body for sending a verification code: a numeric type plus reservedValue, params and
 * countryCode strings, read and written only through plain getters and setters.
 */
package ctrip.android.pay.verifycomponent.sotp.model;

import ctrip.android.pay.foundation.http.model.PayHttpBaseRequest;

public class PaySendVerifyCodeRequest extends PayHttpBaseRequest {
    private static final long serialVersionUID = 1L;
    /**
     * Fields start as 0 and empty strings, so an unset field goes out as those rather than null.
     * The setters store whatever they are given, null included.
     */
    private Integer type = 0;
    private String reservedValue = "";
    private String params = "";

    private String countryCode = "";

    public String getCountryCode() {
        return countryCode;
    }

    public String getParams() {
        return params;
    }

    public String getReservedValue() {
        return reservedValue;
    }

    public Integer getType() {
        return type;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public void setParams(String params) {
        this.params = params;
    }

    public void setReservedValue(String reservedValue) {
        this.reservedValue = reservedValue;
    }

    public void setType(Integer type) {
        this.type = type;
    }

}
