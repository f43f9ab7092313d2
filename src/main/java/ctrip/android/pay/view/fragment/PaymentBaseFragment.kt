/*
 * Base for payment half-screen fragments that keeps mPaymentCacheBean across instance-state saves.
 * onSaveInstanceState stores the bean in PayDataStore under a key built from hashCode and writes
 * that key into the Bundle. onCreate pulls the bean back with removeValue, and onStart drops the
 * entry stored under this instance's own key. mExtraData travels in the Bundle directly.
 */
package ctrip.android.pay.view.fragment

import android.os.Bundle

import ctrip.android.pay.business.bankcard.ivew.IUiTemplate
import ctrip.android.pay.business.fragment.PayBaseHalfScreenFragment
import ctrip.android.pay.foundation.data.PayDataStore
import ctrip.android.pay.sender.cachebean.PaymentCacheBean

abstract class PaymentBaseFragment : PayBaseHalfScreenFragment(), IUiTemplate {
    protected var mPaymentCacheBean: PaymentCacheBean? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The same instance survives configuration changes, so its fields stay set.
        retainInstance = true
        initCacheBean(savedInstanceState)
    }

    private fun initCacheBean(savedInstanceState: Bundle?) {
        // mViewData wins. A stored bean is used only if the field is still null, but it is removed
        // from the store either way.
        if (mPaymentCacheBean == null) {
            mPaymentCacheBean = mViewData as? PaymentCacheBean
        }
        savedInstanceState?.let {
            val cacheKey = it.getString("PAY_BASE_FRAGMENT_CACHE_BEAN")
            if (!cacheKey.isNullOrEmpty()) {
                val storedBean = PayDataStore.removeValue(cacheKey) as? PaymentCacheBean
                if (mPaymentCacheBean == null) {
                    mPaymentCacheBean = storedBean
                }
            }
            // Extra data from the Bundle is used only if none was set.
            if (mExtraData == null) {
                mExtraData = it.getBundle("PAY_BASE_FRAGMENT_EXTRA_DATA")
            }
        }
    }

    override fun onStart() {
        super.onStart()
        // A retained instance still holds its bean, so the copy stored under its own key is dropped.
        PayDataStore.removeValue("PAY_BASE_FRAGMENT_CACHE_BEAN" + hashCode())
    }

    override fun onSaveInstanceState(outState: Bundle) {
        mPaymentCacheBean?.apply {
            // hashCode makes the key differ per instance, matching the key onStart removes.
            val key = "PAY_BASE_FRAGMENT_CACHE_BEAN" + this@PaymentBaseFragment.hashCode()
            outState.putString("PAY_BASE_FRAGMENT_CACHE_BEAN", key)
            PayDataStore.putValue(key, this)
        }
        mExtraData?.apply {
            outState.putBundle("PAY_BASE_FRAGMENT_EXTRA_DATA", mExtraData)
        }
    }
}
