/*
 * Contract for reflectively built dialog bodies: take the data bundle, fill the root layout,
 * start.
 */
package ctrip.android.pay.business.dialog.ipresenter

import android.os.Bundle
import android.widget.RelativeLayout

interface ICustomDialogPresenter {
    fun setBundleData(data: Bundle)
    fun buildView(rootView: RelativeLayout)
    fun startPresent()
}
