/*
 * Builds, caches and rebinds one bottom-anchored number-keyboard dialog through a single lazily
 * created shared instance. The public getKeyBoardDialog reuses the cached dialog and view unless a
 * rebuild is asked for or the context or layout changes; otherwise buildDialog inflates the layout
 * and initKeyBoardView loads the Keyboard resource into PayNumberKeyBoardView, wiring a
 * PayNumberKeyboardAction to the target EditText. getCRNKeyBoardDialog adds FLAG_SECURE and a
 * title on top of that, and destroyAll drops every cached reference so the next call builds
 * afresh.
 */
package ctrip.android.pay.business.component.keyboard

import android.app.Dialog
import android.content.Context
import android.inputmethodservice.Keyboard
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewTreeObserver
import android.view.Window
import android.view.WindowManager
import android.view.animation.AnimationUtils
import android.widget.EditText
import android.widget.TextView
import ctrip.android.pay.business.R
import ctrip.android.pay.foundation.util.PayResourcesUtil

/**
 * 数字键盘工具类
 */
class PayNumberKeyboardUtil {

    var mContext: Context? = null
    var mDialog: Dialog? = null
    var mDialogView: View? = null
    var mEditText: EditText? = null
    /**
     * Set by the global layout listener to the view's measured height, so it reads 0 until the
     * first layout pass.
     */
    var mKeyboardHeight: Int = 0
    /**
     * Holds the layout id, not the keyboard resource id, of the dialog last built.
     */
    private var currentKeybordRes: Int? = null

    companion object {

        /**
         * Renames the Java getter so it does not clash with the explicit getInstance() below.
         */
        @get:JvmName("instanceValue")
        val instance: PayNumberKeyboardUtil
            get() = keyboardUtil

        @JvmStatic
        fun getInstance(): PayNumberKeyboardUtil = keyboardUtil

        /**
         * Kotlin's default lazy is synchronized, so concurrent first calls still create one
         * instance.
         */
        private val keyboardUtil: PayNumberKeyboardUtil by lazy {
            return@lazy PayNumberKeyboardUtil()
        }
    }

    /**
     * 获取弹框，条件满足时复用已有弹框，否则新创建弹框
     * @param context 上下文
     * @param theme 弹框主题
     * @param layoutId 包含弹框布局文件
     * @param animtionId 弹出动画文件
     */
    fun getKeyBoardDialog(context: Context, editText: EditText, theme: Int,
                          layoutId: Int, keyboardRes: Int, animtionId: Int = 0, needRebuild: Boolean = false,
                          highlightPressure: Boolean = true,
                          hapticFeedback: Boolean = false): Dialog {
        // The layout id is recorded before building, so the next call with the same layout and
        // context reuses the dialog; theme and animtionId are ignored on reuse.
        if (needRebuild || mDialog == null || mDialogView == null || mContext != context || currentKeybordRes == null || currentKeybordRes != layoutId) {
            currentKeybordRes = layoutId
            // Resolves to the private overload, since Kotlin prefers the candidate that needs no
            // defaulted parameter, so this branch always builds a new dialog.
            return getKeyBoardDialog(context, editText, theme,
                    layoutId, keyboardRes, animtionId, highlightPressure, hapticFeedback)
        }
        // Only the keyboard binding is redone for a new EditText; the dialog and its view are
        // kept.
        if (mEditText != editText) {
            initKeyBoardView(context, mDialogView!!, editText, keyboardRes, highlightPressure, hapticFeedback)
        }
        return mDialog!!
    }

    /**
     * 动态获取弹框，每次新创建弹框
     * @param context 上下文
     * @param theme 弹框主题
     * @param layoutId 包含弹框布局文件
     * @param animtionId 弹出动画文件
     */
    private fun getKeyBoardDialog(context: Context, editText: EditText, theme: Int,
                                  layoutId: Int, keyboardRes: Int, animtionId: Int,
                                  highlightPressure: Boolean = true,
                                  hapticFeedback: Boolean = false): Dialog {
        mDialog = buildDialog(context, editText, theme, layoutId, keyboardRes, animtionId, highlightPressure, hapticFeedback)
        return mDialog!!
    }

    private fun buildDialog(context: Context, editText: EditText, theme: Int,
                            layoutId: Int, keyboardRes: Int, animtionId: Int,
                            highlightPressure: Boolean,
                            hapticFeedback: Boolean): Dialog {
        mContext = context
        val dialog = Dialog(context, theme)
        val inflater = LayoutInflater.from(context)
        mDialogView = inflater.inflate(layoutId, null)
        val view = mDialogView?.viewTreeObserver
        // The listener stays registered, so the height follows each later layout of this view.
        view?.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener{
            override fun onGlobalLayout() {
                mKeyboardHeight = mDialogView?.measuredHeight ?: 0
            }
        })
        if (animtionId != 0) {
            mDialogView!!.animation = AnimationUtils.loadAnimation(context, animtionId)
        }
        if (mDialogView != null) {
            initKeyBoardView(context, mDialogView!!, editText, keyboardRes, highlightPressure, hapticFeedback)
            dialog.setContentView(mDialogView!!)
        }
        val window = dialog.window
        val layoutParams = window?.attributes
        if (layoutParams != null) {
            layoutParams.gravity = Gravity.BOTTOM //dialog位于屏幕下方
            layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT //宽度为屏幕宽度
            layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT //高度为Dialog默认高度
            // Assigns rather than adds, replacing any other window flags; a non-focusable window
            // leaves input focus with the EditText beneath it.
            layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
        }
        return dialog
    }

    /**
     * 初始化键盘 ，获取数据源
     */
    fun initKeyBoardView(context: Context, rootView: View, editText: EditText,
                         keyboardRes: Int, highlightPressure: Boolean = true,
                         hapticFeedback: Boolean = false) {
        mEditText = editText
        // The layout must contain a PayNumberKeyBoardView with this id, or the non-null assignment
        // throws.
        val keyboardView = rootView.findViewById<PayNumberKeyBoardView>(R.id.pay_num_keyboard)
        //设置数据源
        val keyboard = Keyboard(context, keyboardRes)
        keyboardView.keyboard = keyboard
        keyboardView.isEnabled = true
        // A new action is created on each bind, so key presses go to the EditText passed in this
        // call.
        val numberKeyboardAction = PayNumberKeyboardAction(editText, keyboardView)
        numberKeyboardAction.setHapticFeedback(hapticFeedback)
        keyboardView.setOnKeyboardActionListener(numberKeyboardAction)
        keyboardView.highlightPressure(highlightPressure)
    }

    fun getCRNKeyBoardDialog(context: Context, editText: EditText, title: String?): Dialog {
        // needRebuild is false, so repeated calls with the same context reuse the cached dialog.
        val dialog = getKeyBoardDialog(context, editText, R.style.pay_num_keyboard_dialog,
                R.layout.pay_keyboard_security_number_layout, R.xml.pay_keybord_number, R.anim.pay_anim_fragment_bottom_in, false)
        //防录屏，截屏
        val window: Window? = dialog.window
        if(window != null){
            // Blocks screenshots and screen recording of the keyboard window.
            window.addFlags(WindowManager.LayoutParams.FLAG_SECURE)
        }
        // A null or empty title falls back to the default hint string.
        var finalTitle: String? = if (TextUtils.isEmpty(title)) {
            PayResourcesUtil.getString(R.string.pay_keyboard_top_hint_default)
        } else {
            title
        }
        // The layout must contain this tip TextView.
        val titleView: TextView = dialog.findViewById(R.id.pay_secure_num_keyboard_tip)
        titleView.text = finalTitle
        return dialog
    }

    /***
     * 销毁
     */
    fun destroyAll() {
        // The dialog is not dismissed here; clearing mDialog only forces the next
        // getKeyBoardDialog call to rebuild.
        mDialog = null
        mDialogView = null
        mContext = null
        mEditText = null
    }
}
