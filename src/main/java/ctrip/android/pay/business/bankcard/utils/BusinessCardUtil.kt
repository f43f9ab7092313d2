/*
 * Builds the clickable agreement sentences shown on bank-card binding screens, formats card-number
 * input into groups of four digits, and handles error highlighting, CVV clearing, SMS-error
 * logging and validation of card input items. initAgrement parses agreement JSON and passes the
 * model to the first buildAgreement. The nine-argument buildAgreement uses a CtripPayInit flag to
 * choose between a fixed single-agreement sentence and buildAgreement2, which assembles one or two
 * agreement titles. Each title becomes a NoLineClickSpan that opens a page or half-screen fragment
 * and logs a click event. verifyCardInputItems calls clearCvv for a CVV error. fillBankNumSpace
 * keeps state only inside its own watcher.
 */
package ctrip.android.pay.business.bankcard.utils

import android.app.Activity
import android.text.Editable
import android.text.Spannable
import android.text.SpannableString
import android.text.TextWatcher
import android.text.method.LinkMovementMethod
import android.text.style.TextAppearanceSpan
import android.view.View
import android.widget.EditText
import android.widget.TextView

import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager

import com.alibaba.fastjson.JSON

import ctrip.android.basebusiness.utils.CommonUtil
import ctrip.android.pay.business.R
import ctrip.android.pay.business.bankcard.ivew.IPayCreditCardView
import ctrip.android.pay.business.bankcard.viewholder.CardBaseViewHolder
import ctrip.android.pay.business.cachebean.PayBaseCacheBean
import ctrip.android.pay.business.fragment.PayAgreementHalfFragment
import ctrip.android.pay.business.fragment.PayHalfFragmentUtil
import ctrip.android.pay.business.h5.PayJumpUtil
import ctrip.android.pay.business.utils.CardInforUtil
import ctrip.android.pay.business.viewmodel.AgreementModel
import ctrip.android.pay.business.viewmodel.BankCardPageModel
import ctrip.android.pay.foundation.init.CtripPayInit
import ctrip.android.pay.foundation.util.CodeBasedThemeHelper
import ctrip.android.pay.foundation.util.PayResourcesUtil
import ctrip.android.pay.foundation.util.PayUbtLogUtil
import ctrip.android.pay.foundation.util.ViewUtil
import ctrip.android.pay.foundation.view.component.NoLineClickSpan
import ctrip.android.pay.foundation.viewmodel.CreditCardVerifyModel
import ctrip.android.pay.foundation.viewmodel.PayCardOperateEnum
import ctrip.foundation.FoundationContextHolder
import ctrip.foundation.util.StringUtil

object BusinessCardUtil {
    /**
     * The number of digits in each group. fillBankNumSpace inserts one space after every
     * FORMAT_NUM digits, so each group takes five characters.
     */
    const val FORMAT_NUM = 4 //xxxx xxxx ...，四位数+1个空格
    const val COUNT_SPACE = 5

    const val FIRST_ORDER_BTNSTYLE = 1
    const val COMMON_BTNSTYLE = 2

    /**
     * 展示协议文案
     */
    fun initAgrement(tvCardAgreement: TextView?, agreementList: String? = "", isFrontCashier: Boolean = false, agreementTip: String?) {
        // Any exception, such as a JSON parse failure, is printed and swallowed, so the TextView
        // keeps whatever text and visibility it had.
        try {
            // A null or empty agreementList does nothing, so the view's visibility is left
            // untouched.
            if (!StringUtil.emptyOrNull(agreementList)) {
                val agreementModel = JSON.parseObject(agreementList, AgreementModel::class.java)

                // The caller's tip replaces any tip in the parsed model before the text is built.
                agreementModel.agreementTip = agreementTip

                // A null title passes this check, because null isBlank() is not true, and
                // buildAgreement then falls back to its default title. A blank title or missing
                // data leaves the view unchanged.
                if (tvCardAgreement != null && agreementModel?.title?.isBlank() != true && agreementModel.data != null) {
                    tvCardAgreement.visibility = View.VISIBLE
                    // Without LinkMovementMethod the click span in the text would not receive
                    // taps.
                    tvCardAgreement.movementMethod = LinkMovementMethod.getInstance()
                    // This activity hosts the agreement fragment, and buildAgreement casts it to
                    // FragmentActivity.
                    val activity = FoundationContextHolder.getCurrentActivity()
                    tvCardAgreement.text = buildAgreement(activity, agreementModel, isFrontCashier)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    /**
     * Styles the whole sentence grey, then styles the title and makes it clickable. The sentence
     * is the tip text (or the resource string, chosen by ViewUtil.checkString), a space, then the
     * title.
     */
    fun buildAgreement(activity: Activity, agreementModel: AgreementModel, isFrontCashier: Boolean = false): SpannableString {
        val title = agreementModel.title ?: "用户服务协议"
        val spanTip = String.format(ViewUtil.checkString(agreementModel.agreementTip, PayResourcesUtil.getString(R.string.pay_password_finger_open_protocal)) + " %1\$s", title)
        val ss = SpannableString(spanTip)
        ss.setSpan(TextAppearanceSpan(FoundationContextHolder.context, R.style.pay_text_14_666666), 0, spanTip.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        val noLineSpan = NoLineClickSpan {
            // open agreement list dialog fragment
            PayHalfFragmentUtil.go2HalfFragment((activity as FragmentActivity).supportFragmentManager, PayAgreementHalfFragment.newInstance(agreementModel, isFrontCashier))
        }
        // The title is appended last. For example, tip "同意" with title "用户服务协议" gives "同意 用户服务协议",
        // effectIndex 3, and a span over 3..9.
        val effectIndex = spanTip.indexOf(title)
        ss.setSpan(noLineSpan, effectIndex, effectIndex + title.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        ss.setSpan(TextAppearanceSpan(FoundationContextHolder.context, CodeBasedThemeHelper.getStyleId(5)), effectIndex,
                effectIndex + title.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        return ss
    }

    /**
     * 绑卡悬浮 协议文案
     */
    fun buildAgreement(activity: Activity,
                       fastText: String?, bankText: String?, bustype: Int, requestid: String,
                       orderid: Long, agid: String, fastTextLogCode: String, bankTextLogCode: String): SpannableString {
        // When the flag is set, fastText, bankText, agid and both log codes are ignored and the
        // fixed "快捷支付协议" sentence is shown.
        return if (CtripPayInit.isSupportSMSVerifyWithTakeSpend()) {
            buildAgreement(activity, bustype, requestid, orderid)
        } else {
            buildAgreement2(activity,
                fastText
                , bankText
                , bustype
                , requestid
                , orderid
                , agid
                , fastTextLogCode
                , bankTextLogCode)
        }
    }
    /**
     * 绑卡悬浮 协议文案
     */
    fun buildAgreement(activity: Activity, bustype: Int, requestid: String,
                       orderid: Long): SpannableString {
        // The span includes the 《》 marks, hence the +2. In "已阅读并同意《快捷支付协议》" the index of "《快捷支付协议"
        // is 6, so the span covers 6..14, which is the whole remaining text.
        val title : String = "快捷支付协议"
        val spanTip = "已阅读并同意《" + title + "》"
        val ss = SpannableString(spanTip)
        ss.setSpan(TextAppearanceSpan(FoundationContextHolder.context, R.style.pay_text_14_666666), 0, spanTip.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        val noLineSpan = NoLineClickSpan {
            // The click is logged before the agreement page is opened.
            PayUbtLogUtil.payLogAction("c_pay_payway_agreement", orderid.toString() + "", requestid, "$bustype")
            PayJumpUtil.jumpCardAgreementPage(activity)
        }
        val effectIndex = spanTip.indexOf("《" + title)
        ss.setSpan(noLineSpan, effectIndex, effectIndex + title.length + 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        ss.setSpan(TextAppearanceSpan(FoundationContextHolder.context, CodeBasedThemeHelper.getStyleId(5)), effectIndex,
                effectIndex + title.length + 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        return ss
    }

    /**
     * 绑卡悬浮 协议文案（拼装协议）
     */
    fun buildAgreement2(activity: Activity,
                        fastText: String?, bankText: String?, bustype: Int, requestid: String,
                        orderid: Long, agid: String?, fastTextLogCode: String, bankTextLogCode: String): SpannableString {
        // title is reused below as the connector "和《" for the second agreement.
        var title = "快捷支付协议"
        // An empty or null fastText falls back to the default title.
        val fastTitle : String = if (!fastText.isNullOrEmpty()) fastText else title
        var spanTip = "已阅读并同意《$fastTitle》"

        title = "和《"
        val bankTitle = if (!bankText.isNullOrEmpty()) bankText else ""
        // The bank part is appended only for a non-empty bankText. For example, fastText "A" and
        // bankText "B" give "已阅读并同意《A》和《B》".
        spanTip = spanTip + (if (!bankTitle.isNullOrEmpty()) title + "$bankTitle》"  else "")

        val ss = SpannableString(spanTip)
        ss.setSpan(TextAppearanceSpan(FoundationContextHolder.context, R.style.pay_text_14_666666), 0, spanTip.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        val noLineSpan = NoLineClickSpan {
            // A custom fastText is opened through a URI built with type 1 and an empty agid.
            // Otherwise the default card agreement page opens. In both cases an empty
            // fastTextLogCode logs a default event name instead of the caller's code.
            if (!fastText.isNullOrEmpty()) {
                // 通过Uri打开协议
                CtripPayInit.getUriManager()?.openUri(activity, PayJumpUtil.buildAgreementUrl(bustype
                    , orderid, fastText, 1, ""))
                if (fastTextLogCode.isEmpty()) {
                    PayUbtLogUtil.payLogAction("c_pay_payway_agreement_2", orderid.toString() + "", requestid, "$bustype")
                } else {
                    PayUbtLogUtil.payLogAction(fastTextLogCode, orderid.toString() + "", requestid, "$bustype")
                }

            } else {
                PayJumpUtil.jumpCardAgreementPage(activity)
                if (fastTextLogCode.isEmpty()) {
                    PayUbtLogUtil.payLogAction("c_pay_payway_agreement", orderid.toString() + "", requestid, "$bustype")
                } else {
                    PayUbtLogUtil.payLogAction(fastTextLogCode, orderid.toString() + "", requestid, "$bustype")
                }
            }

        }
        // The span runs from 《 through 》. In the "《A》和《B》" example it covers 6..9.
        val effectIndex = spanTip.indexOf("《" + fastTitle)
        ss.setSpan(noLineSpan, effectIndex, effectIndex + fastTitle.length + 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        ss.setSpan(TextAppearanceSpan(FoundationContextHolder.context, CodeBasedThemeHelper.getStyleId(5)), effectIndex,
                effectIndex + fastTitle.length + 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

        // The second span exists only when bankText is non-empty. Its click logs the event, then
        // opens a URI built with type 3 and agid.
        if (!bankText.isNullOrEmpty()) {
            val spanTip2 = bankText

            val noLineSpanBank = NoLineClickSpan {
                if (bankTextLogCode.isEmpty()) {
                    PayUbtLogUtil.payLogAction("c_pay_payway_special_agreement", "$orderid", "$requestid", "$bustype")
                } else {
                    PayUbtLogUtil.payLogAction(bankTextLogCode, "$orderid", "$requestid", "$bustype")
                }
                CtripPayInit.getUriManager()?.openUri(activity, PayJumpUtil.buildAgreementUrl(bustype, orderid,
                        bankText, 3, agid))
            }
            // In the example, "《B" is found at 10, so the bank span covers 10..13.
            val effectIndexBank = spanTip.indexOf("《" + spanTip2)
            ss.setSpan(noLineSpanBank, effectIndexBank, effectIndexBank + spanTip2!!.length + 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            ss.setSpan(TextAppearanceSpan(FoundationContextHolder.context, CodeBasedThemeHelper.getStyleId(5)), effectIndexBank,
                effectIndexBank + spanTip2.length + 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        return ss
    }

    /**
     * 银行卡号输入每4位插入空格
     */

    fun fillBankNumSpace(etBankNum: EditText, maxLength: Int, isInCardBin: Boolean) {
        // The watcher rebuilds the whole text on every change and repositions the cursor. The
        // state it records in beforeTextChanged is read in the following onTextChanged.
        etBankNum.addTextChangedListener(object : TextWatcher {

            /**
             * before状态  光标向左边消除空格时 做特殊处理算法需要
             */
            internal var before2HasSpace: Boolean = false
            internal var beforeLengthWithouSpace: Int = 0
            // The length before the change. A drop of exactly one means a single-character
            // deletion.
            internal var beforeLength: Int = 0

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

                val lastText = s.toString().substring(0, start)//获得半个字符串,不包括当前变化字符
                // Counts the complete five-character groups left of the change, which is the
                // number of spaces before it. For example, start 7 in "1234 5678" gives 1.
                val spaceCount = lastText.length / 5
                var curText = s.toString()
                // 从光标左侧删除空格时，连带删除空格前的一个字符
                if (before2HasSpace && beforeLength - s.length == 1) {
                    // Backspacing over a space removes the digit in front of it. For example,
                    // "1234 5" minus the space gives s "12345" with start 4, which becomes "1235".
                    curText = curText.substring(0, start - 1) + curText.substring(start, s.length)
                }
                curText = curText.replace(" ", "")//去除空格
                val length = curText.length

                var formatText = ""
                var startIndex = 0
                var endIndex = FORMAT_NUM
                // Rebuilds the groups from the bare digits. For example, "1234567890" becomes
                // "1234 5678 90".
                while (length > endIndex) {
                    formatText = formatText + curText.substring(startIndex, endIndex) + " "
                    startIndex = endIndex
                    endIndex += FORMAT_NUM
                }
                curText = formatText + curText.substring(startIndex, length)
                // After typing the 4th, 8th or 12th digit at the end, a trailing space is added so
                // the cursor lands in the next group. For example, "1234" becomes "1234 ".
                if ((length == 4 || length == 8 || length == 12) && count > 0 && start + 1 == s.length)
                    curText = "$curText "
                // The watcher is removed around setText so that setText does not trigger
                // onTextChanged again. It is re-added at the end.
                etBankNum.removeTextChangedListener(this)
                etBankNum.setText(curText)
                // (start − 5·spaceCount + count) / 5 is 1 when the change pushes the cursor past a
                // new space. For example, typing a 5th digit at start 4 with count 1 gives 1, so
                // the cursor goes to 6 in "1234 5".
                var offset = (start - spaceCount * FORMAT_NUM - spaceCount + count) / 5
                // When the formatted text is longer than maxLength, the cursor is placed at
                // maxLength.
                if (curText.length <= maxLength) {
                    if (offset + start + count > curText.length) {
                        etBankNum.setSelection(curText.length)
                    } else {
                        etBankNum.setSelection(offset + start + count)
                        // When the edit was next to a space and the target position follows a
                        // space, the cursor steps back one so it sits before that space.
                        if (before2HasSpace && offset + start + count != curText.length && offset + start + count > 1 && curText.get(start + count + offset - 1) == ' ') {
                            etBankNum.setSelection(offset + start + count - 1)
                        }
                    }
                } else {
                    etBankNum.setSelection(maxLength)
                }

                etBankNum.addTextChangedListener(this);
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
                // Records whether a space is at the change position or just before it.
                // onTextChanged uses this for deletion and cursor handling.
                before2HasSpace = (start != s.length && start > 0 && s[start] == ' ') || (start > 1 && s[start - 1] == ' ')
                beforeLength = s.length
                beforeLengthWithouSpace = s.toString().replace(" ", "").length
            }

            override fun afterTextChanged(s: Editable) {}

        })
    }


    /**
     * Marks the holder's view as selected to show the error state. It then optionally empties the
     * field and either focuses it or clears its focus. A null holder or a null editText skips the
     * matching steps.
     */
    fun setEditTextSelectWithError(viewHolder: CardBaseViewHolder?, shouldBeRequestFocus: Boolean, shouldCleanEditText: Boolean) {
        if (viewHolder != null) {
            viewHolder.getView()?.isSelected = true
            val editText = viewHolder.editText
            if (editText != null) {
                if (shouldCleanEditText) {
                    editText.setText("")
                }
                if (shouldBeRequestFocus) {
                    editText.requestFocus()
                } else {
                    editText.clearFocus()
                }
            }
        }
    }

    /**
     *  清空当前展示的半屏绑卡页中的CVV
     */
    fun clearCvv(fragmentManager: FragmentManager?): Boolean {
        // Returns true only if a card half fragment is showing and has a CVV holder whose content
        // was cleared.
        if (fragmentManager == null) return false
        PayHalfFragmentUtil.getPayCardHalfFragmentShowing(fragmentManager)?.getPayCreditCardView()?.mCvvViewHolder?.let {
            it.clearContent()
            return true
        }
        return false
    }


    /**
     * 短信错误记录
     */
    fun logSmsStrategy(fetched: Boolean, typed: Boolean, hasRfId: Boolean, referenceID: String?) {
        // Five of the eight flag combinations map to error events 1–5. The other three, all with
        // hasRfId true except case 2, log no error event. The referenceID trace below is logged in
        // every case.
        if (!fetched && !typed && !hasRfId) {
            PayUbtLogUtil.payLogAction("c_pay_smserror_1")
        } else if (fetched && !typed && hasRfId) {
            PayUbtLogUtil.payLogAction("c_pay_smserror_2")
        } else if (fetched && !typed && !hasRfId) {
            PayUbtLogUtil.payLogAction("c_pay_smserror_3")
        } else if (!fetched && typed && !hasRfId) {
            PayUbtLogUtil.payLogAction("c_pay_smserror_4")
        } else if (fetched && typed && !hasRfId) {
            PayUbtLogUtil.payLogAction("c_pay_smserror_5")
        }
        // 验证码流程序列号
        PayUbtLogUtil.payLogTrace("o_pay_sms_verify", null, null
                , null, null, null, "referenceID:$referenceID")
    }

    /**
     * True for ADD or HAS_REALNAME, unless verifyModel is given with isNewCard explicitly false. A
     * null verifyModel counts as new.
     */
    fun isNewCard(operateEnum : PayCardOperateEnum? , verifyModel: CreditCardVerifyModel? = null) : Boolean{


        return (operateEnum == PayCardOperateEnum.ADD || operateEnum == PayCardOperateEnum.HAS_REALNAME)
                && (verifyModel == null || verifyModel.isNewCard != false)
    }

    /**
     * Returns the page model when the inputs pass the check, and null when they fail or when the
     * view, model or cache bean is missing. A false isHasInputItems skips the check and returns
     * the given model, or a new one if none was given.
     */
    fun verifyCardInputItems(fragmentManager: FragmentManager?, isFromSms : Boolean, payCreditCardView: IPayCreditCardView?,
                             bankCardPageModel: BankCardPageModel?, cacheBean : PayBaseCacheBean?, isHasInputItems: Boolean = true): BankCardPageModel? {
        if (!isHasInputItems) return bankCardPageModel ?: BankCardPageModel()
        if (payCreditCardView == null || bankCardPageModel == null || cacheBean == null ) return null
        // Clears earlier highlights so that only the current errors stay marked.
        payCreditCardView.resetHighLightView()
        var checkResult = CardInforUtil.checkCreditCardValue(CardInforUtil.getPayOrderModel(cacheBean),
            payCreditCardView.getCardInputItemModel(), bankCardPageModel, isFromSms)
        var isFirstMsgHadShown = false
        if (checkResult != null && checkResult.size > 0) {
            for (errorInfo in checkResult) {
                // Every error is highlighted, but only the first call gets true as its second
                // argument.
                payCreditCardView.hightLightView(errorInfo, !isFirstMsgHadShown)
                if (!isFirstMsgHadShown) {
                    // 只提示第一条报错
                    CommonUtil.showToast(PayResourcesUtil.getString(errorInfo.errorInfoResId))
                    // CVV 错误时清空CVV
                    if (errorInfo.errorType == 11) {
                        clearCvv(fragmentManager)
                    }
                    isFirstMsgHadShown = true
                }
            }
            // Null tells the caller that validation failed and a toast has already been shown.
            return null
        }

        return bankCardPageModel
    }




}
