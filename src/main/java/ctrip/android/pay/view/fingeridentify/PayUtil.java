/*
 * Formats a phone number for display with an optional country code. An empty code, "86" or "+86"
 * gives just the number. Any other code is shown with a leading "+" and two spaces before the
 * number; for example, "1" and "5551234" give "+1  5551234". A null or empty number becomes "".
 */
package ctrip.android.pay.view.fingeridentify;

import android.text.TextUtils;

import ctrip.foundation.util.StringUtil;

public class PayUtil {

    /**
     * 获取 区号 和 手机号
     *
     * @param countryCode
     * @param phoneNumber
     * @return
     */
    public static String showCountryCodeAndPhone(String countryCode, String phoneNumber) {
        if (TextUtils.isEmpty(countryCode)) {
            return showCountryPhoneNO(phoneNumber);

        } else if (TextUtils.equals("86", countryCode) || TextUtils.equals("+86", countryCode)) {
            return showCountryPhoneNO(phoneNumber);
        } else {
            StringBuilder sb = new StringBuilder();
            // contains looks for a "+" anywhere in the code, not only at the start.
            if (!countryCode.contains("+")) {
                sb.append("+");
            }
            sb.append(countryCode).append("  ").append(showCountryPhoneNO(phoneNumber));
            return sb.toString();
        }
    }

    public static String showCountryPhoneNO(String phoneNumber) {
        String countryPhoneNO = "";
        if (!StringUtil.emptyOrNull(phoneNumber)) {
            countryPhoneNO = phoneNumber;
        }
        return countryPhoneNO;
    }

}
