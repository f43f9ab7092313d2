/*
 * Performs one share action for a business code, described by a PayShareModel.
 */
package ctrip.android.pay.paybase.utils.share

import android.content.Context

interface IPayShare {
    fun doOneShare(mContext: Context?, businessCode: String?, shareJson: PayShareModel?)
}
