/*
 * Shows a wallet-payment toggle row, inflated from a ViewStub, whose text and switch state come
 * from a FastPayCacheBean and a mutable WalletData. refreshView inflates the row when the wallet
 * is supported and the stub is not yet inflated, decides visibility from the page tag and flags,
 * and reports that visibility through notifyViewChanged. It then pushes the switch state to the
 * switch and to onClickListener. Flipping the switch writes the new state into holderData before
 * forwarding it, so holderData and the caller's listener stay in step.
 */
package ctrip.android.pay.fastpay.widget

import android.view.Gravity
import android.view.View
import android.view.ViewStub
import android.widget.CompoundButton
import android.widget.TextView
import android.widget.ToggleButton

import androidx.fragment.app.FragmentActivity

import ctrip.android.basebusiness.ui.svg.SVGImageView
import ctrip.android.pay.fastpay.R
import ctrip.android.pay.fastpay.sdk.cachebean.FastPayCacheBean
import ctrip.android.pay.fastpay.utils.FastPayOperateUtil
import ctrip.android.pay.fastpay.viewholder.BaseViewHolder
import ctrip.android.pay.foundation.util.AlertUtils
import ctrip.android.pay.foundation.util.PayResourcesUtil
import ctrip.foundation.FoundationContextHolder

/**
 * 钱包支付holder
 */
class FastPayWalletViewHolder : BaseViewHolder {

    private var mWalletSwitchRoot: View? = null
    private var mWalletSwitch: ToggleButton? = null
    private var mWalletTitle: TextView? = null
    private var mWalletSubTitle: TextView? = null
    /**
     * Supplies the subtitle caption, the cycle-deduct flag and the sequence tip texts; when null,
     * the subtitle is hidden and the tip icon is never shown.
     */
    val mCacheBean: FastPayCacheBean?
    private val mPageTag: String
    /**
     * Receives each switch change made by the user, plus the computed state that refreshView
     * pushes; may be null.
     */
    val onClickListener: CompoundButton.OnCheckedChangeListener?
    private val holderData: WalletData

    /**
     * refreshView calls this with true when the row ends up visible, and with false otherwise,
     * including when rootView is null.
     */
    var notifyViewChanged: ((Boolean) -> Unit)? = null

    /**
     * The switch listener rewrites isSelectedWallet. isOnlySelectWallet hides the row on
     * pay_quickpay yet still counts as selected for the listener, and isNeedCheckPwd forces the
     * reported state to false.
     */
    data class WalletData(
        var walletName: String, var isSelectedWallet: Boolean,
        var isOnlySelectWallet: Boolean,
        var isSupportOnlySelectWallet: Boolean,
        val isSupportWallet: Boolean,
        val isNeedCheckPwd: Boolean = false
    )

    /**
     * @param viewStub          视图存根
     * @param onClickListener   开关状态变化监听器
     * @param mCacheBean        缓存bean
     * @param holderData        相关数据包装的bean
     * @param mPageTag          当前业务来源
     */
    constructor(
        holderData: WalletData, viewStub: ViewStub,
        mPageTag: String, onClickListener: CompoundButton.OnCheckedChangeListener? = null,
        mCacheBean: FastPayCacheBean?
    ) : super(viewStub) {
        this.holderData = holderData
        this.mPageTag = mPageTag
        this.onClickListener = onClickListener
        this.mCacheBean = mCacheBean
    }

    override fun initViews(rootView: View?) {
        this.mWalletSwitch = rootView?.findViewById(R.id.pay_fast_pay_wallet_switch)
        this.mWalletTitle = rootView?.findViewById(R.id.pay_fast_pay_wallet_title)
        this.mWalletSubTitle = rootView?.findViewById(R.id.pay_fast_pay_wallet_subtitle)
        // The subtitle is shown only for a non-blank caption; a null bean or a blank caption hides
        // it.
        val subTItle = mCacheBean?.walletInformationModel?.caption
        if (!subTItle.isNullOrBlank()) {
            mWalletSubTitle?.visibility = View.VISIBLE
            mWalletSubTitle?.text = subTItle
        } else {
            mWalletSubTitle?.visibility = View.GONE
        }
        var sequenceTitle = mCacheBean?.frontData?.walletPaySequenceTitle
        var sequenceTip = mCacheBean?.frontData?.walletPaySequenceTip
        // The info icon is shown only when both texts are non-blank and the wallet supports cycle
        // deduction; otherwise it keeps the layout's own visibility.
        if (!sequenceTitle.isNullOrBlank() && !sequenceTip.isNullOrBlank()) {
            var isSupportCycleDeduct = mCacheBean?.walletInformationModel?.supportCycleDeduct ?: false
            if (isSupportCycleDeduct && rootView != null) {
                val cardIcon: SVGImageView? = rootView.findViewById(R.id.pay_fast_pay_wallet_icon)
                cardIcon?.apply {
                    this.visibility = View.VISIBLE
                    setOnClickListener {
                        // Tapping the icon opens a one-button dialog showing the sequence title
                        // and tip.
                        AlertUtils.showPaySingleButtonDialog(
                            FoundationContextHolder.getCurrentActivity() as FragmentActivity,
                            sequenceTitle,
                            sequenceTip,
                            PayResourcesUtil.getString(R.string.pay_yes_i_know),
                            Gravity.START,
                            null
                        )
                    }
                }
            }
        }
        // The title is the localized hint with the wallet name appended directly, with no
        // separator in between.
        mWalletTitle?.text =
            PayResourcesUtil.getString(R.string.pay_fast_pay_use_wallet_hint) + "${holderData.walletName}"
        // Records the new state in holderData before forwarding it, so a later refreshView starts
        // from the user's choice.
        this.mWalletSwitch?.setOnCheckedChangeListener { buttonView, isChecked ->
            this.holderData.isSelectedWallet = isChecked
            onClickListener?.onCheckedChanged(buttonView, isChecked)
        }
        mWalletSwitchRoot = rootView?.findViewById(R.id.pay_fast_wallet_swich_root)
    }

    override fun refreshView() {
        // The row is inflated only while the stub is uninflated and the wallet is supported; the
        // safe calls below tolerate a rootView that was never set.
        if (!isInflate && holderData.isSupportWallet)
            initRootView()
        // On this page the row is always hidden and nothing more happens: no notifyViewChanged, no
        // switch update and no listener call.
        if (mPageTag == "pay_main_quickpay") {
            this.rootView?.visibility = View.GONE
            return
        }
        // On pay_quickpay the row is hidden when the wallet is the only selection, shown when
        // isWalletShowColumn allows it, and otherwise shown exactly when the wallet is supported.
        // Any other tag leaves visibility unchanged.
        if (mPageTag == "pay_quickpay") {
            if (this.holderData.isOnlySelectWallet)  //钱包是否唯一选中，若唯一选中，则不展示钱包，只使用钱包抵扣
                this.rootView?.visibility = View.GONE
            else if (FastPayOperateUtil.isWalletShowColumn(mCacheBean))
                this.rootView?.visibility = View.VISIBLE
            else
                this.rootView?.visibility = if (this.holderData.isSupportWallet) View.VISIBLE else View.GONE
        }
        notifyViewChanged?.invoke(this.rootView?.visibility == View.VISIBLE)
        // Assigning isChecked fires the switch listener when the value changes, which rewrites
        // holderData.isSelectedWallet and calls onClickListener once before the explicit call
        // below.
        this.mWalletSwitch?.isChecked =
            (this.holderData.isSelectedWallet && !this.holderData.isNeedCheckPwd)
        // The reported state can differ from the switch. For example, isSelectedWallet=false,
        // isOnlySelectWallet=true and isNeedCheckPwd=false leave the switch off but report true,
        // while any isNeedCheckPwd=true reports false.
        onClickListener?.onCheckedChanged(
            this.mWalletSwitch,
            ((this.holderData.isSelectedWallet || this.holderData.isOnlySelectWallet) && !this.holderData.isNeedCheckPwd)
        )
    }

}
