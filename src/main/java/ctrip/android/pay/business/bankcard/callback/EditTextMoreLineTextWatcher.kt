/*
 * Keeps a title label next to a multi-line EditText aligned with it. When an edit grows the field
 * from one line to several, the title is pinned to the top with 17dp of top padding. When the
 * field shrinks back to one line, the title returns to vertical centering. beforeTextChanged
 * records the line count before each edit so onTextChanged can compare it with the new count.
 */
package ctrip.android.pay.business.bankcard.callback

import android.text.Editable
import android.text.TextWatcher
import android.view.Gravity
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import ctrip.android.pay.foundation.util.ViewUtil

class EditTextMoreLineTextWatcher : TextWatcher {
    private val mEditText: EditText?
    private val mTvTitle: TextView?
    private var mLineCount = 1

    constructor(editText: EditText?, tvTitle: TextView?) {
        mEditText = editText
        mTvTitle = tvTitle
    }

    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
        if (mEditText == null || mTvTitle == null) {
            return
        }
        mLineCount = mEditText.getLineCount()
    }

    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
        if (mEditText == null || mTvTitle == null) {
            return
        }
        val currentLineCount: Int = mEditText.getLineCount()
        // A count of 0 is treated like one line. Going from 1 to 3 lines takes this branch, while
        // going from 3 to 2 changes nothing.
        if (mLineCount == 1 || mLineCount == 0) {
            if (currentLineCount > 1) { //增行
                // The title's parent must be a LinearLayout, or this cast throws.
                val params: LinearLayout.LayoutParams = mTvTitle.getLayoutParams() as LinearLayout.LayoutParams
                params.height = LinearLayout.LayoutParams.MATCH_PARENT
                mTvTitle.setLayoutParams(params)
                mTvTitle.setPadding(mTvTitle.getPaddingLeft(), ViewUtil.dp2px(17f), mTvTitle.getPaddingRight(), mTvTitle.getPaddingBottom())
                mTvTitle.setGravity(Gravity.TOP)
            }
        } else if (currentLineCount == 1 || currentLineCount == 0) { //减行
            val params: LinearLayout.LayoutParams = mTvTitle.getLayoutParams() as LinearLayout.LayoutParams
            params.height = LinearLayout.LayoutParams.MATCH_PARENT
            mTvTitle.setLayoutParams(params)
            mTvTitle.setPadding(mTvTitle.getPaddingLeft(), 0, mTvTitle.getPaddingRight(), mTvTitle.getPaddingBottom())
            mTvTitle.setGravity(Gravity.CENTER_VERTICAL)
        }
    }

    override fun afterTextChanged(editable: Editable) {}
}
