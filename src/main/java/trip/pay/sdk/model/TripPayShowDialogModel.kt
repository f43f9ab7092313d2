/*
 * Dialog model: supportShowDialog is non-null and defaults empty; the other three are nullable.
 */
package trip.pay.sdk.model

import trip.pay.sdk.base.TripPayBaseModel

class TripPayShowDialogModel(
    /**连连是否需要展示二次弹窗 SHOW:是 更多以后扩充 */
    var supportShowDialog:String = "",
    var content:String? = "",
    var jumpUrl:String? = "",
    var extend:String? = ""
):TripPayBaseModel() {
}
