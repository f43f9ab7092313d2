/*
 * Forwards every incoming binder transaction to the callback as a Result that holds the
 * transaction code and the request parcel. Binder's default handling then decides the return
 * value.
 */
package ctrip.android.pay.foundation.binder

import android.os.Binder
import android.os.Parcel
import ctrip.android.pay.foundation.callback.Result
import ctrip.android.pay.foundation.callback.ResultCallback

class CallBackBinder(val mCallBack: ResultCallback<Parcel?, Void?>) : Binder() {

    override fun onTransact(code: Int, data: Parcel, reply: Parcel?, flags: Int): Boolean {
        mCallBack.onResult(Result(code, data))
        return super.onTransact(code, data, reply, flags)
    }
}
