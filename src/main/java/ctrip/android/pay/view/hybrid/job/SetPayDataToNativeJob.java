/*
 * Saves numeric pay settings sent by a hybrid page into key-value storage on an IO thread. doJob
 * returns before the writes happen and never calls the listener.
 */
package ctrip.android.pay.view.hybrid.job;

import android.app.Activity;

import androidx.fragment.app.Fragment;

import ctrip.android.pay.foundation.util.PayKVStorageUtil;
import ctrip.android.pay.paybase.utils.uri.PayBusinessResultListener;
import ctrip.foundation.util.StringUtil;
import ctrip.foundation.util.threadUtils.ThreadUtils;

import java.util.Iterator;

import org.json.JSONObject;

public class SetPayDataToNativeJob extends AbstractJob {

    public SetPayDataToNativeJob(Fragment fragment) {
        super(fragment);
    }

    public SetPayDataToNativeJob(Activity activity) {
        super(activity);
    }

    @Override
    public void doJob(JSONObject object, PayBusinessResultListener listener) {

        ThreadUtils.runOnIOThread(() -> {
            if (object != null) {
                Iterator<String> keys = object.keys();
                if (keys != null && keys.hasNext()) {
                    while (keys.hasNext()) {
                        String key = keys.next();
                        // optInt yields 0 when a value is missing or not numeric, so such keys are
                        // stored as 0.
                        int value = object.optInt(key);
                        // Every occurrence of "payment_route" is replaced. For example,
                        // "payment_route_wx" with value 1 is stored as "key_route_wx" = 1.
                        if (key.startsWith("payment_route")) {
                            key = key.replace("payment_route", "key_route");
                        }
                        // Empty keys are skipped rather than written.
                        if (!StringUtil.emptyOrNull(key)) {
                            PayKVStorageUtil.INSTANCE.setInt("ctrip_payment_setting", key, value);
                        }

                    }

                }
            }
        });

    }
}
