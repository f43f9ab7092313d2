/*
 * Answers payment data calls that arrive on the app bus under tags of the form payment/.... A few
 * tags are handled here directly, and the rest are sent to PaymentBusProxy through BusUtil. The
 * constructor scans PaymentBusProxy once, so later doDataJob calls only look up the cached method.
 * Unknown tags, failed calls and the URL and async entry points all yield null or do nothing, and
 * the async callback is never invoked.
 */
package ctrip.android.pay.view.bus;

import android.content.Context;
import android.text.TextUtils;
import android.widget.EditText;

import ctrip.android.basebusiness.db.CTStorage;
import ctrip.android.bus.BusObject;
import ctrip.android.pay.business.component.keyboard.PayNumberKeyboardUtil;
import ctrip.android.pay.foundation.util.PayFullLinkLogKt;
import ctrip.android.pay.foundation.util.PayLogUtil;

import org.json.JSONObject;

public class PaymentBusObject extends BusObject {

	public PaymentBusObject(String objectID) {
		super(objectID);
		// Builds the uri cache for the proxy class now, so the first routed tag does not pay for
		// the reflection scan.
		BusUtil.getInstance().initMethodCacheMap(PaymentBusProxy.class);
	}

	@Override
	public void onBundleCreate() {

	}

	@Override
	public Object doDataJob(Context context, String tag, Object... params) {
		PayLogUtil.payLogDevTrace("o_payv2_bus", "bizName:" + tag);

		Object ret = null;
		if("payment/h5_makeUrl".equals(tag)) {
			// This tag is retired: it only writes a deprecation log and returns null.
			PayFullLinkLogKt.payFullLinkLog("o_pay_deprecated_method", tag, null, 2);
		} else if("payment/pay_qrcode".equals(tag) || "payment/isOpendQRCode".equals(tag)) {
			// ignore these methods
		} else if("payment/initKeyboard".equals(tag)) { // init keyboard
			// Only the second param is used, and it must be the EditText the keyboard will serve;
			// otherwise null is returned.
			if(params != null && params.length >= 2 && params[1] instanceof EditText) {
				String safeTip = "";
				// Keyboard settings are kept in the rn_payment storage domain as a JSON string. A
				// missing value or bad JSON leaves the tip empty, and a parse error is only
				// logged.
				String keyboardDataStr = CTStorage.getInstance().get("rn_payment", "keyboardData", "");
				if(!TextUtils.isEmpty(keyboardDataStr)) {
					try {
						JSONObject keyboardDataObj = new JSONObject(keyboardDataStr);
						safeTip = keyboardDataObj.optString("safeTip", "");
					} catch (Exception e) {
						PayLogUtil.payLogDevTrace("o_pay_rn_get_keyboard_data_error", e.getMessage());
					}
				}
				ret = PayNumberKeyboardUtil.Companion.getInstance().getCRNKeyBoardDialog(context, (EditText)params[1], safeTip);
			}
		} else {
			try {
				// A tag with no matching BusMethod, or a proxy method that throws, ends here with
				// ret still null.
				ret = BusUtil.getInstance().callBusObject(PaymentBusProxy.class,context,tag, params);
			} catch (BusMethodNotFoundException e) {
				// This method is not in proxy class, pass
			}
		}

		return ret;
	}

	@Override
	public Object doURLJob(Context context, String url) {
		return null;
	}

	@Override
	public void doAsyncDataJob(final Context context,
	                           final String bizName,
							   AsyncCallResultListener callback,
                               Object... params) {
		try {
			// Only records that this async entry was used. The callback is never called, so async
			// callers get no result.
			PayFullLinkLogKt.payFullLinkLog("o_pay_deprecated_method", "payment/doAsyncDataJob", null, 2);
		} catch (Exception e) {
			e.printStackTrace();
			PayLogUtil.logExceptionWithDevTrace(e,"o_pay_asyncCallBusObject_BusMethodNotFoundException");
		}
	}

	@Override
	public void doAsyncURLJob(Context context, String url,
			AsyncCallResultListener callback) {
	}
}
