/*
 * Bundles a task type, subtype, description and token as strings, each defaulting to empty.
 */
package ctrip.android.loginbase.model.service.data.proguard

import ctrip.foundation.ProguardKeep

@ProguardKeep
data class MemberTaskInfo @JvmOverloads constructor(
    var taskType: String = "",
    var subTaskType: String = "",
    var taskDesc: String = "",
    var token: String = ""
)
