/*
 * Builds a promotion dialog for a card discount that can't be cancelled by touching outside it.
 * The constructor runs create, which inflates the layout, wires the close icon and the button to
 * onClick, and sizes the window. It then runs loadImage, which asks the shared image loader to
 * load the cached hit discount's url into contentView. When a bitmap arrives, the fragment stack
 * is checked before showDialog displays the dialog and logs a show trace. The button runs
 * PayCustomViewPresenter and then dismisses; the close icon only dismisses.
 */
package ctrip.android.payv2.view

import android.app.Dialog
import android.content.Context
import android.graphics.Bitmap
import android.view.Display
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import ctrip.android.basebusiness.ui.svg.SVGImageView
import ctrip.android.pay.foundation.init.CtripPayInit
import ctrip.android.pay.foundation.util.PayLogUtil
import ctrip.android.pay.paybase.utils.imageloader.BitmapLoadListener
import ctrip.android.payv2.R
import ctrip.android.payv2.http.model.PayHitDiscountModel
import ctrip.android.payv2.interceptor.IPayInterceptor
import ctrip.android.payv2.presenter.PayCustomViewPresenter
import ctrip.android.payv2.view.fragment.OrdinaryPayFragment
import ctrip.android.payv2.view.sdk.base.CtripPayBaseActivity
import ctrip.foundation.FoundationContextHolder

/**
 * If context is null, create builds nothing, and every later call on the dialog does nothing
 * because payDialog stays null.
 */
class PayCustomViewDialog(val context: Context?, var payData: IPayInterceptor.Data) : View.OnClickListener {
    /**
     * Stays null until create succeeds; every show and dismiss goes through a safe call on it.
     */
    private var payDialog: Dialog? = null
    var close: SVGImageView? = null
    /**
     * The promotion image is loaded into this view. initView sets it, so create must run before
     * loadImage, which is the order init uses.
     */
    var contentView: SVGImageView? = null


    init {
        create()
        loadImage()
    }


    /**
     * Shows the dialog directly, skipping the fragment-stack and activity checks used when the
     * image loads.
     */
    fun show() {
        payDialog?.let { it.show() }
    }


    private fun create() {
        // The safe cast gives null for a null context, which skips the whole build.
        val inflater = context?.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as? LayoutInflater
        inflater?.let {
            payDialog = Dialog(context!!, R.style.CtripAlertDialogStyle)
            val view = inflater.inflate(R.layout.payv2_custom_view_dialog_layout, null)
            initView(view)
            payDialog?.addContentView(view, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
            payDialog?.setContentView(view)
            payDialog?.setCanceledOnTouchOutside(false)
            setDialogSize(payDialog)
            // Consume the back key so the dialog can't be dismissed with it
            payDialog?.setOnKeyListener { _, i, _ -> 4 == i }
        }
    }

    private fun loadImage(){
        // Any null link in this chain passes a null url to the loader.
        val cardDiscount = payData.paymentCacheBean?.discountCacheModel?.cardHitDiscount
        val url  = cardDiscount?.url
        // If no image loader is configured, nothing loads and this path never shows the dialog.
        var imageLoader = CtripPayInit.INSTANCE.imageLoader
        imageLoader?.loadBitmap(url,contentView,object:BitmapLoadListener{
            override fun onLoadingComplete(url: String?, image: ImageView?, loadedImage: Bitmap?) {
                PayLogUtil.payLogDevTrace("o_pay_download_promotionpage_success")
                // A bitmap and a url are both required before the dialog is shown.
                if (loadedImage == null || url == null) {
                    return;
                }

                val fm = payData.fragmentActivity?.supportFragmentManager
                val fragments = fm?.fragments
                fragments?.let {
                    // Show only on top of the pay page, or on top of a dialog covering it
                    if (fragments.size >= 1 && fragments[fragments.size - 1] is OrdinaryPayFragment) {
                        showDialog(cardDiscount)
                    } else if (fragments.size >= 2 && fragments[fragments.size - 1] is DialogFragment && fragments[fragments.size - 2] is OrdinaryPayFragment) {
                        PayLogUtil.payLogDevTrace("o_pay_promotionpage_show_loading")
                        showDialog(cardDiscount)
                    }
                }
            }

            override fun onLoadingFailed(url: String?, image: ImageView?) {
                PayLogUtil.logDevTrace("o_pay_download_promotionpage_fail", PayLogUtil.getTraceExt(payData.paymentCacheBean?.orderInfoModel?.payOrderCommModel))
                if (url != image?.getTag()) {
                    return
                }
            }

        })
    }

    /**
     * Nothing is shown or logged unless the current activity is a CtripPayBaseActivity.
     */
    private  fun showDialog(cardDiscount: PayHitDiscountModel?) {
        val activity = FoundationContextHolder.getCurrentActivity()
        if (activity is CtripPayBaseActivity) {
            payDialog?.let {
                it.show()
            }
            val map = getLogMap()
            // If the map is null, the trace is still logged but without promotionId; a null
            // promotionId is written as the text "null".
            if (map != null) {
                map["promotionId"] = "${cardDiscount?.payDiscountInfo?.promotionId}"
            }
            PayLogUtil.logTrace("c_pay_promotionpage_show",map)
        }
    }

    /**
     * The close icon and the button both route their clicks to this class's onClick.
     */
    private fun initView(view : View?){
        close = view?.findViewById(R.id.payv2_custom_view_close_svg)
        close?.setOnClickListener(this)
        view?.findViewById<TextView>(R.id.payv2_custom_view_button)?.setOnClickListener(this)
        contentView = view?.findViewById(R.id.payv2_custom_view_content)
    }

    private fun setDialogSize(mDialog: Dialog?) {
        if (null != mDialog) {
            // Any exception while reading the display is printed, and the window keeps its default
            // width.
            try {
                val window = mDialog.window
                if (null != window) {
                    val d: Display = FoundationContextHolder.getCurrentActivity().windowManager.defaultDisplay
                    val p = window.attributes
                    // The width is 80% of the current activity's display width; for example, 1080
                    // px gives 864.
                    p.width = (d.width * 0.8).toInt()
                    window.attributes = p
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.payv2_custom_view_close_svg -> {
                payDialog?.dismiss()
                PayLogUtil.logTrace("c_pay_promotionpage_close",getLogMap())
            }
            R.id.payv2_custom_view_button -> {
                // A new presenter is built from payData on each click, and it runs before the
                // dialog closes.
                PayCustomViewPresenter(payData).setDiscountOrRecommend()
                payDialog?.dismiss()
                PayLogUtil.logTrace("c_pay_promotionpage_continue",getLogMap())
            }
        }
    }

    /**
     * The safe cast returns null if the trace map is not a HashMap; its type arguments are not
     * checked at runtime.
     */
    fun getLogMap(): HashMap<String, Any>? {
        return PayLogUtil.getTraceExt(payData.paymentCacheBean?.orderInfoModel?.payOrderCommModel) as? HashMap<String, Any>
    }
}
