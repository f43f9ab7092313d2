/*
 * Callback contract with two no-argument actions on a fragment: hiding it or removing it.
 */
package ctrip.android.pay.business.listener

interface IFragmentCallback {
    fun hideFragment()

    fun removeFragment()
}
