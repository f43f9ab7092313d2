/*
 * Parses loosely typed fast-pay entry arguments into a FastPayEntryModel.
 */
package ctrip.android.pay.business.initpay

object FastPayInit {

    /**
     * Expects exactly four arguments in the order String, Int, Int, IOnPayCallBack, and any
     * mismatch gives null; for example, ("x", 1, 2, cb) yields operateCode 1 and caller 2.
     */
    fun getFastPayEntryModel(vararg params: Any): FastPayEntryModel? {
        if (params.size != 4) {
            return null
        }
        var fastPayEntryModel: FastPayEntryModel? = null;

        if (params[0] is String) {
            fastPayEntryModel = FastPayEntryModel().apply {
                cacheBean = params[0] as String
            }
        }

        if (fastPayEntryModel == null) {
            return null
        }

        if (!(params[1] is Int) || !(params[2] is Int) || !(params[3] is IOnPayCallBack)) {

            return null
        }

        fastPayEntryModel.operateCode = params[1] as Int
        fastPayEntryModel.caller = params[2] as Int
        fastPayEntryModel.callBack = params[3] as IOnPayCallBack

        return fastPayEntryModel
    }
}
