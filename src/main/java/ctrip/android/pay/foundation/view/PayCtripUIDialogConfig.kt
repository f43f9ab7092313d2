/*
 * Carries the text, two button listeners, optional custom view, spacing values and back-key flag
 * for one dialog, with two mutable extras set after construction.
 */
package ctrip.android.pay.foundation.view

import android.view.View
import ctrip.android.basecupui.dialog.IBaseDialogInterface

/**
 * Every parameter has a default (empty strings, null listeners and view, -1 for integers, true for
 * back cancel), so callers name only what they set.
 */
data class PayCtripUIDialogConfig constructor(
    val message: CharSequence? = "",
    val title: String? = "",
    val primaryBtnText: String? = "",
    val minorBtn0Text: String? = "",
    val primaryBtnClickListener: IBaseDialogInterface.IbuttonOnClickListener? = null,
    val minorBtn0ClickListener: IBaseDialogInterface.IbuttonOnClickListener? = null,
    val contentView: View? = null,
    val topBottomMargin: Int? = -1,
    val isCanceledOnBack: Boolean? = true,
    val topPadding: Int? = -1,
    val buttonTopMargin: Int? = -1,
) {
    // Not part of equals/hashCode/toString/copy
    var highlightText: String? = null
    /**
     * Because this sits outside the constructor, a copy() comes back with -1 here and must be set
     * again.
     */
    var dialogBackgroundRes: Int? = -1
}
