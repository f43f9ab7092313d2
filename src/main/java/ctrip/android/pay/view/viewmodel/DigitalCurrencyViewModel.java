/*
 * View model for paying with digital currency; the constructor fills the tag and currency models
 * with new instances and sets both texts to empty strings, so no field starts null, and the
 * password flag starts false.
 */
package ctrip.android.pay.view.viewmodel;

import ctrip.android.pay.foundation.server.model.TagShowModel;
import ctrip.android.pay.http.model.DigitalCurrency;
import ctrip.business.ViewModel;

public class DigitalCurrencyViewModel extends ViewModel {
    public TagShowModel tagShowModel;
    public DigitalCurrency digitalCurrencyInformationModel;
    public String tip;
    public String title;
    public boolean digitalCurrencyHasPassword = false;

    public DigitalCurrencyViewModel() {
        super();
        tagShowModel = new TagShowModel();
        digitalCurrencyInformationModel = new DigitalCurrency();
        tip = "";
        title = "";
    }
}
