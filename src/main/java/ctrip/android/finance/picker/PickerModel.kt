/*
 * Gallery settings that FinanceImagePicker reads when choosing and shaping results.
 */
package ctrip.android.finance.picker

class PickerModel {
    var isEnable: Boolean = false
    /**
     * Null behaves like 0: path plus Base64.
     */
    var resultType: Int? = 0
    var canEditAlbum: Boolean = false
}
