package ctrip.android.pay.business.sms

/**
 * The SMS-code rule text a payment list carries for a verification step (text list keys such as
 * "31000101-30"); kept as given.
 */
class SMSRule {
    var ruleText: String = ""

    companion object {
        @JvmStatic
        fun getSmsRule(text: String?): SMSRule = SMSRule().apply { ruleText = text ?: "" }
    }
}
