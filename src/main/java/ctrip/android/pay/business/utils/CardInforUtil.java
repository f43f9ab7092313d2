package ctrip.android.pay.business.utils;

import android.text.TextUtils;

import ctrip.android.pay.business.R;
import ctrip.android.pay.business.constant.PayErrorInfo;
import ctrip.foundation.util.StringUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import android.util.Pair;

import ctrip.android.pay.business.bankcard.viewmodel.CardInputItemModel;
import ctrip.android.pay.business.cachebean.PayBaseCacheBean;
import ctrip.android.pay.business.personinfo.idcard.IDCardChildModel;
import ctrip.android.pay.business.utils.IDCardNoVerifyModel;
import ctrip.android.pay.business.viewmodel.BankCardPageModel;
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
                model.payToken = cacheBean.orderInfoModel.payOrderCommModel.getPayToken();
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

    /**
     * The birth date (yyyyMMdd) an ID number carries: digits 7 to 14 of an 18-character number,
     * "19" and digits 7 to 12 of an old 15-digit one, else "".
     */
    public static String getBirthdayFromIDCard(String idNo) {
        if (idNo == null) return "";
        if (idNo.length() == 18) return idNo.substring(6, 14);
        if (idNo.length() == 15) return "19" + idNo.substring(6, 12);
        return "";
    }

    /**
     * True when the text is a real calendar date in the form yyyyMMdd.
     */
    public static boolean isBirthdayOrDateEmpty(String date) {
        if (date == null || !date.matches("\\d{8}")) return false;
        java.text.SimpleDateFormat format = new java.text.SimpleDateFormat("yyyyMMdd", java.util.Locale.US);
        format.setLenient(false);
        try {
            format.parse(date);
            return true;
        } catch (java.text.ParseException e) {
            return false;
        }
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

    /**
     * Checks every field the card form asks for (items) in the values typed (page) and returns one
     * PayErrorInfo per wrong field, its errorType naming the field (13 card number, 15 expiry,
     * 11 CVV, 14 holder, 16 ID type, 17 ID number, 19 phone, 18 SMS code, 21 issuing country,
     * 22 issuing bank, 23 bill address). The SMS code is not checked while the code is being sent
     * (isFromSms).
     */
    public static ArrayList<PayErrorInfo> checkCreditCardValue(PayOrderModel orderModel, CardInputItemModel items,
                                                               BankCardPageModel page, boolean isFromSms) {
        ArrayList<PayErrorInfo> errors = new ArrayList<>();
        if (items == null || page == null) {
            return errors;
        }
        if (items.isNeedBankCardNO()) {
            String cardNo = page.cardInfoModel == null ? "" : page.cardInfoModel.getCardNameModel().getBankCardNO();
            addError(errors, StringUtil.emptyOrNull(cardNo) || !cardNo.replace(" ", "").matches("\\d{12,19}")
                    ? R.string.pay_error_input_card_number : -1, 13);
        }
        if (items.isNeedExpireDate()) {
            addError(errors, page.showExpireDate == null || !page.showExpireDate.matches("(0[1-9]|1[0-2])/?\\d{2}")
                    ? R.string.pay_error_input_expire_date : -1, 15);
        }
        if (items.isNeedCvv()) {
            addError(errors, page.cvv == null || !page.cvv.matches("\\d{3,4}") ? R.string.pay_error_input_cvv : -1, 11);
        }
        if (items.isNeedName()) {
            addError(errors, checkHolderName(page.cardHolder, false).errorInfoResId, 14);
        }
        if (items.isNeedIdType()) {
            addError(errors, checkIDCardType(page.idCardChildModel).errorInfoResId, 16);
        }
        if (items.isNeedIdCardNumber() && page.idCardChildModel != null) {
            addError(errors, checkIdCardNo(page.idCardChildModel.iDCardType, page.idCardChildModel.iDCardNo, false,
                    page.idCardNoVerifyList).errorInfoResId, 17);
        }
        if (items.isNeedMobilePhone()) {
            addError(errors, checkPhoneNO(page.phoneNO, "").errorInfoResId, 19);
        }
        if (items.isNeedPhoneVerifyCode() && !isFromSms) {
            addError(errors, checkVerifyCode(page.verifyCode).errorInfoResId, 18);
        }
        if (items.isNeedCardIssuingCountry()) {
            addError(errors, StringUtil.emptyOrNull(page.cardBankCountry) ? R.string.pay_card_bank_country_hint : -1, 21);
        }
        if (items.isNeedIssuingBank()) {
            addError(errors, StringUtil.emptyOrNull(page.cardBank) ? R.string.pay_error_input_card_bank : -1, 22);
        }
        if (items.isNeedBillAddress()) {
            addError(errors, page.billAddress == null ? R.string.pay_bill_address_hint : -1, 23);
        }
        return errors;
    }

    private static void addError(List<PayErrorInfo> errors, int resId, int errorType) {
        if (resId != -1) {
            PayErrorInfo info = new PayErrorInfo();
            info.errorInfoResId = resId;
            info.errorType = errorType;
            errors.add(info);
        }
    }

    /** The holder's name must be given (a name shown locked from the user's saved info, isNotEditable, is not checked). */
    public static PayErrorInfo checkHolderName(String holderName, boolean isNotEditable) {
        PayErrorInfo info = new PayErrorInfo();
        info.errorType = 14;
        if (!isNotEditable && (StringUtil.emptyOrNull(holderName) || holderName.trim().isEmpty())) {
            info.errorInfoResId = R.string.pay_bill_error_card_holder;
        }
        return info;
    }

    /** An ID type must be chosen. */
    public static PayErrorInfo checkIDCardType(IDCardChildModel idCardModel) {
        PayErrorInfo info = new PayErrorInfo();
        info.errorType = 16;
        if (idCardModel == null || idCardModel.iDCardType <= 0) {
            info.errorInfoResId = R.string.pay_error_input_id_type;
        }
        return info;
    }

    /**
     * The ID number must be given; a resident ID card (type 1) must pass its check digit, other
     * types the rule the list gives them (regular expression and maximum length). isNotEditable:
     * a number shown masked from the user's saved info is not checked.
     */
    public static PayErrorInfo checkIdCardNo(int idType, String idNo, boolean isNotEditable, List<IDCardNoVerifyModel> rules) {
        PayErrorInfo info = new PayErrorInfo();
        info.errorType = 17;
        if (isNotEditable) {
            return info;
        }
        if (StringUtil.emptyOrNull(idNo)) {
            info.errorInfoResId = R.string.pay_error_input_id_no;
            return info;
        }
        if (idType == 1) {
            if (isValidIDCard(idNo) != 1) {
                info.errorInfoResId = R.string.pay_error_input_id_no;
            }
            return info;
        }
        Pair<String, Integer> rule = getRule(idType, rules);
        if ((rule.first != null && !idNo.matches(rule.first)) || (rule.second != null && rule.second > 0 && idNo.length() > rule.second)) {
            info.errorInfoResId = R.string.pay_error_input_id_no;
        }
        return info;
    }
}
