/*
 * Validates bill-address input before submission and collects one PayErrorInfo for each failed
 * field. The isNeed flags on BillAddressModel choose which fields are checked, and
 * BillAddressViewModel supplies the entered values. Each check yields a PayErrorInfo, which is
 * kept only when its errorInfoResId is not -1. The plain text fields share one emptiness helper,
 * while email gets a format check and the ID card type and number are delegated to CardInforUtil.
 */
package ctrip.android.pay.business.bankcard.utils

import android.text.TextUtils
import ctrip.android.pay.business.R
import ctrip.android.pay.business.bankcard.viewmodel.BillAddressModel
import ctrip.android.pay.business.constant.PayErrorInfo
import ctrip.android.pay.business.utils.CardInforUtil
import ctrip.android.pay.business.viewmodel.BillAddressViewModel

/*
 * check user input information.
 * */
object BillAddressUtil {
    /**
     * check bill address input, returns null when billAddressViewModel is null
     */
    fun checkValueAndSubmit(
        billAddressViewModel: BillAddressViewModel?,
        billAddressModel: BillAddressModel
    ): List<PayErrorInfo>? {
        // Callers can tell "no view model" (null) apart from "all fields valid" (an empty list).
        return if (billAddressViewModel != null) checkBillAddressValue(billAddressViewModel, billAddressModel) else null
    }

    /**
     * check information
     */
    private fun checkBillAddressValue(
        billAddressViewModel: BillAddressViewModel?,
        billAddressModel: BillAddressModel
    ): List<PayErrorInfo> {
        // Errors are added in the fixed order of the checks below (card holder, ID type, ID
        // number, phone, post code, email, country, province, city, address), so the first entry
        // is always the earliest failing field.
        val errorInfoList = ArrayList<PayErrorInfo>()
        if (billAddressViewModel == null) {
            return errorInfoList
        }
        var info: PayErrorInfo
        if (billAddressModel.isNeedCardHolder) {
            info = checkBillInputIsEmpty(
                billAddressViewModel.cardHolder,
                14,
                R.string.pay_bill_error_card_holder
            )
            if (info.errorInfoResId != -1) {
                errorInfoList.add(info)
            }
        }
        if (billAddressModel.isNeedIdCardType) {
            // Unlike the number check, this runs even when idCardModel is null, leaving that case
            // to CardInforUtil.
            info = CardInforUtil.checkIDCardType(
                billAddressViewModel.idCardModel
            )
            if (info.errorInfoResId != -1) {
                errorInfoList.add(info)
            }
        }
        // The ID number is checked only when an idCardModel exists; a missing model skips this
        // check without adding an error.
        if (billAddressModel.isNeedIdCardNumber && billAddressViewModel.idCardModel != null) {
            info = CardInforUtil.checkIdCardNo(
                billAddressViewModel.idCardModel.iDCardType,
                billAddressViewModel.idCardModel.iDCardNo, false, billAddressModel.idCardNoVerifyList
            )
            if (info.errorInfoResId != -1) {
                errorInfoList.add(info)
            }
        }
        if (billAddressModel.isNeedPhone) {
            info = checkBillInputIsEmpty(
                billAddressViewModel.contractPhoneNum,
                24,
                R.string.pay_bill_error_phone
            )
            if (info.errorInfoResId != -1) {
                errorInfoList.add(info)
            }
        }
        if (billAddressModel.isNeedPostCode) {
            info = checkBillInputIsEmpty(
                billAddressViewModel.postNo,
                25,
                R.string.pay_bill_error_postcode
            )
            if (info.errorInfoResId != -1) {
                errorInfoList.add(info)
            }
        }
        if (billAddressModel.isNeedEmail) {
            // Email is the only text field that gets a format check, so a non-empty but malformed
            // address is also reported.
            info = checkIsValidEmailAddress(
                billAddressViewModel.email,
                billAddressModel.emailRegex
            )
            if (info.errorInfoResId != -1) {
                errorInfoList.add(info)
            }
        }
        if (billAddressModel.isNeedCountry) {
            info = checkBillInputIsEmpty(
                billAddressViewModel.country,
                27,
                R.string.pay_bill_error_country
            )
            if (info.errorInfoResId != -1) {
                errorInfoList.add(info)
            }
        }
        if (billAddressModel.isNeedProvince) {
            info = checkBillInputIsEmpty(
                billAddressViewModel.province,
                28,
                R.string.pay_bill_error_province
            )
            if (info.errorInfoResId != -1) {
                errorInfoList.add(info)
            }
        }
        if (billAddressModel.isNeedCity) {
            info = checkBillInputIsEmpty(
                billAddressViewModel.city,
                29,
                R.string.pay_bill_error_city
            )
            if (info.errorInfoResId != -1) {
                errorInfoList.add(info)
            }
        }
        if (billAddressModel.isNeedDetailAddress) {
            info = checkBillInputIsEmpty(
                billAddressViewModel.address,
                30,
                R.string.pay_bill_error_address
            )
            if (info.errorInfoResId != -1) {
                errorInfoList.add(info)
            }
        }
        return errorInfoList
    }

    /**
     * 默认正则匹配
     *
     * @param emailAddress
     * 邮箱地址
     * @param regexStr
     * 正则格式字符串，为空时使用默认正则
     */
    fun checkIsValidEmailAddress(emailAddress: String, regexStr: String): PayErrorInfo {
        val info = PayErrorInfo()
        // errorType is set before any check, so a passing result carries it too; only
        // errorInfoResId signals failure.
        info.errorType = 26
        if (TextUtils.isEmpty(emailAddress)) {
            info.errorInfoResId = R.string.pay_bill_error_empty_email
            return info
        }
        var regexString = regexStr
        if (TextUtils.isEmpty(regexString)) {
            regexString = "^\\S+@(\\S+\\.)+[\\S]{1,6}$"
        }
        // The match is delegated to CardInforUtil.isMatchPhoneExpression using the chosen pattern.
        val isValidEmail = CardInforUtil.isMatchPhoneExpression(emailAddress, regexString)
        if (!isValidEmail) {
            info.errorInfoResId = R.string.pay_bill_error_email
        }
        return info
    }

    /**
     * check inputContent isEmpty
     */
    private fun checkBillInputIsEmpty(
        inputContent: String,
        errorType: Int,
        errorStrId: Int
    ): PayErrorInfo {
        // Only an empty value fills in errorType and the message; otherwise the PayErrorInfo is
        // returned untouched, and the caller keeps it only if its errorInfoResId differs from -1.
        // A value of only spaces is not empty to TextUtils.isEmpty, so it passes.
        val info = PayErrorInfo()
        if (TextUtils.isEmpty(inputContent)) {
            info.errorType = errorType
            info.errorInfoResId = errorStrId
        }
        return info
    }
}
