/*
 * Holds an instalment fee description, made of header cells and table rows. Each row carries term,
 * amount, superscript and repay texts, plus text segments whose style gives a decoration line and
 * a color.
 */
package ctrip.android.pay.business.takespand

import ctrip.business.ViewModel

class PayStageFeeDesc : ViewModel(){
    var header: MutableList<String>? = null
    var table: MutableList<PayStageFeeInfo>? = null

    class PayStageFeeInfo: ViewModel() {
        var termInfo: String? = null
        var amountInfo: String? = null
        var superscriptInfo: String? = null
        var repayInfo: String? = null
        var repayStyle: MutableList<PayStageStyle>? = null
    }
    class PayStageStyle: ViewModel() {
        var style: PayStageRepayStyle? = null
        var text: String? = null
    }

    class PayStageRepayStyle: ViewModel(){
        var textDecorationLine: String? = null
        var color: String? = null
    }
}
