/*
 * Checks that the WeChat help-pay fragment writes the order amount into the view it holds now,
 * after a back-stack round trip has destroyed its first view and built a new one. A cache bean
 * carries the request id and amount. The fragment is added, then replaced by an empty fragment on
 * the back stack. It is then popped back, and its rebuilt view is read.
 */
package ctrip.android.pay.view.fragment;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import ctrip.android.pay.R;
import ctrip.android.pay.sender.cachebean.PaymentCacheBean;
import ctrip.common.MainApplication;

/** The help-pay page fills the view it has now, also when it comes back from the back stack. */
@RunWith(RobolectricTestRunner.class)
@Config(application = MainApplication.class)
public class WeChatHelpPayFragmentTest {

    @Test
    public void aPageBackFromTheBackStackShowsTheAmountInItsNewView() {
        PaymentCacheBean cacheBean = new PaymentCacheBean();
        cacheBean.orderInfoModel.payOrderCommModel.setRequestId("request");
        // The price is held in the smallest unit: 1234 is expected to show as "12.34", after the
        // currency sign read from the pay_rmb string.
        cacheBean.orderInfoModel.mainOrderAmount.priceValue = 1234;
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        FragmentManager fragments = activity.getSupportFragmentManager();
        WeChatHelpPayFragment page = WeChatHelpPayFragment.Companion.newInstance(cacheBean, null);
        // commitNow gives the fragment its first view before the replace, so the pop later builds
        // a second view instead of reusing the first.
        fragments.beginTransaction().add(android.R.id.content, page).commitNow();

        // addToBackStack keeps the fragment's instance alive while its view is destroyed, so the
        // same page object comes back on pop.
        fragments.beginTransaction().replace(android.R.id.content, new Fragment()).addToBackStack(null).commit();
        fragments.executePendingTransactions();
        // The synchronous pop builds the page's view again, and requireView then returns that new
        // view, which is where the amount must appear.
        fragments.popBackStackImmediate();

        TextView amount = page.requireView().findViewById(R.id.payv2_wetchathelp_amount);
        assertEquals(activity.getString(R.string.pay_rmb) + "12.34", amount.getText().toString());
    }
}
