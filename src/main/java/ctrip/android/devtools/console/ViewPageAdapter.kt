/*
 * FragmentStateAdapter over a fixed list of console fragments. The item count is the list size,
 * and createFragment returns the instance already held at that position rather than building a new
 * one.
 */
package ctrip.android.devtools.console

import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import ctrip.android.devtools.console.fragment.ConsoleBaseFragment

class ViewPageAdapter(
    fm:Fragment,
    mFragments: List<ConsoleBaseFragment>,
):FragmentStateAdapter(fm) {

    private var fragments: List<ConsoleBaseFragment>? = mFragments
    override fun getItemCount(): Int {
        return fragments?.size!!
    }

    override fun createFragment(position: Int): Fragment {
        return fragments?.get(position)!!
    }
}
