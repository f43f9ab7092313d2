/*
 * Builds and runs the points-deduction row on the payment page and keeps its on/off state in step
 * with the shared payment cache. initView inflates the layout and finds the child views. It then
 * wires the click listeners, loads the initial state through PayCtripPointPresenter, fills an
 * optional promotion tag and starts optional member styling. The flag switchChecked is the single
 * source of the toggle state. setSwitch draws it and copies it into
 * payTripPointInfo.tripPointOpen, while the presenter fills the amount and title texts.
 * Large-remittance events that arrive through updateView dim the row and force it off.
 */
package ctrip.android.pay.view.viewholder

import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import ctrip.android.basebusiness.ui.svg.SVGImageView
import ctrip.android.pay.R
import ctrip.android.pay.business.bankcard.viewholder.IPayBaseViewHolder
import ctrip.android.pay.business.utils.ImageUtils
import ctrip.android.pay.business.utils.PayABTest
import ctrip.android.pay.foundation.init.CtripPayInit
import ctrip.android.pay.foundation.util.PayAmountUtils
import ctrip.android.pay.foundation.util.PayLogUtil
import ctrip.android.pay.foundation.util.PayResourcesUtil
import ctrip.android.pay.foundation.util.ViewUtil
import ctrip.android.pay.foundation.util.Views
import ctrip.android.pay.installment.presenter.PayCtripPointPresenter
import ctrip.android.pay.interceptor.IPayInterceptor
import ctrip.android.pay.observer.PayDataObserver
import ctrip.android.pay.observer.UpdateSelectPayDataObservable
import ctrip.android.pay.paybase.utils.imageloader.BitmapLoadListener
import ctrip.android.pay.paybase.utils.imageloader.DrawableLoadListener
import ctrip.android.pay.view.iview.IPayCtripView
import ctrip.android.pay.view.sdk.ordinarypay.OrdinaryPayUtil
import ctrip.android.pay.view.utils.GiftCardUtil
import ctrip.android.pay.view.viewmodel.PayInfoModel
import ctrip.foundation.FoundationContextHolder
import java.util.HashMap
import org.json.JSONException
import org.json.JSONObject

/**
 * Acts as the row's view for the presenter and listens for selected-pay-data events; every field
 * depends on the interceptor data passed in.
 */
class PayCtripPointViewHolder(data: IPayInterceptor.Data?) : PayDataObserver(), IPayBaseViewHolder, IPayCtripView {
    /**
     * Both lateinit fields are set only in initView, so setPayTypeTag, initData or getView throw
     * if called before it.
     */
    lateinit var presenter: PayCtripPointPresenter
    lateinit var rootView: View
    private var topView: View? = null
    private var tvMainTitle: TextView? = null
    private var tvSubTitle: TextView? = null
    private var tvTitle: TextView? = null
    private var ruleIcon: SVGImageView? = null
    private var tagImage: SVGImageView? = null
    private var svgImage: SVGImageView? = null
    private var tvAmount: TextView? = null
    private var vsTag :ViewStub?= null

    /**
     * Whether the deduction is on; setSwitch writes this value to the payment cache, so changes
     * must go through setSwitch or loadSwitchData.
     */
    private var switchChecked = false

    /**
     * Set in initData from the deductionAmount string through PayAmountUtils.formatY2F.
     */
    var deductionAmount: Long? = null
    private var fullPayViewHolder: FullPayViewHolder? = null


    val payData: IPayInterceptor.Data? = data

    // 携程积分样式更改项：标签地址 、 背景色地址 、字体色值
    private var tagImageUrl: String? = null
    private var backgroundColorUrl: String? = null
    private var backgroundDrawable: Drawable? = null
    private var titleColor: Int? = null
    /**
     * These are nullable and start false, and handleImageDisplay only acts on an exact true for
     * both.
     */
    private var tagImageDownLoadSuccess: Boolean? = false
    private var backgroundDownLoadSuccess: Boolean? = false

    override fun initView(): View {
        PayLogUtil.logTrace("c_pay_ctrippoint_show", getLogMap());
        // The presenter must exist before initData, which calls it straight away.
        presenter =
            PayCtripPointPresenter(payData?.paymentCacheBean, payData?.fragmentActivity, this)

        rootView =
            LayoutInflater.from(FoundationContextHolder.context)
                .inflate(R.layout.payv2_ctrip_integral_layout_v2, null)
        topView = rootView.findViewById(R.id.payv2_ctrip_integral_top)
        tvMainTitle = topView?.findViewById(R.id.payv2_tv_integral_maintitle) as TextView?
        tvSubTitle = topView?.findViewById(R.id.payv2_tv_integral_subtitle) as TextView?
        tvTitle = topView?.findViewById(R.id.payv2_tv_integral_title) as TextView?
        ruleIcon = topView?.findViewById(R.id.payv2_integral_rule_icon) as SVGImageView?
        vsTag = topView?.findViewById(R.id.payv2_type_tag_layout) as ViewStub?
        tvAmount = topView?.findViewById(R.id.payv2_tv_integral_amount) as TextView?
        tagImage = topView?.findViewById(R.id.payv2_integral_member_tag) as SVGImageView?
        svgImage = topView?.findViewById(R.id.payv2_intergral_check) as SVGImageView?

        initListener()
        initData()
        // Runs after rootView is assigned because it looks up the tag stub from rootView.
        setPayTypeTag()
        parseMemberInfo()

        return rootView
    }

    private fun parseMemberInfo() {
        // The member tag stays hidden unless member info parses and a tag URL is present.
        tagImage?.visibility = View.GONE
        if (payData?.paymentCacheBean?.payTripPointInfo?.infoModelV2?.memberInfo.isNullOrEmpty()){
            return
        }
        var memberInfoObject: JSONObject? = null
        try {
            // Malformed JSON is caught below and only logged, so the row keeps its default look.
            memberInfoObject = JSONObject(payData?.paymentCacheBean?.payTripPointInfo?.infoModelV2?.memberInfo)
            tagImageUrl = PayResourcesUtil.getStringFromJson(memberInfoObject, "imgUrl")
            backgroundColorUrl = PayResourcesUtil.getStringFromJson(memberInfoObject, "backgroundColorUrl")
            val textColor = PayResourcesUtil.getStringFromJson(memberInfoObject, "fontColor")
            // The text colour is only set when fontColor exists; without it, only the background
            // can change.
            if (textColor != null) {
                titleColor = ViewUtil.parseColor(textColor)
            }

            downLoadMemberInfoImage()
        } catch (e: JSONException) {
            PayLogUtil.logDevTrace("o_pay_parse_memberInfo_fail", getLogMap())
            e.printStackTrace()
        }
    }

    /**
     * Called from both load callbacks, so styling is applied once the second load succeeds. If
     * either load fails or is never started, the default background and colours stay.
     */
    private fun handleImageDisplay() {
        if (tagImageDownLoadSuccess == true && backgroundDownLoadSuccess == true) {
            if (backgroundDrawable != null) {
                topView?.background = backgroundDrawable!!
            }

            if (titleColor != null) {
                tvMainTitle?.setTextColor(titleColor!!)
                tvTitle?.setTextColor(titleColor!!)
                tvAmount?.setTextColor(titleColor!!)
            }
        }
    }

    /**
     * The tag is made visible before loading and is hidden again only if the tag load fails.
     */
    private fun downLoadMemberInfoImage() {
        tagImage?.visibility = View.VISIBLE
        tagImageUrl?.let {
            ImageUtils.displayImage(it, tagImage, null, object :
                DrawableLoadListener {
                override fun onLoadingComplete(imageUri: String?, view: ImageView?, loadedImage: Drawable?) {
                    if (loadedImage != null && imageUri != null && view != null) {
                        // Makes sure a repeated completion callback applies the drawable and the
                        // styling only once.
                        if (tagImageDownLoadSuccess != true) {
                            tagImageDownLoadSuccess = true
                            view.setImageDrawable(loadedImage)
                            handleImageDisplay()
                        }
                    }
                }

                override fun onLoadingFailed(imageUri: String?, view: ImageView?) {
                    tagImage?.visibility = View.GONE
                    PayLogUtil.logDevTrace("o_pay_downLoad_point_tagImage_fail", getLogMap())
                }
            })
        }

        backgroundColorUrl?.let {
            // Without an image loader the background is never fetched, so
            // backgroundDownLoadSuccess stays false and handleImageDisplay never applies the
            // styling.
            if (CtripPayInit.imageLoader != null) {
                CtripPayInit.imageLoader?.loadBitmap(it,
                    null, object : BitmapLoadListener {
                    override fun onLoadingComplete(imageUri: String?, view: ImageView?, loadedImage: Bitmap?) {
                        if (loadedImage == null) {
                            return
                        }
                        backgroundDrawable = BitmapDrawable(FoundationContextHolder.context.resources, loadedImage)
                        backgroundDownLoadSuccess = true
                        handleImageDisplay()

                    }

                    override fun onLoadingFailed(imageUri: String?, view: ImageView?) {
                        PayLogUtil.logDevTrace("o_pay_downLoad_point_backImage_fail", getLogMap())
                    }

                })
            }
        }
    }



    fun setPayTypeTag() {
        val tagModel = payData?.paymentCacheBean?.payTripPointInfo?.tagShowModel
        // After inflate the stub has left the hierarchy, so a later call finds no ViewStub and
        // returns, and the stub is inflated at most once.
        val vsStub = rootView.findViewById(R.id.payv2_type_tag_layout) as? ViewStub ?: return
        // The stub is inflated before tagModel is checked, so the container exists even when there
        // is no tag model.
        val tagViewRoot = vsStub.inflate() as? ViewGroup
        val tagSvg = tagViewRoot?.findViewById(R.id.pay_tag_svg) as? ImageView
        val tagDesc = tagViewRoot?.findViewById(R.id.pay_text_tag) as? TextView

        tagModel?.let { model ->
            tagDesc?.text = model.text
            ImageUtils.displayImage(model.url, tagSvg, null, object : DrawableLoadListener {
                override fun onLoadingComplete(imageUri: String?, view: ImageView?, loadedImage: Drawable?) {
                    // A view whose tag does not equal the loaded URI is left unchanged.
                    if (loadedImage != null && imageUri != null && imageUri == view?.tag) {
                        val padding = 30
                        val textWidth = Views.measureTextWidth(tagDesc, model.text)
                        // The height falls back to 42 when tagDesc is null or not laid out yet
                        // (height 0). For example, a text width of 80 gives an image size of 110
                        // by 42.
                        var textHeight = tagDesc?.height ?: 42
                        if (textHeight == 0) {
                            textHeight = 42
                        }
                        val linearParams = RelativeLayout.LayoutParams(textWidth!!.toInt() + padding, textHeight)
                        view?.layoutParams = linearParams
                        view?.setImageDrawable(loadedImage)
                        PayLogUtil.logTrace("c_pay_ctrippoint_promotion_show", getLogMap())
                    }
                }

                override fun onLoadingFailed(imageUri: String?, view: ImageView?) {
                    // A failed load hides the whole tag container, text included.
                    tagViewRoot?.visibility = View.GONE
                    PayLogUtil.logDevTrace("o_pay_download_tagImage_fail", PayLogUtil.getTraceExt(payData?.paymentCacheBean?.orderInfoModel?.payOrderCommModel))
                    if (imageUri == view?.tag) {
                    }
                }
            })
        }
    }

    private fun initData() {
        // 金额格式化
        val infoModel = payData?.paymentCacheBean?.payTripPointInfo
        val deductionAmountStr = infoModel?.infoModelV2?.deductionAmount
        // Computed even when the deduction starts off.
        deductionAmount = PayAmountUtils.formatY2F(deductionAmountStr)

        presenter.setMainTitle(tvMainTitle)
        tvTitle?.text = infoModel?.infoModelV2?.deductionTip
        // switchChecked is still false here, so this sets no amount; loadSwitchData below passes
        // the real state to the presenter.
        showDeductionAmount()
        switchChecked = infoModel?.infoModelV2?.status == 1
        loadSwitchData(true)

        // 处理与大额汇款选中的逻辑
        val defaultPayInfo = payData?.paymentCacheBean?.defaultPayInfo
        // When the default pay type matches this value, the row starts in the same disabled state
        // as on a LARGE_REMITTANCE_OPEN event.
        if (defaultPayInfo?.selectPayType == 536870912) {
            dealLargeRemittanceOpenState()
        }
    }

    /**
     * The presenter updates the amount and title for the given state, and then the icon and cache
     * flag are refreshed.
     */
    private fun loadSwitchData(isFirstInit:Boolean = false) {
        presenter.updataViewData(isFirstInit, switchChecked, tvAmount, tvTitle)
        setSwitch()
    }

    private fun initListener() {
        ruleIcon?.setOnClickListener(mRuleClickListener)
        svgImage?.setOnClickListener(rightListenerHandler)
    }

    /**
     * Turns the deduction on without the A/B check in the click handler, and also starts the
     * gift-card full-pay flow.
     */
    fun openCtripPoint() {
        switchChecked = true
        setSwitch()
        userOpenCtripPoint()
    }

    private fun userOpenCtripPoint() {
        val giftCardModel = GiftCardUtil.getGiftCardModel(payData?.paymentCacheBean)
        // Without a gift-card model, turning on only changes the icon and the cache flag.
        if (giftCardModel != null) {
            // The holder is built once and reused; its callback runs the presenter update again
            // with whatever switchChecked is at that time.
            if (fullPayViewHolder == null) {
                fullPayViewHolder =
                    FullPayViewHolder(giftCardModel, payData?.paySubmitPresenter, payData?.fragmentActivity, {
                        presenter.updataViewData(false, switchChecked, tvAmount, tvTitle)
                    },payData?.paymentCacheBean)
            }
            fullPayViewHolder?.showView()
        }
    }

    /**
     * By default the title and rule come from infoModelV2. When the text list has the rule-page
     * JSON, title, tips and rule are all replaced, and optString gives an empty string for a
     * missing key.
     */
    private val mRuleClickListener = View.OnClickListener {
        PayLogUtil.logTrace("c_pay_ctrippoint_detail_click", getLogMap());
        val tipsJsonObj = getTipsJsonObj()
        var title = "携程积分抵扣说明"
        var tips = ""
        var ruleDesc = payData?.paymentCacheBean?.payTripPointInfo?.infoModelV2?.deductionRule
        tipsJsonObj?.let {
            title = it.optString("title")
            tips = it.optString("tips")
            ruleDesc = it.optString("ruleDesc")
        }
        OrdinaryPayUtil.goToDescriptionFragment(payData?.paymentCacheBean, payData?.fragmentActivity, title, tips, ruleDesc, false, {})

    }

    private val rightListenerHandler = View.OnClickListener {
        // 清空场景ABTest Id
        val bankCardPageModel = payData?.paymentCacheBean?.cardViewPageModel?.bankCardPageModel
        bankCardPageModel?.referenceID = ""
        // Turning on, or turning off under version B, flips the state directly; turning off under
        // the other version shows a confirm alert instead.
        if (PayABTest.isTripPointDialogVersionB() || !switchChecked){
            switchChecked = !switchChecked
            if (!switchChecked) {
                // Turning off goes through the presenter so the amount and title texts are reset.
                // Turning on only redraws the switch and then starts the gift-card flow.
                loadSwitchData()
            } else {
                setSwitch()
                userOpenCtripPoint()
            }
            PayLogUtil.logTrace(if (switchChecked) "c_pay_ctrippoint_open" else "c_pay_ctrippoint_close", getLogMap())
        }
        else {
            presenter.showCloseAlert()
        }
    }

    /**
     * The view callback that turns the deduction off and reloads the texts, used as the confirmed
     * way to close the deduction.
     */
    override fun giveUpDeduction() {
        switchChecked = false
        loadSwitchData()
        PayLogUtil.logTrace("c_pay_ctrippoint_close", getLogMap());
    }

    override fun getView(): View = rootView

    override fun refreshView() {
    }

    fun setSwitch() {
        // The cache flag is written inside apply, so it is not updated when svgImage is null.
        svgImage?.apply {
            if (switchChecked) {
                setSvgPaintColor(PayResourcesUtil.getColor(R.color.pay_color_0086f6))
                setSvgSrc(R.raw.payv2_type_item_seleted, context)
            } else {
                setSvgPaintColor(PayResourcesUtil.getColor(R.color.pay_color_cccccc))
                setSvgSrc(R.raw.payv2_type_item_normal, context)
            }
            payData?.paymentCacheBean?.payTripPointInfo?.tripPointOpen = switchChecked
        }
    }

    fun showDeductionAmount() {
        // Only sets the amount text while the deduction is on.
        if (switchChecked)
            presenter.setAmountText(tvAmount)
    }


    private fun getTipsJsonObj(): JSONObject? {
        val nopassword31000101DeductionRulePage = payData?.paymentCacheBean?.getStringFromTextList("31000101-deductionRule-page")
        var tipsJsonObject: JSONObject? = null
        // A non-empty string is parsed as JSON, and a JSONException reaches the caller here.
        if (!TextUtils.isEmpty(nopassword31000101DeductionRulePage)) {
            tipsJsonObject = JSONObject(nopassword31000101DeductionRulePage)
        }
        return tipsJsonObject
    }

    fun getLogMap(): HashMap<String, Any> {
        // The cast assumes getTraceExt returns a HashMap; any other map type throws
        // ClassCastException.
        return PayLogUtil.getTraceExt(payData?.paymentCacheBean?.orderInfoModel?.payOrderCommModel) as HashMap<String, Any>
    }

    /**
     * Only the two large-remittance events are handled, and all other events are ignored.
     */
    override fun updateView(o: UpdateSelectPayDataObservable?, payInfoModel: PayInfoModel?) {
        if (o?.event == "LARGE_REMITTANCE_OPEN") {
            dealLargeRemittanceOpenState()
        } else if (o?.event == "LARGE_REMITTANCE_CLOSE") {
            dealLargeRemittanceCloseState()
        }
    }

    private fun dealLargeRemittanceOpenState() {
        // Turns the deduction off first so the cache flag and texts read as off before the row is
        // disabled.
        if (switchChecked) {
            switchChecked = false
            loadSwitchData(true)
        }

        topView?.alpha = 0.5f
        topView?.isEnabled = false
        topView?.isClickable = false
        tvSubTitle?.visibility = View.VISIBLE
        svgImage?.visibility = View.GONE
        ruleIcon?.visibility = View.GONE
        // The subtitle is filled by formatting the conflict string with the large-remittance name.
        tvSubTitle?.text = String.format(PayResourcesUtil.getString(R.string.payV2_large_remittance_otherpaytype_conflict_tips), payData?.paymentCacheBean?.largeRemittanceModel?.name)

        tvTitle?.visibility = View.GONE
    }

    /**
     * Brings back visibility and enablement only; the switch stays off until the user turns it on
     * again.
     */
    private fun dealLargeRemittanceCloseState() {
        topView?.alpha = 1f
        topView?.isEnabled = true
        topView?.isClickable = true
        tvSubTitle?.visibility = View.GONE
        svgImage?.visibility = View.VISIBLE
        ruleIcon?.visibility = View.VISIBLE
        tvTitle?.visibility = View.VISIBLE
    }
}
