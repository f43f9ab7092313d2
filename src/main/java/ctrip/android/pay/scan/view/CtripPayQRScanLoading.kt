/*
 * Shows and hides a non-cancelable progress dialog for the scan pay flow, using the
 * FragmentManager passed to newInstance. A boolean flag keeps a second dialog from being stacked.
 * showLoading adds the dialog under TAG, and hideLoading removes the fragment with that tag, then
 * clears the flag.
 */
package ctrip.android.pay.scan.view

import androidx.fragment.app.FragmentManager
import ctrip.android.basebusiness.fragment.CtripFragmentExchangeController
import ctrip.common.view.dialog.CtripProcessDialogFragmentV2

public class CtripPayQRScanLoading : LoadingProcessor {
    private var mFragmentManager: FragmentManager? = null
    private var mLoading: Boolean = false

    override fun showLoading() {
        // Repeated calls before hideLoading return here, so only one dialog is added.
        if (mLoading) {
            return
        }
        mLoading = true

        val dialogFragment = CtripProcessDialogFragmentV2()
        dialogFragment.setCancelable(false)
        dialogFragment.setContentText("")

        val transaction = mFragmentManager?.beginTransaction()
        transaction?.add(dialogFragment, TAG)
        transaction?.commitAllowingStateLoss()
    }

    override fun hideLoading() {
        try {
            CtripFragmentExchangeController.removeFragment(mFragmentManager,
                    TAG)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // Reset even when removal throws, so a later showLoading can add the dialog again.
        mLoading = false
    }

    companion object {
        public const val TAG = "CtripPayQRScanLoading.Loading.TAG"

        fun newInstance(manager: FragmentManager?): CtripPayQRScanLoading {
            var fragment = CtripPayQRScanLoading()
            fragment.mFragmentManager = manager;
            return fragment
        }
    }
}
