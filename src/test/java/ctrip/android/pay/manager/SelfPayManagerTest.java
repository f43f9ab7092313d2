/*
 * Builds one pay list row for a new credit card and asks SelfPayManager which row matches a
 * selection, expecting that same row object back. The manager gets a pay invocation built from
 * nulls, the row list and a refresh lambda that does nothing; the lookup uses a freshly built
 * PayInfoModel with the same payment type, card and brand, not the row's own instance.
 */
package ctrip.android.pay.manager;

import static org.junit.Assert.assertSame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import ctrip.android.pay.business.viewmodel.PayTypeModel;
import ctrip.android.pay.business.viewmodel.PaymentType;
import ctrip.android.pay.front.submit.PayFrontInvocation;
import ctrip.android.pay.view.viewmodel.BankCardItemModel;
import ctrip.android.pay.view.viewmodel.PayInfoModel;
import ctrip.common.MainApplication;
import kotlin.Unit;

/**
 * The manager of the pay list's card rows, as SelfPayTypeViewHolder asks it for the selected row.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MainApplication.class)
public class SelfPayManagerTest {

    @Test
    public void aSelectedNewCreditCardFindsItsOwnRow() {
        BankCardItemModel newCard = new BankCardItemModel();
        newCard.bankCardInfo.brandId = "CMB_CC";
        newCard.cardNum = "6225880000001234";
        // The row's type argument is 1; the payment info set next is what the lookup matches
        // against.
        PayTypeModel row = new PayTypeModel(1);
        row.setPayInfoModel(new PayInfoModel(PaymentType.NEW_CREDIT_CARD, newCard, "CMB_CC"));
        List<PayTypeModel> rows = new ArrayList<>();
        rows.add(row);
        // The row list is the manager's source; the lambda returns Unit without acting on the
        // list.
        SelfPayManager manager = new SelfPayManager(new PayFrontInvocation(null, null, null, null), rows, list -> Unit.INSTANCE);

        // assertSame requires the very row in the list, though the model passed is a new object
        // equal in type, card and brand.
        assertSame(row, manager.getCurrentSelect(new PayInfoModel(PaymentType.NEW_CREDIT_CARD, newCard, "CMB_CC")));
    }
}
