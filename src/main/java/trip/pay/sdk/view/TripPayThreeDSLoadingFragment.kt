/*
 * Builds a dimmed overlay in code: a centered spinner, plus an optional line of white text. Both
 * the text and whether the overlay may be cancelled come from the argument bundle that newInstance
 * writes.
 */
package trip.pay.sdk.view

import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.fragment.app.Fragment

/**
 * Covers the 3-D Secure screen while the device data or the challenge answer is sent; when not
 * cancelable, the back key is held (TripPayActivity).
 */
class TripPayThreeDSLoadingFragment : Fragment() {

    /**
     * With no arguments or no key this is true, so a fragment made with the bare constructor
     * counts as cancelable.
     */
    val isCancelable: Boolean
        get() = arguments?.getBoolean(KEY_CANCELABLE, true) ?: true

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val layout = LinearLayout(inflater.context)
        layout.orientation = LinearLayout.VERTICAL
        layout.gravity = Gravity.CENTER
        // Alpha 0x99 is 153 of 255, so the black layer is about 60% opaque.
        layout.setBackgroundColor(Color.argb(0x99, 0, 0, 0))
        // A clickable root takes the taps, so views beneath the overlay do not get them.
        layout.isClickable = true
        layout.addView(ProgressBar(inflater.context))
        val text = arguments?.getString(KEY_TEXT)
        // A null, empty or blank text adds no label, leaving the spinner alone.
        if (!text.isNullOrBlank()) {
            layout.addView(TextView(inflater.context).apply {
                this.text = text
                setTextColor(Color.WHITE)
                gravity = Gravity.CENTER
            })
        }
        return layout
    }

    companion object {
        private const val KEY_CANCELABLE = "cancelable"
        private const val KEY_TEXT = "loading_text"

        @JvmStatic
        fun newInstance(cancelable: Boolean, loadingText: String?): TripPayThreeDSLoadingFragment =
            TripPayThreeDSLoadingFragment().apply {
                // Kept in arguments rather than fields, so the values come back when the framework
                // recreates the fragment.
                arguments = Bundle().apply {
                    putBoolean(KEY_CANCELABLE, cancelable)
                    putString(KEY_TEXT, loadingText)
                }
            }
    }
}
