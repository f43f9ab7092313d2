/*
 * Builds and manages a vertical credit-card entry form made of optional input rows, each driven by
 * a lazily created view holder. updateView reads the flags in cardInputItemModel and adds the rows
 * in a fixed order. Each row that exposes an edit text is also added to mCursorAutoNextList, and a
 * new CursorAutoNext is then built over that list. Cached values from mCardDataStorageModel are
 * written into the rows only during the first build. savePageData reads every required row back
 * into a fresh BankCardPageModel and may clear CardDataStorageUtil.isNeedRemoveStoreData.
 * hightLightView maps an error type code to the matching row.
 */
package ctrip.android.pay.business.bankcard.view

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.widget.LinearLayout
import ctrip.android.pay.business.bankcard.callback.IPayInstallmentCallback
import ctrip.android.pay.business.bankcard.ivew.IPayCreditCardView
import ctrip.android.pay.business.bankcard.utils.BusinessCardUtil
import ctrip.android.pay.business.bankcard.utils.CardDataStorageUtil
import ctrip.android.pay.business.bankcard.utils.CursorAutoNext
import ctrip.android.pay.business.bankcard.viewholder.BillAddressViewHolder
import ctrip.android.pay.business.bankcard.viewholder.CardBaseViewHolder
import ctrip.android.pay.business.bankcard.viewholder.CardCvvViewHolder
import ctrip.android.pay.business.bankcard.viewholder.CardExpireDateViewHolder
import ctrip.android.pay.business.bankcard.viewholder.CardIssuingCountryViewHolder
import ctrip.android.pay.business.bankcard.viewholder.CardNameViewHolder
import ctrip.android.pay.business.bankcard.viewholder.CardNoViewHolder
import ctrip.android.pay.business.bankcard.viewholder.CardholderViewHolder
import ctrip.android.pay.business.bankcard.viewholder.IDNoViewHolder
import ctrip.android.pay.business.bankcard.viewholder.IDTypeViewHolder
import ctrip.android.pay.business.bankcard.viewholder.IssuingBankViewHolder
import ctrip.android.pay.business.bankcard.viewholder.PhoneNoViewHolder
import ctrip.android.pay.business.bankcard.viewholder.SmsCodeViewHolder
import ctrip.android.pay.business.bankcard.viewmodel.CursorAutoNextModel
import ctrip.android.pay.business.bankcard.viewmodel.PayCreditCardModel
import ctrip.android.pay.business.component.keyboard.PayNumberKeyboardEditText
import ctrip.android.pay.business.constant.PayErrorInfo
import ctrip.android.pay.business.personinfo.idcard.IDCardChildModel
import ctrip.android.pay.business.viewmodel.BankCardPageModel
import ctrip.android.pay.foundation.server.model.PDiscountInformationModel
import ctrip.android.pay.foundation.ubt.LogTraceViewModel
import ctrip.common.view.dialog.CtripDialogHandleEvent

/**
 * 信用卡组合添加View
 */
class PayCreditCardView : LinearLayout, IPayCreditCardView {

    /**
     * Set by updateView and read with !! in every add method, in updateCardName and in
     * savePageData, so those calls need a non-null model to have been passed to updateView first.
     */
    private var mPayCreditCardModel: PayCreditCardModel? = null
    /**
     * True only during the first updateView, and only when a storage model was given at
     * construction. It is cleared at the end of updateView, so later rebuilds keep what the
     * holders already show instead of reapplying cached values.
     */
    private var mIsNeedFillData = false

    /**
     * Holds the rows with an edit text in the order they were added. The list is emptied and
     * refilled on every updateView, and its size is what getItemCount returns.
     */
    private val mCursorAutoNextList = mutableListOf<CursorAutoNextModel>()
    private var mCursorAutoNext: CursorAutoNext? = null

    private var mLogTraceViewModel: LogTraceViewModel? = null
    private var mItemsInputCompleteListener: CtripDialogHandleEvent? = null
    /**
     * Supplies prefill values at construction; savePageData replaces it with a new instance on
     * every call.
     */
    private var mCardDataStorageModel: BankCardPageModel? = null

    private var mRuleCallback: CtripDialogHandleEvent? = null
    private var mInstallmentUnableCallback: IPayInstallmentCallback? = null

    /**
     * All holder fields are created on first need and reused by later updateView calls, so the
     * same row object is added again after removeAllViews.
     */
    var mCardNameViewHolder: CardBaseViewHolder? = null

    var mCardNoViewHolder: CardBaseViewHolder? = null

    var mExpireDateViewHolder: CardBaseViewHolder? = null

    var mCvvViewHolder: CardBaseViewHolder? = null

    var mCardholderViewHolde: CardBaseViewHolder? = null

    var mIdTypeViewHolder: CardBaseViewHolder? = null

    var mIdNoViewHolder: CardBaseViewHolder? = null

    var mPhoneNoViewHolder: CardBaseViewHolder? = null

    var mSmsCodeViewHolder: CardBaseViewHolder? = null

    var mCardIssuingCountryViewHolder: CardBaseViewHolder? = null

    var mIssuingBankViewHolder: CardBaseViewHolder? = null

    var mBillAddressViewHolder: CardBaseViewHolder? = null

    /**
     * Passed to the expiry date, CVV and cardholder holders when they are created.
     */
    private var isFrontCashier: Boolean = false //是否是前置收银台

    /**
     * This constructor never calls initView, so the view stays empty until updateView is given a
     * model.
     */
    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    /**
     * 初始化View，添加viewHolder
     */
    constructor(context: Context,
                payCreditCardModel: PayCreditCardModel?,
                logTraceViewModel: LogTraceViewModel?,
                itemsInputCompleteListener: CtripDialogHandleEvent?,
                cardDataStorageModel: BankCardPageModel?,
                go2Description: CtripDialogHandleEvent? = null,
                go2InstallmentSelect: IPayInstallmentCallback? = null,
                isFrontCashier: Boolean = false
    ) : super(context) {

        // If either argument is null, nothing is stored and no rows are built, so
        // mPayCreditCardModel stays null.
        if (payCreditCardModel == null || logTraceViewModel == null) {
            return
        }

        // These fields are assigned before initView because the add methods read them while
        // building the rows.
        this.mLogTraceViewModel = logTraceViewModel
        this.mItemsInputCompleteListener = itemsInputCompleteListener
        this.mCardDataStorageModel = cardDataStorageModel
        this.mRuleCallback = go2Description
        this.mInstallmentUnableCallback = go2InstallmentSelect
        this.isFrontCashier = isFrontCashier
        initView(payCreditCardModel)
    }

    private fun initView(payCreditCardModel: PayCreditCardModel) {

        orientation = VERTICAL
        layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
        // Prefill is enabled only when a cached page model exists.
        mIsNeedFillData = mCardDataStorageModel != null
        // isUpdate is false here because nothing has been added yet, so there is nothing to
        // remove.
        updateView(payCreditCardModel, false, false)
    }

    /**
     * 更新View
     */
    fun updateView(payCreditCardModel: PayCreditCardModel?, isUpdate: Boolean = true, isUpdateCardHolder: Boolean? = false) {
        // A null model is ignored, and the previous rows and state stay as they are.
        if (payCreditCardModel == null) return
        mPayCreditCardModel = payCreditCardModel
        // addItem appends every visible row again, so without clearing, rows from the previous
        // build would appear twice in the cursor chain.
        mCursorAutoNextList.clear()
        if (isUpdate) {
            // The reused holders give back the same row views, and Android throws
            // IllegalStateException when a view that still has a parent is added again, so the old
            // rows are detached first.
            removeAllViews()
            // On a rebuild, any entered SMS code is discarded while the other rows keep their
            // content.
            mSmsCodeViewHolder?.clearContent()
        }
        // The order of these calls sets both the on-screen order and the cursor advance order. The
        // card name row always comes first, and the SMS code row comes last whenever it is
        // required.
        addCardName()
        addCardNo()
        addExpireDate()
        addCvv()
        addCardholder(isUpdateCardHolder)
        addCardIssuingCountry()
        addIssuingBank()
        addBillAddress()
        addIdTypeAndIdNo()
        addPhone()
        addSmsCode()
        // The cursor helper is built only after every row has been added, so it sees the complete
        // list.
        initCursorListener(mItemsInputCompleteListener)
        mIsNeedFillData = false
    }

    /**
     * 添加信用卡卡号
     */
    private fun addCardNo(): Boolean {
        // Returns true when the row is not required and false once it has been added.
        mPayCreditCardModel!!.let { paramPayCreditCardModel ->
            if (!paramPayCreditCardModel.cardInputItemModel.isNeedBankCardNO) {
                return true
            }
            if (mCardNoViewHolder == null) {
                mCardNoViewHolder = CardNoViewHolder(context, mLogTraceViewModel)
            }
            // The itemType 13 passed here is also one of the errorType values that hightLightView
            // routes to this holder.
            addItem(mCardNoViewHolder, 13)
            if (mIsNeedFillData) {
                // Reads the card number from cardInfoModel.cardNameModel.bankCardNO, the same
                // field savePageData writes.
                mCardNoViewHolder!!.setPayEditableInfoText(mCardDataStorageModel?.cardInfoModel?.cardNameModel?.bankCardNO)
            }
            return false
        }
    }

    /**
     * 添加信用卡名称
     */
    private fun addCardName() {

        // This row has no required flag, so it is added on every build. Its params are the same as
        // addItem's default params.
        val params = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
        if (mCardNameViewHolder == null) {
            mCardNameViewHolder = CardNameViewHolder(
                context,
                mPayCreditCardModel!!.cardInfoModel.cardNameModel,
                mLogTraceViewModel,
                mRuleCallback
            )
        }
        // itemType 0 is used, and the row joins the cursor chain only if its holder exposes an
        // edit text.
        addItem(mCardNameViewHolder, 0, params)
    }

    /**
     * Changes the discount on the current model's card name model and then redraws the name row
     * from that model, so the model must already be set.
     */
    fun updateCardName(discount: PDiscountInformationModel?) {
        mPayCreditCardModel!!.cardInfoModel.cardNameModel.discount = discount
        getCardNameViewHolder()?.updateCardNameView(mPayCreditCardModel!!.cardInfoModel.cardNameModel)
    }

    /**
     * 添加有效期
     */
    private fun addExpireDate() {
        mPayCreditCardModel!!.let { paramPayCreditCardModel ->
            if (!paramPayCreditCardModel.cardInputItemModel.isNeedExpireDate) {
                return
            }
            if (mExpireDateViewHolder == null) {
                // Created once; later builds reuse this holder and its entered date.
                mExpireDateViewHolder = CardExpireDateViewHolder(context, mLogTraceViewModel, isFrontCashier = isFrontCashier)
            }
            addItem(mExpireDateViewHolder, 15)
            if (mIsNeedFillData) {
                // Restores showExpireDate, which savePageData fills with the raw content of the
                // expiry row.
                mExpireDateViewHolder!!.setPayEditableInfoText(mCardDataStorageModel?.showExpireDate)
            }
        }
    }

    /**
     * 添加CVV
     */
    private fun addCvv() {
        mPayCreditCardModel!!.let { paramPayCreditCardModel ->
            if (!paramPayCreditCardModel.cardInputItemModel.isNeedCvv) {
                return
            }
            if (mCvvViewHolder == null) {
                mCvvViewHolder = CardCvvViewHolder(context, mLogTraceViewModel, isFrontCashier = isFrontCashier)
            }
            // Runs on every build, even for a reused holder, so the CVV row always follows the
            // current card's bank code.
            mCvvViewHolder!!.setDatas(paramPayCreditCardModel.cardInfoModel.bankcode)
            addItem(mCvvViewHolder, 11)
            if (mIsNeedFillData) {
                mCvvViewHolder!!.setPayEditableInfoText(mCardDataStorageModel?.cvv)
            }
        }
    }

    /**
     * 添加姓名
     */
    private fun addCardholder(isUpdateCardHolder: Boolean? = false) {

        mPayCreditCardModel!!.let { paramPayCreditCardModel ->
            if (!paramPayCreditCardModel.cardInputItemModel.isNeedName) {
                return
            }
            if (mCardholderViewHolde == null) {
                // A new holder also receives whether the cached cardholder name was edited
                // earlier, defaulting to false when there is no cache.
                mCardholderViewHolde = CardholderViewHolder(
                    context, mLogTraceViewModel, paramPayCreditCardModel.cardholderModel,
                    isUpdateCardHolder, paramPayCreditCardModel.cardInfoModel, (mCardDataStorageModel?.isCardHolderUpdated
                        ?: false), isFrontCashier = isFrontCashier
                )
            } else {
                (mCardholderViewHolde as CardholderViewHolder).setIsUpdateCardHolder(isUpdateCardHolder)
                (mCardholderViewHolde as CardholderViewHolder).updateCardholderViewHolder()
            }
            addItem(mCardholderViewHolde, 14)

            if (mIsNeedFillData) {
                val cardholderViewHolder = mCardholderViewHolde as CardholderViewHolder
                // True only when the cached name is an empty string. A null storage model or a
                // null name gives null, and null == true is false, so the value is false.
                val showVerifyWary = mCardDataStorageModel?.cardHolder?.isEmpty() == true
                cardholderViewHolder.textViewVisible(false, showVerifyWary)
                mCardholderViewHolde!!.setPayEditableInfoText(mCardDataStorageModel?.cardHolder)
            }
        }
    }

    /**
     *添加发卡国
     */
    private fun addCardIssuingCountry() {
        mPayCreditCardModel!!.let { paramPayCreditCardModel ->
            if (!paramPayCreditCardModel.cardInputItemModel.isNeedCardIssuingCountry) {
                return
            }
            if (mCardIssuingCountryViewHolder == null) {
                mCardIssuingCountryViewHolder = CardIssuingCountryViewHolder(context, mLogTraceViewModel)
            }
            addItem(mCardIssuingCountryViewHolder, 21)
            if (mIsNeedFillData) {
                // The cached issuing country text comes from cardBankCountry, which savePageData
                // fills from this row.
                mCardIssuingCountryViewHolder!!.setPayEditableInfoText(mCardDataStorageModel?.cardBankCountry)
            }
        }

    }

    /**
     * 添加发卡行
     */
    private fun addIssuingBank() {
        mPayCreditCardModel!!.let { paramPayCreditCardModel ->
            if (!paramPayCreditCardModel.cardInputItemModel.isNeedIssuingBank) {
                return
            }
            if (mIssuingBankViewHolder == null) {
                mIssuingBankViewHolder = IssuingBankViewHolder(context, mLogTraceViewModel)
            }
            addItem(mIssuingBankViewHolder, 22)
            if (mIsNeedFillData) {
                // The cached issuing bank text comes from cardBank, which savePageData fills from
                // this row.
                mIssuingBankViewHolder!!.setPayEditableInfoText(mCardDataStorageModel?.cardBank)
            }
        }

    }

    /**
     *添加账单地址
     */
    private fun addBillAddress() {
        mPayCreditCardModel!!.let { paramPayCreditCardModel ->
            if (!paramPayCreditCardModel.cardInputItemModel.isNeedBillAddress) {
                return
            }
            if (mBillAddressViewHolder == null) {
                mBillAddressViewHolder = BillAddressViewHolder(context, mLogTraceViewModel)
            }
            addItem(mBillAddressViewHolder, 23)
            if (mIsNeedFillData) {
                // Restores both the displayed address text and the full address model, but only
                // when a cached address model exists.
                val storageAddressViewModel = mCardDataStorageModel?.billAddress
                if (storageAddressViewModel != null) {
                    mBillAddressViewHolder!!.setPayEditableInfoText(storageAddressViewModel.billAddress)
                    (mBillAddressViewHolder as? BillAddressViewHolder)?.setBillAddressViewModel(storageAddressViewModel)
                }
            }
        }
    }

    /**
     * 添加Id相关信息
     */
    private fun addIdTypeAndIdNo() {
        // The ID number holder is created before the ID type holder because IDTypeViewHolder takes
        // it as a constructor argument. It is still added to the layout after the ID type row, so
        // the screen shows type, then number.
        mPayCreditCardModel!!.let { paramPayCreditCardModel ->
            if (paramPayCreditCardModel.cardInputItemModel.isNeedIdCardNumber) {
                if (mIdNoViewHolder == null) {
                    mIdNoViewHolder = IDNoViewHolder(
                        context,
                        mLogTraceViewModel,
                        paramPayCreditCardModel,
                        mCardDataStorageModel?.isIdNoUpdated ?: false
                    )
                    // Initialised right after creation; later, addItem asks the holder for its
                    // view.
                    mIdNoViewHolder!!.initView()
                }
            }
            if (paramPayCreditCardModel.cardInputItemModel.isNeedIdType) {
                if (mIdTypeViewHolder == null) {
                    mIdTypeViewHolder = IDTypeViewHolder(
                        context, mLogTraceViewModel,
                        paramPayCreditCardModel, mIdNoViewHolder as? IDNoViewHolder,
                        mCardDataStorageModel?.idCardNoVerifyList,
                        this@PayCreditCardView
                    )
                }

                // TextUtils.isEmpty is true for both null and "", so idCardTypeListV2 is used
                // whenever idCardTypeList is null or empty.
                if (TextUtils.isEmpty(paramPayCreditCardModel.idCardTypeList)) {
                    mIdTypeViewHolder!!.setDatas(paramPayCreditCardModel.idCardTypeListV2)
                } else {
                    mIdTypeViewHolder!!.setDatas(paramPayCreditCardModel.idCardTypeList)
                }
                addItem(mIdTypeViewHolder, 16)
                if (mIsNeedFillData) {
                    // The selected ID type is restored from the cached IDCardChildModel, which
                    // savePageData stores.
                    mCardDataStorageModel?.idCardChildModel?.let {
                        (mIdTypeViewHolder as? IDTypeViewHolder)?.setSelectIDCard(it)
                    }
                }
            }
            if (paramPayCreditCardModel.cardInputItemModel.isNeedIdCardNumber) {
                addItem(mIdNoViewHolder, 17)
                if (mIsNeedFillData) {
                    mCardDataStorageModel?.idCardChildModel?.let {
                        // The ID number comes from the same cached child model, and a null number
                        // is shown as an empty string.
                        mIdNoViewHolder?.setPayEditableInfoText(it.iDCardNo ?: "")
                    }

                }
            }
        }
    }

    /**
     * 添加手机号
     */
    private fun addPhone() {
        mPayCreditCardModel!!.let { paramPayCreditCardModel ->
            if (!paramPayCreditCardModel.cardInputItemModel.isNeedMobilePhone) {
                return
            }
            if (mPhoneNoViewHolder == null) {
                mPhoneNoViewHolder = PhoneNoViewHolder(
                    context, paramPayCreditCardModel.operateEnum, mLogTraceViewModel,
                    paramPayCreditCardModel.phoneNO, mInstallmentUnableCallback
                )
                // Gives the holder a reference back to this view through the IPayCreditCardView
                // interface.
                mPhoneNoViewHolder!!.mIPayCreditCardView = this
            }
            addItem(mPhoneNoViewHolder, 19)
            // Prefill happens only when the cached phone is non-blank. A blank or null cache
            // leaves the holder as it was created with the model's phoneNO.
            if (mIsNeedFillData && !mCardDataStorageModel?.phoneNO.isNullOrBlank()) {
                (mPhoneNoViewHolder as? PhoneNoViewHolder)?.setPayEditableInfoText(mCardDataStorageModel?.phoneNO)
            }
        }
    }

    /**
     * 添加验证码
     */
    private fun addSmsCode() {
        mPayCreditCardModel!!.let { paramPayCreditCardModel ->
            if (!paramPayCreditCardModel.cardInputItemModel.isNeedPhoneVerifyCode) {
                return
            }

            // When its callback fires, the SMS holder marks the card number edit text as selected.
            // An empty referenceID is used when the card info has none.
            if (mSmsCodeViewHolder == null) {
                mSmsCodeViewHolder = SmsCodeViewHolder(
                    context, mLogTraceViewModel,
                    //回调时选中卡号输入框
                    CtripDialogHandleEvent { mCardNoViewHolder?.editText?.isSelected = true },
                    mPayCreditCardModel?.cardInfoModel?.referenceID ?: ""
                )
                mSmsCodeViewHolder!!.mIPayCreditCardView = this
            }
            // No prefill here; savePageData stores verifyCode, but it is never written back into
            // this row.
            addItem(mSmsCodeViewHolder, 18)
        }
    }

    /**
     * 添加View，把viewHolder添加到List中
     */
    private fun addItem(cardBaseViewHolder: CardBaseViewHolder?, itemType: Int = 0, params: LayoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)) {
        // getView is tried before initView. A holder that returns no view is skipped completely:
        // it is not added to the layout or to the cursor chain.
        cardBaseViewHolder?.let {
            val view = it.getView() ?: it.initView()
            if (view != null) {
                addView(view, params)
                addCursorAutoNextModel(it, itemType)
            }
        }
    }

    private fun addCursorAutoNextModel(cardBaseViewHolder: CardBaseViewHolder?, itemType: Int = 0) {
        cardBaseViewHolder?.let {
            // Rows without an edit text still appear on screen but are left out of the cursor
            // chain and of getItemCount.
            val editText = it.editText ?: return
            val model = CursorAutoNextModel()
            model.editText = editText
            // The holder's maximum input length is stored alongside the field for CursorAutoNext.
            model.length = it.editMaxLength
            model.itemType = itemType
            mCursorAutoNextList.add(model)
        }
    }

    private fun initCursorListener(itemsInputCompleteListener: CtripDialogHandleEvent?) {

        // A new helper is created on each rebuild over the same list instance.
        // mItemsInputCompleteListener is attached as the callback for the last item.
        mCursorAutoNext = CursorAutoNext(mCursorAutoNextList)
        mCursorAutoNext!!.setLastItemCompleteListener(itemsInputCompleteListener)
    }

    /**
     * Returns null when the SMS row was never required, or when the holder is not a
     * SmsCodeViewHolder.
     */
    fun getSmsCodeViewHolder(): SmsCodeViewHolder? {
        return mSmsCodeViewHolder as? SmsCodeViewHolder
    }

    /**
     * The property getter is renamed for the JVM because a property with this name would otherwise
     * compile to the same getSmsCodeViewHolder signature as the function above.
     */
    @get:JvmName("smsCodeViewHolderValue")
    val smsCodeViewHolder: SmsCodeViewHolder? get() = getSmsCodeViewHolder()

    /**
     * Only holders whose edit text is a PayNumberKeyboardEditText are affected; the safe casts
     * skip all other rows and rows that were never created.
     */
    fun setKeyBoardEnabled(enable: Boolean) {
        (mCardNameViewHolder?.editText as? PayNumberKeyboardEditText)?.setKeyBoardEnable(enable)
        (mCardNoViewHolder?.editText as? PayNumberKeyboardEditText)?.setKeyBoardEnable(enable)
        (mExpireDateViewHolder?.editText as? PayNumberKeyboardEditText)?.setKeyBoardEnable(enable)
        (mCvvViewHolder?.editText as? PayNumberKeyboardEditText)?.setKeyBoardEnable(enable)
        (mCardholderViewHolde?.editText as? PayNumberKeyboardEditText)?.setKeyBoardEnable(enable)
        (mIdNoViewHolder?.editText as? PayNumberKeyboardEditText)?.setKeyBoardEnable(enable)
        (mIdTypeViewHolder?.editText as? PayNumberKeyboardEditText)?.setKeyBoardEnable(enable)
        (mPhoneNoViewHolder?.editText as? PayNumberKeyboardEditText)?.setKeyBoardEnable(enable)
        (mSmsCodeViewHolder?.editText as? PayNumberKeyboardEditText)?.setKeyBoardEnable(enable)
        (mCardIssuingCountryViewHolder?.editText as? PayNumberKeyboardEditText)?.setKeyBoardEnable(enable)
        (mIssuingBankViewHolder?.editText as? PayNumberKeyboardEditText)?.setKeyBoardEnable(enable)
        (mBillAddressViewHolder?.editText as? PayNumberKeyboardEditText)?.setKeyBoardEnable(enable)
    }

    /**
     * 通过上级调用下级进行缓存
     */
    fun storageCardData(): BankCardPageModel {
        // savePageData always assigns a new BankCardPageModel before returning, so this returns
        // the snapshot just built.
        savePageData()
        return mCardDataStorageModel!!
    }

    override fun getCardInputItemModel() = mPayCreditCardModel?.cardInputItemModel

    /**
     * Renamed for the JVM for the same reason as smsCodeViewHolderValue: to avoid clashing with
     * the overridden getCardInputItemModel.
     */
    @get:JvmName("cardInputItemModelValue")
    val cardInputItemModel get() = getCardInputItemModel()

    /**
     * 保存页面数据，可编辑且已填写的项会使缓存数据保留
     */
    override fun savePageData(): BankCardPageModel? {
        // A fresh model on every call means fields for rows that are not required keep
        // BankCardPageModel's defaults, and nothing from the earlier cache carries over.
        mCardDataStorageModel = BankCardPageModel()
        mCardDataStorageModel!!.cardInfoModel = mPayCreditCardModel!!.cardInfoModel

        if (mPayCreditCardModel!!.cardInputItemModel.isNeedBankCardNO) {
            val bankCardNO = mCardNoViewHolder?.getContent() ?: ""
            mCardDataStorageModel?.cardInfoModel?.cardNameModel?.let {
                it.bankCardNO = bankCardNO
            }
            // In this file the flag is only ever set to false, never back to true. For example, a
            // non-editable card number row holding digits leaves the flag alone, while an editable
            // row with any non-blank text clears it.
            if (mCardNoViewHolder?.isNotEditable() == false && bankCardNO.isNotBlank()) {

                CardDataStorageUtil.isNeedRemoveStoreData = false
            }

        }

        if (mPayCreditCardModel!!.cardInputItemModel.isNeedExpireDate) {
            val expireDate = mExpireDateViewHolder?.getContent()
            mCardDataStorageModel?.setExpireDate(expireDate)
            mCardDataStorageModel?.showExpireDate = expireDate
            // The same raw content goes to both setExpireDate and showExpireDate. Only an editable
            // row with non-blank text clears the flag.
            if (mExpireDateViewHolder?.isNotEditable() == false && expireDate.isNullOrBlank().not()) {

                CardDataStorageUtil.isNeedRemoveStoreData = false
            }
        }

        if (mPayCreditCardModel!!.cardInputItemModel.isNeedCvv) {
            val cvv = mCvvViewHolder?.getContent()
            mCardDataStorageModel?.cvv = cvv
            if (mCvvViewHolder?.isNotEditable() == false && cvv.isNullOrBlank().not()) {

                CardDataStorageUtil.isNeedRemoveStoreData = false
            }
        }

        if (mPayCreditCardModel!!.cardInputItemModel.isNeedName) {
            val cardholder = mCardholderViewHolde?.getContent() ?: ""
            if (mCardDataStorageModel != null) {
                // Records whether the cardholder text changed, so the next prefill can pass
                // isCardHolderUpdated to a new CardholderViewHolder. The cast is a hard cast to
                // CardholderViewHolder.
                mCardDataStorageModel?.isCardHolderUpdated = (mCardholderViewHolde as CardholderViewHolder).isTextChanged()
            }
            mCardDataStorageModel?.cardHolder = cardholder
            if (mCardholderViewHolde?.isNotEditable() == false && cardholder.isNotBlank()) {

                CardDataStorageUtil.isNeedRemoveStoreData = false
            }
        }

        if (mPayCreditCardModel!!.cardInputItemModel.isNeedCardIssuingCountry) {
            val cardBankCountry = mCardIssuingCountryViewHolder?.getContent()
            mCardDataStorageModel?.cardBankCountry = cardBankCountry
            if (mCardIssuingCountryViewHolder?.isNotEditable() == false && cardBankCountry.isNullOrBlank().not()) {

                CardDataStorageUtil.isNeedRemoveStoreData = false
            }
        }

        if (mPayCreditCardModel!!.cardInputItemModel.isNeedIssuingBank) {
            val cardBank = mIssuingBankViewHolder?.getContent()
            mCardDataStorageModel?.cardBank = cardBank
            if (mIssuingBankViewHolder?.isNotEditable() == false && cardBank.isNullOrBlank().not()) {

                CardDataStorageUtil.isNeedRemoveStoreData = false
            }
        }

        if (mPayCreditCardModel!!.cardInputItemModel.isNeedBillAddress) {
            (mBillAddressViewHolder as? BillAddressViewHolder)?.let {
                // The whole address model is copied from the holder rather than just its text.
                val viewModel = it.getBillAddressViewModel()
                mCardDataStorageModel?.billAddress = viewModel
            }
            // Unlike the other rows, there is no blank check here: an editable address row with
            // any non-null model clears the flag.
            if (mBillAddressViewHolder?.isNotEditable() == false) {
                if (mCardDataStorageModel?.billAddress != null) {

                    CardDataStorageUtil.isNeedRemoveStoreData = false
                }
            }
        }

        // Runs if either ID field is required. The child model comes only from the ID type holder,
        // so without that holder nothing is stored for either ID field.
        if (mPayCreditCardModel!!.cardInputItemModel.isNeedIdType || mPayCreditCardModel!!.cardInputItemModel.isNeedIdCardNumber) {
            val model = getIDCardChildModel()
            if (model != null) {
                val idNo = mIdNoViewHolder?.getContent()
                mCardDataStorageModel?.isIdNoUpdated = (mIdNoViewHolder as? IDNoViewHolder)?.isTextChanged ?: false
                mCardDataStorageModel?.idCardChildModel = model
                // The stored child model's number is replaced with the ID number row's current
                // content, which may be null when there is no ID number holder.
                mCardDataStorageModel?.idCardChildModel?.iDCardNo = idNo
            }
            if (mIdNoViewHolder?.isNotEditable() == false && mCardDataStorageModel?.idCardChildModel?.iDCardNo.isNullOrBlank().not()) {

                CardDataStorageUtil.isNeedRemoveStoreData = false
            }
        }

        if (mPayCreditCardModel!!.cardInputItemModel.isNeedMobilePhone) {
            // When the phone holder is enabled, the typed number is saved. Otherwise, including
            // when the holder is missing, the model's original phoneNO is kept.
            if ((mPhoneNoViewHolder as? PhoneNoViewHolder )?.isEnabled() == true) {
                mCardDataStorageModel?.phoneNO = mPhoneNoViewHolder?.getContent()
            } else {
                mCardDataStorageModel?.phoneNO = mPayCreditCardModel!!.phoneNO
            }
            if (mPhoneNoViewHolder?.isNotEditable() == false && mCardDataStorageModel?.phoneNO.isNullOrBlank().not()) {

                CardDataStorageUtil.isNeedRemoveStoreData = false
            }
        }

        if (mPayCreditCardModel!!.cardInputItemModel.isNeedPhoneVerifyCode) {
            // The SMS code is saved as an empty string when the row has no content, and it never
            // affects isNeedRemoveStoreData.
            mCardDataStorageModel?.verifyCode = mSmsCodeViewHolder?.getContent() ?: ""
        }
        return mCardDataStorageModel
    }

    fun getIDCardChildModel(): IDCardChildModel? {
        val idTypeViewHolder = mIdTypeViewHolder as? IDTypeViewHolder
        return idTypeViewHolder?.getIDCardChildModel()
    }

    /**
     * The ID type row clears selection on its whole view, because highlighting for that row also
     * targets the view rather than an edit text.
     */
    override fun resetHighLightView() {
        mCardNoViewHolder?.editText?.isSelected = false
        mExpireDateViewHolder?.editText?.isSelected = false
        mCvvViewHolder?.editText?.isSelected = false
        mCardholderViewHolde?.editText?.isSelected = false
        mIdNoViewHolder?.editText?.isSelected = false
        // Clears the ID type row's highlight on its whole view, matching how hightLightView
        // highlights that row.
        mIdTypeViewHolder?.getView()?.isSelected = false
        mPhoneNoViewHolder?.editText?.isSelected = false
        mSmsCodeViewHolder?.editText?.isSelected = false
        mCardIssuingCountryViewHolder?.editText?.isSelected = false
        mIssuingBankViewHolder?.editText?.isSelected = false
        mBillAddressViewHolder?.editText?.isSelected = false
    }

    override fun hightLightView(payErrorInfo: PayErrorInfo?,shouldBeRequestFocus:Boolean) {
        // Codes match the itemType values passed to addItem, and 20 also maps to the card number
        // row. A null error or an unlisted code changes nothing.
        when (payErrorInfo?.errorType) {
            13, 20 -> BusinessCardUtil.setEditTextSelectWithError(
                mCardNoViewHolder,shouldBeRequestFocus, false
            )
            15 -> BusinessCardUtil.setEditTextSelectWithError(
                mExpireDateViewHolder,shouldBeRequestFocus, false
            )
            11 -> BusinessCardUtil.setEditTextSelectWithError(
                mCvvViewHolder,shouldBeRequestFocus, false
            )
            // The ID type row is selected directly, with no focus request and no call to
            // BusinessCardUtil.
            16 -> {
                        mIdTypeViewHolder?.getView()?.isSelected = true
            }
            17 -> BusinessCardUtil.setEditTextSelectWithError(
                mIdNoViewHolder,shouldBeRequestFocus, false
            )
            14 -> BusinessCardUtil.setEditTextSelectWithError(
                mCardholderViewHolde,shouldBeRequestFocus, false
            )
            19 -> BusinessCardUtil.setEditTextSelectWithError(
                mPhoneNoViewHolder,shouldBeRequestFocus, false
            )
            // This is the only case that passes true as the last argument to
            // setEditTextSelectWithError.
            18 -> BusinessCardUtil.setEditTextSelectWithError(
                mSmsCodeViewHolder,shouldBeRequestFocus, true
            )
            21 -> BusinessCardUtil.setEditTextSelectWithError(
                mCardIssuingCountryViewHolder,shouldBeRequestFocus, false
            )
            22 -> BusinessCardUtil.setEditTextSelectWithError(
                mIssuingBankViewHolder,shouldBeRequestFocus, false
            )
            23 -> BusinessCardUtil.setEditTextSelectWithError(
                mBillAddressViewHolder,shouldBeRequestFocus, false
            )
        }
    }

    /**
     * Counts only rows from the last build that expose an edit text, not every row on screen.
     */
    override fun getItemCount() = mCursorAutoNextList.size

    /**
     * Emptying the list leaves getItemCount at 0 until updateView runs again.
     */
    fun onDestroy() {
        (mSmsCodeViewHolder?.getView() as? SmsCodeView)?.onDestroy()
        mCursorAutoNextList.clear()
    }

    fun isAllInputItemCompleted() {
        // Does nothing before the first build, because mCursorAutoNext is still null then.
        mCursorAutoNext?.isAllInputItemCompleted()
    }

    /**
     * Returns null when the card name holder is not a CardNameViewHolder; updateCardName then
     * updates only the model.
     */
    fun getCardNameViewHolder() = mCardNameViewHolder as? CardNameViewHolder

}
