/*
 * Extends CtripKeyboardEditText so a field can show pay numeric keyboard dialogs in place of the
 * system input method. initDialog picks the dialog by viewType. Both numeric types are built
 * through PayNumberKeyboardUtil with this view's highlight and haptic settings and get a
 * FLAG_SECURE window; the secure type also fills a tip text, and other types use the superclass
 * dialog. Public flags control blocking of the back key, focus handling and dismissal when focus
 * is lost. showCtripKeyboard only continues when the context is a live Activity.
 */
package ctrip.android.pay.business.component.keyboard

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.util.AttributeSet
import android.view.KeyEvent
import android.view.View
import android.view.WindowManager
import android.widget.TextView

import ctrip.android.basebusiness.ui.keyboard.CtripKeyboardEditText
import ctrip.android.pay.business.R
import ctrip.android.pay.foundation.util.PayLogUtil
import ctrip.android.pay.foundation.util.PayResourcesUtil
import ctrip.foundation.imm.CtripInputMethodManager

import java.lang.reflect.Method

class PayNumberKeyboardEditText : CtripKeyboardEditText {

    companion object {
        /**
         * viewType values that select the pay dialogs in initDialog and the PayNumberKeyboardUtil
         * height in getNumKeyboardHeight.
         */
        const val SOFT_KEYBOARD_NUMBER = 1
        const val SOFT_KEYBOARD_SECURE_NUMBER = 2
    }

    /**
     * When true, losing focus goes straight to the superclass, ahead of the needShieldFocus check.
     */
    @JvmField
    var dissmissUnFoucus = false
    fun setDissmissUnFoucus(value: Boolean) { dissmissUnFoucus = value }
    /**
     * Read only when initDialog builds the secure dialog, so setkeyBoardTitle must be called
     * before that.
     */
    private var keyboardTip : CharSequence = PayResourcesUtil.getString(R.string.pay_keyboard_top_hint)
    //拦截返回键
    @JvmField
    var needPreventBack = false
    fun setNeedPreventBack(value: Boolean) { needPreventBack = value }
    //获取焦点时重新创建键盘弹窗，失去焦点时不处理
    @JvmField
    var needShieldFocus = false
    fun setNeedShieldFocus(value: Boolean) { needShieldFocus = value }

    /**
     * Passed into each dialog initDialog builds; changes affect only dialogs built afterwards.
     */
    private var mHighlightPressure = true
    private var mHapticFeedback = false

    constructor(
        context: Context?,
        attrs: AttributeSet?,
        defStyleAttr: Int
    ) : super(context, attrs, defStyleAttr)

    constructor(context: Context?) : this(context, null)
    constructor(context: Context?, attrs: AttributeSet?) : this(
        context,
        attrs,
        android.R.attr.editTextStyle
    )

    override fun initDialog(): Dialog {

        return when (viewType) {
            SOFT_KEYBOARD_NUMBER -> {
                PayNumberKeyboardUtil.instance.getKeyBoardDialog(context, this, R.style.pay_num_keyboard_dialog,
                    R.layout.pay_password_keyboard_layout,
                    R.xml.pay_keybord_number,
                    R.anim.pay_anim_fragment_bottom_in,
                    false,
                    mHighlightPressure,
                    mHapticFeedback).apply {
                    // FLAG_SECURE keeps the keyboard window out of screenshots and non-secure
                    // displays.
                    window?.addFlags(WindowManager.LayoutParams.FLAG_SECURE)
                }
            }
            SOFT_KEYBOARD_SECURE_NUMBER -> {
                PayNumberKeyboardUtil.instance.getKeyBoardDialog(context, this, R.style.pay_num_keyboard_dialog,
                    R.layout.pay_keyboard_security_number_layout,
                    R.xml.pay_keybord_number,
                    R.anim.pay_anim_fragment_bottom_in,
                    false,
                    mHighlightPressure,
                    mHapticFeedback).apply {
                        // If the layout has no such view, the tip is simply not set.
                        val keyboardTipText = findViewById<TextView>(R.id.pay_secure_num_keyboard_tip)
                        keyboardTipText?.setText(keyboardTip)
                        window?.addFlags(WindowManager.LayoutParams.FLAG_SECURE)
                    }
            }
            else -> super.initDialog()
        }
    }

    override fun showCtripKeyboard() {
        // Showing requires an Activity context that is neither finishing nor destroyed; otherwise
        // nothing is shown and only the context's state is logged.
        val dialogHostActivity = context as? Activity
        if(dialogHostActivity == null || dialogHostActivity.isFinishing || dialogHostActivity.isDestroyed){
            val hostActivity = this.getContext()
            val finishing: Boolean? = dialogHostActivity?.isFinishing
            val destory: Boolean? = dialogHostActivity?.isDestroyed
            val viewHostActivity = this.getContext() as? Activity
            val activityFinishing: Boolean? = viewHostActivity?.isFinishing
            val activityDestory = viewHostActivity?.isDestroyed
            PayLogUtil.payLogDevTrace("o_pay_show_keyboard_error_info",
                "dialogHostActivity status is error:"+"\n"+
                        "dialogHostActivity--"+dialogHostActivity+"--"+dialogHostActivity?.javaClass?.simpleName+"\n"+
                        "finishing--"+finishing+"\n"+
                        "destory---"+destory+"\n"+
                        "viewHostActivity--"+hostActivity+"--"+hostActivity.javaClass.simpleName+"\n"+
                        "finishing--"+activityFinishing+"\n"+
                        "destory---"+activityDestory);
        }else{
            try {
                // Exceptions from showing are logged, so callers never see them.
                super.showCtripKeyboard()
            }catch (e:Exception){
                PayLogUtil.payLogDevTrace("o_pay_show_keyboard_error",e.message)
            }
        }
    }

    override fun dispatchKeyEventPreIme(event: KeyEvent?): Boolean {
        // Returning true consumes the back key before any input method or the window handles it.
        if (needPreventBack && event != null && event.keyCode == KeyEvent.KEYCODE_BACK) {
            return true
        }
        return super.dispatchKeyEventPreIme(event)
    }

    override fun onFocusChange(v: View?, hasFocus: Boolean) {
        // Cases in order: losing focus with dissmissUnFoucus goes to the superclass; losing focus
        // with needShieldFocus is swallowed; gaining focus with needShieldFocus builds the dialog
        // again first; all other cases go to the superclass.
        if (hasFocus == false && dissmissUnFoucus){
            super.onFocusChange(v, hasFocus)
            return
        } else if (hasFocus == false && needShieldFocus) {

            return
        } else if (hasFocus && needShieldFocus) {
            initDialog()
        }
        super.onFocusChange(v, hasFocus)
    }

    fun setKeyBoardEnable(enable: Boolean) {
        // If PayNumberKeyboardUtil has no dialog view yet or it lacks the mask, nothing changes.
        val maskView = PayNumberKeyboardUtil.instance.mDialogView?.findViewById<View>(R.id.pay_num_mask)
        if (enable){
            maskView?.visibility = View.GONE
            maskView?.isClickable = false
        } else {
            // Disabling shows the mask and makes it clickable, so it consumes touches that reach
            // it.
            maskView?.visibility = View.VISIBLE
            maskView?.isClickable = true
        }
    }

    fun setkeyBoardTitle(title : CharSequence){
        // Titles for other view types are ignored.
        if(viewType == SOFT_KEYBOARD_SECURE_NUMBER){
            keyboardTip = title
        }
    }

    fun getNumKeyboardHeight():Int{
        return when(viewType){
            SOFT_KEYBOARD_NUMBER,SOFT_KEYBOARD_SECURE_NUMBER ->{
                PayNumberKeyboardUtil.instance.mKeyboardHeight
            }
            else -> {
                super.getKeyboardHeight()
            }
        }
    }

    /**
     * 弹键盘接口
     */
    fun showCustomerKeyboard() {
        // Takes focus and hides the system input method before the custom dialog is shown.
        requestFocus()
        CtripInputMethodManager.hideSoftInput(this)
        showCtripKeyboard()
    }

    /**
     * 关闭键盘接口
     */
    fun hideCustomerKeyboard() {
        clearFocus()
        hideCtripKeyboard()
    }



    override fun enableSystemKeyboard(enable: Boolean) {
        try{
            // Looks up setShowSoftInputOnFocus on this class or a superclass and calls it
            // reflectively; any failure is ignored and the current setting stays.
            val showSoftMethod: Method? = getShowSoftMethod(javaClass)
            showSoftMethod?.isAccessible = true
            showSoftMethod?.invoke(this,enable)
        }catch (e: Exception){

        }
    }

    private fun getShowSoftMethod(targetClass: Class<*>?): Method? {
        if (targetClass == null) {
            return null
        }
        var method: Method? = null
        var clazz: Class<*>? = targetClass
        // Climbs one class per pass until a declaring class is found; in the platform, TextView
        // declares this method. Moving past the top class returns null.
        while (method == null) {
            try {
                method = clazz!!.getDeclaredMethod("setShowSoftInputOnFocus", Boolean::class.javaPrimitiveType)
            } catch (e: NoSuchMethodException) {
                // Each miss is printed and the search moves to the superclass.
                e.printStackTrace()
            } catch (e: SecurityException) {
                e.printStackTrace()
            }
            if (method == null) {
                clazz = clazz!!.superclass
            }
            if (clazz == null) {
                return null
            }
        }
        return method
    }

    fun highlightPressure(highlight: Boolean) {
        // Takes effect only for the next dialog built by initDialog.
        mHighlightPressure = highlight
    }

    fun setHapticFeedback(hapticFeedback:Boolean){
        mHapticFeedback = hapticFeedback
    }

}
