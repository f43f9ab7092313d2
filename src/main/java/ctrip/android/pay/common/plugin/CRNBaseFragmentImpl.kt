/*
 * Builds a CRNBaseFragment for a CRN page and relays that fragment's load-error and view-displayed
 * events to the optional mLstenser. The same instance registers itself as both listeners on every
 * fragment it creates, so events from each of those fragments reach mLstenser; when mLstenser is
 * null the events are dropped.
 */
package ctrip.android.pay.common.plugin

import android.os.Bundle
import androidx.fragment.app.Fragment
import ctrip.android.pay.paybase.utils.interfaces.IConversCrnExpandEventListener
import ctrip.android.pay.paybase.utils.interfaces.IConversCrnFragmentListener
import ctrip.android.reactnative.CRNBaseFragment
import ctrip.foundation.util.LogUtil

class CRNBaseFragmentImpl(val mLstenser: IConversCrnExpandEventListener?): IConversCrnFragmentListener
                                            , CRNBaseFragment.OnLoadRNErrorListener
                                            , CRNBaseFragment.OnReactViewDisplayListener{

    override fun getCrnBaseFragment(vararg param: Any?): Fragment {
        val crnBaseFragment = CRNBaseFragment()
        crnBaseFragment.setLoadRNErrorListener(this)
        crnBaseFragment.setReactViewDisplayListener(this)
        // Only the first vararg is used, stored under "CRNURLKey"; with no arguments the fragment
        // is returned without an arguments bundle.
        if (param.isNotEmpty()) {
            try {
                val key = param[0] as String
                val bundle = Bundle()
                bundle.putString("CRNURLKey", key)
                crnBaseFragment.arguments = bundle
                LogUtil.e("PayFrontHomeFragment",">>>   "+key)
            } catch (e: Exception) {
            }
        }
        return crnBaseFragment
    }

    override fun getFragmentTag(): String {
        // The tag is the fully qualified class name, so it is identical for every fragment built
        // here.
        return CRNBaseFragment::class.java.getName()
    }

    override fun onErrorBrokeCallback(code: Int, msg: String) {
        mLstenser?.setOnErrorExpandEventListener(code, msg)
    }

    override fun reactViewDisplayed() {
        mLstenser?.setReactViewDisplayedExpandEventListener()
    }
}
