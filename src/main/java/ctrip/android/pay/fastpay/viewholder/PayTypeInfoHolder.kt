/*
 * Wraps one PayTypeInfoView and forwards a payment option's display state to it: name, amount,
 * icon, discount and label titles, loading indicator, selection mark, right-hand icon and click
 * listeners. The view is built once when the holder is constructed, and every setter reaches it
 * through a safe call. getView hands it out for placement in a layout. Selection is worked out in
 * setSelectPayType from bit flags in SelectedPayInfo. The icon setters try a resource, then a bank
 * logo, then a colored SVG, and the remote-image path falls back to that same order.
 */
package ctrip.android.pay.fastpay.viewholder

import android.content.Context
import android.graphics.Bitmap
import android.view.View
import android.widget.ImageView

import ctrip.android.pay.business.utils.CardIconUtil
import ctrip.android.pay.business.viewmodel.PayLogo
import ctrip.android.pay.fastpay.R
import ctrip.android.pay.fastpay.listener.OnDiscountItemClick
import ctrip.android.pay.fastpay.provider.FastPayWayProvider
import ctrip.android.pay.fastpay.utils.FastPayUtils
import ctrip.android.pay.fastpay.viewmodel.SelectedPayInfo
import ctrip.android.pay.fastpay.widget.PayDiscountView
import ctrip.android.pay.fastpay.widget.PayTypeInfoView
import ctrip.android.pay.foundation.init.CtripPayInit
import ctrip.android.pay.foundation.server.model.PDiscountInformationModel
import ctrip.android.pay.foundation.util.PayResourcesUtil
import ctrip.android.pay.foundation.util.ViewUtil
import ctrip.android.pay.foundation.view.PayInfoLoadingView
import ctrip.android.pay.paybase.utils.imageloader.BitmapLoadListener
import ctrip.foundation.FoundationContextHolder
import ctrip.foundation.util.LogUtil
import ctrip.foundation.util.StringUtil

/**
 * 封装PayTypeInfoView
 */

class PayTypeInfoHolder(val context: Context) {
    /**
     * Built in the property initializer, after the primary constructor has set context, so one
     * view lives as long as this holder.
     */
    private var payTypeInfoView: PayTypeInfoView? = createView()

    private fun createView(): PayTypeInfoView {
        return PayTypeInfoView(context)
    }

    /**做是否选中判断*/
    fun setSelectPayType(typeInfo: SelectedPayInfo?, payType: Int?, cardInfoId: String?) {
        if (typeInfo == null || payType == null) {
            setHasSelected(false)
            return
        }
        // Pay type 1 counts as selected only when selectPayType equals 1 exactly and bit 2 is
        // clear; for example, selectPayType 3 with payType 1 gives false.
        var hasSelected = typeInfo.selectPayType == payType && payType == 1 && (typeInfo.selectPayType and 2) != 2
        // Any other pay type needs all of its bits set in selectPayType; for example,
        // selectPayType 6 with payType 4 gives 6 and 4 = 4, so the check passes.
        if ((typeInfo.selectPayType and payType) == payType && payType != 1) {
            // Without bit 2, the bit match alone selects the item; with bit 2 set, the card check
            // below decides.
            if ((typeInfo.selectPayType and 2) != 2) {
                hasSelected = true
            }
            // 已选卡时需与当前卡ID一致才算选中
            if ((typeInfo.selectPayType and 2) == 2 && typeInfo.selectedCard != null && cardInfoId != null) {
                if (typeInfo.selectedCard?.sCardInfoId == cardInfoId) {
                    hasSelected = true
                }
            }
        }
        setHasSelected(hasSelected)
    }

    /**设置支付方式图标*/
    fun setPayWayIcon(icon: FastPayWayProvider.Icon, iconURL: String) {
        // Priority is a nonzero resource ID first, then a non-empty bank code, then the color and
        // SVG pair.
        if (icon.resourceID != 0) {
            payTypeInfoView?.setCardIconImageResource(icon.resourceID)
        } else if (!StringUtil.emptyOrNull(icon.getBankCode())) {
            getBankIcon(icon.getBankCode() ?: "", iconURL)
        } else {
            // An exception from the color or SVG setters is only logged, and the icon is left as
            // it was.
            try {
                payTypeInfoView?.setCardIconColorId(icon.colorID)
                payTypeInfoView?.setCardIconSvgResource(icon.svgID)
            } catch (e: Exception) {
                LogUtil.e(e.toString())
            }
        }
    }

    /**设置先花付Item 的信息*/
    fun setTakeSpendPayWayIcon(icon: FastPayWayProvider.Icon, iconURL: String) {
        // When no image loader is configured, nothing is loaded and no fallback icon is set.
        CtripPayInit.imageLoader?.let { loader ->
            loader.loadBitmap(iconURL, payTypeInfoView?.getPayCardIcon(), object : BitmapLoadListener {
                override fun onLoadingComplete(imageUrl: String?, view: ImageView?, bitmap: Bitmap?) {
                    if (bitmap != null) {
                        payTypeInfoView?.setIconBitmap(bitmap)
                    } else {
                        // A null bitmap or a failed load falls back to the resource, bank or SVG
                        // chain, with iconURL passed as the bank logo source.
                        setPayWayIcon(icon, iconURL)
                    }
                }

                override fun onLoadingFailed(imageUrl: String?, view: ImageView?) {
                    setPayWayIcon(icon, iconURL)
                }
            })
        }
    }

    fun setPayWayIcon(logo: PayLogo?) {
        if (logo != null) {
            CardIconUtil.setBankCardIcon(context, logo, payTypeInfoView?.getPayCardIcon())
        }
    }

    private fun getBankIcon(bankCode: String, bankSrc: String?) {
        val viewModel = FastPayUtils.fetchLogo(bankCode, bankSrc)
        // The logo is applied with the context from FoundationContextHolder, not the holder's own
        // context.
        val context = FoundationContextHolder.context
        CardIconUtil.setBankCardIcon(context, viewModel, payTypeInfoView?.getPayCardIcon())
    }

    /**
     * Dims the icon, name, amount and discount title to half opacity; INVISIBLE hides the loading
     * view but keeps its layout space.
     */
    fun setItemUnUseStyle() {
        clearDiscountTitleBG()
        payTypeInfoView?.setPayCardIconAlpha(0.5f)
        payTypeInfoView?.setCardTypeNameAlpha(0.5f)
        payTypeInfoView?.setDisplayAmountAlpha(0.5f)
        payTypeInfoView?.setInfoLoadingViewVisibilty(View.INVISIBLE)
        payTypeInfoView?.setDiscountTitleAlpha(0.5f)
    }

    /**清除优惠标题背景*/
    fun clearDiscountTitleBG() {
        payTypeInfoView?.clearDiscountTitleBG()
    }

    /**设置标题*/
    fun setPayWayName(cardTypeName: CharSequence?) {
        if (cardTypeName != null) {
            payTypeInfoView?.setCardTypeName(cardTypeName)
        }
    }

    /**设置金额*/
    fun setDisplayAmount(displayAmount: CharSequence?) {
        // Blank or null amounts are ignored, so a previously set amount stays on screen.
        if (displayAmount.isNullOrBlank()) return
        payTypeInfoView?.setDisplayAmount(displayAmount)
    }

    /**
     * Called with no argument, this disables the view.
     */
    fun setPayTypeInfoViewEnable(enable: Boolean = false) {
        payTypeInfoView?.setPayInfoViewEnable(enable)
    }

    fun setInfoViewVisibility(isVisibility: Boolean) {
        payTypeInfoView?.setInfoLoadingViewVisibilty(if (isVisibility) View.VISIBLE else View.INVISIBLE)
    }

    /**初始化信息加载视图*/
    fun initInfoLoadingView() {
        payTypeInfoView?.initInfoLoadingView()
    }

    /**设置InfoViewClick*/
    fun setOnInfoViewClickListener(discountClickListener: OnDiscountItemClick?, discountInfoModel: PDiscountInformationModel?) {
        // The model is captured when the listener is registered, so a new model needs this method
        // called again.
        payTypeInfoView?.setOnInfoViewClickListener { discountClickListener?.onClick(discountInfoModel) }
    }

    fun setLoadingListener(loadListener: PayInfoLoadingView.OnLoadingChangeListener) {
        payTypeInfoView?.setLoadingListener(loadListener)
    }

    /**设置优惠文案*/
    fun setDiscountTitle(content: CharSequence?) {
        // The discount container is only ever shown here; blank content returns early and does not
        // hide an earlier title.
        if (content.isNullOrBlank()) return
        payTypeInfoView?.setDiscountTitle(content)
        payTypeInfoView?.setDiscountContainerVisibility(View.VISIBLE)
    }

    fun setLabelTitle(content: CharSequence?) {
        if (content.isNullOrBlank()) return
        payTypeInfoView?.setLabelTitle(content)
        payTypeInfoView?.setLabelVisibility(View.VISIBLE)
    }

    fun setItemClickListener(onClickListener: View.OnClickListener?) {
        payTypeInfoView?.setItemClickListener(onClickListener)
    }

    fun getView(): View? {
        return payTypeInfoView?.getView()
    }

    fun showPayInfoLoading() {
        payTypeInfoView?.showPayInfoLoading()
    }

    fun stopPayInfoLoding() {
        payTypeInfoView?.stopPayInfoLoading()
    }

    fun setHasSelected(hasSelecte: Boolean) {
        if (hasSelecte) {
            payTypeInfoView?.showTypeSelectView()
        } else {
            payTypeInfoView?.hideTypeSelectView()
        }
    }

    fun initRightIcon() {
        // Uses the selected-check raw resource in color 0086f6, sized 19 by 13 dp.
        updateRightIcon(R.raw.pay_type_selected,
                PayResourcesUtil.getColor(R.color.pay_color_0086f6), 19f, 13f)
    }

    fun updateRightIcon(icon: Int?, color: Int?, width:Float, height: Float){
        // If either icon or color is null, the right icon is left untouched; sizes are converted
        // from dp to px.
        if (icon != null && color != null) {
            payTypeInfoView?.setRightSvgColor(color)
            payTypeInfoView?.updateRightSvgSize(ViewUtil.dp2px(width), ViewUtil.dp2px(height))
            payTypeInfoView?.setRightSvgResource(icon)
        }
    }

    fun refreshDiscounts(
        datas: MutableList<PayDiscountView.DiscountItemViewModel>?,
        listener: ((PayDiscountView.DiscountItemViewModel) -> Unit)?
    ) {
        // The click callback is assigned before refreshDiscounts is called with the new list.
        payTypeInfoView?.clickDiscountListener = listener
        payTypeInfoView?.refreshDiscounts(datas)
    }

    fun changeDiscountStatus(discount: PayDiscountView.DiscountItemViewModel?) {
        // A null discount is ignored.
        discount?.let { payTypeInfoView?.changeDiscountStatus(it) }
    }

    fun renderPayFastView() {
    }
}
