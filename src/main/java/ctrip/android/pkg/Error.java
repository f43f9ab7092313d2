/*
 * Holds an error's code, domain, description and an originCode, and formats them into a single
 * string for logging.
 */
package ctrip.android.pkg;

import com.ctrip.ubt.mobile.util.StringUtil;

public class Error {
    public int code;
    public String domain;
    public int originCode;//original error code
    public String desc;


    public Error(int code, String desc) {
        this.code = code;
        // The two-argument constructor reuses desc as the domain; neither constructor sets
        // originCode, so it stays 0.
        this.domain = desc;
        this.desc = desc;
    }


    public Error(int code, String domain, String desc) {
        this.code = code;
        this.domain = domain;
        this.desc = desc;
    }


    @Override
    public String toString() {
        // domain goes through StringUtil.formatNullString, while desc is concatenated directly, so
        // a null desc prints as "null".
        return "Ctrip Error:(" + this.code + "), domain:【" + StringUtil.formatNullString(this.domain) + "】, desc:【" + this.desc + "】";
    }

}
