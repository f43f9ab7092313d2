/*
 * Gives the ViewPager2 one page per tab model, creating an All, Image or Video page from each
 * model's group type and keeping every page it creates in mPageViews. The owning screen drives all
 * pages through this adapter: tab selection and scroll state, reloads and refreshes, album
 * switches, next-page requests, bottom margins, pushing a selected-media list into the pages, and
 * removing their listeners in onDestroy. Pages that are not selected get reloads and refreshes 100
 * ms later than the selected one.
 */
package ctrip.base.ui.mediatools.selector.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import ctrip.android.ctmediatools.R;
import ctrip.base.ui.mediatools.selector.listener.OnLoadNexPageDataListener;
import ctrip.base.ui.mediatools.selector.model.CTMediaSelectorAlbumInfo;
import ctrip.base.ui.mediatools.selector.model.CTMediaSelectorGroupType;
import ctrip.base.ui.mediatools.selector.model.CTMediaSelectorImageInfo;
import ctrip.base.ui.mediatools.selector.model.CTMediaSelectorMediaInfo;
import ctrip.base.ui.mediatools.selector.model.CTMediaSelectorVideoInfo;
import ctrip.foundation.util.threadUtils.ThreadUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 批量选择器里面的三种不同的PageView，全部/图片/视频，用来展示
 * 媒体文件列表的UI，根据传入的 model List 中的 GroupType 创建对应的页面。
 */
class MediaSelectorViewPager2Adapter extends RecyclerView.Adapter<MediaSelectorViewPager2Adapter.PageViewHolder> {

    /**
     * Any group type other than ALL or VIDEO falls to the image view type.
     */
    private final int VIEW_TYPE_ALL = 0;
    private final int VIEW_TYPE_IMAGE = 1;
    private final int VIEW_TYPE_VIDEO = 2;


    //当前包含的媒体类型 Model
    private final List<PageItemModel> mPageModels = new ArrayList<>();
    //pageViews
    private final List<MediaListBasePageView> mPageViews = new ArrayList<>();
    private final Context mContext;
    private final IMessageChannel mIMessageChannel;

    public MediaSelectorViewPager2Adapter(Context context, List<PageItemModel> infoList, IMessageChannel channel) {
        this.mContext = context;
        this.mIMessageChannel = channel;
        mPageViews.clear();
        mPageModels.clear();
        // The models are copied, so later changes to the caller's list do not change the tab
        // count.
        mPageModels.addAll(infoList);
    }


    @NonNull
    @Override
    public PageViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        ViewGroup container = (ViewGroup) LayoutInflater.from(parent.getContext())
                .inflate(R.layout.common_media_tools_selector_item_page_view, parent, false);
        // Each holder keeps its page view, and onBindViewHolder does nothing, so a page keeps its
        // own loaded data. mPageViews is therefore in the order the holders were created.
        MediaListBasePageView pageView = createPageView(viewType);
        mPageViews.add(pageView);
        container.addView(pageView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return new PageViewHolder(container);
    }

    @Override
    public void onBindViewHolder(@NonNull PageViewHolder holder, int position) {

    }

    @Override
    public int getItemCount() {
        return mPageModels.size();
    }

    @Override
    public int getItemViewType(int position) {
        PageItemModel model = mPageModels.get(position);
        if (model.getType() == CTMediaSelectorGroupType.ALL) {
            return VIEW_TYPE_ALL;
        } else if (model.getType() == CTMediaSelectorGroupType.VIDEO) {
            return VIEW_TYPE_VIDEO;
        } else {
            return VIEW_TYPE_IMAGE;
        }
    }

    private MediaListBasePageView createPageView(int viewType) {
        if (viewType == VIEW_TYPE_ALL) {
            return new AllMediaListPageView(mContext, mIMessageChannel);
        } else if (viewType == VIEW_TYPE_VIDEO) {
            return new VideoListPageView(mContext, mIMessageChannel);
        } else {
            return new ImageListPageView(mContext, mIMessageChannel);
        }
    }

    /**
     * PageView 重新加载对应的 dataList
     */
    void reloadAllFragmentView() {
        // The selected page reloads at once; the others are posted to reload 100 ms later.
        for (final MediaListBasePageView fragment : this.mPageViews) {
            if (fragment.isFragmentSelected()) {
                fragment.reload();
            } else {
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        fragment.reload();
                    }
                }, 100);
            }
        }
    }

    /**
     * 刷新列表，用来在一些事件下，刷新列表的视图
     */
    void refreshAllFragmentView() {
        for (final MediaListBasePageView fragment : this.mPageViews) {
            if (fragment.isFragmentSelected()) {
                fragment.refreshView();
            } else {
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        fragment.refreshView();
                    }
                }, 100);
            }
        }
    }


    /**
     * 全部页面都加载对应相册
     */
    void loadAlbum(CTMediaSelectorGroupType groupType, String albumId, CTMediaSelectorAlbumInfo albumData) {
        // Every created page switches to this album from its first page, whatever groupType is.
        for (MediaListBasePageView fragment : mPageViews) {
            fragment.loadAlbumWithId(albumId, albumData);
        }
    }

    /**
     * 加载对应fragment 的下一页
     */
    void loadNexPage(CTMediaSelectorGroupType groupType, OnLoadNexPageDataListener listener) {
        // Only the page with a matching group type gets the request; if no such page exists, the
        // listener is never called.
        MediaListBasePageView listBasePageView = getFragmentByMediaType(groupType);
        if (listBasePageView != null) {
            listBasePageView.loadNexPage(listener);
        }
    }


    /**
     * 获取对应的媒体类型的所在tab位置
     */
    int getIndexByMediaType(CTMediaSelectorGroupType mediaType) {
        // Returns the first tab with this type, or -1 if no tab has it.
        for (int index = 0; index < mPageModels.size(); index++) {
            if (mediaType == mPageModels.get(index).getType()) {
                return index;
            }
        }
        return -1;
    }

    /**
     * 根据索引值，获取对应的媒体的类型值
     */
    CTMediaSelectorGroupType getMediaTypeByIndex(int index) {
        // Returns null when the index is outside the model list.
        for (int i = 0; i < mPageModels.size(); i++) {
            if (i == index) {
                return mPageModels.get(i).getType();
            }
        }
        return null;
    }


    /**
     * Returns the first created page of this type, or null if none has been created yet.
     */
    private MediaListBasePageView getFragmentByMediaType(CTMediaSelectorGroupType groupType) {
        for (MediaListBasePageView page : mPageViews) {
            if (groupType == page.getGroupType()) {
                return page;
            }
        }
        return null;
    }

    /**
     * 通知PageView 切换 index ,来更新 pageview的状态值
     */
    void onPageSelected(int index) {
        // Pages are matched to the tab index by their position in mPageViews, which is creation
        // order.
        for (int i = 0; i < mPageViews.size(); i++) {
            mPageViews.get(i).onPageSelectedChange(index == i);
        }
    }

    /**
     * 通知PageView的滑动状态值
     */
    void onPageScrollStateChanged(int state) {
        for (int i = 0; i < mPageViews.size(); i++) {
            // Pages are told only when scrolling settles to idle.
            if (state == ViewPager2.SCROLL_STATE_IDLE) {
                //滑动结束时回调
                mPageViews.get(i).onPageIDLE();
            }
        }
    }

    /***
    * 更新列表的最后一行的MarginBottom
    *  @param marginBottom RecyclerView 最后一行MarginBottom的高度
    */
    void setListContentMarginBottom(int marginBottom) {
        for (MediaListBasePageView pageView : mPageViews) {
            pageView.setListContentMarginBottom(marginBottom);
        }
    }

    static class PageViewHolder extends RecyclerView.ViewHolder {

        public PageViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }

    /**
     * A null list leaves all pages unchanged. Items are split by runtime class, so items that are
     * neither images nor videos appear only on the All page. Each page then shows its share as
     * fixed outside data with paging off, and any query it still had running is discarded.
     */
    void refreshAllCollections(List<CTMediaSelectorMediaInfo> currentSelectedList) {
        if (currentSelectedList == null) {
            return;
        }
        List<CTMediaSelectorMediaInfo> imageList = new ArrayList<>();
        List<CTMediaSelectorMediaInfo> videoList = new ArrayList<>();
        for (CTMediaSelectorMediaInfo info : currentSelectedList) {
            if (info instanceof CTMediaSelectorImageInfo) {
                imageList.add(info);
            } else if (info instanceof CTMediaSelectorVideoInfo) {
                videoList.add(info);
            }
        }
        for (MediaListBasePageView pageView : mPageViews) {
            if (pageView instanceof AllMediaListPageView) {
                pageView.loadAlbumWithOutsideData(currentSelectedList);
            } else if (pageView instanceof ImageListPageView) {
                pageView.loadAlbumWithOutsideData(imageList);
            } else if (pageView instanceof VideoListPageView) {
                pageView.loadAlbumWithOutsideData(videoList);
            }
        }
    }

    /**
     * The All page's count is used even when another tab is selected. Without an All page, the
     * selected page's count is used, and 0 if no page is selected.
     */
    public int getCurrentMediaCount() {
        for (MediaListBasePageView pageView : mPageViews) {
            if (pageView instanceof AllMediaListPageView) {
                return pageView.getCurrentMediaCount();
            }
        }
        for (MediaListBasePageView pageView : mPageViews) {
            if (pageView.isFragmentSelected()) {
                return pageView.getCurrentMediaCount();
            }
        }
        return 0;
    }

    /**
     * Each page removes its event-center listener; pages created after this call are not covered.
     */
    void onDestroy() {
        //注销事件
        for (MediaListBasePageView pageView : mPageViews) {
            pageView.onDestroyView();
        }
    }
}
