/*
 * Fills a half-screen tip layout with an optional image, an example line and a description taken
 * from a tip model. Each part whose value is null or blank is hidden with GONE, and a null model
 * hides all three. When there is no image, the example text is left-aligned.
 */
package ctrip.android.pay.business.bankcard.view

import android.content.Context
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import ctrip.android.pay.business.R
import ctrip.android.pay.business.bankcard.viewmodel.PayBankCardInfoTipModel

class PayBankCardInfoTipView(context: Context) : PayBankTipBaseView(context, R.layout.pay_card_info_halfscreen_tip_view) {
    /**
     * These lookups run after the base constructor has inflated the layout, so the ids resolve
     * against the inflated children.
     */
    var infoImg: ImageView? = findViewById(R.id.pay_card_info_img) as ImageView?
    var infoExample: TextView? = findViewById(R.id.pay_card_info_example) as TextView?
    var infoDesc: TextView? = findViewById(R.id.pay_card_info_desc) as TextView?

    override fun initializeInfo(model: PayBankCardInfoTipModel?) {
        if(model?.mImgRes == null){
            infoImg?.visibility = View.GONE
        }else{
            infoImg?.setBackgroundResource(model.mImgRes!!)
        }

        if(model?.mExample.isNullOrBlank()){
            infoExample?.visibility = View.GONE
        }else{
            infoExample?.text = model?.mExample
        }

        if(model?.mDesc.isNullOrBlank()){
            infoDesc?.visibility = View.GONE
        }else{
            infoDesc?.text = model?.mDesc
        }

        // This is the same check as for the image, so the example text is left-aligned exactly
        // when the image is hidden.
        if(model?.mImgRes == null){
            infoExample?.gravity = Gravity.LEFT
        }
    }
}
