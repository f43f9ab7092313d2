/*
 * Exposes the hosting FragmentActivity of a used-card view; callers must handle null.
 */
package ctrip.android.pay.view.iview

import androidx.fragment.app.FragmentActivity

interface IUsedCardView {
    fun getFragmentActivity(): FragmentActivity?
}
