/*
 * Holds the SDK environment code and the matching service base URL. setEvn switches both, and
 * production is the default.
 */
package trip.pay.sdk.app

object TripPayEnvConfig {
    const val ENV_PRO = 0
    const val ENV_UAT = 1
    const val ENV_FWS = 2
    private var SDK_ENV = ENV_PRO
    val env: Int
        get() = SDK_ENV

    private const val FWS_URL =
        "https://payment-fws.example/restful/soa2/16805/"
    private const val UAT_URL =
        "https://payment-uat.example/restful/soa2/16805/"
    private const val PRO_URL = "https://payment.example/restful/soa2/16805/"
    var hostUrl = PRO_URL
    var commonField = mutableMapOf<String, String>()

    fun setEvn(env: Int) {

        when (env) {
            ENV_PRO -> {
                hostUrl = PRO_URL
            }
            ENV_UAT -> {
                hostUrl = UAT_URL
            }
            ENV_FWS -> {
                hostUrl = FWS_URL
            }
            else -> {
                hostUrl = PRO_URL
            }
        }

        SDK_ENV = env
    }
}
