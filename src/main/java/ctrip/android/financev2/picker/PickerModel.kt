/*
 * Album flags read by FinanceImagePicker: isEnable selects the album route, and canEditAlbum is
 * passed to ImagePicker.
 */
package ctrip.android.financev2.picker

class PickerModel {
    var isEnable: Boolean = false
    var canEditAlbum: Boolean = false
}
