/*
 * Carries a request to send an SMS: access code, country code, mobile phone, scene, front risk
 * info and an optional message send code. Through @JvmOverloads, Java sees a five-argument
 * constructor that leaves messageSendCode empty, besides the full one. Builder setters chain via
 * apply, and build passes the stored values in constructor order.
 */
package ctrip.android.loginbase.model.service.data

data class SendSMSReq @JvmOverloads constructor(
    val accessCode: String,
    val countryCode: String,
    val mobilePhone: String,
    val scene: String,
    val frontRiskInfo: FrontRiskInfo,
    val messageSendCode: String = ""
) {

    class Builder {
        private var accessCode: String = ""
        private var countryCode: String = ""
        private var mobilePhone: String = ""
        private var scene: String = ""
        private var frontRiskInfo: FrontRiskInfo = FrontRiskInfo.Builder().build()
        /**
         * Empty matches the constructor default, so leaving this unset gives the same request as
         * the five-argument constructor.
         */
        private var messageSendCode: String = ""


        fun setAccessCode(accessCode: String): Builder = apply {
            this.accessCode = accessCode
        }

        fun setCountryCode(countryCode: String): Builder = apply {
            this.countryCode = countryCode
        }

        fun setMobilePhone(mobilePhone: String): Builder = apply {
            this.mobilePhone = mobilePhone
        }

        fun setScene(scene: String): Builder = apply {
            this.scene = scene
        }

        fun setFrontRiskInfo(frontRiskInfo: FrontRiskInfo): Builder = apply {
            this.frontRiskInfo = frontRiskInfo
        }

        fun setMessageSendCode(messageSendCode: String): Builder = apply {
            this.messageSendCode = messageSendCode
        }

        fun build(): SendSMSReq {
            return SendSMSReq(
                accessCode,
                countryCode,
                mobilePhone,
                scene,
                frontRiskInfo,
                messageSendCode
            )
        }

    }
}
