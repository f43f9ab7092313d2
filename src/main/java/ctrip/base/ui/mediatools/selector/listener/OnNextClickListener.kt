/*
 * Single-method callback that receives a list of media items.
 */
package ctrip.base.ui.mediatools.selector.listener

import ctrip.base.ui.mediatools.selector.model.CTMediaSelectorMediaInfo

interface OnNextClickListener {

    fun onNextClick(mediaList: List<CTMediaSelectorMediaInfo>)

}
