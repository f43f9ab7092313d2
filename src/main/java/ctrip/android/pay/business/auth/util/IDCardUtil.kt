/*
 * Resolves an ID card type number to its display name through the IDCardChildModel map held by
 * IdCardTypeData.getInstance().
 */
package ctrip.android.pay.business.auth.util

import ctrip.android.pay.business.idtype.IdCardTypeData
import ctrip.android.pay.business.personinfo.idcard.IDCardChildModel

object IDCardUtil {
    /**
     * 根据ID card Type得到相应的IDCardNameStr
     *
     * @param idCardType ID card Type
     */
    fun getIDCardNameStr(idCardType: Int): String {
        var mModel: IDCardChildModel? = null
        val mIDTypeMap = IdCardTypeData.getInstance().idCardTypeMap
        if (mIDTypeMap != null && mIDTypeMap.size > 0) {
            mModel = mIDTypeMap.get(idCardType)
        }
        // The empty string is returned for a null map, an empty map, or a type with no entry.
        var mIdCardName = ""
        if (mModel != null) {
            mIdCardName = mModel.idCardName
        }
        return mIdCardName
    }
}
