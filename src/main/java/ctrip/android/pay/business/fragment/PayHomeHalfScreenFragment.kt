/*
 * Hosts the half-screen container: a background view plus pay_halfscreen_content_fl, into which
 * the page given to newInstance is added when the view is created. Closing goes through
 * removeFragment, which runs mCallBack if set, or else removeAllFragment. removeAllFragment pops
 * each page in the container and then removes the home itself. The number of attached pages is
 * stored in PayDataStore as "halfScreenCount" when state is saved, so a later teardown with an
 * empty container still knows how many pages to pop.
 */
package ctrip.android.pay.business.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.view.animation.AnimationUtils

import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction

import ctrip.android.pay.business.R
import ctrip.android.pay.business.listener.IFragmentCallback
import ctrip.android.pay.business.utils.PayCtripFragmentExchangeUtils
import ctrip.android.pay.foundation.data.PayDataStore
import ctrip.android.pay.foundation.util.PayLogUtil
import ctrip.common.view.CtripServiceFragment
import ctrip.common.view.dialog.CtripDialogHandleEvent

class PayHomeHalfScreenFragment : CtripServiceFragment(), IFragmentCallback {

    /**
     * 首页回调
     */
    var mCallBack: CtripDialogHandleEvent? = null
    /**
     * Set only by newInstance; a home created any other way has null here, and addContentFragment
     * then adds nothing.
     */
    var mContentFragment: PayBaseHalfScreenFragment? = null
        private set
    var mFragmentContent: ViewGroup? = null
    var mRestParentViewCallback: CtripDialogHandleEvent? = null
    var isShowBackground = true

    companion object {
       fun newInstance(contentFragment: PayBaseHalfScreenFragment): PayHomeHalfScreenFragment {
            val payHomeHalfScreenFragment = PayHomeHalfScreenFragment()
            contentFragment.setHomeFragment(true)
            payHomeHalfScreenFragment.mContentFragment = contentFragment
            return payHomeHalfScreenFragment
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val rootView = inflater.inflate(R.layout.pay_half_inputscreen_layout, null)
        val bgView = rootView?.findViewById<View>(R.id.pay_halfscreen_bg)
        mFragmentContent = rootView?.findViewById<View>(R.id.pay_halfscreen_content_fl) as ViewGroup
        // Setting even a null listener makes the background clickable, so taps on it are consumed
        // instead of reaching views underneath, and nothing closes.
        bgView?.setOnClickListener(null)
        // Uses the home's own fragment manager, so pages sit beside the home in that manager and
        // are found by container id there.
        PayHalfFragmentUtil.addContentFragment(fragmentManager, mContentFragment, R.id.pay_halfscreen_content_fl, mViewData)
        if (isShowBackground) {
            // Fades the background in over 240 ms; fillAfter keeps it fully opaque afterwards.
            val alphaAnimation = AlphaAnimation(0f, 1f)
            alphaAnimation.duration = 240
            alphaAnimation.fillAfter = true
            bgView?.startAnimation(alphaAnimation)
        } else {
            bgView?.visibility = View.GONE
        }
        return rootView
    }

    override fun removeFragment() {
        if (mCallBack != null) {
            mCallBack?.callBack()
        } else {
            removeAllFragment()
        }
    }

    fun removeAllFragment() {
        // Runs before any page is removed.
        mRestParentViewCallback?.callBack()
        var count = 0
        if (mFragmentContent != null) {
            count = mFragmentContent!!.childCount
        }
        val curCnt = count
        // The saved count is always cleared; it is only used when no child views are currently attached
        var halfScrennCount = PayDataStore.removeValue("halfScreenCount") as? Int
        // Live children win over the saved count. With 3 children attached, 3 pops run. With 0
        // children and a saved value of 2, 2 pops run. With neither, no loop runs.
        if (curCnt > 0) {
            halfScrennCount = curCnt
        }
        if (halfScrennCount != null && halfScrennCount > 0) {
            for (i in 1..halfScrennCount) {
                removeFragmentById(fragmentManager, R.id.pay_halfscreen_content_fl)
            }
        }
        // The home itself is removed after its pages, even when no pages were popped.
        PayCtripFragmentExchangeUtils.removeHomeFragment(fragmentManager, this)
    }

    fun removeFragmentById(fragmentManager: FragmentManager?, containerId: Int) {
        if (fragmentManager == null) return
        try {
            val fragmentById = fragmentManager.findFragmentById(containerId)
            fragmentById?.let {
                val beginTransaction = fragmentManager.beginTransaction()
                beginTransaction?.let { transaction ->
                    transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_CLOSE)
                    transaction.remove(fragmentById)
                    transaction.commitAllowingStateLoss()
                }
                try {
                    // Pops the back stack entry named after the fragment's tag, as added in
                    // addContentFragment, along with every entry above it. A failure is logged and
                    // the removal still proceeds.
                    fragmentManager.popBackStackImmediate(it.tag, FragmentManager.POP_BACK_STACK_INCLUSIVE)
                } catch (e: Exception) {
                    PayLogUtil.logExceptionWithDevTrace(e, "o_pay_pop_fragment_error")
                }
                // Flushing pending transactions lets the next loop pass in removeAllFragment find
                // the following page, rather than the one just removed.
                fragmentManager.executePendingTransactions()
            }
        } catch (e: Exception) {
            PayLogUtil.logExceptionWithDevTrace(e, "o_pay_remove_fragment_error")
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        mFragmentContent?.run {
            PayDataStore.putValue("halfScreenCount", childCount)
        }
    }

    /**
     * Open and close transits get the pay fade-in and fade-out; any other transit returns null.
     * The result of super is ignored.
     */
    override fun onCreateAnimation(transit: Int, enter: Boolean, nextAnim: Int): Animation? {
        super.onCreateAnimation(transit, enter, nextAnim)
        return when(transit){
            FragmentTransaction.TRANSIT_FRAGMENT_OPEN ->{
               AnimationUtils.loadAnimation(this.activity, R.anim.pay_anim_fragment_gradient_in)
            }

            FragmentTransaction.TRANSIT_FRAGMENT_CLOSE ->{
               AnimationUtils.loadAnimation(this.activity, R.anim.pay_anim_fragment_gradient_out)
            }

            else ->{
                null
            }
        }
    }

    fun setRestParentViewCallback(callBack: CtripDialogHandleEvent?) {
        mRestParentViewCallback = callBack
    }

    override fun hideFragment() {
    }
}
