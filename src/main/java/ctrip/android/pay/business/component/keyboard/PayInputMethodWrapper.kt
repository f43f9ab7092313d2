/*
 * Shows the soft keyboard for an EditText through CtripInputMethodManager. It logs a trace before
 * each attempt and catches any exception, logging it instead of throwing.
 */
package ctrip.android.pay.business.component.keyboard

import android.content.Context
import android.widget.EditText

import ctrip.android.pay.foundation.util.PayLogUtil
import ctrip.foundation.FoundationContextHolder
import ctrip.foundation.imm.CtripInputMethodManager

/**
 * 对CtripInputMethodManager类的方法进行空指针保护和打印日志
 */
object PayInputMethodWrapper {
    fun showSoftInput(view: EditText?)
    {
        // Uses the context held by FoundationContextHolder when the caller passes none.
        showSoftInput(FoundationContextHolder.context, view)
    }

    fun showSoftInput(context: Context, view: EditText?)
    {
        try {
            PayLogUtil.payLogDevTrace("o_pay_show_keyboar_start")
            CtripInputMethodManager.showSoftInput(context, view)
        }
        catch (e: Exception) {
            PayLogUtil.logExceptionWithDevTrace(e, "o_pay_show_keyboard_failed")
        }
    }

}
