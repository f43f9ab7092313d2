/*
 * Builds the pay module's loading dialogs and custom dialogs on a FragmentManager, plus a few view
 * and settings helpers. Each loader puts a PROGRESS dialog model into a Bundle under
 * "CtripHDBaseDialogFragment" and creates a dialog fragment from it. It then adds that fragment
 * with commitAllowingStateLoss under a tag. Dismissing removes the fragment by the same tag
 * through CtripFragmentExchangeController, so show and dismiss must share both tag and manager.
 * The listeners keep the manager they were built with and return early once it is destroyed.
 * showCustomDialog takes its manager and activity from either argument and hands a CUSTOMER model
 * plus a callback container to CtripDialogManager.
 */
package ctrip.android.pay.foundation.util

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import ctrip.android.basebusiness.activity.CtripBaseActivity
import ctrip.android.basebusiness.fragment.CtripFragmentExchangeController
import ctrip.android.pay.foundation.R
import ctrip.android.pay.foundation.fragment.CtripProcessDialogFragmentV4
import ctrip.android.pay.foundation.fragment.CtripProcessTakeSpendDialogFragment
import ctrip.android.pay.foundation.fragment.CtripProcessDialogFragmentV5
import ctrip.android.pay.foundation.fragment.TripPayDialogFragment
import ctrip.android.pay.foundation.init.CtripPayInit
import ctrip.android.pay.foundation.listener.LoadingProgressListener
import ctrip.common.view.dialog.CtripDialogCallBackContainer
import ctrip.common.view.dialog.CtripDialogExchangeModel
import ctrip.common.view.dialog.CtripDialogHandleEvent
import ctrip.common.view.dialog.CtripDialogManager
import ctrip.common.view.dialog.CtripDialogType
import ctrip.common.view.dialog.CtripProcessDialogFragmentV2
import ctrip.foundation.util.DeviceUtil

/**
 * Its only state is the fixed loadingTag; every dialog it shows lives on the FragmentManager
 * passed in.
 */
object PayUiUtil {
    /**
     * 创建不可取消的loading
     */
    fun getTripPayLoadingListener(fragmentManager: FragmentManager?): LoadingProgressListener = object : LoadingProgressListener {

        override fun showProgress() {
            // A null manager passes this check, and the ?. chain below then adds nothing, so
            // showing with no manager does nothing instead of throwing.
            if (fragmentManager != null && fragmentManager.isDestroyed) return

            val args = Bundle()
            val dialogModel = CtripDialogExchangeModel.CtripDialogExchangeModelBuilder(CtripDialogType.PROGRESS, "")
            // Cancel, back and space are all switched off; the loading is closed through
            // dismissProgress.
            dialogModel.setBussinessCancleable(false).setBackable(false).setSpaceable(false)
            // Every loader in this object stores its model under this same Bundle key.
            args.putSerializable("CtripHDBaseDialogFragment", dialogModel)
            val dialogFragment = TripPayDialogFragment.getInstance(args)
            // commitAllowingStateLoss lets the add go through even after the host has saved its
            // state, but the dialog is not kept if that state is later restored.
            fragmentManager?.beginTransaction()?.apply {
                // This tag must match the one dismissProgress removes.
                add(dialogFragment , "TripPayDialogFragment")
            }?.commitAllowingStateLoss()
        }

        override fun dismissProgress() {
            if (fragmentManager != null && fragmentManager.isDestroyed) return
            CtripFragmentExchangeController.removeFragment(fragmentManager, "TripPayDialogFragment")
        }

    }

    /**
     * get custom pay loading listener
     */
    fun getCustomPayLoadingListener(fragmentManager: FragmentManager?, dialogContext: String?): LoadingProgressListener? {
        // Same flow as the trip pay loader, but it uses the V4 fragment and shows dialogContext as
        // its text, with null turned into an empty string.
        return object : LoadingProgressListener{
            override fun showProgress() {
                if (fragmentManager != null && fragmentManager.isDestroyed) return
                val args = Bundle()
                val dialogModel = CtripDialogExchangeModel.CtripDialogExchangeModelBuilder(CtripDialogType.PROGRESS, "")
                dialogModel.setBussinessCancleable(false).setBackable(false).setSpaceable(false).setDialogContext(dialogContext ?: "")
                args.putSerializable("CtripHDBaseDialogFragment", dialogModel)
                val dialogFragment = CtripProcessDialogFragmentV4.getInstance(args)
                fragmentManager?.beginTransaction()?.apply {
                    add(dialogFragment , "CtripProcessDialogFragmentV4")
                }?.commitAllowingStateLoss()
            }

            override fun dismissProgress() {
                if (fragmentManager != null && fragmentManager.isDestroyed) return
                CtripFragmentExchangeController.removeFragment(fragmentManager, "CtripProcessDialogFragmentV4")
            }
        }
    }

    /**
     * Loading of a take-spend (credit) payment: the text and, below it, the take-spend name.
     */
    fun getCustomTakeSpendLoadingListener(fragmentManager: FragmentManager?, text: String?, takeSpendName: String?): LoadingProgressListener {
        val tag = "CtripProcessTakeSpendDialogFragment"
        return object : LoadingProgressListener {
            override fun showProgress() {
                // Unlike the two listeners above, a null manager also returns here, so the calls
                // below need no null checks.
                if (fragmentManager == null || fragmentManager.isDestroyed) return
                val args = Bundle()
                // The tag also goes into the model here, where the loaders above pass an empty
                // string.
                val dialogModel = CtripDialogExchangeModel.CtripDialogExchangeModelBuilder(CtripDialogType.PROGRESS, tag)
                // Null text or name becomes an empty string, so the dialog always gets both
                // values.
                dialogModel.setBussinessCancleable(false).setBackable(false).setSpaceable(false)
                        .setDialogContext(text ?: "").setDialogTitle(takeSpendName ?: "")
                args.putSerializable("CtripHDBaseDialogFragment", dialogModel)
                fragmentManager.beginTransaction().add(CtripProcessTakeSpendDialogFragment.getInstance(args), tag)
                        .commitAllowingStateLoss()
            }

            override fun dismissProgress() {
                if (fragmentManager == null || fragmentManager.isDestroyed) return
                CtripFragmentExchangeController.removeFragment(fragmentManager, tag)
            }
        }
    }

    /**
     * Shared by showProgress and dismissProgress, so the loading one adds is the one the other
     * removes.
     */
    private val loadingTag = "PAY_INIT_LOADING_TAG"

    @JvmOverloads
    fun showCustomDialog(fragment: Fragment?, activity: FragmentActivity?, customView: View?,
                         tag: String, isSpaceAble: Boolean,
                         isBackAble: Boolean, onStopCallBack: CtripDialogHandleEvent? = null, onCancelCallBack: CtripDialogHandleEvent? = null,
                         onDismissCallback: CtripDialogHandleEvent? = null) {
        showCustomDialog(fragment, activity, customView, tag, isSpaceAble, isBackAble, onStopCallBack, onCancelCallBack, true, onDismissCallback)
    }


    /**
     * Does nothing without a customView or without both fragment and activity; when activity is
     * given it wins and its supportFragmentManager is used.
     */
    fun showCustomDialog(fragment: Fragment?, activity: FragmentActivity?, customView: View?,
                         tag: String, isSpaceAble: Boolean,
                         isBackAble: Boolean, onStopCallBack: CtripDialogHandleEvent?, onCancelCallBack: CtripDialogHandleEvent?,
                         statusBarTransparent: Boolean,
                         onDismissCallback: CtripDialogHandleEvent?) {
        if (customView == null) return
        if (fragment == null && activity == null) return

        var baseActivity = activity
        var fragmentManager: FragmentManager? = null
        if (baseActivity == null) {
            // On this path the fragment must be attached and hosted by a CtripBaseActivity, as the
            // cast and the !! on fragmentManager require.
            baseActivity = fragment?.activity as CtripBaseActivity
            fragmentManager = fragment!!.fragmentManager!!
        } else {
            fragmentManager = (baseActivity as FragmentActivity).supportFragmentManager
        }

        // No dialog is shown over a finishing activity.
        if (baseActivity.isFinishing) return

        // creat() turns the builder into the finished model, whereas the loaders above serialize
        // the builder itself.
        var dialogModel = CtripDialogExchangeModel.CtripDialogExchangeModelBuilder(CtripDialogType.CUSTOMER, tag)
                .setSpaceable(isSpaceAble).setBackable(isBackAble)
                .setStatusBarTransparent(statusBarTransparent)
                .creat()

        // Null callbacks are stored as given.
        var callBackContainer = CtripDialogCallBackContainer().apply {
            this.customView = customView
            this.onStopCallBack = onStopCallBack
            this.onCancelCallBack = onCancelCallBack
            this.dismissCallBack = onDismissCallback
        }

        // Both fragment and activity are passed on, so fragment may be null here when an activity
        // was given.
        CtripDialogManager.showDialogFragment(fragmentManager,
                dialogModel,
                callBackContainer,
                fragment,
                baseActivity)
    }

    /**
     * 显示loading让用户不可取消
     */
    fun showProgress(fragmentManager: FragmentManager?) {
        // A null or destroyed manager shows nothing.
        fragmentManager?:return
        if(fragmentManager.isDestroyed) return

        val args = Bundle()
        val dialogModel =
            CtripDialogExchangeModel.CtripDialogExchangeModelBuilder(CtripDialogType.PROGRESS, loadingTag)
        // Unlike the listeners, this loading shows the default loading text and leaves the space
        // flag unset.
        dialogModel.setBussinessCancleable(false).setDialogContext(PayResourcesUtil.getString(R.string.pay_loading_default_text))
        dialogModel.setBackable(false)
        args.putSerializable("CtripHDBaseDialogFragment", dialogModel)
        // The Qunar host gets the V4 fragment and any other host the common V2 one; both go under
        // loadingTag.
        val dialogFragment = if (CtripPayInit.isQunarApp) {
            CtripProcessDialogFragmentV4.getInstance(args)
        } else {
            CtripProcessDialogFragmentV2.getInstance(args)
        }
        try {
            fragmentManager.beginTransaction()?.apply {
                add(dialogFragment, loadingTag)
            }?.commitAllowingStateLoss()
            // Runs the add at once, so a dismissProgress right after can find the fragment by its
            // tag; a failure is logged and not thrown.
            fragmentManager.executePendingTransactions()
        } catch (e: Exception) {
            PayLogUtil.logExceptionWithDevTrace(e, "o_pay_http_server_loading_show_failed")
        }
    }

    /**
     * 隐藏loading
     */
    fun dismissProgress(fragmentManager: FragmentManager?) {
        fragmentManager?:return
        if(fragmentManager.isDestroyed) return

        try {
            // Removes whatever showProgress added under loadingTag; errors are logged, not thrown.
            CtripFragmentExchangeController.removeFragment(fragmentManager, loadingTag)
        } catch (e: Exception) {
            PayLogUtil.logExceptionWithDevTrace(e, "o_pay_http_server_loading_remove_failed")
        }
    }

    /**
     * The tag can be chosen, so separate transparent loaders each need their own tag, used by both
     * their show and dismiss.
     */
    fun getTransparentLoadingListener(fragmentManager: FragmentManager?, tag: String = "CtripProcessDialogFragmentV5") : LoadingProgressListener {
        return object : LoadingProgressListener {
            override fun showProgress() {
                if (fragmentManager != null && fragmentManager.isDestroyed) return
                val args = Bundle()
                val dialogModel = CtripDialogExchangeModel.CtripDialogExchangeModelBuilder(CtripDialogType.PROGRESS, tag)
                dialogModel.setBussinessCancleable(false).setBackable(false).setSpaceable(false)
                args.putSerializable("CtripHDBaseDialogFragment", dialogModel)
                val dialogFragment = CtripProcessDialogFragmentV5.getInstance(args)
                // runCatching swallows any failure of the add or of the pending-transaction run;
                // the show trace is logged only when both succeed.
                runCatching {
                    fragmentManager?.beginTransaction()?.apply {
                        add(dialogFragment , tag)
                    }?.commitAllowingStateLoss()
                    fragmentManager?.executePendingTransactions()
                    PayLogUtil.payLogDevTrace("o_pay_show_loading", "V5")
                }
            }

            override fun dismissProgress() {
                if (fragmentManager != null && fragmentManager.isDestroyed) return
                CtripFragmentExchangeController.removeFragment(fragmentManager, tag)
                // This trace is logged whenever the manager is not destroyed, even if no loading
                // was shown.
                PayLogUtil.payLogDevTrace("o_pay_dismiss_loading", "V5")
            }
        }
    }
}

fun showCustomDialog(fragment: Fragment?, activity: FragmentActivity?, customView: View?, tag: String,
                     isSpaceAble: Boolean, isBackAble: Boolean) {
    PayUiUtil.showCustomDialog(fragment, activity, customView, tag, isSpaceAble, isBackAble, null, null)
}

/**
 * Screens under 1,700 px high count as small; the pay half screens take a larger share there.
 */
fun isPaySmallScreen(): Boolean = DeviceUtil.getScreenHeight() < 1700

/**
 * Each setter changes one side and leaves the other three as they were.
 */
fun View.setTopMargin(margin: Int) = updateMargins { it.topMargin = margin }

fun View.setBottomMargin(margin: Int) = updateMargins { it.bottomMargin = margin }

fun View.setLeftMargin(margin: Int) = updateMargins { it.leftMargin = margin }

fun View.setRightMargin(margin: Int) = updateMargins { it.rightMargin = margin }

/**
 * Views whose params are not MarginLayoutParams are left unchanged.
 */
private fun View.updateMargins(block: (ViewGroup.MarginLayoutParams) -> Unit) {
    (layoutParams as? ViewGroup.MarginLayoutParams)?.let {
        block(it)
        // Writing the params back makes the view lay out again; editing them in place alone would
        // not.
        layoutParams = it
    }
}

/**
 * Opens the system settings page of this app, where the user can grant a denied permission.
 */
fun jumpSettingPage(activity: FragmentActivity?) {
    // A null activity does nothing.
    activity ?: return
    // The package URI opens this app's own details page; if no activity can open it, the error is
    // logged instead of thrown.
    val intent = android.content.Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
        .setData(android.net.Uri.fromParts("package", activity.packageName, null))
    try {
        activity.startActivity(intent)
    } catch (e: Exception) {
        PayLogUtil.logExceptionWithDevTrace(e, "o_pay_jump_setting_failed")
    }
}
