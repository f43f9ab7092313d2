/*
 * Builds and drives the large remittance row on the payment page. initView inflates the layout,
 * binds the child views, reads the default selection from the cache bean, wires the click
 * listener, draws the current style and sets up an optional tag badge. As a PayDataObserver it
 * reacts to UpdateSelectPayDataObservable events: it switches between the normal and unavailable
 * styles when wallet or points usage changes, and it drops its own check when another pay type is
 * chosen. Each path changes switchChecked or currentPayState first and then calls refreshView,
 * which draws from those two fields. Tapping the row writes a new PayInfoModel into the cache bean
 * and broadcasts it.
 */
package ctrip.android.pay.view.viewholder

import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import ctrip.android.basebusiness.ui.svg.SVGImageView
import ctrip.android.pay.R
import ctrip.android.pay.business.bankcard.viewholder.IPayBaseViewHolder
import ctrip.android.pay.business.utils.ImageUtils
import ctrip.android.pay.business.viewmodel.PayTypeModel
import ctrip.android.pay.foundation.util.PayResourcesUtil
import ctrip.android.pay.foundation.util.Views
import ctrip.android.pay.observer.PayDataObserver
import ctrip.android.pay.observer.UpdateSelectPayDataObservable
import ctrip.android.pay.paybase.utils.imageloader.DrawableLoadListener
import ctrip.android.pay.sender.cachebean.PaymentCacheBean
import ctrip.android.pay.view.PayUtil
import ctrip.android.pay.view.viewmodel.PayInfoModel
import ctrip.foundation.util.threadUtils.ThreadUtils

/*大额汇款ViewHolder*/
class LargeRemittanceViewHolder(
    val context: FragmentActivity?,
    val cacheBean: PaymentCacheBean
) :
    PayDataObserver(), IPayBaseViewHolder {
    /**
     * These are the two style codes that currentPayState can hold. refreshView handles only these
     * two values, so any other value would leave the row as it is.
     */
    private var LARGE_REMITTANCE_NORMAL_STYLE = 0
    private val LARGE_REMITTANCE_UNAVAILABLE_STYLE = 1
    private var currentPayState = LARGE_REMITTANCE_NORMAL_STYLE
    var largeRemittanceRl: RelativeLayout? = null
    private var tvLargeRemittanceLabel: TextView? = null
    private var tvLargeRemittanceStateTips: TextView? = null
    private var svgLargeRemittanceIcon: SVGImageView? = null
    private var svgLargeRemittanceCheck: SVGImageView? = null
    var rootView: View? = null
    private var tagViewRoot: ViewGroup? = null

    /**
     * This is true while this row is the selected pay type. setData seeds it from the cached
     * default, and clicks and selection events then flip it.
     */
    private var switchChecked = false
    /**
     * Holds the conflict message for the unavailable style. It is recomputed only when the state
     * turns unavailable. An old text can linger in normal style, but the tips view is hidden then.
     */
    private var largeRemittanceStateTips = ""

    /**
     * With no activity it returns null without inflating, and every view field stays null. The
     * null-safe calls in the other methods then do nothing.
     */
    override fun initView(): View? {
        context ?: return null
        val inflate = LayoutInflater.from(context).inflate(R.layout.payv2_type_largeremittance_pay_layout_v2, null)
        rootView = inflate

        largeRemittanceRl = rootView?.findViewById(R.id.payv2_largeRemittance_check_rl)
        tvLargeRemittanceLabel = rootView?.findViewById(R.id.payv2_tv_largeRemittanceLabel)
        svgLargeRemittanceIcon = rootView?.findViewById(R.id.payv2_largeRemittance_icon)
        tvLargeRemittanceStateTips = rootView?.findViewById(R.id.payv2_tv_largeRemittanceState)
        svgLargeRemittanceCheck = rootView?.findViewById(R.id.payv2_largeRemittance_check)

        // This must run after the findViewById calls so the label exists, and before refreshView
        // so the check icon shows the default selection.
        setData()

        initListener()
        refreshView()
        // The badge is set up after refreshView, so the showPayTypeTagView call inside refreshView
        // found no tagViewRoot yet. The image load callbacks decide whether the badge is visible.
        initPayTypeTagView()

        return rootView
    }

    private fun setData() {
        // 536870912 is the large remittance pay type
        switchChecked =
            cacheBean?.defaultPayInfo?.selectPayType == 536870912
        tvLargeRemittanceLabel?.text = cacheBean?.largeRemittanceModel?.name
    }

    private fun initListener() {
        largeRemittanceRl?.setOnClickListener(selectListener)
    }

    override fun getView(): View? {
        return rootView
    }

    /**
     * Draws from currentPayState and switchChecked. Normal style shows a blue selected or grey
     * unselected check and keeps the row clickable. Unavailable style dims the row to half alpha,
     * blocks clicks, hides the check, shows the conflict tips and hides the badge.
     */
    override fun refreshView() {
        if (currentPayState == LARGE_REMITTANCE_NORMAL_STYLE) {

            largeRemittanceRl?.alpha = 1f
            if (svgLargeRemittanceCheck != null) {
                if (switchChecked) {
                    svgLargeRemittanceCheck!!.setSvgPaintColor(PayResourcesUtil.getColor(R.color.pay_color_0086f6))
                    svgLargeRemittanceCheck!!.setSvgSrc(
                        R.raw.payv2_type_item_seleted,
                        svgLargeRemittanceCheck!!.context
                    )
                } else {
                    svgLargeRemittanceCheck!!.setSvgPaintColor(PayResourcesUtil.getColor(R.color.pay_color_cccccc))
                    svgLargeRemittanceCheck!!.setSvgSrc(
                        R.raw.payv2_type_item_normal,
                        svgLargeRemittanceCheck!!.context
                    )
                }
            }

            largeRemittanceRl?.isEnabled = true
            largeRemittanceRl?.isClickable = true
            svgLargeRemittanceCheck?.visibility = View.VISIBLE
            tvLargeRemittanceStateTips?.visibility = View.GONE
            showPayTypeTagView(true)

        } else if (currentPayState == LARGE_REMITTANCE_UNAVAILABLE_STYLE) {
            largeRemittanceRl?.alpha = 0.5f
            largeRemittanceRl?.isEnabled = false
            largeRemittanceRl?.isClickable = false
            svgLargeRemittanceCheck?.visibility = View.GONE
            tvLargeRemittanceStateTips?.visibility = View.VISIBLE
            tvLargeRemittanceStateTips?.text = largeRemittanceStateTips
            showPayTypeTagView(false)
        }
    }

    override fun updateView(observable: UpdateSelectPayDataObservable?, payInfoModel: PayInfoModel?) {
        when (observable?.event) {
            "PRICE_CHANGE" -> {
                if (PayUtil.isUsedWallet(cacheBean) || PayUtil.isUsedTripPoint(cacheBean)) {
                    currentPayState = LARGE_REMITTANCE_UNAVAILABLE_STYLE
                    largeRemittanceStateTips = getLargeRemittanceStateTips()
                } else {
                    currentPayState = LARGE_REMITTANCE_NORMAL_STYLE
                }
                refreshView()
            }
            "ADD_EVENT", "ISSELECT_EVENT" -> {//选中支付方式
                if (switchChecked) {
                    currentPayState = LARGE_REMITTANCE_NORMAL_STYLE
                    switchChecked = !switchChecked
                    refreshView()
                    ThreadUtils.postDelayed({
                        UpdateSelectPayDataObservable.setEvent("LARGE_REMITTANCE_CLOSE")
                        UpdateSelectPayDataObservable.notifyUpdateView()
                    }, 200)
                }
            }
            "TRIP_POINT_OPEN" -> {
                currentPayState = LARGE_REMITTANCE_UNAVAILABLE_STYLE
                largeRemittanceStateTips = getLargeRemittanceStateTips()
                refreshView()
            }
            "TRIP_POINT_CLOSE" -> {
                // Turning points off brings back the normal style only when the wallet is not in
                // use either.
                if (PayUtil.isUsedWallet(cacheBean)) {
                    currentPayState = LARGE_REMITTANCE_UNAVAILABLE_STYLE
                    largeRemittanceStateTips = getLargeRemittanceStateTips()
                } else {
                    currentPayState = LARGE_REMITTANCE_NORMAL_STYLE
                }
                refreshView()
            }
            else -> {
            }
        }
    }


    /**
     * Joins the names of the conflicting options with "、" and formats them into the conflict
     * string resource. For example, wallet plus points gives walletName, then "、", then the points
     * name. Points alone gives only the points name, taken from payTripPointInfo when present and
     * from the built-in fallback otherwise. With neither in use, an empty name is formatted in.
     */
    fun getLargeRemittanceStateTips(): String {
        var username = ""
        var walletName = "钱包"
        var tripPointName = "示例积分"
        if (PayUtil.isUsedWallet(cacheBean)) {
            username = walletName
        }
        if (PayUtil.isUsedTripPoint(cacheBean)) {
            if (username.isNotEmpty()) username += "、"
            tripPointName = cacheBean.payTripPointInfo.infoModelV2?.name ?: tripPointName
            username += tripPointName
        }
        return String.format(
            PayResourcesUtil.getString(R.string.payV2_large_remittance_otherpaytype_conflict_tips),
            username
        )
    }

    private val selectListener = View.OnClickListener { selectLargeRemittanceType() }

    /**
     * Acts only on an unselected row, so tapping a selected row cannot deselect it. It marks the
     * row selected, forces the normal style, redraws and then publishes the selection.
     */
    fun selectLargeRemittanceType() {
        if (!switchChecked) {
            switchChecked = !switchChecked
            currentPayState = LARGE_REMITTANCE_NORMAL_STYLE
            refreshView()
            updateSelectPayData()
        }
    }

    /**
     * The event name is set before the model is broadcast. The cached current discount is cleared,
     * and the new model replaces cacheBean.selectPayInfo.
     */
    fun updateSelectPayData() {
        UpdateSelectPayDataObservable.setEvent("LARGE_REMITTANCE_OPEN")
        val model = PayInfoModel()
        model.selectPayType = 536870912
        cacheBean?.selectPayInfo = model
        cacheBean?.discountCacheModel?.currentDiscountModel = null
        UpdateSelectPayDataObservable.updateSelectPayData(model)
    }

    /**
     * Inflates the tag ViewStub only when the pay type model has a tag whose url is non-empty. A
     * null url also returns early, because null != false holds.
     */
    private fun initPayTypeTagView() {
        val largeRemittancePayTypeModel: PayTypeModel? = cacheBean?.largeRemittancePayTypeModel
        val tagModel = if (cacheBean != null && largeRemittancePayTypeModel != null)largeRemittancePayTypeModel.tagModel else null
        val viewNow: ViewStub? = rootView?.findViewById<View>(R.id.payv2_type_tag_layout) as? ViewStub
        if (viewNow == null || tagModel == null) {
            return
        }

        if (tagModel.url?.isEmpty() != false) {
            return
        }

        tagViewRoot = viewNow.inflate() as? ViewGroup
        val tagView: ImageView? = tagViewRoot?.findViewById(R.id.pay_tag_svg)
        val tagDesc = tagViewRoot?.findViewById<TextView>(R.id.pay_text_tag)
        tagDesc?.text = tagModel.text
        ImageUtils.displayImage(tagModel.url, tagView, null, object : DrawableLoadListener {
            override fun onLoadingComplete(t: String?, view: ImageView?, d: Drawable?) {
                // Applies the image only when the url reported by the loader equals the
                // ImageView's tag. The image is then sized to the measured text width plus 30 px;
                // for example, a width of 80.6 gives 110.
                if (d != null && t != null && t == view?.getTag()) {
                    val realTextWidth = Views.measureTextWidth(tagDesc, tagModel.text)
                    // A text view height of 0 (not yet laid out) or a missing text view both fall
                    // back to 42.
                    val realTextHeight = if (tagDesc?.height ?: 42 != 0) tagDesc?.height ?: 42 else 42
                    val param: RelativeLayout.LayoutParams =
                        RelativeLayout.LayoutParams(realTextWidth.toInt() + 30, realTextHeight)
                    view?.setLayoutParams(param)
                    view?.setImageDrawable(d)
                    showPayTypeTagView(true)
                }
            }

            override fun onLoadingFailed(t: String?, view: ImageView?) {
                // A failed load hides the badge whether or not the url matches the view's tag.
                showPayTypeTagView(false)
                if (t != view?.getTag()) {

                }
            }
        })

    }

    /**
     * Does nothing until initPayTypeTagView has inflated tagViewRoot.
     */
    internal fun showPayTypeTagView(isShow: Boolean) {
        if (tagViewRoot != null) {
            tagViewRoot?.visibility = if (isShow) View.VISIBLE else View.GONE
        }
    }

}
