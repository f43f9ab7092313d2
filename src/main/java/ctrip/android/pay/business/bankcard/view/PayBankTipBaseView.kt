/*
 * Base for half-screen tip views. The layout-id constructor inflates that layout into this
 * FrameLayout and sets match-parent width with wrap-content height. Subclasses then fill the
 * content through initializeInfo. The attribute constructors leave mLayoutId null, so on that path
 * initView inflates nothing.
 */
package ctrip.android.pay.business.bankcard.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.FrameLayout
import ctrip.android.pay.business.bankcard.viewmodel.PayBankCardInfoTipModel
import ctrip.foundation.FoundationContextHolder

abstract class PayBankTipBaseView : FrameLayout {
    private var mLayoutId : Int?= null
    constructor(context: Context, layoutId: Int) : super(context) {
        // mLayoutId must be set before initView runs, or nothing is inflated. The subclasses'
        // findViewById fields depend on this having happened.
        mLayoutId = layoutId
        initView()
    }

    constructor(context: Context): this(context,null)
    constructor(context: Context, attrs: AttributeSet?) : this(context,attrs,0)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context,attrs,defStyleAttr) {
        initView()
    }

    private fun initView() {
        mLayoutId?.let {
            // Inflates using FoundationContextHolder's context rather than the view's own context,
            // and attaches the children directly to this frame.
            LayoutInflater.from(FoundationContextHolder.context).inflate(it,this)
            layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT)
        }
    }

    abstract fun initializeInfo(model: PayBankCardInfoTipModel?)
}
