/*
 * Runs one 3DS step of the payment inside a fragment. initData unpacks the 3DS model, extra info
 * and callback name from the arguments. initPresenter fills the log model and builds a
 * TripPayThreeDSPresenter with this fragment as its view. initView inflates the layout and asks
 * the presenter to handle the model's nextStep. The presenter then drives the fragment through the
 * TripPayThreeDSView methods, showing or removing a loading fragment and finally delivering a
 * result, which goes to the attached listener before this fragment removes itself.
 */
package trip.pay.sdk.threeds

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.webkit.WebView

import trip.pay.sdk.R
import trip.pay.sdk.base.ITripPayFragmentInteraction
import trip.pay.sdk.base.TripPayBaseFragment
import trip.pay.sdk.model.TripExtInfoModel
import trip.pay.sdk.model.TripPayLogModel
import trip.pay.sdk.model.TripPayResult
import trip.pay.sdk.threeds.model.TripPayThreeDSModel
import trip.pay.sdk.util.goNextFragmentWithoutAnimation
import trip.pay.sdk.util.removeTripPayFragment
import trip.pay.sdk.view.TripPayThreeDSLoadingFragment

internal class TripPayThreeDSFragment : TripPayBaseFragment(), TripPayThreeDSView {

    private val logModel = TripPayLogModel()
    private var rootView: View? = null
    private var listener: ITripPayFragmentInteraction? = null

    private var tripPayWeb: WebView? = null
    private var threeDSModel: TripPayThreeDSModel? = null
    private var threeDSPresenter: TripPayThreeDSPresenter? = null
    private var callbackName: String? = null
    private var extraModel: TripExtInfoModel? = null

    private var loadingView: TripPayThreeDSLoadingFragment? = null

    override fun initData(savedInstanceState: Bundle?) {
        this.arguments?.let {
            // Both models sit in a Bundle under "View_Data". Each step turns a missing key or a
            // wrong type into null, so a bad argument leaves the field null instead of throwing.
            this.threeDSModel = it.get("View_Data")
                    .let { if (it is Bundle) it else null }
                    .let { if (it != null) it.getSerializable("threeds_model") else null }
                    .let { if (it is TripPayThreeDSModel) it else null }
            this.extraModel = it.get("View_Data")
                    .let { if (it is Bundle) it else null }
                    .let { if (it != null) it.getSerializable("extra_model") else null }
                    .let { if (it is TripExtInfoModel) it else null }
            this.callbackName = it.get("Callback_Name").let { if (it is String) it else null }
        }
    }

    override fun initPresenter() {
        // The log model is filled before the presenter is built because this same instance is
        // handed to it.
        logModel.packageName = activity?.applicationInfo?.packageName
        logModel.merchantId = this.threeDSModel?.merchantId
        logModel.merchantOrderId = this.threeDSModel?.merchantOrderId
        this.threeDSPresenter = TripPayThreeDSPresenter(this.threeDSModel, this.extraModel, logModel, this)
    }

    override fun getActivityWindowManager(): WindowManager? {
        return this.activity?.windowManager
    }

    override fun initView(): View? {
        this.rootView = LayoutInflater.from(this.context).inflate(R.layout.fragment_trip_pay_threeds, null)

        this.initWebView(this.rootView)

        tripPayWeb = this.rootView?.findViewById<WebView>(R.id.trip_pay_web)
        return this.rootView
    }

    private fun initWebView(rootView: View?) {

        // The presenter must already exist, so initPresenter has to run before initView; otherwise
        // this safe call does nothing and no step is started.
        this.threeDSPresenter?.handleSetp(this.threeDSModel?.nextStep, rootView)
    }

    override fun resultThreeDS(result: TripPayResult?) {
        // A null result is reported as TripPayResult("NetworkError"), so the listener never
        // receives null.
        val res = result ?: TripPayResult("NetworkError")

        // If the host never implemented ITripPayFragmentInteraction, the listener is null and the
        // result is dropped, but the fragment is still removed.
        this.listener?.onFragmentInteraction("treedsCallback", res)
        removeTripPayFragment(this.fragmentManager, this)
    }

    override fun getRootView(): View? {
        return this.rootView
    }

    override fun showLoading(loadingText: String?) {
        // Each call replaces loadingView with a new instance, so dissmissLoading removes only the
        // most recent loading fragment.
        this.loadingView = TripPayThreeDSLoadingFragment.newInstance(false, loadingText)
        goNextFragmentWithoutAnimation(this.context, this.fragmentManager, this.loadingView, TripPayThreeDSLoadingFragment::class.java.name)
    }

    override fun dissmissLoading() {
        removeTripPayFragment(this.fragmentManager, this.loadingView)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is ITripPayFragmentInteraction) {
            this.listener = context
        }
    }

    override fun onDetach() {
        super.onDetach()
        this.listener = null
    }

    override fun onDestroy() {
        // The WebView is destroyed and its reference cleared before the base teardown, so nothing
        // keeps it alive past this fragment.
        tripPayWeb?.destroy()
        tripPayWeb = null
        super.onDestroy()
    }

}
