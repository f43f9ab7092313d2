package ctrip.android.pay.view.test

import android.app.AlertDialog
import android.app.Dialog
import android.os.Bundle
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity

/**
 * A plain message dialog of the pay test console: title, content and one OK button; the click
 * listener gets the dialog and the button (AlertDialog.BUTTON_POSITIVE).
 */
class PayDialog(
    private val title: String? = null,
    private val content: String? = null,
    private val okBtnStr: String? = null
) : DialogFragment() {

    private var onClick: ((PayDialog, Int) -> Unit)? = null

    fun setOnClickListener(listener: (PayDialog, Int) -> Unit): PayDialog {
        onClick = listener
        return this
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return AlertDialog.Builder(requireContext())
            .setTitle(title)
            .setMessage(content)
            .setPositiveButton(okBtnStr) { _, which -> onClick?.invoke(this, which) ?: dismiss() }
            .create()
    }

    fun show(activity: FragmentActivity?, tag: String) {
        activity?.supportFragmentManager?.let { show(it, tag) }
    }
}
