/*
 * Handles the outcome of the paymentRedirectExecution request, which the presenter posts after the
 * full-size page reports back. Each callback logs a trace event under the presenter's log model.
 * Once the call ends, it hides the loading indicator. Failures, errors and an empty payload end
 * the flow with a null result. A payload is instead parsed into a TripPayThreeDSSubmitResponse,
 * its references are copied into the presenter's shared model, and the built result goes back
 * through presenter.handleResult.
 */
package trip.pay.sdk.threeds

import android.util.Pair
import com.google.gson.Gson
import trip.pay.sdk.base.IPayBaseInteractorListener
import trip.pay.sdk.base.TripPayNetworkBaseModel
import trip.pay.sdk.network.tripPayResolvePayload
import trip.pay.sdk.threeds.model.TripPayThreeDSSubmitResponse
import trip.pay.sdk.util.tripPayLogTrace

internal class TripPayRedirectListener(
    private val mView: TripPayThreeDSView,
    private val presenter: TripPayThreeDSPresenter
) : IPayBaseInteractorListener<TripPayNetworkBaseModel> {
    override fun onRequestBefore() {
        // Empty text, unlike the device step, which shows the extra model's tip text.
        mView.showLoading("")
    }

    override fun onSuccess(value: TripPayNetworkBaseModel?) {
        tripPayLogTrace(
            "o_trippay_paymentRedirectExecution_success",
            presenter.logModel
        )
        mView.dissmissLoading()
        val payload = value?.payload
        if (payload == null) {
            mView.resultThreeDS(null)
            return
        }
        val threeDSSubmitResponse = payload.tripPayResolvePayload(TripPayThreeDSSubmitResponse::class.java)
        // Written before buildResult runs, because buildResult reads both references from this
        // same model; a failed parse sets both to null.
        presenter.threeDSModel?.pspReference = threeDSSubmitResponse?.pspReference
        presenter.threeDSModel?.merchantReference = threeDSSubmitResponse?.merchantReference
        var showDialogJson = ""
        try {
            // If Gson throws, showDialogJson stays empty and the flow carries on.
            showDialogJson = if (threeDSSubmitResponse?.showDialog == null) {
                ""
            } else {
                Gson().toJson(threeDSSubmitResponse.showDialog)
            }
        } catch (e: Exception) {

        }
        presenter.handleResult(
            presenter.buildResult(
                threeDSSubmitResponse?.resultCode,
                threeDSSubmitResponse?.message,
                threeDSModel = presenter.threeDSModel,
                ext = showDialogJson,
                rc = threeDSSubmitResponse?.rc,
                rcErrorType = threeDSSubmitResponse?.rcErrorType,
                notifyOptType = threeDSSubmitResponse?.notifyOptType,
                jsonExtend = threeDSSubmitResponse?.jsonExtend,
                threeDSSubmitResponse?.backToWallet ?: true
            ),
            threeDSSubmitResponse
        )
    }

    override fun onFailure(exception: Exception?) {
        tripPayLogTrace(
            "o_trippay_paymentRedirectExecution_failed",
            presenter.logModel
        )
        mView.dissmissLoading()
        mView.resultThreeDS(null)
    }

    override fun onError(errorCode: Int?) {
        tripPayLogTrace(
            "o_trippay_paymentRedirectExecution_error",
            presenter.logModel,
            Pair("errorcode", errorCode?.toString() ?: "-1")
        )
        mView.dissmissLoading()
        mView.resultThreeDS(null)
    }
}
