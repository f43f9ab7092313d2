/*
 * Groups user info with extra core infos, both nullable but defaulting to fresh instances.
 */
package ctrip.android.loginbase.model.service.data.proguard

import ctrip.foundation.ProguardKeep

@ProguardKeep
data class UserCoreInfos @JvmOverloads constructor(
    var userInfo: UserInfo? = UserInfo(),
    var extraCoreInfos: ExtraCoreInfos? = ExtraCoreInfos()
)
