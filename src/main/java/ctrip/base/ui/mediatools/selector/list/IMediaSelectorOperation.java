/*
 * Declares what a media selector list offers its host: layout sizing, album query and loading,
 * paging, current-page selection, refresh of selected data, scroll locking and teardown.
 * queryAlbumList and loadNexPage return void and take listeners, so albums and next-page data
 * arrive through OnAlbumQueryResultListener and OnLoadNexPageDataListener. Current selections are
 * read from the SelectedMediaInfoListManager that getSelectedMediaManager returns.
 */
package ctrip.base.ui.mediatools.selector.list;

import ctrip.base.ui.mediatools.selector.SelectedMediaInfoListManager;
import ctrip.base.ui.mediatools.selector.listener.OnAlbumQueryResultListener;
import ctrip.base.ui.mediatools.selector.listener.OnLoadNexPageDataListener;
import ctrip.base.ui.mediatools.selector.model.CTMediaSelectorAlbumInfo;
import ctrip.base.ui.mediatools.selector.model.CTMediaSelectorGroupType;
import ctrip.base.ui.mediatools.selector.model.CTMediaSelectorRefreshParams;

public interface IMediaSelectorOperation {


    /**
     * 设置列表内容区域位于整个布局中的底部边距
     * @param bottomMargin 底部边距 单位：px
     */
    void setListContentMarginBottom(int bottomMargin);


    /**
     * 设置列表内容区域的Selector 内容整体高度
     * @param contentHeight
     */
    void setSelectorContentHeight(int contentHeight);

    /**
     * 查询专辑集合
     *
     * @param listener
     */
    void queryAlbumList(OnAlbumQueryResultListener listener);

    /**
     * 获取已选择数据集合
     *
     * @return
     */
    SelectedMediaInfoListManager getSelectedMediaManager();

    /**
     * 加载专辑
     *
     * @param albumInfo
     */
    void loadAlbum(CTMediaSelectorAlbumInfo albumInfo);

    /**
     * 重新加载数据
     */
    void reload();

    /**
     * 加载下一页
     *
     * @param onLoadNexPageDataListener
     */
    void loadNexPage(CTMediaSelectorGroupType groupType, OnLoadNexPageDataListener onLoadNexPageDataListener);

    /**
     * 媒体选择操作：选择当前媒体显示响应的item
     */
    void setCurrentItem(CTMediaSelectorGroupType groupType);

    /**
     * 刷新已选择数据集合
     *
     * @param refreshParams
     */
    void refreshCollections( CTMediaSelectorRefreshParams refreshParams);

    /**
     * 禁用列表滚动
     *
     * @param forbidden
     */
    void forbiddenScroll(boolean forbidden);

    /**
     * Called when the host finishes a selection; it is separate from onDestroy, which ends the
     * list's lifecycle.
     */
    void onMediaSelectComplete();

    /**
     * Release point for the list when its host is destroyed.
     */
    void onDestroy();
}
