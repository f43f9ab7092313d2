/*
 * Half-screen form where the user enters a card's billing address. newInstance turns the transfer
 * model into a BillAddressModel, initPresenter wraps that model in a presenter, and
 * getPayCardInfoView builds the input view from the presenter's view model. The bottom button
 * validates the inputs and reports them to the write-done listener. Going back reports the data
 * saved so far, so the listener must be set beforehand for anything to be delivered.
 */
package ctrip.android.pay.business.bankcard.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;

import ctrip.android.basebusiness.utils.CommonUtil;
import ctrip.android.pay.business.R;
import ctrip.android.pay.business.bankcard.callback.BillAddressWriteDoneListener;
import ctrip.android.pay.business.bankcard.constant.HalfFragmentTag;
import ctrip.android.pay.business.bankcard.presenter.IPayViewModelCallback;
import ctrip.android.pay.business.bankcard.presenter.PayBillAddressPresenter;
import ctrip.android.pay.business.bankcard.view.PayCreditBillAddressView;
import ctrip.android.pay.business.bankcard.viewmodel.BillAddressInputItemModel;
import ctrip.android.pay.business.bankcard.viewmodel.BillAddressModel;
import ctrip.android.pay.business.bankcard.viewmodel.BillAddressTransModel;
import ctrip.android.pay.business.viewmodel.BillAddressViewModel;
import ctrip.android.pay.foundation.util.PayResourcesUtil;
import ctrip.android.pay.foundation.util.ViewUtil;
import ctrip.foundation.imm.CtripInputMethodManager;

/**
 * 输入账单地址界面
 */
public class PayBillAddressFragment extends PayBaseCardHalfFragment {
    private BillAddressWriteDoneListener mBillAddressWriteDoneListener;
    private PayCreditBillAddressView mPayBillAddressView;
    /**
     * Built once in newInstance and shared by the presenter, the view and the completeness check;
     * it holds which fields are required along with the prefilled values.
     */
    private BillAddressModel mBillAddressModel = null;
    private IPayViewModelCallback mPayCardPresenter = null;
    /**
     * Set in getPayCardInfoView; the completeness check in onActivityCreated reads its need flags.
     */
    private BillAddressInputItemModel mCardInputItemModel;


    public static PayBillAddressFragment newInstance(BillAddressTransModel transModel) {

        PayBillAddressFragment presenterFragment = new PayBillAddressFragment();
        presenterFragment.mBillAddressModel = presenterFragment.buildBillAddressModel(transModel);
        return presenterFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CtripInputMethodManager.hideSoftInput(getActivity());
        // Keeps the keyboard hidden while the form opens, on top of the explicit hide above.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    @Override
    public void initPresenter() {
        mPayCardPresenter = new PayBillAddressPresenter(mBillAddressModel);
    }

    @Override
    public View getPayCardInfoView() {
        mCardInputItemModel = (BillAddressInputItemModel) mPayCardPresenter.getViewModel();
        mPayBillAddressView = new PayCreditBillAddressView(getActivity(), getMLogTraceViewModel(), mCardInputItemModel, mPayCardPresenter, mBillAddressModel,lastItemCompleteListener());
        return mPayBillAddressView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Enables the bottom button at once when prefilled data already covers every required
        // field; otherwise the button is left unchanged here.
        if(checkAddressModelIsFillIn()) {
            setBottomEnable(true);
        }
    }

    /**
     * 校验地址输入项是否完整
     */
    private boolean checkAddressModelIsFillIn() {
        // A field counts as done if it has text or is not required, and zip code, country,
        // province, city and address must all be done; phone, email, card holder and ID fields are
        // not checked here.
        if((!TextUtils.isEmpty(mBillAddressModel.billAddressViewModel.postNo) || !mCardInputItemModel.isNeedZipCode())
                && (!TextUtils.isEmpty(mBillAddressModel.billAddressViewModel.country) || !mCardInputItemModel.isNeedCountry())
                && (!TextUtils.isEmpty(mBillAddressModel.billAddressViewModel.province) || !mCardInputItemModel.isNeedProvince())
                && (!TextUtils.isEmpty(mBillAddressModel.billAddressViewModel.city) || !mCardInputItemModel.isNeedCity())
                && (!TextUtils.isEmpty(mBillAddressModel.billAddressViewModel.address) || !mCardInputItemModel.isNeedAddress())) {
            return true;
        }else {
            return false;
        }
    }

    /**
     * create {@link BillAddressModel}
     *
     * @param transModel BillAddressTransModel for TransData
     * @return model
     */
    private BillAddressModel buildBillAddressModel(BillAddressTransModel transModel) {
        if (transModel == null)
            return new BillAddressModel();
        BillAddressModel model = new BillAddressModel();
        // Each bit marks one required field: 1 phone, 2 post code, 4 email, 8 country, 16
        // province, 32 city, 64 detail address, 128 card holder; e.g. 56 (8+16+32) requires only
        // country, province and city.
        int bitArray = transModel.billAddressBitMap;
        if ((bitArray & 1) == 1) {
            model.isNeedPhone = true;
        }
        if ((bitArray & 2) == 2) {
            model.isNeedPostCode = true;
        }
        if ((bitArray & 4) == 4) {
            model.isNeedEmail = true;
        }
        if ((bitArray & 8) == 8) {
            model.isNeedCountry = true;
        }
        if ((bitArray & 16) == 16) {
            model.isNeedProvince = true;
        }
        if ((bitArray & 32) == 32) {
            model.isNeedCity = true;
        }
        if ((bitArray & 64) == 64) {
            model.isNeedDetailAddress = true;
        }
        if ((bitArray & 128) == 128) {
            model.isNeedCardHolder = true;
        }
        // ID type and number are required together only when both 256 and 512 are set: 768 turns
        // both on, while 256 alone turns neither on.
        if ((bitArray & 256) == 256 && (bitArray & 512) == 512) {
            model.isNeedIdCardType = true;
            model.isNeedIdCardNumber = true;
        }

        model.emailRegex = transModel.emailRegex;

        model.countryList = transModel.countryList;

        if (transModel.billAddressViewModel != null) {
            // Works on a clone of the caller's prefilled address rather than on the same object.
            model.billAddressViewModel = transModel.billAddressViewModel.clone();
        }

        // The string form wins only when it contains at least one "|"; otherwise the list form is
        // used if it is non-empty, and when neither qualifies, neither is set.
        if (!TextUtils.isEmpty(transModel.iDCardTypeListForBillAddr) && transModel.iDCardTypeListForBillAddr.contains("|")) {
            model.iDCardTypeListForBillAddr = transModel.iDCardTypeListForBillAddr;
        } else if (!CommonUtil.isListEmpty(transModel.idTypeListForBillAddr)){
            model.idTypeListForBillAddr = transModel.idTypeListForBillAddr;
        }

        model.idCardNoVerifyList = transModel.idCardNoVerifyList;

        // Called last, once every input above has been copied in.
        model.buildModel();

        return model;
    }

    @Override
    public void initView() {
        super.initView();
        getMRootView().getTitleView().setTitle(getTitleText(), 0);
        getMRootView().getBottomView().setTextView(getBottomText());
    }

    @Override
    public void onBottomClickListener(View bottomView) {
        // Without a model or a listener there is nowhere to deliver the result, so the click does
        // nothing.
        if (mBillAddressModel == null || mBillAddressWriteDoneListener == null) {// 异常情况
            return;
        }
        // Null means some input failed validation, and the form stays open.
        BillAddressViewModel model = mPayBillAddressView.verifyInputItems();
        if (model != null) {
            mPayBillAddressView.hideSoftInputFromWindow();
            if (mBillAddressWriteDoneListener != null) {
                mBillAddressWriteDoneListener.writeDone(model, false);
            }
            // clickKeyBack then calls writeDone again with the saved data and true, so on success
            // the listener hears false first and true second.
            clickKeyBack();
        }
    }

    public void setWriteDoneListener(BillAddressWriteDoneListener billAddressWriteDoneListener) {
        mBillAddressWriteDoneListener = billAddressWriteDoneListener;
    }

    @Override
    public String getTitleText() {
        return PayResourcesUtil.INSTANCE.getString(R.string.pay_bill_title_version_B);
    }

    @Override
    public String getBottomText() {
        return PayResourcesUtil.INSTANCE.getString(R.string.pay_bill_complete);
    }

    @Override
    public void clickKeyBack() {
        super.clickKeyBack();
        // Runs after super, both on a plain back and after a successful submit, passing the view's
        // saved data with the flag true.
        if (mBillAddressWriteDoneListener != null) {
            BillAddressViewModel billModel = mPayBillAddressView.saveBillAddressData();
            mBillAddressWriteDoneListener.writeDone(billModel, true);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mPayBillAddressView.onDestroy();
    }

    /**
     * 根据数据设置PayBillAddressFragment高度
     *
     * @return height
     */
    @Override
    public int getContentHeight() {
        int count = mPayBillAddressView.getItemCount();
        int height;
        // Up to five input items use 510dp and more use 603dp; e.g. 7 items give 603dp converted
        // to pixels.
        if (count <= 5) {
            height = ViewUtil.INSTANCE.dp2px(510.0F);
        } else {
            height = ViewUtil.INSTANCE.dp2px(603.0F);

        }
        return height;
    }

    @Override
    public void initParams() {
        super.initParams();
        // Publishes this fragment's tag name through the shared HalfFragmentTag holder.
        HalfFragmentTag.INSTANCE.setPayBillAddressFragment_TAG(getTagName());
    }
}
