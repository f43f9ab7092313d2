/*
 * Formats a phone number as the user types it on the half-screen verify layout, then moves on to
 * the verification step. setIView and setBottomView wire up the input field and the submit button.
 * The text watcher then keeps the digits grouped as 3-4-rest and enables the button only while
 * there is text. submit reuses a 60-second timer, starting it only when no count is left, and
 * passes any remaining count to the verify fragment it opens.
 */
package ctrip.android.pay.presenter

import android.text.Editable
import android.text.InputFilter
import android.text.TextUtils
import android.text.TextWatcher
import androidx.fragment.app.Fragment
import ctrip.android.pay.R
import ctrip.android.pay.business.fragment.PayBaseHalfScreenFragment
import ctrip.android.pay.business.fragment.view.PayBottomView
import ctrip.android.pay.view.commonview.VerifyInputLayout
import ctrip.android.pay.view.component.TimerCounter
import ctrip.android.pay.view.fragment.PayPhoneSetAndVerifyFragment
import ctrip.android.pay.view.utils.go2HalfFragment

class PhoneSetPresenter(val mContext: Fragment) : IPhoneSetPresenter {
    var fragment: PayPhoneSetAndVerifyFragment? = null
    private var mView: VerifyInputLayout? = null
    private var mBottomView: PayBottomView? = null
    /**
     * Kept for the presenter's lifetime, running 60000 ms in 1000 ms ticks, so a later submit
     * finds leftCount above zero and passes it on instead of restarting.
     */
    private var mCountTimer: TimerCounter = TimerCounter(60000, 1000)

    override fun submit() {
        // Stays 0 when the timer is started here, so the fragment gets 0 on a fresh start and the
        // remaining count only on a repeat submit.
        var leftCount: Int = 0
        if(mCountTimer.leftCount == 0 )
            mCountTimer.start()
        else
            leftCount = mCountTimer.leftCount

        go2HalfFragment(mContext.fragmentManager, PayPhoneSetAndVerifyFragment.newInstant(PayPhoneSetAndVerifyFragment.VERIFY_PHONT, "", null, leftCount) as PayBaseHalfScreenFragment)
    }
    override fun setIView(view: VerifyInputLayout) {
        view.hideSmsLayout()
        view.setStatement(mContext.getString(R.string.pay_set_phone_des))
        view.setInputHint(mContext.getString(R.string.payV2_phone_name))
        // 13 characters fit 11 digits plus the two separator spaces the watcher inserts.
        view.inputEdit.filters = arrayOf(InputFilter.LengthFilter(13))

        view.setError("")

        view.inputEdit.addTextChangedListener(mTextWatcher)

        mView = view
    }

    override fun setBottomView(view: PayBottomView?) {
        // Starts disabled; afterTextChanged enables it once the field holds any text.
        view?.setEnabled(false)
        mBottomView = view
    }

    private val mTextWatcher = object : TextWatcher {
        override fun afterTextChanged(s: Editable) {
            mBottomView?.setEnabled(s.length > 0)
        }
        private var deletedSpace = false

        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            // True only when exactly one space is removed and nothing is inserted; onTextChanged
            // reads it straight after.
            deletedSpace = count == 1 && after == 0 && s[start] == ' '
        }

        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            // Groups the phone number as "xxx xxxx xxxx..."
            val editStrTemp = s.toString()
            var prefix: String? = null
            var last: String? = null
            var result: String? = null
            var value = editStrTemp.replace(" ", "")
            // Digits before the caret, used to place the caret again after reformatting.
            var digits = s.subSequence(0, start + count).count { it != ' ' }
            // A removed space takes the digit before it with it, so the space is not just put back.
            if (deletedSpace && digits > 0) {
                // Example: backspacing the space in "138 1234" leaves "1381234" with digits 3, so
                // the 8 is dropped, giving "131234" and digits 2, shown as "131 234".
                value = value.removeRange(digits - 1, digits)
                digits--
            }
            // Example: typing 5 after "138 1234" gives value "13812345" (8 digits), so result is
            // "138 1234 5"; 4 to 7 digits get only the first space, 3 or fewer get none.
            if (value.length > 7) {
                prefix = value.substring(0, 3)
                prefix += " "
                last = value.substring(3, 7)
                last += " "
                last += value.substring(7, value.length)
                result = prefix + last
            } else if (value.length > 3) {
                prefix = value.substring(0, 3)
                prefix += " "
                last = value.substring(3, value.length)
                result = prefix + last
            } else result = value

            // Skipped when result is empty, so clearing the field leaves it alone; the watcher is
            // detached around setText so that rewriting the text does not run this method again.
            if (mView?.inputEdit != null && !TextUtils.isEmpty(result)) {
                mView?.inputEdit?.removeTextChangedListener(this)
                mView?.inputEdit?.setText(result)
                // Puts the caret back after the same digit, since setText would otherwise move it.
                val caret = digits + (if (digits > 3) 1 else 0) + (if (digits > 7) 1 else 0)
                // The caret gains one for each space before it: 8 digits gives 8+1+1 = 10, the end
                // of "138 1234 5"; minOf keeps it within the text length.
                mView?.inputEdit?.setSelection(minOf(caret, mView?.inputEdit?.getText()!!.length))
                mView?.inputEdit?.addTextChangedListener(this)
            }

        }
    }

}
