package ctrip.android.pay.business.bankcard.viewmodel;

import ctrip.business.ViewModel;

/**
 * One country row of the payment database (getAllCountriesByLanguage): columns map onto the
 * fields by name. type -1 marks an index label the country list inserts before each letter.
 */
public class CountryViewModel extends ViewModel {
    public int CountryID = 0;
    public String CountryCode = "";
    public String CountryName = "";
    public String LocalCountryName = "";
    public int type = 0;
}
