/*
 * Builds the full pay-type list shown when the user expands the hidden pay types, and hands it to
 * the view. addMoreView does nothing when there are no hidden items. Otherwise expandAllView logs
 * a trace and passes the ordered list from buildPayTypes to iView.
 */
package ctrip.android.pay.presenter

import ctrip.android.pay.business.viewmodel.PayTypeModel
import ctrip.android.pay.foundation.util.PayLogUtil
import ctrip.android.pay.view.iview.IPayTypeSelectView

/**
 * 支付页存量支付方式列表相应Presenter
 */
class PayTypeSelectedPresenter(val iView: IPayTypeSelectView) {

    /**
     * 同步增量列表
     */
    fun addMoreView(
        showList: List<PayTypeModel>?,
        hideList: List<PayTypeModel>?
    ) {
        if (hideList.isNullOrEmpty()) return
        expandAllView(showList, hideList)
    }

    /**
     * 展开全部
     */
    fun expandAllView(
        showList: List<PayTypeModel>?,
        hideList: List<PayTypeModel>
    ) {
        PayLogUtil.logTrace("c_pay_all_select_pay_type", iView.getLogModel())
        iView.payTypeList(buildPayTypes(showList, hideList))
    }

    /**
     * 构造可用、不可用支付方式
     */
    fun buildPayTypes(showList: List<PayTypeModel>?, hideList: List<PayTypeModel>): List<PayTypeModel>? {
        // With nothing hidden, the shown list comes back unchanged, including any entries of
        // payType 0.
        if (hideList.isEmpty()) return showList

        val availableList = mutableListOf<PayTypeModel>()
        val unAvailableList = mutableListOf<PayTypeModel>()

        showList?.forEach {
            // Entries of payType 0 are dropped from the merged list.
            if (it.payType != 0) {
                if (!it.isDisableStatus) {
                    availableList.add(it)
                } else {
                    unAvailableList.add(it)
                }
            }
        }

        // Example: shown [A enabled, B disabled, C with payType 0] and hidden [D] give [A, D, B].
        // Hidden entries are added unfiltered.
        availableList.addAll(hideList)
        availableList.addAll(unAvailableList)

        return availableList
    }
}
