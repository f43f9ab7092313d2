/*
 * Runs the city selector's location lookup and publishes the outcome through one observable
 * status. requestLocation sets LOADING and hands off to a location handler. That handler is the
 * one from the config if present, otherwise a default that asks the permission module, starts
 * locating and turns the result into a city model. Every handler callback flows back into
 * locationResult, which notifies observers only when the status changes. A lifecycle observer
 * retries on resume when the last status was NO_PERMISSION and fine location is now granted.
 */
package ctrip.business.cityselectorv2.business.service.location

import android.Manifest
import android.app.Activity
import androidx.core.content.PermissionChecker
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import ctrip.android.location.CTCtripCity
import ctrip.android.location.CTGeoAddress
import ctrip.android.location.CTLocation
import ctrip.android.location.CTLocationListener
import ctrip.android.location.CTLocationManager
import ctrip.android.location.CTLocationType
import ctrip.android.location.CTLocationUtil
import ctrip.base.ui.base.observe.PureObservable
import ctrip.base.ui.base.viewmodel.BaseViewModel
import ctrip.business.basecomponent.BaseComponent
import ctrip.business.basecomponent.module.ILocationPermissionModule
import ctrip.business.cityselectorv2.base.business.root.CitySelectorContext
import ctrip.business.cityselectorv2.business.service.location.bean.CsLocationResult
import ctrip.business.cityselectorv2.config.custom.CitySelectorLocationHandler
import ctrip.business.cityselectorv2.data.bean.CitySelectorCityModel
import ctrip.foundation.util.threadUtils.ThreadUtils

/**
 * 定位业务
 */
class CsLocationViewModel(private val context: CitySelectorContext) : BaseViewModel() {

    var locationResult: PureObservable<CsLocationResult> = object : PureObservable<CsLocationResult>() {
        override fun setValue(value: CsLocationResult) {
            // Only the status is compared, so a new result with the same status but a different
            // city model is dropped. On the first value the old value is null, so any non-null
            // status passes.
            if(value.locationStates == this.value?.locationStates){
                return
            }
            super.setValue(value)
        }
    }

    //定位处理
    private val locationHandler: CitySelectorLocationHandler

    //获取权限后 直接进行定位
    private val lifecycleEventObserver: LifecycleEventObserver = object : LifecycleEventObserver {
        override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
            if (event == Lifecycle.Event.ON_RESUME) {
                // A retry happens only after an attempt ended in NO_PERMISSION; no result yet, or
                // any other status, returns early.
                if(locationResult.value?.locationStates != CitySelectorLocationHandler.LocationStatus.NO_PERMISSION){
                    return
                }
                if (PermissionChecker.checkSelfPermission(context.fragmentActivity, Manifest.permission.ACCESS_FINE_LOCATION) != PermissionChecker.PERMISSION_GRANTED) {
                    return
                }
                // The retry passes isClick false, so the default handler takes the time-restricted
                // path.
                requestLocation(false)
            }
        }
    }

    init {
        // Registered in init so resume events reach the observer while the lifecycle lives.
        context.lifecycleOwner.lifecycle.addObserver(lifecycleEventObserver)
        // A configured handler replaces the default entirely; the default's stop does nothing.
        locationHandler = context.config.locationHandler
                ?: object : CitySelectorLocationHandler {
                    override fun start(params: MutableMap<String, Any>?, callback: CitySelectorLocationHandler.Callback, isClick: Boolean) {
                        onStartLocation(params, callback, isClick)
                    }

                    override fun stop() {

                    }

                }
    }

    fun requestLocation(isClick: Boolean) {
        val status = locationResult.value?.locationStates
        // Calls are ignored while LOADING or after SUCCESS, so a located city is not fetched
        // again; FAIL, NO_PERMISSION or no result yet start a new attempt.
        if (status == CitySelectorLocationHandler.LocationStatus.LOADING ||
                status == CitySelectorLocationHandler.LocationStatus.SUCCESS) {
            return
        }
        // Traces the previous status, null on the first call, before it is overwritten.
        context.traceManager.traceLocationError(status, true)
        // LOADING is set before start, so a second call during the attempt hits the guard above.
        locationResult.setValue(CsLocationResult(CitySelectorLocationHandler.LocationStatus.LOADING))
        locationHandler.start(HashMap(), object : CitySelectorLocationHandler.Callback{
            override fun onResult(status: CitySelectorLocationHandler.LocationStatus, cityModel: CitySelectorCityModel?) {
                context.traceManager.traceLocationError(status, false)
                // The outcome replaces LOADING, which reopens the guard for FAIL or NO_PERMISSION.
                locationResult.setValue(CsLocationResult(status, cityModel))
            }

        }, isClick)
    }

    private fun onStartLocation(params: MutableMap<String, Any>?, callback: CitySelectorLocationHandler.Callback, isClick: Boolean) {
        // True for automatic requests and false for clicks; it drives the permission module's time
        // restriction, the locating key and the location type.
        val timeRest = !isClick

        val locationPermissionModule: ILocationPermissionModule = BaseComponent.getConfig().locationPermissionModule
        val activity = context.fragmentActivity
        // The permission module answers through one of four callbacks. Only a grant, or a cancel
        // with permission and services available, goes on to locate; the rest report
        // NO_PERMISSION.
        locationPermissionModule.handleLocationPermissionWithTimeRestrict(activity, true, timeRest, object : ILocationPermissionModule.OnHandleLocationPermissionWithTimeRestrictListener {
            override fun onWithinTimeRestrict() {
                callback.onResult(CitySelectorLocationHandler.LocationStatus.NO_PERMISSION, null)
            }

            override fun onPermissionGranted() {
                getLocationInfo(activity, timeRest, callback)
            }

            override fun onHandled() {
                callback.onResult(CitySelectorLocationHandler.LocationStatus.NO_PERMISSION, null)
            }

            override fun onCanceled() {
                // After a cancel, permission may still be held, so coarse permission and the
                // location service are checked before locating.
                if (checkLocationPermission(activity)) {
                    getLocationInfo(activity, timeRest, callback)
                } else {
                    callback.onResult(CitySelectorLocationHandler.LocationStatus.NO_PERMISSION, null)
                }
            }
        })
    }

    private fun checkLocationPermission(activity: Activity): Boolean {
        return PermissionChecker.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION) == PermissionChecker.PERMISSION_GRANTED && CTLocationUtil.isLocationServiceAvailable()
    }

    private fun getLocationInfo(activity: Activity?, timeRest: Boolean, callback: CitySelectorLocationHandler.Callback) {
        // Automatic requests use the Force type and clicks use Manual; the key string and the
        // timeRest flag follow the same choice.
        CTLocationManager.getInstance(activity).startLocating(if (timeRest) "Base_Business_CITYCHOOSE-559e9554" else "Base_Business-d91c2a4c-f051-4e46-9819-d2d12972c423", 10000, timeRest, object : CTLocationListener() {
            override fun onLocationGeoAddressAndCtripCity(ctGeoAddress: CTGeoAddress, ctripCity: CTCtripCity) {
                // The transformer runs on a background thread, and its result is posted back
                // through ThreadUtils.post before the callback fires.
                ThreadUtils.runOnBackgroundThread(Runnable {
                    val selectorCityModel = context.config.transformer.accept(ctGeoAddress, ctripCity)
                    ThreadUtils.post(Runnable {
                        // A null model from the transformer counts as FAIL even though a position
                        // was found.
                        if (selectorCityModel == null) {
                            callback.onResult(CitySelectorLocationHandler.LocationStatus.FAIL, null)
                        } else {
                            callback.onResult(CitySelectorLocationHandler.LocationStatus.SUCCESS, selectorCityModel)
                        }
                    })
                })
            }

            override fun onLocationFail(ctLocationFailType: CTLocation.CTLocationFailType) {
                ThreadUtils.post(Runnable {
                    // Location disabled or authorization not started map to NO_PERMISSION, which
                    // lets the resume observer retry later; any other failure is FAIL.
                    val locationStatus = if (ctLocationFailType === CTLocation.CTLocationFailType.CTLocationFailTypeNotEnabled || ctLocationFailType === CTLocation.CTLocationFailType.CTLocationFailTypeAuthorizationNotStart) CitySelectorLocationHandler.LocationStatus.NO_PERMISSION else CitySelectorLocationHandler.LocationStatus.FAIL
                    callback.onResult(locationStatus, null)
                })
            }
        }, true, false, null, "", if (timeRest) CTLocationType.Force else CTLocationType.Manual)
    }
}
