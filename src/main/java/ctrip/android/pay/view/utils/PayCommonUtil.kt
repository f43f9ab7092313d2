/*
 * Places payment fragments on screen and hands them page data. addFragment goes through
 * CtripFragmentExchangeController, while replaceFragment and go2FragmentWithoutAnimation build
 * transactions directly. All three first attach the optional CacheBean to the fragment's
 * arguments.
 */
package ctrip.android.pay.view.utils

import android.os.Bundle

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

import ctrip.android.basebusiness.fragment.CtripFragmentExchangeController
import ctrip.android.basebusiness.pagedata.CacheBean
import ctrip.android.basebusiness.pagedata.CtripPageExchangeModel
import ctrip.android.pay.R
import ctrip.android.pay.business.fragment.PayBaseHalfScreenFragment
import ctrip.android.pay.front.fragment.PayFrontHomeFragment
import ctrip.android.pay.view.fragment.OrdinaryPayFragment
import ctrip.common.view.CtripBaseFragment
import ctrip.common.view.CtripServiceFragment

/**
 * Fragment栈管理
 */
fun addFragment(
    fragmentManager: FragmentManager,
    fragment: CtripBaseFragment,
    contentResId: Int = android.R.id.content,
    targetViewData: CacheBean? = null,
    tag: String? = fragment.tagName) {
    // The same four animation resources are used by replaceFragment, so both paths look alike.
    val f = fragment as Fragment
    f.setArguments(targetViewData)
    CtripFragmentExchangeController.addFragment(
        fragmentManager, f, contentResId, tag,
        R.anim.pay_fragment_in,
        R.anim.pay_fragment_out,
        R.anim.pay_fragment_close_in,
        R.anim.pay_fragment_close_out)
}

/**
 * replaceFragment
 *
 * @param fragmentManager
 * @param fragment        PayBaseHalfScreenFragment
 */
fun replaceFragment(
    fragmentManager: FragmentManager,
    fragment: PayBaseHalfScreenFragment,
    contentResId: Int = android.R.id.content,
    targetViewData: CacheBean? = null) {
    val f = fragment as Fragment
    f.setArguments(targetViewData)
    val transaction = fragmentManager.beginTransaction()
    transaction.setCustomAnimations(
        R.anim.pay_fragment_in,
        R.anim.pay_fragment_out,
        R.anim.pay_fragment_close_in,
        R.anim.pay_fragment_close_out
    )
    transaction.replace(contentResId, f, fragment.getTagName())
    // commitAllowingStateLoss lets the commit go through after the host has saved its state, but
    // the change may be lost if that state is restored.
    transaction.commitAllowingStateLoss()
}

fun go2FragmentWithoutAnimation(
    fragmentManager: FragmentManager,
    trargetFragment: CtripServiceFragment,
    targetViewData: CacheBean? = null) {
    // Always adds the fragment to android.R.id.content without custom animations, leaving the
    // current fragments in place.
    trargetFragment.let { _ ->
        val fragment = trargetFragment as Fragment
        fragment.setArguments(targetViewData)
        fragmentManager.beginTransaction().also {
            it.add(android.R.id.content, fragment, trargetFragment.tagName)
            it.commitAllowingStateLoss()
        }
    }
}

/**
 * Null data leaves the arguments untouched; otherwise the data is wrapped under the
 * CtripBaseExchangeModel key and merged into any existing arguments, replacing only that key.
 */
private fun Fragment.setArguments(targetViewData: CacheBean?) {
    if (targetViewData != null) {
        val bun = Bundle().apply {
            putParcelable(
                "CtripBaseExchangeModel",
                CtripPageExchangeModel().apply {
                    this.viewData = targetViewData
                }
            )
        }
        if (arguments == null) {
            arguments = bun
        } else {
            arguments?.putAll(bun)
        }
    }
}

/**
 * Gives null when no manager is passed.
 */
fun getAllFragments(fragmentManager: FragmentManager?): MutableList<Fragment>? {
    return fragmentManager?.fragments
}

//简化直接获取CtripServiceFragment逻辑
@Suppress("UNCHECKED_CAST")
fun getPayFragmentClass(isFrontCashier: Boolean = false): Class<CtripServiceFragment> {
    // The unchecked casts widen each class to Class<CtripServiceFragment>; the default false picks
    // OrdinaryPayFragment.
    return if (isFrontCashier) {
        PayFrontHomeFragment::class.java as Class<CtripServiceFragment>
    } else {
        OrdinaryPayFragment::class.java as Class<CtripServiceFragment>
    }
}
