/*
 * Shows a half-screen result panel with an icon, a main text, an optional sub text and one OK
 * button, then completes through the caller's OperationCallback. newInstance fills the fields, and
 * initView hands them to OperateResultPresenter, which initPresenter attaches to this fragment.
 * The button tap and the delayed runnable both call onSuccess. They share the timer Handler, whose
 * pending posts are cleared by the tap and by onDestroy. A from value of 1 picks one button text
 * and log key, and any other value picks the other.
 */
package ctrip.android.pay.business.fragment

import android.os.Bundle
import android.os.Handler
import android.view.View

import ctrip.android.pay.business.R
import ctrip.android.pay.business.fragment.view.PayBottomView
import ctrip.android.pay.business.iview.IPayResultView
import ctrip.android.pay.business.presenter.OperateResultPresenter
import ctrip.android.pay.business.view.PayResultView
import ctrip.android.pay.foundation.ubt.LogTraceViewModel
import ctrip.android.pay.foundation.ubt.PayLogTraceUtil
import ctrip.android.pay.foundation.util.PayLogUtil

class ResultFlowFragment : PayBaseHalfScreenFragment(), IPayResultView {
    private var from = 0
    private var iconRes = 0
    private var remind: CharSequence? = null
    private var callback: PayForChoiceFragment.OperationCallback? = null
    private var during: Long? = 1500L
    private var timer: Handler? = null
    private var subRemind: CharSequence? = null
    private var presenter: OperateResultPresenter? = null
    private var resultView: PayResultView? = null
    private var traceModel: LogTraceViewModel? = null

    override fun initContentView(): View {
        resultView = PayResultView(context!!)
        return resultView as PayResultView
    }

    override fun initPresenter() {
        presenter = OperateResultPresenter()
        presenter?.attachView(this)
    }

    override fun initParams() {
        super.initParams()
        mIsHaveTitle = false
        mBottomTopMarginDPId = R.dimen.dimen_0dp
    }

    override fun initData(savedInstanceState: Bundle?) {

    }

    override fun initView() {
        mRootView?.bottomView?.visibility = View.GONE

        presenter?.let {
            it.setResultIcon(iconRes)
            // remind must have been set through newInstance. A fragment built any other way has
            // null here, and this line throws.
            it.setResultText(remind!!)
            it.setSubResultText(subRemind)
            it.setOkButton(if (from == 1) ctrip.android.pay.foundation.util.getString(R.string.confirm_fast_pay) else ctrip.android.pay.foundation.util.getString(R.string.pay_finger_open_btn_complete_content), object : View.OnClickListener {
                override fun onClick(v: View) {
                    traceModel?.let {
                        PayLogUtil.payLogAction(if (from == 1) "c_pay_guide_success_confirm" else "c_pay_bioinformatics_guide_second_confirm", it)
                    }
                    // Drops the pending automatic completion, so a tap followed by the timer does
                    // not call onSuccess twice.
                    timer?.removeCallbacksAndMessages(null)
                    callback?.onSuccess(context)
                }
            })
        }
        // Completes on its own after during ms, or 1500 when during is null, through the same
        // onSuccess as the button. Tapping the button cancels this post.
        timer = Handler()
        timer?.postDelayed(object : Runnable {
            override fun run() {
                callback?.onSuccess(context)
            }
        }, during ?: 1500L)
    }

    override fun getContentView(): PayResultView {
        return resultView as PayResultView
    }

    override fun getBottomView(): PayBottomView {
        return mRootView!!.bottomView as PayBottomView
    }

    fun setTraceModel(traceModel: LogTraceViewModel?) {
        this.traceModel = traceModel
    }

    override fun onResume() {
        super.onResume()
        if (isVisible) {
            val traceModel = this.traceModel
            // The page is logged only when a trace model was supplied and from is non-zero.
            // Because of the isVisible check, a resume while hidden logs nothing.
            if (traceModel != null && from != 0) {
                PayLogTraceUtil.logPage(traceModel, "pay_guide_success")
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Clears any pending completion, so the callback is not run after the fragment is
        // destroyed.
        timer?.removeCallbacksAndMessages(null)
        presenter?.detachView()
        presenter = null
    }

    companion object {
        /**
         * A during of null still gives 1500 ms, because of the fallback in initView. For example,
         * passing 3000 completes after three seconds unless the button is tapped first.
         */
        fun newInstance(from: Int, iconRes: Int, remind: CharSequence, subRemind: CharSequence? = null, callback: PayForChoiceFragment.OperationCallback?, during: Long? = 1500L): ResultFlowFragment {
            return ResultFlowFragment().apply {
                this.from = from
                this.iconRes = iconRes
                this.remind = remind
                this.subRemind = subRemind
                this.callback = callback
                this.during = during
            }
        }
    }
}
