/*
 * Lets a host follow a media selector: page switches between group types, item clicks, changes to
 * the selected media and scroll boundary events.
 */
package ctrip.base.ui.mediatools.selector.listener;

import ctrip.base.ui.mediatools.selector.model.CTMediaSelectorGroupType;
import ctrip.base.ui.mediatools.selector.model.CTMediaSelectorListItemClickModel;
import ctrip.base.ui.mediatools.selector.model.CTMediaSelectorMediaInfo;
import ctrip.base.ui.mediatools.selector.model.CTMediaSelectorScrollDirection;

import java.util.List;

/**
 * onScrollDirectionChanged has an empty default body, so implementers need override only the three
 * abstract methods.
 */
public interface OnMediaSelectorEventListener {
    /**
     * 页面切换回调
     *
     * @param selectorGroupType
     */
    void onPageSelected(CTMediaSelectorGroupType selectorGroupType);

    /**
     * 列表Item点击回调
     *
     * @param clickEvent
     */
    void onMediaListItemClick(CTMediaSelectorListItemClickModel clickEvent);

    /**
     * 选中的图片/视频发生改变回调
     *
     * @param medias
     */
    void onMediasSelectedDataChanged(List<CTMediaSelectorMediaInfo> medias);

    /**
     * @param scroller 是否滚动到最开始或者最后
     */
    default void onScrollDirectionChanged(CTMediaSelectorScrollDirection scroller){

    };
}
