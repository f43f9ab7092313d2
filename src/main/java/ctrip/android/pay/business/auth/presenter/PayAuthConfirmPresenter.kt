/*
 * Shows a dialog that asks the user to enter the last four digits of an ID number for a named
 * person, then submits them with a save-user-info request. setBundleData has to run before
 * buildView, because initText reads request.userName. buildView copies a hidden four-character
 * keyboard field into four digit boxes and makes the submit card clickable only when four
 * characters are present. startPresent sends the request over SOTP or HTTP, depending on
 * CtripPayInit.isHTTP(). On success it signals the caller's binder and closes the dialog; on a
 * business error it shows the message, clears the input and reopens the keyboard.
 */
package ctrip.android.pay.business.auth.presenter

import android.graphics.Typeface
import android.os.Bundle
import android.os.IBinder
import android.os.Parcel
import android.text.Editable
import android.text.InputFilter
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextWatcher
import android.text.style.StyleSpan
import android.text.style.TextAppearanceSpan
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.fragment.app.FragmentActivity

import ctrip.android.basebusiness.fragment.CtripFragmentExchangeController
import ctrip.android.basebusiness.ui.keyboard.CtripKeyboardEditText
import ctrip.android.basebusiness.utils.CommonUtil
import ctrip.android.basebusiness.utils.ResoucesUtils
import ctrip.android.httpv2.CTHTTPError
import ctrip.android.httpv2.CTHTTPRequest
import ctrip.android.pay.business.R
import ctrip.android.pay.business.anim.RotateActor
import ctrip.android.pay.business.anim.ViewActor
import ctrip.android.pay.business.dialog.ipresenter.ICustomDialogPresenter
import ctrip.android.pay.business.http.model.SaveUserInfoServiceResponseType
import ctrip.android.pay.business.http.service.PaySaveUserInfoServiceHttp
import ctrip.android.pay.business.server.PayBusinessSOTPClient
import ctrip.android.pay.foundation.http.PayHttpCallback
import ctrip.android.pay.foundation.init.CtripPayInit
import ctrip.android.pay.foundation.listener.LoadingProgressListener
import ctrip.android.pay.foundation.server.service.CommonSaveUserInfoRequest
import ctrip.android.pay.foundation.server.service.SaveUserInfoServiceResponse
import ctrip.android.pay.foundation.server.sotp.PaySOTPCallback
import ctrip.android.pay.foundation.util.PayResourcesUtil
import ctrip.business.comm.SOTPClient
import ctrip.foundation.FoundationContextHolder

//实名确认页
class PayAuthConfirmPresenter : ICustomDialogPresenter, LoadingProgressListener {
    companion object {
        /**
         * Bundle key under which setBundleData looks for the serialized request.
         */
        val MODEL_KEY = "CommonSaveUserInfoRequest"
    }

    /**
     * Rotation animation that showProgress attaches to the submit card the first time it runs.
     */
    private val actor: ViewActor = RotateActor()
    var mRootView: RelativeLayout? = null
    var loadingButton: CardView? = null
    var fakeEditText: CtripKeyboardEditText? = null
    /**
     * Binder from the caller; after a successful save it gets an empty one-way transaction with
     * code 0.
     */
    var callback: IBinder? = null
    /**
     * Holds the four typed characters while the submit card is enabled, and is empty otherwise;
     * startPresent copies it into the request.
     */
    var last4Num: String = ""
    /**
     * Stays an empty request if the bundle has no CommonSaveUserInfoRequest under MODEL_KEY.
     */
    var request: CommonSaveUserInfoRequest = CommonSaveUserInfoRequest()

    override fun setBundleData(data: Bundle) {
        // The type check keeps the cast below from throwing on a missing or different value.
        if (data.getSerializable(MODEL_KEY) is CommonSaveUserInfoRequest) {
            request = data.getSerializable(MODEL_KEY) as CommonSaveUserInfoRequest
        }
        // This is null when the bundle has no "callback" binder, and then a successful save only
        // closes the dialog.
        callback = data.getBinder("callback")
    }

    override fun buildView(rootView: RelativeLayout) {
        mRootView = rootView

        val view = LayoutInflater.from(rootView.context).inflate(R.layout.pay_auth_confirm_dialog, null)
        rootView.addView(view)

        view.run {
            loadingButton = findViewById<View>(R.id.pay_btn_auth_confirm_submit_container) as CardView
            loadingButton?.cardElevation = 0f
            // Sets a corner radius of 5dp, converted to pixels.
            loadingButton?.radius = ResoucesUtils.getPixelFromDip(5f).toFloat()
            loadingButton?.setCardBackgroundColor(PayResourcesUtil.getColor(R.color.color_pay_99FEB14A))

            val cancel = findViewById<View>(R.id.pay_btn_auth_confirm_cancel) as TextView
            val bookerTip = findViewById<View>(R.id.pay_auth_tip) as TextView
            val title = findViewById<View>(R.id.pay_auth_confirm_title) as TextView
            fakeEditText = findViewById<View>(R.id.pay_fake_edit_text) as CtripKeyboardEditText
            val inputContainer = findViewById<View>(R.id.pay_auth_input_container) as LinearLayout
            val first = findViewById<View>(R.id.pay_auth_first_text) as TextView
            val second = findViewById<View>(R.id.pay_auth_second_text) as TextView
            val third = findViewById<View>(R.id.pay_auth_third_text) as TextView
            val fourth = findViewById<View>(R.id.pay_auth_fourth_text) as TextView
            // Builds both texts from request.userName, so the bundle data must already be set.
            initText(title, bookerTip)
            // Closes the dialog by removing the fragment tagged "TAG_DIALOG_PAY_CUSTOM", the same
            // tag the success paths remove; the root view's context must be a FragmentActivity.
            cancel.setOnClickListener {
                CtripFragmentExchangeController.removeFragment(
                    (rootView.context as FragmentActivity).supportFragmentManager, "TAG_DIALOG_PAY_CUSTOM"
                )
            }
            loadingButton?.setOnClickListener {
                //开始执行校验
                startPresent()
            }
            // Setting a click listener makes a view clickable, so the card is disabled after the
            // listener is set, until four digits are entered.
            loadingButton?.isClickable = false
            // The digit boxes are display-only; tapping their container focuses the hidden field
            // and opens the custom keyboard.
            inputContainer.setOnClickListener {
                //点击键盘才弹出
                this@PayAuthConfirmPresenter.requestFocus()
            }

            //最大长度
            fakeEditText?.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(4))
            //占位逻辑
            fakeEditText?.addTextChangedListener(object : TextWatcher {
                // Each box shows the character at its own index, or is blank. For example, "73"
                // puts "7" in the first box and "3" in the second and leaves the other two empty.
                // Only a length of 4 stores last4Num and enables the orange card; any other length
                // clears last4Num and restores the disabled color.
                override fun afterTextChanged(s: Editable?) {
                    val digits = s.toString()
                    if (digits.isNotEmpty()) {
                        first.text = digits.subSequence(0, 1)
                    } else {
                        first.text = ""
                    }
                    if (digits.length > 1) {
                        second.text = digits.subSequence(1, 2)
                    } else {
                        second.text = ""
                    }
                    if (digits.length > 2) {
                        third.text = digits.subSequence(2, 3)
                    } else {
                        third.text = ""
                    }
                    if (digits.length > 3) {
                        fourth.text = digits.subSequence(3, 4)
                    } else {
                        fourth.text = ""
                    }
                    //显示最终状态
                    if (digits.length == 4) {
                        last4Num = digits
                        loadingButton?.run {
                            isClickable = true
                            setCardBackgroundColor(PayResourcesUtil.getColor(R.color.color_pay_FFA52D))
                        }

                    } else {
                        last4Num = ""
                        loadingButton?.run {
                            isClickable = false
                            setCardBackgroundColor(PayResourcesUtil.getColor(R.color.color_pay_99FEB14A))
                        }
                    }

                }

                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

                }

            })
        }

    }

    private fun initText(title: TextView, bookerTip: TextView) {
        var userName = request.userName
        // Names longer than four characters are cut to their first four plus "...", so a
        // six-character name is shown as seven characters.
        if (userName.length > 4) {
            userName = userName.substring(0, 4) + "..."
        }
        val bookerStr = "请输入“{0}”的身份证末4位".replace("{0}", userName)
        // Displayed names longer than three characters (four-character or truncated names) use the
        // 18 style; names of up to three characters use the larger 20 style.
        val shorter = userName.length > 3
        val format = SpannableStringBuilder(bookerStr)
        if (shorter) {
            format.setSpan(
                TextAppearanceSpan(FoundationContextHolder.context, R.style.pay_text_18_333333),
                0, bookerStr.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        } else {
            format.setSpan(
                TextAppearanceSpan(FoundationContextHolder.context, R.style.pay_text_20_333333),
                0, bookerStr.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }
        title.text = format

        //实名提示文案，姓名加粗
        val topTitle = "身份验证后，当前携程账户将以“{0}”作为实名信息，且实名成功后不可更改！"
        // This sentence uses the full, untruncated name, unlike the title above.
        val customerName = request.userName
        val topTitleStr = topTitle.replace("{0}", customerName)
        val customerNameFormat = SpannableStringBuilder(topTitleStr)
        // The bold range is [start, end) around the first place the full name appears in the
        // sentence.
        val start = topTitleStr.indexOf(request.userName)
        val end = start + request.userName.length
        // The base style covers the whole sentence, and the bold span is layered on top of it for
        // the name only.
        customerNameFormat.setSpan(
            TextAppearanceSpan(FoundationContextHolder.context, R.style.text_14_333333),
            0, topTitleStr.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        customerNameFormat.setSpan(StyleSpan(Typeface.BOLD), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        bookerTip.text = customerNameFormat

    }

    /**
     * The submit card can only be clicked with four digits present, so last4Num is copied into the
     * request on both paths before sending.
     */
    override fun startPresent() {
        //非HTTP方式走SOTP请求
        if (!CtripPayInit.isHTTP()) {
            request.last4Num = last4Num
            PayBusinessSOTPClient.saveUserInfo(request, object : PaySOTPCallback<SaveUserInfoServiceResponse> {
                override fun onSucceed(resultObj: SaveUserInfoServiceResponse) {
                    // A result of 0 counts as success; any other value is a business error
                    // carrying resultMessage.
                    if (resultObj.result == 0) {
                        callback?.run {
                            val data = Parcel.obtain()
                            try {
                                // Sends an empty parcel with no reply and FLAG_ONEWAY, so the call
                                // does not wait for the receiver; the finally block recycles the
                                // parcel even if transact throws.
                                transact(0, data, null, IBinder.FLAG_ONEWAY)
                            } finally {
                                data.recycle()
                            }
                        }
                        // Despite its name, this holds the fragment manager of the dialog's host
                        // activity.
                        val activity = (mRootView?.context as FragmentActivity).supportFragmentManager
                        CtripFragmentExchangeController.removeFragment(
                            activity, "TAG_DIALOG_PAY_CUSTOM"
                        )
                    } else {
                        // Clearing the field runs afterTextChanged, which empties last4Num and
                        // disables the card again before the keyboard is reopened.
                        CommonUtil.showToast(resultObj.resultMessage)
                        fakeEditText?.setText("")
                        requestFocus()
                    }
                }

                // A network failure only shows a toast and keeps the typed digits, so the user can
                // press submit again.
                override fun onFailed(error: SOTPClient.SOTPError?) {
                    CommonUtil.showToast(FoundationContextHolder.context.resources.getString(R.string.pay_auth_no_network))
                }
            }, null, this)
        } else {
            request.last4Num = last4Num
            PaySaveUserInfoServiceHttp.sendRequest(
                request,
                object : PayHttpCallback<SaveUserInfoServiceResponseType> {
                    override fun onSucceed(responseType: SaveUserInfoServiceResponseType?) {
                        // Header code 100000 counts as success. A null response or header goes to
                        // the else branch and toasts a null message.
                        if (responseType?.head?.code == 100000) {
                            callback?.run {
                                val data = Parcel.obtain()
                                try {
                                    transact(0, data, null, IBinder.FLAG_ONEWAY)
                                } finally {
                                    data.recycle()
                                }
                            }
                            val activity = (mRootView?.context as FragmentActivity).supportFragmentManager
                            CtripFragmentExchangeController.removeFragment(
                                activity, "TAG_DIALOG_PAY_CUSTOM"
                            )
                        } else {
                            // Same recovery as on the SOTP path: show the message, clear the input
                            // (which disables the card) and refocus.
                            CommonUtil.showToast(responseType?.head?.message)
                            fakeEditText?.setText("")
                            requestFocus()
                        }
                    }

                    override fun onFailed(error: CTHTTPError<out CTHTTPRequest<*>>?) {
                        CommonUtil.showToast(FoundationContextHolder.context.resources.getString(R.string.pay_auth_no_network))
                    }
                },
            )
        }
    }

    /**
     * Focuses the hidden field, binds the custom keyboard with the root view, and shows it.
     */
    private fun requestFocus() {
        fakeEditText?.run {
            requestFocus()
            setCtripKeyboard(true, mRootView)
            showCtripKeyboard()
        }
    }

    override fun showProgress() {
        // The actor is attached only once; later calls just restart the animation on the same
        // card.
        if (!actor.isAttached) {
            actor.attach(loadingButton)
        }
        actor.start()
    }

    override fun dismissProgress() {
        // Stops the rotation but leaves the actor attached, so the next showProgress can start it
        // again.
        actor.end()
    }

}
