/*
 * Holds four display strings for an order summary, each starting empty.
 */
package ctrip.android.pay.view.viewmodel

import ctrip.business.ViewModel

class CRNOrderSummaryModel : ViewModel() {
    //订单信息
    var orderInfo = ""
    //订单概要信息
    var orderSummary = ""
    //单产品展示信息
    var displayTitle = ""
    //减免信息
    var discountInfo = ""
}
