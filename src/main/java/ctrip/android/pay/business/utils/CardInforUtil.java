package ctrip.android.pay.business.utils;

import android.text.TextUtils;

import ctrip.android.pay.business.R;
import ctrip.android.pay.business.constant.PayErrorInfo;
import ctrip.foundation.util.StringUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 验证码/手机号校验工具
 */
public class CardInforUtil {

    /**
     * 验证码校验
     *
     * @param verifyCode
     * @return
     */
    public static PayErrorInfo checkVerifyCode(String verifyCode) {
        // When the code passes, the error info is returned exactly as created.
        PayErrorInfo retErrorInfo = new PayErrorInfo();
        // null check
        if (StringUtil.emptyOrNull(verifyCode)) {
            retErrorInfo.errorInfoResId = R.string.pay_no_verify_no;
            retErrorInfo.errorType = 18;
            return retErrorInfo;
        }
        // Only the length is checked, so any 6 characters pass, digits or not.
        if (verifyCode.length() != 6) {
            retErrorInfo.errorInfoResId = R.string.pay_incorrect_verify_no;
            retErrorInfo.errorType = 18;
        }
        return retErrorInfo;
    }

    /**
     * 手机号校验
     *
     * @param phoneNo         需要校验的手机号
     * @param phoneExpression 该银行卡手机号的正则表达式
     * @return
     */
    public static PayErrorInfo checkPhoneNO(String phoneNo, String phoneExpression) {
        // errorType is 19 even on a pass, so only errorInfoResId separates a pass from a failure.
        PayErrorInfo retErrorInfo = new PayErrorInfo();
        retErrorInfo.errorType = 19;
        // null check
        if (StringUtil.emptyOrNull(phoneNo)) {
            retErrorInfo.errorInfoResId = R.string.pay_no_phone_no;
            return retErrorInfo;
        }
        // Without a bank expression, the number must be exactly 11 digits.
        if (TextUtils.isEmpty(phoneExpression)) {
            if (phoneNo.length() != 11) {
                retErrorInfo.errorInfoResId = R.string.pay_incorrect_phone_no;
                return retErrorInfo;
            }
            phoneExpression = "\\d{11}";
        }

        // A masked number such as 138****1234 is accepted without the expression check.
        if (phoneNo.contains("****")) {
            return retErrorInfo;
        }
        // expression check
        if (!isMatchPhoneExpression(phoneNo, phoneExpression)) {
            retErrorInfo.errorInfoResId = R.string.pay_incorrect_phone_no;
        }

        return retErrorInfo;
    }

    /**
     * 验证手机号是否符合规则
     * @param phoneNo
     * @param phoneExpression
     * @return true : ok; false : error
     */
    public static boolean isMatchPhoneExpression(String phoneNo, String phoneExpression) {
        // The expression is compiled on every call, and matches() needs the whole number to match.
        // An invalid expression throws PatternSyntaxException.
        Pattern p = Pattern.compile(phoneExpression);
        Matcher m = p.matcher(phoneNo);
        return m.matches();
    }
}
