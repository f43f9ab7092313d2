/*
 * Feeds the custom tab's city grid: it holds a private copy of the cities, inflates one cell
 * layout per item and binds the name, second-line text and background image. The widget sets
 * spanCount and title before calling replaceData, and the span count decides each cell's aspect
 * ratio. Taps go to cityClickListener along with the stored title.
 */
package ctrip.business.cityselector.widget.customtab

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import ctrip.android.cityselector.R
import ctrip.business.cityselector.CTCitySelectorCityAdapter
import ctrip.business.cityselector.CTCitySelectorUtils
import ctrip.business.cityselector.data.CTCitySelectorCityModel
import ctrip.business.cityselector.widget.CTCitySelectorWidthHeightRatioFrameLayout
import ctrip.business.imageloader.CtripImageLoader
import ctrip.business.imageloader.DisplayImageOptions

class CTCitySelectorCustomTabContentAdapter :
    RecyclerView.Adapter<CTCitySelectorCustomTabContentAdapter.ViewHolder>() {

    /**
     * Read during binding to pick each cell's shape, so it should be set before replaceData
     * triggers a rebind.
     */
    var spanCount: Int = 3
    var title: String? = null
    private val items = mutableListOf<CTCitySelectorCityModel>()
    /**
     * Looked up when a tap happens, not at bind time, so a listener set after binding still gets
     * clicks.
     */
    var cityClickListener: CTCitySelectorCityAdapter.CityClickListener? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.city_selector_custom_tab_content_item, parent, false
            )
        )
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = items[position]
        holder.onBind(item, spanCount)
        // The click listener captures this item, so a tap reports the city that was bound last at
        // this position.
        holder.itemView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                if (cityClickListener != null) {
                    cityClickListener!!.onClick(title, item)
                }
            }
        })
    }

    override fun getItemCount(): Int = items.size

    fun replaceData(newData: Collection<CTCitySelectorCityModel>) {
        // If the caller passes this adapter's own list, clearing it first would empty the source,
        // so the copy is skipped and only a refresh is done.
        if (newData !== items) {
            items.clear()
            items.addAll(newData)
        }
        notifyDataSetChanged()
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val flRoot: CTCitySelectorWidthHeightRatioFrameLayout =
            itemView.findViewById(R.id.city_selector_custom_tab_content_root_fl)
        private val ivBg: ImageView =
            itemView.findViewById(R.id.city_selector_custom_tab_content_bg_iv)
        private val tvTitle: TextView =
            itemView.findViewById(R.id.city_selector_custom_tab_content_title_tv)
        private val tvContent: TextView =
            itemView.findViewById(R.id.city_selector_custom_tab_content_content_tv)
        private val options: DisplayImageOptions = CTCitySelectorUtils.getImageLoadingOptions()

        fun onBind(item: CTCitySelectorCityModel, spanCount: Int) {
            tvTitle.text = item.name
            tvContent.text = item.secondLineText
            CtripImageLoader.getInstance().displayImage(item.cityImageUrl, ivBg, options)
            // Two columns give wider cells, 32 wide by 24 high, so a cell 300 px wide is 225 px
            // high; any other count gives square cells.
            if (spanCount == 2) {
                flRoot.widthHeightRatio = 32f / 24f
            } else {
                flRoot.widthHeightRatio = 1f
            }
        }
    }
}
