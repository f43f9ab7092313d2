/*
 * Checks that the discount alert puts the pay type name in place of the {0} placeholder in its
 * message. A Robolectric activity hosts the presenter, and both the pay type name and the message
 * are set before showDiscountAlert. The main looper is then idled so the dialog fragment is
 * committed before it is looked up by its tag.
 */
package ctrip.android.pay.presenter;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import ctrip.android.basebusiness.activity.CtripBaseActivity;
import ctrip.android.pay.foundation.R;
import ctrip.android.pay.foundation.view.PromptDialog;
import ctrip.common.MainApplication;

/**
 * The discount alert, set up as PayDiscountUnavailablePresenter sets it up for a message that
 * names the pay type.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MainApplication.class)
public class PayDiscountPresenterTest {

    @Test
    public void theAlertNamesThePayTypeInPlaceOfThePlaceholder() {
        CtripBaseActivity activity = Robolectric.buildActivity(CtripBaseActivity.class).setup().get();
        PayDiscountPresenter presenter = new PayDiscountPresenter();
        presenter.attachView(activity);
        presenter.setPayTypeName("招商银行信用卡");
        presenter.setMessage("{0}不支持当前优惠，是否继续支付？");
        presenter.showDiscountAlert();
        // Fragment transactions are posted to the main looper, so without idling here the lookup
        // below could find no fragment.
        ShadowLooper.idleMainLooper();

        DialogFragment alert = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(PromptDialog.class.getCanonicalName());
        assertEquals("招商银行信用卡不支持当前优惠，是否继续支付？",
                ((TextView) alert.getView().findViewById(R.id.pay_foundation_prompt_message)).getText().toString());
    }
}
