/*
 * Exposes LiveData flags and bottom text that a screen observes. Each holds no value until
 * something sets one.
 */
package ctrip.android.pay.view.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

class PayOrdinaryViewModel : ViewModel() {
    var isGlobalLoading = MutableLiveData<Boolean>()
    var buttonNeedChange = MutableLiveData<Boolean>()
    var orderNeedChange = MutableLiveData<Boolean>()
    var bottomText = MutableLiveData<String>()
}
