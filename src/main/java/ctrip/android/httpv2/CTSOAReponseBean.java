/*
 * Maps the standard SOA response head fields, which fastjson fills by their exact names. It can
 * report whether the SOA call succeeded, pull the "sauth" value out of the extension list, and
 * render itself with the lists serialized as JSON.
 */
package ctrip.android.httpv2;

import com.alibaba.fastjson.JSON;

import ctrip.foundation.ProguardKeep;
import ctrip.foundation.util.LogUtil;
import ctrip.foundation.util.StringUtil;

import java.util.List;

@ProguardKeep
public class CTSOAReponseBean {

    /**
     * 返回的时间戳
     */
    public String Timestamp;

    /**
     * SOA返回给客户端的一个标准头信息，为failure时表示失败。
     */
    public String Ack;

    /**
     * 可能存在的业务错误
     */
    public List<SOAReponseErrors> Errors;

    public List<SOAReponseExtension> Extension;

    /**
     * 是否SOA成功
     *
     * @return true: Ack不是failure
     */
    boolean isSOASuccess() {
        // Only an `Ack` equal to "failure", ignoring case, counts as failure. A null or any other
        // value counts as success.
        return !StringUtil.equalsIgnoreCase(Ack, "failure");
    }

    /**
     * Returns the value of the first non-null extension whose `Id` is exactly "sauth". It returns
     * null when the list is null or has no such entry.
     */
    String getSAuth() {
        if (Extension == null) {
            return null;
        }
        for (SOAReponseExtension extension : Extension) {
            if (extension == null) continue;
            if (StringUtil.equals(extension.Id, "sauth")) {
                return extension.Value;
            }
        }
        return null;
    }

    @Override
    public String toString() {
        // If JSON serialization fails, the error and extension parts fall back to empty strings.
        String strErrors = "";
        String strExtension = "";
        try {
            strErrors = JSON.toJSONString(Errors);
            strExtension = JSON.toJSONString(Extension);
        } catch (Exception e) {
            LogUtil.e("error when toString SOAResponseBean");
        }
        return "CTSOAReponseBean{" +
                "Timestamp='" + Timestamp + '\'' +
                ", Ack='" + Ack + '\'' +
                ", Errors=" + strErrors +
                ", Extension=" + strExtension +
                '}';
    }

    @ProguardKeep
    public static class SOAReponseErrors {
        /**
         * 错误类别
         */
        public String ErrorClassification;

        /**
         * 错误标识
         */
        public String ErrorCode;

        /**
         * 错误信息
         */
        public String Message;

        /**
         * 严重程度
         */
        public String SeverityCode;

        /**
         * 错误字段信息
         */
        public List<SOAReponseErrorFields> ErrorFields;

    }

    @ProguardKeep
    public static class SOAReponseErrorFields {

        /**
         * 字段错误字段标识
         */
        public String ErrorCode;

        /**
         * 错误信息
         */
        public String Message;
    }

    @ProguardKeep
    public static class SOAReponseExtension {
        /**
         * Key and value of one extension entry, looked up by `Id` in `getSAuth`.
         */
        public String Id;
        public String Value;
    }
}
