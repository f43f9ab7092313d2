/*
 * Supplies the service type and ids used to configure HKEApiV2.
 */
package ctrip.android.pay.common.cft

import cn.com.lorvatix.sdk.hke.HKEServiceType

interface SettingSource {
    fun getServiceType(): HKEServiceType
    fun getAppId(): String
    fun getOrgId(): String

}
