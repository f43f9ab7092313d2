/*
 * Callbacks for closing the extra pay type list and reporting a pay type switch.
 */
package ctrip.android.pay.front.util

import ctrip.android.pay.business.viewmodel.PayTypeModel

interface IPayFrontSwitch {

    fun closeMorePayType()

    fun switchPayType(isChanged: Boolean, payTypeModel: PayTypeModel?)

}
