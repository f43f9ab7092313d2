/*
 * Drives the ID type row of the bank card form and keeps the ID number row in step with it.
 * setDatas stores the raw type list, initIdCardData supplies the selectable types, and initView
 * builds a clickable read-only bar and calls setIdTypeData to choose the starting type. A click
 * opens a half-screen selector. A pick goes either to the second-route callback or to
 * dissmissIDCardList, which closes the selector, re-runs setSelectIDCard and clears the ID number.
 * setSelectIDCard sets the number row's keyboard, formatting watcher and maximum length from the
 * chosen type.
 */
package ctrip.android.pay.business.bankcard.viewholder

import android.content.Context
import android.view.Gravity
import android.view.View
import androidx.fragment.app.FragmentManager
import ctrip.android.basebusiness.activity.CtripBaseActivity
import ctrip.android.pay.business.R
import ctrip.android.pay.business.bankcard.callback.IPayIDTypeOnItemClickCallback
import ctrip.android.pay.business.bankcard.fragment.PayCertificationSelectFragemnt
import ctrip.android.pay.business.bankcard.ivew.IPayIDTypeView
import ctrip.android.pay.business.bankcard.viewmodel.PayCreditCardModel
import ctrip.android.pay.business.bankcard.viewmodel.PayEditableInfoModel
import ctrip.android.pay.business.component.PayEditableInfoBar
import ctrip.android.pay.business.component.WatcherToFormatIDCardNumber
import ctrip.android.pay.business.fragment.PayBaseHalfScreenFragment
import ctrip.android.pay.business.fragment.PayHalfFragmentUtil
import ctrip.android.pay.business.personinfo.idcard.IDCardChildModel
import ctrip.android.pay.business.utils.CardInforUtil
import ctrip.android.pay.business.utils.IDCardNoVerifyModel
import ctrip.android.pay.business.utils.IDCardUtil
import ctrip.android.pay.foundation.init.CtripPayInit
import ctrip.android.pay.foundation.ubt.LogTraceViewModel
import ctrip.android.pay.foundation.util.CheckDoubleClick
import ctrip.business.ViewModel
import ctrip.foundation.imm.CtripInputMethodManager

class IDTypeViewHolder(context: Context?, logTraceViewModel: LogTraceViewModel?,
 private val payCreditCardModel: PayCreditCardModel?,
 private val idNoViewHolder: IDNoViewHolder?,
 private val idCardNoVerifyList: List<IDCardNoVerifyModel>?,
 val rootView: View) : CardBaseViewHolder(context, logTraceViewModel), IPayIDTypeView {

    private var mPayCertificationSelectFragemnt: PayCertificationSelectFragemnt? = null
    /**
     * Holds whatever setDatas received, either a String or a list of strings. It starts as an
     * empty string, so before setDatas it is non-null and the row still gets an arrow.
     */
    private var mIdCardTypeList: Any? = ""
    private var mIdCardChildModels: MutableList<IDCardChildModel>? = null
    private var mIDCardChildModel: IDCardChildModel? = null
    /**
     * Used only to remove the selector; showing the selector uses the activity's own fragment
     * manager.
     */
    private var mFragmentManager: FragmentManager? = null
    private var mSecondRouteCallback: IPayIDTypeOnItemClickCallback? = null

    public fun getIDCardChildModel(): IDCardChildModel? {
        return this.mIDCardChildModel
    }

    override fun initView(): View {
        mPayEditableInfoBar = PayEditableInfoBar(context)
        // The edit text is disabled and the text view shows the chosen type's name, so the whole
        // bar acts as a button.
        mPayEditableInfoBar?.apply {
            setTextViewVisible(true)
            setValueGravity(Gravity.CENTER_VERTICAL or Gravity.LEFT)
            setTextViewStyle(R.style.pay_15_333333)
            getmEditText()?.setEnabled(false)
            setOnClickListener(View.OnClickListener {
                if (!CheckDoubleClick.isFastDoubleClick()) {
                    logAction("c_pay_show_fill_in_bankcard_idtype")
                    goToIdCardSelectFragment()
                }
            })
        }
        setPayEditableInfoBar(mPayEditableInfoBar)
        // Runs after the bar exists, because setSelectIDCard returns early while
        // mPayEditableInfoBar is null. mIdCardTypeList must already be set through setDatas to
        // take effect here.
        setIdTypeData()
        mPayEditableInfoBar!!.setEditTextClickListener(View.OnClickListener { logAction("c_pay_show_fill_in_bankcard_idcard_number") })
        return mPayEditableInfoBar!!
    }

    public fun setSecondRouteCallback(secondRouteCallback: IPayIDTypeOnItemClickCallback?) {
        mSecondRouteCallback = secondRouteCallback
    }

    private fun setIdTypeData() {
        // A String argument goes to getFirstIDCardType. Anything else, null included, is cast to a
        // string list for getFirstIDCardTypeV2.
        if (mIdCardTypeList is String) {
            mIDCardChildModel = IDCardUtil.getFirstIDCardType(mIdCardTypeList as String)
        } else {
            mIDCardChildModel = IDCardUtil.getFirstIDCardTypeV2(mIdCardTypeList as ArrayList<String>?)
        }
        when {
            CtripPayInit.isHTTP() ->
                setSelectIDCard(IDCardUtil.findAssignIDCardType(1))
            payCreditCardModel != null -> {
                val authenicModel = payCreditCardModel.authenticationUserInfoModel
                if (authenicModel != null) {
                    if (authenicModel.idType != 0) {
                        setSelectIDCard(IDCardUtil.findAssignIDCardType(authenicModel.idType))
                    } else {
                        setSelectIDCard(mIDCardChildModel)
                    }
                }
            }
        }
        handleIsHasArrow()
    }

    private fun goToIdCardSelectFragment() {
        // The selector opens only with two or more types from initIdCardData; with zero or one,
        // the click does nothing.
        if (mIdCardChildModels == null || mIdCardChildModels!!.size < 2) {
            return
        }
        mPayCertificationSelectFragemnt = PayCertificationSelectFragemnt.newInstance(mIdCardChildModels, mIDCardChildModel, object : IPayIDTypeOnItemClickCallback {
            override fun onItemClick(selectModel: IDCardChildModel?, position: Int?) {
                mPayCertificationSelectFragemnt?.setSelectCard(selectModel)
                // Without a second-route callback, any pick is applied at once. With one, only a
                // different type is handed to it and the selector is left open here, while
                // re-picking the current type just closes the selector.
                if (mSecondRouteCallback == null) {
                    dissmissIDCardList(selectModel)
                } else {
                    if (mIDCardChildModel?.iDCardType != selectModel?.iDCardType) {
                        mSecondRouteCallback?.onItemClick(selectModel, position)
                    } else {
                        dissmissIDCardList(selectModel)
                    }
                }
            }
        })
        // Both calls cast context to CtripBaseActivity, so this holder has to be created with such
        // an activity.
        CtripInputMethodManager.hideSoftInput(context as CtripBaseActivity)
        PayHalfFragmentUtil.go2HalfFragment((context as CtripBaseActivity).supportFragmentManager,
                mPayCertificationSelectFragemnt as PayBaseHalfScreenFragment,
                null)
    }

    override fun setDatas(vararg args: Any?) {
        // Expects at least one argument; only the first is kept.
        mIdCardTypeList = args[0]
    }

    fun setSelectIDCard(selectIDCard: IDCardChildModel?) {
        var selectIDCard = selectIDCard
        // A null argument reuses the current selection; a non-null one replaces it.
        if (selectIDCard == null) {
            selectIDCard = mIDCardChildModel
        } else {
            mIDCardChildModel = selectIDCard
        }
        if (mPayEditableInfoBar == null) {
            return
        }
        if (mPayEditableInfoBar != null) {
            mPayEditableInfoBar!!.setTextViewValue(selectIDCard!!.idCardName)
        }

        // Nothing past this point runs without an ID number holder. Its view is adjusted only when
        // it is a PayEditableInfoBar.
        val fragmentMainView = if (idNoViewHolder == null) return else idNoViewHolder.getView()
        val editableInfoBar = if (fragmentMainView is PayEditableInfoBar) fragmentMainView else null

        //根据证件类型，动态添加身份证加空格监听器
        val watcherToFormatIDCardNumber = WatcherToFormatIDCardNumber(editableInfoBar)
        if (editableInfoBar != null) {
            editableInfoBar.getmEditText()?.removeTextChangedListener(watcherToFormatIDCardNumber)
        }
        var idCardNoLength = CardInforUtil.getRule(selectIDCard!!.iDCardType, idCardNoVerifyList).second
        // A missing or zero rule length becomes 20. For example, a rule pair whose second value is
        // 0 limits the number to 20 characters.
        if (idCardNoLength == null || idCardNoLength == 0) {
            idCardNoLength = 20
        }
        // Type 1 turns setCtripKeyboard on with rootView and adds the spacing watcher; any other
        // type turns it off.
        if (1 == selectIDCard.iDCardType && editableInfoBar != null) {
            editableInfoBar.setCtripKeyboard(true, rootView)
            editableInfoBar.getmEditText()?.addTextChangedListener(watcherToFormatIDCardNumber)
        } else {
            editableInfoBar?.setCtripKeyboard(false)
        }

        editableInfoBar?.setMaxLength(idCardNoLength)
        idNoViewHolder?.mEditMaxLength = idCardNoLength
    }

    private fun handleIsHasArrow() {
        // Only a null type list removes the arrow, and it disables the bar along with it. A list
        // that was never set is the empty string, which still counts as present.
        val isHasArrow = mIdCardTypeList != null
        setArrow(isHasArrow)
    }

    private fun setArrow(isHasArrow: Boolean) {
        if (mPayEditableInfoBar != null) {
            mPayEditableInfoBar?.setHasArrowWithCenterVertical(isHasArrow)
        }
        if (mPayEditableInfoBar != null) {
            mPayEditableInfoBar?.setEnabled(isHasArrow)
        }
    }

    override fun getDefaultPayEditableInfoModel(): PayEditableInfoModel {
        val payEditableInfoModel = PayEditableInfoModel()
        payEditableInfoModel.backgroundResId = R.drawable.pay_payment_method_item_selector
        payEditableInfoModel.titleStringResId = R.string.pay_card_list_title
        return payEditableInfoModel
    }

    fun initIdCardData(idCardChildModels: ArrayList<IDCardChildModel>?, fragmentManager: FragmentManager?) {
        this.mIdCardChildModels = idCardChildModels
        this.mFragmentManager = fragmentManager
    }

    override fun setSelectIDCard() {
        if (mPayCertificationSelectFragemnt != null) {
            mPayCertificationSelectFragemnt?.setSelectCard(mIDCardChildModel)
        }
    }

    private fun removeSelectIDCardFragment() {
        // When initIdCardData gave no fragment manager, the selector is not removed here.
        if (mPayCertificationSelectFragemnt != null && mFragmentManager != null) {
            PayHalfFragmentUtil.removeFragment(mFragmentManager, mPayCertificationSelectFragemnt!!)
        }
    }

    override fun dissmissIDCardList(iDCard: IDCardChildModel?) {
        removeSelectIDCardFragment()
        //证件类型不同才重新赋值
        if (mIDCardChildModel?.iDCardType != iDCard?.iDCardType) {
            mIDCardChildModel = iDCard
        }
        //选择不同证件以后需要刷新选中状态，证件号加空格处理以及证件号长度限制
        setSelectIDCard(mIDCardChildModel)
        //清除证件号
        clearIdNO()
    }

    override fun clearIdNO() {
        // Does nothing without an ID number holder.
        idNoViewHolder?.clearIDNoContent()
    }

    override fun updateBankCardView(model: ViewModel?) {
        updateCardView(model)
    }
}
