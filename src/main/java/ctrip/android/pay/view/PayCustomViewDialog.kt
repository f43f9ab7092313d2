/*
 * Builds a promotion dialog for a card discount hit and shows it only once its promotion image has
 * loaded. Construction inflates the layout into a Dialog, wires the views and clicks, and picks
 * layout variant A or B from an AB test; it then starts the image load. Through that callback the
 * dialog appears only if the load ends within 3 seconds of construction, the fragment stack still
 * shows the ordinary pay page, and the current activity is a CtripPayBaseActivity. Both action
 * buttons apply the presenter's discount or recommendation and then dismiss. The close icon only
 * dismisses. Each found, show, close and continue step is traced with order data plus the
 * promotionId.
 */
package ctrip.android.pay.view

import android.app.Dialog
import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.fragment.app.DialogFragment

import ctrip.android.basebusiness.ui.svg.SVGImageView
import ctrip.android.pay.R
import ctrip.android.pay.business.utils.CardIconUtil
import ctrip.android.pay.business.utils.LocalCardMapping
import ctrip.android.pay.business.utils.PayABTest
import ctrip.android.pay.foundation.init.CtripPayInit
import ctrip.android.pay.foundation.util.PayLogUtil
import ctrip.android.pay.http.model.PayHitDiscountModel
import ctrip.android.pay.interceptor.IPayInterceptor
import ctrip.android.pay.paybase.utils.imageloader.BitmapLoadListener
import ctrip.android.pay.presenter.PayCustomViewPresenter
import ctrip.android.pay.view.fragment.OrdinaryPayFragment
import ctrip.android.pay.view.sdk.base.CtripPayBaseActivity
import ctrip.foundation.FoundationContextHolder

class PayCustomViewDialog(val context: Context?, var payData: IPayInterceptor.Data) : View.OnClickListener {
    private var payDialog: Dialog? = null
    var contentView: SVGImageView? = null
    var bankViewGroup: LinearLayout? = null
    var bankIcon: SVGImageView? = null
    var bankTitle: TextView? = null
    var buttonUse: TextView? = null
    var close: SVGImageView? = null
    var buttonSpace: TextView? = null
    var styleBViewGroup: LinearLayout? = null
    /**
     * Set at construction. showDialog measures image load time against it.
     */
    val startCurrentTime: Long = System.currentTimeMillis()
    fun show() {
        payDialog?.show()
    }

    init {
        // create runs first so that initView has already found contentView, the image target used
        // by loadImage.
        create()
        loadImage()
    }

    private fun create() {
        if (context == null) {
            return
        }
        // getSystemService returns an untyped value, and the check below smart-casts it. Returning
        // early leaves payDialog null, so show and showDialog then do nothing.
        var inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)
        if (inflater == null || inflater !is LayoutInflater) {
            return
        }
        payDialog = Dialog(context, R.style.CtripAlertDialogStyle)
        val contentView = inflater.inflate(R.layout.payv2_custom_view_dialog_layout, null)
        initView(contentView)
        payDialog?.addContentView(contentView, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        payDialog?.setContentView(contentView)
        payDialog?.setCanceledOnTouchOutside(false)
        setDialogSize(payDialog)
        // Back presses are consumed. With outside touches disabled, the user can leave only
        // through the close icon or a button.
        payDialog?.setOnKeyListener { _, keyCode, event ->
            if (KeyEvent.KEYCODE_BACK == keyCode) {
                return@setOnKeyListener true
            } else {
                return@setOnKeyListener false
            }
        }

        //B方案：隐藏原按钮，展示推荐银行卡区域
        if (PayABTest.isHitDisountBankNameB()) {
            // Variant B hides the plain button and shows the recommended card area, which
            // setStyleBView fills. Variant A does the reverse.
            buttonSpace?.visibility = View.GONE
            styleBViewGroup?.visibility = View.VISIBLE
            setStyleBView()
        } else {
            buttonSpace?.visibility = View.VISIBLE
            styleBViewGroup?.visibility = View.GONE
        }
    }

    private fun setStyleBView() {
        //拿到最优的推荐
        val model = payData?.paymentCacheBean?.discountCacheModel?.cardHitDiscount
        //准备拿到最优折扣卡
        val recommendCard = PayCustomViewPresenter(payData).findSuggestedCardWithDiscount()
        val cardInfo = recommendCard?.bankCardInfo
        val cardName = cardInfo?.name
        if (TextUtils.isEmpty(cardName)) {
            bankViewGroup?.visibility = View.GONE
        } else {
            bankViewGroup?.visibility = View.VISIBLE
            val bankCode = cardInfo?.bankCode
            bankCardIcon(bankCode)
            val tagCardName = payData?.paymentCacheBean?.getStringFromTextList("31000101-HitDisount-card-name")
            if (!TextUtils.isEmpty(tagCardName)) {
                // The template's {0} is replaced by the card name. For example, "Pay with {0}" and
                // "X Bank" give "Pay with X Bank". cardName cannot be null here because the empty
                // check passed.
                val resultCardName = tagCardName?.replace("{0}", cardName!!)
                bankTitle?.text = resultCardName
            } else {
                // Fallback when no template is configured: the card name followed by 支付.
                bankTitle?.text = "${cardName}支付"
            }
        }
        // The layout's default button text stays unless a non-empty text is configured.
        val tagBtn = payData?.paymentCacheBean?.getStringFromTextList("31000101-HitDisount-use-btn")
        if (!TextUtils.isEmpty(tagBtn)) {
            buttonUse?.text = tagBtn
        }
    }
    //B方案银行卡LOGO展示
    private fun bankCardIcon(bankCode: String?) {
        // -1 means no local logo mapping, so the logo is fetched remotely from the base path in
        // text entry 31000101-34.
        val payLogo = LocalCardMapping.findLogoResId(bankCode)
        if (payLogo == -1) {
            setBankLogoUrl(payData?.paymentCacheBean?.getStringFromTextList("31000101-34"), bankCode)
        } else {
            if (LocalCardMapping.isSVG(payLogo)) {
                // Local SVG logos are tinted with the bank color from CardIconUtil. Other local
                // logos are set as drawables.
                setPayTypeLogoSvg(payLogo, CardIconUtil.getBankLogoSvgColor(payLogo, context), true)
            } else {
                setBankLogo(payLogo, null)
            }
        }
    }
    /**
     * 普卡 银行 svg logo
     */
    private fun setPayTypeLogoSvg(svgResId: Int, colorId: Int, isBank: Boolean) {
        bankIcon?.visibility = View.VISIBLE
        // When isBank is true, colorId is used directly as a color value. Otherwise it is treated
        // as a color resource and resolved first. This class passes only true.
        if (isBank) {
            bankIcon?.setSvgPaintColor(colorId)
        } else if (context != null) {
            bankIcon?.setSvgPaintColor(context.getResources().getColor(colorId))
        }
        bankIcon?.setSvgSrc(svgResId, context)
    }
    private fun setBankLogoUrl(bankIconPath: String?, bankID: String?) {
        // Plain concatenation, so the URL is the base path, then pay_ico_bank_, then the code,
        // then .png. A null base or code becomes the text "null".
        val url = bankIconPath + "pay_ico_bank_" + bankID + ".png"
        CtripPayInit.getImageLoader()?.loadBitmap(url, bankIcon, object : BitmapLoadListener {
            override fun onLoadingFailed(imageUrl: String?, view: ImageView?) {
                setBankLogo(R.drawable.pay_ico_bank_default, null)
            }

            override fun onLoadingComplete(imageUrl: String?, view: ImageView?, bitmap: Bitmap?) {
                // The default icon id only applies if the bitmap is null, because setBankLogo
                // prefers the bitmap.
                setBankLogo(R.drawable.pay_ico_bank_default, bitmap)
            }
        })
    }
    fun setBankLogo(logoResourceId: Int, bitmap: Bitmap?) {
        val resources = context?.resources
        // A loaded bitmap wins. Otherwise the Elvis falls back to the resource drawable.
        val drawable = if (bitmap == null) {
            null
        } else {
            BitmapDrawable(resources, bitmap)
        } ?: resources?.getDrawable(logoResourceId)
        bankIcon?.setImageDrawable(drawable as Drawable)
    }

    private fun loadImage() {
        var cardHitDiscount = payData?.paymentCacheBean?.discountCacheModel?.cardHitDiscount
        var url = cardHitDiscount?.url

        // The map is null when the trace data is not a HashMap. The trace is then sent without
        // promotionId.
        var map : HashMap<String, Any>? = getLogMap()
        if (map != null){
            // A missing promotionId becomes the string "null".
            map["promotionId"] = cardHitDiscount?.payDiscountInfo?.promotionId.toString()
        }
        // Traced before the image loads, whether or not the dialog is later shown.
        PayLogUtil.logTrace("c_pay_hit_discount_found",map)
        CtripPayInit.getImageLoader()?.loadBitmap(url, contentView, object : BitmapLoadListener {
            override fun onLoadingComplete(imageUrl: String?, view: ImageView?, bitmap: Bitmap?) {
                PayLogUtil.payLogDevTrace("o_pay_download_promotionpage_success");
                // A null bitmap or URL ends here, and the dialog is never shown.
                if (bitmap == null || imageUrl == null) {
                    return
                }
                var fragment = payData?.fragmentActivity?.supportFragmentManager?.fragments
                if (fragment != null) {
                    // Shown when the top fragment is OrdinaryPayFragment. It is also shown when a
                    // DialogFragment (the loading view) sits directly above it. Any other top
                    // fragment, or an empty list, shows nothing.
                    if (fragment!!.size >= 1 && fragment.get(fragment!!.size - 1) is OrdinaryPayFragment) {
                        showDialog(cardHitDiscount)
                    } else if (fragment!!.size >= 2 && fragment.get(fragment!!.size - 1) is DialogFragment
                        && fragment.get(fragment!!.size - 2) is OrdinaryPayFragment
                    ) {//有loading
                        PayLogUtil.payLogDevTrace("o_pay_promotionpage_show_loading");
                        showDialog(cardHitDiscount)
                    }
                }
            }

            override fun onLoadingFailed(imageUrl: String?, view: ImageView?) {
                var payOrderCommModel = payData?.paymentCacheBean?.orderInfoModel?.payOrderCommModel
                PayLogUtil.logDevTrace("o_pay_download_promotionpage_fail", PayLogUtil.getTraceExt(payOrderCommModel))
                if (imageUrl != view?.tag) {
                    return
                }
            }
        })
    }

    private fun showDialog(cardDiscount: PayHitDiscountModel?) {
        // An image that completes, say, 3500 ms after construction is dropped.
        if (System.currentTimeMillis()-startCurrentTime>3000){//图片加载超过3s，丢弃
            return
        }
        // The dialog is shown only while a pay activity is in front. The show trace is sent only
        // then.
        if (FoundationContextHolder.getCurrentActivity() is CtripPayBaseActivity) {
            payDialog?.show()
            var map = getLogMap()
            if (map != null){
                map["promotionId"] = cardDiscount?.payDiscountInfo?.promotionId.toString()
            }
            PayLogUtil.logTrace("c_pay_promotionpage_show",map)
        }
    }

    private fun initView(contentView: View?) {
        close = contentView?.findViewById(R.id.payv2_custom_view_close_svg)
        close?.setOnClickListener(this)
        buttonSpace = contentView?.findViewById(R.id.payv2_custom_view_button)
        buttonSpace?.setOnClickListener(this)
        // This class field is the promotion image view, distinct from the inflated root passed in.
        this.contentView = contentView?.findViewById(R.id.payv2_custom_view_content)

        //style b的控件
        styleBViewGroup = contentView?.findViewById(R.id.payv2_custom_view_container_style_b)
        bankViewGroup = contentView?.findViewById(R.id.payv2_custom_view_bank_title_container)
        bankIcon = contentView?.findViewById(R.id.payv2_custom_view_bank_icon)
        bankTitle = contentView?.findViewById(R.id.payv2_custom_view_bank_detail)
        buttonUse = contentView?.findViewById(R.id.payv2_custom_view_button_use)
        // buttonUse shares the click handler with buttonSpace.
        buttonUse?.setOnClickListener(this)
    }

    private fun setDialogSize(mDialog: Dialog?) {
        try {
            val window = mDialog?.window;
            if (window != null) {
                // Width is 80% of the current activity's screen width, for example 1080 px giving
                // 864. Any exception, such as no current activity, keeps the default size.
                val d = FoundationContextHolder.getCurrentActivity().getWindowManager().getDefaultDisplay(); //为获取屏幕宽、高
                val p = window.getAttributes(); //获取对话框当前的参数值
                p.width = ((d.getWidth() * 0.8)).toInt(); //宽度设置为屏幕的0.8
                window.setAttributes(p);
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    override fun onClick(v: View?) {
        val id = v?.id
        if (id == R.id.payv2_custom_view_close_svg) {
            //点击关闭按钮
            payDialog?.dismiss()
            PayLogUtil.logTrace("c_pay_promotionpage_close",getLogMap())
        } else if ((id == R.id.payv2_custom_view_button)||(id == R.id.payv2_custom_view_button_use)) {
            //两个按钮行为一致
            PayCustomViewPresenter(payData).setDiscountOrRecommend()
            payDialog?.dismiss()
            PayLogUtil.logTrace("c_pay_promotionpage_continue",getLogMap())
        }
    }
    fun getLogMap():HashMap<String, Any>?{
        var payOrderCommModel = payData?.paymentCacheBean?.orderInfoModel?.payOrderCommModel
        var map = PayLogUtil.getTraceExt(payOrderCommModel)
        // Only a java.util.HashMap is returned, through an unchecked cast. Any other result yields
        // null, and callers then skip adding promotionId.
        if (map is java.util.HashMap<*, *>){
            return map as HashMap<String, Any>?
        }
        return null
    }

}
