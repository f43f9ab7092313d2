package ctrip.android.pay.paybase.utils.hybrid.view

import androidx.fragment.app.Fragment

interface IPayHybirdViewInterface {

    /**
     * Loads the url inside the fragment the caller supplies.
     */
    fun loadUrlWithFragment(h5Fragment: Fragment?, url: String?)
}
