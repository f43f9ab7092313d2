/*
 * Builds the card name row with a card name but no discount and checks that the discount wrapper
 * is hidden. It then sets a discount on the same model and calls updateCardNameView, expecting the
 * wrapper in the row already built to turn visible. Keeping row across both steps checks that the
 * update changes the existing view rather than needing a new one.
 */
package ctrip.android.pay.business.bankcard.viewholder;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import ctrip.android.pay.business.R;
import ctrip.android.pay.business.bankcard.viewmodel.CardNameModel;
import ctrip.android.pay.foundation.server.model.PDiscountInformationModel;
import ctrip.common.MainApplication;

/**
 * The card name row of the credit card form, as PayCreditCardView builds it and later updates it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MainApplication.class)
public class CardNameViewHolderTest {

    @Test
    public void theDiscountRowIsHiddenUntilADiscountIsAddedLater() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CardNameModel model = new CardNameModel();
        model.setCardName("招商银行信用卡");
        CardNameViewHolder holder = new CardNameViewHolder(activity, model, null, null);
        View row = holder.initView();
        // With no discount, the wrapper is GONE, so it takes no space instead of leaving a blank
        // gap.
        assertEquals(View.GONE, row.findViewById(R.id.pay_discount_wrapper).getVisibility());

        PDiscountInformationModel discount = new PDiscountInformationModel();
        discount.discountTitle = "立减10元";
        model.setDiscount(discount);
        // The same model is passed again, now carrying a discount title.
        holder.updateCardNameView(model);
        assertEquals(View.VISIBLE, row.findViewById(R.id.pay_discount_wrapper).getVisibility());
    }
}
