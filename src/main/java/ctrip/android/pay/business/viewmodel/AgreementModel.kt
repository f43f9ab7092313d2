package ctrip.android.pay.business.viewmodel

/**
 * The agreements a card form links to (parsed from the payment list's JSON): a link title, the
 * tip before it and the agreements, each a title and the url that shows it.
 */
class AgreementModel {
    var title: String? = null
    var agreementTip: String? = null
    var data: MutableList<AgreementDTO>? = null

    class AgreementDTO {
        var title: String? = null
        var url: String? = null
    }
}
