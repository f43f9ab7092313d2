/*
 * Formats a phone number with its country code for display. An empty code, "86" or "+86" shows the
 * bare number; any other code gets a "+" when it lacks one, then two spaces. So "852" with
 * "12345678" gives "+852  12345678".
 */
package ctrip.android.pay.verifycomponent.util;

import android.text.TextUtils;

import ctrip.foundation.util.StringUtil;

public class PayUtil {

    public static String showCountryCodeAndPhone(String countryCode, String phone) {
        if(TextUtils.isEmpty(countryCode)) {
            return showCountryPhoneNO(phone);
        }
        if(!(TextUtils.equals("86", countryCode) || TextUtils.equals("+86", countryCode))) {
            StringBuilder sb = new StringBuilder();
            if(!countryCode.contains("+")) {
                sb.append("+");
            }
            sb.append(countryCode).append("  ").append(showCountryPhoneNO(phone));
            return sb.toString();
        }

        return showCountryPhoneNO(phone);
    }

    public static String showCountryPhoneNO(String phone) {
        // A null or empty phone becomes "".
        if (!StringUtil.emptyOrNull(phone))
            return phone;
        return "";
    }
}
