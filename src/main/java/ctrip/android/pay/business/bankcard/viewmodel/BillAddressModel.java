package ctrip.android.pay.business.bankcard.viewmodel;

import ctrip.android.pay.business.utils.IDCardNoVerifyModel;
import ctrip.android.pay.business.viewmodel.BillAddressViewModel;
import ctrip.business.ViewModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Data model for caching the address input information. To show input items and set model into
 * business input contrl in a more precise way, the data model is specilly extracted from
 * {@link BillAddressViewModel}
 */
public class BillAddressModel extends ViewModel {

  public List<Integer> needShowInputList = new ArrayList<Integer>();
  public String emailRegex = "";
  public List<CountryViewModel> countryList = new ArrayList<CountryViewModel>();
  public BillAddressViewModel billAddressViewModel = new BillAddressViewModel();

  public boolean isNeedCardHolder = false;
  public boolean isNeedIdCardType = false;
  public boolean isNeedIdCardNumber = false;
  public boolean isNeedPhone = false;
  public boolean isNeedPostCode = false;
  public boolean isNeedEmail = false;
  public boolean isNeedCountry = false;
  public boolean isNeedProvince = false;
  public boolean isNeedCity = false;
  public boolean isNeedDetailAddress = false;

  @Deprecated public String iDCardTypeListForBillAddr = "";//废弃，换用idTypeListForBillAddr
  public List<String> idTypeListForBillAddr = new ArrayList<String>();
  /**
   * Unlike the other lists this starts as null, so it must be checked before use.
   */
  public List<IDCardNoVerifyModel> idCardNoVerifyList = null;

  // Collects the input item ids to show, in display order
  public void buildModel() {
    // needShowInputList is public and can be set to null, in which case nothing is collected.
    if(needShowInputList == null) return;
    // Ids are appended without clearing, so a second call repeats them. The order is fixed from 1
    // (card holder) to 10 (detail address); for example, card holder, phone and email give [1, 4,
    // 6].
    if (isNeedCardHolder) {
      needShowInputList.add(1);
    }
    if (isNeedIdCardType) {
      needShowInputList.add(2);
    }
    if (isNeedIdCardNumber) {
      needShowInputList.add(3);
    }
    if (isNeedPhone) {
      needShowInputList.add(4);
    }
    if (isNeedPostCode) {
      needShowInputList.add(5);
    }
    if (isNeedEmail) {
      needShowInputList.add(6);
    }
    if (isNeedCountry) {
      needShowInputList.add(7);
    }
    if (isNeedProvince) {
      needShowInputList.add(8);
    }
    if (isNeedCity) {
      needShowInputList.add(9);
    }
    if (isNeedDetailAddress) {
      needShowInputList.add(10);
    }
  }
}
