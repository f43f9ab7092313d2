/*
 * Receives a possibly null list of text items from text-loading code.
 */
package ctrip.android.pay.business.increment

import ctrip.android.pay.foundation.viewmodel.TextItemModel

interface IncrementDataCallback {
    /**
     *  接口回调
     */
    fun callback(datasList: ArrayList<TextItemModel>?)
}
