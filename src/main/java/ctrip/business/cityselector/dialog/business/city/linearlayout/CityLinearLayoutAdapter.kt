/*
 * Feeds a list of city models into a RecyclerView, one CityLinearLayoutItemWidget per city. Data
 * enters only through replaceData, which swaps the whole list and triggers a full rebind.
 * onBindViewHolder then gives each recycled widget the model at its position.
 */
package ctrip.business.cityselector.dialog.business.city.linearlayout

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import ctrip.business.cityselector.dialog.data.bean.CTCitySelectorDialogCityModel

class CityLinearLayoutAdapter : RecyclerView.Adapter<CityLinearLayoutAdapter.ViewHolder>() {
    private val items = mutableListOf<CTCitySelectorDialogCityModel>()

    class ViewHolder(val widgetLayout: CityLinearLayoutItemWidget) :
        RecyclerView.ViewHolder(widgetLayout)

    /**
     * Width fills the parent so the tap area spans the whole row, while the height follows the
     * item's fixed-height label.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val itemWidget = CityLinearLayoutItemWidget(parent.context)
        itemWidget.layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        return ViewHolder(itemWidget)
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.widgetLayout.setData(items[position])
    }

    /**
     * Copies the elements into the internal list, so later changes to the caller's collection are
     * not seen until the next call. An empty collection clears every row.
     */
    fun replaceData(newData: Collection<CTCitySelectorDialogCityModel>) {
        this.items.clear()
        this.items.addAll(newData)
        this.notifyDataSetChanged()
    }
}
