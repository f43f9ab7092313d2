/*
 * Hosts the payment fragments in one activity, which is locked to portrait except on Android O,
 * and sends their result to a callback registered by name. onCreate takes the fragment name, the
 * callback name and two bundles from the intent and shows that fragment. On recreation it reads
 * these values from saved state instead, and onSaveInstanceState writes the same keys back. A
 * fragment result is turned into JSON, logged and passed to the named callback. closeActivity
 * handles both back presses and results.
 */
package trip.pay.sdk

import android.content.pm.ActivityInfo
import android.os.Build
import android.os.Bundle
import android.view.KeyEvent
import androidx.appcompat.app.AppCompatActivity
import com.google.gson.Gson
import trip.pay.sdk.base.ITripPayFragmentInteraction
import trip.pay.sdk.transaction.TripPayCallbackManager
import trip.pay.sdk.util.TripPayLogUtil
import trip.pay.sdk.util.goNextFragmentWithoutAnimation
import trip.pay.sdk.util.tripPayLogPage
import trip.pay.sdk.util.tripPayLogTrace
import trip.pay.sdk.view.TripPayThreeDSLoadingFragment

class TripPayActivity : AppCompatActivity(), ITripPayFragmentInteraction {
    var fragmentName: String? = null
    var callbackName: String? = null
    var viewData: Bundle? = null
    var extraData: Bundle? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }
        setContentView(R.layout.activity_trip_pay)

        // A recreated activity gets its fragments back from the fragment manager; only the
        // names and data saved in onSaveInstanceState are read again.
        if (savedInstanceState != null) {
            fragmentName = savedInstanceState.getString("Fragment_Class_Name")
            callbackName = savedInstanceState.getString("Callback_Name")
            viewData = savedInstanceState.getBundle("View_Data")
            extraData = savedInstanceState.getBundle("Extra_Data")
            return
        }
        intent?.let {
            fragmentName = it.getStringExtra("Fragment_Class_Name")
            callbackName = it.getStringExtra("Callback_Name")
            viewData = it.getBundleExtra("View_Data")
            extraData = it.getBundleExtra("Extra_Data")
            goNextFragmentWithoutAnimation(this, supportFragmentManager, fragmentName, fragmentName,
                    callbackName, viewData, extraData)
        }
    }

    override fun onResume() {
        super.onResume()
        tripPayLogPage("trip_pay_main")
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // Blank names and null bundles are left out, so after recreation onCreate reads null for
        // those keys.
        run {
            if (!fragmentName.isNullOrBlank()) {
                outState.putString("Fragment_Class_Name", fragmentName)
            }
            if (!callbackName.isNullOrBlank()) {
                outState.putString("Callback_Name", callbackName)
            }
            if (viewData != null) {
                outState.putBundle("View_Data", viewData)
            }
            if (extraData != null) {
                outState.putBundle("Extra_Data", extraData)
            }
        }
        super.onSaveInstanceState(outState)
    }


    override fun onPause() {
        // Clearing the pending transition turns off the animation when the activity leaves.
        overridePendingTransition(0, 0)
        super.onPause()
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun onFragmentInteraction(callbackName: String?, result: Any?) {
        // A null result becomes an empty string, so onResult never gets null.
        val resultJson = if (result != null) {
            Gson().toJson(result)
        } else {
            ""
        }

        TripPayLogUtil.d("result", "测试环境 ：$resultJson")

        tripPayLogTrace("o_trippay_callback_result", resultJson)

        // The callback is removed once it has been used. closeActivity then finishes the activity
        // only when a single fragment is left.
        val callback = TripPayCallbackManager.getPayCallback(callbackName)
        callback?.onResult(resultJson)
        TripPayCallbackManager.removePayCallback(callbackName)
        closeActivity()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            // The back key is consumed only when closeActivity handled it; otherwise the default
            // key handling runs.
            if (closeActivity()) {
                return true
            }
        }
        return super.onKeyDown(keyCode, event)
    }

    /**
     * Returns true when it consumed the close. That happens when the top fragment is a 3DS loading
     * screen that cannot be cancelled, or when only one fragment is left, so the activity finishes
     * and all callbacks are removed. Example: two fragments with a cancelable top give false.
     */
    private fun closeActivity(): Boolean {
        var fraList = supportFragmentManager?.fragments
        fraList?.let { fragments ->
            if (fragments.isNotEmpty()) {
                fragments[fragments.size - 1].let {
                    // 3ds loading 不可取消时拦截返回键
                    if (it is TripPayThreeDSLoadingFragment && !it.isCancelable) {
                        return true
                    }
                }
                if (fragments.size == 1) {
                    finish()
                    TripPayCallbackManager.removeAllCallback()
                    return true
                }
            }
        }
        return false
    }
}
