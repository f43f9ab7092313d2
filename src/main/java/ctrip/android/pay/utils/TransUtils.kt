/*
 * Copies point query fields one by one from a PointQueryInfo into a new
 * PointQueryInformationModel, for code that works with the second type.
 */
package ctrip.android.pay.utils

import ctrip.android.pay.foundation.http.model.PointQueryInfo
import ctrip.android.pay.foundation.server.model.PointQueryInformationModel

object TransUtils {

    /**
     * 积分查询信息转换为 PointQueryInformationModel
     */
    fun convertPoint(pointQueryInfoModel: PointQueryInfo?) =
        PointQueryInformationModel().apply {
            // A null input still returns a new model, with every copied field null.
            atMostAmount = pointQueryInfoModel?.atMostAmount
            pointCountStep = pointQueryInfoModel?.pointCountStep
            pointCountAmount = pointQueryInfoModel?.pointCountAmount
            atMostPercent = pointQueryInfoModel?.atMostPercent
            atLeastAmount = pointQueryInfoModel?.atLeastAmount
            pointsAmount = pointQueryInfoModel?.pointsAmount
            // Two fields are renamed along the way: ruleId becomes pointRuleId here, and caption
            // becomes ruleDesc below.
            pointRuleId = pointQueryInfoModel?.ruleId
            ruleName = pointQueryInfoModel?.ruleName
            ruleDescTitle = pointQueryInfoModel?.ruleDescTitle
            ruleDesc = pointQueryInfoModel?.caption
            ruleTip = pointQueryInfoModel?.ruleTip
        }
}
