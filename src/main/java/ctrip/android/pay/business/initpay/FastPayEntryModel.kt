/*
 * Holds the fast-pay entry arguments that FastPayInit reads.
 */
package ctrip.android.pay.business.initpay

class FastPayEntryModel {
    var cacheBean: String? = null

    var operateCode: Int = 0

    var caller: Int = 0

    var callBack: IOnPayCallBack? = null
}
