/*
 * Builds and drives a points-deduction row on a payment page: initView inflates the layout, wires
 * the rule icon and the check icon, fills the title and amount from the cached point info, then
 * adds a promotion tag and member styling. switchChecked is the shared state; taps, openCtripPoint
 * and giveUpDeduction all change it, setSwitch repaints the check icon and copies the flag into
 * payTripPointInfo.isTripPointOpen, and the presenter rewrites the amount and title text. Member
 * styling is applied only after both the tag image and the background bitmap have loaded. initView
 * must run before any other method, because rootView and presenter are lateinit and are first set
 * there.
 */
package ctrip.android.payv2.view.viewholder

import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import ctrip.android.basebusiness.ui.svg.SVGImageView
import ctrip.android.pay.business.bankcard.viewholder.IPayBaseViewHolder
import ctrip.android.pay.business.utils.ImageUtils
import ctrip.android.pay.business.utils.PayABTest
import ctrip.android.pay.foundation.init.CtripPayInit
import ctrip.android.pay.foundation.util.PayAmountUtils
import ctrip.android.pay.foundation.util.PayLogUtil
import ctrip.android.pay.foundation.util.PayResourcesUtil
import ctrip.android.pay.foundation.util.ViewUtil
import ctrip.android.pay.foundation.util.Views
import ctrip.android.pay.paybase.utils.imageloader.BitmapLoadListener
import ctrip.android.pay.paybase.utils.imageloader.DrawableLoadListener
import ctrip.android.payv2.R
import ctrip.android.payv2.installment.presenter.PayCtripPointPresenter
import ctrip.android.payv2.interceptor.IPayInterceptor
import ctrip.android.payv2.view.iview.IPayCtripView
import ctrip.android.payv2.view.sdk.ordinarypay.OrdinaryPayUtil
import ctrip.android.payv2.view.utils.GiftCardUtil
import ctrip.foundation.FoundationContextHolder

import org.json.JSONException
import org.json.JSONObject

class PayCtripPointViewHolder(val payData: IPayInterceptor.Data?) : IPayBaseViewHolder,
    IPayCtripView, View.OnClickListener {
    private var svgImage: SVGImageView? = null
    lateinit var rootView: View
    /**
     * Set in initData from infoModelV2.deductionAmount after conversion by
     * PayAmountUtils.formatY2F.
     */
    var deductionAmount: Long? = null
    lateinit var presenter: PayCtripPointPresenter
    private var topView: View? = null
    private var ruleIcon: SVGImageView? = null
    private var tvAmount: TextView? = null
    private var tvTitle: TextView? = null
    private var tvMainTitle: TextView? = null
    /**
     * Starts false; initData sets it from infoModelV2.status, and every toggle path then calls
     * setSwitch so the icon and the cached isTripPointOpen follow it.
     */
    private var switchChecked = false
    /**
     * Logs the click, then opens the description page with deductionRule as its content; the
     * listener passed last has an empty body, so that callback does nothing.
     */
    private val mRuleClickListener = View.OnClickListener {

        PayLogUtil.logTrace("c_pay_ctrippoint_detail_click", getLogMap())

        OrdinaryPayUtil.goToDescriptionFragment(
                payData?.paymentCacheBean, payData?.fragmentActivity,
                "携程积分抵扣说明", payData?.paymentCacheBean?.payTripPointInfo?.infoModelV2?.deductionRule, false,
                View.OnClickListener {
                })
    }
    /**
     * Handles taps on the check icon. If PayABTest.isTripPointDialogVersionB() returns false and
     * the switch is on, the flag is left unchanged and presenter.showCloseAlert() runs instead.
     * Otherwise the flag flips: turning on repaints and opens the full-pay view, turning off has
     * the presenter recompute the texts and then repaints. The trace key follows the new state,
     * and the bubble is hidden on both paths.
     */
    private val rightListenerHandler = View.OnClickListener {
        // Runs on every tap, including taps that only show the close alert.
        payData?.paymentCacheBean?.cardViewPageModel?.bankCardPageModel?.referenceID = ""
        if (!PayABTest.isTripPointDialogVersionB() && switchChecked) {
            presenter.showCloseAlert()
        } else {
            switchChecked = !switchChecked
            if (switchChecked) {
                setSwitch()
                userOpenCtripPoint()
            } else {
                loadSwitchData(false)
            }
            PayLogUtil.logTrace(if (switchChecked) "c_pay_ctrippoint_open" else "c_pay_ctrippoint_close", getLogMap())
        }
        bubbleLayout?.visibility = View.GONE
    }
    private var tagImage: SVGImageView? = null
    private var tagImageUrl: String? = null
    private var backgroundColorUrl : String? = null
    private var titleColor: Int? = null
    private var bubbleLayout : LinearLayout? = null
    private var bubbleDesc: TextView? = null
    private var vsTag : ViewStub? = null
    private var fullPayViewHolder : FullPayViewHolder? = null
    /**
     * Nullable flags that both start false; handleImageDisplay needs both to be true, and the tag
     * callback treats null the same as false.
     */
    private var tagImageDownLoadSuccess : Boolean? = false
    private var backgroundDownLoadSuccess: Boolean? = false
    private var backgroundDrawable: Drawable? = null

    /**
     * Order matters: presenter is created before initData calls it, and rootView is inflated
     * before setPayTypeTag and showNewUserToast look up views in it.
     */
    override fun initView(): View {

        PayLogUtil.logTrace("c_pay_ctrippoint_show", getLogMap())

        presenter = PayCtripPointPresenter(
                payData?.paymentCacheBean,
                payData?.fragmentActivity,
                this)
        // Inflated without a parent, so whoever calls getView attaches it.
        rootView = LayoutInflater.from(FoundationContextHolder.context)
                .inflate(R.layout.payv2_ctrip_integral_layout_v2, null)
        topView = rootView.findViewById(R.id.payv2_ctrip_integral_top)
        tvMainTitle = topView?.findViewById(R.id.payv2_tv_integral_maintitle)
        bubbleLayout = rootView.findViewById(R.id.payv2_ctrip_recommend)
        bubbleDesc = rootView.findViewById(R.id.payv2_ctrip_recommend_desc)
        rootView.findViewById<SVGImageView>(R.id.payv2_ctrip_recommend_cancel).setOnClickListener(this)
        tvTitle = topView?.findViewById(R.id.payv2_tv_integral_title)
        ruleIcon = topView?.findViewById(R.id.payv2_integral_rule_icon)
        vsTag = topView?.findViewById(R.id.payv2_type_tag_layout)
        tvAmount = topView?.findViewById(R.id.payv2_tv_integral_amount)
        tagImage = topView?.findViewById(R.id.payv2_integral_member_tag)
        svgImage = topView?.findViewById(R.id.payv2_intergral_check)

        initListener()
        initData()
        setPayTypeTag()
        parseMemberInfo()
        return rootView
    }


    /**
     * Hides the tag first, so it stays hidden when memberInfo is null, empty or not valid JSON.
     * fontColor is optional; without it the title colors are left as they are.
     */
    private fun parseMemberInfo(){
        tagImage?.visibility = View.GONE
        val memberInfo = payData?.paymentCacheBean?.payTripPointInfo?.infoModelV2?.memberInfo
        if(memberInfo.isNullOrEmpty()) return
        try{
            val memberInfoJson = JSONObject(memberInfo)
            tagImageUrl = PayResourcesUtil.getStringFromJson(memberInfoJson,"imgUrl")
            backgroundColorUrl = PayResourcesUtil.getStringFromJson(memberInfoJson,"backgroundColorUrl")
            val fontColor = PayResourcesUtil.getStringFromJson(memberInfoJson,"fontColor")
            if(fontColor != null){
                titleColor = ViewUtil.parseColor(fontColor)
            }
            downLoadMemberInfoImage()
        }catch (e : JSONException){
            PayLogUtil.logDevTrace("o_pay_parse_memberInfo_fail",getLogMap())
            e.printStackTrace()
        }
    }

    /**
     * Called from both load callbacks, so whichever load finishes second applies the background
     * and text color. If either load fails or returns nothing, neither is applied, although a tag
     * image that did load stays shown.
     */
    private fun handleImageDisplay(){
        if(tagImageDownLoadSuccess == true && backgroundDownLoadSuccess == true){
            backgroundDrawable?.let{
                topView?.background = it
            }
            titleColor?.let{
                tvMainTitle?.setTextColor(it)
                tvTitle?.setTextColor(it)
                tvAmount?.setTextColor(it)
            }
        }
    }


    /**
     * Makes the tag visible before loading and hides it again only on failure. When tagImageUrl is
     * null, the tag stays visible with no image and the tag flag stays false, so no styling is
     * applied.
     */
    private fun downLoadMemberInfoImage(){
        tagImage?.visibility = View.VISIBLE

        tagImageUrl?.let{
            ImageUtils.displayImage(it,tagImage,null,object : DrawableLoadListener{
                override fun onLoadingComplete(p0: String?, p1: ImageView?, p2: Drawable?) {
                    p2?.let {
                        p0?.let {
                            p1?.let {
                                // Only the first successful completion sets the drawable and
                                // triggers styling; later completions are ignored.
                                if(tagImageDownLoadSuccess == null || tagImageDownLoadSuccess == false){
                                    tagImageDownLoadSuccess = true
                                    p1.setImageDrawable(p2)
                                    handleImageDisplay()
                                }
                            }
                        }
                    }
                }

                override fun onLoadingFailed(p0: String?, p1: ImageView?) {
                    tagImage?.visibility = View.GONE
                    PayLogUtil.logDevTrace("o_pay_downLoad_point_tagImage_fail",getLogMap())
                }
            })
        }

        backgroundColorUrl?.let{
            // The bitmap is loaded without a target view and wrapped in a BitmapDrawable with the
            // app's resources. A null bitmap returns early and leaves backgroundDownLoadSuccess
            // false.
            CtripPayInit.getImageLoader()?.loadBitmap(it,null, object : BitmapLoadListener{
                override fun onLoadingComplete(p0: String?, p1: ImageView?, p2: Bitmap?) {
                    if(p2 == null){
                        return
                    }
                    backgroundDrawable = BitmapDrawable(FoundationContextHolder.context.resources,p2)
                    backgroundDownLoadSuccess = true
                    handleImageDisplay()
                }
                override fun onLoadingFailed(p0: String?, p1: ImageView?) {
                    PayLogUtil.logDevTrace("o_pay_downLoad_point_backImage_fail",getLogMap())
                }
            })
        }
    }

    /**
     * Inflates the tag only while the id still resolves to a ViewStub. Inflating replaces the
     * stub, so a second call does nothing. With no tagShowModel, the stub is still inflated but
     * left empty.
     */
    fun setPayTypeTag() {
        val tagShowModel = payData?.paymentCacheBean?.payTripPointInfo?.tagShowModel

        val view = rootView.findViewById<View?>(R.id.payv2_type_tag_layout)
        (view as? ViewStub)?.let { stub ->
            val tagViewRoot = stub.inflate() as? ViewGroup

            val tagImage = tagViewRoot?.findViewById<ImageView>(R.id.pay_tag_svg)
            val tagDesc = tagViewRoot?.findViewById<TextView>(R.id.pay_text_tag)
            tagShowModel?.run {
                tagDesc?.text = tagShowModel.text
                val url = tagShowModel.url
                ImageUtils.displayImage(url, tagImage, null, object : DrawableLoadListener {
                    override fun onLoadingFailed(p0: String?, p1: ImageView?) {
                        tagViewRoot?.visibility = View.GONE
                        var payOrderCommModel = payData?.paymentCacheBean?.orderInfoModel?.payOrderCommModel
                        PayLogUtil.logDevTrace("o_pay_download_tagImage_fail", PayLogUtil.getTraceExt(payOrderCommModel))
                        if (p0 != p1?.tag) {
                        }
                    }

                    override fun onLoadingComplete(p0: String?, p1: ImageView?, p2: Drawable?) {
                        // Sizes and sets the image only when the callback URL equals the
                        // ImageView's tag. Width is the measured text width plus 30 and height is
                        // tagDesc's height, with 42 used when it is null or 0 because the view is
                        // not laid out yet. Example: text 120 px and height 0 give 150 x 42.
                        if (p2 != null && p0 != null && p0 == p1?.tag) {
                            val textWidth = Views.measureTextWidth(tagDesc, tagShowModel.text)
                            var textHeight = tagDesc?.height ?: 42
                            if (textHeight == 0) {
                                textHeight = 42
                            }
                            p1.layoutParams = RelativeLayout.LayoutParams(textWidth.toInt() + 30, textHeight)
                            p1.setImageDrawable(p2)
                            PayLogUtil.logTrace("c_pay_ctrippoint_promotion_show", getLogMap())
                        }
                    }
                })
            }
        }
    }

    /**
     * showDeductionAmount reads switchChecked before it is set from status below, so it sees the
     * earlier value (false on a new holder). loadSwitchData(true) then passes the real state to
     * the presenter.
     */
    private fun initData() {
        var payTripPointInfo = payData?.paymentCacheBean?.payTripPointInfo
        var deductionAmount = payTripPointInfo?.infoModelV2?.deductionAmount
        this.deductionAmount = PayAmountUtils.formatY2F(deductionAmount)
        presenter.setMainTitle(tvMainTitle)
        tvTitle?.text = payTripPointInfo?.infoModelV2?.deductionTip
        showDeductionAmount()
        // Only status 1 turns the switch on; any other value or null leaves it off.
        switchChecked = payTripPointInfo?.infoModelV2?.status == 1
        loadSwitchData(true)
        showNewUserToast()
    }

    private fun showNewUserToast(){
        // The Lottie view is inflated into the stub even when no tip text follows.
        val viewStub = rootView.findViewById<ViewStub>(R.id.payv2_gif_iv_load)
        val lottie = CtripPayInit.getLottieViewProvider(FoundationContextHolder.context)?.createLottieView(FoundationContextHolder.context,"ctrip_integral",viewStub)
        lottie?.inflate()
        val text = payData?.paymentCacheBean?.getTextFromTips("112")
        if(text.isNullOrBlank()) return
        // Posted to the check icon's message queue, so the bubble appears after the current layout
        // pass.
        svgImage?.post{
            bubbleDesc?.text = text
            bubbleLayout?.visibility = View.VISIBLE
        }
    }

    /**
     * The presenter updates the texts first; setSwitch then repaints and stores the flag in the
     * cache.
     */
    private fun loadSwitchData(isFirstInit: Boolean) {
        presenter.updataViewData(isFirstInit, switchChecked, tvAmount, tvTitle)
        setSwitch()
    }

    private fun initListener() {
        ruleIcon?.setOnClickListener(mRuleClickListener)
        svgImage?.setOnClickListener(rightListenerHandler)
    }

    /**
     * Forces the switch on without logging or clearing referenceID, unlike the tap path, and hides
     * the bubble.
     */
    fun openCtripPoint() {
        switchChecked = true
        setSwitch()
        userOpenCtripPoint()
        bubbleLayout?.visibility = View.GONE
    }

    /**
     * Does nothing when there is no gift card model. The FullPayViewHolder is created once and
     * reused; its callback refreshes the presenter texts with switchChecked as it is when the
     * callback runs.
     */
    private fun userOpenCtripPoint(){
        GiftCardUtil.getGiftCardModel(payData?.paymentCacheBean)?.let{
            if(fullPayViewHolder == null){
                fullPayViewHolder = FullPayViewHolder(it, payData?.paySubmitPresenter,payData?.fragmentActivity,{presenter.updataViewData(false, switchChecked, tvAmount, tvTitle)}, payData?.paymentCacheBean)
            }
            fullPayViewHolder?.showView()
        }
    }

    override fun refreshView() {

    }

    override fun getView(): View {
        return rootView
    }

    /**
     * Turns the switch off, refreshes the texts and repaints, then logs a close trace.
     */
    override fun giveUpDeduction() {
        switchChecked = false
        loadSwitchData(false)
        PayLogUtil.logTrace("c_pay_ctrippoint_close", getLogMap())
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.payv2_ctrip_recommend_cancel -> {
                bubbleLayout?.visibility = View.GONE
            }
        }
    }

    /**
     * The cached isTripPointOpen is written inside svgImage?.run, so it is updated only when the
     * check icon exists.
     */
    fun setSwitch() {
        svgImage?.run {
            if (switchChecked) {
                this.setSvgPaintColor(PayResourcesUtil.getColor(R.color.pay_color_0086f6))
                this.setSvgSrc(R.raw.payv2_type_item_seleted, context)
            } else {
                this.setSvgPaintColor(PayResourcesUtil.getColor(R.color.pay_color_cccccc))
                this.setSvgSrc(R.raw.payv2_type_item_normal, context)
            }
            var v = payData?.paymentCacheBean?.payTripPointInfo
            v?.isTripPointOpen = switchChecked
        }
    }

    /**
     * The amount is written only when the switch is on; otherwise tvAmount keeps whatever the
     * presenter last set.
     */
    fun showDeductionAmount() {
        if (switchChecked) {
            presenter.setAmountText(tvAmount)
        }
    }

    /**
     * The cast fails if getTraceExt returns a map that is not a HashMap, and the !! throws if it
     * returns null.
     */
    fun getLogMap(): HashMap<String, Any> {
        var model = payData?.paymentCacheBean?.orderInfoModel?.payOrderCommModel
        var extProperty = PayLogUtil.getTraceExt(model) as HashMap<String, Any>?
        return extProperty!!
    }
}
