/*
 * Exposes payment UI actions to React Native code through the CRN plugin interface. One action
 * opens an overlay page, either by forwarding to the bus or by opening a half-screen installment
 * fragment; the other two show and remove a blocking progress dialog. Show and stop are paired
 * only by the fragment tag read from param "token", so a script must pass the same token to both
 * or leave it out of both. Each handler posts its work to the main thread, and the dialog handlers
 * answer the callback from there with a success map and {"status":1}.
 */
package ctrip.android.pay.plugin;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReadableMap;

import ctrip.android.basebusiness.activity.CtripBaseActivity;
import ctrip.android.basebusiness.fragment.CtripFragmentExchangeController;
import ctrip.android.bus.Bus;
import ctrip.android.pay.foundation.data.PayDataStore;
import ctrip.android.pay.foundation.fragment.TripPayDialogFragment;
import ctrip.android.pay.foundation.init.CtripPayInit;
import ctrip.android.pay.foundation.util.PayLogUtil;
import ctrip.android.pay.foundation.viewmodel.PayOrderCommModel;
import ctrip.android.pay.front.fragment.PayFrontInstallMentFragment;
import ctrip.android.pay.view.utils.CRNPayUtil;
import ctrip.android.pay.view.utils.PayHalfScreenUtilKt;
import ctrip.android.reactnative.manager.CRNPluginManager;
import ctrip.android.reactnative.plugins.CRNPlugin;
import ctrip.android.reactnative.plugins.CRNPluginMethod;
import ctrip.common.view.dialog.CtripDialogExchangeModel;
import ctrip.common.view.dialog.CtripDialogType;
import ctrip.foundation.util.StringUtil;
import ctrip.foundation.util.threadUtils.ThreadUtils;

import org.json.JSONObject;

public class CRNPayUIPlugin implements CRNPlugin {
    /**
     * Default fragment tag used when "token" is empty or null. Because show and stop share it, a
     * stop call with no token removes a dialog that was shown with no token.
     */
    static String TRIPPAY_DIALOG_FRAGMENT_TAG = "TripPayDialogFragment";

    @Override
    public String getPluginName() {
        return "PayUI";
    }

    /**
     * Exposed to scripts as "overlayPage". When CtripPayInit.isHTTP() is true, the whole call,
     * callback included, goes to the bus under "paymentv2/overlayPage" and nothing else runs here.
     */
    @CRNPluginMethod("overlayPage")
    public void regularPay(final Activity activity, final String methodName, final ReadableMap param, final Callback callback) {
        if (CtripPayInit.isHTTP()) {
            Bus.callData(activity, "paymentv2/overlayPage", methodName, param, callback);
        } else {
            ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    PayLogUtil.payLogDevTrace("o_pay_front_jump_takespend_installment");
                    String title = param.getString("title");
                    final String url = param.getString("url");
                    // An empty url ends the call silently, and the callback is not invoked on this
                    // path.
                    if (TextUtils.isEmpty(url)) {
                        return;
                    }
                    try {
                        // Reads the order info from the shared PayDataStore. If the stored value
                        // is not a PayOrderCommModel, the cast throws and the catch below swallows
                        // it.
                        PayOrderCommModel payOrderCommModel = (PayOrderCommModel) PayDataStore.getValue("TAG_ORDERINFO");
                        // The callback and method name are handed to the fragment; this method
                        // never invokes the callback itself.
                        PayFrontInstallMentFragment payFrontInstallMentFragment = PayFrontInstallMentFragment.Companion.newInstance(title, url, callback, methodName, payOrderCommModel);
                        // Only a CtripBaseActivity gets the half-screen fragment; for any other
                        // activity the fragment is built and then dropped.
                        if (activity instanceof CtripBaseActivity) {
                            PayHalfScreenUtilKt.go2HalfFragment(((CtripBaseActivity) activity).getSupportFragmentManager(), payFrontInstallMentFragment);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    @CRNPluginMethod("showTripPayLoading")
    public void showTripPayLoading(final Activity activity, final String methodName, final ReadableMap param, final Callback callback) {
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Hosts that are not a FragmentActivity are ignored, and the callback is never
                // called for them.
                if (activity != null && activity instanceof FragmentActivity) {
                    FragmentManager manager = ((FragmentActivity) activity).getSupportFragmentManager();
                    //判断页面是否已经销毁
                    if (manager == null || manager.isDestroyed()) {
                        return;
                    }

                    String token = param.getString("token");
                    // Example: a token of "" or null becomes "TripPayDialogFragment", so calling
                    // stopTripPayLoading without a token removes this dialog.
                    if (StringUtil.emptyOrNull(token)) {
                        token = TRIPPAY_DIALOG_FRAGMENT_TAG;
                    }
                    Bundle argument = new Bundle();
                    CtripDialogExchangeModel.CtripDialogExchangeModelBuilder builder =
                            new CtripDialogExchangeModel.
                                    CtripDialogExchangeModelBuilder(CtripDialogType.PROGRESS, "");
                    // All three builder flags are set to false, which leaves removal by tag in
                    // stopTripPayLoading as the way this plugin takes the dialog down.
                    builder.setBussinessCancleable(false).setBackable(false).setSpaceable(false);
                    argument.putSerializable("CtripHDBaseDialogFragment", builder);
                    TripPayDialogFragment dialogFragment = TripPayDialogFragment.getInstance(argument);
                    FragmentTransaction transaction = manager.beginTransaction();
                    // The token becomes the fragment tag, so showing twice with one token adds two
                    // fragments under the same tag.
                    transaction.add(dialogFragment, token);
                    // commitAllowingStateLoss does not throw if the activity state is already
                    // saved, but the add can then be lost on restore. The commit is also
                    // asynchronous, so the callback below may fire before the dialog is attached.
                    transaction.commitAllowingStateLoss();
                    CRNPayUtil.INSTANCE.invokeCallback(callback, CRNPluginManager.buildSuccessMap(methodName), buildJsonObject(1));
                }
            }
        });
    }

    @CRNPluginMethod("stopTripPayLoading")
    public void stopTripPayLoading(final Activity activity, final String methodName, final ReadableMap param, final Callback callback) {
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (activity != null && activity instanceof FragmentActivity) {
                    FragmentManager manager = ((FragmentActivity) activity).getSupportFragmentManager();
                    if (manager == null || manager.isDestroyed()) {
                        return;
                    }
                    String token = param.getString("token");
                    if (StringUtil.emptyOrNull(token)) {
                        token = TRIPPAY_DIALOG_FRAGMENT_TAG;
                    }
                    // The success callback below is sent whatever removeFragment finds under this
                    // tag.
                    CtripFragmentExchangeController.removeFragment(manager, token);
                    CRNPayUtil.INSTANCE.invokeCallback(callback, CRNPluginManager.buildSuccessMap(methodName), buildJsonObject(1));
                }
            }
        });
    }

    /**
     * Builds the result body sent to the script. Example: status 1 gives {"status":1}, and 1 is
     * the only value either dialog handler passes.
     */
    private JSONObject buildJsonObject(int status) {
        JSONObject body = new JSONObject();
        try {
            body.put("status", status);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return body;
    }
}
