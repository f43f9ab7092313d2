/*
 * Display options shared by every city row. Icons use the same placeholder while loading, on
 * failure and for an empty URI, are cached in memory and on disk, are center-cropped, and have
 * tap-to-retry turned off.
 */
package ctrip.business.cityselectorv2.base.business.root

import android.widget.ImageView
import ctrip.android.cityselector.R
import ctrip.business.imageloader.DisplayImageOptions

class CitySelectorCommonData(context: CitySelectorContext) {
    val cityIconOptions = DisplayImageOptions.Builder()
        .showImageOnLoading(R.drawable.common_city_selector_icon_loading_ic)  // resource or drawable
        .showImageOnFail(R.drawable.common_city_selector_icon_loading_ic) // resource or
        // drawable
        .showImageForEmptyUri(R.drawable.common_city_selector_icon_loading_ic) // resource or
        // drawable
        .cacheInMemory(true).cacheOnDisk(true).setTapToRetryEnabled(false)
        .setScaleType(ImageView.ScaleType.CENTER_CROP).build()!!

}
