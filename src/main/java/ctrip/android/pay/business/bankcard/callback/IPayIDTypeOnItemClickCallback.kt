package ctrip.android.pay.business.bankcard.callback

import ctrip.android.pay.business.personinfo.idcard.IDCardChildModel

/**
 * @Description: 选择身份证类型回调
 */
interface IPayIDTypeOnItemClickCallback {
    /**
     * 选择好
     */
    fun onItemClick(selectModel: IDCardChildModel?, position: Int?)
}
