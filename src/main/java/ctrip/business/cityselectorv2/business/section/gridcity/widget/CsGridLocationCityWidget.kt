/*
 * Turns the grid city cell into a current-location cell whose title and icon follow the state held
 * by CsLocationViewModel, with the icon spinning while locating. onBind either shows an already
 * located city or requests a location and subscribes one observer. On success, that observer
 * unsubscribes, writes the located city into this adapter position, deletes other entries for the
 * same city, and refreshes the enclosing section. Taps confirm the located city or retry the
 * request. The observer is dropped on recycle, and the spinning follows the view's aggregated
 * visibility.
 */
package ctrip.business.cityselectorv2.business.section.gridcity.widget

import android.animation.ValueAnimator
import android.content.Context
import android.view.animation.LinearInterpolator

import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView

import ctrip.android.cityselector.R
import ctrip.base.ui.base.widget.CustomLayoutUtils.setTextColorRes
import ctrip.business.cityselectorv2.base.business.city.CsCityContext
import ctrip.business.cityselectorv2.base.business.city.turnCityContext
import ctrip.business.cityselectorv2.business.service.location.CsLocationViewModel
import ctrip.business.cityselectorv2.business.service.location.bean.CsLocationResult
import ctrip.business.cityselectorv2.config.custom.CitySelectorLocationHandler
import ctrip.business.cityselectorv2.data.bean.CitySelectorCityModel
import ctrip.business.cityselectorv2.utils.CitySelectorBusinessUtils

/**
 * 定位 + 城市控件
 */
class CsGridLocationCityWidget(context: Context) : CsGridCityWidget(context) {

    private val cityContext: CsCityContext
    private val locationViewModel: CsLocationViewModel
    // 定位监听
    private var locationStateObserver: Observer<CsLocationResult>? = null
    // 动画
    private var loadingAnimator: ValueAnimator? = null

    init {
        cityContext = context.turnCityContext()

        locationViewModel = cityContext.sectionContext.citySelectorContext.viewModelSupport.getViewModel(CsLocationViewModel::class.java)

        // 修改 icon 的宽高 16dp
        with(ivCityIcon.layoutParams) {
            this.width = 16.dp
            this.height = width
        }

        // 设置点击事件
        setOnClickListener { onClick() }
    }

    private fun onClick() {
        // With no state yet, or while locating, taps do nothing. Once located, the cell reports
        // itself as selected through callbackService. Any other state, such as no permission or
        // failure, starts a new request with true as the argument.
        when (locationViewModel.locationResult.value?.locationStates) {
            null -> {
            }
            CitySelectorLocationHandler.LocationStatus.LOADING -> {
            }
            CitySelectorLocationHandler.LocationStatus.SUCCESS -> {
                cityContext.sectionContext.citySelectorContext.callbackService.onSelectedCity(cityContext)
            }
            else -> {
                locationViewModel.requestLocation(true)
            }
        }
    }

    /**
     * super.onBind is not called, so the model's icon URL and tag are ignored. Except on success,
     * the title text is set only by the observer.
     */
    override fun onBind(model: CitySelectorCityModel) {
        // 选中颜色
        if (CitySelectorBusinessUtils.isEqualsCity(model, cityContext))
            tvCity.setTextColorRes(R.color.city_selector_blue_color)
        else
            tvCity.setTextColorRes(R.color.city_selector_text_color_light_city)

        // 首次的逻辑处理
        when (locationViewModel.locationResult.value?.locationStates) {
            // Nothing has been requested yet, so a location is requested with false, and control
            // falls through to subscribing.
            null -> locationViewModel.requestLocation(false)
            // Already located: the model's name and the success icon are shown, and the method
            // returns without subscribing.
            CitySelectorLocationHandler.LocationStatus.SUCCESS -> {
                tvCity.text = model.name
                ivCityIcon.setImageResource(R.drawable.common_city_selector_location_success_icon)
                stopAnimation()
                return
            }
            else -> {
            }
        }

        observerLocationResult()
    }

    /**
     * 监听定位结果
     */
    private fun observerLocationResult() {
        // The null check keeps repeated onBind calls from registering more than one observer for
        // this widget.
        if (locationStateObserver == null) {
            locationStateObserver = Observer { t: CsLocationResult ->
                val locationStates = t.locationStates
                when (locationStates) {
                    CitySelectorLocationHandler.LocationStatus.SUCCESS -> {
                        // 删除该监听
                        removeObserverLocationResult()

                        // 判断当前绑定的位置是不是列表中的定位位置
                        val adapterPosition = cityContext.viewHolder.adapterPosition
                        // A holder that is no longer bound has no slot to write into, so the
                        // result is dropped.
                        if (adapterPosition == RecyclerView.NO_POSITION) return@Observer
                        val citymodel = t.citymodel ?: return@Observer
                        // The result is marked as the location entry before it replaces the model
                        // at this position.
                        citymodel.type = CitySelectorCityModel.Type.InnerCityLocation
                        // 刷新ui
                        cityContext.cityAdapter?.setData(adapterPosition, citymodel)

                        // 移除重复的区域的城市（删除重复的，再刷新地址）
                        removeSameCity(citymodel)

                        // 停掉动画
                        stopAnimation()
                    }
                    CitySelectorLocationHandler.LocationStatus.LOADING -> {
                        // 刷新ui
                        tvCity.text = "定位中…"
                        ivCityIcon.setImageResource(R.drawable.common_city_selector_locating_icon)
                        startAnimation()
                    }
                    CitySelectorLocationHandler.LocationStatus.NO_PERMISSION -> {
                        // 刷新ui
                        tvCity.text = "定位未开"
                        ivCityIcon.setImageResource(R.drawable.common_city_selector_location_no_permission_icon)
                        stopAnimation()
                    }
                    else -> {
                        // 刷新ui
                        tvCity.text = "定位失败"
                        ivCityIcon.setImageResource(R.drawable.common_city_selector_location_failed_icon)
                        stopAnimation()
                    }
                }
            }.also { locationViewModel.locationResult.observe(it) }
        }
    }

    private fun startAnimation() {
        // Any previous animator is cancelled first, so at most one runs. When detached from a
        // window nothing starts; onVisibilityAggregated restarts the animation later if the state
        // is still loading. The icon turns a full 360° every 700ms, linearly and endlessly, until
        // stopAnimation runs.
        stopAnimation()
        if (!isAttachedToWindow) return

        ValueAnimator.ofFloat(0f, 360f).also {
            it.repeatCount = ValueAnimator.INFINITE
            it.duration = 700
            it.interpolator = LinearInterpolator()
            it.addUpdateListener { value ->
                ivCityIcon.rotation = value.animatedValue as Float
            }
        }.also {
            this.loadingAnimator = it
            it.start()
        }

        postInvalidate()
    }

    private fun stopAnimation() {
        // The field is cleared before cancelling, and the rotation is reset so the icon is not
        // left tilted.
        this.loadingAnimator?.run {
            loadingAnimator = null
            cancel()
        }
        ivCityIcon.rotation = 0f
    }

    /**
     * 根据 [citymodel] 匹配删除重复的区域
     */
    fun removeSameCity(citymodel: CitySelectorCityModel) {
        val adapter = this.cityContext.cityAdapter ?: return

        // 过滤出重复的区域
        val list = adapter.items
        if (list.isEmpty()) return

        // iterator.remove edits adapter.items in place, so that list must support removal.
        val iterator = list.iterator()
        var remove = false
        var model: CitySelectorCityModel
        while (iterator.hasNext()) {
            model = iterator.next() as CitySelectorCityModel
            // 保留自身，删除与其相同的城市
            if (model === citymodel || !CitySelectorBusinessUtils.isEqualsCity(model, citymodel)) continue
            iterator.remove()
            remove = true
        }

        if (remove) {
            // 重新刷新 ui
            val sectionPosition = this.cityContext.sectionContext.viewHolder.adapterPosition
            if (sectionPosition == RecyclerView.NO_POSITION) {
                return
            }
            // 先刷新 sectionModel
            val sectionModel = this.cityContext.sectionContext.currentModel
            // The section model's city list is replaced with the adapter's current items, and the
            // section row is notified to rebind.
            sectionModel?.cityList?.run {
                @Suppress("UNCHECKED_CAST")
                val newList = cityContext.cityAdapter?.items as? List<CitySelectorCityModel> ?: return
                this.clear()
                this.addAll(newList)
                // 最后刷新 section ui
                this@CsGridLocationCityWidget.cityContext.sectionContext.sectionAdapter?.notifyItemChanged(sectionPosition)
            }
        }
    }

    /**
     * Called on success and on recycle. Clearing the field lets the next onBind subscribe again.
     */
    private fun removeObserverLocationResult() {
        if (locationStateObserver != null) {
            locationViewModel.locationResult.removeObserver(locationStateObserver!!)
            locationStateObserver = null
        }
    }

    override fun onVisibilityAggregated(isVisible: Boolean) {
        super.onVisibilityAggregated(isVisible)
        // The animation restarts on becoming visible only while the state is LOADING. Hiding
        // always stops it, so no animator keeps running on an invisible cell.
        if (isVisible) {
            if (locationViewModel.locationResult.value?.locationStates == CitySelectorLocationHandler.LocationStatus.LOADING) {
                startAnimation()
            }
        } else {
            stopAnimation()
        }
    }

    override fun onRecycled() {
        super.onRecycled()
        // Keeps a recycled widget from receiving location updates for a position it no longer
        // shows.
        removeObserverLocationResult()
    }

    override fun useCommmonClick() = false
}
