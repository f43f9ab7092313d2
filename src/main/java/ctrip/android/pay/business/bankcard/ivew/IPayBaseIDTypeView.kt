package ctrip.android.pay.business.bankcard.ivew

import ctrip.android.pay.business.personinfo.idcard.IDCardChildModel

/**
 * Lets a presenter close the ID-type picker and hand back the chosen ID model, which may be null.
 */
interface IPayBaseIDTypeView : IView {
    // 隐藏证件选择
    fun dissmissIDCardList(iDCardChildModel: IDCardChildModel?)
}
