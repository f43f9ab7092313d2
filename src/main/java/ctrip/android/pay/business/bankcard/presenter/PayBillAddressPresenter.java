/*
 * Turns the billing-address requirements in a BillAddressModel into a BillAddressInputItemModel
 * whose flags say which address fields the form must show.
 */
package ctrip.android.pay.business.bankcard.presenter;

import ctrip.android.pay.business.bankcard.viewmodel.BillAddressInputItemModel;
import ctrip.android.pay.business.bankcard.viewmodel.BillAddressModel;
import ctrip.business.ViewModel;

/**
 * brif: 账单地址功能结构
 */
public class PayBillAddressPresenter implements IPayViewModelCallback {

    private BillAddressModel mBillAddressModel;

    /**
     * The model must be non-null, because getViewModel reads its flags without a check.
     */
    public PayBillAddressPresenter(BillAddressModel model) {
        mBillAddressModel = model;
    }

    @Override
    public ViewModel getViewModel() {
        // Flags are only ever switched on, so any field the model does not require keeps the new
        // item model's default; postcode maps to zip code and detail address maps to address.
        BillAddressInputItemModel model = new BillAddressInputItemModel();

        if (mBillAddressModel.isNeedPostCode) {
            model.setNeedZipCode(true);
        }
        if (mBillAddressModel.isNeedEmail) {
            model.setNeedEmail(true);
        }
        if (mBillAddressModel.isNeedCountry) {
            model.setNeedCountry(true);
        }
        if (mBillAddressModel.isNeedProvince) {
            model.setNeedProvince(true);
        }
        if (mBillAddressModel.isNeedCity) {
            model.setNeedCity(true);
        }
        if (mBillAddressModel.isNeedDetailAddress) {
            model.setNeedAddress(true);
        }
        return model;
    }
}
