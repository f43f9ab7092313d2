/*
 * Lets CsFoldWidget read the grid column count and push fold state.
 */
package ctrip.business.cityselectorv2.business.section.common.widget.fold

interface ICsFoldAdapter {

    /**
     * 跨列Size
     */
    val spanCount: Int

    /**
     * 设置折叠/非折叠
     */
    fun setIsFold(isFold: Boolean)

}
