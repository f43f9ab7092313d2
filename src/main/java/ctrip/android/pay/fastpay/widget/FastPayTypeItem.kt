/*
 * Renders one payment option row in the fast-pay list, from a FastPayWayProvider: its name,
 * description, icon, tags, discount labels, the right-side selection icon and an enabled or dimmed
 * style. The constructor inflates the row layout into this view and caches its children, and
 * provideData is the main entry that fills them. provideData branches on the provider's subtype
 * (take-spend, add-new-card, wallet) and on the page tag, where "pay_quickpay" gets an arrow and
 * the name-shrinking tag logic. It stores the page tag first, because changeRightIconByType and
 * setItemUnUseStyle read it later in the same call. Icons and tag images load asynchronously
 * through the image loader and fall back to local resources.
 */
package ctrip.android.pay.fastpay.widget

import android.content.Context
import android.graphics.Bitmap
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.view.ViewTreeObserver
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import ctrip.android.basebusiness.ui.svg.SVGImageView
import ctrip.android.pay.business.utils.CardIconUtil
import ctrip.android.pay.fastpay.R
import ctrip.android.pay.fastpay.provider.FastPayWayProvider
import ctrip.android.pay.fastpay.provider.impl.FastPayAddNewCardProvider
import ctrip.android.pay.fastpay.provider.impl.FastPayTakeSpendProvider
import ctrip.android.pay.fastpay.utils.FastPayLogUtil
import ctrip.android.pay.fastpay.utils.FastPayUtils
import ctrip.android.pay.foundation.init.CtripPayInit
import ctrip.android.pay.foundation.listener.LoadingProgressListener
import ctrip.android.pay.foundation.server.model.TagShowModel
import ctrip.android.pay.foundation.util.PayLogUtil
import ctrip.android.pay.foundation.util.PayResourcesUtil
import ctrip.android.pay.foundation.util.PayViewUtil
import ctrip.android.pay.foundation.util.ViewUtil
import ctrip.android.pay.foundation.util.Views
import ctrip.android.pay.foundation.view.PayInfoLoadingView
import ctrip.android.pay.foundation.viewmodel.PayOrderCommModel
import ctrip.android.pay.paybase.utils.imageloader.BitmapLoadListener
import ctrip.foundation.FoundationContextHolder
import ctrip.foundation.util.LogUtil
import ctrip.foundation.util.StringUtil

/**
 *   推荐支付方式/已添加的银行卡
 */
class FastPayTypeItem:RelativeLayout{

    private val mPaymentName:TextView
    private val mPaymentIcon:SVGImageView
    private val mPaymentDescription:TextView
    private val mPaymentSubDescription:TextView
    private val mPaymentRightIcon:SVGImageView
    private val mPaymentDot:View
    /**
     * Stub for the payment type tag; setPayTypeTag inflates it on first use and finds the inflated
     * layout on later calls.
     */
    private val mShowTagView: ViewStub
    /**
     * Discount info icon that also shows a loading spinner, driven by the listener from
     * getLoadingProgressListener.
     */
    private val mInfoView:PayInfoLoadingView
    private val mDescriptionRoot:LinearLayout
    private val mPayLabel:TextView
    private val mMoreDiscount:TextView //更多优惠
    private val mDiscountLabel:TextView //最多优惠
    private val mTakeSpendAmount:TextView
    /**
     * Page tag copied in by provideData, then read by changeRightIconByType and setItemUnUseStyle
     * to choose the right icon and its dimming.
     */
    private var mPageTag = ""
    /**
     * Set true by the constructor; while it is true, provideData emits the show trace logs for
     * take-spend providers.
     */
    var isFirstEntry = false
    /**
     * 是否可以选中
     */
    var mIsSelectedable:Boolean = true

    constructor(context: Context):this(context, null)
    constructor(context: Context, attrs: AttributeSet?):this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int):super(context, attrs, defStyleAttr){
        // Inflating with this as the root attaches the layout's children directly to the row, so
        // the lookups below search the row's own hierarchy.
        var rootView = LayoutInflater.from(context).inflate(R.layout.pay_fast_payment_type_layout,this)
        mPaymentName = rootView.findViewById(R.id.fast_pay_way_name)
        mPaymentIcon = rootView.findViewById(R.id.fast_pay_way_icon)
        mPaymentDescription = rootView.findViewById(R.id.fast_pay_way_description)
        mPaymentSubDescription = rootView.findViewById(R.id.fast_pay_way_sub_description)
        mPaymentRightIcon = rootView.findViewById(R.id.fast_pay_right_icon_image)
        mPaymentDot = rootView.findViewById(R.id.fast_pay_red_point)
        mShowTagView = rootView.findViewById(R.id.fast_pay_discount_tag)
        mInfoView = rootView.findViewById(R.id.fast_pay_discount_info_icon)
        mDescriptionRoot = rootView.findViewById(R.id.fast_pay_way_description_root)
        mPayLabel = rootView.findViewById(R.id.pay_label)
        mMoreDiscount = rootView.findViewById(R.id.fast_pay_way_more_discount)
        mDiscountLabel = rootView.findViewById(R.id.tv_discount_label)
        mTakeSpendAmount = rootView.findViewById(R.id.fast_pay_take_spend_amount)
        //init info view
        mInfoView.setResource(PayResourcesUtil.getColor(R.color.pay_color_ff6231), R.raw.pay_fast_discount_icon_info,
                PayResourcesUtil.getColor(R.color.pay_color_ff6231),R.raw.pay_business_icon_loading)
        isFirstEntry = true
    }

    private fun initLayoutParams(rootView : View){
        // Replaces any existing layout params with full width and a fixed 66dp height.
        var layoutParams:ViewGroup.LayoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, PayResourcesUtil.getDimension(R.dimen.pay_dp_66).toInt())
        rootView.layoutParams = layoutParams
    }

    /**
     * Adds a 1px full-width grey line with 16dp side margins; it has no RelativeLayout rules, so
     * it sits at the row's top edge.
     */
    fun addDivider(){
        var divider = View(context)
        divider.setBackgroundColor(PayResourcesUtil.getColor(R.color.pay_color_E0E0E0))
        divider.layoutParams = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1)
        PayViewUtil.setLeftMargin(divider, PayResourcesUtil.getDimension(R.dimen.DP_16).toInt())
        PayViewUtil.setRightMargin(divider, PayResourcesUtil.getDimension(R.dimen.DP_16).toInt())
        addView(divider)
    }

    /**
     * Both arguments are View visibility constants (VISIBLE, INVISIBLE or GONE), applied to the
     * red dot and the right icon.
     */
    fun isShowRedDotAndChangeVisibility(dotVisibility : Int,changeVisibility : Int){
        mPaymentDot.visibility = dotVisibility
        mPaymentRightIcon.visibility = changeVisibility
    }

    fun getLoadingProgressListener(): LoadingProgressListener{
        // Each call returns a new listener, and every instance drives the same mInfoView spinner.
        val provider: LoadingProgressListener = object : LoadingProgressListener {
            override fun dismissProgress() {
                mInfoView.stopLoading()
            }

            /**
             * 显示进度 Loading
             */
            override fun showProgress() {
                mInfoView.startLoading()
            }
        }
        return provider
    }

    /**
     * 展示数据
     */
    fun provideData(provider: FastPayWayProvider, pageTag: String = "",isSelected: Boolean = false,clickDiscountListener: View.OnClickListener, moreDiscountClick: View.OnClickListener,orderInfo: PayOrderCommModel?){
        // Must be stored before changeRightIconByType and the style methods run further down,
        // because they branch on it.
        mPageTag = pageTag
        mPaymentName.text = provider.payWayName()
        mPaymentDescription.text = provider.getDescription()
        //限制描述背景颜色
        if(provider.isLimitAmount()){
            mPaymentDescription.setBackgroundColor(PayResourcesUtil.getColor(R.color.transparent))
        }else{
            mPaymentDescription.setBackgroundResource(R.drawable.pay_rule_back_shape_fast)
        }
        var isTakeSpend = provider is FastPayTakeSpendProvider
        if(isTakeSpend){
            //如果是带用服务，并且是快捷支付，则展示类型，否则不展示类型
            if(pageTag == "pay_quickpay"){
                val takeSpendProvider = provider as FastPayTakeSpendProvider
                val tagShowModel = takeSpendProvider.getTagShowModel()
                if (tagShowModel != null) {
                    // The tag path also shrinks the name to leave room for the tag, so the plain
                    // shrink below runs only when there is no tag.
                    setPayTypeTag(tagShowModel)
                } else {
                    // 布局完成后按名称宽度缩小字体
                    mPaymentName.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                        override fun onGlobalLayout() {
                            // Removed at once so the shrink runs a single time, after the first
                            // layout has given the name a real width.
                            mPaymentName.viewTreeObserver.removeOnGlobalLayoutListener(this)
                            val viewWidth = mPaymentName.width
                            Views.decreaseFontSizeV2(mPaymentName, provider.payWayName(), 1, viewWidth, 0)
                        }
                    })
                    mShowTagView.visibility = View.GONE
                }
                // The default-payment show event is logged only for a row that has not yet been
                // flagged as past its first entry.
                if(isFirstEntry) {
                    logInfo("pay_quickpay_show_defaultpayment", provider.getBrandID(), orderInfo)
                }
            }else if(isFirstEntry){
                logInfo("pay_quickpay_show_payment", provider.getBrandID() ?: "", orderInfo)
            }
            val takeSpend = provider as FastPayTakeSpendProvider
            // The take-spend amount text is shown only outside "pay_quickpay" and only when it has
            // non-blank content.
            if(takeSpend.getFunDescInfo()?.isNotBlank() == true && pageTag != "pay_quickpay") {
                mTakeSpendAmount.visibility = View.VISIBLE
                mTakeSpendAmount.text = takeSpend?.getFunDescInfo()
            }else{
                mTakeSpendAmount.visibility = View.GONE
            }
            // Amount-limited or maintenance options hide both the financial mark label and the
            // type tag.
            if(provider?.isLimitAmount() == true || provider?.isMaintenance() == true) {
                mPayLabel.visibility = View.GONE
                mShowTagView.visibility = View.GONE
            }else{
                var fncMarkDisplay = takeSpend?.getFncMarkDisplay()
                if(fncMarkDisplay?.isNotBlank() == true){
                    mPayLabel.visibility = View.VISIBLE
                    mPayLabel.text = fncMarkDisplay
                }else{
                    mPayLabel.visibility = View.GONE
                }
            }
        }else{
            // Clearing the sub-description makes the visibility checks at the end of this method
            // hide it for non-take-spend options.
            mPaymentSubDescription.text = ""
            mPayLabel.visibility = View.GONE
            mShowTagView.visibility = View.GONE
            mTakeSpendAmount.visibility = View.GONE
        }


        if(provider.provideDiscount() != null){
            mPaymentDescription.setOnClickListener(clickDiscountListener)
        }
        if(isTakeSpend){
            // The provider must return a non-null payIcon, because the !! throws otherwise;
            // take-spend options try their URL before the local icon.
            setTakeSpendPayWayIcon(provider.payIcon()!!, provider.iconURL())
        }else{
            setPayWayIcon(provider.payIcon()!!, provider.iconURL())
        }
        // Relies on mPageTag set above: the "pay_quickpay" page always gets the arrow, and other
        // pages get the check or the circle.
        changeRightIconByType(isSelected)
        mIsSelectedable = !provider.isLimitAmount() && !provider.isMaintenance()
        if(provider.provideDiscount() == null){
            // The info icon appears only when the provider has a discount, and the dimmed style
            // below may hide it again.
            mInfoView.visibility = View.GONE
        }else{
            mInfoView.visibility = View.VISIBLE
        }
        //显示更多优惠
        if(provider is FastPayAddNewCardProvider && (provider as FastPayAddNewCardProvider).haveAvailableDiscount()){
            mMoreDiscount.setOnClickListener(moreDiscountClick)
            mMoreDiscount.visibility = View.VISIBLE
            FastPayLogUtil.setMoreDiscountShowLog(orderInfo)
        }else{
            mMoreDiscount.visibility = View.GONE
        }
        if(provider is FastPayAddNewCardProvider){
            if(!TextUtils.isEmpty((provider as FastPayAddNewCardProvider).getDiscountLabel())){
                mDiscountLabel.visibility = View.VISIBLE
                mDiscountLabel.text = (provider as FastPayAddNewCardProvider).getDiscountLabel()
            }else{
                mDiscountLabel.visibility = View.GONE
            }
        }else{
            mDiscountLabel.visibility = View.GONE
        }
        //钱包的描述背景为null
        if(provider.isWalletProvider()){
            // Runs after the limit-based background above, so a wallet description ends up with no
            // background at all.
            mPaymentDescription.background = null
        }

        // Runs after the info icon visibility is set, so a non-selectable row has its info icon
        // hidden even when a discount exists.
        if(!this.mIsSelectedable){
            setItemUnUseStyle()
        }else{
            setItemUseStyle()
        }

        //处理view属性
        if(StringUtil.emptyOrNull(mPaymentName.text.toString())){
            mPaymentName.visibility = View.GONE
        }else{
            mPaymentName.visibility = View.VISIBLE
        }
        if(StringUtil.emptyOrNull(mPaymentDescription.text.toString())){
            mPaymentDescription.visibility = View.GONE
            mDescriptionRoot.visibility = View.GONE
        }else{
            mPaymentDescription.visibility = View.VISIBLE
            mDescriptionRoot.visibility = View.VISIBLE
        }
        if(StringUtil.emptyOrNull(mPaymentSubDescription.text.toString())){
            mPaymentSubDescription.visibility = View.GONE
            mPaymentDescription.maxLines = 1
        }else{
            mPaymentSubDescription.visibility = View.VISIBLE
            mPaymentDescription.maxLines = 1
        }
    }

    /**
     * 设置支付方式的标签
     */
    private fun setPayTypeTag(tagModel: TagShowModel){
        if(mShowTagView != null){
            var tagViewRoot: ViewGroup? = null
            // A ViewStub has a parent only until it is inflated, because inflate replaces it in
            // the hierarchy; on later calls the inflated layout is looked up by its id.
            if(mShowTagView?.getParent() != null) {
                val view = mShowTagView?.inflate()
                tagViewRoot = if (view is ViewGroup) {
                    view
                } else {
                    null
                }
            }else{
                tagViewRoot = findViewById(R.id.pay_type_tag_layout)
            }
            val tagBg = tagViewRoot?.findViewById<ImageView>(R.id.pay_tag_svg)
            val tagDesc = tagViewRoot?.findViewById<TextView>(R.id.pay_text_tag)
            if(tagModel != null){
                tagDesc?.text = tagModel.text
                CtripPayInit.getImageLoader()?.loadBitmap(tagModel.url, tagBg, object : BitmapLoadListener {
                    override fun onLoadingComplete(imgUrl: String?, img: ImageView?, bitmap: Bitmap?) {

                        if(bitmap != null && imgUrl != null){
                            // Tag width comes from the measured text, for example a text measuring
                            // 42px gives 72px after the 30px padding and the image is stretched to
                            // fit; with no measurable text the bitmap's own width is used and the
                            // image is centered.
                            var fTagWidth = measureText(tagDesc, tagModel?.text?:"")
                            if (fTagWidth == 0f) {
                                fTagWidth = bitmap.getWidth().toFloat()
                                tagBg?.setScaleType(ImageView.ScaleType.CENTER_INSIDE)
                            } else {
                                fTagWidth += 30f
                                tagBg?.setScaleType(ImageView.ScaleType.FIT_XY)
                            }
                            // The tag image is fixed at 15dp high, whatever the bitmap's height.
                            var tagLayoutParams = RelativeLayout.LayoutParams(fTagWidth.toInt(),
                                    ViewUtil.dp2px(this@FastPayTypeItem.context, 15))
                            tagBg?.layoutParams = tagLayoutParams
                            // 处理自适应
                            var namLayout = findViewById<LinearLayout>(R.id.fast_pay_way_name_root)
                            if (namLayout != null) {
                                namLayout.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                                    override fun onGlobalLayout() {
                                        namLayout.viewTreeObserver.removeOnGlobalLayoutListener(this)
                                        val viewWidth = namLayout.width
                                        //调整文字中，文字自动缩小
                                        val nameWidth = viewWidth - ((mPaymentName.getLayoutParams() as? LinearLayout.LayoutParams)?.leftMargin ?: 0)
                                        val nameMaxWidth = ((nameWidth)) - ((tagViewRoot?.getLayoutParams() as? LinearLayout.LayoutParams)?.leftMargin ?: 0) - fTagWidth
                                        // Posted so the font adjustment runs after the current
                                        // layout pass finishes.
                                        mPaymentName.post(Runnable {
                                            // The tag and its bitmap are shown only when
                                            // decreaseFontSizeV2 returns true; otherwise the whole
                                            // tag is hidden.
                                            if (Views.decreaseFontSizeV2(mPaymentName, mPaymentName.getText(), 1, nameMaxWidth.toInt() ,fTagWidth.toInt())) {
                                                tagViewRoot?.visibility = View.VISIBLE
                                                tagBg?.setImageBitmap(bitmap)
                                            } else {
                                                tagViewRoot?.visibility = View.GONE
                                            }
                                        })
                                    }
                                })
                            }
                        }

                    }
                    override fun onLoadingFailed(imgUrl: String?, img: ImageView?) {
                        // A failed tag image hides the tag entirely and records a dev trace.
                        tagViewRoot?.visibility = View.GONE
                        PayLogUtil.payLogDevTrace("o_pay_download_tagImage_fail")
                        if(imgUrl != img?.tag){
                        }
                    }

                })
            }
        }
    }


    /**
     * Measures at most maxEms characters of content with the view's paint; for example 10
     * characters with maxEms 6 measures the first 6. A null view yields 0, which setPayTypeTag
     * treats as no text.
     */
    fun measureText(textView: TextView?, content: CharSequence): Float {
        return textView?.paint?.measureText(content, 0,
                if (content.length > textView.maxEms) textView.maxEms else content.length) ?: 0f
    }

    /**
     * Dims the row to half opacity and hides the info icon; the right icon is dimmed only on the
     * "pay_main_quickpay" page.
     */
    private fun setItemUnUseStyle(){
        mPaymentName.alpha = 0.5f
        mPaymentSubDescription.alpha = 0.5f
        mPaymentIcon.alpha = 0.5f
        mInfoView.visibility = View.GONE
        mPaymentDescription.alpha = 0.5f
        if (mPageTag == "pay_main_quickpay"){
            mPaymentRightIcon.alpha = 0.5f
        }
    }

    /**
     * Restores full opacity on every dimmable view, so a row that was dimmed returns to normal
     * when it is filled again with a selectable option.
     */
    private fun setItemUseStyle(){
        mPaymentName.alpha = 1.0f
        mPaymentSubDescription.alpha = 1.0f
        mPaymentDescription.alpha = 1.0f
        mPaymentRightIcon.alpha = 1.0f
        mPaymentIcon.alpha = 1.0f
    }

    private fun setPayWayIcon(icon : FastPayWayProvider.Icon, iconURL: String?){
        // Precedence: an explicit resource id, then a bank logo from the bank code and URL, then a
        // tinted SVG.
        if(icon.resourceID != 0){
            mPaymentIcon.setImageResource(icon.resourceID)
        }else if(!StringUtil.emptyOrNull(icon.getBankCode())){
                mPaymentIcon.let {
                    CardIconUtil.setBankCardIcon(FoundationContextHolder.context, FastPayUtils.fetchLogo(icon.getBankCode()?:"", iconURL), it)
                }
        }else{
            // A bad color or SVG id throws here; the exception is logged and the icon is left as
            // it was.
            try {
                mPaymentIcon.setSvgPaintColor(resources.getColor(icon.colorID))
                mPaymentIcon.setSvgSrc(icon.svgID, context)
            }catch (e:Exception){
                LogUtil.e(e.toString())
            }

        }
    }

    private fun setTakeSpendPayWayIcon(icon : FastPayWayProvider.Icon, iconURL: String?){
        // The remote icon is tried first; a null bitmap or a failed load falls back to the
        // provider's local icon through setPayWayIcon.
        CtripPayInit.getImageLoader()?.loadBitmap(iconURL, mPaymentIcon, object : BitmapLoadListener{
            override fun onLoadingComplete(url: String?, image: ImageView?, bitmap: Bitmap?) {
                if(bitmap != null){
                    mPaymentIcon?.setImageBitmap(bitmap)
                }else{
                    setPayWayIcon(icon, iconURL)
                }
            }

            override fun onLoadingFailed(url: String?, image: ImageView?) {
                setPayWayIcon(icon, iconURL)
            }
        })
    }

    private fun changeRightIconByType(isSelected : Boolean){
        if(mPageTag == "pay_quickpay"){
            // The layout params are changed in place to size the arrow at 15dp by 25dp.
            mPaymentRightIcon.getLayoutParams().width = PayResourcesUtil.getDimension(R.dimen.pay_dimen_15dp).toInt()
            mPaymentRightIcon.getLayoutParams().height = PayResourcesUtil.getDimension(R.dimen.DP_25).toInt()
            mPaymentRightIcon.setSvgPaintColor(resources.getColor(R.color.pay_color_cccccc))
            mPaymentRightIcon.setSvgSrc(R.raw.pay_common_icon_arrow, context)
        }else{
            // Other pages use an 18dp square icon: a blue check SVG when selected and a circle
            // drawable when not; the red dot is hidden in both cases.
            if(isSelected){
                mPaymentRightIcon.let {
                    it.getLayoutParams().height = PayResourcesUtil.getDimension(R.dimen.DP_18).toInt()
                    it.getLayoutParams().width = PayResourcesUtil.getDimension(R.dimen.DP_18).toInt()
                    it.setSvgPaintColor(resources.getColor(R.color.color_6cb1ff))
                    it.setSvgSrc(R.raw.pay_svg_select, context)
                }
                mPaymentDot.visibility = View.GONE
            }else{
                mPaymentRightIcon.let {
                    it.getLayoutParams().height = PayResourcesUtil.getDimension(R.dimen.DP_18).toInt()
                    it.getLayoutParams().width = PayResourcesUtil.getDimension(R.dimen.DP_18).toInt()
                    it.setImageResource(R.drawable.pay_fast_pay_circle_blue)
                }
                mPaymentDot.visibility = View.GONE
            }
        }
    }

    private fun logInfo(action: String, brandId: String, orderInfo: PayOrderCommModel?) {
        // Adds the brand id to the order-based trace extras before the event is logged.
        val extInfo = PayLogUtil.getTraceExt(orderInfo)
        extInfo.put("brandId", brandId)
        PayLogUtil.logTrace(action, extInfo)
    }
}
