/*
 * Links a list of input fields so that focus and keyboard move on as each field is filled, and
 * fires a callback once every counted field has text. The constructor wires each model in order:
 * date items get a PayDateTypeTextWatcher plus a delete-key handler, the others a
 * CursorTextWatcher, and both route into afterTextChanged, which either reports completion or
 * calls autoNext. Each field's IME action is also set to Next, or Done for the last, skipping
 * disabled fields. Completion is only reported if setLastItemCompleteListener was called before
 * typing, and every position lookup goes through the shared mList.
 */
package ctrip.android.pay.business.bankcard.utils

import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import ctrip.android.basebusiness.utils.CommonUtil
import ctrip.android.pay.business.bankcard.viewmodel.CursorAutoNextModel
import ctrip.android.pay.business.component.PayDateTypeTextWatcher
import ctrip.android.pay.business.component.PayEditText
import ctrip.android.pay.business.component.keyboard.PayNumberKeyboardEditText
import ctrip.android.pay.business.listener.IAfterTextChangedListener
import ctrip.common.view.dialog.CtripDialogHandleEvent
import ctrip.foundation.imm.CtripInputMethodManager

class CursorAutoNext(list: List<CursorAutoNextModel?>?) {
    private var mList: List<CursorAutoNextModel?>? = null
    private var mLastItemCompleteListener: CtripDialogHandleEvent? = null


    fun setLastItemCompleteListener(lastItemCompleteListener: CtripDialogHandleEvent?) {
        mLastItemCompleteListener = lastItemCompleteListener
    }

    /**
     * Checks completion on demand and fires the listener, but never moves focus or hides the
     * keyboard.
     */
    fun isAllInputItemCompleted() {
        if (isAllInputDone()) {
            mLastItemCompleteListener?.callBack()
        }
    }

    /**
     * A null or empty list leaves mList null with nothing attached, so isAllInputDone then reports
     * true.
     */
    init {
        if (!CommonUtil.isListEmpty(list)) {
            mList = list
            addListener()
        }
    }

    private fun addListener() {
        // The loop returns rather than skipping, so a model without an EditText leaves it and
        // every later model unwired.
        for (i in mList!!.indices) {
            val model = mList!![i]
            if (model!!.editText == null) {
                return
            }
            // The stored position is where autoNext starts its forward scan.
            model.index = i
            // item type 15 is the date input item
            if (model.itemType == 15) {
                setOnKeyListenerWithDateType(model.editText!!)
                model.editText?.addTextChangedListener(PayDateTypeTextWatcher(model.editText, object : IAfterTextChangedListener {
                    override fun afterTextChanged(beforeText: String, afterText: String) {
                        this@CursorAutoNext.afterTextChanged(model, afterText.length)
                    }
                }))
            } else {
                addTextChangedListener(model)
            }
            addOnNextCursor(model)
        }
    }

    /**
     * A key-down on delete while the text has exactly three characters, e.g. "abc", keeps only "a"
     * with the cursor after it and consumes the event; any other key falls through to default
     * handling.
     */
    private fun setOnKeyListenerWithDateType(editText: EditText) {
        editText.setOnKeyListener { v, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_DEL && event.action == KeyEvent.ACTION_DOWN) {
                if (editText.text.length == 3) {
                    editText.setText(editText.text.subSequence(0, 1))
                    editText.setSelection(1)
                    return@setOnKeyListener true
                }
            }
            false
        }
    }

    private fun setNextCursor(currentEt: EditText?, nextEt: EditText?) {
        if (currentEt == null || nextEt == null) {
            return
        }
        // Two routes lead to the next field: the custom keyboard's finish event uses
        // showCtripKeyboard, the IME Next action uses showSystemKeyboard.
        currentEt.imeOptions = EditorInfo.IME_ACTION_NEXT
        if (isCtripKeyboard(currentEt)) {
            (currentEt as PayNumberKeyboardEditText).setOnInputFinishListener { showCtripKeyboard(currentEt, nextEt) }
        }
        // Returning true consumes every editor action, not only Next.
        currentEt.setOnEditorActionListener { _: TextView?, actionId: Int, _: KeyEvent? ->
            if (actionId == EditorInfo.IME_ACTION_NEXT) {
                showSystemKeyboard(currentEt, nextEt)
            }
            true
        }
    }

    /**
     * Clears focus, hides the clear button of a PayEditText wrapper and the soft input, then opens
     * the right keyboard on the next field.
     */
    private fun showCtripKeyboard(currentEt: EditText?, nextEt: EditText?) {
        currentEt?.clearFocus()
        if (currentEt?.parent is PayEditText) {
            (currentEt?.parent as PayEditText).showClearButton(false)
        }
        CtripInputMethodManager.hideSoftInput(currentEt)
        focusNext(nextEt)
    }

    private fun showSystemKeyboard(currentEt: EditText?, nextEt: EditText?) {
        currentEt?.clearFocus()
        if (currentEt?.parent is PayEditText) {
            (currentEt?.parent as PayEditText).showClearButton(false)
        }
        CtripInputMethodManager.hideSoftInput(currentEt)
        focusNext(nextEt)
    }

    /**
     * Uses the custom number keyboard when the next field is set for it, otherwise the system soft
     * input.
     */
    private fun focusNext(nextEt: EditText?) {
        if (isCtripKeyboard(nextEt)) {
            (nextEt as PayNumberKeyboardEditText).showCustomerKeyboard()
        } else {
            CtripInputMethodManager.showSoftInput(nextEt)
        }
    }

    /**
     * True only for a PayNumberKeyboardEditText whose isUseCtripKeyBoard flag is set.
     */
    private fun isCtripKeyboard(currentEt: EditText?): Boolean {
        return if (currentEt !is PayNumberKeyboardEditText) {
            false
        } else currentEt.isUseCtripKeyBoard
    }

    private fun addOnNextCursor(model: CursorAutoNextModel?) {
        if (CommonUtil.isListEmpty(mList) || model == null) {
            return
        }
        val et: EditText? = model.editText
        et ?: return
        // The last field gets Done, which only hides the keyboard and keeps focus.
        if (isLast(model)) {
            et.imeOptions = EditorInfo.IME_ACTION_DONE
            et.setOnEditorActionListener { v: TextView?, actionId: Int, event: KeyEvent? ->
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    CtripInputMethodManager.hideSoftInput(et)
                }
                true
            }
            return
        }

        // set cursor to next
        setNextModelCursor(model.editText, mList!![mList!!.indexOf(model) + 1])
    }

    /**
     * Skips disabled fields recursively: with A, B disabled and C, pressing Next in A goes to C.
     * If a disabled field is the last one, lastEt gets Done instead. A null EditText takes the
     * else branch, where setNextCursor returns without changes.
     */
    private fun setNextModelCursor(lastEt: EditText?, currentModel: CursorAutoNextModel?) {
        if (CommonUtil.isListEmpty(mList) || currentModel == null) {
            return
        }
        if (currentModel.editText != null && !currentModel.editText!!.isEnabled) {
            if (isLast(currentModel)) {
                lastEt?.imeOptions = EditorInfo.IME_ACTION_DONE
                lastEt?.setOnEditorActionListener { v: TextView?, actionId: Int, event: KeyEvent? ->
                    if (actionId == EditorInfo.IME_ACTION_DONE) {
                        CtripInputMethodManager.hideSoftInput(lastEt)
                    }
                    true
                }
                return
            }
            // continue set
            setNextModelCursor(lastEt, mList!![mList!!.indexOf(currentModel) + 1])
        } else {
            setNextCursor(lastEt, currentModel.editText)
        }
    }

    private fun isLast(model: CursorAutoNextModel): Boolean {
        // Compares the model's first index with size minus one, so in a one-item list the item at
        // 0 is last.
        return mList?.indexOf(model) == mList?.size?.minus(1)
    }

    /**
     * Models without an EditText and those with itemType 16 are not counted; whitespace-only text
     * counts as empty.
     */
    private fun isAllInputDone(): Boolean {
        if (mList == null || mList!!.isEmpty()) {
            return true
        }
        for (i in mList!!.indices) {
            val model = mList!![i]
            if (model!!.editText == null || model.itemType == 16) {
                continue
            }
            // is input empty
            if (model.editText!!.text.toString().isBlank()) {
                return false
            }
        }
        return true
    }

    private fun addTextChangedListener(model: CursorAutoNextModel?) {
        if (model?.editText != null) {
            model.editText?.addTextChangedListener(CursorTextWatcher(model))
        }
    }

    /**
     * model.length is the expected full length, 0 for a null model. When every field is filled,
     * the listener fires and the keyboard hides only if this field reached its length. Otherwise,
     * with length 4, typing the fourth character calls autoNext.
     */
    private fun afterTextChanged(model: CursorAutoNextModel?, afterTextLength: Int) {
        val length = model?.length ?: 0
        if (isAllInputDone()) {
            mLastItemCompleteListener?.callBack()
            // if current input is the last, hide keyboard
            if (isLastInputDone(model, afterTextLength)) {
                CtripInputMethodManager.hideSoftInput(model?.editText)
                model?.editText?.clearFocus()
            }
        } else if (afterTextLength == length) {
            autoNext(model)
        }
    }

    /**
     * Only the first blank field after this one is considered. A custom keyboard field moves there
     * whether it is enabled or not; otherwise the system keyboard moves there only if it is
     * enabled, or is hidden if that blank field is last. With no blank later field nothing
     * happens.
     */
    fun autoNext(model: CursorAutoNextModel?) {
        val index = model!!.index
        val size = mList!!.size
        for (i in index + 1 until size) {
            val cursorAutoNextModel = mList!![i]
            val string = cursorAutoNextModel!!.editText?.text.toString().trim { it <= ' ' }
            // find not input EditText
            if (string.isBlank()) {
                // if it is ctrip keyboard
                if (isCtripKeyboard(model.editText)) {
                    showCtripKeyboard(model.editText, cursorAutoNextModel.editText)
                    return
                }
                // if next item is enabled, show system keyboard for current EditText
                if (cursorAutoNextModel.editText != null && cursorAutoNextModel.editText!!.isEnabled()) {
                    showSystemKeyboard(model.editText, cursorAutoNextModel.editText)
                } else if (isLast(cursorAutoNextModel)) {
                    // if it is last item, hide system keyboard
                    CtripInputMethodManager.hideSoftInput(model.editText)
                }
                return
            }
        }
    }

    /**
     * True when the text length equals the model's expected length.
     */
    fun isLastInputDone(model: CursorAutoNextModel?, afterTextLength: Int): Boolean {
        val length = model?.length ?: 0
        return afterTextLength == length
    }

    private inner class CursorTextWatcher(private val mModel: CursorAutoNextModel?) : TextWatcher {
        private var mBeforeText: String? = ""
        private var mAfterText: String? = ""
        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            mBeforeText = s.toString()
        }

        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
        }

        override fun afterTextChanged(s: Editable) {
            // Skips repeat callbacks when the text matches the last value seen, e.g. after setText
            // with the same string.
            if (mAfterText == s.toString()) {
                return
            }
            mAfterText = s.toString()
            this@CursorAutoNext.afterTextChanged(mModel, mAfterText!!.length)
        }
    }
}
