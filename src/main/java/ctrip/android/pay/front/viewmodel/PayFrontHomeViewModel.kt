/*
 * Shares one observable pair of Boolean flags, currentVerifyTypeChanged, between observers through
 * this ViewModel.
 */
package ctrip.android.pay.front.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import kotlin.Pair

class PayFrontHomeViewModel : ViewModel() {
    var currentVerifyTypeChanged = MutableLiveData<Pair<Boolean, Boolean>>()
}
