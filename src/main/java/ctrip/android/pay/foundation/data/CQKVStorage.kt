/*
 * Supplies one process-wide IPayStorage. It is chosen on the first getInstance call through lazy
 * holder-class initialization.
 */
package ctrip.android.pay.foundation.data

import ctrip.android.bus.Bus
import ctrip.android.pay.foundation.init.CtripPayInit
import ctrip.android.pay.paybase.utils.interfaces.IPayStorage

class CQKVStorage private constructor(){
    companion object {
        @JvmStatic
        fun getInstance(): IPayStorage = SingletonHolder.holder
    }

    private object SingletonHolder {
        /**
         * The Qunar app always uses SPStorage. Otherwise the Bus result is used only if it is an
         * IPayStorage, and null or anything else falls back.
         */
        val holder: IPayStorage = if (CtripPayInit.isQunarApp()) {
            SPStorage()
        } else {
            val busStorage = Bus.callData(null, "payCommon/getStorageImpl")
            if (busStorage is IPayStorage) {
                busStorage
            } else {
                SPStorage()
            }
        }
    }
}
