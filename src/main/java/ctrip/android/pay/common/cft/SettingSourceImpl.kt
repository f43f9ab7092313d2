/*
 * Fixed settings: both ids are the same constant, and the service type follows the environment.
 */
package ctrip.android.pay.common.cft

import cn.com.lorvatix.sdk.hke.HKEServiceType
import ctrip.android.basebusiness.env.Env

class SettingSourceImpl : SettingSource {

    override fun getServiceType(): HKEServiceType {
        // FAT environments use TEST and all others use PRODUCT.
        return if (Env.isFAT()) {
            HKEServiceType.TEST
        } else {
            HKEServiceType.PRODUCT
        }
    }

    override fun getAppId(): String {
        return "CFT"
    }


    override fun getOrgId(): String {
        return "CFT"
    }

}
