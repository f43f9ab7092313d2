/*
 * Relays a WeChat authorization outcome from a hybrid page to PayAuthPresenter's static WeChat
 * handler, as a Message whose what is set to 1.
 */
package ctrip.android.pay.view.hybrid.job;

import android.app.Activity;
import android.os.Message;

import androidx.fragment.app.Fragment;

import ctrip.android.pay.business.auth.presenter.PayAuthPresenter;
import ctrip.android.pay.paybase.utils.uri.PayBusinessResultListener;

import org.json.JSONObject;

public class WeChatAuthCallBackJob extends AbstractJob {

    public WeChatAuthCallBackJob(Fragment fragment) {
        super(fragment);

    }

    public WeChatAuthCallBackJob(Activity activity) {
        super(activity);
    }

    @Override
    public void doJob(JSONObject object, PayBusinessResultListener listener) {
        Message msg = new Message();
        msg.what = 1;
        // obj carries the "as" value as a boxed Integer, or 0 when it is absent or not numeric.
        // object must be non-null.
        msg.obj = object.optInt("as", 0);
        PayAuthPresenter.mWeChatHandler.sendMessage(msg);
    }
}
