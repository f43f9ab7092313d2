/*
 * Formats a phone number as it is typed and, on submit, opens the verification screen while
 * carrying over a resend countdown. setIView installs a text watcher on the input field, and
 * setBottomView hands over the submit button. The watcher reads both views through mView and
 * mBottomView, so both setters need to run before typing has any effect. Digits are grouped
 * 3-4-rest, and the caret stays next to the digit it followed. The bottom button is enabled only
 * while the field holds text.
 */
package ctrip.android.payv2.presenter

import android.text.Editable
import android.text.InputFilter
import android.text.TextUtils
import android.text.TextWatcher
import androidx.fragment.app.Fragment
import ctrip.android.pay.business.fragment.view.PayBottomView
import ctrip.android.payv2.R
import ctrip.android.payv2.view.commonview.VerifyInputLayout
import ctrip.android.payv2.view.component.TimerCounter
import ctrip.android.payv2.view.fragment.PayPhoneSetAndVerifyFragment
import ctrip.android.payv2.view.utils.go2HalfFragment

class PhoneSetPresenter(val mContext: Fragment) : IPhoneSetPresenter {

    var fragment:PayPhoneSetAndVerifyFragment? = null

    private var mView: VerifyInputLayout? = null
    private var mBottomView: PayBottomView? = null

    /**
     * A 60-second countdown that ticks once per second. It is held by the presenter, so repeated
     * submits share one countdown instead of restarting it.
     */
    private var mCountTimer = TimerCounter(60 * 1000L, 1000L)

    override fun submit() {
        // A leftCount of 0 means no countdown is running, so the timer starts and 0 is passed on.
        // Otherwise the seconds still left are passed to the new screen.
        var startCount = mCountTimer.leftCount
        if (startCount == 0) {
            mCountTimer.start()
            startCount = 0
        }
        go2HalfFragment(mContext.fragmentManager, PayPhoneSetAndVerifyFragment.newInstant(PayPhoneSetAndVerifyFragment.VERIFY_PHONT, "", null, startCount))
    }

    private val mTextWatcher: TextWatcher = object : TextWatcher {
        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            var phoneDigits = s.toString().replace(" ", "")
            var formatText: String
            // Digits before the caret, used to place the caret again after reformatting.
            var digits = s.subSequence(0, start + count).count { it != ' ' }
            // A removed space takes the digit before it with it, so the space is not just put back.
            if (deletedSpace && digits > 0) {
                // The digit just before the caret is removed, so deleting the space in "137 1"
                // gives "13" and not "137 1" again.
                phoneDigits = phoneDigits.removeRange(digits - 1, digits)
                digits--
            }

            // Digits are grouped as 3, 4, then the rest. For example, 13765664567 becomes "137
            // 6566 4567".
            if (phoneDigits.length > 7) {
                // 如：137 6566 456
                formatText = phoneDigits.substring(0, 3) + " " + phoneDigits.substring(3, 7) + " " + phoneDigits.substring(7, phoneDigits.length)
            } else if (phoneDigits.length > 3) {
                // 如：137 1247
                formatText = phoneDigits.substring(0, 3) + " " + phoneDigits.substring(3, phoneDigits.length)
            } else {
                formatText = phoneDigits
            }
            // The watcher is detached around setText, so the programmatic edit does not re-enter
            // onTextChanged and format again.
            if (mView?.inputEdit != null && !TextUtils.isEmpty(formatText)) {
                mView?.inputEdit?.removeTextChangedListener(this)
                mView?.inputEdit?.setText(formatText)
                // Put the caret back after the same digit, since setText resets it.
                val caret = digits + (if (digits > 3) 1 else 0) + (if (digits > 7) 1 else 0)
                // For example, with 5 digits before the caret, the caret goes to 5 + 1 = 6, just
                // after "137 12". minOf keeps it within the new text length.
                mView?.inputEdit?.setSelection(minOf(caret, mView?.inputEdit?.text!!.length))
                mView?.inputEdit?.addTextChangedListener(this)
            }
        }

        // This flag is written in beforeTextChanged and read in the following onTextChanged, which
        // relies on the order in which TextWatcher callbacks are called.
        private var deletedSpace = false

        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            // This is true only when exactly one character is removed, nothing is inserted, and
            // that character is a space.
            deletedSpace = count == 1 && after == 0 && s[start] == ' '
        }
        override fun afterTextChanged(s: Editable) {
            mBottomView?.isEnabled = s.isNotEmpty()
        }
    }

    override fun setIView(view: VerifyInputLayout) {
        view.hideSmsLayout()
        //展示手机号脱敏规则描述
        view.setStatement(mContext.getString(R.string.pay_set_phone_des))
        view.setInputHint(mContext.getString(R.string.payV2_phone_name))
        // 13 characters allow 11 digits plus the two inserted spaces.
        view.inputEdit.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(13))
        view.setError("")
        view.inputEdit.addTextChangedListener(mTextWatcher)
        mView = view
    }

    override fun setBottomView(view: PayBottomView?) {
        // The button starts disabled and is enabled only once afterTextChanged sees text.
        view?.isEnabled = false
        mBottomView = view
    }
}
