/*
 * Lists the stations of one group, each row showing name, English name and hint text. The row that
 * equals the current city is drawn in blue and the others in black and grey. The caller sets
 * title, the current city and the click listener, then supplies rows through replaceData. A click
 * passes the title and that row's model to the listener. setCurrentCity alone does not refresh the
 * rows, so the highlight changes only on the next rebind.
 */
package ctrip.business.cityselector.widget.purestation

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import ctrip.android.cityselector.R
import ctrip.business.cityselector.CTCitySelectorCityAdapter
import ctrip.business.cityselector.CTCitySelectorUtils
import ctrip.business.cityselector.data.CTCitySelectorCityModel

class CTCitySelectorStationAdapter :
    RecyclerView.Adapter<CTCitySelectorStationAdapter.ViewHolder>() {
    var title: String? = null
    private var currentCityModel: CTCitySelectorCityModel? = null
    private val items: MutableList<CTCitySelectorCityModel> = mutableListOf()
    var cityClickListener: CTCitySelectorCityAdapter.CityClickListener? = null
    /**
     * Looks up the three text views once per inflated row, not on every bind.
     */
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvName: TextView = itemView.findViewById(R.id.cs_pure_station_name_tv)
        val tvEName: TextView = itemView.findViewById(R.id.cs_pure_station_eName_tv)
        val tvHintText: TextView = itemView.findViewById(R.id.cs_pure_station_hint_text_tv)
    }

    fun setCurrentCity(currentCityModel: CTCitySelectorCityModel?) {
        this.currentCityModel = currentCityModel
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val itemView = LayoutInflater.from(parent.context)
            .inflate(R.layout.city_selector_station_item, parent, false)
        return ViewHolder(itemView)

    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val model = items[position]

        CTCitySelectorUtils.setTextOrGone(holder.tvName, model.name)
        CTCitySelectorUtils.setTextOrGone(holder.tvEName, model.eName)
        CTCitySelectorUtils.setTextOrGone(holder.tvHintText, model.hintText)

        // Both colour branches set all three views, because a recycled holder may still carry blue
        // from a row that was selected before.
        val isSelected = CTCitySelectorUtils.isEquals(currentCityModel, model)
        val res = holder.tvName.resources
        if (isSelected) {
            val blue = res.getColor(R.color.city_selector_item_selected_color_blue)
            holder.tvName.setTextColor(blue)
            holder.tvEName.setTextColor(blue)
            holder.tvHintText.setTextColor(blue)
        } else {
            holder.tvName.setTextColor(res.getColor(R.color.city_selector_black_color))
            holder.tvEName.setTextColor(res.getColor(R.color.city_selector_color_888888))
            holder.tvHintText.setTextColor(res.getColor(R.color.city_selector_color_888888))
        }

        // The lambda captures this position's model but reads title and cityClickListener at click
        // time, so later changes to either apply to rows already on screen.
        holder.itemView.setOnClickListener {
            cityClickListener?.onClick(title, model)
        }
    }

    override fun getItemCount(): Int {
        return items.size
    }

    fun replaceData(newData: Collection<CTCitySelectorCityModel>) {
        // Passing the backing list itself must not clear it before copying
        if (newData !== items) {
            items.clear()
            items.addAll(newData)
        }
        // Notifies even when nothing was copied. Passing the same list again therefore redraws the
        // rows, for example to apply a new current city.
        notifyDataSetChanged()
    }
}
