/*
 * Shows an account holder's name, ID type and ID number in a half-screen layout, filled from a tip
 * model.
 */
package ctrip.android.pay.business.bankcard.view

import android.content.Context
import android.widget.TextView
import ctrip.android.pay.business.R
import ctrip.android.pay.business.bankcard.viewmodel.PayBankCardInfoTipModel

class PayBankMyAccountView(context: Context) : PayBankTipBaseView(context, R.layout.pay_halfscreen_account_info) {
    private var mAccountName: TextView? = findViewById(R.id.pay_account_name) as TextView?
    private var mAccountIdType: TextView? = findViewById(R.id.pay_account_idtype) as TextView?
    private var mAccountIdNumber: TextView? = findViewById(R.id.pay_account_id_number) as TextView?

    override fun initializeInfo(model: PayBankCardInfoTipModel?) {
        mAccountName?.text = model?.mAccountName
        // The ID type comes from the model's mExample field and the ID number from mDesc. A null
        // model sets all three texts to null.
        mAccountIdType?.text = model?.mExample
        mAccountIdNumber?.text = model?.mDesc
    }

}
