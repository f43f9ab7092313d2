/*
 * Builds a city selector dialog by hand and docks it at the bottom: a vertical layout holds a
 * title above a list of the config's sections. Every view is built with a
 * CTCitySelectorDialogContext, so a row can reach the dialog through turnCitySelectorDialogContext
 * and call selectCity. selectCity reports the city and dismisses the dialog, and any other
 * dismissal reports a cancel.
 */
package ctrip.business.cityselector.dialog

import android.app.Dialog
import android.content.Context
import android.content.ContextWrapper
import android.graphics.Color
import android.util.TypedValue
import android.view.Gravity
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import ctrip.android.basebusiness.ui.recyclerview.adapter.BaseDelegateAdapter
import ctrip.business.cityselector.CTCitySelectorUtils
import ctrip.business.cityselector.dialog.business.city.linearlayout.CityLinearLayoutDeletege
import ctrip.business.cityselector.dialog.data.bean.CTCitySelectorDialogCityModel
import ctrip.business.cityselector.dialog.data.bean.CTCitySelectorDialogConfig

/** The context the dialog's rows are built with: a tap on a row selects its city. */
class CTCitySelectorDialogContext(base: Context, private val dialog: CTCitySelectorDialog) : ContextWrapper(base) {
    /**
     * Forwards to the dialog this context was created for, so the callback and the dismiss both
     * happen there.
     */
    fun selectCity(city: CTCitySelectorDialogCityModel) = dialog.selectCity(city)
}

/**
 * A plain cast: it works only for a context that is a CTCitySelectorDialogContext and throws
 * ClassCastException for any other context.
 */
fun Context.turnCitySelectorDialogContext() = this as CTCitySelectorDialogContext

/**
 * The simple floating city selector: a title over the sections of the config, docked at the
 * bottom. Picking a city reports it and closes; closing otherwise reports a cancel.
 */
class CTCitySelectorDialog(val config: CTCitySelectorDialogConfig) : Dialog(config.activity) {
    /**
     * Set just before the dismiss that follows a selection, so the dismiss listener can tell a
     * pick from a cancel.
     */
    private var selected = false

    init {
        // All views below are created from this wrapper, so the rows the adapter builds from it
        // can reach selectCity.
        val context = CTCitySelectorDialogContext(config.activity, this)
        val root = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            setBackgroundColor(Color.WHITE)
        }
        // A title row of fixed 48 dp height above the list.
        root.addView(TextView(context).apply {
            text = config.title
            gravity = Gravity.CENTER
            setTextColor(Color.parseColor("#111111"))
            setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17f)
        }, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, CTCitySelectorUtils.dp2px(context, 48)))
        // One delegate renders every section, and the items are the config's sections in their
        // given order.
        val sectionAdapter = BaseDelegateAdapter().apply {
            addDelegate(0, CityLinearLayoutDeletege())
            items.addAll(config.sectionList)
        }
        // Height 0 with weight 1 lets the list fill whatever height the title leaves.
        root.addView(RecyclerView(context).apply {
            layoutManager = LinearLayoutManager(context)
            adapter = sectionAdapter
        }, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f))
        setContentView(root)
        window?.apply {
            setGravity(Gravity.BOTTOM)
            // The window height is 70% of the screen height, truncated to an Int: a 2340 px screen
            // gives a 1638 px window.
            setLayout(ViewGroup.LayoutParams.MATCH_PARENT, (CTCitySelectorUtils.getScreenHeight(context) * 0.7f).toInt())
        }
        // Runs on every dismiss, including the one selectCity triggers; the flag keeps that
        // dismiss from also reporting a cancel.
        setOnDismissListener {
            if (!selected) config.callback?.onCancel()
        }
    }

    fun selectCity(city: CTCitySelectorDialogCityModel) {
        // Must be set before dismiss, because the dismiss listener reads it.
        selected = true
        config.callback?.onSelected(city)
        dismiss()
    }
}
