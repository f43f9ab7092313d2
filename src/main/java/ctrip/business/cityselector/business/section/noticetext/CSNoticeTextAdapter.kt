/*
 * Shows a list of city models in a RecyclerView, one CSNoticeTextItemWidget per row. The caller
 * sets the section title and the rows with setData, and the selected city with setCurrentCity.
 * Each bind passes the row's model and that selected city to the widget. A tap sends the stored
 * title and the row's model to cityClickListener.
 */
package ctrip.business.cityselector.business.section.noticetext

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import ctrip.business.cityselector.CTCitySelectorCityAdapter
import ctrip.business.cityselector.data.CTCitySelectorCityModel

class CSNoticeTextAdapter : RecyclerView.Adapter<CSNoticeTextAdapter.ViewHolder>() {
    /**
     * The adapter owns this list; setData refills it in place rather than taking the caller's
     * list.
     */
    private val items = mutableListOf<CTCitySelectorCityModel>()
    private var title: String? = null

    var cityClickListener: CTCitySelectorCityAdapter.CityClickListener? = null
    /**
     * Only read while binding, so a change shows only on rows bound after it, for example after
     * the next setData.
     */
    private var currentCityModel: CTCitySelectorCityModel? = null

    class ViewHolder(val itemWidget: CSNoticeTextItemWidget) :
        RecyclerView.ViewHolder(itemWidget)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(CSNoticeTextItemWidget(parent.context).apply {
            layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        })
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.itemWidget.onBind(items[position],currentCityModel)
        holder.itemView.setOnClickListener {
            cityClickListener?.onClick(title, items[position])
        }
    }

    override fun getItemCount() = items.size

    /**
     * A null list leaves the section empty. The title is stored either way and is sent with every
     * later click.
     */
    fun setData(data: List<CTCitySelectorCityModel>?, title: String?) {
        this.title = title
        items.clear()
        data?.let {
            items.addAll(it)
        }
        notifyDataSetChanged()
    }

    fun setCurrentCity(currentCityModel: CTCitySelectorCityModel?) {
        this.currentCityModel = currentCityModel
    }
}
