/*
 * Callback that requests more media and hands the fetched list to the supplied function.
 */
package ctrip.base.ui.mediatools.selector.listener

import ctrip.base.ui.mediatools.selector.model.CTMediaSelectorMediaInfo

/**
 * 加载更多媒体的接口
 */

interface OnPreviewLoadMoreListener {
  fun onLoadMore(callBack : (mediaDataList: List<CTMediaSelectorMediaInfo>) -> Unit)
}
