package ctrip.android.pay.foundation.fragment

import androidx.fragment.app.FragmentActivity

/**
 * Removes every fragment the system restored into a recreated pay activity.
 */
object HandleFragmentUtil {
    @JvmStatic
    fun removeAllFragment(activity: FragmentActivity?) {
        val manager = activity?.supportFragmentManager ?: return
        val fragments = manager.fragments
        if (fragments.isEmpty()) return
        val transaction = manager.beginTransaction()
        fragments.forEach { transaction.remove(it) }
        transaction.commitAllowingStateLoss()
    }
}
