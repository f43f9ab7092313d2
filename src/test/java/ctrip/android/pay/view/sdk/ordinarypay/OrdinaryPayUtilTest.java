/*
 * Builds a cache bean whose selected pay info is a new card of brand B1, with an installment entry
 * for that brand. It then passes two pay-type models to setSelectState and checks which one is
 * returned and which carry the selection mark.
 */
package ctrip.android.pay.view.sdk.ordinarypay;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;

import ctrip.android.pay.business.viewmodel.PayTypeModel;
import ctrip.android.pay.foundation.server.model.CardInstallmentModel;
import ctrip.android.pay.sender.cachebean.PaymentCacheBean;
import ctrip.android.pay.view.viewmodel.BankCardItemModel;
import ctrip.android.pay.view.viewmodel.PayInfoModel;
import ctrip.common.MainApplication;

/** The pay list's selection marks (OrdinaryPayUtil.setSelectState), as the pay-type pages set them. */
@RunWith(RobolectricTestRunner.class)
@Config(application = MainApplication.class)
public class OrdinaryPayUtilTest {

    @Test
    public void aNewCardSelectionWithInstallmentMarksOnlyTheNewCardEntry() {
        PaymentCacheBean cacheBean = new PaymentCacheBean();
        BankCardItemModel card = new BankCardItemModel();
        card.isNewCard = true;
        card.bankCardInfo.brandId = "B1";
        // The pay type 262144 and brand B1 recur in the newCard entry below, which is what makes
        // it the match; the wallet entry uses 4 and an empty brand.
        cacheBean.selectPayInfo = new PayInfoModel(262144, card, "B1");
        CardInstallmentModel installment = new CardInstallmentModel();
        installment.brandId = "B1";
        // An installment of the same brand is the case under test: a new card with installment.
        cacheBean.cardInstallmentList.add(installment);

        PayTypeModel newCard = new PayTypeModel(4);
        // The entry carries no card model, only the type and brand.
        newCard.setPayInfoModel(new PayInfoModel(262144, null, "B1"));
        PayTypeModel wallet = new PayTypeModel(1);
        wallet.setPayInfoModel(new PayInfoModel(4, null, ""));

        // assertSame: the returned value is the list's own instance, not a copy.
        assertSame(newCard, OrdinaryPayUtil.INSTANCE.setSelectState(cacheBean, Arrays.asList(newCard, wallet)));
        assertTrue(newCard.isSelected());
        // The mark is exclusive, so the wallet entry stays unselected.
        assertFalse(wallet.isSelected());
    }
}
