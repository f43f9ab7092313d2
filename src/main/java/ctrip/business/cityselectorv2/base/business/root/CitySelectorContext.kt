/*
 * The root context of one selector screen. It wraps the FragmentActivity and creates the services,
 * trace manager and shared data that deeper contexts reach through it. The activity's lifecycle
 * events are copied into a CustomLifecycleOwner, and the search and location view models are
 * injected when it is built. RecyclerView pools are kept per section type and can be prefilled
 * with default city holders while the main thread is idle.
 */
package ctrip.business.cityselectorv2.base.business.root

import android.os.Looper
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LifecycleEventObserver
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.RecyclerView.RecycledViewPool
import ctrip.base.ui.base.context.BaseContext
import ctrip.base.ui.base.mvvm.CustomLifecycleOwner
import ctrip.business.cityselectorv2.base.business.section.BaseCsAdapter
import ctrip.business.cityselectorv2.business.service.CsSearchViewModel
import ctrip.business.cityselectorv2.business.service.activitydelegate.ActivityDelegateService
import ctrip.business.cityselectorv2.business.service.callback.CsCallbackManager
import ctrip.business.cityselectorv2.business.service.location.CsLocationViewModel
import ctrip.business.cityselectorv2.business.trace.CitySelectorTraceManager
import ctrip.business.cityselectorv2.config.CitySelectorConfig
import ctrip.business.cityselectorv2.data.bean.CitySelectorCityModel
import ctrip.business.cityselectorv2.data.bean.CitySelectorSectionModel
import kotlin.math.min

class CitySelectorContext(
    fragmentActivity: FragmentActivity,
    val config: CitySelectorConfig,
) : BaseContext(fragmentActivity) {
    val lifecycleOwner = CustomLifecycleOwner()

    val activityDelegateService = ActivityDelegateService(this)

    val commonData = CitySelectorCommonData(this)

    val callbackService = CsCallbackManager(this)

    val traceManager = CitySelectorTraceManager(this)

    init {
        // Each activity lifecycle event is copied into lifecycleOwner. Errors thrown by
        // setCurrentState are dropped instead of being raised inside the activity's lifecycle
        // dispatch.
        fragmentActivity.lifecycle.addObserver(LifecycleEventObserver { _, event ->
            try {
                lifecycleOwner.setCurrentState(event)
            } catch (t: Throwable) {
                // ignore
            }
        })
        injectViewModel(CsSearchViewModel())
        injectViewModel(CsLocationViewModel(this))
    }

    /**
     * A pool is created on the first request for a section type and is reused for every later
     * request for that type.
     */
    private val sectionRecycledViewPool: MutableMap<CitySelectorSectionModel.Type, RecycledViewPool> = mutableMapOf()
    fun getRecycledViewPool(
        sectionType: CitySelectorSectionModel.Type,
    ): RecycledViewPool {
        var pool = sectionRecycledViewPool[sectionType]
        if (pool == null) {
            pool = RecycledViewPool()
            // Only the CityDefault view type gets the raised limit of 110. Other view types keep
            // RecycledViewPool's default limit.
            pool.setMaxRecycledViews(CitySelectorCityModel.Type.CityDefault.value, MAX_RECYCLED_VIEW)
            sectionRecycledViewPool[sectionType] = pool
        }
        return pool
    }

    fun preloadRecyclerViewHolder(sectionType: CitySelectorSectionModel.Type,
                                  recyclerView: RecyclerView,
                                  adapter: BaseCsAdapter) {
        // This is the same pool that getRecycledViewPool returns for the section type, so
        // prefilled holders serve any list that uses that pool.
        val pool = getRecycledViewPool(sectionType)
        // Fill the pool in small batches while the main thread is idle; stay registered while a full batch fits
        Looper.getMainLooper().queue.addIdleHandler {
            val viewType = CitySelectorCityModel.Type.CityDefault.value
            // preCount is the batch size, capped by the free space left in the pool. With 108
            // holders pooled, min(3, 2) = 2 are created, and because 2 < 3 the handler returns
            // false and is removed. With 0 pooled, 3 are created and it stays. With the pool full,
            // preCount is 0 and fold returns its initial false.
            val preCount = min(SINGLE_PRE_COUNT, MAX_RECYCLED_VIEW - pool.getRecycledViewCount(viewType))
            val needMore = (0 until preCount).fold(false) { prev, _ ->
                pool.putRecycledView(adapter.createViewHolder(recyclerView, viewType))
                return@fold (preCount >= SINGLE_PRE_COUNT)
            }
            return@addIdleHandler needMore
        }
    }

    companion object {
        /**
         * The capacity for CityDefault holders in each section pool.
         */
        private const val MAX_RECYCLED_VIEW = 110

        /**
         * The number of holders created per idle callback; a smaller batch signals that the pool
         * is nearly full.
         */
        private const val SINGLE_PRE_COUNT = 3
    }

}
