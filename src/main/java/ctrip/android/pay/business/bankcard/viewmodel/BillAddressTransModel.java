package ctrip.android.pay.business.bankcard.viewmodel;

import java.util.ArrayList;
import java.util.List;

import ctrip.android.pay.business.utils.IDCardNoVerifyModel;
import ctrip.android.pay.business.viewmodel.BillAddressViewModel;
import ctrip.business.ViewModel;

/**
 * What the card form hands the bill-address page: which fields it needs (bit map: 1 phone,
 * 2 postcode, 4 e-mail, 8 country, 16 province, 32 city, 64 address, 128 holder), the e-mail
 * rule, countries, ID types and their number rules, and the address typed so far.
 */
public class BillAddressTransModel extends ViewModel {
    public int billAddressBitMap = 0;
    public String emailRegex = "";
    public List<CountryViewModel> countryList = new ArrayList<>();
    @Deprecated
    public String iDCardTypeListForBillAddr = "";
    public List<String> idTypeListForBillAddr = new ArrayList<>();
    public List<IDCardNoVerifyModel> idCardNoVerifyList;
    public BillAddressViewModel billAddressViewModel;
}
