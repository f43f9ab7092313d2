/*
 * Routes payment pages either into a half-screen container hosted by a PayHomeHalfScreenFragment
 * or straight into the activity's android.R.id.content. When a home fragment is found, tagged with
 * its class name, a new page is added into pay_halfscreen_content_fl with pay animations.
 * Otherwise a new home is built around the page and added without animation, and the home adds
 * that page itself once its view is created. View data travels in the fragment arguments as a
 * CtripPageExchangeModel under "CtripBaseExchangeModel". Every transaction built here is committed
 * with commitAllowingStateLoss.
 */
package ctrip.android.pay.business.fragment

import android.os.Bundle
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction

import ctrip.android.basebusiness.fragment.CtripFragmentExchangeController
import ctrip.android.basebusiness.pagedata.CacheBean
import ctrip.android.basebusiness.pagedata.CtripPageExchangeModel
import ctrip.android.pay.business.R
import ctrip.android.pay.business.bankcard.fragment.PayCardHalfFragment
import ctrip.android.pay.foundation.util.PayLogUtil
import ctrip.common.view.CtripBaseFragment
import ctrip.common.view.CtripServiceFragment
import ctrip.common.view.dialog.CtripDialogHandleEvent
import ctrip.foundation.util.StringUtil

object PayHalfFragmentUtil {
    
    /**
     * Clears the whole half-screen stack through the home fragment; nothing happens when no home
     * is found or the fragment under that tag is of another type.
     */
    fun removeHalfScreenAllFragment(fragmentManager: FragmentManager?) {
        val fragment = getHalfHomeFragment(fragmentManager)
        if (fragment is PayHomeHalfScreenFragment) {
            fragment.removeAllFragment()
        }
    }

    fun getTopHalfScreenFragment(fragmentManager: FragmentManager?): Fragment? {
        val fragment = fragmentManager?.findFragmentById(R.id.pay_halfscreen_content_fl)
        // A fragment already being removed counts as absent, so callers such as
        // getPayCardHalfFragmentShowing do not act on a page that is on its way out.
        if (fragment != null && fragment.isRemoving) return null
        return fragment
    }

    fun go2NextFragment(fragmentManager: FragmentManager?, fragment: PayBaseHalfScreenFragment, contentResId: Int = R.id.pay_halfscreen_content_fl, targetViewData: CacheBean? = null) {
        PayLogUtil.payLogDevTrace("o_pay_goto_next_fragment", "fragment " + fragment.javaClass.simpleName)
        // A null or blank custom tag falls back to addFragment's default tag, the fragment's
        // tagName.
        if (fragment.customTag().isNullOrBlank()) {
            addFragment(fragmentManager, fragment, contentResId, targetViewData)
        } else {
            addFragment(fragmentManager, fragment, contentResId, targetViewData, fragment.customTag())
        }
    }

    fun go2HalfFragment(fragmentManager: FragmentManager?, fragment: PayBaseHalfScreenFragment) {
        go2HalfFragment(fragmentManager, fragment, null, null)
    }

    fun go2HalfFragment(fragmentManager: FragmentManager?, fragment: PayBaseHalfScreenFragment, targetViewData: CacheBean?) {
        go2HalfFragment(fragmentManager, fragment, targetViewData, null)
    }

    /**
     * Pushes the page onto the existing container whenever isHalfHomeShowing reports true; only
     * otherwise is a new home created, and only on that path is the callback used.
     */
    fun go2HalfFragment(fragmentManager: FragmentManager?, fragment: PayBaseHalfScreenFragment, targetViewData: CacheBean? = null, callback: CtripDialogHandleEvent? = null) {
        PayLogUtil.payLogDevTrace("o_pay_goto_half_fragment", "fragment " + fragment.javaClass.simpleName)
        if (isHalfHomeShowing(fragmentManager)) {
            go2NextFragment(fragmentManager, fragment, R.id.pay_halfscreen_content_fl, targetViewData)
            return
        }
        go2HomeFragment(fragmentManager, targetViewData, fragment, callback)
    }

    fun go2HomeFragment(fragmentManager: FragmentManager?, cacheBean: CacheBean?, fragment: PayBaseHalfScreenFragment, callback: CtripDialogHandleEvent? = null, isShowBackground: Boolean = true) {
        // newInstance marks the page as the home page and keeps it, so the home adds it when its
        // own view is created.
        val payHomeHalfScreenFragment = PayHomeHalfScreenFragment.newInstance(fragment)
        // The callback is assigned only when non-null, so passing null leaves mCallBack unset and
        // closing the home then tears everything down.
        callback?.let {
            payHomeHalfScreenFragment.mCallBack = it
        }
        payHomeHalfScreenFragment.isShowBackground = isShowBackground
        go2FragmentWithoutAnimation(fragmentManager, payHomeHalfScreenFragment, cacheBean)
        PayLogUtil.payLogDevTrace("o_pay_goto_half_fragment", "fragment " + fragment.javaClass.simpleName)
    }

    /**
     * A full page goes to android.R.id.content with no view data and no callback; targetViewData
     * and callback are used only on the half-screen path.
     */
    fun go2Fragment(isFullPage: Boolean, fragmentManager: FragmentManager?, fragment: PayBaseHalfScreenFragment, targetViewData: CacheBean? = null, callback: CtripDialogHandleEvent? = null) {
        if (isFullPage) {
            go2NextFragment(fragmentManager, fragment, android.R.id.content, null)
        } else {
            go2HalfFragment(fragmentManager, fragment, targetViewData, callback)
        }
    }

    /**
     * Adds with no custom animations and no back stack entry, unlike addFragment and
     * addContentFragment.
     */
    fun go2FragmentWithoutAnimation(fragmentManager: FragmentManager?, trargetFragment: CtripServiceFragment, targetViewData: CacheBean? = null) {
        setArguments(trargetFragment, targetViewData)
        val beginTransaction = fragmentManager?.beginTransaction()
        beginTransaction?.add(android.R.id.content, trargetFragment, trargetFragment.getTagName())
        beginTransaction?.commitAllowingStateLoss()
    }

    /** A fast pay page goes into the half-screen stack like any other half page. */
    @JvmOverloads
    fun go2FastPayHalfFragment(fragmentManager: FragmentManager?, fragment: PayBaseHalfScreenFragment, targetViewData: CacheBean? = null, callback: CtripDialogHandleEvent? = null) {
        go2HalfFragment(fragmentManager, fragment, targetViewData, callback)
    }

    fun isFragmentAdded(fragmentManager: FragmentManager?, tag: String?): Boolean {
        // False when the manager is null, no fragment carries the tag, or the fragment is not
        // added yet.
        return fragmentManager?.findFragmentByTag(tag)?.isAdded == true
    }

    fun getPayCardHalfFragmentShowing(fragmentManager: FragmentManager?): PayCardHalfFragment? {
        return getTopHalfScreenFragment(fragmentManager) as? PayCardHalfFragment
    }

    fun showHalfHomeFragment(manager: FragmentManager?) {
        setHalfHomeShown(manager, true)
    }

    fun hideHalfHomeFragment(manager: FragmentManager?) {
        setHalfHomeShown(manager, false)
    }

    /** Shows or hides the half-screen home and the page on top of it together. */
    private fun setHalfHomeShown(manager: FragmentManager?, shown: Boolean) {
        // Both the home and the current top page are shown or hidden in one transaction;
        // listOfNotNull skips whichever one is missing.
        manager ?: return
        val transaction = manager.beginTransaction()
        listOfNotNull(getHalfHomeFragment(manager), getTopHalfScreenFragment(manager)).forEach {
            if (shown) transaction.show(it) else transaction.hide(it)
        }
        transaction.commitAllowingStateLoss()
    }

    fun isHalfHomeShowing(fragmentManager: FragmentManager?): Boolean {
        val halfHomeFragment = getHalfHomeFragment(fragmentManager) ?: return false
        return halfHomeFragment.isVisible || !halfHomeFragment.isRemoving 
    }

    fun getHalfHomeFragment(fragmentManager: FragmentManager?): Fragment? {
        return fragmentManager?.findFragmentByTag(PayHomeHalfScreenFragment::class.java.name)
    }

    /**
     * The default tag is read from the given fragment at call time; the four pay animation
     * resources are passed to the controller for opening and closing.
     */
    fun addFragment(fragmentManager: FragmentManager?, fragment: CtripBaseFragment, contentResId: Int = android.R.id.content, targetViewData: CacheBean? = null, tag: String? = fragment.tagName) {
        setArguments(fragment, targetViewData)
        CtripFragmentExchangeController.addFragment(fragmentManager, fragment, contentResId, tag, R.anim.pay_fragment_in, R.anim.pay_fragment_out, R.anim.pay_fragment_close_in, R.anim.pay_fragment_close_out)
    }

    private fun setArguments(trargetFragment: Fragment, targetViewData: CacheBean?) {
        // Nothing is written when there is no view data; putAll keeps other argument keys but
        // replaces an earlier "CtripBaseExchangeModel".
        if (targetViewData != null) {
            val bundle = Bundle()
            val model = CtripPageExchangeModel()
            model.setViewData(targetViewData)
            bundle.putParcelable("CtripBaseExchangeModel", model)
            if (trargetFragment.getArguments() === null) {
                trargetFragment.setArguments(bundle)
            } else {
                trargetFragment.getArguments()?.putAll(bundle)
            }
        }
    }

    fun addContentFragment(supportFragmentManager: FragmentManager?, targetFragment: PayBaseHalfScreenFragment?, contentResId: Int = android.R.id.content, targetViewData: CacheBean? = null) {
        if (targetFragment != null) {
            // The same name serves as fragment tag and back stack name, which lets
            // removeFragmentById pop the entry by the fragment's tag.
            val eventName = if (StringUtil.emptyOrNull(targetFragment.customTag())) targetFragment.tagName else targetFragment.customTag()
            setArguments(targetFragment, targetViewData)
            val ft = supportFragmentManager?.beginTransaction()
            ft?.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
            ft?.add(contentResId, targetFragment, eventName)
            ft?.addToBackStack(eventName)
            ft?.commitAllowingStateLoss()
        }
    }

    fun removeFragment(fragmentManager: FragmentManager?, tartgetFragment: Fragment?) {
        if (fragmentManager == null || tartgetFragment == null) {
            return
        }
        val halfHomeFragment = getHalfHomeFragment(fragmentManager)
        if (halfHomeFragment !is PayHomeHalfScreenFragment) {
            return
        }
        val contentParentView = halfHomeFragment.view?.findViewById<ViewGroup>(R.id.pay_halfscreen_content_fl)
        // Exactly one child view means the target is the last page, so the home closes itself
        // (callback or full teardown). A missing home view gives a null count and takes the else
        // branch, removing only the target.
        if (contentParentView?.childCount == 1) {
            halfHomeFragment.removeFragment()
        } else {
            CtripFragmentExchangeController.removeFragment(fragmentManager, tartgetFragment)
        }
    }
}
