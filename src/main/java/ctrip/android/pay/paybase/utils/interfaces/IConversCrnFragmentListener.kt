/*
 * Supplies a React Native base Fragment built from arbitrary parameters, plus its tag.
 */
package ctrip.android.pay.paybase.utils.interfaces

import androidx.fragment.app.Fragment

interface IConversCrnFragmentListener {

    /**
     * 获取CRN Fragment
     */
    fun getCrnBaseFragment(vararg param: Any?): Fragment?

    /**
     * 获取Fragment的TAG
     */
    fun getFragmentTag(): String?

}
