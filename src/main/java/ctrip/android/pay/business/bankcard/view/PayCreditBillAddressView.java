/*
 * Builds a vertical billing-address form with one PayEditableInfoBar row for each field the
 * BillAddressInputItemModel asks for, always in the order zip code, email, country, province,
 * city, address. needShowInputList decides each row's keyboard action and its first/not-first tag.
 * The country row opens a country list in a half-screen fragment. Every row's EditText is
 * registered in mCursorAutoNextList and handed to CursorAutoNext with the constructor's dialog
 * event. Entered text is read through saveBillAddressData, or through verifyInputItems, which
 * checks it with BillAddressUtil, highlights failing rows and returns null on any error.
 */
package ctrip.android.pay.business.bankcard.view;

import android.content.Context;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;

import ctrip.android.basebusiness.activity.CtripBaseActivity;
import ctrip.android.basebusiness.ui.text.CtripTextView;
import ctrip.android.basebusiness.utils.CommonUtil;
import ctrip.android.pay.business.bankcard.fragment.ListChoiceForCountryFragment;
import ctrip.android.pay.business.bankcard.fragment.ListChoiceHalfScreenFragment;
import ctrip.android.pay.business.bankcard.ivew.IPayCreditCardView;
import ctrip.android.pay.business.bankcard.presenter.IPayViewModelCallback;
import ctrip.android.pay.business.bankcard.utils.BillAddressUtil;
import ctrip.android.pay.business.bankcard.utils.CursorAutoNext;
import ctrip.android.pay.business.bankcard.viewholder.AddressViewHolder;
import ctrip.android.pay.business.bankcard.viewholder.CardBaseViewHolder;
import ctrip.android.pay.business.bankcard.viewholder.CityViewHolder;
import ctrip.android.pay.business.bankcard.viewholder.CountrySelectViewHolder;
import ctrip.android.pay.business.bankcard.viewholder.EmailViewHolder;
import ctrip.android.pay.business.bankcard.viewholder.ProvinceViewHolder;
import ctrip.android.pay.business.bankcard.viewholder.ZipCodeViewHolder;
import ctrip.android.pay.business.bankcard.viewmodel.BillAddressInputItemModel;
import ctrip.android.pay.business.bankcard.viewmodel.BillAddressModel;
import ctrip.android.pay.business.bankcard.viewmodel.CardInputItemModel;
import ctrip.android.pay.business.bankcard.viewmodel.CountryViewModel;
import ctrip.android.pay.business.bankcard.viewmodel.CursorAutoNextModel;
import ctrip.android.pay.business.component.PayEditableInfoBar;
import ctrip.android.pay.business.constant.PayErrorInfo;
import ctrip.android.pay.business.fragment.PayHalfFragmentUtil;
import ctrip.android.pay.business.utils.EditTextUtil;
import ctrip.android.pay.business.viewmodel.BankCardPageModel;
import ctrip.android.pay.business.viewmodel.BillAddressViewModel;
import ctrip.android.pay.foundation.ubt.LogTraceViewModel;
import ctrip.android.pay.foundation.util.CheckDoubleClick;
import ctrip.android.pay.foundation.util.ViewUtil;
import ctrip.common.view.dialog.CtripDialogHandleEvent;
import ctrip.business.ViewModel;
import ctrip.foundation.imm.CtripInputMethodManager;

import java.util.ArrayList;
import java.util.List;

/**
 * brif: UI视图
 */
public class PayCreditBillAddressView extends LinearLayout implements IPayCreditCardView {
    /**
     * Field codes matched against the entries of needShowInputList and passed as inputType to
     * setBackgroundWithInputType, which uses them to pick each row's IME action.
     */
    public static final int PAY_BILL_POST_CODE = 1;
    public static final int PAY_BILL_EMAIL = 2;
    public static final int PAY_BILL_COUNTRY = 3;
    public static final int PAY_BILL_PROVINCE = 4;
    public static final int PAY_BILL_CITY = 5;
    public static final int PAY_BILL_DETAIL_ADDRESS = 6;

    /**
     * Tag values stored on each row's view: PAY_BILL_FIRST_INPUT only for the first entry of a
     * list with two or more entries, PAY_BILL_NOT_FIRST_INPUT otherwise.
     */
    private static final int PAY_BILL_NOT_FIRST_INPUT = 0;
    private static final int PAY_BILL_FIRST_INPUT = 1;
    private Context mContext;
    private LogTraceViewModel mLogTraceViewModel;
    private BillAddressInputItemModel mCardInputItemModel;
    private EmailViewHolder mEmailViewHolder;
    private AddressViewHolder mAddressViewHolder;
    private ZipCodeViewHolder mZipCodeViewHolder;
    private CountrySelectViewHolder mCountrySelectViewHolder;
    private ProvinceViewHolder mProvinceViewHolder;
    private CityViewHolder mCityViewHolder;
    /**
     * One entry per shown row in display order, so its size is the number of visible fields that
     * getItemCount reports.
     */
    private List<CursorAutoNextModel> mCursorAutoNextList = new ArrayList<>();
    /**
     * Filled by addItem in the same order the rows are added to this layout; iniView clears it
     * before rebuilding.
     */
    private ArrayList<View> mEditableInpuViews = new ArrayList<>();// 每一项的View
    private IPayViewModelCallback mBillAddressPresenter;
    private BillAddressModel mBillAddressModel;

    /**
     * The model argument must be a BillAddressInputItemModel, for example the one from
     * PayBillAddressPresenter.getViewModel, or the cast throws. Rows are built before
     * initCursorListener runs, so the cursor list already holds every row's model when it is
     * handed to CursorAutoNext.
     */
    public PayCreditBillAddressView(Context context, LogTraceViewModel logTraceViewModel, ViewModel model, IPayViewModelCallback presenter, BillAddressModel billAddressModel,
                                    CtripDialogHandleEvent event) {
        super(context);
        setOrientation(LinearLayout.VERTICAL);
        mContext = context;
        mLogTraceViewModel = logTraceViewModel;
        mCardInputItemModel = (BillAddressInputItemModel) model;
        mBillAddressPresenter = presenter;
        mBillAddressModel = billAddressModel;
        iniView();
        initCursorListener(event);
    }

    /**
     * Display order is fixed by these calls and does not follow needShowInputList; each add method
     * builds its row only when the matching need flag is set.
     */
    private void iniView() {
        mEditableInpuViews.clear();
        addZipCode();
        addEmail();
        addCountry();
        addProvince();
        addCity();
        addAddress();
    }

    /**
     * 中间层数据交互
     *
     * @return
     */
    public BillAddressViewModel saveBillAddressData() {
        // Returns the current text of the shown rows without validation, unlike verifyInputItems.
        return getBillAddressViewModel();
    }

    @Override
    public int getItemCount() {
        return mCursorAutoNextList.size();
    }

    @Override
    public void resetHighLightView() {
        // Clears the selected state on every row that was built, so the highlights from a previous
        // check do not linger.
        if (mZipCodeViewHolder != null) {
            mZipCodeViewHolder.getView().setSelected(false);
        }
        if (mEmailViewHolder != null) {
            mEmailViewHolder.getView().setSelected(false);
        }
        if (mCountrySelectViewHolder != null) {
            mCountrySelectViewHolder.getView().setSelected(false);
        }
        if (mProvinceViewHolder != null) {
            mProvinceViewHolder.getView().setSelected(false);
        }
        if (mCityViewHolder != null) {
            mCityViewHolder.getView().setSelected(false);
        }
        if (mAddressViewHolder != null) {
            mAddressViewHolder.getView().setSelected(false);
        }
    }

    @Override
    public void hightLightView(PayErrorInfo errorInfo, boolean isForce) {
        // Error types 25 to 30 map to the zip code, email, country, province, city and address
        // rows; other types, a null errorInfo and rows that were not built are ignored. Only the
        // zip-code case also marks its view selected, and only the province case passes true as
        // the last argument.
        if (errorInfo != null) {
            switch (errorInfo.errorType) {
                case 25:
                    if (mZipCodeViewHolder != null) {
                        mZipCodeViewHolder.getView().setSelected(true);
                        EditTextUtil.setEditTextSelectWithError(mZipCodeViewHolder.getView(), isForce, false);
                    }
                    break;
                case 26:
                    if (mEmailViewHolder != null) {
                        EditTextUtil.setEditTextSelectWithError(mEmailViewHolder.getView(), isForce, false);
                    }
                    break;
                case 27:
                    if (mCountrySelectViewHolder != null) {
                        EditTextUtil.setEditTextSelectWithError(mCountrySelectViewHolder.getView(), isForce, false);
                    }
                    break;
                case 28:
                    if (mProvinceViewHolder != null) {
                        EditTextUtil.setEditTextSelectWithError(mProvinceViewHolder.getView(), isForce, true);
                    }
                    break;
                case 29:
                    if (mCityViewHolder != null) {
                        EditTextUtil.setEditTextSelectWithError(mCityViewHolder.getView(), isForce, false);
                    }
                    break;
                case 30:
                    if (mAddressViewHolder != null) {
                        EditTextUtil.setEditTextSelectWithError(mAddressViewHolder.getView(), isForce, false);
                    }
                    break;
            }
        }
    }

    /**
     * Zip code, province, city and address all take the same text input type and go through
     * setPayEditInfoBarStyle, while email uses the email-address variation; each prefills from
     * billAddressViewModel.
     */
    private void addZipCode() {
        if (mCardInputItemModel.isNeedZipCode()) {
            mZipCodeViewHolder = new ZipCodeViewHolder(mContext, mLogTraceViewModel);
            View zipCodeView = mZipCodeViewHolder.initView();
            setBackgroundWithInputType(zipCodeView, mBillAddressModel.needShowInputList,PAY_BILL_POST_CODE);
            setPayEditInfoBarStyle((PayEditableInfoBar) zipCodeView, InputType.TYPE_TEXT_FLAG_IME_MULTI_LINE,
                    mBillAddressModel.billAddressViewModel.postNo);
            addItem(zipCodeView, mZipCodeViewHolder);
        }
    }

    private void addEmail() {
        if (mCardInputItemModel.isNeedEmail()) {
            mEmailViewHolder = new EmailViewHolder(mContext, mLogTraceViewModel);
            View emailView = mEmailViewHolder.initView();
            setBackgroundWithInputType(emailView, mBillAddressModel.needShowInputList,PAY_BILL_EMAIL);
            setPayEditInfoBarStyle((PayEditableInfoBar) emailView, InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS,
                    mBillAddressModel.billAddressViewModel.email);
            addItem(emailView, mEmailViewHolder);
        }
    }

    /**
     * The country row is set up by setmBillCountryInfoBar instead of setPayEditInfoBarStyle, so it
     * gets an arrow and a click listener and no input type.
     */
    private void addCountry() {
        if (mCardInputItemModel.isNeedCountry()) {
            mCountrySelectViewHolder = new CountrySelectViewHolder(mContext, mLogTraceViewModel);
            View countryView =mCountrySelectViewHolder.initView();
            setBackgroundWithInputType(countryView, mBillAddressModel.needShowInputList,PAY_BILL_COUNTRY);
            setmBillCountryInfoBar((PayEditableInfoBar)countryView ,
                    mBillAddressModel.billAddressViewModel.country);
            addItem(countryView, mCountrySelectViewHolder);
        }
    }

    private void addProvince() {
        if (mCardInputItemModel.isNeedProvince()) {
            mProvinceViewHolder = new ProvinceViewHolder(mContext, mLogTraceViewModel);
            View provinceView = mProvinceViewHolder.initView();
            setBackgroundWithInputType(provinceView, mBillAddressModel.needShowInputList,PAY_BILL_PROVINCE);
            setPayEditInfoBarStyle((PayEditableInfoBar) provinceView, InputType.TYPE_TEXT_FLAG_IME_MULTI_LINE,
                    mBillAddressModel.billAddressViewModel.province);
            // Province, city and address also realign their title once laid out, so a wrapped
            // value keeps its label at the top.
            updateTitleLayoutParams((PayEditableInfoBar) provinceView);
            addItem(provinceView, mProvinceViewHolder);
        }
    }

    private void addCity() {
        if (mCardInputItemModel.isNeedCity()) {
            mCityViewHolder = new CityViewHolder(mContext, mLogTraceViewModel);
            View cityView = mCityViewHolder.initView();
            setBackgroundWithInputType(cityView, mBillAddressModel.needShowInputList,PAY_BILL_CITY);
            setPayEditInfoBarStyle((PayEditableInfoBar) cityView, InputType.TYPE_TEXT_FLAG_IME_MULTI_LINE,
                    mBillAddressModel.billAddressViewModel.city);
            updateTitleLayoutParams((PayEditableInfoBar) cityView);
            addItem(cityView, mCityViewHolder);
        }
    }

    private void addAddress() {
        if (mCardInputItemModel.isNeedAddress()) {
            mAddressViewHolder = new AddressViewHolder(mContext, mLogTraceViewModel);
            View addressView = mAddressViewHolder.initView();
            setBackgroundWithInputType(addressView, mBillAddressModel.needShowInputList,PAY_BILL_DETAIL_ADDRESS);
            setPayEditInfoBarStyle((PayEditableInfoBar) addressView, InputType.TYPE_TEXT_FLAG_IME_MULTI_LINE,
                    mBillAddressModel.billAddressViewModel.address);
            updateTitleLayoutParams((PayEditableInfoBar) addressView);
            addItem(addressView, mAddressViewHolder);
        }
    }

    /**
     * The work is posted so that it runs after layout, when getLineCount reflects the wrapped
     * text; before layout a TextView reports 0 lines. With more than one line the label fills the
     * height, is top-aligned and gets 17dp of top padding; otherwise it is centered vertically
     * with zero top padding.
     */
    private void updateTitleLayoutParams(final PayEditableInfoBar view) {
        if (view == null) {
            return;
        }
        view.post(new Runnable() {
            @Override
            public void run() {
                CtripTextView labelView = view.getTitleTextView();
                EditText editText = view.getmEditText();
                if (editText == null || labelView == null) {
                    return;
                }
                int lineCount = editText.getLineCount();
                if (lineCount > 1) {
                    LayoutParams params = (LayoutParams) labelView.getLayoutParams();
                    params.height = LayoutParams.MATCH_PARENT;
                    labelView.setLayoutParams(params);
                    labelView.setPadding(labelView.getPaddingLeft(),
                            (int) ViewUtil.INSTANCE.dp2px(17f), labelView.getPaddingRight(), labelView.getPaddingBottom());
                    labelView.setGravity(Gravity.TOP);
                } else {
                    LayoutParams params = (LayoutParams) labelView.getLayoutParams();
                    params.height = LayoutParams.MATCH_PARENT;
                    labelView.setLayoutParams(params);
                    labelView.setPadding(labelView.getPaddingLeft(), 0, labelView.getPaddingRight(), labelView.getPaddingBottom());
                    labelView.setGravity(Gravity.CENTER_VERTICAL);
                }
            }
        });
    }

    /**
     * Adds the row to this layout, records it, and registers its EditText for cursor movement with
     * item type 0, keeping layout order and cursor-list order the same.
     */
    private void addItem(View view, CardBaseViewHolder viewHolder) {
        addView(view);
        mEditableInpuViews.add(view);
        addCursorAutoNextModel(viewHolder, 0);
    }

    /**
     * 需要设置为Done的情况
     * 1、本身是最后一个
     * 2、倒数第2个为本项，倒数第1个为国家
     *
     * @param view
     * @param needShowInputList
     * @param inputType
     */
    private void setBackgroundWithInputType(View view, List<Integer> needShowInputList, int inputType) {
        // A null or empty list leaves IME options and tag untouched. Example with [1, 2, 4, 3]:
        // zip code (1) is first and gets NEXT with the first-input tag; province (4) is second to
        // last while country is last, so it gets DONE; country (3) is last, but setInputImeOptions
        // skips country rows.
        if (needShowInputList == null) {
            return;
        }
        int needShowInputSize = needShowInputList.size();
        if (needShowInputSize == 0) {
            return;
        }
        if (view != null && view instanceof PayEditableInfoBar) {
            int firstType = needShowInputList.get(0);
            int lastType = needShowInputList.get(needShowInputSize - 1);
            int lastSecType = 0;
            if (needShowInputSize > 1) {
                lastSecType = needShowInputList.get(needShowInputSize - 2);
            }
            // A single matching entry is both first and last: it gets DONE but is tagged
            // not-first.
            if (needShowInputSize == 1 && firstType == inputType) {// 只有一个,可能是Last Item也可能是First Item
                setInputImeOptions(view, EditorInfo.IME_ACTION_DONE,inputType);
                view.setTag(PAY_BILL_NOT_FIRST_INPUT);
            } else if (needShowInputSize > 1 && firstType == inputType) {// 首项
                setImeOptionsWithIsLast(view, inputType, lastType, lastSecType);
                view.setTag(PAY_BILL_FIRST_INPUT);
            } else if (needShowInputSize > 1 && lastType == inputType) {// 尾项
                setInputImeOptions(view, EditorInfo.IME_ACTION_DONE,inputType);
                view.setTag(PAY_BILL_NOT_FIRST_INPUT);
            } else {// 既不是首项也不是尾项
                view.setTag(PAY_BILL_NOT_FIRST_INPUT);
                setImeOptionsWithIsLast(view, inputType, lastType, lastSecType);
            }
        }
    }

    /**
     * DONE is chosen when this row is second to last and the last entry is the country picker,
     * because the picker takes no typed input after this row; in every other case the row gets
     * NEXT.
     */
    private void setImeOptionsWithIsLast(View view, int inputType, int lastType, int lastSecType) {
        if (lastSecType == inputType && lastType == PAY_BILL_COUNTRY) {// 倒数第2个为本项，最后一个为国家
            setInputImeOptions(view, EditorInfo.IME_ACTION_DONE,inputType);
        } else {// 不是上述两种，但是不是最后一个
            setInputImeOptions(view,EditorInfo.IME_ACTION_NEXT,inputType);
        }
    }

    /**
     * 设置键盘样式
     *
     * @param view
     * @param inputType
     */
    private void setInputImeOptions(View view, int imeOptions,int inputType) {
        // Country rows never receive an IME action, whatever the caller picks.
        if (inputType == PAY_BILL_COUNTRY){
            return;
        }
        if (view != null && view instanceof PayEditableInfoBar) {
            ((PayEditableInfoBar) view).setImeOptions(imeOptions);
        }
    }

    private void setPayEditInfoBarStyle(PayEditableInfoBar payEditableInfoBar, int inputType, String value) {
        if (payEditableInfoBar == null) {
            return;
        }
        // TYPE_NULL means keep the bar's current input type; callers here always pass a real type.
        if (inputType != InputType.TYPE_NULL) {
            payEditableInfoBar.setInputType(inputType);
        }
        payEditableInfoBar.setMoreLine();
        // An empty or null prefill leaves the bar's existing text as it is.
        if (!TextUtils.isEmpty(value)) {
            payEditableInfoBar.setEditorText(value);
        }
        payEditableInfoBar.setMaxLength(-1);
    }

    private void setmBillCountryInfoBar(PayEditableInfoBar payEditableInfoBar, String value) {
        if (payEditableInfoBar == null) {
            return;
        }
        payEditableInfoBar.setHasArrow(true);
        payEditableInfoBar.setMoreLine();
        payEditableInfoBar.clearEditFource();
        payEditableInfoBar.setIsNeedIntercept(true);
        payEditableInfoBar.setEnabled(true);
        payEditableInfoBar.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A fast second tap is ignored, so only one country list is pushed per burst of
                // taps.
                if (CheckDoubleClick.isFastDoubleClick()) {
                    return;
                }
                CtripInputMethodManager.hideSoftInput((CtripBaseActivity) getContext());
                // The list opens full-screen unless the half-screen home is already showing.
                boolean isFull = !PayHalfFragmentUtil.INSTANCE.isHalfHomeShowing(((CtripBaseActivity) mContext).getSupportFragmentManager());
                ListChoiceForCountryFragment listCountryFragment = ListChoiceForCountryFragment.Companion.newInstance(mBillAddressModel.countryList,isFull);
                listCountryFragment.setOnChoiceListener(new ListChoiceHalfScreenFragment.ChoiceListener<CountryViewModel>() {
                    @Override
                    public void onChoiceListener(CountryViewModel choiceModel) {
                        // A chosen country only writes its CountryName into the row; it is read
                        // back later through getEditorText.
                        if (mCountrySelectViewHolder != null) {
                            ((PayEditableInfoBar) mCountrySelectViewHolder.getView()).setEditorText(choiceModel.CountryName);
                        }
                    }
                });
                // Taller sheet for longer forms: with 6 visible rows getItemCount is 6 and the
                // height is 603dp, while 5 or fewer rows give 510dp.
                int height = getItemCount() <= 5 ? (int) ViewUtil.INSTANCE.dp2px(510f) : (int) ViewUtil.INSTANCE.dp2px(603f);
                listCountryFragment.setFromHeight(height);
                PayHalfFragmentUtil.INSTANCE.go2HalfFragment(((CtripBaseActivity) mContext).getSupportFragmentManager(), listCountryFragment, null);
            }
        });

        // Applied after the listener setup; an empty value leaves the row blank until a country is
        // chosen.
        if (!TextUtils.isEmpty(value)) {
            payEditableInfoBar.setEditorText(value);
        }
        payEditableInfoBar.setMaxLength(-1);
    }

    /**
     * 输入键盘消失
     */
    public void hideSoftInputFromWindow() {
        // Hides the keyboard for each typed row that exists; the country row is not included here.
        if (mZipCodeViewHolder != null) {
            CtripInputMethodManager.hideSoftInput(mZipCodeViewHolder.getEditText());
        }
        if (mEmailViewHolder != null) {
            CtripInputMethodManager.hideSoftInput(mEmailViewHolder.getEditText());
        }
        if (mProvinceViewHolder != null) {
            CtripInputMethodManager.hideSoftInput(mProvinceViewHolder.getEditText());
        }
        if (mCityViewHolder != null) {
            CtripInputMethodManager.hideSoftInput(mCityViewHolder.getEditText());
        }
        if (mAddressViewHolder != null) {
            CtripInputMethodManager.hideSoftInput(mAddressViewHolder.getEditText());
        }
    }

    /**
     * 获取页面数据
     *
     * @return
     */
    private BillAddressViewModel getBillAddressViewModel() {
        // Fields whose rows were not built keep the BillAddressViewModel default; the rest take
        // each bar's current text.
        BillAddressViewModel model = new BillAddressViewModel();
        if (mZipCodeViewHolder != null) {
            model.postNo = ((PayEditableInfoBar) mZipCodeViewHolder.getView()).getEditorText();
        }
        if (mEmailViewHolder != null) {
            model.email = ((PayEditableInfoBar) mEmailViewHolder.getView()).getEditorText();
        }
        if (mCountrySelectViewHolder != null) {
            model.country = ((PayEditableInfoBar) mCountrySelectViewHolder.getView()).getEditorText();
        }
        if (mProvinceViewHolder != null) {
            model.province = ((PayEditableInfoBar) mProvinceViewHolder.getView()).getEditorText();
        }
        if (mCityViewHolder != null) {
            model.city = ((PayEditableInfoBar) mCityViewHolder.getView()).getEditorText();
        }
        if (mAddressViewHolder != null) {
            model.address = ((PayEditableInfoBar) mAddressViewHolder.getView()).getEditorText();
        }
        return model;
    }

    /**
     * 校验输入项，有错误时高亮错误项并返回null
     *
     * @return
     */
    public BillAddressViewModel verifyInputItems() {
        // Old highlights are cleared first, so only the errors from this run stay marked.
        this.resetHighLightView();
        BillAddressViewModel viewModel = getBillAddressViewModel();
        List<PayErrorInfo> errorInfos = BillAddressUtil.INSTANCE.checkValueAndSubmit(viewModel, mBillAddressModel);
        int errorSize = errorInfos.size();
        // Only the first error forces its highlight and shows a toast. For example, errors for zip
        // code and email force the zip-code row and toast its message, and the email row is
        // highlighted with isForce false.
        boolean isFirst = true;
        if (errorInfos != null && errorSize > 0) {
            for (PayErrorInfo errorInfo : errorInfos) {
                hightLightView(errorInfo, isFirst);
                if (isFirst) {
                    CommonUtil.showToast(getResources().getString(errorInfo.errorInfoResId));
                    isFirst = false;
                }
            }
            // Any error discards the collected data, so a null result means validation failed.
            viewModel = null;
        }
        return viewModel;
    }

    /**
     * Wires the rows' EditTexts, in display order, to CursorAutoNext, with the dialog event as the
     * listener for completing the last item.
     */
    private void initCursorListener(CtripDialogHandleEvent dialogHandleEvent) {
        CursorAutoNext cursorAutoNext = new CursorAutoNext(mCursorAutoNextList);
        cursorAutoNext.setLastItemCompleteListener(dialogHandleEvent);
    }

    private void addCursorAutoNextModel(CardBaseViewHolder viewHolder, int itemType) {
        EditText editText = viewHolder.getEditText();
        CursorAutoNextModel cursorAutoNextModel = new CursorAutoNextModel();
        cursorAutoNextModel.setEditText(editText);
        // The length stored for cursor movement is the holder's own maximum edit length; itemType
        // is always 0 from addItem.
        cursorAutoNextModel.setLength(viewHolder.getEditMaxLength());
        cursorAutoNextModel.setItemType(itemType);
        mCursorAutoNextList.add(cursorAutoNextModel);
    }


    /**
     * This view does not gather page data or a card item model; the billing address is read
     * through saveBillAddressData or verifyInputItems instead.
     */
    @Override
    public BankCardPageModel savePageData() {
        return null;
    }

    @Override
    public CardInputItemModel getCardInputItemModel() {
        return null;
    }

    public void onDestroy() {
        // Releases the per-row cursor models; getItemCount depends on this list, so call it only
        // when the view is finished.
        mCursorAutoNextList.clear();
        mCursorAutoNextList = null;
    }
}
