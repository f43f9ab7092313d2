package ctrip.android.pay.business.fragment

import androidx.fragment.app.FragmentManager
import ctrip.android.basebusiness.pagedata.CacheBean
import ctrip.common.view.dialog.CtripDialogHandleEvent

/*
 * The call forms the pay pages use for PayHalfFragmentUtil: plain functions and FragmentManager
 * extensions.
 */

fun go2Fragment(isFullPage: Boolean, fragmentManager: FragmentManager?, fragment: PayBaseHalfScreenFragment, targetViewData: CacheBean? = null, callback: CtripDialogHandleEvent? = null) =
    PayHalfFragmentUtil.go2Fragment(isFullPage, fragmentManager, fragment, targetViewData, callback)

fun FragmentManager.go2HalfFragment(fragment: PayBaseHalfScreenFragment, targetViewData: CacheBean? = null, callback: CtripDialogHandleEvent? = null) =
    PayHalfFragmentUtil.go2HalfFragment(this, fragment, targetViewData, callback)

fun FragmentManager.go2NextFragment(fragment: PayBaseHalfScreenFragment) =
    PayHalfFragmentUtil.go2NextFragment(this, fragment)

fun FragmentManager.go2FastPayHalfFragment(fragment: PayBaseHalfScreenFragment) =
    PayHalfFragmentUtil.go2FastPayHalfFragment(this, fragment)

fun removeHalfScreenAllFragment(fragmentManager: FragmentManager?) =
    PayHalfFragmentUtil.removeHalfScreenAllFragment(fragmentManager)

fun isHalfHomeShowing(fragmentManager: FragmentManager?): Boolean =
    PayHalfFragmentUtil.isHalfHomeShowing(fragmentManager)
