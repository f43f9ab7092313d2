/*
 * Tries three payment entry points from buttons. The first is a verify call with fixed JSON
 * parameters, the second a pay run from a typed pay link, and the third an ordinary pay run from a
 * typed pay token. Each callback shows its result string in a single-button alert. The two typed
 * flows stop with a toast when their field is empty.
 */
package ctrip.android.debug;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import ctrip.android.pay.business.openapi.IPayCallback;
import ctrip.android.pay.business.openapi.TripPayTask;
import ctrip.android.pay.business.utils.PayBusinessUtil;
import ctrip.android.pay.business.verify.ICtripPayVerifyResultCallback;
import ctrip.android.pay.foundation.util.AlertUtils;
import ctrip.android.pay.openapi.CtripPayTask;

import org.json.JSONException;
import org.json.JSONObject;

public class DebugPayActivity extends FragmentActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_debug_pay);

        findViewById(R.id.openV3).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Fills in fixed test values. A JSONException while building them is only printed,
                // and the verify call still runs with whatever was added.
                JSONObject paramObj = new JSONObject();
                try {
                    paramObj.put("requestID", "1122334455");
                    paramObj.put("pageTraceId", "test-pageTraceId");
                    paramObj.put("paymentTraceId", "test-paymentTraceId");
                    paramObj.put("paymentTraceId", "test-paymentTraceId");
                    paramObj.put("source", "ctrip_crnpay_pwdcheck");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                PayBusinessUtil.Companion.callVerify(DebugPayActivity.this, paramObj, new ICtripPayVerifyResultCallback() {
                    @Override
                    public void onVerifyResult(JSONObject jsonObject) {
                        // A null result is shown as the text null, so the alert always has a
                        // message.
                        AlertUtils.showSingleButtonExcute(DebugPayActivity.this, jsonObject == null ? "null" : jsonObject.toString(), "ok", null);
                    }
                });
            }
        });

        // Both fields are looked up once and captured by the listeners below, which is why they
        // are final.
        final EditText editText = (EditText) findViewById(R.id.payLink);
        final EditText editTextV2 = (EditText) findViewById(R.id.payLinkV2);

        findViewById(R.id.open).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String payLink = editText.getText().toString();
                // TextUtils.isEmpty rejects only an empty field; text made only of spaces still
                // goes to the pay call.
                if (TextUtils.isEmpty(payLink)) {
                    Toast.makeText(DebugPayActivity.this, "请输入支付链接", Toast.LENGTH_SHORT).show();
                    return;
                }

                // Creates a new task object on every click.
                TripPayTask tripPayTask = new TripPayTask();
                tripPayTask.middlePay(DebugPayActivity.this, payLink, new IPayCallback() {
                    @Override
                    public void onCallback(String s) {
                        AlertUtils.showSingleButtonExcute(DebugPayActivity.this, s, "ok", null);
                    }
                });
            }
        });

        findViewById(R.id.openV2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String payToken = editTextV2.getText().toString();
                if (TextUtils.isEmpty(payToken)) {
                    Toast.makeText(DebugPayActivity.this, "请输入payToken", Toast.LENGTH_SHORT).show();
                    return;
                }

                CtripPayTask ctripPayTask = new CtripPayTask(DebugPayActivity.this);
                // makeOrdinaryParams wraps the token in a JSON string before the call.
                ctripPayTask.ordinaryPay(makeOrdinaryParams(payToken), new IPayCallback() {
                    @Override
                    public void onCallback(String s) {
                        AlertUtils.showSingleButtonExcute(DebugPayActivity.this, s, "ok", null);
                    }
                });
            }
        });

    }

    /**
     * Builds a two-field JSON string: requestId is the current time in milliseconds and tradeNo is
     * the token. For example, token abc at time 5 gives {"requestId":5,"tradeNo":"abc"}. A
     * JSONException is only printed, and whatever was added is returned.
     */
    private String makeOrdinaryParams(String payToken) {
        JSONObject object = new JSONObject();
        try {
            object.put("requestId", System.currentTimeMillis());
            object.put("tradeNo", payToken);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object.toString();
    }
}
