/*
 * Exposes CellContainerImpl to React Native as the "CellContainer" component. React creates each
 * view through createViewInstance and passes the JS "index" prop on to the view.
 */
package ctrip.android.reactnative.views.flash_list

import com.facebook.react.module.annotations.ReactModule
import com.facebook.react.uimanager.ThemedReactContext
import com.facebook.react.uimanager.ViewGroupManager
import com.facebook.react.uimanager.annotations.ReactProp

@ReactModule(name = CellContainerManager.REACT_CLASS)
class CellContainerManager : ViewGroupManager<CellContainerImpl>() {


    companion object {
        const val REACT_CLASS = "CellContainer";
    }

    /**
     * JS must use this name for the component.
     */
    override fun getName() = REACT_CLASS
    override fun createViewInstance(context: ThemedReactContext): CellContainerImpl {
        return CellContainerImpl(context)
    }

    /**
     * React calls this whenever the JS "index" prop changes, and the value goes unchanged to the
     * view.
     */
    @ReactProp(name = "index")
    fun setIndex(view: CellContainerImpl, index: Int) {
        view.setIndex(index)
    }
}
