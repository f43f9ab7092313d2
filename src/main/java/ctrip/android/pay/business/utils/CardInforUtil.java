package ctrip.android.pay.business.utils;

import android.text.TextUtils;

import ctrip.android.pay.business.R;
import ctrip.android.pay.business.constant.PayErrorInfo;
import ctrip.foundation.util.StringUtil;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import android.util.Pair;

import ctrip.android.pay.business.cachebean.PayBaseCacheBean;
import ctrip.android.pay.business.viewmodel.PayOrderModel;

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

    /** The ids, amount and currency of the cache bean's order (an empty model without one). */
    public static PayOrderModel getPayOrderModel(PayBaseCacheBean cacheBean) {
        PayOrderModel model = new PayOrderModel();
        if (cacheBean != null && cacheBean.orderInfoModel != null) {
            if (cacheBean.orderInfoModel.payOrderCommModel != null) {
                model.orderID = cacheBean.orderInfoModel.payOrderCommModel.getOrderId();
                model.requestID = cacheBean.orderInfoModel.payOrderCommModel.getRequestId();
            }
            model.mainOrderAmount = cacheBean.orderInfoModel.mainOrderAmount;
            model.mainCurrency = cacheBean.orderInfoModel.mainCurrency;
        }
        return model;
    }

    /** A phone number shown masked: 13812345678 becomes 138****5678; short numbers stay. */
    public static String getSpecialPhoneNumber(String phoneNo) {
        if (phoneNo == null || phoneNo.length() < 11 || phoneNo.contains("*")) {
            return phoneNo == null ? "" : phoneNo;
        }
        return phoneNo.substring(0, 3) + "****" + phoneNo.substring(phoneNo.length() - 4);
    }

    /** American Express cards (bank code AE / AMEX) have a 4-digit security code. */
    public static boolean isAMEXCard(String bankCode) {
        return "AE".equalsIgnoreCase(bankCode) || "AMEX".equalsIgnoreCase(bankCode);
    }

    /**
     * Checks a mainland resident ID number (18 characters, the last a check digit over the first
     * 17 by ISO 7064 MOD 11-2): 1 when valid, 0 when not.
     */
    public static int isValidIDCard(String idNo) {
        if (idNo == null || !idNo.matches("\\d{17}[\\dXx]")) {
            return 0;
        }
        int[] weights = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        char[] checks = {'1', '0', 'X', '9', '8', '7', '6', '5', '4', '3', '2'};
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (idNo.charAt(i) - '0') * weights[i];
        }
        return Character.toUpperCase(idNo.charAt(17)) == checks[sum % 11] ? 1 : 0;
    }

    /** The number rule (regular expression, maximum length) the list gives an ID type, or nulls. */
    public static Pair<String, Integer> getRule(int idType, List<IDCardNoVerifyModel> rules) {
        if (rules != null) {
            for (IDCardNoVerifyModel rule : rules) {
                if (rule != null && rule.getIdType() == idType) {
                    return new Pair<>(rule.getRegex(), rule.getMaxLength());
                }
            }
        }
        return new Pair<>(null, null);
    }
}
