/*
 * Removes one fragment from a FragmentManager in two guarded steps. First it pops the back-stack
 * entry named by the fragment's tag, if a fragment with that tag is found. Then it removes the
 * fragment itself in a close transaction that runs at once, and removes it once more if a fragment
 * with the tag is still found. All errors are swallowed, and a null manager does nothing.
 */
package ctrip.android.pay.business.utils

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction

/**
 * 首页业务各Fragment切换工具类
 */
object PayCtripFragmentExchangeUtils {

    fun removeHomeFragment(fragmentManager: FragmentManager?, targetFragment: Fragment) {
        if (fragmentManager != null) {
            val targetFragTag = targetFragment.tag

            try {
                if (fragmentManager.findFragmentByTag(targetFragTag) != null) {
                    // POP_BACK_STACK_INCLUSIVE pops entries down to and including the one with
                    // this name, so it only acts when the fragment's back-stack entry was named
                    // with its tag.
                    fragmentManager.popBackStack(targetFragTag, FragmentManager.POP_BACK_STACK_INCLUSIVE)
                }
            } catch (ignored: Exception) {
            }

            // Runs even when the pop above threw, since each step has its own try.
            try {
                val transaction = fragmentManager.beginTransaction()
                transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_CLOSE)
                transaction.remove(targetFragment)
                // commitAllowingStateLoss lets this run after the Activity state is saved, where
                // commit would throw.
                transaction.commitAllowingStateLoss()
                // Executing now makes the lookup below see the removal instead of a pending
                // transaction.
                fragmentManager.executePendingTransactions()
                // remove 后仍能找到该 tag 的 Fragment 时再次移除
                var fragment = fragmentManager.findFragmentByTag(targetFragTag)

                if (fragment != null) {
                    val retryTransaction = fragmentManager.beginTransaction()
                    retryTransaction.remove(fragment)
                    retryTransaction.commitAllowingStateLoss()
                    fragmentManager.executePendingTransactions()
                }
            } catch (ignored: Exception) {
            }

        }
    }
}
