/*
 * Describes the request and answer of the country-code service as plain fields: the request
 * carries a fingerprint, and the answer carries a fingerprint together with the list of
 * CountryCodeInfoModel entries.
 */
package ctrip.android.login.network.serverapi;

import java.util.ArrayList;

import ctrip.android.http.BaseHTTPRequest;
import ctrip.android.http.BaseHTTPResponse;

/**
 * The country calling-code list service. The request sends the fingerprint of the list the app
 * already has.
 */
public class GetCountryCode {

    public static class GetCountryCodeRequest extends BaseHTTPRequest {
        public String fingerPrinting;

        public GetCountryCodeRequest(String fingerPrinting) {
            this.fingerPrinting = fingerPrinting;
            // HTTPS is set in the constructor, so every request built this way uses it.
            setHttps(true);
        }

        @Override
        public String getPath() {
            return "12559/getCountryCode.json";
        }
    }

    public static class GetCountryCodeResponse extends BaseHTTPResponse {
        public String fingerPrinting;
        public ArrayList<CountryCodeInfoModel> countryCodeList;
    }

    public static class CountryCodeInfoModel {
        public int code;
        public String cn;
        public String en;
        public String open;
    }
}
