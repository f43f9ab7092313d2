/*
 * Updates a payment page header: the title, help image, remaining-time text and log data. Every
 * argument may be null.
 */
package ctrip.android.pay.view.iview

import java.util.HashMap

interface IPayTitleView {

    fun refreshTitle(paytitle: String?)

    fun refreshHelpView(imageUrl: String?)

    fun refreshTime(remainTime: CharSequence?)

    fun updateLogInfo(logInfo: HashMap<String, Any>?)
}
